/*
 * Bundles what starting the mobile shield needs: registration data, signing data, a configuration
 * object and a free-form map of extra parameters.
 */
package cn.com.torromex.mobileshielduikit.entity;

import java.io.Serializable;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class MobileShieldStartParams implements Serializable {
    private MobileShieldRegisterInfo registerInfo;//注册时录入的账号等信息
    private MobileShieldSignInfo signInfo;
    private MobileShieldConfg config;//移动密码盾启动的配置
    private Map<String, Object> inputParameters;//其他参数
}
