/*
 * Receives the result WeChat sends back after an authorization request, and closes itself on every
 * path. onCreate and onNewIntent both pass the intent to the SDK's handleIntent, which calls onReq
 * or onResp. A successful auth response starts ThirdLoginActivity with the returned code, while
 * cancel or failure only shows a toast.
 */
package com.torromex.nurse.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torromex.nurse.mvp.ui.activity.ThirdLoginActivity;

/**
 * 微信回调：微信按约定打开 包名.wxapi.WXEntryActivity 并带回授权结果，
 * 授权成功后带着 code 进入账户绑定（ThirdLoginActivity），然后关闭自身
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // handleIntent returns false when the intent is not a WeChat message, and nothing else
        // would close the screen in that case.
        if (!mApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery to a reused instance.
        setIntent(intent);
        if (!mApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The cast holds because COMMAND_SENDAUTH responses are SendAuth.Resp.
                ThirdLoginActivity.start(this, "Weixin", ((SendAuth.Resp) resp).code);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                Toast.makeText(this, "用户取消", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "微信授权失败", Toast.LENGTH_SHORT).show();
            }
        }
        // Other response types reach this point without any handling.
        finish();
    }
}
