/*
 * Application entry point. At process start it initialises BaseService with the application
 * context, logs the PID and heap figures, and registers callbacks that log each activity's
 * creation and destruction. Memory-pressure callbacks log a readable trim level and the current
 * heap usage through LogUtils under the tag AppLifecycle.
 */
package cn.com.torromex.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.com.torromex.BaseService;
import cn.com.torromex.util.LogUtils;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first, before any logging or activity callback. It gets the application context,
        // which lives as long as the process.
        BaseService.getInstance().init(getApplicationContext());
        
        // 记录应用启动
        LogUtils.info("AppLifecycle", "【进程启动】PID=" + android.os.Process.myPid());
        // Total and free memory are divided by 1024 to give KB, and maxMemory by 1024 twice to
        // give MB. Example: 268435456 bytes logs as 256MB.
        LogUtils.info("AppLifecycle", "【进程启动】堆内存信息: 总内存=" + 
            Runtime.getRuntime().totalMemory() / 1024 + "KB, " +
            "空闲内存=" + Runtime.getRuntime().freeMemory() / 1024 + "KB, " +
            "最大堆内存=" + Runtime.getRuntime().maxMemory() / 1024 / 1024 + "MB");
        
        // 注册生命周期回调，记录 Activity 创建和销毁
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // A non-null savedInstanceState means the activity is being recreated from saved
                // state.
                LogUtils.info("AppLifecycle", "【Activity创建】" + activity.getClass().getSimpleName() + 
                    ", PID=" + android.os.Process.myPid() + 
                    ", savedInstanceState=" + (savedInstanceState != null ? "有" : "无"));
            }
            
            @Override
            public void onActivityDestroyed(Activity activity) {
                LogUtils.info("AppLifecycle", "【Activity销毁】" + activity.getClass().getSimpleName() + 
                    ", PID=" + android.os.Process.myPid());
            }
            
            // The remaining callbacks are required by the interface and do nothing.
            @Override
            public void onActivityStarted(Activity activity) {}
            
            @Override
            public void onActivityResumed(Activity activity) {}
            
            @Override
            public void onActivityPaused(Activity activity) {}
            
            @Override
            public void onActivityStopped(Activity activity) {}
            
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        });
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        String levelName;
        // Known trim levels map to labels; any other value is logged as its raw number.
        switch (level) {
            case TRIM_MEMORY_RUNNING_MODERATE:
                levelName = "RUNNING_MODERATE (设备内存开始不足，应用正在运行中)";
                break;
            case TRIM_MEMORY_RUNNING_LOW:
                levelName = "RUNNING_LOW (设备内存严重不足，应用正在运行中)";
                break;
            case TRIM_MEMORY_RUNNING_CRITICAL:
                levelName = "RUNNING_CRITICAL (设备内存极度不足，系统即将杀死后台进程，应用处于前台运行)";
                break;
            case TRIM_MEMORY_UI_HIDDEN:
                levelName = "UI_HIDDEN (应用UI不可见，即将进入后台)";
                break;
            case TRIM_MEMORY_BACKGROUND:
                levelName = "BACKGROUND (应用处于后台，且系统内存开始不足)";
                break;
            case TRIM_MEMORY_MODERATE:
                levelName = "MODERATE (应用处于后台，系统内存中等不足，进程被杀概率中等)";
                break;
            case TRIM_MEMORY_COMPLETE:
                levelName = "COMPLETE (应用处于后台，系统内存极低，进程是首批被杀对象)";
                break;
            default:
                levelName = "LEVEL=" + level;
                break;
        }
        // Used heap is total minus free, in KB. Example: total 8192KB and free 2048KB logs
        // 6144KB/8192KB.
        LogUtils.info("AppLifecycle", "【内存警告】onTrimMemory: " + levelName + 
            ", 当前堆内存: " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024 + "KB/" +
            Runtime.getRuntime().totalMemory() / 1024 + "KB");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtils.info("AppLifecycle", "【内存警告】onLowMemory: 系统内存极低，系统正在强力回收后台进程！");
    }
}
