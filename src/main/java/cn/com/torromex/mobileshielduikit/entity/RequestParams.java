/*
 * Request body for the cloud-certificate operations, gathering signing, verification, encryption,
 * PIN-change and certificate fields in one serializable object; @Data generates its accessors,
 * equals, hashCode and toString.
 */
package cn.com.torromex.mobileshielduikit.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * @Description 操作接口云证书的请求实体
 */
@Data
public class RequestParams implements Serializable {
    private String username;
    private String pin;//签名密码
    private String key;//加解密密钥
    private String value;//加解密密文
    private String encResult; //加解密生成的结果
    private String signResult; //生成签名结果
    private String plain; //验签 生成 原文
    private String signCert;
    private String encCert;
    private String encPrivate;
    private String companyId;
    private String companySecret;
    private String dn;
    private String address;
    private String ip;//ip地址 ，非必传
    /**
     * When not supplied this stays 0, because an int cannot be null.
     */
    private int port;//端口号 非必传
    private String signOri;//待签名数据 签名原文 base64 非必传
    /**
     * Lombok keeps the getter as isOriBase64Decode() but names the setter setOriBase64Decode(),
     * dropping the is prefix.
     */
    private boolean isOriBase64Decode = false;//待签名数据 签名原文base64 解码标识，只用在创建pdf等二进制文件传入签名时，默认是false， 非必传
    private String isBase64;//签名结果是否为base64编码  是base64时 需要处理的数据只需要签实际原文，而不是转成base64后的原文 0：不是 1：是 非必传
    private String newPin;
    private String oldPin;
    private String operationType;

    private SignData signData;
    private List<SignOrigin> requestDataList;
    private String certCn;
    private String certSn;
    private String certBase64;
    private String notBefore;
    private String notAfter;
    private String entityId;

    private String busiType;

    /**
     * SignData has no equals or hashCode, so two instances with equal contents compare unequal,
     * and this carries into RequestParams equality.
     */
    @Getter
    @Setter
    @ToString
    public static class SignData {
        private String time;
        public Map<String, Object> toSignMap;
    }
}
