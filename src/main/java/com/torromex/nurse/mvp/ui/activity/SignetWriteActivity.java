/*
 * Screen for drawing a handwritten signature in black or red. initView looks up the views,
 * initData resizes the background label once layout has run, and onSignetWriteClick handles pen
 * color, clearing and confirmation. On confirm the drawing is rotated by 270 degrees and written
 * to a cache file, and the file path is handed back to the calling screen in a Bundle.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.torromex.base.BaseActivity;
import cn.com.torromex.util.BitmapUtil;
import cn.com.torromex.util.CacheUtil;
import cn.com.torromex.util.FileUtil;

import com.torromex.nurse.R;
import com.torromex.nurse.view.SignatureView;
import com.yc.statusbar.bar.StateAppBar;

public class SignetWriteActivity extends BaseActivity {
    private SignatureView mSignatureView;
    /**
     * Tick indicators for the two pen colors; after a color is picked, only the chosen one shows
     * the checked image.
     */
    private ImageView mImgBlack, mImgRed;


    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("手写签名");
        mSignatureView = findView(R.id.signet_write_signatureview);
        mImgBlack = findView(R.id.signet_write_img_black);
        mImgRed = findView(R.id.signet_write_img_red);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_signet_write;
    }

    @Override
    protected void initData() {
        /**
         * 将背景的宽高设为画布宽高互换后的值，实现竖版效果
         */
        new Handler().postDelayed(() -> {
            // Sizes are read in the delayed post because, before layout has run, the view can
            // still report 0 for its width and height.
            int with = mSignatureView.getWidth();
            int height = mSignatureView.getHeight();
            TextView bg = findView(R.id.signet_write_bg);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bg.getLayoutParams();
            // For example, a 600 by 1000 canvas gives a 1000 by 600 background, centered in its
            // FrameLayout.
            lp.width = height;
            lp.height = with;
            lp.gravity = Gravity.CENTER;
            bg.setLayoutParams(lp);
        }, 50);
    }

    @Override
    protected void setListener() {
        //左侧点击事件
        addBackListener();
    }

    /**
     * Dispatches on the view id. Switching pen color also clears the canvas, so strokes already
     * drawn in the old color are discarded.
     */
    public void onSignetWriteClick(View view) {
        int id = view.getId();
        if (id == R.id.signet_write_img_black) {
            mImgBlack.setImageResource(R.mipmap.ic_checked);
            mImgRed.setImageBitmap(null);
            mSignatureView.setPenColor(Color.BLACK);
            mSignatureView.clear();//清除画布
        } else if (id == R.id.signet_write_img_red) {
            mImgRed.setImageResource(R.mipmap.ic_checked);
            mImgBlack.setImageBitmap(null);
            mSignatureView.setPenColor(Color.RED);
            mSignatureView.clear();//清除画布
        } else if (id == R.id.signet_write_clear) {   //清除画布
            mSignatureView.clear();
        } else if (id == R.id.signet_write_comfirm) { //完成
            Bitmap bitmap = mSignatureView.getBitmap();
            // A null bitmap is treated as no signature and only shows a toast; nothing is saved or
            // returned.
            if (bitmap != null) {
                //写字区域竖着放，所以将签名逆时针旋转90度后保存，并返回图片路径
                byte[] bitmapBytes = BitmapUtil.getBytes(BitmapUtil.rotateBitmap(bitmap, 270));
                // Each confirm writes to a new random cache path, and that path goes back to the
                // caller under the key "path".
                String imageRandomPath = CacheUtil.getImageRandomPath();
                FileUtil.save2File(imageRandomPath, bitmapBytes);
                Bundle bundle = new Bundle();
                bundle.putString("path", imageRandomPath);
                setBackWithResult(bundle);
            } else {
                toast("未输入签名内容");
            }
        }
    }

    @Override
    public int onPressBack() {
        return 2;
    }

}
