package cn.com.torromex.camera2.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.torromex.camera2.api.CameraAPI;
import cn.com.torromex.camera2.callback.ResultCallBack;
import cn.com.torromex.camera2.config.Camera2Type;
import cn.com.torromex.camera2.entity.Result;
import cn.com.torromex.camera2.thread.ImageThread;
import cn.com.torromex.camera2.util.LogUtils;
import cn.com.torromex.mobileshielduikit.util.CacheUtil;

import java.io.File;
import java.nio.file.Files;

/**
 * 拍照界面：CameraAPI 预览并拍照，照片路径通过 setResultBack 设置的回调返回。
 * 设备没有摄像头时（例如 Robolectric 宿主），快门取 setStandInSource 给定的图片文件作为照片。
 */
public class CameraActivity extends Activity {

    private static ResultCallBack sResultBack;
    private static String sStandInSource;

    private TextureView mTextureView;
    private CameraAPI mCameraAPI;
    private boolean mHasCamera;
    private boolean mDelivered;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, CameraActivity.class));
    }

    /**
     * 结果回调，回调一次后清除
     */
    public static void setResultBack(ResultCallBack resultBack) {
        sResultBack = resultBack;
    }

    /**
     * 没有摄像头时拍照使用的图片文件（null 清除）
     */
    public static void setStandInSource(String imagePath) {
        sStandInSource = imagePath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mTextureView = new TextureView(this);
        root.addView(mTextureView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mCameraAPI = new CameraAPI(this, mTextureView, (result, path) -> runOnUiThread(() ->
                deliver(result ? Result.success(path) : Result.fail("拍照失败"))));
        mHasCamera = mCameraAPI.isSupport(Camera2Type.RANDOM);
        if (!mHasCamera) {
            root.addView(standInPreview(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x99000000);
        TextView cancel = button("取消");
        cancel.setOnClickListener(v -> deliver(Result.fail("用户取消")));
        TextView shutter = button("拍照");
        shutter.setOnClickListener(v -> takePicture());
        TextView switcher = button("切换");
        switcher.setOnClickListener(v -> mCameraAPI.setCameraType(
                mCameraAPI.getCameraType() == Camera2Type.BACK ? Camera2Type.FRONT : Camera2Type.BACK));
        switcher.setVisibility(mCameraAPI.isSupport(Camera2Type.BACK) && mCameraAPI.isSupport(Camera2Type.FRONT)
                ? View.VISIBLE : View.INVISIBLE);
        bar.addView(cancel, new LinearLayout.LayoutParams(0, dp(72), 1));
        bar.addView(shutter, new LinearLayout.LayoutParams(0, dp(72), 1));
        bar.addView(switcher, new LinearLayout.LayoutParams(0, dp(72), 1));
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mHasCamera) {
            startPreViewWhenReady();
        }
    }

    @Override
    protected void onPause() {
        mTextureView.removeCallbacks(mPreViewTask);
        mCameraAPI.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mCameraAPI.destory();
        // 返回键等方式离开时视为取消
        if (!mDelivered && isFinishing()) {
            mDelivered = true;
            ResultCallBack back = sResultBack;
            sResultBack = null;
            if (back != null) {
                back.onResult(Result.fail("用户取消"));
            }
        }
        super.onDestroy();
    }

    /**
     * CameraAPI 只在 TextureView 的 Surface 就绪后才能开启预览
     */
    private final Runnable mPreViewTask = new Runnable() {
        @Override
        public void run() {
            if (mTextureView.isAvailable()) {
                mCameraAPI.onResume();
            } else {
                mTextureView.postDelayed(this, 50);
            }
        }
    };

    private void startPreViewWhenReady() {
        mTextureView.removeCallbacks(mPreViewTask);
        mTextureView.post(mPreViewTask);
    }

    private void takePicture() {
        if (mHasCamera) {
            mCameraAPI.startCamera();
            return;
        }
        // 无摄像头：把给定的图片作为拍到的照片保存
        try {
            if (TextUtils.isEmpty(sStandInSource) || !new File(sStandInSource).isFile()) {
                deliver(Result.fail("未检测到可用的摄像头"));
                return;
            }
            byte[] bytes = Files.readAllBytes(new File(sStandInSource).toPath());
            String path = CacheUtil.getImageRandomPath(this);
            new ImageThread(bytes, path, result -> runOnUiThread(() ->
                    deliver(result ? Result.success(path) : Result.fail("拍照失败")))).start();
        } catch (Exception e) {
            LogUtils.warn("拍照失败", e);
            deliver(Result.fail("拍照失败"));
        }
    }

    private void deliver(Result result) {
        if (mDelivered) {
            return;
        }
        mDelivered = true;
        ResultCallBack back = sResultBack;
        sResultBack = null;
        if (back != null) {
            back.onResult(result);
        }
        finish();
    }

    private View standInPreview() {
        if (!TextUtils.isEmpty(sStandInSource) && new File(sStandInSource).isFile()) {
            try {
                byte[] bytes = Files.readAllBytes(new File(sStandInSource).toPath());
                ImageView image = new ImageView(this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                return image;
            } catch (Exception e) {
                LogUtils.warn("读取图片失败", e);
            }
        }
        TextView tips = new TextView(this);
        tips.setGravity(Gravity.CENTER);
        tips.setTextColor(Color.WHITE);
        tips.setText("未检测到可用的摄像头");
        return tips;
    }

    private TextView button(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
