/*
 * Full-screen canvas for drawing a handwritten signature in black or red. On confirm, the drawing
 * is saved to a cache file and its path is returned to the caller under "path". Because the status
 * bar is made translucent, the header and the drawing area each get a left margin equal to the
 * status bar height. Switching colour wipes the canvas, confirming with nothing drawn only shows a
 * toast, and the hardware back key is swallowed.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.torromex.nurse.R;
import com.torromex.nurse.base.BaseActivity;
import cn.com.torromex.util.BitmapUtil;
import com.torromex.nurse.util.CacheUtil;
import cn.com.torromex.util.FileUtil;
import com.torromex.nurse.view.SccaOnClickListener;
import com.torromex.nurse.view.SignatureView;

/**
 * 手写签名
 */
public class SignatureActivity extends BaseActivity {
    @Override
    protected void beforeSetView() {
        // requestWindowFeature only takes effect before any content is added to the window, which
        // is why it sits in beforeSetView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐去标题栏（应用程序的名字）
        QMUIStatusBarHelper.translucent(this);
    }

    private SignatureView mSignatureView;

    @Override
    protected void initView() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findView(R.id.layout_header_root).getLayoutParams();
        params.leftMargin = QMUIStatusBarHelper.getStatusbarHeight(mContext);
        params = (LinearLayout.LayoutParams) findView(R.id.signature_root).getLayoutParams();
        params.leftMargin = QMUIStatusBarHelper.getStatusbarHeight(mContext);
        setTitleColor(Color.BLACK);
        setTitle("手写签名");
        mSignatureView = findView(R.id.signatureview);
        mImgBlack = findView(R.id.signature_img_black);
        mImgRed = findView(R.id.signature_img_red);
    }

    @Override
    protected void initData() {

    }

    private ImageView mImgBlack;
    private ImageView mImgRed;

    @Override
    protected void setListener() {
        addBackListener(false);
        mImgBlack.setOnClickListener(new SccaOnClickListener() {
            @Override
            protected void throttle(View v) {
                // Choosing a colour marks its icon, blanks the other icon, and clears whatever was
                // already drawn before the new pen colour is used.
                mImgBlack.setImageResource(R.mipmap.ic_checked);
                mImgRed.setImageBitmap(null);
                mSignatureView.setPenColor(Color.BLACK);
                mSignatureView.clear();
            }
        });
        mImgRed.setOnClickListener(new SccaOnClickListener() {
            @Override
            protected void throttle(View v) {
                mImgRed.setImageResource(R.mipmap.ic_checked);
                mImgBlack.setImageBitmap(null);
                mSignatureView.setPenColor(Color.RED);
                mSignatureView.clear();
            }
        });

        findView(R.id.signature_clear)
                .setOnClickListener(v -> {
                    mSignatureView.clear();
                }); //重写
        findView(R.id.signature_comfirm)
                .setOnClickListener(v -> {
                    //保存并返回
                    Bitmap bitmap = mSignatureView.getBitmap();
                    // A null bitmap from the view is taken to mean nothing was drawn.
                    if (bitmap != null) {
                        byte[] imgByte = BitmapUtil.getBytes(bitmap);
                        // The bytes are written to a new random cache path. That path goes back in
                        // the result bundle, and SignManagerActivity reads it under "path".
                        String filePath = CacheUtil.getImageRandomPath(mContext);
                        FileUtil.save2File(filePath, "", imgByte);
                        Bundle bundle = new Bundle();
                        bundle.putString("path", filePath);
                        setBackWithResult(bundle);
                    } else {
                        toast("未输入签名内容");
                    }
                });
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_signature;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming the key here means the hardware back button does not close the screen;
            // leaving goes through the header or by confirming a signature.
            return true;// 拦截返回键
        } else {
            //其它按键交给父类处理
            return super.onKeyDown(keyCode, event);
        }
    }

}
