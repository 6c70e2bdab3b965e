package sccaa;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * 升级检查任务的基类：sccab() 启动；sccac() 在主线程先执行，
 * sccaa() 在带 Looper 的后台线程执行（其中可以弹 Toast），结果交给主线程的 sccaa(String)
 */
public abstract class sccaa_2 {
    protected final Context mContext;

    public sccaa_2(Context context) {
        this.mContext = context;
    }

    /**
     * 后台工作，返回结果
     */
    public abstract String sccaa();

    /**
     * 主线程处理结果
     */
    public abstract void sccaa(String result);

    /**
     * 开始前的主线程回调
     */
    public abstract void sccac();

    /**
     * 启动任务
     */
    public void sccab() {
        Handler main = new Handler(Looper.getMainLooper());
        HandlerThread thread = new HandlerThread("AppUpgrade");
        thread.start();
        Handler worker = new Handler(thread.getLooper());
        main.post(() -> {
            sccac();
            worker.post(() -> {
                String result = null;
                try {
                    result = sccaa();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    thread.quitSafely();
                }
                String finalResult = result;
                main.post(() -> sccaa(finalResult));
            });
        });
    }
}
