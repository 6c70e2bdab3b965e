package quatetix.saas.mobileshield.sdk.postinfo.bean;

public class SecretKeyReturnDataBean extends BaseData{
    public String secretKey;
}
