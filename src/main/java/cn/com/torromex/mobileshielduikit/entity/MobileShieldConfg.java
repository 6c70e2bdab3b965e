/*
 * A mutable, serializable settings holder for a business name, base URL, calling system name,
 * signing operation and auto-close flag, each with its own setter and getter.
 */
package cn.com.torromex.mobileshielduikit.entity;

import java.io.Serializable;

public class MobileShieldConfg implements Serializable
{
    private String  busiName      ;
    private String  baseUrl       ;

    /**
     * Starts as false, so isAutoClose() reports false unless setAutoClose(true) has been called.
     */
    private boolean isAutoClose   = false;

    /**
     * 调用系统名称
     */
    private String callSystemName ;
    /**
     * 签名操作
     */
    private String signOp;

    public void setAutoClose(boolean isAutoClose)
    {
        this.isAutoClose = isAutoClose;
    }

    public void setBaseUrl(String baseUrl)
    {
        this.baseUrl = baseUrl;
    }

    public void setBusiName(String busiName)
    {
        this.busiName = busiName;
    }

    public void setCallSystemName(String callSystemName)
    {
        this.callSystemName = callSystemName;
    }

    public void setSignOp(String signOp)
    {
        this.signOp = signOp;
    }

    @Override
    public String toString()
    {
        // Prints all five fields through their getters; unset fields appear as "null".
        return "MobileShieldConfg(busiName=" + this.getBusiName() + ", baseUrl=" + this.getBaseUrl() + ", callSystemName=" + this.getCallSystemName() + ", signOp=" + this.getSignOp() + ", isAutoClose=" + this.isAutoClose() + ")";
    }

    public String getBusiName()
    {
        return this.busiName;
    }

    public String getBaseUrl()
    {
        return this.baseUrl;
    }

    public String getCallSystemName()
    {
        return this.callSystemName;
    }

    public String getSignOp()
    {
        return this.signOp;
    }

    public boolean isAutoClose()
    {
        return this.isAutoClose;
    }
}
