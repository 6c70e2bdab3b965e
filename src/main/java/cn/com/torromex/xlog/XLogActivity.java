/*
 * A screen that lists the files in the log directory returned by LogUtils, newest first, and
 * shares a tapped file through the system chooser. initData builds LogFileInfo records from the
 * directory listing and hands them to XLogAdapter; setListener then wires the adapter's item click
 * to shareLogFile. Sharing exposes the file through a FileProvider content URI and picks its MIME
 * type from the file extension.
 */
package cn.com.torromex.xlog;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import cn.com.torromex.R;
import cn.com.torromex.base.BaseActivity;
import cn.com.torromex.util.LogUtils;
import cn.com.torromex.util.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XLogActivity extends BaseActivity {

    private ListView listView;
    private XLogAdapter xLogAdapter;
    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_xlog;
    }

    @Override
    protected void initView() {
        //设置状态栏颜色
        getWindow().setStatusBarColor(Color.WHITE);

        //设置状态栏字体颜色
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setTitle("本地日志");
        listView = findView(R.id.xlog_lv);
    }

    @Override
    protected void initData() {
        xLogAdapter = new XLogAdapter(mContext);
        // The adapter is attached before the listing is read, so the list stays bound, with no
        // rows, when the directory is empty.
        listView.setAdapter(xLogAdapter);

        List<LogFileInfo> logFileInfos = getLogFileInfos();
        if (logFileInfos.isEmpty()){
            toast("暂无日志数据");
            return;
        }
        xLogAdapter.setData(logFileInfos);
    }

    private List<LogFileInfo> getLogFileInfos() {
        String logPath = LogUtils.getAvailableLogPath(mContext);
        File file = new File(logPath);
        // listFiles returns null when the path is not a readable directory; subdirectories are
        // listed too and become entries just like files.
        File[] files = file.listFiles();
        List<LogFileInfo> list = new ArrayList<>();
        // 日志目录不存在或不可读时返回空列表
        if (files == null) {
            return list;
        }
        for (File file1 : files) {
            LogFileInfo logFileInfo = new LogFileInfo();
            logFileInfo.setFilePath(file1.getAbsolutePath());
            logFileInfo.setFileName(file1.getName());
            logFileInfo.setFileSize(formatSize(file1.length()));
            logFileInfo.setLastModified(file1.lastModified());
            // Both the raw timestamp, used for sorting, and a formatted string, used for display,
            // are kept.
            logFileInfo.setLastModifiedStr(TimeUtil.getTime("yyyy-MM-dd HH:mm:ss",file1.lastModified()));
            list.add(logFileInfo);
        }

        // 按照最后修改时间降序排序（最新的在前）
        Collections.sort(list, (o1, o2) -> Long.compare(o2.getLastModified(), o1.getLastModified()));
        return list;
    }

    @Override
    protected void setListener() {
        // xLogAdapter is created in initData, so this method depends on initData having run first.
        addBackListener(false);
        xLogAdapter.setOnItemClickListener((view, position, item) -> {
            //分享日志
            shareLogFile(item);
        });
    }

    /**
     * Deletes only regular files in the log directory; subdirectories and their contents are left,
     * and any exception is printed rather than thrown.
     */
    private void clear() {
        try {
            String logPath = LogUtils.getAvailableLogPath(mContext);
            File folder = new File(logPath);
            File[] files = folder.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 分享日志文件
     */
    public void shareLogFile(LogFileInfo logFileInfo) {

        try {
            // A null record or path and a missing or directory path both end in the same toast,
            // before any URI is built.
            if (logFileInfo == null || logFileInfo.getFilePath() == null){
                toast("文件不存在");
                return;
            }
            // getUriForFile below throws IllegalArgumentException when the file lies outside the
            // provider's configured paths; the catch turns that into a toast.
            File file = new File(logFileInfo.getFilePath());
            if (!file.exists() || file.isDirectory()) {
                toast("文件不存在");
                return;
            }

            // 获取文件的Uri
            Uri fileUri = FileProvider.getUriForFile(
                    mContext,
                    mContext.getPackageName() + ".fileprovider", // 确保这个authority在AndroidManifest中正确配置
                    file
            );

            // 获取文件类型
            String mimeType = getMimeType(file);

            // 创建分享Intent
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(mimeType);
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
            // Grants the app picked in the chooser temporary read access to the content URI;
            // without it the receiver cannot open the file.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // 启动分享Activity
            mContext.startActivity(Intent.createChooser(shareIntent, "分享到"));

        } catch (Exception e) {
            toast("分享失败:" + e.toString());
        }
    }

    private String getMimeType(File file) {
        String fileName = file.getName().toLowerCase();

        if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (fileName.endsWith(".png")) {
            return "image/png";
        } else if (fileName.endsWith(".gif")) {
            return "image/gif";
        } else if (fileName.endsWith(".mp4")) {
            return "video/mp4";
        } else if (fileName.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (fileName.endsWith(".pdf")) {
            return "application/pdf";
        } else if (fileName.endsWith(".txt") || fileName.endsWith(".log")) {
            return "text/plain";
        } else if (fileName.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        } else if (fileName.endsWith(".zip")) {
            return "application/zip";
        } else {
            return "*/*"; // 通用类型
        }
    }


    /**
     * 根据文件大小格式化为单位（自动转换为B/KB/MB/GB）
     *
     * @param bytes 文件大小（字节）
     * @return 格式化后的大小字符串（保留2位小数）
     */
    public static String formatSize(long bytes) {
        // Binary units: 1536 bytes gives 1.50 KB and 5,242,880 gives 5.00 MB; String.format uses
        // the default locale, so the decimal separator may be a comma.
        if (bytes < 1024) {
            return bytes + " B";
        } else if (bytes < 1024 * 1024) {
            double kb = bytes / 1024.0;
            return String.format("%.2f KB", kb);
        } else if (bytes < 1024 * 1024 * 1024) {
            double mb = bytes / 1024.0 / 1024;
            return String.format("%.2f MB", mb);
        } else {
            double gb = bytes / 1024.0 / 1024 / 1024;
            return String.format("%.2f GB", gb);
        }
    }
}
