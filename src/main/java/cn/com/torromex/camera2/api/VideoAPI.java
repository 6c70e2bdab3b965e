/*
 * Shows a live Camera2 preview in a TextureView and records MPEG-4 video with microphone audio
 * through MediaRecorder. When the texture becomes available, the view listener sizes the preview
 * and then calls startPreView; that opens the camera, and the device and session callbacks chain
 * into a repeating preview request. startVideo needs an active preview: it prepares a recorder and
 * then replaces the preview session with one that feeds both the preview surface and the recorder
 * surface. The stop, finish and error paths all rebuild a preview-only session. Four boolean flags
 * gate the public calls, and every camera callback and repeating request runs on a looper thread
 * started by the constructor.
 */
package cn.com.torromex.camera2.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;

import cn.com.torromex.camera2.base.IVideo;
import cn.com.torromex.camera2.callback.VideoCallBack;
import cn.com.torromex.camera2.config.Camera2Type;
import cn.com.torromex.mobileshielduikit.util.CacheUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class VideoAPI implements IVideo {

    /**
     * Number of seconds openCamera waits for mCameraOpenCloseLock before it gives up.
     */
    private static final int CAMERA_OPERATION_TIMEOUT = 5; // 秒
    /**
     * Maps the display rotation to the orientation hint in degrees that MediaRecorder gets for the
     * back camera, e.g. ROTATION_0 gives 90.
     */
    private static final SparseIntArray BACK_ORIENTATION = new SparseIntArray();
    /**
     * The same mapping for the front camera, where ROTATION_0 gives 270 and ROTATION_180 gives 90.
     */
    private static final SparseIntArray FRONT_ORIENTATION = new SparseIntArray();

    static {
        BACK_ORIENTATION.append(Surface.ROTATION_0, 90);
        BACK_ORIENTATION.append(Surface.ROTATION_90, 0);
        BACK_ORIENTATION.append(Surface.ROTATION_180, 270);
        BACK_ORIENTATION.append(Surface.ROTATION_270, 180);

        FRONT_ORIENTATION.append(Surface.ROTATION_0, 270);
        FRONT_ORIENTATION.append(Surface.ROTATION_90, 0);
        FRONT_ORIENTATION.append(Surface.ROTATION_180, 90);
        FRONT_ORIENTATION.append(Surface.ROTATION_270, 180);
    }

    /**
     * Used by prepareMediaRecorder to read the display rotation; set to null in release.
     */
    private Activity mContext;
    private TextureView mTextureView;
    private VideoCallBack mCallBack;
    private final CameraManager mCameraManager;
    /**
     * Set in onOpened and cleared on disconnect, on error and in stopPreView.
     */
    private CameraDevice mCameraDevice;
    /**
     * Holds either the preview-only session or the preview-plus-recorder session; the current
     * session is closed before a new one is created.
     */
    private CameraCaptureSession mCaptureSession;
    /**
     * Kept so that updatePreView can reissue the same preview request after the flash setting
     * changes.
     */
    private CaptureRequest.Builder mPreviewBuilder;
    private MediaRecorder mMediaRecorder;
    /**
     * Wraps the TextureView's SurfaceTexture and is a target of both the preview session and the
     * recording session.
     */
    private Surface mPreviewSurface;
    /**
     * Bound to the worker looper; camera callbacks and repeating requests are delivered on it.
     */
    private Handler mBackgroundHandler;
    /**
     * One output path per instance, so every recording writes to this same file unless setSavePath
     * changes it.
     */
    private String mSavePath;
    private Camera2Type mCameraType;
    /**
     * Chosen in configureCamera; used as the texture buffer size, the transform source and the
     * video size.
     */
    private Size mPreviewSize;
    /**
     * Single permit: openCamera takes it and whichever device callback runs first gives it back.
     */
    private final Semaphore mCameraOpenCloseLock = new Semaphore(1);
    /**
     * True only after a preview session has been configured; cleared by stopPreView.
     */
    private boolean mIsPreviewActive = false;
    private boolean mIsRecording = false;
    private boolean mIsFlashEnabled = false;
    /**
     * Set by the texture listener; openCamera and onResume do nothing while it is false.
     */
    private boolean mIsTextureAvailable = false;

    public VideoAPI(Activity context, TextureView textureView, VideoCallBack callBack) {
        this.mContext = context;
        this.mTextureView = textureView;
        this.mCallBack = callBack;
        this.mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // The default output path is computed once, when the object is built.
        this.mSavePath = CacheUtil.getVideoRandomPath(context.getApplicationContext());

        // 初始化相机类型
        if (isCameraSupported(Camera2Type.BACK)) {
            mCameraType = Camera2Type.BACK;
        } else if (isCameraSupported(Camera2Type.FRONT)) {
            mCameraType = Camera2Type.FRONT;
        } else {
            mCameraType = Camera2Type.RANDOM;
        }

        initTextureView();
        startBackgroundThread();
    }

    /**
     * 启动后台线程
     */
    private void startBackgroundThread() {
        // The thread prepares a Looper, binds a handler to it and loops until stopBackgroundThread
        // quits it. mBackgroundHandler is assigned on that thread, so it becomes non-null only
        // some time after start returns.
        new Thread(() -> {
            Looper.prepare();
            mBackgroundHandler = new Handler();
            Looper.loop();
        }).start();
    }

    /**
     * 停止后台线程
     */
    private void stopBackgroundThread() {
        if (mBackgroundHandler != null) {
            // quitSafely lets messages that are already due run and then ends the loop.
            mBackgroundHandler.getLooper().quitSafely();
            mBackgroundHandler = null;
        }
    }

    /**
     * 初始化TextureView
     */
    private void initTextureView() {
        TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The preview size must be chosen before startPreView, because
                // createPreviewSession reads mPreviewSize. The flag is set before startPreView
                // runs so that openCamera does not return early.
                configureCamera(width, height); // 配置相机
                mIsTextureAvailable = true;
                startPreView();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // Only the transform is recomputed here; the chosen preview size stays the same.
                configureTransform(width, height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                mIsTextureAvailable = false;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        };
        mTextureView.setSurfaceTextureListener(surfaceTextureListener);
    }

    @Override
    public void onResume() {
        // If the texture does not exist yet, the listener's available callback starts the preview
        // instead.
        if (mIsTextureAvailable) {
            startPreView();
        }
    }

    @Override
    public void onPause() {
        // Recording is stopped first, so the file is finalized while the camera device is still
        // open.
        stopVideo();
        stopPreView();
    }

    public boolean isCameraSupported(Camera2Type cameraType) {
        // For RANDOM this is true whenever any camera reports a lens facing.
        return getCameraId(cameraType) != null;
    }

    /**
     * 获取指定类型相机的ID
     */
    private String getCameraId(Camera2Type cameraType) {
        try {
            // Walks the ids in the order CameraManager lists them and returns the first match.
            // Cameras with a null LENS_FACING are skipped, even for RANDOM, and an access failure
            // yields null.
            for (String cameraId : mCameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(cameraId);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);

                if (facing != null) {
                    switch (cameraType) {
                        case FRONT:
                            if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                                return cameraId;
                            }
                            break;
                        case BACK:
                            if (facing == CameraCharacteristics.LENS_FACING_BACK) {
                                return cameraId;
                            }
                            break;
                        case RANDOM:
                            return cameraId; // 随机策略返回第一个可用相机
                    }
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 配置相机参数
     */
    private void configureCamera(int width, int height) {
        try {
            String cameraId = getCameraId(mCameraType);
            // If there is no camera or no stream map, the method returns and mPreviewSize keeps
            // its previous value, which may be null.
            if (cameraId == null) {
                return;
            }

            CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map == null) {
                return;
            }

            // Picks a size from the SurfaceTexture output sizes; the transform is then computed
            // against it.
            mPreviewSize = chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class), width, height);
            configureTransform(width, height);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 配置变换矩阵
     *
     * @param viewWidth  视图宽度
     * @param viewHeight 视图高度
     */
    private void configureTransform(int viewWidth, int viewHeight) {
        if (mTextureView == null || mPreviewSize == null) {
            return;
        }

        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        // The preview rectangle uses the preview height as its width and the preview width as its
        // height.
        RectF previewRect = new RectF(0, 0, mPreviewSize.getHeight(), mPreviewSize.getWidth());

        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();

        // 仅在水平模式下调整矩阵
        if (viewWidth > viewHeight) {
            previewRect.offset(centerX - previewRect.centerX(), centerY - previewRect.centerY());
            matrix.setRectToRect(viewRect, previewRect, Matrix.ScaleToFit.FILL);

            // Scales to cover the view. Example: a 1920x1080 view with a 1280x720 preview gives
            // max(1920/720, 1080/1280) = max(2.667, 0.844) = 2.667.
            float scale = Math.max(
                    (float) viewWidth / mPreviewSize.getHeight(),
                    (float) viewHeight / mPreviewSize.getWidth());

            matrix.postScale(scale, scale, centerX, centerY);
        }

        mTextureView.setTransform(matrix);
    }

    /**
     * 选择最优预览尺寸
     *
     * @param choices     可选尺寸
     * @param textureW    TextureView宽度
     * @param textureH    TextureView高度
     * @return            最优预览尺寸
     */
    private Size chooseOptimalSize(Size[] choices, int textureW, int textureH) {
        // Keeps sizes at least as wide and as tall as the view, comparing width to width, and
        // returns the smallest by area. Example: a 1080x1920 view with choices 1920x1080 and
        // 1280x720 keeps neither, so it returns choices[0]. An empty array throws on that index.
        List<Size> bigEnough = new ArrayList<>();
        for (Size option : choices) {
            if (option.getWidth() >= textureW && option.getHeight() >= textureH) {
                bigEnough.add(option);
            }
        }

        if (!bigEnough.isEmpty()) {
            return Collections.min(bigEnough, new CompareSizesByArea());
        } else {
            return choices[0];
        }
    }

    /**
     * 比较尺寸面积
     */
    static class CompareSizesByArea implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            // The products are taken in long so that large sizes cannot overflow int, and signum
            // reduces the difference to -1, 0 or 1.
            return Long.signum(
                    (long) lhs.getWidth() * lhs.getHeight() -
                            (long) rhs.getWidth() * rhs.getHeight());
        }
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        if (!mIsTextureAvailable) {
            return;
        }

        try {
            // The permit is given back in onOpened, onDisconnected or onError.
            if (!mCameraOpenCloseLock.tryAcquire(CAMERA_OPERATION_TIMEOUT, TimeUnit.SECONDS)) {
                throw new RuntimeException("相机操作超时");
            }

            String cameraId = getCameraId(mCameraType);
            if (cameraId == null) {
                return;
            }

            // The callbacks run on mBackgroundHandler; onOpened stores the device and chains
            // directly into createPreviewSession.
            mCameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    mCameraOpenCloseLock.release();
                    mCameraDevice = camera;
                    createPreviewSession();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    mCameraOpenCloseLock.release();
                    camera.close();
                    mCameraDevice = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    mCameraOpenCloseLock.release();
                    camera.close();
                    mCameraDevice = null;
                    if (mCallBack != null) {
                        // The numeric Camera2 error code is appended to the message.
                        mCallBack.onError("相机错误: " + error);
                    }
                }
            }, mBackgroundHandler);

        } catch (Exception e) {
            // Any exception, including the timeout thrown above, gives back the permit and is only
            // logged.
            mCameraOpenCloseLock.release();
            e.printStackTrace();
        }
    }

    /**
     * 创建预览会话
     */
    private void createPreviewSession() {
        try {
            if (mCameraDevice == null) {
                return;
            }

            // The buffer is sized to mPreviewSize so that camera frames match the transform set up
            // in configureTransform.
            SurfaceTexture surfaceTexture = mTextureView.getSurfaceTexture();
            surfaceTexture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            mPreviewSurface = new Surface(surfaceTexture);

            mPreviewBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewBuilder.addTarget(mPreviewSurface);

            // 配置相机参数
            configureFlash(mPreviewBuilder);
            configureAutoFocus(mPreviewBuilder);

            // The session holds only the preview surface. mIsPreviewActive becomes true only once
            // onConfigured has started the repeating request.
            mCameraDevice.createCaptureSession(Arrays.asList(mPreviewSurface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    mCaptureSession = session;
                    updatePreView();
                    mIsPreviewActive = true;
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    // On failure mIsPreviewActive stays false and the error goes to the callback.
                    if (mCallBack != null) {
                        mCallBack.onError("预览配置失败");
                    }
                }
            }, mBackgroundHandler);

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新预览
     */
    private void updatePreView() {
        if (mCaptureSession == null) {
            return;
        }

        try {
            // Flash and focus are reapplied from the current fields, so a changed mIsFlashEnabled
            // reaches the camera. A null capture listener means no per-frame results are
            // delivered.
            configureFlash(mPreviewBuilder);
            configureAutoFocus(mPreviewBuilder);
            mPreviewBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
            mCaptureSession.setRepeatingRequest(mPreviewBuilder.build(), null, mBackgroundHandler);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 配置闪光灯
     */
    private void configureFlash(CaptureRequest.Builder builder) {
        // Torch mode keeps the light on continuously and is used only on the back camera; the
        // front camera always gets FLASH_MODE_OFF.
        if (mIsFlashEnabled && mCameraType == Camera2Type.BACK) {
            builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
        } else {
            builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        }
    }

    /**
     * 配置自动对焦
     */
    private void configureAutoFocus(CaptureRequest.Builder builder) {
        // Continuous-video autofocus is applied to both the preview request and the record
        // request.
        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
    }

    @Override
    public void startPreView() {
        if (mIsPreviewActive) {
            return;
        }
        openCamera();
    }

    @Override
    public void stopPreView() {
        // Closes the session before the device and releases the preview surface last.
        if (!mIsPreviewActive) {
            return;
        }

        try {
            if (mCaptureSession != null) {
                mCaptureSession.close();
                mCaptureSession = null;
            }

            if (mCameraDevice != null) {
                mCameraDevice.close();
                mCameraDevice = null;
            }

            if (mPreviewSurface != null) {
                mPreviewSurface.release();
                mPreviewSurface = null;
            }

            mIsPreviewActive = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startVideo() {
        // An active preview is required because the recording session reuses mCameraDevice and
        // mPreviewSurface. mIsRecording and onRecordingStarted happen once the session request has
        // been submitted, which is before MediaRecorder.start runs in onConfigured.
        if (mIsRecording || !mIsPreviewActive) {
            return;
        }

        try {
            // The recorder is prepared first because its input surface is only valid after
            // prepare.
            prepareMediaRecorder();
            createRecordingSession();
            mIsRecording = true;
            if (mCallBack != null) {
                mCallBack.onRecordingStarted();
            }

        } catch (Exception e) {
            handleRecordingError("开始录制失败", e);
        }
    }

    /**
     * 准备 MediaRecorder
     */
    private void prepareMediaRecorder() throws IOException {
        mMediaRecorder = new MediaRecorder();
        // MediaRecorder requires this order: sources, then output format, then encoders and size,
        // with prepare last.
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setOutputFile(mSavePath);
        // 10 Mbit/s at 30 fps; the video size equals the preview size, so the recorder surface
        // matches the camera stream.
        mMediaRecorder.setVideoEncodingBitRate(10_000_000);
        mMediaRecorder.setVideoFrameRate(30);
        mMediaRecorder.setVideoSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        int rotation = mContext.getWindowManager().getDefaultDisplay().getRotation();
        // Example: a display at ROTATION_0 gives a hint of 90 for the back camera and 270 for the
        // front camera.
        int orientation = (mCameraType == Camera2Type.FRONT) ?
                FRONT_ORIENTATION.get(rotation) :
                BACK_ORIENTATION.get(rotation);
        mMediaRecorder.setOrientationHint(orientation);

        mMediaRecorder.prepare();
    }

    /**
     * 创建录制会话
     */
    private void createRecordingSession() throws CameraAccessException {
        // Only one session can be active, so the preview session is closed before the recording
        // session is built.
        if (mCaptureSession != null) {
            mCaptureSession.close();
            mCaptureSession = null;
        }

        CaptureRequest.Builder recordBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);

        // 添加预览surface
        recordBuilder.addTarget(mPreviewSurface);

        // 添加录制surface
        Surface recorderSurface = mMediaRecorder.getSurface();
        // The request targets both surfaces, so the preview keeps showing while frames go to the
        // encoder.
        recordBuilder.addTarget(recorderSurface);

        // 配置相机参数
        configureFlash(recordBuilder);
        configureAutoFocus(recordBuilder);

        // The session must list every surface the record request targets.
        List<Surface> targets = new ArrayList<>();
        targets.add(mPreviewSurface);
        targets.add(recorderSurface);

        mCameraDevice.createCaptureSession(targets, new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigured(CameraCaptureSession session) {
                mCaptureSession = session;
                try {
                    session.setRepeatingRequest(recordBuilder.build(), null, mBackgroundHandler);
                    // The recorder starts only after the repeating request is running. Any failure
                    // resets it and restores the preview through handleRecordingError.
                    mMediaRecorder.start();
                } catch (Exception e) {
                    handleRecordingError("开始录制失败", e);
                }
            }

            @Override
            public void onConfigureFailed(CameraCaptureSession session) {
                // A null throwable means no stack trace is printed; only the message is reported.
                handleRecordingError("录制配置失败", null);
            }
        }, mBackgroundHandler);
    }

    @Override
    public void stopVideo() {
        // Does nothing unless a recording is running.
        if (!mIsRecording) {
            return;
        }

        try {
            if (mMediaRecorder != null) {
                mMediaRecorder.stop();
                // reset returns the recorder to its initial state; the object stays in
                // mMediaRecorder until release.
                mMediaRecorder.reset();

            }
            mIsRecording = false;
            if (mCallBack != null) {
                // The listener receives the path before the preview-only session is rebuilt.
                mCallBack.onRecordingComplete(mSavePath);
            }
            // 创建新的预览
            restartPreview();

        } catch (Exception e) {
            // stop throws when no valid data was recorded; the error path then clears mIsRecording
            // and restarts the preview.
            handleRecordingError("停止录制失败", e);
        }
    }

    /**
     * 重启预览
     */
    private void restartPreview() {
        // Closes whichever session is open and builds a fresh preview-only session, with a new
        // preview Surface, on the same device.
        if (mCaptureSession != null) {
            mCaptureSession.close();
            mCaptureSession = null;
        }
        createPreviewSession();
    }

    /**
     * 处理录制相关错误
     *
     * @param message   错误消息
     * @param throwable 错误异常
     */
    private void handleRecordingError(String message, Exception throwable) {
        // Called from recorder setup, from session callbacks and from the stop paths. A failing
        // reset is only logged, so the flag, the callback and the preview restart still run.
        if (throwable != null) {
            throwable.printStackTrace();
        }

        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mIsRecording = false;
        if (mCallBack != null) {
            mCallBack.onError(message);
        }

        // 恢复预览
        restartPreview();
    }

    /**
     * Stops recording, then the preview, then quits the looper before it frees the recorder and
     * surface and drops the Activity, view and callback references.
     */
    public void release() {
        stopVideo();
        stopPreView();
        stopBackgroundThread();

        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }

        // Covers a surface that stopPreView left in place because the preview was never marked
        // active.
        if (mPreviewSurface != null) {
            mPreviewSurface.release();
            mPreviewSurface = null;
        }

        mContext = null;
        mTextureView = null;
        mCallBack = null;
    }

    @Override
    public void setSavePath(String savePath) {
        // Null or empty paths are ignored; a new path applies from the next prepareMediaRecorder
        // onward.
        if (!TextUtils.isEmpty(savePath)) {
            this.mSavePath = savePath;
        }
    }

    @Override
    public void finishVideo() {
        // Follows the same steps as stopVideo: stop and reset the recorder, report the path,
        // restart the preview.
        if (!mIsRecording) {
            return;
        }
        try {
            if (mMediaRecorder != null) {
                mMediaRecorder.stop();
                mMediaRecorder.reset();

            }
            mIsRecording = false;
            if (mCallBack != null) {
                mCallBack.onRecordingComplete(mSavePath);
            }
            // 创建新的预览
            restartPreview();

        } catch (Exception e) {
            handleRecordingError("停止录制失败", e);
        }
    }

    @Override
    public void destory() {
        // Delegates to release.
        release();
    }

    @Override
    public boolean isSupport(Camera2Type camera2Type) {
        return false;
    }

    @Override
    public void openFlash(boolean open) {
        // Nothing happens when the value is unchanged. A change applies at once only while preview
        // runs without recording; otherwise the next session picks it up.
        if (this.mIsFlashEnabled != open) {
            this.mIsFlashEnabled = open;
            if (mIsPreviewActive && !mIsRecording) {
                updatePreView(); // 更新预览以应用闪光灯设置
            }
        }
    }

    @Override
    public Camera2Type getCameraType() {
        return mCameraType;
    }

    @Override
    public void setCameraType(Camera2Type type) {
        // Choosing the same type does nothing. A different type makes the restart open whatever id
        // getCameraId returns for it.
        if (this.mCameraType != type) {
            this.mCameraType = type;
            restartCamera();
        }
    }

    /**
     * 重启相机
     */
    private void restartCamera() {
        // Stopping the recording first finalizes the file; startPreView then reopens the camera
        // through openCamera.
        stopVideo();
        stopPreView();
        startPreView();
    }
}
