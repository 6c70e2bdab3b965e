/*
 * Runs a card-recognition session over camera preview frames. init validates credentials into
 * Param, builds the HTTP client and default thresholds, and starts a config pull whose callbacks
 * both trigger login. Each frame passed to a startRecoginize method is posted to one background
 * thread only while canDetect is set, so at most one frame is examined or uploaded at a time.
 * Native blur and border checks count consecutive failures to send progress hints, and two
 * consecutive good frames save a JPEG and upload it for the chosen type. Decrypted replies go to
 * resultListener on success, to warningListener when retryable, and otherwise end the session.
 */
package com.webank.mbank.ocr;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.bugly.webank.crashreport.CrashReport;
import com.tencent.fujikoli.recdetectdemo.Jni.ScanRecNative;
import com.webank.mbank.ocr.contants.WbCloudOcrError;
import com.webank.mbank.ocr.listeners.WbCloudOcrRecognizedResultListener;
import com.webank.mbank.ocr.listeners.WbCloudSimpleOcrLoginResult;
import com.webank.mbank.ocr.listeners.WbCloudSimpleOcrProgressListener;
import com.webank.mbank.ocr.listeners.WbCloudSimpleOcrWarningListener;
import com.webank.mbank.ocr.net.EXBankCardResult;
import com.webank.mbank.ocr.net.EXIDCardResult;
import com.webank.mbank.ocr.net.GetBankCardResultEn;
import com.webank.mbank.ocr.net.GetDriverLicenseResultEn;
import com.webank.mbank.ocr.net.GetIDCardResultEn;
import com.webank.mbank.ocr.net.GetVehicleLicenseResultEn;
import com.webank.mbank.ocr.net.LoginRequestEn;
import com.webank.mbank.ocr.net.Param;
import com.webank.mbank.ocr.net.Result;
import com.webank.mbank.ocr.net.ResultOfBank;
import com.webank.mbank.ocr.net.ResultOfDriverLicense;
import com.webank.mbank.ocr.net.VehicleLicenseResult;
import com.webank.mbank.ocr.net.VehicleLicenseResultOriginal;
import com.webank.mbank.ocr.net.VehicleLicenseResultTranscript;
import com.webank.mbank.ocr.tools.CameraGlobalDataUtils;
import com.webank.mbank.ocr.tools.CdnConfigPuller;
import com.webank.mbank.ocr.tools.EncryptedResultParser;
import com.webank.mbank.ocr.tools.RandomKeyGenerator;
import com.webank.mbank.ocr.tools.Utils;
import com.webank.mbank.ocr.tools.WbCloudOcrConfig;
import com.webank.mbank.wehttp2.BaseCallback;
import com.webank.mbank.wehttp2.WeHttp;
import com.webank.mbank.wehttp2.WeLog;
import com.webank.mbank.wehttp2.WeOkHttp;
import com.webank.mbank.wehttp2.WeReq;
import com.webank.normal.tools.WLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One shared instance holds all session state. Fields are read and written both on the caller's
 * thread and on the decode thread without locking. The canDetect gate is what stops a second frame
 * from starting while one is still being examined or uploaded.
 */
public class WbCloudOcrSimpleSDK {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built object;
     * quitRecoginize sets it back to null.
     */
    private static volatile WbCloudOcrSimpleSDK instance;
    /**
     * loginListener is set by init and kept through quitRecoginize; the other three listeners are
     * captured on the first frame of each session.
     */
    private WbCloudOcrRecognizedResultListener resultListener;
    private WbCloudSimpleOcrProgressListener progressListener;
    private WbCloudSimpleOcrWarningListener warningListener;
    private WbCloudSimpleOcrLoginResult loginListener;
    /**
     * Preview size and orientation come from the first frame of a session and are used by every
     * later frame. The width, height and isPortrait arguments of later calls are ignored until
     * needInitListeners is set again.
     */
    private int previewWidth;
    private int previewHeight;
    private boolean isPortrait;
    private HandlerThread decodeThread;//解码线程
    private Handler decodeHandler;
    private int sizeTooSmallCount; //占比太小次数
    private int blurFrameCount; //模糊次数
    private int noBorderFrameCount;//找不到边框次数
    private int stableFrameCount;//稳定帧得数量，连续两帧边框标识有效才可以发给后台
    /**
     * Number of consecutive frames that fail the same check before progressListener is told. With
     * 5, the fifth blurry frame in a row is the first to send a hint. init does not reset this
     * value.
     */
    private int frameCountThreshold = 5; //参数阈值
    private CameraGlobalDataUtils globalDataUtils;
    private File currentImageFile;
    private static final String TAG = WbCloudOcrSimpleSDK.class.getSimpleName();
    /**
     * Gate for the decode thread. It is cleared when a frame is posted. It is set again by
     * resetNextFrame, by a retryable error, or after a result or final error has been delivered to
     * a listener.
     */
    private boolean canDetect = true; //是否可以进行边框、模糊判断
    /**
     * True until the first frame of a session captures the listeners, size and type. It is set
     * again after a result or final error is delivered to a listener, and by quitRecoginize, so
     * the next frame starts a new session.
     */
    private boolean needInitListeners = true; //是否需要初始化监听
    private int timeLimit = 1000;
    /**
     * Holds a bank card number of unusual length so that a later upload can confirm it. Nothing in
     * this class clears it; it is discarded only together with the instance when quitRecoginize
     * drops the singleton.
     */
    private EXBankCardResult lastBankCardResult;  //最近一次性结果
    /**
     * Picks the blur threshold, the saved file name, the endpoint and the shape of the result; it
     * is fixed for the whole session.
     */
    private WbCloudOcrSDK.WBOCRTYPEMODE ocrType;//识别类型
    private WbCloudOcrSDK.PullCdnCallback pullCdnCallback;

    /**
     * Built by initNetwork on each init; every upload and the login request go through it.
     */
    private WeOkHttp httpClient;
    /**
     * Start and end times are used only in log lines that report how long requests took.
     */
    private long requestStartTime;//上传请求开始时间
    private long requestEndTime;//上传结束结束时间
    private float idCardBlurThreshold;//身份证模糊度阈值
    private float bankCardBlurThreshold; //银行卡模糊度阈值
    private float sizePercentThreshold;//宽占比阈值
    /**
     * Set on the first frame of each session. Frames within the next 300 ms are skipped, so
     * detection starts only after that.
     */
    private long firstFrameTime;//第一帧到的时间
    /**
     * Built by init from the app's private files directory and ends in a slash, because
     * getImageFile appends the file name directly.
     */
    private String imageDir;

    private WbCloudOcrSimpleSDK() {
    }

