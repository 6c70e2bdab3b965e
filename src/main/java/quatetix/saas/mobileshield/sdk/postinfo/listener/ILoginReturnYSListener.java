/*
 * Callback for PostModel.loginYS. onSuccess gets a LoginReturnDataBean and may throw Exception.
 */
package quatetix.saas.mobileshield.sdk.postinfo.listener;

import quatetix.saas.mobileshield.sdk.postinfo.bean.LoginReturnDataBean;

public interface ILoginReturnYSListener extends IBaseListener {
    void onSuccess(LoginReturnDataBean bean) throws Exception;
}
