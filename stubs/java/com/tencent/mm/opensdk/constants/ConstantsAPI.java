// Stand-in for com.tencent.mm.opensdk.constants.ConstantsAPI (WeChat OpenSDK, an AAR): request kinds.
package com.tencent.mm.opensdk.constants;

public interface ConstantsAPI {
    int COMMAND_SENDAUTH = 1;
}
