/*
 * Wraps the Camera2 API to show a live preview in a TextureView, zoom it by pinch on the back
 * lens, and take one JPEG still that is written on a worker thread and reported through the
 * callback. The constructor picks a lens type, loads its sensor area and zoom limit into the
 * Scale, and registers the texture and touch listeners. Once the texture is available, setupCamera
 * picks a preview size and configureTransform fits it to the view. startPreView opens the device,
 * preview() builds the ImageReader, request builder and session, and updatePreView sends the
 * repeating request. startCamera pauses that repeat for one still capture.
 */
package cn.com.torromex.camera2.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.text.TextUtils;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Surface;
import android.view.TextureView;

import cn.com.torromex.camera2.base.ICamera;
import cn.com.torromex.camera2.callback.CallBack;
import cn.com.torromex.camera2.config.Camera2Type;
import cn.com.torromex.camera2.entity.Scale;
import cn.com.torromex.camera2.thread.ImageThread;
import cn.com.torromex.mobileshielduikit.util.CacheUtil;
import cn.com.torromex.camera2.view.TextureHelper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;

public class CameraAPI implements ICamera {

    /**
     * Holds the active sensor array and max digital zoom of the chosen lens; initCamera fills it,
     * the touch handler zooms it, and updatePreView reads its zoom rectangle.
     */
    private Scale mScale = new Scale();

    /**
     * True from startPreView until stopPreView; onOpened checks it so a device that finishes
     * opening after stopPreView is closed at once.
     */
    private boolean isPreView = false;
    /**
     * Only read when preview() builds the request, which is why openFlash restarts the preview to
     * apply a change.
     */
    private boolean isOpenFlash = false;
    /**
     * Set in onSurfaceTextureAvailable and cleared in onSurfaceTextureDestroyed; while false,
     * startPreView opens nothing and setCameraType skips resizing.
     */
    private boolean isTextureAvailable = false;

    private Activity mContext;
    private TextureView mTextureView;
    private CameraManager mCameraManager;
    private Camera2Type mCameraType;
    private CallBack mCallBack;
    private String mSavePath;

    /**
     * Set in onOpened and cleared by stopPreView; startCamera returns early while it is null.
     */
    private CameraDevice mCameraDevice;
    /**
     * Shared by every updatePreView call and read by startCamera to copy the current crop region
     * into the still request.
     */
    private CaptureRequest.Builder mPreViewBuilder;
    private CameraCaptureSession mPreViewSession;
    /**
     * Chosen by setupCamera; while null, preview() builds no session and configureTransform does
     * nothing.
     */
    private Size mPreviewSize;
    /**
     * Single-image JPEG reader sized to the preview, created anew in each preview() and closed in
     * stopPreView.
     */
    private ImageReader mImageReader;
    private Surface mPreviewSurface;

    /**
     * 后置摄像头方向偏移量
     */
    private static final SparseIntArray BACKORIENTATION = new SparseIntArray();

    /**
     * 前置摄像头方向偏移量
     */
    private static final SparseIntArray FRONTORIENTATION = new SparseIntArray();

    static {
        // Maps display rotation to the JPEG_ORIENTATION degrees for the back lens, e.g. ROTATION_0
        // (portrait) gives 90.
        BACKORIENTATION.append(Surface.ROTATION_0, 90);
        BACKORIENTATION.append(Surface.ROTATION_90, 0);
        BACKORIENTATION.append(Surface.ROTATION_180, 270);
        BACKORIENTATION.append(Surface.ROTATION_270, 180);

        // Front lens values differ only for ROTATION_0 (270) and ROTATION_180 (90); the 90 and 270
        // rows match the back table.
        FRONTORIENTATION.append(Surface.ROTATION_0, 270);
        FRONTORIENTATION.append(Surface.ROTATION_90, 0);
        FRONTORIENTATION.append(Surface.ROTATION_180, 90);
        FRONTORIENTATION.append(Surface.ROTATION_270, 180);
    }

    public CameraAPI(Activity context, TextureView textureView, CallBack callBack) {
        this.mContext = context;
        this.mCallBack = callBack;
        this.mTextureView = textureView;
        // 获取CameraManger
        this.mCameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        // 判断设备是否支持对应的摄像头，优先后置，其次前置，都不支持时使用随机摄像头
        if (isSupport(Camera2Type.BACK)) {
            mCameraType = Camera2Type.BACK;
        } else if (isSupport(Camera2Type.FRONT)) {
            mCameraType = Camera2Type.FRONT;
        } else {
            mCameraType = Camera2Type.RANDOM;
        }
        // 初始化TextureView
        initTexture();
        // 初始化相机
        initCamera();
    }

