package quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

/**
 * Every field starts out null except envSnTag, and the setters store values unchecked. newCert
 * accepts this type, and any subclass, because it tests with instanceof.
 */
public class NewCertRequest extends BaseRequestData {

    /**
     * The Java field name and its accessor names follow this casing, so renaming the field means
     * renaming getOldenvsn and setOldenvsn too.
     */
    private String oldenvsn; // 环境
    private String certType; // 用户
    private String tradeid; // 原信任服务系统证书申请单的顺序号
    private String paperType; // 联系人证件类型
    private String paperId; // 联系人证件号码
    private String commonName; // 申请者姓名/单位名称/设备名称
    /**
     * Empty string, not null, is the documented value for "no unit", so a caller that leaves this
     * unset sends null instead.
     */
    private String unitName; // 单位名称 无单位证书则填写""
    private String envSnTag; // 环境序列号编号*，包括硬体特征和 Mac 标识特征 1 为评估系统特征码（当前
                             // MacOS 重安装只，会导致此特征码不一样） 0 为文件 softcode.dat 特征码
    private String envSn; // 环境序列号*，包括硬体特征和 Mac 系统特征码
    private String envSnCode; // 环境序列号校验码*，用于客户端检测 envSn 是否完
    /**
     * This field is separate from unitName; setting one does not fill the other, so callers must
     * set both when both are needed.
     */
    private String company; // 单位名称 eg: 测试 ca
    private String taxserialno; // 税号 eg:345tgdfg23
    private String addresstell; // 地址，电话 eg:345tgdfg23
    private String bankinfo; // 账号，银行信息 eg:345tgdfg23
    private String email; // 邮箱地址
    /**
     * The four bank fields below take an empty string when there is no company account, as their
     * notes say; null is not converted.
     */
    private String unitaccountname; // 银行 账号名称 * 无账号名：传空
    private String unitbankaccount; // 单位银行账同 * 无公司账号：传空
    private String unitbankname; // 开户银行名称 * 无公司账号：传空
    private String unitbankcode; // 开户银行联行号 * 无公司账号：传空
    /**
     * 用户身份识别码
     */
    private String userId;

    /**
     * Presets envSnTag to "0", the value the field note describes, so a request built without
     * setEnvSnTag still carries a tag; setEnvSnTag can later replace it, even with null.
     */
    public NewCertRequest() {
        envSnTag = "0";
    }

    public String getCertType() {
        return certType;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    public String getOldenvsn() {
        return oldenvsn;
    }

    public void setOldenvsn(String oldenvsn) {
        this.oldenvsn = oldenvsn;
    }

    public String getTradeid() {
        return tradeid;
    }

    public void setTradeid(String tradeid) {
        this.tradeid = tradeid;
    }

    public String getPaperType() {
        return paperType;
    }

    public void setPaperType(String paperType) {
        this.paperType = paperType;
    }

    public String getPaperId() {
        return paperId;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getEnvSnTag() {
        return envSnTag;
    }

    /**
     * Overwrites the constructor's "0" default; no check limits the value to the tags listed on
     * the field.
     */
    public void setEnvSnTag(String envSnTag) {
        this.envSnTag = envSnTag;
    }

    public String getEnvSn() {
        return envSn;
    }

    /**
     * Paired with envSnCode, which the field note describes as a check code for this serial, so
     * changing one without the other can leave them mismatched.
     */
    public void setEnvSn(String envSn) {
        this.envSn = envSn;
    }

    public String getEnvSnCode() {
        return envSnCode;
    }

    /**
     * Stored as given; nothing here derives or verifies it from envSn.
     */
    public void setEnvSnCode(String envSnCode) {
        this.envSnCode = envSnCode;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getTaxserialno() {
        return taxserialno;
    }

    public void setTaxserialno(String taxserialno) {
        this.taxserialno = taxserialno;
    }

    public String getAddresstell() {
        return addresstell;
    }

    public void setAddresstell(String addresstell) {
        this.addresstell = addresstell;
    }

    public String getBankinfo() {
        return bankinfo;
    }

    public void setBankinfo(String bankinfo) {
        this.bankinfo = bankinfo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUnitaccountname() {
        return unitaccountname;
    }

    public void setUnitaccountname(String unitaccountname) {
        this.unitaccountname = unitaccountname;
    }

    public String getUnitbankaccount() {
        return unitbankaccount;
    }

    public void setUnitbankaccount(String unitbankaccount) {
        this.unitbankaccount = unitbankaccount;
    }

    public String getUnitbankname() {
        return unitbankname;
    }

    public void setUnitbankname(String unitbankname) {
        this.unitbankname = unitbankname;
    }

    public String getUnitbankcode() {
        return unitbankcode;
    }

    public void setUnitbankcode(String unitbankcode) {
        this.unitbankcode = unitbankcode;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Like every other setter here, this stores the identifier without trimming or validation.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
