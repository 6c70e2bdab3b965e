package cn.com.torromex.app_upgrade;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * 升级检查任务的基类：execute() 启动；onPreExecute() 在主线程先执行，
 * doInBackground() 在带 Looper 的后台线程执行（其中可以弹 Toast），结果交给主线程的 onPostExecute(String)
 */
public abstract class UpgradeTask {
    protected final Context mContext;

    public UpgradeTask(Context context) {
        this.mContext = context;
    }

    /**
     * 后台工作，返回结果
     */
    public abstract String doInBackground();

    /**
     * 主线程处理结果
     */
    public abstract void onPostExecute(String result);

    /**
     * 开始前的主线程回调
     */
    public abstract void onPreExecute();

    /**
     * 启动任务
     */
    public void execute() {
        Handler main = new Handler(Looper.getMainLooper());
        HandlerThread thread = new HandlerThread("AppUpgrade");
        thread.start();
        Handler worker = new Handler(thread.getLooper());
        main.post(() -> {
            onPreExecute();
            worker.post(() -> {
                String result = null;
                try {
                    result = doInBackground();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    thread.quitSafely();
                }
                String finalResult = result;
                main.post(() -> onPostExecute(finalResult));
            });
        });
    }
}
