/*
 * Runs a slider-puzzle captcha round trip inside a dialog. loadCaptcha posts to the config's async
 * URL. onCaptcha stores the token, secret key and y from the reply, then hands both images to
 * DragImageView. When the slider is released, checkCaptcha posts the x position to the check URL
 * and moves on to onCheckOk or onCheckFail. mToken is the shared state: it is set only by a good
 * load and cleared on reload, success and failure.
 */
package cn.com.torromex.verification.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.com.torromex.verification.R;
import cn.com.torromex.verification.config.VConfig;
import cn.com.torromex.verification.network.ServerApi;
import cn.com.torromex.verification.utils.AESUtil;
import cn.com.torromex.verification.utils.ImageUtil;
import cn.com.torromex.verification.utils.UrlBuilder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

/**
 * 滑块拼图验证码弹窗。
 * 获取：config.async 返回 {token, secretKey, originalImageBase64, jigsawImageBase64}；
 * 校验：config.check 提交 {token, pointJson}，pointJson = {"x":..,"y":..}，secretKey 不为空时以其 AES 加密；
 * 通过后回调 captchaVerification = AES(token + "---" + pointJson, secretKey)。
 */
public class BlockPuzzleDialog extends Dialog {

    private static final String TAG = "BlockPuzzleDialog";
    private static final MediaType JSON = MediaType.parse("application/json;charset=UTF-8");
    private static final String CAPTCHA_TYPE = "blockPuzzle";

    /**
     * 验证通过回调
     */
    public interface OnResultsListener {
        void onResultsClick(String captchaVerification);
    }

    private final VConfig mConfig;
    /**
     * Main-looper handler for the delayed success callback and reload; its pending messages are
     * dropped on dismiss and on reload.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the in-flight request. clear cancels it but, unlike dispose, leaves the container
     * usable for the next request.
     */
    private final CompositeDisposable mDisposable = new CompositeDisposable();
    private ServerApi mApi;
    private OnResultsListener mListener;
    private DragImageView mDragView;

    private String mToken;
    private String mSecretKey;
    /**
     * Vertical position sent back in pointJson, taken from the captcha reply with a default of 5.
     */
    private int mY;

    public BlockPuzzleDialog(Context context, VConfig config) {
        super(context, R.style.scca_verifycation_dialog);
        this.mConfig = config;
    }

