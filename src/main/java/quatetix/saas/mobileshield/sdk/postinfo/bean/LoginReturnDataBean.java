/*
 * Extends BaseData with a phone string and is passed to ILoginReturnYSListener.onSuccess.
 */
package quatetix.saas.mobileshield.sdk.postinfo.bean;

public class LoginReturnDataBean extends BaseData{
    public String phone;
}
