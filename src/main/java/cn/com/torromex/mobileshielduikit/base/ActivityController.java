/*
 * Keeps one process-wide registry of live BaseActivity objects, keyed by each object's class name,
 * so a later add for the same class replaces the earlier entry. BaseActivity adds itself in
 * onCreate and removes itself in onDestroy. The bulk methods only call finish on registered
 * activities; each entry leaves the map later, through that activity's own onDestroy.
 */
package cn.com.torromex.mobileshielduikit.base;

import android.util.ArrayMap;

import java.util.Map;

public class ActivityController {
    /**
     * The single shared instance; newInstance hands back this object on every call and never
     * builds another.
     */
    private static final ActivityController controller = new ActivityController();
    /**
     * Key is getClass().getName(), so two instances of one class occupy a single slot and only the
     * most recently added one is reachable.
     */
    private final Map<String, BaseActivity> activities = new ArrayMap<>();

    public static ActivityController newInstance() {
        return controller;
    }

    public void add(BaseActivity activity) {
        activities.put(activity.getClass().getName(), activity);
    }

    /**
     * Removes by class name only when the entry is this instance, so destroying an older instance
     * of a class keeps the newer one registered under that name.
     */
    public void remove(BaseActivity activity) {
        String name = activity.getClass().getName();
        if (activities.get(name) == activity) {
            activities.remove(name);
        }
    }

    public void removeAll() {
        for (Map.Entry<String, BaseActivity> activityEntry : activities.entrySet()) {
            activities.get(activityEntry.getKey()).finish();
        }
    }

    /**
     * className must match a full class name, for example one from getClass().getName(); any other
     * string finishes every registered activity.
     */
    public void removeAllExceptOne(String className) {
        for (Map.Entry<String, BaseActivity> activityEntry : activities.entrySet()) {
            if (!activityEntry.getKey().equals(className)) {
                activities.get(activityEntry.getKey()).finish();
            }
        }
    }

    public boolean hasActivity(String className) {
        boolean isExist = false;
        for (Map.Entry<String, BaseActivity> activityEntry : activities.entrySet()) {
            if (activityEntry.getKey().equals(className)) {
                isExist = true;
            }
        }
        return isExist;
    }

    /**
     * Returns null when no key equals className.
     */
    public BaseActivity getActivity(String className) {
        BaseActivity activity = null;
        for (Map.Entry<String, BaseActivity> activityEntry : activities.entrySet()) {
            if (activityEntry.getKey().equals(className)) {
                activity = activityEntry.getValue();
            }
        }
        return activity;
    }

    public Map<String, BaseActivity> getActivities() {
        return activities;
    }
}