    /**
     * 初始化相机对象
     */
    private void initCamera() {
        // Walks the camera ids and stops at the first whose facing matches mCameraType (RANDOM
        // takes the first id), copying its active array and max zoom into mScale. If nothing
        // matches, mScale keeps its earlier values; exceptions are printed and swallowed.
        try {
            String[] cameraList = mCameraManager.getCameraIdList();
            for (String id : cameraList) {
                CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(id);
                Integer mCameraId = characteristics.get(CameraCharacteristics.LENS_FACING);
                switch (mCameraType) {
                    case BACK:
                        // 后置
                        if (CameraCharacteristics.LENS_FACING_BACK == mCameraId) {
                            mScale.setRect(new Rect(characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)));
                            Float max = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
                            mScale.init(max);
                            return;
                        }
                        break;
                    case FRONT:
                        // 前置
                        if (CameraCharacteristics.LENS_FACING_FRONT == mCameraId) {
                            mScale.setRect(new Rect(characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)));
                            Float max = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
                            mScale.init(max);
                            return;
                        }
                        break;
                    case RANDOM:
                        // 随机
                        mScale.setRect(new Rect(characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE)));
                        Float max = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
                        mScale.init(max);
                        return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取对应类型的摄像头ID
     */
    public String getCameraId(Camera2Type type) {
        // Returns the first id whose facing matches type, or for RANDOM the first id listed.
        // Returns null when nothing matches or any lookup throws, which isSupport then reads as
        // unsupported.
        try {
            String[] cameraList = mCameraManager.getCameraIdList();
            for (String id : cameraList) {
                CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(id);
                int mCameraId = characteristics.get(CameraCharacteristics.LENS_FACING);
                switch (type) {
                    case BACK:
                        // 后置
                        if (CameraCharacteristics.LENS_FACING_BACK == mCameraId) {
                            return id;
                        }
                        break;
                    case FRONT:
                        // 前置
                        if (CameraCharacteristics.LENS_FACING_FRONT == mCameraId) {
                            return id;
                        }
                        break;
                    case RANDOM:
                        // 随机
                        return id;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 初始化TextureView
     */
    private void initTexture() {
        // The preview is not started here; it starts when startPreView is next called, e.g. from
        // onResume, once isTextureAvailable is true.
        TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // setupCamera must run before configureTransform because the transform reads the
                // mPreviewSize it sets.
                setupCamera(width, height);
                configureTransform(width, height);
                isTextureAvailable = true;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                isTextureAvailable = false;
                // Returning false leaves releasing the SurfaceTexture to the app instead of the
                // view.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        };
        this.mTextureView.setSurfaceTextureListener(surfaceTextureListener);
        // Each touch goes through the TextureHelper singleton with a fresh scale proxy, and its
        // onTouchEvent result becomes the listener's return value. Zoom changes reach the preview
        // only on the back lens.
        this.mTextureView.setOnTouchListener((view, motionEvent) -> {
            // 处理TextureView触摸事件
            return TextureHelper.getInstance().setScaleProxy(scale -> {
                // 仅对后置摄像头生效
                if (mCameraType != Camera2Type.BACK) {
                    return;
                }
                // 调整变焦区域
                mScale.zoom(scale);
                // 刷新预览
                updatePreView();
            }).onTouchEvent(motionEvent);
        });
    }

    @Override
    public void onPause() {
        // Tied to the host lifecycle; onResume opens nothing until the texture listener has fired.
        stopPreView();
    }

    @Override
    public void onResume() {
        startPreView();
    }

    @Override
    public boolean isSupport(Camera2Type camera2Type) {
        // True when getCameraId finds an id; a lookup failure also yields false.
        return !TextUtils.isEmpty(getCameraId(camera2Type));
    }

    @Override
    public Camera2Type getCameraType() {
        return this.mCameraType;
    }

    @Override
    public void setCameraType(Camera2Type camera2Type) {
        // Only changes the type while the current one is not RANDOM, so a constructor fallback to
        // RANDOM stays fixed. The new type then gets fresh zoom data, a new preview size and
        // transform if the texture exists, and a reopened device if previewing.
        if (mCameraType != Camera2Type.RANDOM) {
            this.mCameraType = camera2Type;
            // 重新初始化相机数据
            initCamera();
            if (isTextureAvailable) {
                setupCamera(mTextureView.getWidth(), mTextureView.getHeight());
                configureTransform(mTextureView.getWidth(), mTextureView.getHeight());
            }
            // 如果已经在预览，重新开启摄像头
            if (isPreView) {
                stopPreView();
                startPreView();
            }
        }
    }

    @Override
    public void openFlash(boolean openFlash) {
        // Flash is ignored on any lens but the back one.
        if (mCameraType != Camera2Type.BACK) {
            return;
        }
        this.isOpenFlash = openFlash;
        if (isPreView) {
            stopPreView();
            startPreView();
        }
    }

    @Override
    public void startPreView() {
        // isPreView is set before openCamera because onOpened checks it. With a null handler, the
        // callbacks run on the calling thread's looper.
        try {
            if (isTextureAvailable) {
                isPreView = true;
                String cameraId = getCameraId(mCameraType);
                mCameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
                    @SneakyThrows
                    @Override
                    public void onOpened(CameraDevice cameraDevice) {
                        // stopPreView ran while the open was pending, so this device is closed
                        // rather than kept.
                        if (!isPreView) {
                            cameraDevice.close();
                            return;
                        }
                        mCameraDevice = cameraDevice;
                        preview();
                    }

                    @Override
                    public void onDisconnected(CameraDevice cameraDevice) {
                    }

                    @Override
                    public void onError(CameraDevice cameraDevice, int error) {
                    }
                }, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopPreView() {
        // Clears isPreView first so a pending onOpened closes its device, then closes session,
        // device and reader and nulls each, making a second call harmless.
        isPreView = false;
        if (mPreViewSession != null) {
            mPreViewSession.close();
            mPreViewSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
    }

    @Override
    public void setSavePath(String savePath) {
        this.mSavePath = savePath;
    }

    @Override
    public void startCamera() {
        if (mCameraDevice == null) {
            return;
        }
        try {
            // The still request targets both the preview surface and the reader, so the preview
            // stays fed during the capture.
            CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            Display display = mContext.getWindowManager().getDefaultDisplay();
            int rotation = display.getRotation();
            builder.addTarget(mPreviewSurface);
            builder.addTarget(mImageReader.getSurface());
            // 获取纠正方向
            SparseIntArray array = Camera2Type.FRONT.equals(mCameraType) ? FRONTORIENTATION : BACKORIENTATION;
            // Orientation comes from the table for the current lens and the display rotation at
            // capture time.
            builder.set(CaptureRequest.JPEG_ORIENTATION, array.get(rotation));
            // 设置图片限制区域
            Rect zoomRect = mPreViewBuilder.get(CaptureRequest.SCALER_CROP_REGION);
            if (zoomRect != null) {
                builder.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);
            }
            // The repeating preview is stopped so the single capture runs alone;
            // onCaptureCompleted restarts it through updatePreView.
            mPreViewSession.stopRepeating();
            CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    // 重新开启预览
                    updatePreView();
                }
            };
            mPreViewSession.capture(builder.build(), captureCallback, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destory() {
        // Drops the context, manager and view after closing the camera; the other methods read
        // these fields, so this is the last call on the object.
        stopPreView();
        if (mCameraManager != null) {
            mCameraManager = null;
        }
        if (mContext != null) {
            mContext = null;
        }
        if (mTextureView != null) {
            mTextureView = null;
        }
    }

    /**
     * 设置相机数据
     */
    private void setupCamera(int width, int height) {
        // Sets mPreviewSize from the lens matching mCameraType. For FRONT and BACK the loop keeps
        // going, so the last matching id wins; RANDOM uses the first id with a facing value and
        // returns.
        try {
            String[] cameraList = mCameraManager.getCameraIdList();
            for (String id : cameraList) {
                CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(id);
                Integer mCameraId = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (null != mCameraId) {
                    if (mCameraType == Camera2Type.FRONT) {
                        // 预览尺寸
                        if (CameraCharacteristics.LENS_FACING_FRONT == mCameraId) {
                            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                            mPreviewSize = getOptimalSize(map.getOutputSizes(SurfaceTexture.class), width, height);
                        }
                    }
                    if (mCameraType == Camera2Type.BACK) {
                        // 预览尺寸
                        if (CameraCharacteristics.LENS_FACING_BACK == mCameraId) {
                            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                            mPreviewSize = getOptimalSize(map.getOutputSizes(SurfaceTexture.class), width, height);
                        }
                    }
                    if (mCameraType == Camera2Type.RANDOM) {
                        // 预览尺寸
                        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                        mPreviewSize = getOptimalSize(map.getOutputSizes(SurfaceTexture.class), width, height);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Configures the necessary {@link Matrix} transformation to `mTextureView`.
     * This method should be called after the camera preview size is determined
     * and also the size of `mTextureView` is fixed.
     *
     * @param viewWidth  The width of `mTextureView`
     * @param viewHeight The height of `mTextureView`
     */
    private void configureTransform(int viewWidth, int viewHeight) {
        // Returns early until setupCamera has chosen a preview size.
        if (null == this.mTextureView || null == this.mPreviewSize) {
            return;
        }
        Display display = this.mContext.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        // The buffer rectangle swaps the preview width and height.
        RectF bufferRect = new RectF(0, 0, this.mPreviewSize.getHeight(), this.mPreviewSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        // In landscape, the view is mapped onto the swapped buffer, scaled by the larger ratio so
        // it covers the view, then rotated. E.g. view 2000x1000 and preview 1600x900 give
        // max(1000/900≈1.11, 2000/1600=1.25)=1.25.
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            float scale = Math.max(
                    (float) viewHeight / this.mPreviewSize.getHeight(),
                    (float) viewWidth / this.mPreviewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            // ROTATION_90 (1) gives 90*(1-2) = -90 degrees; ROTATION_270 (3) gives 90.
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        } else if (Surface.ROTATION_180 == rotation) {
            // ROTATION_180 only rotates; ROTATION_0 leaves the identity matrix.
            matrix.postRotate(180, centerX, centerY);
        }
        this.mTextureView.setTransform(matrix);
    }

    /**
     * 获取合适的摄像头尺寸
     */
    private Size getOptimalSize(Size[] sizes, int width, int height) {
        // Keeps sizes at least as large as the view, swapping the view's sides when it is
        // portrait. E.g. view 1080x1920 needs width ≥1920 and height ≥1080, so from 1280x720,
        // 1920x1080 and 3840x2160 it keeps the last two.
        List<Size> mSize = new ArrayList<>();
        for (Size size : sizes) {
            if (width > height) {
                if (size.getWidth() >= width && size.getHeight() >= height) {
                    mSize.add(size);
                }
            } else {
                if (size.getWidth() >= height && size.getHeight() >= width) {
                    mSize.add(size);
                }
            }
        }
        if (mSize.size() > 0) {
            // Picks the smallest area among candidates (1920x1080 in the example). Areas are
            // computed as long so the product cannot overflow, and signum turns the difference
            // into a comparator result.
            return Collections.min(mSize, (lhs, rhs) -> Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight()));
        }
        // When no size is large enough, the first size the camera lists is used.
        return sizes[0];
    }

    /**
     * Creates a new {@link CameraCaptureSession} for camera preview.
     */
    private void preview() throws Exception {
        // preview() needs setupCamera to have run; without a size, no session is built.
        if (mPreviewSize == null) {
            return;
        }
        // Set up ImageReader
        mImageReader = ImageReader.newInstance(mPreviewSize.getWidth(), mPreviewSize.getHeight(), ImageFormat.JPEG, 1);
        mImageReader.setOnImageAvailableListener(imageReader -> {
            // acquireLatestImage drops any older buffered frame; JPEG data sits in the single
            // plane.
            Image image = imageReader.acquireLatestImage();
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            // 拼接ImagePath
            String savePath = TextUtils.isEmpty(mSavePath) ? CacheUtil.getImageRandomPath(mContext) : mSavePath;
            // 生成照片
            new ImageThread(bytes, savePath, s -> {
                mCallBack.callBack(s, savePath);
            }).start();
            image.close();
            // One photo ends the session: stopPreView closes the session, device and reader.
            stopPreView();
        }, null);
        // 获取预览画面
        SurfaceTexture texture = mTextureView.getSurfaceTexture();
        // The buffer size matches the chosen preview size, which the math in configureTransform
        // assumes.
        texture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
        this.mPreviewSurface = new Surface(texture);
        // 创建CaptureRequest
        this.mPreViewBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        this.mPreViewBuilder.addTarget(this.mPreviewSurface);
        this.mPreViewBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
        this.mPreViewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
        // Continuous-picture autofocus with an idle trigger keeps focus adjusting without an
        // explicit focus request.
        this.mPreViewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        // 是否支持并打开闪光灯
        if (this.isOpenFlash && Camera2Type.BACK.equals(mCameraType)) {
            // TORCH keeps the light on for the whole preview rather than firing only at capture.
            this.mPreViewBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
        } else {
            this.mPreViewBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        }
        // Here, we create a CameraCaptureSession for camera preview.
        this.mCameraDevice.createCaptureSession(Arrays.asList(this.mPreviewSurface, mImageReader.getSurface()),
                new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(CameraCaptureSession cameraCaptureSession) {
                        // When the session is ready, we start displaying the preview.
                        mPreViewSession = cameraCaptureSession;
                        // The session is stored before updatePreView because that method sends its
                        // request through mPreViewSession.
                        updatePreView();
                    }

                    @Override
                    public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                    }
                }, null);
    }

    /**
     * Rebuilds the request from the shared builder on every call, so the latest zoom takes effect;
     * only the back lens gets a crop region. Any exception is printed and swallowed.
     */
    private void updatePreView() {
        try {
            // 后置摄像头设置变焦区域
            if (mCameraType == Camera2Type.BACK) {
                this.mPreViewBuilder.set(CaptureRequest.SCALER_CROP_REGION, mScale.getZoomRect());
            }
            this.mPreViewSession.setRepeatingRequest(mPreViewBuilder.build(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