    /**
     * Lazily creates the shared object under the class lock. After quitRecoginize the next call
     * returns a new object, which needs init again because its HTTP client and screen helper are
     * unset.
     */
    public static WbCloudOcrSimpleSDK getInstance() {
        if (instance == null) {
            synchronized (WbCloudOcrSimpleSDK.class) {
                if (instance == null) {
                    instance = new WbCloudOcrSimpleSDK();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化基本参数
     *
     * @param context 上下文
     * @param orderNo 订单号
     * @param appId   appid
     * @param version 版本号
     * @param nonce   nonce
     * @param userId  用户名
     * @param sign    签名
     */
    public void init(Context context, String orderNo, String appId, String version, String nonce, String userId, String sign, WbCloudSimpleOcrLoginResult listener) {
        // The listener is stored first so that every validation failure below can report through
        // notifyLoginFailed. Checks run in order and stop at the first failure, so values already
        // copied into Param by earlier checks stay set. For example, an empty version leaves the
        // new appId in Param.
        this.loginListener = listener;
        if (context == null) {
            notifyLoginFailed( "传入context为空！");
            return;
        }
        if (!TextUtils.isEmpty(orderNo)) {
            // Order numbers longer than 32 characters are rejected; exactly 32 characters is
            // accepted.
            if (orderNo.length() > 32) {
                WLogger.e(TAG, "传入orderNo长度超过32位!");
                notifyLoginFailed("传入orderNo长度超过32位");
                return;
            } else {
                // A repeated order number keeps the ocrId that an earlier ID card result stored in
                // Param; a different one clears it.
                if (orderNo.equals(Param.getOrderNo())) {
                    WLogger.d(TAG, "订单号相同");
                } else {
                    WLogger.d(TAG, "订单号不同");
                    Param.setOcrId(null);
                    Param.setOrderNo(orderNo);
                }
            }
        } else {
            WLogger.e(TAG, "orderNo is null!");
            notifyLoginFailed( "传入orderNo为空");
            return;
        }
        if (!TextUtils.isEmpty(appId)) {
            Param.setAppId(appId);
        } else {
            WLogger.e(TAG, "appId is null!");
            notifyLoginFailed( "传入appId为空");
            return;
        }
        if (!TextUtils.isEmpty(version)) {
            Param.setVersion(version);
        } else {
            WLogger.e(TAG, "version is null!");
            notifyLoginFailed( "传入version为空");
            return;
        }
        if (!TextUtils.isEmpty(nonce)) {
            Param.setNonce(nonce);
        } else {
            WLogger.e(TAG, "nonce is null!");
            notifyLoginFailed( "传入nonce为空");
            return;
        }
        if (!TextUtils.isEmpty(userId)) {
            Param.setUserId(userId);
        } else {
            WLogger.e(TAG, "userId is null!");
            notifyLoginFailed( "传入userId为空");
            return;
        }
        if (!TextUtils.isEmpty(sign)) {
            Param.setSign(sign);
        } else {
            WLogger.e(TAG, "sign is null!");
            notifyLoginFailed( "传入sign为空");
            return;
        }
        // Order matters here. initNetwork builds httpClient before any login request can use it,
        // and initConfig creates pullCdnCallback before initDeviceInfo hands it to
        // CdnConfigPuller. initConfig also resets the three thresholds to their defaults, so
        // setter calls made before init are overwritten.
        initCrashReport(context);
        initNetwork();
        initConfig();
        initDeviceInfo(context);
        // Screen size and capture-rectangle mapping for the detect steps come from this helper;
        // while it is unset, both detect methods log and return.
        globalDataUtils = CameraGlobalDataUtils.getInstance(context.getApplicationContext());
        imageDir = context.getFilesDir().getAbsolutePath() + "/ocr/";
    }

    /**
     * Reports local parameter failures with the fixed code -20000, and does nothing if no listener
     * was passed.
     */
    private void notifyLoginFailed(String msg) {
        if (loginListener != null) {
            loginListener.onLoginFailed("-20000",msg);
        }
    }

    /***
     * 设置身份证模糊度阈值，默认是0.5
     * @param threshold
     */
    public void setIdCardBlur(float threshold) {
        // Applies to ID card, driver license and vehicle license frames on the portrait path; the
        // landscape path uses a fixed value for these types instead. A frame passes when the
        // native blur score is at or above this value.
        idCardBlurThreshold = threshold;
    }

    /***
     * 设置银行卡模糊度阈值，默认是0.55
     * @param threshold
     */
    public void setBankCardBlur(float threshold) {
        // Used for bank card frames in both portrait and landscape detection.
        bankCardBlurThreshold = threshold;
    }

    /***
     * 设置宽占比阈值，默认是0.4
     * @param threshold
     */
    public void setSizePercent(float threshold) {
        // Minimum ratio of the detected card's area to the capture rectangle's area; below it the
        // frame counts as too small.
        sizePercentThreshold = threshold;
    }

    /***
     * 设置时间限制
     */
    public void setTimeLimit(int millPerSecond) {
        this.timeLimit = millPerSecond;
    }

    /**
     * 1.检测清晰度，边框
     * 2.匹配后，上传图片后台返回信息
     * 3.成功后，调用成功回调，或者调用失败回调
     *
     * @param data             相机数据
     * @param isPortrait       是否竖屏
     * @param width            摄像头宽
     * @param height           摄像头高
     * @param type             识别类型
     * @param carryView        识别框
     * @param progressListener 进度监听
     * @param warningListener 异常监听
     * @param resultListener   结果监听
     */
    public void startRecoginizeSampleBuffer(byte[] data, boolean isPortrait, int width, int height, final WbCloudOcrSDK.WBOCRTYPEMODE type, final Rect carryView, final WbCloudSimpleOcrProgressListener progressListener, WbCloudSimpleOcrWarningListener warningListener,final WbCloudOcrRecognizedResultListener resultListener) {
        // A null frame or null capture rectangle throws at once, before any session state changes.
        if (data == null) {
            throw new IllegalArgumentException("input camera data is null!");
        }
        if (carryView == null) {
            throw new IllegalArgumentException("input rect is null!");
        }
        // On the first frame of a session the listeners, preview size, orientation and type are
        // captured. On later frames those arguments are ignored, so changing the type needs a
        // finished session or quitRecoginize first.
        if (needInitListeners) {
            WLogger.d(TAG, "First time need  init listeners：type=" + type);
            needInitListeners = false;
            firstFrameTime = System.currentTimeMillis();
            this.progressListener = progressListener;
            this.warningListener = warningListener;
            this.resultListener = resultListener;
            this.previewWidth = width;
            this.previewHeight = height;
            this.isPortrait = isPortrait;
            this.ocrType = type;
            // The decode thread is created once and reused between sessions. The non-retry
            // error path in notifyResultError and quitRecoginize shut it down, and the next first
            // frame then creates it again.
            if (decodeThread == null) {
                WLogger.d(TAG, "new decode Thread!");
                decodeThread = new HandlerThread("decodeThread");
                decodeThread.start();
                decodeHandler = new Handler(decodeThread.getLooper());
            }
            //开始识别，所有参数归零
            blurFrameCount = 0;
            noBorderFrameCount = 0;
            sizeTooSmallCount = 0;
            stableFrameCount = 0;
        }
        // Frames arriving within 300 ms of the session's first frame are dropped without
        // detection. For example, a frame at 250 ms is skipped and one at 320 ms goes on to
        // startDetect. The comparison is strict, so a frame at exactly 300 ms is still skipped.
        long timeOffset = System.currentTimeMillis() - firstFrameTime;
        if (timeOffset > 300) {
            startDetect(data, carryView);
        } else {
            WLogger.d(TAG, "wait 300ms then can start recognize");
        }
    }

    /**
     * 1.检测清晰度，边框
     * 2.匹配后，上传图片后台返回信息
     * 3.成功后，调用成功回调，或者调用失败回调
     *
     * @param data             相机数据
     * @param isPortrait       是否竖屏
     * @param width            摄像头宽
     * @param height           摄像头高
     * @param type             识别类型
     * @param carryView        识别框
     * @param carrySCarryView  预览区域
     * @param progressListener 进度监听
     * @param resultListener   结果监听
     */
    public void startRecoginizeSampleBufferLandscape(byte[] data, boolean isPortrait, int width, int height, final WbCloudOcrSDK.WBOCRTYPEMODE type, final Rect carryView, final Rect carrySCarryView, final WbCloudSimpleOcrProgressListener progressListener, WbCloudSimpleOcrWarningListener warningListener,final WbCloudOcrRecognizedResultListener resultListener) {
        // Same session setup as the portrait entry point. The extra preview rectangle is passed
        // through to detectBorderLandscape, which gives it to globalDataUtils together with the
        // capture rectangle to get the crop region.
        if (data == null) {
            throw new IllegalArgumentException("input camera data is null!");
        }
        if (carryView == null) {
            throw new IllegalArgumentException("input rect is null!");
        }
        if (needInitListeners) {
            WLogger.d(TAG, "First time need  init listeners：type=" + type);
            needInitListeners = false;
            firstFrameTime = System.currentTimeMillis();
            this.progressListener = progressListener;
            this.warningListener = warningListener;
            this.resultListener = resultListener;
            this.previewWidth = width;
            this.previewHeight = height;
            this.isPortrait = isPortrait;
            this.ocrType = type;
            if (decodeThread == null) {
                WLogger.d(TAG, "new decode Thread!");
                decodeThread = new HandlerThread("decodeThread");
                decodeThread.start();
                decodeHandler = new Handler(decodeThread.getLooper());
            }

            //开始识别，所有参数归零
            blurFrameCount = 0;
            noBorderFrameCount = 0;
            sizeTooSmallCount = 0;
            stableFrameCount = 0;
        }
        long timeOffset = System.currentTimeMillis() - firstFrameTime;
        if (timeOffset > 300) {
            startDetectLandscape(data, carryView, carrySCarryView);
        } else {
            WLogger.d(TAG, "wait 300ms then can start recognize");
        }
    }

    /**
     * 退出识别，释放监听
     */
    public void quitRecoginize() {
        // Resets the session flags and drops the listeners, then drops the singleton so the next
        // getInstance call starts fresh. The decode thread is stopped here too.
        WLogger.d(TAG, "quitRecoginize");
        // Resetting these two flags makes the next frame on this object start a new session with
        // an open gate.
        needInitListeners = true;
        canDetect = true;
        releaseDecodeThread();
        if (progressListener != null) {
            progressListener = null;
        }
        if (warningListener != null) {
            warningListener = null;
        }
        if (resultListener != null) {
            resultListener = null;
        }
        // Other state, such as the HTTP client and thresholds, is lost with the old object, so
        // init must run again on the new one before frames are examined.
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Clears canDetect before posting, so frames that arrive while one is being examined or
     * uploaded are dropped rather than queued. The posted task keeps a reference to this frame's
     * byte array. Exceptions raised while posting are printed and not passed to the caller.
     */
    private void startDetect(final byte[] data, final Rect carryView) {
        WLogger.d(TAG, "startDetect:" + canDetect);
        try {
            if (canDetect) {
                canDetect = false;
                decodeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        detectBorder(data, carryView);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same gate as startDetect; both rectangles travel with the frame to the decode thread.
     */
    private void startDetectLandscape(final byte[] data, final Rect captureRect, final Rect previewRect) {
        WLogger.d(TAG, "startDetect:" + canDetect);
        try {
            if (canDetect) {
                canDetect = false;
                decodeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        detectBorderLandscape(data, captureRect, previewRect);
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将YUV NV21数据（竖屏时先旋转90度）压缩为Jpeg并保存
     */
    private boolean saveYuvAsJpeg(byte[] data, File savePath) {

        // Portrait frames are rotated by 90 degrees and the dimensions are swapped, so a 1280x720
        // preview is saved as a 720x1280 JPEG.
        int width = previewWidth;
        int height = previewHeight;
        if (isPortrait) {
            data = Utils.rotateYUV420Degree90(data, width, height);
            int tempWidth = width;
            width = height;
            height = tempWidth;
        }
        Rect rect = new Rect(0, 0, width, height);

        YuvImage yuvImage = null;
        try {
            yuvImage = new YuvImage(data, ImageFormat.NV21, width, height, null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(savePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        // Compresses the whole frame at JPEG quality 40. Every failure above returns false, and
        // saveFileAndUpload then reopens the gate for the next frame.
        yuvImage.compressToJpeg(rect, 40, fos);
        try {
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    //检测边框以及清晰度
    private void detectBorder(byte[] data, Rect carryView) {
        WLogger.d(TAG, "preClearAndBorderDetect:" + carryView.toString());

        // Without a successful init the helper is unset, and the frame is abandoned here.
        if (globalDataUtils == null) {
            WLogger.e(TAG, "globalDataUtils is null!");
            return;
        }
        // Screen x is divided by preview height and screen y by preview width, matching the corner
        // rotation below. For example, a 1080x2160 screen with a 1280x720 preview gives
        // ratio_width 1.5 and ratio_height 1.6875.
        Point sizePoint = globalDataUtils.getRealDisplaySize();
        float ratio_width = (float) sizePoint.x / previewHeight;
        float ratio_height = (float) sizePoint.y / previewWidth;

        WLogger.d(TAG, "previewSize:" + previewWidth + "x" + previewHeight + ",screenSize:" + sizePoint.toString() + ",ratioX=" + ratio_width + ",ratioY=" + ratio_height);

        Rect previewCaptureRect = globalDataUtils.getPreviewCaptureRect(carryView, ratio_width, ratio_height);
        WLogger.d(TAG, "previewCaptureRect:" + previewCaptureRect.toString());

        //rgb 做清晰度检测
        ScanRecNative.nativeYUV2RGB(data, previewWidth, previewHeight, previewCaptureRect.left, previewCaptureRect.top, previewCaptureRect.right, previewCaptureRect.bottom);
        int[] vtx = new int[8];
        double blurDegree = ScanRecNative.nativeBlurDetect();
        double blurThreadhold;
        if (ocrType.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBankSide)) {
            blurThreadhold = bankCardBlurThreshold;
        } else {
            blurThreadhold = idCardBlurThreshold;
        }
        WLogger.d(TAG, "blur=" + blurDegree + ",blurThreshold=" + blurThreadhold);
        // Scores at or above the threshold count as sharp. With the ID card default of 0.5, a
        // score of 0.48 counts as blurry.
        if (blurDegree >= blurThreadhold) {
            //足够清晰，再检测边框
            if (isPortrait) {
                // 竖屏
                WLogger.d(TAG, "portrait");
                ScanRecNative.nativeBankCardDetect(vtx, 1.5, 2);
            } else {
                // 横屏
                WLogger.d(TAG, "landscape");
                ScanRecNative.nativeIDCardDetect(vtx, 1.5, 2);
            }
            int[] vtx_new = new int[8];
            // A first x coordinate of zero is taken to mean that no border was found.
            if (vtx[0] != 0) {
                //竖屏坐标变换
                vtx_new[0] = previewHeight - vtx[1];
                vtx_new[1] = vtx[0];
                vtx_new[2] = previewHeight - vtx[3];
                vtx_new[3] = vtx[2];
                vtx_new[4] = previewHeight - vtx[5];
                vtx_new[5] = vtx[4];
                vtx_new[6] = previewHeight - vtx[7];
                vtx_new[7] = vtx[6];

                Point p1 = new Point((int) (vtx_new[0] * ratio_width), (int) (vtx_new[1] * ratio_height));
                Point p2 = new Point((int) (vtx_new[2] * ratio_width), (int) (vtx_new[3] * ratio_height));
                Point p3 = new Point((int) (vtx_new[4] * ratio_width), (int) (vtx_new[5] * ratio_height));
                Point p4 = new Point((int) (vtx_new[6] * ratio_width), (int) (vtx_new[7] * ratio_height));
                Point[] ps = new Point[]{p1, p2, p3, p4};
                // The area is computed from the four side lengths with Brahmagupta's formula,
                // which is exact for a quadrilateral whose corners lie on a circle, such as a
                // rectangle. Sides of 600, 380, 600 and 380 give a half-perimeter of 980 and an
                // area of 228000.
                double a = Utils.distanceOf2Points(ps[0], ps[1]);
                double b = Utils.distanceOf2Points(ps[1], ps[2]);
                double c = Utils.distanceOf2Points(ps[2], ps[3]);
                double d = Utils.distanceOf2Points(ps[3], ps[0]);
                double per = (a + b + c + d) / 2;
                double area = Math.sqrt((per - a) * (per - b) * (per - c) * (per - d));
                double rectArea = carryView.width() * carryView.height();
                WLogger.d(TAG, "rectSize is " + rectArea);
                // Both areas are in screen pixels. 228000 over a 900x570 rectangle (513000) is
                // about 0.44, which is above the 0.4 default.
                double realPercent = area / rectArea;
                WLogger.d(TAG, "   realPercent is " + realPercent);
                // Each outcome zeroes the other counters and raises its own, so the counts are of
                // consecutive frames with the same failure. From the threshold on, every such
                // frame sends the hint again.
                if (realPercent < sizePercentThreshold) {
                    WLogger.d(TAG, "当前宽占比太小:" + realPercent);
                    blurFrameCount = 0;
                    noBorderFrameCount = 0;
                    stableFrameCount = 0;
                    sizeTooSmallCount++;
                    if (sizeTooSmallCount >= frameCountThreshold) {
                        if (progressListener != null) {
                            progressListener.onRecognizingProcess(true, false, true);
                        }
                    }
                    resetNextFrame();
                } else {
                    blurFrameCount = 0;
                    noBorderFrameCount = 0;
                    sizeTooSmallCount = 0;
                    // The first good frame sends a progress hint and waits for another. The second
                    // consecutive good frame is uploaded, and canDetect stays false until the
                    // reply is handled.
                    stableFrameCount++;
                    if (stableFrameCount >= 2) {
                        WLogger.d(TAG, "stable two frame can send to server");
                        saveFileAndUpload(data);
                    } else {
                        if (progressListener != null) {
                            progressListener.onRecognizingProcess(true, true, false);
                        }
                        resetNextFrame();
                    }
                }
            } else {
                WLogger.d(TAG, "找不到边框");
                blurFrameCount = 0;
                noBorderFrameCount++;
                sizeTooSmallCount = 0;
                stableFrameCount = 0;
                if (noBorderFrameCount >= frameCountThreshold) {
                    if (progressListener != null) {
                        progressListener.onRecognizingProcess(true, false, false);
                    }
                }
                resetNextFrame();
            }
        } else {
            WLogger.d(TAG, "不够清晰：" + blurDegree);
            blurFrameCount++;
            noBorderFrameCount = 0;
            sizeTooSmallCount = 0;
            stableFrameCount = 0;
            if (blurFrameCount >= frameCountThreshold) {
                if (progressListener != null) {
                    progressListener.onRecognizingProcess(false, true, false);
                }
            }
            resetNextFrame();
        }
    }

    //检测边框以及清晰度
    private void detectBorderLandscape(byte[] data, Rect captureRect, Rect previewRect) {
        WLogger.d(TAG, "preClearAndBorderDetect LANDSCAPE:" + "captureRect:" + captureRect.toString() + ",previewRect:" + previewRect.toString());

        if (globalDataUtils == null) {
            WLogger.e(TAG, "globalDataUtils is null!");
            return;
        }
        // These ratios appear only in the log line here, because landscape corners stay in preview
        // coordinates.
        Point sizePoint = globalDataUtils.getRealDisplaySize();
        float ratio_width = (float) sizePoint.x / previewHeight;
        float ratio_height = (float) sizePoint.y / previewWidth;

        WLogger.d(TAG, "previewSize:" + previewWidth + "x" + previewHeight + ",screenSize:" + sizePoint.toString() + ",ratioX=" + ratio_width + ",ratioY=" + ratio_height);

        // Uses the capture and preview rectangles together with the preview size to get the crop
        // region in preview pixels.
        Rect previewCaptureRect = globalDataUtils.getPreviewCaptureRect(captureRect, previewRect, previewWidth, previewHeight);
        WLogger.d(TAG, "previewCaptureRect:" + previewCaptureRect.toString());
        //rgb 做清晰度检测
        ScanRecNative.nativeYUV2RGB(data, previewWidth, previewHeight, previewCaptureRect.left, previewCaptureRect.top, previewCaptureRect.right, previewCaptureRect.bottom);
        int[] vtx = new int[8];
        double blurDegree = ScanRecNative.nativeBlurDetect();
        double blurThreadhold;
        if (ocrType.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBankSide)) {
            blurThreadhold = bankCardBlurThreshold;
        } else {
            // Non-bank types use a fixed 0.45 here, so setIdCardBlur has no effect on landscape
            // frames.
            blurThreadhold = 0.45f;
        }
        WLogger.d(TAG, "blur=" + blurDegree + ",blurThreshold=" + blurThreadhold);
        if (blurDegree >= blurThreadhold) {
            //足够清晰，再检测边框
            if (isPortrait) {
                // 竖屏
                WLogger.d(TAG, "portrait");
                ScanRecNative.nativeBankCardDetect(vtx, 1.5, 2);
            } else {
                // 横屏
                WLogger.d(TAG, "landscape");
                ScanRecNative.nativeIDCardDetect(vtx, 1.5, 2);
            }
            if (vtx[0] != 0) {
                // Corners are used as the detector returned them, with no rotation or scaling.
                Point p1 = new Point((int) (vtx[0]), (int) (vtx[1]));
                Point p2 = new Point((int) (vtx[2]), (int) (vtx[3]));
                Point p3 = new Point((int) (vtx[4]), (int) (vtx[5]));
                Point p4 = new Point((int) (vtx[6]), (int) (vtx[7]));
                Point[] ps = new Point[]{p1, p2, p3, p4};
                double a = Utils.distanceOf2Points(ps[0], ps[1]);
                double b = Utils.distanceOf2Points(ps[1], ps[2]);
                double c = Utils.distanceOf2Points(ps[2], ps[3]);
                double d = Utils.distanceOf2Points(ps[3], ps[0]);
                double per = (a + b + c + d) / 2;
                double area = Math.sqrt((per - a) * (per - b) * (per - c) * (per - d));
                // The card area is compared with the crop region in preview pixels, so both sides
                // of the ratio share one coordinate space.
                double rectArea = previewCaptureRect.width() * previewCaptureRect.height();

                double realPercent = area / rectArea;
                WLogger.d(TAG, "   realPercent is " + realPercent);
                if (realPercent < sizePercentThreshold) {
                    WLogger.d(TAG, "当前宽占比太小:" + realPercent);
                    blurFrameCount = 0;
                    noBorderFrameCount = 0;
                    stableFrameCount = 0;
                    sizeTooSmallCount++;
                    if (sizeTooSmallCount >= frameCountThreshold) {
                        if (progressListener != null) {
                            progressListener.onRecognizingProcess(true, false, true);
                        }
                    }
                    resetNextFrame();
                } else {
                    blurFrameCount = 0;
                    noBorderFrameCount = 0;
                    sizeTooSmallCount = 0;
                    stableFrameCount++;
                    if (stableFrameCount >= 2) {
                        WLogger.d(TAG, "stable two frame can send to server");
                        saveFileAndUpload(data);
                    } else {
                        if (progressListener != null) {
                            progressListener.onRecognizingProcess(true, true, false);
                        }
                        resetNextFrame();
                    }
                }
            } else {
                WLogger.d(TAG, "找不到边框");
                blurFrameCount = 0;
                noBorderFrameCount++;
                sizeTooSmallCount = 0;
                stableFrameCount = 0;
                if (noBorderFrameCount >= frameCountThreshold) {
                    if (progressListener != null) {
                        progressListener.onRecognizingProcess(true, false, false);
                    }
                }
                resetNextFrame();
            }
        } else {
            WLogger.d(TAG, "不够清晰：" + blurDegree);
            blurFrameCount++;
            noBorderFrameCount = 0;
            sizeTooSmallCount = 0;
            stableFrameCount = 0;
            if (blurFrameCount >= frameCountThreshold) {
                if (progressListener != null) {
                    progressListener.onRecognizingProcess(false, true, false);
                }
            }
            resetNextFrame();
        }
    }

    private void saveFileAndUpload(byte[] data) {
        WLogger.d(TAG, "saveFileAndNetRequest");
        // Each type writes to one fixed file name, so every upload overwrites the previous frame
        // of that type. A type not listed here gives the name "null.jpg" through string
        // concatenation, and none of the recognize branches below runs.
        currentImageFile = getImageFile(ocrType.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide) ? "ID_card_front" :
                ocrType.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBackSide) ? "ID_card_back" :
                        ocrType.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBankSide) ? "bank_card" :
                                ocrType.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeDriverLicenseSide) ? "driver_license" :
                                        ocrType.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseBackSide) ? "vehicle_license_back" :
                                                ocrType.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseFrontSide) ? "vehicle_license_front" : null
        );
        if (saveYuvAsJpeg(data, currentImageFile)) {
            //识别
            if (ocrType.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide) || ocrType.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBackSide)) {
                //身份证        
                String side = ocrType.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBackSide) ? "1" : "0";
                recognizeIdCard(currentImageFile, side);
            } else if (ocrType.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBankSide)) {
                //银行卡
                recognizeBankCard(currentImageFile);
            } else if (ocrType.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeDriverLicenseSide)) {
                //驾驶证
                recognizeDriverLicense(currentImageFile);
            } else if (ocrType.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseBackSide) || ocrType.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseFrontSide)) {
                //行驶证
                //正面为1，反面为2
                String side = ocrType.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseBackSide) ? "2" : "1";
                recognizeVehicleLicense(currentImageFile, side);
            }
        } else {
            // A failed save reopens the gate so that the next frame is examined.
            resetNextFrame();
        }
    }

