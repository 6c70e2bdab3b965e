/*
 * Bridges a WebView page to native services. Each @JavascriptInterface method parses a JSON
 * request, runs a preference-cache, camera/album/video, page-lifecycle or DunService certificate
 * operation, and answers through jsCallBack. Every answer is a BaseResult JSON string tagged with
 * a callback active name and passed to the JS function whose name ADD_LISTENER stored, so the page
 * has to register that name before answers can reach a handler. Most DunService calls are moved
 * onto the UI thread with runOnUiThread and answer later from their listeners. Fields carry state
 * between a JS request and a later native event: compress and the camera and video paths link the
 * OPEN_*_CA methods to albumCallBack, cameraCallBack and videoCallBack, and busiStatus links the
 * completion methods to CERTBUSI_CLOSE_WEB_CA.
 */
package cn.com.torromex.mobileshielduikit.js;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.utils.ErrorUtil;
import cn.com.torromex.mobileshielduikit.MobileShieldUIKit;
import cn.com.torromex.mobileshielduikit.entity.BaseResult;
import cn.com.torromex.mobileshielduikit.entity.RequestParams;
import cn.com.torromex.mobileshielduikit.entity.SignInfo;
import cn.com.torromex.mobileshielduikit.entity.SignOrigin;
import cn.com.torromex.mobileshielduikit.util.AppUtil;
import cn.com.torromex.mobileshielduikit.util.BitmapUtil;
import cn.com.torromex.mobileshielduikit.util.CacheUtil;
import cn.com.torromex.mobileshielduikit.util.CameraUtil;
import cn.com.torromex.mobileshielduikit.util.LogUtils;
import cn.com.torromex.mobileshielduikit.util.ParamValidator;
import cn.com.torromex.mobileshielduikit.util.SPUtil;
import cn.com.torromex.util.DeviceUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.torromex.nurse.util.RealPathFromUriUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertListReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnListener;

/**
 * Holds the Activity and WebView it answers through. Its fields are read and written from the JS
 * bridge thread, the UI thread and RxJava io threads, and no synchronization is used.
 */
public class JsInterface {
    /**
     * Used for preference storage, for runOnUiThread hops and for finish() when the page asks to
     * close; it is also passed to DunService.configSdkCompanyId.
     */
    private final Activity mContext;
    /**
     * Name of the page-side JS function that receives every response. It is set only by
     * ADD_LISTENER and is read at delivery time inside the UI-thread runnable, so a later
     * ADD_LISTENER call redirects responses that are still queued.
     */
    private String mJsCallBack;

    /**
     * Compression setting handed to BitmapUtil.compressPicture. OPEN_ALBUM_CA and OPEN_CAMERA_CA
     * both write it, so the value in effect is the one from the most recent open call. It starts
     * at 0, becomes -1 when the request has no "body" number, and keeps its old value when the
     * request is not valid JSON.
     */
    private int compress;
    /**
     * Path returned by CameraUtil.openVideo. videoCallBack reports it and then clears it.
     */
    private String mVideoPath;
    /**
     * Path returned by CameraUtil.openCamera. cameraCallBack reads it to decide between success
     * and failure, and doFinally resets it to null once that result has been handled.
     */
    private String mCamarePath;
    /**
     * Set to true when a sign or apply completion is reported to a registered listener.
     * CERTBUSI_CLOSE_WEB_CA passes it to onBack and then resets it in its finally block, so it
     * only reflects completions since the last close.
     */
    private boolean busiStatus = false;

    /**
     * Target of evaluateJavascript. Every response is delivered through this view.
     */
    private final WebView mWebView;

    /**
     * Keeps the Activity/WebView pair this bridge answers through. No other setup is done here, so
     * the page has to call ADD_LISTENER before any response can reach a JS handler.
     */
    public JsInterface(Activity context, WebView webView) {
        this.mContext = context;
        mWebView = webView;
    }

    /**
     * Converts an unexpected exception into a failure response for the given callback name. The
     * exception message becomes the data field, so the page sees the raw message text.
     */
    private void postException(Exception e, String jsName) {
        LogUtils.error("exception:" + e + " jsName:" + jsName);
        String exceptionMsg = e.getMessage();
        // getMessage() can be null, for example for many NullPointerExceptions, so a fixed failure
        // text replaces a null or empty message.
        if (TextUtils.isEmpty(exceptionMsg)) {
            exceptionMsg = "操作失败";
        }
        // The builder is referenced by its full name here, but it is the same BaseResult imported
        // above.
        String response = cn.com.torromex.mobileshielduikit.entity.BaseResult.builder().msg("失败")
                .data(exceptionMsg).result(false)
                .callbackActiveName(jsName)
                .build().toJson();
        jsCallBack(response);
    }

    /**
     * Every response funnels through here. The result string is wrapped in a call to the
     * registered JS function and run on the UI thread.
     */
    private void jsCallBack(final String result) {
        LogUtils.info("jsCallBack");
        // Bridge methods run on the WebView's background bridge thread, and evaluateJavascript has
        // to be called on the UI thread. This hop is what lets any caller, including RxJava io
        // callbacks, send a response.
        mContext.runOnUiThread(() -> {
            // the payload is passed as a quoted JS string literal so its content cannot break out of the call
            String callScript = String.format("%s(%s)", mJsCallBack, JSONObject.quote(result));
            // With mJsCallBack "onNative" and result {"a":1}, the script becomes
            // onNative("{\"a\":1}"), so the page receives a string that it still has to parse as
            // JSON. The script's return value is discarded by the empty callback.
            mWebView.evaluateJavascript(callScript, value -> {
            });
        });
    }