    public void setOnResultsListener(OnResultsListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scca_dialog_block_puzzle);
        setCanceledOnTouchOutside(false);
        mDragView = findViewById(R.id.dragView);
        findViewById(R.id.tv_delete).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_refresh).setOnClickListener(v -> loadCaptcha());
        mDragView.setOnDragListener(this::checkCaptcha);
        loadCaptcha();
    }

    @Override
    public void dismiss() {
        // Without these, a pending callback or response could still touch the views or call the
        // listener after dismissal.
        mHandler.removeCallbacksAndMessages(null);
        mDisposable.clear();
        super.dismiss();
    }

    /**
     * 获取拼图
     */
    private void loadCaptcha() {
        // Cancels the previous request and pending reloads, so a late answer cannot replace the
        // new puzzle.
        mHandler.removeCallbacksAndMessages(null);
        mDisposable.clear();
        mToken = null;
        mDragView.clear("正在加载...");
        try {
            JSONObject req = new JSONObject();
            req.put("captchaType", CAPTCHA_TYPE);
            // The body is parsed to a JSONObject on the io thread; a parse or network error
            // reaches onLoadError on the main thread.
            mDisposable.add(api().getAsync(UrlBuilder.buildFullUrl(mConfig.getDomain(), mConfig.getAsync()), RequestBody.create(req.toString(), JSON))
                    .subscribeOn(Schedulers.io())
                    .map(body -> new JSONObject(body.string()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onCaptcha, e -> onLoadError(e.getMessage())));
        } catch (Exception e) {
            onLoadError(e.getMessage());
        }
    }

    private void onCaptcha(JSONObject result) {
        if (!isOk(result)) {
            // The result field names come from VConfig, so the same code reads differently shaped
            // server replies.
            onLoadError(result.optString(mConfig.getResultMsgField()));
            return;
        }
        JSONObject body = result.optJSONObject(mConfig.getResultBodyField());
        if (body == null) {
            onLoadError("验证码数据为空");
            return;
        }
        Bitmap cover = ImageUtil.base64ToBitmap(body.optString("originalImageBase64"));
        Bitmap block = ImageUtil.base64ToBitmap(body.optString("jigsawImageBase64"));
        if (cover == null || block == null) {
            onLoadError("验证码图片解析失败");
            return;
        }
        mToken = body.optString("token");
        mSecretKey = body.optString("secretKey");
        mY = body.optInt("y", 5);
        mDragView.setTips("向右拖动滑块完成拼图");
        mDragView.setUp(cover, block);
    }

    private void onLoadError(String msg) {
        Log.w(TAG, "getCaptcha: " + msg);
        mDragView.clear(TextUtils.isEmpty(msg) ? "加载失败，请点击刷新" : msg);
    }

    /**
     * 松手后校验
     */
    private void checkCaptcha(int x) {
        // No live token, for example after a failed load or an earlier check, means there is
        // nothing to verify, so a fresh puzzle is fetched instead.
        if (TextUtils.isEmpty(mToken)) {
            loadCaptcha();
            return;
        }
        // Copied into finals so the request and the success callback use this round's values even
        // if a reload changes the fields meanwhile.
        final String token = mToken;
        final String key = mSecretKey;
        try {
            JSONObject point = new JSONObject();
            point.put("x", x);
            point.put("y", mY);
            final String pointJson = point.toString();
            JSONObject req = new JSONObject();
            req.put("captchaType", CAPTCHA_TYPE);
            req.put("token", token);
            // Example: x 120 and y 5 give {"x":120,"y":5}, sent as plain text when the secret key
            // is empty and AES-encoded otherwise.
            req.put("pointJson", TextUtils.isEmpty(key) ? pointJson : AESUtil.encode(pointJson, key));
            mDisposable.add(api().checkAsync(UrlBuilder.buildFullUrl(mConfig.getDomain(), mConfig.getCheck()), RequestBody.create(req.toString(), JSON))
                    .subscribeOn(Schedulers.io())
                    .map(body -> new JSONObject(body.string()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        if (isOk(result)) {
                            // The listener gets the AES encoding of token, "---" and the plain
                            // pointJson, for example tok---{"x":120,"y":5}.
                            onCheckOk(AESUtil.encode(token + "---" + pointJson, key));
                        } else {
                            onCheckFail(result.optString(mConfig.getResultMsgField()));
                        }
                    }, e -> onCheckFail(e.getMessage())));
        } catch (Exception e) {
            onCheckFail(e.getMessage());
        }
    }

    private void onCheckOk(String captchaVerification) {
        mToken = null;
        mDragView.ok("验证成功");
        // 展示成功状态片刻后回调
        mHandler.postDelayed(() -> {
            // With a listener set, the dialog is not dismissed here; closing it is left to the
            // listener.
            if (mListener != null) {
                mListener.onResultsClick(captchaVerification);
            } else {
                dismiss();
            }
        }, 500);
    }

    private void onCheckFail(String msg) {
        // Clearing the token blocks a second check until the reload 1000 ms later brings a new
        // one.
        mToken = null;
        mDragView.fail(TextUtils.isEmpty(msg) ? "验证失败" : msg);
        // 验证码校验一次即失效，稍后换一张
        mHandler.postDelayed(this::loadCaptcha, 1000);
    }

    private boolean isOk(JSONObject result) {
        // A null expected value in VConfig makes every reply count as success; otherwise the ok
        // field must match it as a string.
        return mConfig.getResultOk() == null || mConfig.getResultOk().equals(result.optString(mConfig.getResultOkField()));
    }

    private ServerApi api() {
        // Built lazily on the first request and reused for the dialog's lifetime, with 15 s
        // connect and read timeouts.
        if (mApi == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
            // 请求使用完整地址（@Url），baseUrl 取验证码域名
            mApi = new Retrofit.Builder()
                    .baseUrl(UrlBuilder.buildFullUrl(mConfig.getDomain(), ""))
                    .client(client)
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .build()
                    .create(ServerApi.class);
        }
        return mApi;
    }
}