    private void recognizeDriverLicense(File imageFile) {
        // A random key is made for each request, and generated again if the first one is empty.
        // Its encrypted form goes with the upload, and the plain key is kept in userId to decrypt
        // the reply. If encryption throws, enAESKey stays null and the request is still sent.
        requestStartTime = System.currentTimeMillis();
        String randomKey = RandomKeyGenerator.generateKey();
        final String userId = TextUtils.isEmpty(randomKey) ? RandomKeyGenerator.generateKey() : randomKey;
        String enAESKey = null;
        try {
            enAESKey = Utils.encryptClientRandomKey(userId.getBytes("utf8"));
            WLogger.d(TAG, "get enAESKey:" + enAESKey);
        } catch (Exception e) {
            e.printStackTrace();
            WLogger.e(TAG, "enAESKey failed:" + e.getLocalizedMessage());
        }
        // The order tag is the app id and the order number joined with no separator. The path is
        // relative to the client's base URL.
        String requestStr = "api/driverlicenseocrapp/uploadEn?Tag_orderNo=" + Param.getAppId() + Param.getOrderNo();
        GetDriverLicenseResultEn.requestExec(httpClient, requestStr, userId, enAESKey, imageFile.getAbsolutePath(), new WeReq.Callback<GetDriverLicenseResultEn.GetDriverLicenseResultResponseEn>() {
            @Override
            public void onStart(WeReq weReq) {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(WeReq weReq, GetDriverLicenseResultEn.GetDriverLicenseResultResponseEn getDriverLicenseInfoResponseEn) {
                requestEndTime = System.currentTimeMillis();
                final GetDriverLicenseResultEn.GetDriverLicenseResultResponseEn result1 = getDriverLicenseInfoResponseEn;
                if (result1 != null) {
                    requestEndTime = System.currentTimeMillis();
                    WLogger.d(TAG, "网络返回数据时刻耗时：" + (requestEndTime - requestStartTime));
                    // Reply cases: an empty encrypted body gives retryable error 300101. A
                    // decrypted code "0" delivers the result. Any other code passes on the
                    // server's retry value, or "1" if there is none. A decrypt or parse exception
                    // gives retryable error 300101.
                    String enMsg = result1.enMsg;
                    if (TextUtils.isEmpty(enMsg)) {
                        WbCloudOcrError error = new WbCloudOcrError();
                        error.setCode("300101");
                        error.setMsg("不合法请求(" + result1.code + ")");
                        notifyResultError("1", error);
                        return;
                    }
                    WLogger.d(TAG, "getDriverLicenseInfoEn Result begin");
                    ResultOfDriverLicense result = null;
                    try {
                        result = EncryptedResultParser.getInstance().decryptAndParse(enMsg, ResultOfDriverLicense.class, userId);
                        WLogger.d(TAG, "getDriverLicenseInfoEn result=" + result.address);
                        if (result != null) {
                            if ("0".equals(result.code)) {
                                handleDriverLicenseResult(result1, result);
                            } else {
                                WLogger.d(TAG, "getDriverLicenseInfoEn.code is " + result.code);
                                WLogger.d(TAG, "getDriverLicenseInfoEn result is null");
                                String code = result.code;
                                WbCloudOcrError error1 = new WbCloudOcrError();
                                if (TextUtils.isEmpty(code)) {
                                    error1.setCode("-30000");
                                    error1.setMsg("driver enMsg code null");
                                } else {
                                    error1.setCode(result.code);
                                    error1.setMsg(result.msg);
                                }
                                if (result != null && !TextUtils.isEmpty(result.retry)) {
                                    notifyResultError(result.retry, error1);
                                } else {
                                    notifyResultError("1", error1);
                                }
                            }
                        } else {
                            WLogger.d(TAG, "getDriverLicenseInfoEn result is null");
                            WbCloudOcrError error1 = new WbCloudOcrError();
                            error1.setMsg("不合法请求(300102)");
                            error1.setCode("300101");
                            notifyResultError("1", error1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        WbCloudOcrError error1 = new WbCloudOcrError();
                        error1.setMsg("不合法请求(300102)");
                        error1.setCode("300101");
                        notifyResultError("1", error1);
                    }

                } else {
                    WbCloudOcrError error = new WbCloudOcrError();
                    error.setCode("-30000");
                    error.setMsg("driver response null");
                    notifyResultError("1", error);
                }
            }

            @Override
            public void onFailed(WeReq weReq, WeReq.ErrType errType, int i, String s, IOException e) {
                // Transport failures use retry "0", which notifyResultError treats as final: the
                // session ends and the decode thread stops.
                requestEndTime = System.currentTimeMillis();
                WbCloudOcrError error = new WbCloudOcrError();
                error.setCode("100101");
                error.setMsg("errTye=" + errType + ",code=" + i + "msg=" + s);
                WLogger.e(TAG, "getDriverLicenseInfoEn onFailed:" + error.getMsg());
                notifyResultError("0", error);
            }
        });
    }

    //驾驶证识别成功，回调结果
    private void handleDriverLicenseResult(GetDriverLicenseResultEn.GetDriverLicenseResultResponseEn response, ResultOfDriverLicense result) {
        WLogger.d(TAG, "驾驶证 is " + result.toString());
        // The path of the uploaded frame is attached to the result. If no resultListener is set,
        // canDetect stays false and the session flags are not reset, so later frames are ignored.
        result.imageSrc = currentImageFile.getAbsolutePath();
        canDetect = false;
        if (resultListener != null) {
            resultListener.onFinish(true, null, result);
            needInitListeners = true; //需要初始化监听
            canDetect = true; //继续进行检测
        }
    }

    private void recognizeVehicleLicense(File imageFile, final String side) {
        requestStartTime = System.currentTimeMillis();
        String randomKey = RandomKeyGenerator.generateKey();
        final String userId = TextUtils.isEmpty(randomKey) ? RandomKeyGenerator.generateKey() : randomKey;
        String enAESKey = null;
        try {
            enAESKey = Utils.encryptClientRandomKey(userId.getBytes("utf8"));
            WLogger.d(TAG, "get enAESKey:" + enAESKey);
        } catch (Exception e) {
            e.printStackTrace();
            WLogger.e(TAG, "enAESKey failed:" + e.getLocalizedMessage());
        }
        // The side is stored in Param before the request is made. The vehicleLicenseSide field of
        // the reply later decides which result object is built.
        Param.setVehicleLicenseSide(side);
        String requestStr = "api/vehiclelicenseocrapp/uploadEn?Tag_orderNo=" + Param.getAppId() + Param.getOrderNo();
        GetVehicleLicenseResultEn.requestExec(httpClient, requestStr, userId, enAESKey, imageFile.getAbsolutePath(), new WeReq.Callback<GetVehicleLicenseResultEn.GetVehicleLicenseResultResponseEn>() {
            @Override
            public void onStart(WeReq weReq) {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(WeReq weReq, GetVehicleLicenseResultEn.GetVehicleLicenseResultResponseEn getVehicleLicenseResultResponseEn) {
                requestEndTime = System.currentTimeMillis();
                final GetVehicleLicenseResultEn.GetVehicleLicenseResultResponseEn result = getVehicleLicenseResultResponseEn;
                if (result != null) {
                    requestEndTime = System.currentTimeMillis();
                    WLogger.d(TAG, "网络返回数据时刻耗时：" + (requestEndTime - requestStartTime));
                    // Reply handling follows the same cases and error codes as the driver license
                    // upload.
                    String enMsg = result.enMsg;
                    if (TextUtils.isEmpty(enMsg)) {
                        WLogger.d(TAG, "getVehicleLicenseInfoEn.enMsg is null");
                        WbCloudOcrError error = new WbCloudOcrError();
                        error.setCode("300101");
                        error.setMsg("不合法请求(" + result.code + ")");
                        notifyResultError("1", error);
                        return;
                    }
                    WLogger.d(TAG, "getVehicleLicenseInfoEn Result begin");
                    VehicleLicenseResult result1 = null;
                    try {
                        result1 = EncryptedResultParser.getInstance().decryptAndParse(enMsg, VehicleLicenseResult.class, userId);
                        WLogger.d(TAG, "getVehicleLicenseInfoEn result=" + result1.toString());
                        if (result1 != null) {
                            if ("0".equals(result1.code)) {
                                handleVehicleLicenseResult(result, result1);
                            } else {
                                WLogger.d(TAG, "getVehicleLicenseInfoEn.code is " + result1.code);
                                WLogger.d(TAG, "getVehicleLicenseInfoEn result is null");
                                String code = result1.code;
                                WbCloudOcrError error1 = new WbCloudOcrError();
                                if (TextUtils.isEmpty(code)) {
                                    error1.setCode("-30000");
                                    error1.setMsg("vehicle enMsg code null");
                                } else {
                                    error1.setCode(result1.code);
                                    error1.setMsg(result1.msg);
                                }
                                if (result1 != null && !TextUtils.isEmpty(result1.retry)) {
                                    notifyResultError(result1.retry, error1);
                                } else {
                                    notifyResultError("1", error1);
                                }
                            }
                        } else {
                            WLogger.d(TAG, "getVehicleLicenseInfoEn result is null");
                            WbCloudOcrError error1 = new WbCloudOcrError();
                            error1.setMsg("不合法请求(300102)");
                            error1.setCode("300101");
                            notifyResultError("1", error1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        WbCloudOcrError error1 = new WbCloudOcrError();
                        error1.setMsg("不合法请求(300102)");
                        error1.setCode("300101");
                        notifyResultError("1", error1);
                    }
                } else {
                    WbCloudOcrError error = new WbCloudOcrError();
                    error.setCode("-30000");
                    error.setMsg("vehicle response null");
                    notifyResultError("1", error);
                }
            }

            @Override
            public void onFailed(WeReq weReq, WeReq.ErrType errType, int i, String s, IOException e) {
                requestEndTime = System.currentTimeMillis();
                WbCloudOcrError error = new WbCloudOcrError();
                error.setCode("100101");
                error.setMsg("errTye=" + errType + ",code=" + i + "msg=" + s);
                WLogger.e(TAG, "getVehicleLicenseInfoEn onFailed:" + error.getMsg());
                notifyResultError("0", error);
            }
        });
    }

    //行驶证识别成功，按正页/副页组装结果并回调
    private void handleVehicleLicenseResult(GetVehicleLicenseResultEn.GetVehicleLicenseResultResponseEn response, VehicleLicenseResult result) {
        WbCloudOcrError error = new WbCloudOcrError();
        error.setCode(result.code);
        error.setMsg(result.msg);
        // Param's order number is replaced with the one in the reply. If the server returns a
        // different number, a later init with the caller's original number counts it as new and
        // clears ocrId.
        Param.setOrderNo(result.orderNo);
        VehicleLicenseResultOriginal original = new VehicleLicenseResultOriginal();
        VehicleLicenseResultTranscript transcript = new VehicleLicenseResultTranscript();
        // Side "1" builds the front-page object; any other value builds the second-page object.
        // Each copies only the fields of its own page, plus the order number, ocr id, sign and the
        // saved image path.
        if (result.vehicleLicenseSide.equals("1")) {
            WLogger.d(TAG, "驾驶证结果正页:" + result.toString());
            original.orderNo = result.orderNo;
            original.ocrId = result.ocrId;
            original.sign = result.sign;
            original.imageSrc = currentImageFile.getAbsolutePath();
            original.plateNo = result.plateNo;
            original.vehicleType = result.vehicleType;
            original.owner = result.owner;
            original.address = result.address;
            original.useCharacter = result.useCharacter;
            original.model = result.model;
            original.vin = result.vin;
            original.engineNo = result.engineNo;
            original.registeDate = result.registeDate;
            original.issueDate = result.issueDate;
            original.licenseStamp = result.licenseStamp;
            canDetect = false;
            // Without a listener this returns before the flags below are reset, which leaves
            // detection stopped.
            if (resultListener == null) {
                return;
            }
            resultListener.onFinish(true, null, original);
        } else {
            WLogger.d(TAG, "驾驶证结果副页:" + result.toString());
            transcript.orderNo = result.orderNo;
            transcript.ocrId = result.ocrId;
            transcript.sign = result.sign;
            transcript.imageSrc = currentImageFile.getAbsolutePath();
            transcript.authorizedCarryCapacity = result.authorizedCarryCapacity;
            transcript.authorizedLoadQuality = result.authorizedLoadQuality;
            transcript.fileNumber = result.fileNumber;
            transcript.total = result.total;
            transcript.inspectionRecord = result.inspectionRecord;
            transcript.externalDimensions = result.externalDimensions;
            transcript.totalQuasiTractionMass = result.totalQuasiTractionMass;
            transcript.curbWeright = result.curbWeright;
            transcript.licensePlateNum = result.licensePlateNum;
            if (resultListener == null) {
                return;
            }
            resultListener.onFinish(true, null, transcript);
        }
        needInitListeners = true; //需要初始化监听
        canDetect = true; //继续进行检测
    }

    private void recognizeBankCard(final File imageFile) {
        requestStartTime = System.currentTimeMillis();
        String randomKey = RandomKeyGenerator.generateKey();
        final String userId = TextUtils.isEmpty(randomKey) ? RandomKeyGenerator.generateKey() : randomKey;
        String enAESKey = null;
        try {
            enAESKey = Utils.encryptClientRandomKey(userId.getBytes("utf8"));
            WLogger.d(TAG, "get enAESKey:" + enAESKey);
        } catch (Exception e) {
            e.printStackTrace();
            WLogger.e(TAG, "enAESKey failed:" + e.getLocalizedMessage());
        }
        // Same key handling and order tag as the other uploads; only the endpoint differs.
        String requestStr = "api/bankcardocrapp/uploadEn?Tag_orderNo=" + Param.getAppId() + Param.getOrderNo();
        GetBankCardResultEn.requestExec(httpClient, requestStr, userId, enAESKey, imageFile.getAbsolutePath(), new WeReq.Callback<GetBankCardResultEn.GetBankCardResultEnResponse>() {
            @Override
            public void onStart(WeReq weReq) {
            }

            @Override
            public void onSuccess(WeReq weReq, GetBankCardResultEn.GetBankCardResultEnResponse result) {
                requestEndTime = System.currentTimeMillis();
                WLogger.d(TAG, "GetBankCardResultEn onSuccess");
                if (result != null) {
                    String enMsg = result.enMsg;
                    if (TextUtils.isEmpty(enMsg)) {
                        WLogger.d(TAG, "GetBankCardResultEn.enMsg is null");
                        WbCloudOcrError error1 = new WbCloudOcrError();
                        error1.setMsg("不合法请求(" + result.code + ")");
                        error1.setCode("300101");
                        notifyResultError("1", error1);
                        return;
                    }
                    WLogger.d(TAG, "GetBankCardResultEn Result begin");
                    ResultOfBank result1 = null;
                    try {
                        result1 = EncryptedResultParser.getInstance().decryptAndParse(enMsg, ResultOfBank.class, userId);
                        WLogger.d(TAG, "GetBankCardResultEn result=" + result1.bankcardNo);
                        if (result1 != null) {
                            if ("0".equals(result1.code)) {
                                WLogger.d(TAG, "卡号 is " + result1.bankcardNo);
                                String bankcardNo = result1.bankcardNo;
                                // Numbers of 16 or 19 characters are delivered at once. Any other
                                // length, including empty, must be read the same on two uploads.
                                // For example, an 18-digit read is stored and the next frame is
                                // examined. If the next upload returns the same 18 digits the
                                // result is delivered, while a different read replaces the stored
                                // one and waits again.
                                if (TextUtils.isEmpty(bankcardNo) || (bankcardNo.length() != 16 && bankcardNo.length() != 19)) {
                                    if (lastBankCardResult == null) {
                                        // Keep this read so the next upload can confirm it.
                                        lastBankCardResult = new EXBankCardResult();
                                        lastBankCardResult.bankcardNo = result1.bankcardNo;
                                        resetNextFrame();
                                    } else {
                                        if (!lastBankCardResult.bankcardNo.equals(result1.bankcardNo)) {
                                            lastBankCardResult.bankcardNo = result1.bankcardNo;
                                            resetNextFrame();
                                            return;
                                        }
                                        //连续两次相同
                                        handleBankCardResult(result1);
                                    }
                                } else {
                                    handleBankCardResult(result1);
                                }
                            } else {
                                WLogger.d(TAG, "GetBankCardResultEn.code is " + result1.code);
                                WLogger.d(TAG, "GetBankCardResultEn result is null");
                                String code = result1.code;
                                WbCloudOcrError error1 = new WbCloudOcrError();
                                if (TextUtils.isEmpty(code)) {
                                    error1.setCode("-30000");
                                    error1.setMsg("baseResponse code is null");
                                } else {
                                    error1.setCode(code);
                                    error1.setMsg(result1.msg);
                                }
                                if (result1 != null && !TextUtils.isEmpty(result1.retry)) {
                                    notifyResultError(result1.retry, error1);
                                } else {
                                    notifyResultError("1", error1);
                                }
                            }
                        } else {
                            WLogger.d(TAG, "GetBankCardResultEn result is null");
                            WbCloudOcrError error1 = new WbCloudOcrError();
                            error1.setMsg("不合法请求(300102)");
                            error1.setCode("300101");
                            notifyResultError("1", error1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        WbCloudOcrError error1 = new WbCloudOcrError();
                        error1.setMsg("不合法请求(300102)");
                        error1.setCode("300101");
                        notifyResultError("1", error1);
                    }
                } else {
                    WbCloudOcrError error = new WbCloudOcrError();
                    error.setCode("-30000");
                    error.setMsg("bankcard response null");
                    notifyResultError("1", error);
                }
            }

            @Override
            public void onFailed(WeReq weReq, WeReq.ErrType errType, int i, String s, IOException e) {
                // Same final handling as the other transport failures: retry "0" ends the session.
                WLogger.d(TAG, "onFinish onFailed");
                requestEndTime = System.currentTimeMillis();
                WbCloudOcrError error = new WbCloudOcrError();
                error.setCode("100101");
                error.setMsg("errTye=" + errType + ",code=" + i + "msg=" + s);
                WLogger.e(TAG, "getIDCardInfo onFailed:" + error.getMsg());
                notifyResultError("0", error);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    private void recognizeIdCard(File imageFile, String side) {
        requestStartTime = System.currentTimeMillis();
        String randomKey = RandomKeyGenerator.generateKey();
        final String userId = TextUtils.isEmpty(randomKey) ? RandomKeyGenerator.generateKey() : randomKey;
        String enAESKey = null;
        try {
            enAESKey = Utils.encryptClientRandomKey(userId.getBytes("utf8"));
            WLogger.d(TAG, "get enAESKey:" + enAESKey);
        } catch (Exception e) {
            e.printStackTrace();
            WLogger.e(TAG, "enAESKey failed:" + e.getLocalizedMessage());
        }
        String requestStr = "api/ocrapp/uploadEn?Tag_orderNo=" + Param.getAppId() + Param.getOrderNo();
        //0正面，1反面
        GetIDCardResultEn.requestExec(httpClient, requestStr, userId, enAESKey, "0".equals(side), imageFile.getAbsolutePath(), new BaseCallback<GetIDCardResultEn.GetIDCardResultEnResponse>() {
            @Override
            public void onSuccess(WeReq weReq, GetIDCardResultEn.GetIDCardResultEnResponse result) {
                requestEndTime = System.currentTimeMillis();
                WLogger.d(TAG, "网络返回数据时刻耗时：" + (requestEndTime - requestStartTime));
                if (result != null) {
                    String enMsg = result.enMsg;
                    if (TextUtils.isEmpty(enMsg)) {
                        WLogger.d(TAG, "GetIDCardResultEnResult.enMsg is null");
                        WbCloudOcrError error1 = new WbCloudOcrError();
                        error1.setCode("300101");
                        error1.setMsg("不合法请求(" + result.code + ")");
                        notifyResultError("1", error1);
                        return;
                    }
                    WLogger.d(TAG, "GetIDCardResultEn Result begin");
                    Result result1 = null;
                    try {
                        result1 = EncryptedResultParser.getInstance().decryptAndParse(enMsg, Result.class, userId);
                        WLogger.d(TAG, "GetIDCardResultEn result=" + result1.address);
                        if (result1 != null) {
                            if ("0".equals(result1.code)) {
                                WbCloudOcrError error = new WbCloudOcrError();
                                error.setCode(result1.code);
                                error.setMsg(result1.msg);
                                // ocrId is kept in Param, and init clears it only when a different
                                // order number is given.
                                Param.setOcrId(result1.ocrId);

                                EXIDCardResult res1 = new EXIDCardResult();
                                // Front results fill the name, sex, nation, birth, address and
                                // number fields; back results fill the issuing office and
                                // validity. type is 1 or 2 so the caller knows which set is
                                // filled.
                                if (ocrType.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide)) {
                                    //正面检测
                                    res1.type = 1;//正面
                                    res1.frontFullImageSrc = currentImageFile.getAbsolutePath();
                                    res1.name = result1.name;
                                    res1.sex = result1.sex;
                                    res1.nation = result1.nation;
                                    res1.birth = result1.birth;
                                    res1.address = result1.address;
                                    res1.cardNum = result1.idcard;
                                    res1.frontWarning = result1.warning;
                                    res1.frontMultiWarning = result1.multiWarning;
                                    res1.frontClarity = result1.clarity;
                                    res1.frontCrop = result1.frontCrop;
                                } else if (ocrType.equals(WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBackSide)) {
                                    //反面检测
                                    res1.type = 2;//反面
                                    res1.backFullImageSrc = currentImageFile.getAbsolutePath();
                                    res1.office = result1.authority;
                                    res1.validDate = result1.validDate;
                                    res1.backWarning = result1.warning;
                                    res1.backMultiWarning = result1.multiWarning;
                                    res1.backClarity = result1.clarity;
                                    res1.backCrop = result1.backCrop;
                                }
                                res1.sign = result1.sign;
                                res1.orderNo = result1.orderNo;
                                res1.ocrId = result1.ocrId;

                                //将结果告知调用者
                                canDetect = false;
                                if (resultListener != null) {
                                    resultListener.onFinish(true, null, res1);
                                    needInitListeners = true; //需要初始化监听
                                    canDetect = true; //继续进行检测
                                }

                            } else {
                                WLogger.d(TAG, "GetIDCardResultEnResult.code is " + result1.code);
                                WLogger.d(TAG, "GetIDCardResultEn result is null");
                                String code = result1.code;
                                WbCloudOcrError error1 = new WbCloudOcrError();
                                if (TextUtils.isEmpty(code)) {
                                    error1.setCode("-30000");
                                    error1.setMsg("idcard enMsg code null");
                                } else {
                                    error1.setCode(code);
                                    error1.setMsg(result1.msg);
                                }
                                if (result1 != null && !TextUtils.isEmpty(result1.retry)) {
                                    notifyResultError(result1.retry, error1);
                                } else {
                                    notifyResultError("1", error1);
                                }
                            }
                            // Elapsed time is logged both for success and for server-error
                            // replies.
                            long endTime = System.currentTimeMillis();
                            WLogger.d(TAG, "总共耗时:" + (endTime - requestStartTime));
                        } else {
                            WLogger.d(TAG, "GetIDCardResultEn result is null");
                            WbCloudOcrError error1 = new WbCloudOcrError();
                            error1.setMsg("不合法请求(300102)");
                            error1.setCode("300101");
                            notifyResultError("1", error1);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        WbCloudOcrError error1 = new WbCloudOcrError();
                        error1.setMsg("不合法请求(300102)");
                        error1.setCode("300101");
                        notifyResultError("1", error1);
                    }
                } else {
                    WbCloudOcrError error = new WbCloudOcrError();
                    error.setCode("-30000");
                    error.setMsg("idcard response null");
                    notifyResultError("1", error);
                }
            }

            @Override
            public void onFailed(WeReq weReq, WeReq.ErrType errType, int i, String s, IOException e) {
                WLogger.d(TAG, "GetIDCardResultEn onFailed=" + s);
                requestEndTime = System.currentTimeMillis();
                WLogger.d(TAG, "网络返回数据时刻耗时：" + (requestEndTime - requestStartTime));
                WbCloudOcrError error = new WbCloudOcrError();
                error.setCode("100101");
                error.setMsg("errTye=" + errType + ",code=" + i + "msg=" + s);
                WLogger.e(TAG, "getIDCardInfo onFailed:" + error.getMsg());
                notifyResultError("0", error);
            }
        });
    }

    private void notifyResultError(String retry, WbCloudOcrError error) {
        // Only the exact string "1" is retryable: a warning is sent and the gate reopens, with the
        // frame counters unchanged. Because stableFrameCount is still at least 2, the next frame
        // that passes the size check is uploaded at once. Any other value, including "0" from
        // transport failures, is final: resultListener gets onFinish(false) and the decode thread
        // is stopped.
        if ("1".equals(retry)) {
            //continue
            canDetect = true;
            if (warningListener != null) {
                warningListener.onWarning(error);
            }
        } else {
            // With no resultListener, the final branch leaves canDetect false and the decode
            // thread running.
            canDetect = false;
            if (resultListener != null) {
                resultListener.onFinish(false, error, null);
                releaseDecodeThread();
                needInitListeners = true; //需要初始化监听
                canDetect = true; //继续进行检测
            }
        }
    }

    private void handleBankCardResult(ResultOfBank result1) {
        EXBankCardResult res1 = new EXBankCardResult();
        res1.ocrId = result1.ocrId;
        res1.bankcardNo = result1.bankcardNo;
        res1.orderNo = result1.orderNo;
        res1.bankcardValidDate = result1.bankcardValidDate;
        res1.warningCode = result1.warningCode;
        res1.warningMsg = result1.warningMsg;
        // The card-number crop arrives as Base64 and is decoded into a Bitmap; BitmapFactory
        // returns null if the bytes are not a decodable image.
        byte[] s = Base64.decode(result1.bankcardNoPhoto, Base64.DEFAULT);
        res1.bankcardNoPhoto = BitmapFactory.decodeByteArray(s, 0, s.length);
        res1.bankcardFullPhoto = currentImageFile.getAbsolutePath();
        res1.multiWarningCode = result1.multiWarningCode;
        res1.multiWarningMsg = result1.multiWarningMsg;
        res1.clarity = result1.clarity;


        //将结果告知调用者
        canDetect = false;
        if (resultListener != null) {
            resultListener.onFinish(true, null, res1);
            needInitListeners = true; //需要初始化监听
            canDetect = true; //继续进行检测
        }
    }

    private void initNetwork() {
        // Logging follows the config flag. When it is on, a local log file name stamped with the
        // current time is set, and HTTP traffic is logged at body level through WLogger under the
        // tag WeHttp. All three timeout values are 20. Upload and login paths are resolved against
        // the base URL set here.
        WLogger.setEnable(WbCloudOcrConfig.getInstance().isEnableLog(), "wbOcr");
        if (WbCloudOcrConfig.getInstance().isEnableLog()) {
            WLogger.localLogFileName("WeOcrLog_" + System.currentTimeMillis());
        }
        httpClient = new WeOkHttp();
        httpClient.config().timeout(20, 20, 20).log(WbCloudOcrConfig.getInstance().isEnableLog() ? WeLog.Level.BODY : WeLog.Level.NONE, new WeLog.Logger() {
            @Override
            public void log(String message) {
                WLogger.d("WeHttp", message);
            }
        }).cookieMemory().baseUrl("https://ocr-api.example/");

    }

    private void initDeviceInfo(Context context) {
        if (context == null) {
            return;
        }
        String deviceId = Utils.getDeviceId(context);
        String sysVer = String.valueOf(android.os.Build.VERSION.SDK_INT);
        String model = Build.MODEL;
        // Device info is one semicolon-separated string of key=value pairs holding the device id,
        // platform, SDK level, model, network state and SDK version. It is stored in Param.
        String di = "di=" + deviceId + ";dt=" + "Android" + ";dv=" + sysVer + ";dm=" + model + ";st=" + Utils.getNetWorkState(context) + ";wv=" + "v2.7.4";
        Param.setDeviceInfo(di);
        // The puller object is not kept. Its callback, created by initConfig, starts login.
        new CdnConfigPuller(model, sysVer, pullCdnCallback);
    }

    private static void initCrashReport(Context context) {
        if (context == null) {
            return;
        }
        // The application context is used for every Bugly call. Channel, package name and version
        // are set on the strategy before initCrashReport, which is called with false as its third
        // argument.
        context = context.getApplicationContext();
        CrashReport.setSdkExtraData(context, "YOUR_BUGLY_APP_ID", "v2.7.4");
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppChannel("pro");
        strategy.setAppPackageName(context.getPackageName());
        strategy.setAppVersion("v2.7.4");
        //为crash添加userInfo
        CrashReport.putUserData(context, "webank", "pro");
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);
    }

    private void initConfig() {
        WLogger.d(TAG, "initConfigAndLogin");
        // Defaults applied on every init: ID card blur 0.5, bank card blur 0.55 and size ratio
        // 0.4.
        idCardBlurThreshold = 0.5f;
        bankCardBlurThreshold = 0.55f;
        sizePercentThreshold = 0.4f;
        // Both outcomes of the config pull build the same login query from Param and log in, so a
        // failed pull does not block login.
        pullCdnCallback = new WbCloudOcrSDK.PullCdnCallback() {
            @Override
            public void onSuccess() {
                String loginRequestStr = "api/idap/ssoLoginEn?app_id=" + Param.getAppId() + "&version=" + Param.getVersion() + "&nonce=" + Param.getNonce() + "&user_id=" + Param.getUserId() + "&sign=" + Param.getSign() + "&Tag_orderNo=" + Param.getAppId() + Param.getOrderNo();
                requestLogin(loginRequestStr);
            }

            @Override
            public void onFail() {
                String loginRequestStr = "api/idap/ssoLoginEn?app_id=" + Param.getAppId() + "&version=" + Param.getVersion() + "&nonce=" + Param.getNonce() + "&user_id=" + Param.getUserId() + "&sign=" + Param.getSign() + "&Tag_orderNo=" + Param.getAppId() + Param.getOrderNo();
                requestLogin(loginRequestStr);
            }
        };
    }

    private void requestLogin(final String loginRequestStr) {
        WLogger.d(TAG, "getLoginState");
        // A fresh random token serves as the key for this login. Its encrypted form is sent, and
        // the plain value, kept in finalAesKey, decrypts the reply.
        String accessToken = RandomKeyGenerator.generateKey();
        if (TextUtils.isEmpty(accessToken)) {
            accessToken = RandomKeyGenerator.generateKey();
        }
        String enAESKey = null;
        try {
            enAESKey = Utils.encryptClientRandomKey(accessToken.getBytes("utf8"));
            WLogger.d(TAG, "get enAESKey:" + enAESKey);
        } catch (Exception e) {
            e.printStackTrace();
            WLogger.e(TAG, "enAESKey failed:" + e.getLocalizedMessage());
        }
        final String finalAesKey = accessToken;
        LoginRequestEn.requestExec(httpClient, loginRequestStr, accessToken, enAESKey, new WeReq.Callback<LoginRequestEn.LoginRequestEnResponse>() {
            @Override
            public void onStart(WeReq weReq) {

            }

            @Override
            public void onSuccess(WeReq weReq, LoginRequestEn.LoginRequestEnResponse loginRequestEnResponse) {
                // Reply cases: an empty encrypted body, a null decrypt result or a decrypt
                // exception report 300101. Code "0" stores csrfToken and bizSeqNo when present and
                // reports success. Any other code is passed through, or -10000 when the code is
                // empty. A null reply reports -30000.
                if (loginRequestEnResponse != null) {
                    final LoginRequestEn.LoginRequestEnResponse result = loginRequestEnResponse;
                    String enMsg = result.enMsg;
                    if (TextUtils.isEmpty(enMsg)) {
                        if (loginListener != null) {
                            loginListener.onLoginFailed("300101", "不合法请求(" + result.code + ")");
                        }
                        return;
                    }
                    WLogger.d(TAG, "enMsg" + enMsg);
                    LoginRequestEn.Result result1 = null;
                    try {
                        result1 = EncryptedResultParser.getInstance().decryptAndParse(enMsg, LoginRequestEn.Result.class, finalAesKey);
                        if (result1 != null) {
                            String code = result1.code;
                            if ("0".equals(code)) {
                                if (result1.csrfToken != null) {
                                    Param.setCsrfToken(result1.csrfToken);
                                }
                                if (result1.bizSeqNo != null) {
                                    Param.setBizeSeqNo(result1.bizSeqNo);
                                }
                                if (loginListener != null) {
                                    loginListener.onLoginSuccess();
                                }
                            } else {
                                if (TextUtils.isEmpty(code)) {
                                    if (loginListener != null) {
                                        loginListener.onLoginFailed("-10000", "login enMsg code null");
                                    }
                                } else {
                                    if (loginListener != null) {
                                        loginListener.onLoginFailed(code, result1.msg);
                                    }
                                }

                            }
                        } else {
                            WLogger.w(TAG, "csrfToken is null!");
                            if (loginListener != null) {
                                loginListener.onLoginFailed("300101", "不合法请求(300102)");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        WLogger.d(TAG, "result---------exception" + e.toString());
                        if (loginListener != null) {
                            loginListener.onLoginFailed("300101", " 不合法请求(300102)");
                        }
                    }
                } else {
                    if (loginListener != null) {
                        loginListener.onLoginFailed("-30000", "login response null");
                    }
                }
            }

            @Override
            public void onFailed(WeReq weReq, WeReq.ErrType errType, int i, String s, IOException e) {
                WLogger.e(TAG, "LoginRequest failed! " + s);
                // The first transport failure switches to the backup host and retries once with
                // the same query. Once the config flag is set, a failure reports 100101 with the
                // error text.
                if (!WbCloudOcrConfig.getInstance().isWbUrl()) {
                    WLogger.w(TAG, "try again using ocr-backup.example");
                    WbCloudOcrConfig.getInstance().setWbUrl(true);
                    // Changes the base URL of httpClient, which was first set in initNetwork.
                    httpClient.config().baseUrl("https://ocr-backup.example/");
                    requestLogin(loginRequestStr);
                } else {
                    if (loginListener != null) {
                        loginListener.onLoginFailed("100101", s);
                    }
                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    private void releaseDecodeThread() {
        if (decodeHandler == null) {
            return;
        }
        if (decodeHandler != null)
            decodeHandler.removeCallbacksAndMessages(null);
        // quitSafely exists only from API 18, so older versions fall back to quit.
        if (Build.VERSION.SDK_INT >= 18) decodeThread.quitSafely();
        else decodeThread.quit();
        // Nulling both lets the first frame of the next session build a new thread.
        decodeThread = null;
        decodeHandler = null;
        WLogger.i(TAG, "stop camera thread finish");
    }

    private void resetNextFrame() {
        WLogger.d(TAG, "reset,do next frame");
        // Only the gate is reopened; the frame counters keep their values across frames.
        canDetect = true;
    }

    private File getImageFile(String type) {
        // Creates the directory and the file if they are missing; creation errors are only
        // printed. saveYuvAsJpeg then returns false if the file cannot be opened. A bank card
        // frame, for example, goes to imageDir plus "bank_card.jpg".
        File dir = new File(imageDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File imageFile = new File(imageDir + type + ".jpg");
        if (!imageFile.exists()) {
            try {
                imageFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return imageFile;
    }

    /**
     * 设置连续多少帧检测异常后回调进度提示
     */
    public void setFrameCount(int i) {
        // Values of 1 or less make every failing frame send a hint, because a counter is at least
        // 1 once it has been incremented.
        this.frameCountThreshold = i;
    }
}