    /**
     * Sends a parameter-error response. The data field is a nested Response that carries the
     * validator's code in result and its message in msg.
     */
    private void returnParamError(String activeName, String result, String msg) {
        String response = cn.com.torromex.mobileshielduikit.entity.BaseResult.builder()
                .msg("参数错误").result(false)
                .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result(result).msg(msg).build())
                .callbackActiveName(activeName).build().toJson();
        jsCallBack(response);
    }

    /**
     * Parses the JSON envelope into a BaseParams and takes its body as a RequestParams, then
     * passes the request to ParamValidator under activeName. The lambda is the path by which
     * validation problems reach the page: when the validator calls it with a code and a message, a
     * parameter-error response goes out under callbackAvtiveName.
     */
    private RequestParams parseAndValidate(String activeName, String jsParam, String callbackAvtiveName) {
        RequestParams requestParams = cn.com.torromex.mobileshielduikit.entity.BaseParams.parse(jsParam, RequestParams.class).getBody();
        // A false result means the error response has already been produced through the lambda.
        // The method then has to stop the caller before it acts on bad input.
        if (!ParamValidator.validate(activeName, requestParams, (code, msg) -> returnParamError(callbackAvtiveName, code, msg))) {
            // Callers catch IllegalArgumentException and do nothing. This exception is a
            // control-flow signal meaning the page has already been answered, and it is not
            // reported a second time through postException.
            throw new IllegalArgumentException("参数校验失败");
        }
        return requestParams;
    }

    /**
     * Stores the name of the JS function that every later response calls. Nothing checks the name,
     * and each call replaces the previous one.
     */
    @JavascriptInterface
    public void ADD_LISTENER(String active) {
        LogUtils.info("ADD_LISTENER:" + active);
        mJsCallBack = active;
    }

    /**
     * Writes a key/value pair from the request body into SPUtil preferences and confirms with
     * C_SAVE_CACHE_CA. Saving an existing key overwrites it.
     */
    @JavascriptInterface
    public void SAVE_CACHE_CA(String jsParam) {
        LogUtils.info("SAVE_CACHE_CA:" + jsParam);
        try {
            // A validation failure has already answered the page through returnParamError. The
            // empty IllegalArgumentException catch below therefore sends nothing more.
            RequestParams requestParams = parseAndValidate("SAVE_CACHE_CA", jsParam, "C_SAVE_CACHE_CA");
            SPUtil.put(mContext, requestParams.getKey(), requestParams.getValue());
            String response = BaseResult.builder().msg("成功").result(true)
                    .callbackActiveName("C_SAVE_CACHE_CA").build().toJson();
            jsCallBack(response);
        } catch (IllegalArgumentException ignored) {
        } catch (Exception e) {
            postException(e, "C_SAVE_CACHE_CA");
        }
    }

    /**
     * Reads a string stored under the request key and returns it as data under C_READ_CACHE_CA. No
     * contains check is made first, so what an absent key yields depends on SPUtil.get.
     */
    @JavascriptInterface
    public void READ_CACHE_CA(String jsParam) {
        LogUtils.info("READ_CACHE_CA:" + jsParam);
        try {
            RequestParams requestParams = parseAndValidate("READ_CACHE_CA", jsParam, "C_READ_CACHE_CA");
            String value = SPUtil.get(mContext, requestParams.getKey(), String.class);
            String response = BaseResult.builder().msg("成功").result(true)
                    .data(value)
                    .callbackActiveName("C_READ_CACHE_CA").build().toJson();
            jsCallBack(response);
        } catch (IllegalArgumentException ignored) {
        } catch (Exception e) {
            postException(e, "C_READ_CACHE_CA");
        }
    }

    /**
     * Removes one cached key. Unlike DUN_CLEAR_PIN_CA, it reports failure when the key is absent
     * instead of succeeding silently.
     */
    @JavascriptInterface
    public void REMOVE_CACHE_CA(String jsParam) {
        LogUtils.info("REMOVE_CACHE_CA:" + jsParam);
        try {
            RequestParams requestParams = parseAndValidate("REMOVE_CACHE_CA", jsParam, "C_REMOVE_CACHE_CA");
            String key = requestParams.getKey();
            String response;
            // The presence check comes first so that a missing key produces a "cache does not
            // exist" failure and the method returns before remove is called.
            if (!SPUtil.contains(mContext, key)) {
                response = BaseResult.builder().msg("失败,缓存不存在").result(false)
                        .callbackActiveName("C_REMOVE_CACHE_CA").build().toJson();
                jsCallBack(response);
                return;
            }
            SPUtil.remove(mContext, key);
            response = BaseResult.builder().msg("成功").result(true)
                    .callbackActiveName("C_REMOVE_CACHE_CA").build().toJson();
            jsCallBack(response);
        } catch (IllegalArgumentException ignored) {
        } catch (Exception e) {
            postException(e, "C_REMOVE_CACHE_CA");
        }
    }

    /**
     * Clears the whole SPUtil store, not just the keys written by SAVE_CACHE_CA. This includes any
     * PINs cached by DUN_SAVE_PIN_CA, since those use the same store.
     */
    @JavascriptInterface
    public void CLEAR_CACHE_CA() {
        LogUtils.info("CLEAR_CACHE_CA:");
        try {
            SPUtil.clear(mContext);
            String response = BaseResult.builder().msg("成功").result(true)
                    .callbackActiveName("C_CLEAR_CACHE_CA").build().toJson();
            jsCallBack(response);
        } catch (Exception e) {
            postException(e, "C_CLEAR_CACHE_CA");
        }
    }

    /**
     * Answers with app version, package name, device model, OS release and DeviceUtil's device ID.
     * appDisplayName is the fixed text "jssdk".
     */
    @JavascriptInterface
    public void GET_DEVICE_INFO_CA() {
        LogUtils.info("GET_DEVICE_INFO_CA:");
        try {
            // The callback name is C_DEVICE_INFO rather than C_GET_DEVICE_INFO_CA, so page code
            // has to match on that exact string.
            String response = BaseResult.builder().result(true).msg("成功").callbackActiveName("C_DEVICE_INFO")
                    .data(cn.com.torromex.mobileshielduikit.entity.Response.builder()
                            .appVersion(AppUtil.getVersion(mContext))
                            .appPackage(mContext.getPackageName())
                            .appDisplayName("jssdk")
                            .deviceModel(Build.MODEL)
                            .systemVersion(Build.VERSION.RELEASE)
                            .deviceToken(DeviceUtil.getDeviceID()).build())
                    .build().toJson();
            jsCallBack(response);
        } catch (Exception e) {
            postException(e, "C_DEVICE_INFO");
        }
    }

    /**
     * Reports the fixed platform string "Android" so the page can branch on the host OS.
     */
    @JavascriptInterface
    public void GET_PLATFORM_INFO_CA() {
        LogUtils.info("GET_PLATFORM_INFO_CA:");
        try {
            String response = BaseResult.builder().result(true).msg("成功").callbackActiveName("C_GET_PLATFORM_INFO_CA")
                    .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().platform("Android").build()).build().toJson();
            jsCallBack(response);
        } catch (Exception e) {
            postException(e, "C_GET_PLATFORM_INFO_CA");
        }
    }

    /**
     * Records the compression setting and opens the album. The picked image arrives later through
     * albumCallBack, which the host has to call with the result.
     */
    @JavascriptInterface
    public void OPEN_ALBUM_CA(String init) {
        LogUtils.debug("OPEN_ALBUM_CA:" + init);
        try {
            // Parse errors are swallowed on purpose so a malformed init string still opens the
            // album. In that case compress keeps whatever value the previous album or camera call
            // left.
            JSONObject jsonObject = new JSONObject(init);
            // For init {"body":80}, compress becomes 80. For {} it becomes -1, and how -1 is
            // treated is up to BitmapUtil.compressPicture.
            compress = jsonObject.optInt("body", -1);
        } catch (Exception ignore) {
        }

        try {
            // If opening fails, the page receives a C_OPEN_ALBUM_CA failure through postException,
            // and no albumCallBack is expected.
            CameraUtil.openAlbum(mContext);
        } catch (Exception e) {
            postException(e, "C_OPEN_ALBUM_CA");
        }
    }

    /**
     * Not exposed to JS. The host calls it with the outcome of the album pick, and it answers the
     * page under C_OPEN_ALBUM_CA, either with the compressed image or with an empty failure.
     */
    public void albumCallBack(boolean isSuccess, Uri data) {
        // Observable.just(0) is only a carrier so the file work inside map runs on
        // Schedulers.io(). The result is then observed on the main thread and passed to
        // jsCallBack.
        Observable.just(0).map(integer -> {
            String response;
            if (data != null && isSuccess) {
                // The content Uri is resolved to a file path first, because compressPicture and
                // path2Base64 work on file paths.
                String path = RealPathFromUriUtils.getRealPathFromUri(mContext, data);
                String newPath = CacheUtil.getImageRandomPath(mContext);
                // The compressed copy goes to a fresh random cache path, so the picked file is
                // left unchanged. That new path is the one returned to the page.
                BitmapUtil.compressPicture(path, newPath, compress);
                String base64 = BitmapUtil.path2Base64(newPath);
                response = BaseResult.builder()
                        .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().base64(base64).filePath(newPath).build())
                        .msg("成功").result(true)
                        .callbackActiveName("C_OPEN_ALBUM_CA")
                        .build().toJson();
            } else {
                // A null Uri or a false success flag gives a failure with empty base64 and
                // filePath, so the page always receives both fields.
                response = BaseResult.builder()
                        .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().base64("").filePath("").build())
                        .msg("失败").result(false)
                        .callbackActiveName("C_OPEN_ALBUM_CA")
                        .build().toJson();
            }
            return response;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::jsCallBack, throwable -> {
                    // Any exception thrown inside map, such as an unresolved path or a compression
                    // error, ends up here. The page then gets the same empty failure shape as a
                    // cancelled pick.
                    String response = BaseResult.builder().msg("失败")
                            .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().base64("").filePath("").build())
                            .result(false)
                            .callbackActiveName("C_OPEN_ALBUM_CA")
                            .build().toJson();
                    jsCallBack(response);
                });
    }

    /**
     * Same flow as OPEN_ALBUM_CA, except that the capture target path returned by
     * CameraUtil.openCamera is kept in mCamarePath for cameraCallBack.
     */
    @JavascriptInterface
    public void OPEN_CAMERA_CA(String init) {
        LogUtils.debug("OPEN_CAMERA_CA:" + init);
        try {
            JSONObject jsonObject = new JSONObject(init);
            compress = jsonObject.optInt("body", -1);
        } catch (Exception ignore) {
        }

        try {
            // When openCamera throws, mCamarePath is not updated. If it was still null, a later
            // cameraCallBack reports failure.
            mCamarePath = CameraUtil.openCamera(mContext);
        } catch (Exception e) {
            postException(e, "C_OPEN_CAMERA_CA");
        }
    }

    /**
     * Called by the host after a camera capture. Success needs both a true flag and a non-empty
     * mCamarePath from OPEN_CAMERA_CA.
     */
    public void cameraCallBack(boolean isSuccess) {
        // The map runs on an io thread and reads mCamarePath there. The doFinally step further
        // down the chain clears it after the result or error has been handled on the main thread,
        // so a second callback without a new OPEN_CAMERA_CA call reports failure.
        Observable.just(0).map(integer -> {
            String response;
            if (!TextUtils.isEmpty(mCamarePath) && isSuccess) {
                String newPath = CacheUtil.getImageRandomPath(mContext);
                // The captured file is compressed into a new random cache path, and the base64 is
                // taken from that compressed copy.
                BitmapUtil.compressPicture(mCamarePath, newPath, compress);
                String base64 = BitmapUtil.path2Base64(newPath);

                // The returned filePath is the original capture path, whereas albumCallBack
                // returns the compressed copy's path; the base64 always comes from the compressed
                // file.
                response = BaseResult.builder()
                        .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().base64(base64).filePath(mCamarePath).build())
                        .msg("成功")
                        .result(true)
                        .callbackActiveName("C_OPEN_CAMERA_CA")
                        .build().toJson();
            } else {
                response = BaseResult.builder()
                        .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().base64("").filePath("").build())
                        .msg("失败").result(false)
                        .callbackActiveName("C_OPEN_CAMERA_CA")
                        .build().toJson();
            }
            return response;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> mCamarePath = null)
                .subscribe(this::jsCallBack, throwable -> {
                    String response = BaseResult.builder().msg("失败")
                            .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().base64("").filePath("").build())
                            .result(false).callbackActiveName("C_OPEN_CAMERA_CA")
                            .build().toJson();
                    jsCallBack(response);
                });
    }

    /**
     * Starts video capture and keeps the returned path for videoCallBack. No compression or
     * encoding is done for video.
     */
    @JavascriptInterface
    public void OPEN_VIDEO_CA() {
        LogUtils.debug("OPEN_VIDEO_CA");
        try {
            mVideoPath = CameraUtil.openVideo(mContext);
        } catch (Exception e) {
            postException(e, "C_OPEN_VIDEO_CA");
        }
    }

    /**
     * Reports the stored video path with empty base64. Unlike the image callbacks, it does not
     * check that mVideoPath is set, so a false flag still returns whatever path is stored.
     */
    public void videoCallBack(boolean isSuccess) {
        try {
            String response = BaseResult.builder()
                    .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().base64("").filePath(mVideoPath).build())
                    .msg(isSuccess ? "成功" : "失败")
                    .result(isSuccess).callbackActiveName("C_OPEN_VIDEO_CA")
                    .build()
                    .toJson();
            jsCallBack(response);
            // The path is cleared only after a successful send, so it stays set if building the
            // response throws.
            mVideoPath = null;
        } catch (Exception e) {
            postException(e, "C_OPEN_VIDEO_CA");
        }
    }

    /**
     * Returns the companyId, license and companySecret held by the kit singleton, as they are at
     * the time of the call.
     */
    @JavascriptInterface
    public void SDK_CONFIG_INFO_CA() {
        LogUtils.info("SDK_CONFIG_INFO_CA:");
        try {
            String response = BaseResult.builder().result(true).msg("成功")
                    .callbackActiveName("C_SDK_CONFIG_INFO_CA")
                    .data(cn.com.torromex.mobileshielduikit.entity.Response.builder()
                            .companyId(MobileShieldUIKit.getInstance().companyId)
                            .license(MobileShieldUIKit.getInstance().license)
                            .companySecret(MobileShieldUIKit.getInstance().companySecret)
                            .build())
                    .build().toJson();
            jsCallBack(response);
        } catch (Exception e) {
            postException(e, "C_SDK_CONFIG_INFO_CA");
        }
    }

    /**
     * Finishes the hosting Activity and then confirms. finish() only schedules the Activity's
     * teardown, so the WebView can still run the confirmation script. jsParam is only logged.
     */
    @JavascriptInterface
    public void CLOSE_CURRENT_PAGE_CA(String jsParam) {
        LogUtils.info("CLOSE_CURRENT_PAGE_CA:" + jsParam);
        try {
            mContext.finish();
            String response = BaseResult.builder().result(true).msg("成功").callbackActiveName("C_CLOSE_CURRENT_PAGE_CA").build().toJson();
            jsCallBack(response);
        } catch (Exception e) {
            postException(e, "C_CLOSE_CURRENT_PAGE_CA");
        }
    }

    /**
     * Reports a finished signing flow to the kit's listener. When a listener is registered, it
     * also sets busiStatus, which CERTBUSI_CLOSE_WEB_CA then passes on.
     */
    @JavascriptInterface
    public void CERTBUSI_SIGN_COMPLETED_CA(String jsParam) {
        LogUtils.info("CERTBUSI_SIGN_COMPLETED_CA:" + jsParam);
        try {
            if (MobileShieldUIKit.getInstance().onMobileShieldListener != null) {
                // 标识当前已经走完签署流程了
                busiStatus = true;

                // A non-JSON jsParam makes parseObject throw, and postException reports it. A
                // missing "body" only leaves the result map without entries.
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(jsParam);
                com.alibaba.fastjson.JSONObject body = jsonObject.getJSONObject("body");
                // The map is re-serialized below, so the listener receives a JSON string with only
                // userName, entityId and signInfos, even when body carries other fields.
                Map<String, Object> resultMap = new ArrayMap<>();
                if (body != null) {
                    resultMap.put("userName", body.getString("userName"));
                    resultMap.put("entityId", body.getString("entityId"));
                    JSONArray jsonArray = body.getJSONArray("signInfos");
                    if (jsonArray != null) {
                        // signInfos is converted to typed SignInfo objects before serialization,
                        // so only the fields SignInfo declares survive into the listener's JSON.
                        List<SignInfo> signInfos = jsonArray.toJavaList(SignInfo.class);
                        resultMap.put("signInfos", signInfos);
                    }
                }

                // Runs on the JS bridge thread, so the listener is invoked off the UI thread.
                MobileShieldUIKit.getInstance().onMobileShieldListener.onSignSuccess(JSON.toJSONString(resultMap));
            }

            // The time is in whole seconds: 1234567 ms gives "1234". The success response uses the
            // callback name without the C_ prefix, while a failure through postException uses
            // C_CERTBUSI_SIGN_COMPLETED_CA.
            String response = BaseResult.builder().result(true).msg("签名完成已通知")
                    .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().time(String.valueOf(System.currentTimeMillis() / 1000)).build())
                    .callbackActiveName("CERTBUSI_SIGN_COMPLETED_CA").build().toJson();
            jsCallBack(response);
        } catch (Exception e) {
            postException(e, "C_CERTBUSI_SIGN_COMPLETED_CA");
        }
    }

    /**
     * Tells the listener that the page is closing, passing the requested operationType and whether
     * a sign or apply flow completed. It then answers the page and finishes the Activity.
     */
    @JavascriptInterface
    public void CERTBUSI_CLOSE_WEB_CA(String jsParam) {
        LogUtils.info("CERTBUSI_CLOSE_WEB_CA:" + jsParam);
        try {
            // Validation runs before the listener call, so invalid input neither notifies the
            // listener nor closes the page. busiStatus is still reset by the finally block.
            RequestParams requestParams = parseAndValidate("CERTBUSI_CLOSE_WEB_CA", jsParam, "C_CERTBUSI_CLOSE_WEB_CA");
            if (MobileShieldUIKit.getInstance().onMobileShieldListener != null) {
                // busiStatus is read here before the finally block resets it, so the listener sees
                // the state accumulated since the previous close.
                MobileShieldUIKit.getInstance().onMobileShieldListener.onBack(requestParams.getOperationType(), busiStatus);
            }

            String response = BaseResult.builder().result(true).msg("WebView 即将关闭")
                    .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().operationType(requestParams.getOperationType()).build())
                    .callbackActiveName("C_CERTBUSI_CLOSE_WEB_CA").build().toJson();
            jsCallBack(response);

            // The response is queued before finish(). The UI-thread runnable that sends it runs
            // while the Activity is being torn down.
            mContext.finish();
        } catch (IllegalArgumentException ignored) {
        } catch (Exception e) {
            postException(e, "C_CERTBUSI_CLOSE_WEB_CA");
        } finally {
            // Reset on every exit path, including validation failures and exceptions, so one close
            // consumes the completed state.
            busiStatus = false;
        }
    }

    /**
     * Passes the request body, re-serialized as a JSON string, to the listener's
     * onApplyCertSuccess, and echoes the same body object back as data.
     */
    @JavascriptInterface
    public void CERTBUSI_CERT_APPLY_COMPLETED_CA(String jsParam) {
        LogUtils.info("CERTBUSI_CERT_APPLY_COMPLETED_CA:" + jsParam);
        try {
            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(jsParam);
            com.alibaba.fastjson.JSONObject body = jsonObject.getJSONObject("body");
            // A request without "body" makes this line throw a NullPointerException, which
            // postException reports under C_CERTBUSI_CERT_APPLY_COMPLETED_CA.
            String body1 = body.toJSONString();

            if (MobileShieldUIKit.getInstance().onMobileShieldListener != null) {
                // 标识当前已经走完申请流程了
                busiStatus = true;
                MobileShieldUIKit.getInstance().onMobileShieldListener.onApplyCertSuccess(body1);
            }

            // As with sign completion, the success name lacks the C_ prefix used by the failure
            // path.
            String response = BaseResult.builder().result(true).msg("成功")
                    .data(body)
                    .callbackActiveName("CERTBUSI_CERT_APPLY_COMPLETED_CA").build().toJson();
            jsCallBack(response);
        } catch (IllegalArgumentException ignored) {
        } catch (Exception e) {
            postException(e, "C_CERTBUSI_CERT_APPLY_COMPLETED_CA");
        }
    }

    /**
     * Configures DunService with company credentials. The work is posted to the UI thread, where
     * the other DunService calls in this bridge also run.
     */
    @JavascriptInterface
    public void DUN_INIT_CA(String jasParam) {
        LogUtils.info("DUN_INIT_CA:");
        mContext.runOnUiThread(() -> {
            try {
                RequestParams requestParams = parseAndValidate("DUN_INIT_CA", jasParam, "C_DUN_INIT_CA");
                // Configuration happens only when companyId, companySecret and dn are all
                // non-empty. If any is empty, nothing is configured, yet the success response
                // below is still sent.
                if (!TextUtils.isEmpty(requestParams.getCompanyId()) &&
                        !TextUtils.isEmpty(requestParams.getCompanySecret()) &&
                        !TextUtils.isEmpty(requestParams.getDn())) {
                    DunService.getInstance().configSdkCompanyId(mContext, requestParams.getCompanyId(), requestParams.getCompanySecret(), requestParams.getDn());
                }

                // The success code 0X00000000 sent here is the same one the other DunService
                // methods use in their success responses.
                String response = BaseResult.builder().msg("成功").result(true).callbackActiveName("C_DUN_INIT_CA")
                        .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().msg("成功").result("0X00000000").build()).build().toJson();
                jsCallBack(response);
            } catch (IllegalArgumentException ignored) {
            } catch (Exception e) {
                postException(e, "C_DUN_INIT_CA");
            }
        });
    }

    /**
     * Sets the DunService server address. As with DUN_INIT_CA, a success response is sent even
     * when the settings are skipped.
     */
    @JavascriptInterface
    public void DUN_CONFIG_ADDRESS_CA(String jsParam) {
        LogUtils.info("DUN_CONFIG_ADDRESS_CA:" + jsParam);
        mContext.runOnUiThread(() -> {
            try {
                RequestParams requestParams = parseAndValidate("DUN_CONFIG_ADDRESS_CA", jsParam, "C_DUN_CONFIG_ADDRESS_CA");
                // Only address and ip are required to be non-empty. port is passed through as
                // given, without a check.
                if (!TextUtils.isEmpty(requestParams.getAddress()) &&
                        !TextUtils.isEmpty(requestParams.getIp())) {
                    DunService.getInstance().configSdkAddress(requestParams.getAddress(), requestParams.getIp(), requestParams.getPort());
                }

                String response = BaseResult.builder().msg("成功").result(true).callbackActiveName("C_DUN_CONFIG_ADDRESS_CA")
                        .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().msg("成功").result("0X00000000").build()).build().toJson();
                jsCallBack(response);
            } catch (IllegalArgumentException ignored) {
            } catch (Exception e) {
                postException(e, "C_DUN_CONFIG_ADDRESS_CA");
            }
        });
    }

    /**
     * Checks a username with verifyWithUsername and turns the listener's outcome into one of three
     * answers under C_DUN_ISREGISTER_CA.
     */
    @JavascriptInterface
    public void DUN_ISREGISTER_CA(String jsParam) {
        LogUtils.info("DUN_ISREGISTER_CA:" + jsParam);
        mContext.runOnUiThread(() -> {
            try {
                RequestParams requestParams = parseAndValidate("DUN_ISREGISTER_CA", jsParam, "C_DUN_ISREGISTER_CA");
                // Result mapping: listener success becomes result 0X00000000 with the message that
                // the user does not exist. Error 0X08000000 becomes result true with code
                // 0X08000000 and the message that the user exists. Any other code becomes result
                // false with ErrorUtil's message.
                DunService.getInstance().verifyWithUsername(requestParams.getUsername(), new ILoginReturnListener() {
                    @Override
                    public void onSuccess() {
                        LogUtils.info("DUN_ISREGISTER_CA:用户不存在");
                        String response = BaseResult.builder().msg("成功").result(true)
                                .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result("0X00000000").msg("用户不存在").build())
                                .callbackActiveName("C_DUN_ISREGISTER_CA")
                                .build().toJson();
                        jsCallBack(response);
                    }

                    @Override
                    public void onError(String e) {
                        LogUtils.info("DUN_ISREGISTER_CA_e:" + e);
                        String response;
                        // The string comparison is case-sensitive and exact, so a code differing
                        // only in letter case falls into the failure branch.
                        if (e.equals("0X08000000")) {
                            response = BaseResult.builder().msg("成功").result(true)
                                    .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result("0X08000000").msg("用户已存在").build())
                                    .callbackActiveName("C_DUN_ISREGISTER_CA")
                                    .build().toJson();
                        } else {
                            response = BaseResult.builder().msg("失败").result(false)
                                    .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result(e).msg(ErrorUtil.getErrorMsg(e)).build())
                                    .callbackActiveName("C_DUN_ISREGISTER_CA")
                                    .build().toJson();
                        }
                        jsCallBack(response);
                    }
                });
            } catch (IllegalArgumentException ignored) {
            } catch (Exception e) {
                postException(e, "C_DUN_ISREGISTER_CA");
            }
        });
    }

    /**
     * Registers the username with DunService, using the password, company name, phone and email
     * stored on the kit singleton's registerInfo.
     */
    @JavascriptInterface
    public void DUN_REGISTER_CA(String jsParam) {
        LogUtils.info("DUN_REGISTER_CA:" + jsParam);
        mContext.runOnUiThread(() -> {
            try {
                RequestParams requestParams = parseAndValidate("DUN_REGISTER_CA", jsParam, "C_DUN_REGISTER_CA");
                // All four registerInfo fields have to be non-empty. Otherwise the page gets a
                // parameter error with code 0X3000005 and no registration is attempted.
                if (MobileShieldUIKit.getInstance().registerInfo == null ||
                        TextUtils.isEmpty(MobileShieldUIKit.getInstance().registerInfo.getPassword()) ||
                        TextUtils.isEmpty(MobileShieldUIKit.getInstance().registerInfo.getComname()) ||
                        TextUtils.isEmpty(MobileShieldUIKit.getInstance().registerInfo.getPhone()) ||
                        TextUtils.isEmpty(MobileShieldUIKit.getInstance().registerInfo.getEmail())) {
                    returnParamError("C_DUN_REGISTER_CA", "0X3000005", "注册信息未配置，请先调用setRegisterInfo");
                    return;
                }
                DunService.getInstance().registWithUsername(requestParams.getUsername(), MobileShieldUIKit.getInstance().registerInfo.getPassword(), MobileShieldUIKit.getInstance().registerInfo.getComname(), MobileShieldUIKit.getInstance().registerInfo.getPhone(), MobileShieldUIKit.getInstance().registerInfo.getEmail(), new ILoginReturnListener() {
                    @Override
                    public void onSuccess() {
                        LogUtils.info("DUN_REGISTER_CA:注册成功");
                        String response = BaseResult.builder().msg("成功")
                                .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result("0X00000000").msg("注册成功").build())
                                .result(true).callbackActiveName("C_DUN_REGISTER_CA")
                                .build().toJson();
                        jsCallBack(response);
                    }

                    @Override
                    public void onError(String e) {
                        LogUtils.info("DUN_REGISTER_CA_e:" + e);
                        String response;
                        // Error 0X08000000 is answered exactly like a successful registration,
                        // with result 0X00000000, so the page cannot tell the two apart.
                        if (e.equals("0X08000000")) {
                            response = BaseResult.builder().msg("成功")
                                    .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result("0X00000000").msg("注册成功").build())
                                    .result(true).callbackActiveName("C_DUN_REGISTER_CA")
                                    .build().toJson();
                        } else {
                            response = BaseResult.builder().msg("失败")
                                    .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result(e).msg(ErrorUtil.getErrorMsg(e)).build())
                                    .result(false).callbackActiveName("C_DUN_REGISTER_CA")
                                    .build().toJson();
                        }
                        jsCallBack(response);
                    }
                });
            } catch (IllegalArgumentException ignored) {
            } catch (Exception e) {
                postException(e, "C_DUN_REGISTER_CA");
            }
        });
    }

    /**
     * Requests a CSR for the username with SM2 and the given PIN, and returns it in the CSR field.
     */
    @JavascriptInterface
    public void DUN_APPLY_CERT_CA(String jsParam) {
        LogUtils.info("DUN_APPLY_CERT_CA:");
        mContext.runOnUiThread(() -> {
            try {
                RequestParams requestParams = parseAndValidate("DUN_APPLY_CERT_CA", jsParam, "C_DUN_APPLY_CERT_CA");
                // Only the listener's answer reaches the page. A synchronous exception thrown by
                // the call itself goes to postException instead.
                DunService.getInstance().getP10CsrWithUsername(requestParams.getUsername(), SCCACertAlgType.SM2(), requestParams.getPin(), new CallBack() {
                    @Override
                    public void onSuccess(String s) {
                        LogUtils.info("DUN_APPLY_CERT_CA:" + s);
                        String response = BaseResult.builder().msg("成功")
                                .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result("0X00000000").msg("成功").CSR(s).build())
                                .result(true).callbackActiveName("C_DUN_APPLY_CERT_CA")
                                .build().toJson();
                        jsCallBack(response);
                    }

                    @Override
                    public void onError(String s) {
                        LogUtils.info("DUN_APPLY_CERT_CA_e:" + s);
                        String response = BaseResult.builder().msg("失败")
                                .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result(s).msg(ErrorUtil.getErrorMsg(s)).build())
                                .result(false).callbackActiveName("C_DUN_APPLY_CERT_CA")
                                .build().toJson();
                        jsCallBack(response);
                    }
                });
            } catch (IllegalArgumentException ignored) {
            } catch (Exception e) {
                postException(e, "C_DUN_APPLY_CERT_CA");
            }
        });
    }

    /**
     * Combines DUN_ISREGISTER_CA, DUN_REGISTER_CA and DUN_APPLY_CERT_CA in one request. Verify
     * first; on listener success, register and then request a CSR; on error 0X08000000, request
     * the CSR directly; on any other error, fail. Every branch ends in exactly one
     * C_DUN_APPLY_CERT_NOREG_CA response.
     */
    @JavascriptInterface
    public void DUN_APPLY_CERT_NOREG_CA(String jsParam) {
        LogUtils.info("DUN_APPLY_CERT_NOREG_CA:");
        mContext.runOnUiThread(() -> {
            try {
                RequestParams requestParams = parseAndValidate("DUN_APPLY_CERT_NOREG_CA", jsParam, "C_DUN_APPLY_CERT_NOREG_CA");

                // The same listener mapping as DUN_ISREGISTER_CA decides the route: onSuccess
                // leads to registration, and the error code 0X08000000 skips it.
                DunService.getInstance().verifyWithUsername(requestParams.getUsername(), new ILoginReturnListener() {
                    @Override
                    public void onSuccess() {
                        // The registerInfo check runs inside the listener, so a missing
                        // configuration is reported only after verification succeeds, through
                        // returnParamError.
                        if (MobileShieldUIKit.getInstance().registerInfo == null ||
                                TextUtils.isEmpty(MobileShieldUIKit.getInstance().registerInfo.getPassword()) ||
                                TextUtils.isEmpty(MobileShieldUIKit.getInstance().registerInfo.getComname()) ||
                                TextUtils.isEmpty(MobileShieldUIKit.getInstance().registerInfo.getPhone()) ||
                                TextUtils.isEmpty(MobileShieldUIKit.getInstance().registerInfo.getEmail())) {
                            returnParamError("C_DUN_APPLY_CERT_NOREG_CA", "0X3000005", "注册信息未配置，请先调用setRegisterInfo");
                            return;
                        }
                        // Nesting keeps the steps in order: the CSR request below is issued only
                        // from this registration's onSuccess.
                        DunService.getInstance().registWithUsername(requestParams.getUsername(), MobileShieldUIKit.getInstance().registerInfo.getPassword(), MobileShieldUIKit.getInstance().registerInfo.getComname(), MobileShieldUIKit.getInstance().registerInfo.getPhone(), MobileShieldUIKit.getInstance().registerInfo.getEmail(), new ILoginReturnListener() {
                            @Override
                            public void onSuccess() {
                                // requestParams is captured from the enclosing runnable, so the
                                // same username and PIN are used across all three asynchronous
                                // steps.
                                DunService.getInstance().getP10CsrWithUsername(requestParams.getUsername(), SCCACertAlgType.SM2(), requestParams.getPin(), new CallBack() {
                                    @Override
                                    public void onSuccess(String s) {
                                        LogUtils.info("DUN_APPLY_CERT_NOREG_CA:" + s);
                                        String response = BaseResult.builder().msg("成功")
                                                .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result("0X00000000").msg("成功").CSR(s).build())
                                                .result(true).callbackActiveName("C_DUN_APPLY_CERT_NOREG_CA")
                                                .build().toJson();
                                        jsCallBack(response);
                                    }

                                    @Override
                                    public void onError(String s) {
                                        LogUtils.info("DUN_APPLY_CERT_NOREG_CA_e:" + s);
                                        String response = BaseResult.builder().msg("失败")
                                                .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result(s).msg(ErrorUtil.getErrorMsg(s)).build())
                                                .result(false).callbackActiveName("C_DUN_APPLY_CERT_NOREG_CA")
                                                .build().toJson();
                                        jsCallBack(response);
                                    }
                                });
                            }

                            @Override
                            public void onError(String e) {
                                LogUtils.info("DUN_APPLY_CERT_NOREG_CA_e:" + e);
                                String response = BaseResult.builder().msg("失败")
                                        .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result(e).msg(ErrorUtil.getErrorMsg(e)).build())
                                        .result(false).callbackActiveName("C_DUN_APPLY_CERT_NOREG_CA")
                                        .build().toJson();
                                jsCallBack(response);
                            }
                        });
                    }

                    @Override
                    public void onError(String e) {
                        // On this branch, the verification error code is the cue to go straight to
                        // the CSR request.
                        if (e.equals("0X08000000")) {
                            DunService.getInstance().getP10CsrWithUsername(requestParams.getUsername(), SCCACertAlgType.SM2(), requestParams.getPin(), new CallBack() {
                                @Override
                                public void onSuccess(String s) {
                                    LogUtils.info("DUN_APPLY_CERT_NOREG_CA:" + s);
                                    String response = BaseResult.builder().msg("成功")
                                            .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result("0X00000000").msg("成功").CSR(s).build())
                                            .result(true).callbackActiveName("C_DUN_APPLY_CERT_NOREG_CA")
                                            .build().toJson();
                                    jsCallBack(response);
                                }

                                @Override
                                public void onError(String s) {
                                    LogUtils.info("DUN_APPLY_CERT_NOREG_CA_e:" + s);
                                    String response = BaseResult.builder().msg("失败")
                                            .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result(s).msg(ErrorUtil.getErrorMsg(s)).build())
                                            .result(false).callbackActiveName("C_DUN_APPLY_CERT_NOREG_CA")
                                            .build().toJson();
                                    jsCallBack(response);
                                }
                            });
                        } else {
                            // Any other verification error ends the flow with that code and
                            // ErrorUtil's message. No registration or CSR request is attempted.
                            LogUtils.info("DUN_APPLY_CERT_NOREG_CA_e:" + e);
                            String response = BaseResult.builder().msg("失败")
                                    .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result(e).msg(ErrorUtil.getErrorMsg(e)).build())
                                    .result(false).callbackActiveName("C_DUN_APPLY_CERT_NOREG_CA")
                                    .build().toJson();
                            jsCallBack(response);
                        }
                    }
                });
            } catch (IllegalArgumentException ignored) {
            } catch (Exception e) {
                postException(e, "C_DUN_APPLY_CERT_NOREG_CA");
            }
        });
    }

    /**
     * Imports a signing certificate plus the encryption certificate and private key for the
     * username under SM2. On success no data is returned, only result true.
     */
    @JavascriptInterface
    public void DUN_IMPORT_CERT_CA(String jsParam) {
        LogUtils.info("DUN_IMPORT_CERT_CA:");
        mContext.runOnUiThread(() -> {
            try {
                RequestParams requestParams = parseAndValidate("DUN_IMPORT_CERT_CA", jsParam, "C_DUN_IMPORT_CERT_CA");
                DunService.getInstance().importCertWithUsername(requestParams.getUsername(), requestParams.getSignCert(), SCCACertAlgType.SM2(), requestParams.getEncCert(), requestParams.getEncPrivate(), new CallBack() {
                    @Override
                    public void onSuccess(String s) {
                        LogUtils.info("DUN_IMPORT_CERT_CA:" + s);
                        String response = BaseResult.builder().msg("成功")
                                .result(true).callbackActiveName("C_DUN_IMPORT_CERT_CA")
                                .build().toJson();
                        jsCallBack(response);
                    }

                    @Override
                    public void onError(String s) {
                        LogUtils.info("DUN_IMPORT_CERT_CA_e:" + s);
                        String response = BaseResult.builder().msg("失败")
                                .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result(s).msg(ErrorUtil.getErrorMsg(s)).build())
                                .result(false).callbackActiveName("C_DUN_IMPORT_CERT_CA")
                                .build().toJson();
                        jsCallBack(response);
                    }
                });
            } catch (IllegalArgumentException ignored) {
            } catch (Exception e) {
                postException(e, "C_DUN_IMPORT_CERT_CA");
            }
        });
    }

    /**
     * Produces a P1 signature over signOri after first confirming, with keyExistWithUsername, that
     * an SM2 key exists for the username.
     */
    @JavascriptInterface
    public void DUN_P1_SING_CA(String jsParam) {
        LogUtils.info("DUN_P1_SING_CA:");
        mContext.runOnUiThread(() -> {
            try {
                RequestParams requestParams = parseAndValidate("DUN_P1_SING_CA", jsParam, "C_DUN_P1_SING_CA");
                // The text is taken as UTF-8 bytes unless oriBase64Decode is set. Base64 text of 8
                // characters without padding decodes to 6 bytes, whereas the UTF-8 path would sign
                // those 8 characters as 8 bytes.
                byte[] signOri = requestParams.getSignOri().getBytes(StandardCharsets.UTF_8);
                if (requestParams.isOriBase64Decode()) {
                    // Base64.decode throws IllegalArgumentException on malformed input.
                    signOri = Base64.decode(requestParams.getSignOri(), Base64.NO_WRAP);
                }

                // signOri may be reassigned above, and the anonymous CallBack can capture only an
                // effectively final local, so a final copy is taken.
                byte[] finalSignOri = signOri;
                // The key check and the sign call are chained, so a missing key reports the
                // key-check error and the sign step is never reached.
                DunService.getInstance().keyExistWithUsername(requestParams.getUsername(), SCCACertAlgType.SM2(), new CallBack() {
                    @Override
                    public void onSuccess(String s) {
                        // The inner onSuccess parameter s shadows the outer one. The page receives
                        // the inner value, the signature, in the sign field.
                        DunService.getInstance().p1Sign_GBWithUserNameByte(requestParams.getUsername(), SCCACertAlgType.SM2(), finalSignOri, requestParams.getPin(), new CallBack() {
                            @Override
                            public void onSuccess(String s) {
                                LogUtils.info("DUN_P1_SING_CA:" + s);
                                String response = BaseResult.builder().msg("成功")
                                        .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().sign(s).result("0X00000000").build())
                                        .result(true).callbackActiveName("C_DUN_P1_SING_CA")
                                        .build().toJson();
                                jsCallBack(response);
                            }

                            @Override
                            public void onError(String s) {
                                LogUtils.info("DUN_P1_SING_CA_e:" + s);
                                String response = BaseResult.builder().msg("失败")
                                        .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result(s).msg(ErrorUtil.getErrorMsg(s)).build())
                                        .result(false).callbackActiveName("C_DUN_P1_SING_CA")
                                        .build().toJson();
                                jsCallBack(response);
                            }
                        });
                    }

                    @Override
                    public void onError(String s) {
                        LogUtils.info("DUN_P1_SING_CA_e:" + s);
                        // Three key-check codes are collapsed into 0X00320000 before lookup, so
                        // the page sees one code and one ErrorUtil message for any of them. Other
                        // codes pass through unchanged.
                        if ("0X00310000".equals(s) || "0X00320000".equals(s) || "0X00330000".equals(s)) {
                            s = "0X00320000";
                        }
                        String response = BaseResult.builder().msg("失败")
                                .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result(s).msg(ErrorUtil.getErrorMsg(s)).build())
                                .result(false).callbackActiveName("C_DUN_P1_SING_CA")
                                .build().toJson();
                        jsCallBack(response);
                    }
                });
            } catch (IllegalArgumentException ignored) {
            } catch (Exception e) {
                postException(e, "C_DUN_P1_SING_CA");
            }
        });
    }

    /**
     * Same flow as DUN_P1_SING_CA, but signPkcs7WithUserNameByte produces the signature, which is
     * returned in the P7Sign field.
     */
    @JavascriptInterface
    public void DUN_P7_SING_CA(String jsParam) {
        LogUtils.info("DUN_P7_SING_CA:");
        mContext.runOnUiThread(() -> {
            try {
                RequestParams requestParams = parseAndValidate("DUN_P7_SING_CA", jsParam, "C_DUN_P7_SING_CA");
                // Byte preparation matches the P1 path: UTF-8 bytes, or Base64-decoded bytes when
                // oriBase64Decode is set.
                byte[] signOri = requestParams.getSignOri().getBytes(StandardCharsets.UTF_8);
                if (requestParams.isOriBase64Decode()) {
                    signOri = Base64.decode(requestParams.getSignOri(), Base64.NO_WRAP);
                }

                byte[] finalSignOri = signOri;
                // A missing key is reported from this check, with the same code collapsing as the
                // P1 path.
                DunService.getInstance().keyExistWithUsername(requestParams.getUsername(), SCCACertAlgType.SM2(), new CallBack() {
                    @Override
                    public void onSuccess(String s) {
                        DunService.getInstance().signPkcs7WithUserNameByte(requestParams.getUsername(), SCCACertAlgType.SM2(), finalSignOri, requestParams.getPin(), new CallBack() {
                            @Override
                            public void onSuccess(String s) {
                                LogUtils.info("DUN_P7_SING_CA:" + s);
                                String response = BaseResult.builder().msg("成功")
                                        .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().P7Sign(s).result("0X00000000").build())
                                        .result(true).callbackActiveName("C_DUN_P7_SING_CA")
                                        .build().toJson();
                                jsCallBack(response);
                            }

                            @Override
                            public void onError(String s) {
                                LogUtils.info("DUN_P7_SING_CA_e:" + s);
                                String response = BaseResult.builder().msg("失败")
                                        .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result(s).msg(ErrorUtil.getErrorMsg(s)).build())
                                        .result(false).callbackActiveName("C_DUN_P7_SING_CA")
                                        .build().toJson();
                                jsCallBack(response);
                            }
                        });
                    }

                    @Override
                    public void onError(String s) {
                        LogUtils.info("DUN_P7_SING_CA_e:" + s);
                        // Same three-way collapse into 0X00320000 as the P1 key check.
                        if ("0X00310000".equals(s) || "0X00320000".equals(s) || "0X00330000".equals(s)) {
                            s = "0X00320000";
                        }
                        String response = BaseResult.builder().msg("失败")
                                .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result(s).msg(ErrorUtil.getErrorMsg(s)).build())
                                .result(false).callbackActiveName("C_DUN_P7_SING_CA")
                                .build().toJson();
                        jsCallBack(response);
                    }
                });
            } catch (IllegalArgumentException ignored) {
            } catch (Exception e) {
                postException(e, "C_DUN_P7_SING_CA");
            }
        });
    }

    /**
     * Signs a list of texts with one username and PIN. The key check and PIN check run once for
     * the whole batch, and then each item is signed in order. An item's signing failure is
     * recorded on that item instead of failing the batch.
     */
    @JavascriptInterface
    public void DUN_BATCH_P7_SIGN_CA(String jsParam) {
        LogUtils.info("DUN_BATCH_P7_SIGN_CA:");
        mContext.runOnUiThread(() -> {
            try {
                RequestParams requestParams = parseAndValidate("DUN_BATCH_P7_SIGN_CA", jsParam, "C_DUN_BATCH_P7_SIGN_CA");
                // The SignOrigin objects from the request are mutated in place with their results
                // and returned as signList.
                List<SignOrigin> requestDataList = requestParams.getRequestDataList();

                // An empty list is rejected here. Otherwise toList below would emit an empty list
                // and report success.
                if (requestDataList == null || requestDataList.isEmpty()) {
                    String response = BaseResult.builder().msg("失败")
                            .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().msg("签署原文列表为空").build())
                            .result(false).callbackActiveName("C_DUN_BATCH_P7_SIGN_CA")
                            .build().toJson();
                    jsCallBack(response);
                    return;
                }

                // Wraps the callback-based key check in an Observable. Success emits one marker
                // value, and failure emits an error whose message is the error code, which the
                // error handler at the end reads back.
                Observable<String> checkKeyObservable = Observable.create(emitter -> DunService.getInstance().keyExistWithUsername(requestParams.getUsername(), SCCACertAlgType.SM2(), new CallBack() {
                    @Override
                    public void onSuccess(String s) {
                        emitter.onNext("keyExist");
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(String s) {
                        LogUtils.info("DUN_BATCH_P7_SIGN_CA_keyExist_e:" + s);
                        // Same collapse into 0X00320000 as the single-sign methods, applied before
                        // the code is carried as the Throwable message.
                        if ("0X00310000".equals(s) || "0X00320000".equals(s) || "0X00330000".equals(s)) {
                            s = "0X00320000";
                        }
                        emitter.onError(new Throwable(s));
                    }
                }));

                // The PIN is checked once for the whole batch. A wrong PIN fails the batch with
                // the code from pinCheckWithUsername, and no item is signed.
                Observable<String> checkPinObservable = Observable.create(emitter -> DunService.getInstance().pinCheckWithUsername(requestParams.getUsername(), SCCACertAlgType.SM2(), requestParams.getPin(), new CallBack() {
                    @Override
                    public void onSuccess(String s) {
                        emitter.onNext("pinCheck");
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(String s) {
                        emitter.onError(new Throwable(s));
                    }
                }));

                // flatMap makes the PIN check wait for a successful key check, and the signing
                // stage wait for a successful PIN check. The first error skips the remaining
                // stages and goes to the error consumer.
                Observable<List<SignOrigin>> batchSignObservable = checkKeyObservable
                        .flatMap((Function<String, ObservableSource<String>>) s -> checkPinObservable)
                        .flatMap((Function<String, ObservableSource<List<SignOrigin>>>) s -> Observable.fromIterable(requestDataList)
                                .concatMap((Function<SignOrigin, ObservableSource<SignOrigin>>) signOrigin -> {
                                    // concatMap subscribes to one item's signing Observable only
                                    // after the previous one completes, so items are signed one at
                                    // a time and come back in input order. For three items where
                                    // the second fails, signList holds them in the original order
                                    // with sucess true, false, true.
                                    return Observable.create(emitter -> {
                                        // Each item chooses its own encoding through its
                                        // oriBase64Decode flag, independent of the request-level
                                        // flag used by DUN_P7_SING_CA.
                                        byte[] signOri = signOrigin.getToSign().getBytes(StandardCharsets.UTF_8);
                                        if (signOrigin.isOriBase64Decode()) {
                                            signOri = Base64.decode(signOrigin.getToSign(), Base64.NO_WRAP);
                                        }
                                        // The per-item call is signPkcs7WUserNameByte, a different
                                        // method from the signPkcs7WithUserNameByte used by
                                        // DUN_P7_SING_CA.
                                        DunService.getInstance().signPkcs7WUserNameByte(requestParams.getUsername(), SCCACertAlgType.SM2(), signOri, requestParams.getPin(), new CallBack() {
                                            @Override
                                            public void onSuccess(String value) {
                                                LogUtils.info("DUN_BATCH_P7_SIGN_CA_item:" + signOrigin.getToSign()+" success");
                                                signOrigin.setSignValue(value);
                                                signOrigin.setSucess(true);
                                                emitter.onNext(signOrigin);
                                                emitter.onComplete();
                                            }

                                            @Override
                                            public void onError(String errorCode) {
                                                LogUtils.info("DUN_BATCH_P7_SIGN_CA_item_e:" + signOrigin.getRequestId() + " error:" + errorCode);
                                                // Failure is emitted as a normal item with sucess
                                                // false and an empty signValue, followed by
                                                // onComplete. This lets concatMap move on to the
                                                // next item, and the error code is only logged.
                                                signOrigin.setSucess(false);
                                                signOrigin.setSignValue("");
                                                emitter.onNext(signOrigin);
                                                emitter.onComplete();
                                            }
                                        });
                                    });
                                })
                                .toList()
                                .toObservable());

                // Subscribing on the main thread makes the create lambdas, and so the DunService
                // calls, start on the UI thread, as the single-call methods do. The Disposable is
                // not kept, so the chain runs until it terminates.
                batchSignObservable.subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<SignOrigin>>() {
                            @Override
                            public void accept(List<SignOrigin> signOrigins) throws Exception {
                                // Reached only after every item has produced a result. Its size
                                // equals the request list's size, because each item emits exactly
                                // one value.
                                LogUtils.info("DUN_BATCH_P7_SIGN_CA_result:" + signOrigins.size());
                                String response = BaseResult.builder().msg("成功")
                                        .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result("0X00000000").signList(signOrigins).build())
                                        .result(true).callbackActiveName("C_DUN_BATCH_P7_SIGN_CA")
                                        .build().toJson();
                                jsCallBack(response);
                            }
                        }, throwable -> {
                            // Only the key-check and PIN-check stages emit errors. The throwable's
                            // message is the code, used both as result and as the ErrorUtil lookup
                            // key.
                            LogUtils.info("DUN_BATCH_P7_SIGN_CA_e:" + throwable.getMessage());
                            String response = BaseResult.builder().msg("失败")
                                    .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result(throwable.getMessage()).msg(ErrorUtil.getErrorMsg(throwable.getMessage())).build())
                                    .result(false).callbackActiveName("C_DUN_BATCH_P7_SIGN_CA")
                                    .build().toJson();
                            jsCallBack(response);
                        });


            } catch (IllegalArgumentException ignored) {
            } catch (Exception e) {
                postException(e, "C_DUN_BATCH_P7_SIGN_CA");
            }
        });
    }


    /**
     * Same batch pipeline as DUN_BATCH_P7_SIGN_CA, but each item is signed with
     * p1Sign_GBWUserNameByte.
     */
    @JavascriptInterface
    public void DUN_BATCH_P1_SIGN_CA(String jsParam) {
        LogUtils.info("DUN_BATCH_P1_SIGN_CA:");
        mContext.runOnUiThread(() -> {
            try {
                RequestParams requestParams = parseAndValidate("DUN_BATCH_P1_SIGN_CA", jsParam, "C_DUN_BATCH_P1_SIGN_CA");
                List<SignOrigin> requestDataList = requestParams.getRequestDataList();

                // As in the P7 batch, an empty or missing list fails immediately instead of
                // returning an empty signList.
                if (requestDataList == null || requestDataList.isEmpty()) {
                    String response = BaseResult.builder().msg("失败")
                            .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().msg("签署原文列表为空").build())
                            .result(false).callbackActiveName("C_DUN_BATCH_P1_SIGN_CA")
                            .build().toJson();
                    jsCallBack(response);
                    return;
                }

                // Key check wrapped as an Observable whose error message carries the collapsed
                // code.
                Observable<String> checkKeyObservable = Observable.create(emitter -> DunService.getInstance().keyExistWithUsername(requestParams.getUsername(), SCCACertAlgType.SM2(), new CallBack() {
                    @Override
                    public void onSuccess(String s) {
                        emitter.onNext("keyExist");
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(String s) {
                        LogUtils.info("DUN_BATCH_P1_SIGN_CA_keyExist_e:" + s);
                        if ("0X00310000".equals(s) || "0X00320000".equals(s) || "0X00330000".equals(s)) {
                            s = "0X00320000";
                        }
                        emitter.onError(new Throwable(s));
                    }
                }));

                // Single PIN check gating the whole batch, before any item is signed.
                Observable<String> checkPinObservable = Observable.create(emitter -> DunService.getInstance().pinCheckWithUsername(requestParams.getUsername(), SCCACertAlgType.SM2(), requestParams.getPin(), new CallBack() {
                    @Override
                    public void onSuccess(String s) {
                        emitter.onNext("pinCheck");
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(String s) {
                        emitter.onError(new Throwable(s));
                    }
                }));

                // Same flatMap, flatMap and concatMap ordering as the P7 batch: key check, then
                // PIN check, then sequential per-item signing in input order.
                Observable<List<SignOrigin>> batchSignObservable = checkKeyObservable
                        .flatMap((Function<String, ObservableSource<String>>) s -> checkPinObservable)
                        .flatMap((Function<String, ObservableSource<List<SignOrigin>>>) s -> Observable.fromIterable(requestDataList)
                                .concatMap((Function<SignOrigin, ObservableSource<SignOrigin>>) signOrigin -> {
                                    return Observable.create(emitter -> {
                                        byte[] signOri = signOrigin.getToSign().getBytes(StandardCharsets.UTF_8);
                                        if (signOrigin.isOriBase64Decode()) {
                                            signOri = Base64.decode(signOrigin.getToSign(), Base64.NO_WRAP);
                                        }
                                        // The per-item P1 call is p1Sign_GBWUserNameByte, a
                                        // different method from the single-sign
                                        // p1Sign_GBWithUserNameByte.
                                        DunService.getInstance().p1Sign_GBWUserNameByte(requestParams.getUsername(), SCCACertAlgType.SM2(), signOri, requestParams.getPin(), new CallBack() {
                                            @Override
                                            public void onSuccess(String value) {
                                                LogUtils.info("DUN_BATCH_P1_SIGN_CA_item:" + signOrigin.getToSign()+" success");
                                                signOrigin.setSignValue(value);
                                                signOrigin.setSucess(true);
                                                emitter.onNext(signOrigin);
                                                emitter.onComplete();
                                            }

                                            @Override
                                            public void onError(String errorCode) {
                                                LogUtils.info("DUN_BATCH_P1_SIGN_CA_item_e:" + signOrigin.getRequestId() + " error:" + errorCode);
                                                // Item failure is recorded on the item and the
                                                // stream continues, so one bad text does not stop
                                                // the rest of the batch.
                                                signOrigin.setSucess(false);
                                                signOrigin.setSignValue("");
                                                emitter.onNext(signOrigin);
                                                emitter.onComplete();
                                            }
                                        });
                                    });
                                })
                                .toList()
                                .toObservable());

                // Started on the main thread so the DunService calls begin there. The results are
                // observed on the main thread before jsCallBack.
                batchSignObservable.subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<SignOrigin>>() {
                            @Override
                            public void accept(List<SignOrigin> signOrigins) throws Exception {
                                LogUtils.info("DUN_BATCH_P1_SIGN_CA_result:" + signOrigins.size());
                                String response = BaseResult.builder().msg("成功")
                                        .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result("0X00000000").signList(signOrigins).build())
                                        .result(true).callbackActiveName("C_DUN_BATCH_P1_SIGN_CA")
                                        .build().toJson();
                                jsCallBack(response);
                            }
                        }, throwable -> {
                            // Reached only when the key or PIN stage fails. Per-item failures
                            // arrive through the success path instead.
                            LogUtils.info("DUN_BATCH_P1_SIGN_CA_e:" + throwable.getMessage());
                            String response = BaseResult.builder().msg("失败")
                                    .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result(throwable.getMessage()).msg(ErrorUtil.getErrorMsg(throwable.getMessage())).build())
                                    .result(false).callbackActiveName("C_DUN_BATCH_P1_SIGN_CA")
                                    .build().toJson();
                            jsCallBack(response);
                        });


            } catch (IllegalArgumentException ignored) {
            } catch (Exception e) {
                postException(e, "C_DUN_BATCH_P1_SIGN_CA");
            }
        });
    }

    /**
     * Changes the PIN for the username's SM2 key from oldPin to newPin. Success returns only
     * result 0X00000000.
     */
    @JavascriptInterface
    public void DUN_CHANGE_PIN_CA(String jsParam) {
        LogUtils.info("DUN_CHANGE_PIN_CA:");
        mContext.runOnUiThread(() -> {
            try {
                RequestParams requestParams = parseAndValidate("DUN_CHANGE_PIN_CA", jsParam, "C_DUN_CHANGE_PIN_CA");

                DunService.getInstance().changePin(requestParams.getUsername(), SCCACertAlgType.SM2(), requestParams.getOldPin(), requestParams.getNewPin(), new CallBack() {
                    @Override
                    public void onSuccess(String s) {
                        LogUtils.info("DUN_CHANGE_PIN_CA:" + s);
                        String response = BaseResult.builder().msg("成功")
                                .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result("0X00000000").build())
                                .result(true).callbackActiveName("C_DUN_CHANGE_PIN_CA")
                                .build().toJson();
                        jsCallBack(response);
                    }

                    @Override
                    public void onError(String s) {
                        LogUtils.info("DUN_CHANGE_PIN_CA_e:" + s);
                        String response = BaseResult.builder().msg("失败")
                                .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result(s).msg(ErrorUtil.getErrorMsg(s)).build())
                                .result(false).callbackActiveName("C_DUN_CHANGE_PIN_CA")
                                .build().toJson();
                        jsCallBack(response);
                    }
                });
            } catch (IllegalArgumentException ignored) {
            } catch (Exception e) {
                postException(e, "C_DUN_CHANGE_PIN_CA");
            }
        });
    }

    /**
     * Verifies a PIN for the username. The value checked is the request's oldPin field, not pin,
     * so the page has to send the PIN under oldPin.
     */
    @JavascriptInterface
    public void DUN_CHECK_PIN_CA(String jsParam) {
        LogUtils.info("DUN_CHECK_PIN_CA:");
        mContext.runOnUiThread(() -> {
            try {
                RequestParams requestParams = parseAndValidate("DUN_CHECK_PIN_CA", jsParam, "C_DUN_CHECK_PIN_CA");

                DunService.getInstance().pinCheckWithUsername(requestParams.getUsername(), SCCACertAlgType.SM2(), requestParams.getOldPin(), new CallBack() {
                    @Override
                    public void onSuccess(String s) {
                        LogUtils.info("DUN_CHECK_PIN_CA:" + s);
                        String response = BaseResult.builder().msg("成功")
                                .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().msg("成功").result("0X00000000").build())
                                .result(true).callbackActiveName("C_DUN_CHECK_PIN_CA")
                                .build().toJson();
                        jsCallBack(response);
                    }

                    @Override
                    public void onError(String s) {
                        LogUtils.info("DUN_CHECK_PIN_CA_e:" + s);
                        String response = BaseResult.builder().msg("失败")
                                .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result(s).msg(ErrorUtil.getErrorMsg(s)).build())
                                .result(false).callbackActiveName("C_DUN_CHECK_PIN_CA")
                                .build().toJson();
                        jsCallBack(response);
                    }
                });
            } catch (IllegalArgumentException ignored) {
            } catch (Exception e) {
                postException(e, "C_DUN_CHECK_PIN_CA");
            }
        });
    }

    /**
     * Verifies the PIN with DunService and, only when the check passes, stores it in preferences
     * for DUN_GET_PIN_CA. Unlike the other DUN_ methods, this one calls DunService directly on the
     * bridge thread, without runOnUiThread.
     */
    @JavascriptInterface
    public void DUN_SAVE_PIN_CA(String jsParam) {
        LogUtils.info("DUN_SAVE_PIN_CA:");
        // 缓存 PIN
        try {
            // A validation failure stops here, so nothing is checked or stored.
            RequestParams requestParams = parseAndValidate("DUN_SAVE_PIN_CA", jsParam, "C_DUN_SAVE_PIN_CA");
            DunService.getInstance().pinCheckWithUsername(requestParams.getUsername(), SCCACertAlgType.SM2(), requestParams.getPin(), new CallBack() {
                @Override
                public void onSuccess(String value) {
                    // The key is the username with "PIN" appended, so username "u1" stores under
                    // "u1PIN". The same concatenation is used by DUN_GET_PIN_CA and
                    // DUN_CLEAR_PIN_CA.
                    SPUtil.put(mContext, requestParams.getUsername() + "PIN", requestParams.getPin());
                    String response = BaseResult.builder().msg("PIN 保存成功")
                            .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().username(requestParams.getUsername()).build())
                            .result(true).callbackActiveName("C_DUN_SAVE_PIN_CA")
                            .build().toJson();
                    jsCallBack(response);
                }

                @Override
                public void onError(String errorCode) {
                    // The failure response carries only the raw error code, without an ErrorUtil
                    // message, unlike the other DunService error paths.
                    String response = BaseResult.builder().msg("PIN Error")
                            .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result(errorCode).build())
                            .result(false).callbackActiveName("C_DUN_SAVE_PIN_CA")
                            .build().toJson();
                    jsCallBack(response);
                }
            });
        } catch (IllegalArgumentException ignored) {
        } catch (Exception e) {
            postException(e, "C_DUN_SAVE_PIN_CA");
        }
    }

    /**
     * Returns the PIN cached by DUN_SAVE_PIN_CA for the username, or a failure saying no cached
     * PIN was found.
     */
    @JavascriptInterface
    public void DUN_GET_PIN_CA(String jsParam) {
        LogUtils.info("DUN_GET_PIN_CA:" + jsParam);
        // 获取 PIN
        try {
            RequestParams requestParams = parseAndValidate("DUN_GET_PIN_CA", jsParam, "C_DUN_GET_PIN_CA");
            // The contains check distinguishes "never saved" from a stored value, so the page
            // receives an explicit failure instead of an empty PIN.
            if (SPUtil.contains(mContext, requestParams.getUsername() + "PIN")) {
                String pin = SPUtil.get(mContext, requestParams.getUsername() + "PIN", String.class);
                String response = BaseResult.builder().msg("成功")
                        .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().pin(pin).username(requestParams.getUsername()).build())
                        .result(true).callbackActiveName("C_DUN_GET_PIN_CA")
                        .build().toJson();
                jsCallBack(response);
            } else {
                String response = BaseResult.builder().msg("未找到缓存的 PIN").result(false)
                        .callbackActiveName("C_DUN_GET_PIN_CA").build().toJson();
                jsCallBack(response);
            }
        } catch (IllegalArgumentException ignored) {
        } catch (Exception e) {
            postException(e, "C_DUN_GET_PIN_CA");
        }
    }

    /**
     * Removes the cached PIN for the username and reports success whether or not one was stored.
     */
    @JavascriptInterface
    public void DUN_CLEAR_PIN_CA(String jsParam) {
        LogUtils.info("DUN_CLEAR_PIN_CA:" + jsParam);
        // 清除 PIN
        try {
            RequestParams requestParams = parseAndValidate("DUN_CLEAR_PIN_CA", jsParam, "C_DUN_CLEAR_PIN_CA");
            // Uses the same username+"PIN" key as save and get. Removing an absent key is not
            // treated as an error.
            SPUtil.remove(mContext, requestParams.getUsername() + "PIN");
            String response = BaseResult.builder().msg("PIN 已清除")
                    .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().username(requestParams.getUsername()).build())
                    .result(true).callbackActiveName("C_DUN_CLEAR_PIN_CA")
                    .build().toJson();
            jsCallBack(response);
        } catch (IllegalArgumentException ignored) {
        } catch (Exception e) {
            postException(e, "C_DUN_CLEAR_PIN_CA");
        }
    }

    /**
     * Fetches the username's SM2 certificate and returns the bean's info field. The full bean is
     * only logged.
     */
    @JavascriptInterface
    public void DUN_GET_CERT_CA(String jsParam) {
        LogUtils.info("DUN_GET_CERT_CA:" + jsParam);
        mContext.runOnUiThread(() -> {
            try {
                RequestParams requestParams = parseAndValidate("DUN_GET_CERT_CA", jsParam, "C_DUN_GET_CERT_CA");
                DunService.getInstance().getCertWithUsername(requestParams.getUsername(), SCCACertAlgType.SM2(), new ICertInfoReturnListener() {
                    @Override
                    public void onSuccess(CertInfoDataBean certInfoDataBean) {
                        LogUtils.info("DUN_GET_CERT_CA:" + JSON.toJSONString(certInfoDataBean));
                        String response = BaseResult.builder().msg("成功")
                                .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result("0X00000000").info(certInfoDataBean.info).build())
                                .result(true).callbackActiveName("C_DUN_GET_CERT_CA")
                                .build().toJson();
                        jsCallBack(response);
                    }

                    @Override
                    public void onError(String s) {
                        LogUtils.info("DUN_GET_CERT_CA_e:" + s);
                        String response = BaseResult.builder().msg("失败")
                                .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result(s).msg(ErrorUtil.getErrorMsg(s)).build())
                                .result(false).callbackActiveName("C_DUN_GET_CERT_CA")
                                .build().toJson();
                        jsCallBack(response);
                    }
                });
            } catch (IllegalArgumentException ignored) {
            } catch (Exception e) {
                postException(e, "C_DUN_GET_CERT_CA");
            }
        });
    }

    /**
     * Fetches certificate details and returns the bean's cert field under C_DUN_GET_CERT_INFO_CA.
     */
    @JavascriptInterface
    public void DUN_GET_CERT_INFO_CA(String jsParam) {
        LogUtils.info("DUN_GET_CERT_INFO_CA:" + jsParam);
        mContext.runOnUiThread(() -> {
            try {
                RequestParams requestParams = parseAndValidate("DUN_GET_CERT_INFO_CA", jsParam, "C_DUN_GET_CERT_INFO_CA");
                DunService.getInstance().getCertInfoDetailWithUsername(requestParams.getUsername(), SCCACertAlgType.SM2(), new ICertListReturnListener() {
                    @Override
                    public void onSuccess(CertBaseDataBean certBaseDataBean) {
                        LogUtils.info("DUN_GET_CERT_INFO_CA:" + JSON.toJSONString(certBaseDataBean));
                        String response = BaseResult.builder().msg("成功")
                                .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result("0X00000000").cert(certBaseDataBean.cert).build())
                                .result(true).callbackActiveName("C_DUN_GET_CERT_INFO_CA")
                                .build().toJson();
                        jsCallBack(response);
                    }

                    @Override
                    public void onError(String s) {
                        LogUtils.info("DUN_GET_CERT_INFO_CA_e:" + s);
                        String response = BaseResult.builder().msg("失败")
                                .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result(s).msg(ErrorUtil.getErrorMsg(s)).build())
                                .result(false).callbackActiveName("C_DUN_GET_CERT_INFO_CA")
                                .build().toJson();
                        jsCallBack(response);
                    }
                });
            } catch (IllegalArgumentException ignored) {
            } catch (Exception e) {
                postException(e, "C_DUN_GET_CERT_INFO_CA");
            }
        });
    }

    /**
     * Encrypts the plain text with the username's encryption certificate and returns the result as
     * ciphertext.
     */
    @JavascriptInterface
    public void DUN_ENC_CERT_ENC_CA(String jsParam) {
        LogUtils.info("DUN_ENC_CERT_ENC_CA:" + jsParam);
        mContext.runOnUiThread(() -> {
            try {
                RequestParams requestParams = parseAndValidate("DUN_ENC_CERT_ENC_CA", jsParam, "C_DUN_ENC_CERT_ENC_CA");
                DunService.getInstance().certEncryptWithUserName(requestParams.getUsername(), SCCACertAlgType.SM2(), requestParams.getPlain(), new CallBack() {
                    @Override
                    public void onSuccess(String s) {
                        LogUtils.info("DUN_ENC_CERT_ENC_CA:" + s);
                        String response = BaseResult.builder().msg("成功")
                                .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result("0X00000000").ciphertext(s).build())
                                .result(true).callbackActiveName("C_DUN_ENC_CERT_ENC_CA")
                                .build().toJson();
                        jsCallBack(response);
                    }

                    @Override
                    public void onError(String s) {
                        LogUtils.info("DUN_ENC_CERT_ENC_CA_e:" + s);
                        String response = BaseResult.builder().msg("失败")
                                .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result(s).msg(ErrorUtil.getErrorMsg(s)).build())
                                .result(false).callbackActiveName("C_DUN_ENC_CERT_ENC_CA")
                                .build().toJson();
                        jsCallBack(response);
                    }
                });
            } catch (IllegalArgumentException ignored) {
            } catch (Exception e) {
                postException(e, "C_DUN_ENC_CERT_ENC_CA");
            }
        });
    }

    /**
     * Decrypts with the username's encryption key and PIN. The ciphertext arrives in the
     * signResult field.
     */
    @JavascriptInterface
    public void DUN_ENC_CERT_DEC_CA(String jsParam) {
        LogUtils.info("DUN_ENC_CERT_DEC_CA:");
        mContext.runOnUiThread(() -> {
            try {
                RequestParams requestParams = parseAndValidate("DUN_ENC_CERT_DEC_CA", jsParam, "C_DUN_ENC_CERT_DEC_CA");
                // The ciphertext string is passed as its UTF-8 bytes, with no Base64 decoding, so
                // the bytes are exactly the characters the page sent.
                byte[] ciphertext = requestParams.getSignResult().getBytes(StandardCharsets.UTF_8);
                DunService.getInstance().certDecodeWithUserNameByte(requestParams.getUsername(), SCCACertAlgType.SM2(), ciphertext, requestParams.getPin(), new CallBack() {
                    @Override
                    public void onSuccess(String s) {
                        LogUtils.info("DUN_ENC_CERT_DEC_CA:" + s);
                        String response = BaseResult.builder().msg("成功")
                                .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result("0X00000000").plain(s).build())
                                .result(true).callbackActiveName("C_DUN_ENC_CERT_DEC_CA")
                                .build().toJson();
                        jsCallBack(response);
                    }

                    @Override
                    public void onError(String s) {
                        LogUtils.info("DUN_ENC_CERT_DEC_CA_e:" + s);
                        String response = BaseResult.builder().msg("失败")
                                .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result(s).msg(ErrorUtil.getErrorMsg(s)).build())
                                .result(false).callbackActiveName("C_DUN_ENC_CERT_DEC_CA")
                                .build().toJson();
                        jsCallBack(response);
                    }
                });
            } catch (IllegalArgumentException ignored) {
            } catch (Exception e) {
                postException(e, "C_DUN_ENC_CERT_DEC_CA");
            }
        });
    }

    /**
     * Encrypts the plain text with the public key for the username through
     * pubKeyEncryptWithUsername, and returns the result as ciphertext.
     */
    @JavascriptInterface
    public void DUN_SIGN_CERT_ENC_CA(String jsParam) {
        LogUtils.info("DUN_SIGN_CERT_ENC_CA:" + jsParam);
        mContext.runOnUiThread(() -> {
            try {
                RequestParams requestParams = parseAndValidate("DUN_SIGN_CERT_ENC_CA", jsParam, "C_DUN_SIGN_CERT_ENC_CA");
                DunService.getInstance().pubKeyEncryptWithUsername(requestParams.getUsername(), SCCACertAlgType.SM2(), requestParams.getPlain(), new CallBack() {
                    @Override
                    public void onSuccess(String s) {
                        LogUtils.info("DUN_SIGN_CERT_ENC_CA:" + s);
                        String response = BaseResult.builder().msg("成功")
                                .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().ciphertext(s).result("0X00000000").build())
                                .result(true).callbackActiveName("C_DUN_SIGN_CERT_ENC_CA")
                                .build().toJson();
                        jsCallBack(response);
                    }

                    @Override
                    public void onError(String s) {
                        LogUtils.info("DUN_SIGN_CERT_ENC_CA_e:" + s);
                        String response = BaseResult.builder().msg("失败")
                                .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result(s).msg(ErrorUtil.getErrorMsg(s)).build())
                                .result(false).callbackActiveName("C_DUN_SIGN_CERT_ENC_CA")
                                .build().toJson();
                        jsCallBack(response);
                    }
                });
            } catch (IllegalArgumentException ignored) {
            } catch (Exception e) {
                postException(e, "C_DUN_SIGN_CERT_ENC_CA");
            }
        });
    }

    /**
     * Decrypts with priKeyDecryptWithUsername and the PIN. Here signResult is passed as a string,
     * unlike DUN_ENC_CERT_DEC_CA, which passes its UTF-8 bytes.
     */
    @JavascriptInterface
    public void DUN_SIGN_CERT_DEC_CA(String jsParam) {
        LogUtils.info("DUN_SIGN_CERT_DEC_CA:");
        mContext.runOnUiThread(() -> {
            try {
                RequestParams requestParams = parseAndValidate("DUN_SIGN_CERT_DEC_CA", jsParam, "C_DUN_SIGN_CERT_DEC_CA");

                DunService.getInstance().priKeyDecryptWithUsername(requestParams.getUsername(), SCCACertAlgType.SM2(), requestParams.getSignResult(), requestParams.getPin(), new CallBack() {
                    @Override
                    public void onSuccess(String s) {
                        LogUtils.info("DUN_SIGN_CERT_DEC_CA:" + s);
                        String response = BaseResult.builder().msg("成功")
                                .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().plain(s).result("0X00000000").build())
                                .result(true).callbackActiveName("C_DUN_SIGN_CERT_DEC_CA")
                                .build().toJson();
                        jsCallBack(response);
                    }

                    @Override
                    public void onError(String s) {
                        LogUtils.info("DUN_SIGN_CERT_DEC_CA_e:" + s);
                        String response = BaseResult.builder().msg("失败")
                                .data(cn.com.torromex.mobileshielduikit.entity.Response.builder().result(s).msg(ErrorUtil.getErrorMsg(s)).build())
                                .result(false).callbackActiveName("C_DUN_SIGN_CERT_DEC_CA")
                                .build().toJson();
                        jsCallBack(response);
                    }
                });
            } catch (IllegalArgumentException ignored) {
            } catch (Exception e) {
                postException(e, "C_DUN_SIGN_CERT_DEC_CA");
            }
        });
    }
}
