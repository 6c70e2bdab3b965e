/*
 * Turns a status code string into a readable Chinese message through a single static lookup. The
 * code is matched exactly as received. A null or empty code gets a fixed message, each known code
 * gets its mapped text, and any other code is returned unchanged, so the caller always gets a
 * non-null string to show or log. No state is kept, so the lookup gives the same answer from any
 * thread.
 */
package cn.com.torromex.mobile.shield.sdk.utils;

import android.text.TextUtils;

/**
 * Stateless holder for the lookup. The class has no fields, so the result depends only on the
 * argument.
 */
public class ErrorUtil {

    /**
     * Matching is exact and case-sensitive, because a String switch compares with equals. The
     * prefix and the case of each hex letter must match the label: "0x0000006A" finds its message,
     * while "0x0000006a" or "0X00000010" falls to the default and comes back unchanged. Nothing is
     * trimmed, so surrounding whitespace also prevents a match.
     */
    public static String getErrorMsg(String code) {
        String errorMsg;
        // TextUtils.isEmpty covers both null and the zero-length string. The early return is
        // required because switching on a null String throws NullPointerException. A blank string
        // such as " " is not empty here, so it goes on to the switch and is returned as is.
        if (TextUtils.isEmpty(code)) {
            errorMsg = "错误信息为空";
            return errorMsg;
        }

        // Two label families live side by side, one with an uppercase "0X" prefix and one with a
        // lowercase "0x" prefix. Each label matches only in its own spelling, so the same digits
        // under the other prefix are a different key.
        switch (code) {
            case "0X00100000":
                errorMsg = "服务端返回为空或网络通讯异常";
                break;
            case "0X00110000":
                errorMsg = "服务端返回报文解析异常";
                break;
            case "0X00200000":
                errorMsg = "服务端返回的公钥为空";
                break;
            case "0X00210000":
                errorMsg = "服务端返回的签名计算结果为空";
                break;
            case "0X21000000":
                errorMsg = "审核失败";
                break;
            case "0X00300000":
                errorMsg = "本地存储失败";
                break;
            case "0X00310000":
                errorMsg = "本地解析数据失败";
                break;
            case "0X00320000":
                errorMsg = "本地密钥不存在";
                break;
            case "0X00330000":
                errorMsg = "密钥信息异常";
                break;
            case "0X00340000":
                errorMsg = "本地验签失败";
                break;
            case "0X00400000":
                errorMsg = "BASE64 解码失败";
                break;
            case "0X00410000":
                errorMsg = "padding 补丁失败";
                break;
            case "0X00420000":
                errorMsg = "undo_padding 解补丁失败";
                break;
            case "0X00430000":
                errorMsg = "批量签名明文错误";
                break;
            case "0X00440000":
                errorMsg = "客户端内容格式转换错误";
                break;
            case "0X05000000":
                errorMsg = "用户证书不存在";
                break;
            case "0X00500000":
                errorMsg = "管理接口返回为空或网络连接错误";
                break;
            case "0X00510000":
                errorMsg = "管理接口返回格式错误";
                break;
            // Stacked labels fall through to one assignment, so both codes yield the same text.
            // The same pattern is used further down wherever two codes share a message.
            case "0X00530000":
            case "0X00520000":
                errorMsg = "管理接口返回格式规范错误";
                break;
            case "0X00700000":
                errorMsg = "RSA 公钥格式化失败";
                break;
            case "0X00710000":
                errorMsg = "不支持的 hash 算法或 DN 项格式错误";
                break;
            case "0X00720000":
                errorMsg = "数据杂凑值计算失败";
                break;
            case "0X00730000":
                errorMsg = "P10 编码失败";
                break;
            case "0X26000000":
                errorMsg = "获取 SecretKey 失败";
                break;
            case "0X00810000":
                errorMsg = "SM2 加密失败";
                break;
            case "0X00820000":
                errorMsg = "SM2 解密失败 1";
                break;
            case "0X00830000":
                errorMsg = "SM2 解密失败 2";
                break;
            case "0X00840000":
                errorMsg = "SM2 解密失败 3";
                break;
            case "0X00850000":
                errorMsg = "SM2 签名失败";
                break;
            case "0X00860000":
                errorMsg = "SM2 密钥失败 1";
                break;
            case "0X00870000":
                errorMsg = "SM2 密钥失败 2";
                break;
            case "0X00880000":
                errorMsg = "SM3 hash 失败";
                break;
            case "0X00890000":
                errorMsg = "SM2 证书解析失败";
                break;
            case "0X18000000":
                errorMsg = "操作类型错误";
                break;
            case "0X00910000":
                errorMsg = "RSA 加密失败";
                break;
            case "0X00920000":
                errorMsg = "RSA 解密失败 1";
                break;
            case "0X00930000":
                errorMsg = "RSA 解密失败 2";
                break;
            case "0X00940000":
                errorMsg = "RSA 解密失败 3";
                break;
            case "0X00950000":
                errorMsg = "RSA 签名失败 1";
                break;
            case "0X00960000":
                errorMsg = "RSA 签名失败 2";
                break;
            case "0X00970000":
                errorMsg = "RSA 证书解析失败";
                break;
            case "0X00990000":
            // Hex letters in these uppercase-prefix labels are lowercase ("008b"). A code such as
            // "0X008B0000" therefore does not match and is returned unchanged.
            case "0X008b0000":
                errorMsg = "P7 编码失败";
                break;
            case "0X00980000":
            case "0X008a0000":
                errorMsg = "P7 合成失败";
                break;
            case "0X008c0000":
                errorMsg = "密钥转换失败 1";
                break;
            case "0X008d0000":
                errorMsg = "密钥转换失败 2";
                break;
            case "0X008e0000":
                errorMsg = "SM2 加密私钥解密失败";
                break;
            case "0X009a0000":
                errorMsg = "RSA 加密私钥解密失败";
                break;
            // This code maps to the success text, so getting a message back does not by itself
            // mean an operation failed. Callers must check the code, not the presence of a
            // message.
            case "0X01000000":
                errorMsg = "成功";
                break;
            case "0X22000000":
                errorMsg = "数据过多";
                break;
            case "0X14000000":
                errorMsg = "暂无用户信息";
                break;
            case "0X06000000":
                errorMsg = "企业被冻结";
                break;
            case "0X27000000":
                errorMsg = "操作数据库失败";
                break;
            case "0X19000000":
                errorMsg = "旧密码输入错误";
                break;
            case "0X00a10000":
                errorMsg = "对称解密失败";
                break;
            case "0X00a20000":
                errorMsg = "不支持的对称加密算法类型";
                break;
            case "0X00a30000":
                errorMsg = "不支持的对称加密模式";
                break;
            case "0X00b10000":
                errorMsg = "证书数据格式转换错误";
                break;
            case "0X00b20000":
                errorMsg = "证书数据为空";
                break;
            case "0X02000000":
                errorMsg = "用户不存在或密码错误";
                break;
            case "0X23000000":
                errorMsg = "页码和行数不是数字";
                break;
            case "0X15000000":
                errorMsg = "传入的参数为空";
                break;
            case "0X07000000":
            // A lowercase-prefix code shares its message with an uppercase-prefix one here. Both
            // spellings resolve to the same frozen-user text.
            case "0x00000072":
                errorMsg = "用户被冻结";
                break;
            // The lowercase "0x" family starts here. Its labels are zero-padded to eight hex
            // digits, e.g. "0x00000010", so a shortened form such as "0x10" does not match.
            case "0x00000010":
                errorMsg = "报文格式错误请求失败";
                break;
            case "0x00000011":
                errorMsg = "数据长度错误";
                break;
            case "0x00000020":
                errorMsg = "SM2 密钥生成错误";
                break;
            case "0x00000021":
                errorMsg = "RSA 密钥生成错误";
                break;
            case "0x00000022":
                errorMsg = "注册失败";
                break;
            case "0x00000030":
                errorMsg = "SM2 签名错误";
                break;
            case "0x00000031":
                errorMsg = "RSA 签名错误";
                break;
            case "0x00000032":
                errorMsg = "SM4 加密错误";
                break;
            case "0x00000033":
                errorMsg = "SM4 解密错误";
                break;
            case "0x00000040":
                errorMsg = "SM2 数据验签错误";
                break;
            case "0x00000041":
                errorMsg = "RSA 数据验签错误";
                break;
            case "0x00000045":
                errorMsg = "获取公钥错误";
                break;
            case "0x00000050":
                errorMsg = "验证 PIN 错误";
                break;
            case "0x00000051":
                errorMsg = "更新 PIN 错误";
                break;
            case "0x00000057":
                errorMsg = "证书已存在";
                break;
            case "0x00000059":
                errorMsg = "重新生成证书失败";
                break;
            case "0x00000058":
                errorMsg = "更新用户证书信息失败";
                break;
            case "0x00000060":
                errorMsg = "证书生成错误";
                break;
            case "0x00000061":
                errorMsg = "证书更新错误";
                break;
            case "0x00000062":
                errorMsg = "证书注销错误";
                break;
            case "0x00000063":
            case "0x00000066":
                errorMsg = "PFX 解析错误";
                break;
            case "0x00000064":
                errorMsg = "更新证书状态失败";
                break;
            case "0x00000065":
                errorMsg = "初始化 RA 失败";
                break;
            case "0x00000067":
                errorMsg = "证书延期失败";
                break;
            case "0x00000068":
                errorMsg = "获取 p10 错误";
                break;
            case "0x00000069":
                errorMsg = "p10 错误";
                break;
            // Unlike the hex letters in the uppercase family, this lowercase-prefix label uses an
            // uppercase letter, so only "0x0000006A" matches.
            case "0x0000006A":
                errorMsg = "导入 p10 错误";
                break;
            case "0x00000070":
                errorMsg = "非有效用户";
                break;
            case "0x00000071":
                errorMsg = "用户被锁定";
                break;
            case "0x00000073":
                errorMsg = "验证 SecretKey 失败";
                break;
            case "0x00000074":
                errorMsg = "流水号错误";
                break;
            case "0x00000081":
                errorMsg = "数据库操作错误";
                break;
            case "0x00000082":
                errorMsg = "更新缓存错误";
                break;
            case "0x00000091":
                errorMsg = "企业暂不可用";
                break;
            case "0x00000092":
                errorMsg = "SecretKey 错误";
                break;
            case "0x00000093":
                errorMsg = "设备 ID 错误";
                break;
            case "0x00000101":
                errorMsg = "Rsa 加密错误";
                break;
            case "0x00000102":
                errorMsg = "Rsa 解密错误";
                break;
            case "0x00000103":
                errorMsg = "Sm2 加密错误";
                break;
            case "0x00000104":
                errorMsg = "Sm2 解密错误";
                break;
            case "0x00000107":
                errorMsg = "ASN1 解析错误";
                break;
            case "0x00000108":
                errorMsg = "解析证书错误";
                break;
            case "0x00000121":
                errorMsg = "解析公钥错误";
                break;
            case "0x00000122":
                errorMsg = "公钥类型错误";
                break;
            case "0x00000123":
                errorMsg = "明文长度错误";
                break;
            case "0x00000124":
                errorMsg = "签名长度错误";
                break;
            case "0x00000125":
                errorMsg = "SM3 PRE 错误";
                break;
            case "0x00000130":
                errorMsg = "第三方生成证书错误";
                break;
            case "0x00000131":
                errorMsg = "第三方更新证书错误";
                break;
            case "0x00000132":
                errorMsg = "第三方重新生成证书错误";
                break;
            case "0x00000133":
                errorMsg = "第三方证书延期错误";
                break;
            case "0x00000134":
                errorMsg = "第三方更新用户信息错误";
                break;
            case "0x00000135":
                errorMsg = "第三方注销证书错误";
                break;
            case "0x00000136":
                errorMsg = "第三方冻结证书错误";
                break;
            case "0x00000137":
                errorMsg = "第三方解冻证书错误";
                break;
            case "0x00000138":
                errorMsg = "第三方其他证书错误";
                break;
            case "0x00000139":
                errorMsg = "第三方初始化错误";
                break;
            case "0x00000140":
                errorMsg = "第三方证书参数错误";
                break;
            case "0x00000141":
                errorMsg = "第三方证书恢复错误";
                break;
            case "0x00000145":
                errorMsg = "第三方证书获取随机数错误";
                break;
            case "0x00000146":
                errorMsg = "获取业务号错误";
                break;
            case "0x00000147":
                errorMsg = "证书操作错误";
                break;
            case "0x00001000":
                errorMsg = "对接 RA 错误";
                break;
            case "0x00000201":
                errorMsg = "不是有效企业";
                break;
            case "0x00000301":
                errorMsg = "设备绑定数量错误";
                break;
            case "0x00000302":
                errorMsg = "未配置单用户设备上线错误";
                break;
            case "0x00000401":
                errorMsg = "配置文件错误";
                break;
            case "0x00000500":
                errorMsg = "服务器内部错误";
                break;
            case "0x00000601":
                errorMsg = "设备已绑定";
                break;
            case "0x00000602":
                errorMsg = "设备匹配错误";
                break;
            // The uppercase family continues after the lowercase block. The order of cases does
            // not change any result, because Java rejects duplicate labels and each code can
            // appear only once.
            case "0X03000000":
                errorMsg = "用户待审核";
                break;
            case "0X24000000":
                errorMsg = "指令输入有误";
                break;
            case "0X16000000":
                errorMsg = "类型错误";
                break;
            case "0X08000000":
                errorMsg = "用户已存在";
                break;
            case "0X20000000":
                errorMsg = "部分用户审核成功";
                break;
            case "0X04000000":
                errorMsg = "证书解析失败，获取证书信息失败";
                break;
            case "0X25000000":
                errorMsg = "用户数量已达上限";
                break;
            case "0X17000000":
                errorMsg = "企业不存在";
                break;
            case "0X09000000":
                errorMsg = "暂无密钥信息";
                break;
            // Unknown codes are passed back verbatim: "0x00000099" returns "0x00000099", so the
            // caller still has something to show. No mapped text equals its own code, so a result
            // equal to a non-empty input means no mapping exists.
            default:
                errorMsg = code;
        }

        return errorMsg;
    }

}
