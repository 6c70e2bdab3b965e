package cn.com.torromex.base;

import android.util.ArrayMap;

import java.util.Map;

//Activity管理器
public class ActivityController {

    /**
     * A single eagerly built instance, so every activity registers into the same map.
     */
    private static final ActivityController controller = new ActivityController();
    /**
     * The map is keyed by class name, so a second instance of the same activity class replaces the
     * first entry, and only the last one registered is tracked.
     */
    private final Map<String, BaseActivity> activities = new ArrayMap<>();

    /**
     * Despite its name, this returns the shared singleton and never builds a new one.
     */
    public static ActivityController newInstance() {
        return controller;
    }

    //   添加Activity
    public void add(BaseActivity activity) {
        activities.put(activity.getClass().getName(), activity);
    }


    /**
     * 删除Activity
     */
    public void remove(BaseActivity activity) {
        // Removes by class name only when the entry is this instance, so destroying an older
        // instance keeps a newer instance of the same class that replaced it.
        String name = activity.getClass().getName();
        if (activities.get(name) == activity) {
            activities.remove(name);
        }
    }

    /**
     * 退出程序
     */
    public void removeAll() {
        // Entries are not removed here; each activity drops its own entry later through onDestroy,
        // after finish takes effect.
        for (Map.Entry<String, BaseActivity> entry : activities.entrySet()) {
            activities.get(entry.getKey()).finish();
        }
    }

    /**
     * 退出除一个Activity外其他所有
     *
     * @param exceptClassName 包含路径的类名
     */
    public void removeAllExceptOne(String exceptClassName) {
        // exceptClassName must be the fully qualified name, because keys come from
        // getClass().getName().
        for (Map.Entry<String, BaseActivity> entry : activities.entrySet()) {

            if (!entry.getKey().equals(exceptClassName)) {
                activities.get(entry.getKey()).finish();
            }
        }
    }

    /**
     * 判断某Activity是否存在
     *
     * @param checkClassName 包含路径的类名
     */
    public boolean hasActivity(String checkClassName) {

        boolean result = false;
        for (Map.Entry<String, BaseActivity> entry : activities.entrySet()) {
            if (entry.getKey().equals(checkClassName)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 得到某个Activity对象
     *
     * @param className 包含路径的类名
     */
    public BaseActivity getActivity(String className) {
        BaseActivity result = null;
        for (Map.Entry<String, BaseActivity> entry : activities.entrySet()) {
            if (entry.getKey().equals(className)) {
                result = entry.getValue();
            }
        }

        return result;
    }

    /**
     * 得到所有的Activity
     */
    public Map<String, BaseActivity> getActivities() {
        // This returns the live map, so changes made by callers affect the registry itself.
        return activities;
    }
}
