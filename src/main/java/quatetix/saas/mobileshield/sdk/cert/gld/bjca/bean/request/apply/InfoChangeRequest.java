package quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

/**
 * Request body for INFO_CHANGE. Fields are public and unset ones stay null, so a caller who wants
 * an empty string for an absent company must set it explicitly.
 */
public class InfoChangeRequest extends BaseRequestData {

    public String userId; // 申请的联系人ID
    public String tradeid; // 原信任服务系统证书申请单的顺序号
    public String certType; // 证书所有者类别 1- ⼈--联系⼈ 2--单位 3—— 设备
    public String paperType; // 联系⼈有效证件类型 联系⼈证件类型 03--中华⼈民共和国居⺠⾝份证
                             // 02--中华⼈民共和国⼈⺠武装警察⾝份证 04--户⼝簿 05--⻢来西亚⾝份证
                             // 06--港澳居⺠来⼤陆通⾏证 07--台湾居⺠来⼤陆通⾏证 09--中国以外护照 10-
                             // -外国⼈居留证
    public String paperId; // 联系⼈证件号码
    public String commonName; // 申请者姓名/单位名称
    public String unitName; // 单位名称 eg:测试ca (无 公司证书则传递空字
                            // 符串”“)
    public String email; // 邮箱地址 eg:**（无 公司证书则传递空字符串”“）

    public String unitaccountname; // 单位账号名称** (无 公司证书则传递空字符串”“)

    public String unitbankaccount; // 单位银⾏账同 (无 公司证书则传递空字符串”“)

    public String unitbankname; // 开户银⾏名称 (无 公司证书则传递空字符串”“)

    public String unitbankcode; // 开户银⾏联⾏号 (无公司证书则传递空字符串”“)

    /**
     * 老环境信息字符串
     */
    public String oldenvsn;

    /**
     * Unlike NewCertRequest, envSnTag gets no default here and is null unless the caller assigns
     * it.
     */
    public String envSn;

    public String envSnCode;

    public String envSnTag;

}
