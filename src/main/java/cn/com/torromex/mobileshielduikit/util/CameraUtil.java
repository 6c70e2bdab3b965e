/*
 * Starts system activities to take a photo, record a video or pick an image. Each uses its own
 * request code, 101, 102 or 103, which the calling Activity must match in onActivityResult. Photo
 * and video output goes to a fresh random file in the CacheUtil folders. The path is returned so
 * the caller can read that file once the result arrives.
 */
package cn.com.torromex.mobileshielduikit.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

public class CameraUtil {
    public static String openCamera(Activity mContext) {
        // 启动系统照相机
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 创建拍摄照片的保存路径
        File uri = new File(CacheUtil.getImageRandomPath(mContext));
        // From Android 7.0 (API 24), file URIs passed to other apps are rejected, so a content URI
        // from FileProvider is used there.
        Uri photoUri = null;
        // 在7.0以上版本使用FileProvider类创建Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 文件FileProvider的路径需要手动创建在AndroidMainfest.xml中，authorities设置为公有标识符
            photoUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", uri);
        } else {
            // The plain file URI is only used below API 24.
            photoUri = Uri.fromFile(uri);
        }
        // The camera app writes the full-size capture to this URI; without EXTRA_OUTPUT only a
        // thumbnail comes back in the result Intent.
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        mContext.startActivityForResult(openCameraIntent, 101);
        // The path is only filled once the camera app saves the capture.
        return uri.getAbsolutePath();
    }

    public static String openVideo(Activity mContext) {
        // 启动系统录像
        Intent openCameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // 创建拍摄视频的保存路径
        File uri = new File(CacheUtil.getVideoRandomPath(mContext));
        Uri videoUri = null;
        // 在7.0以上版本使用FileProvider类创建Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 文件FileProvider的路径需要手动创建在AndroidMainfest.xml中，authorities设置为公有标识符
            videoUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", uri);
        } else {
            videoUri = Uri.fromFile(uri);
        }
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
        // Code 102 tells the video result apart from the photo result in onActivityResult.
        mContext.startActivityForResult(openCameraIntent, 102);
        return uri.getAbsolutePath();
    }


    /**
     * 打开系统相册
     * @param mContext
     */
    public static void openAlbum(Activity mContext) {
        Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
        openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // No path is returned; the chosen image arrives as a Uri in the result Intent under code
        // 103.
        mContext.startActivityForResult(openAlbumIntent, 103);
    }
}
