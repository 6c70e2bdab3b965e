/*
 * Keeps a process-wide registry of live BaseActivity instances keyed by class name, so screens can
 * be looked up or finished by name. BaseActivity fills it in onCreate and empties it in onDestroy.
 * Only one instance per class is held, so adding a second instance replaces the first.
 */
package cn.com.torromex.mobile.shield.sdk.base;

import android.util.ArrayMap;

import java.util.Map;

public class ActivityController {
    /**
     * newInstance always returns this single instance, despite its name.
     */
    private static final ActivityController controller = new ActivityController();

    private final Map<String, BaseActivity> activities = new ArrayMap<>();

    public static ActivityController newInstance() {
        return controller;
    }

    public void add(BaseActivity activity) {
        activities.put(activity.getClass().getName(), activity);
    }

    /**
     * Removes by class name only when the entry is this instance, so destroying an older instance
     * keeps a newer one of the same class in the map.
     */
    public void remove(BaseActivity activity) {
        String name = activity.getClass().getName();
        if (activities.get(name) == activity) {
            activities.remove(name);
        }
    }

    public void removeAll() {
        for (Map.Entry<String, BaseActivity> entity : activities.entrySet()) {
            // Only calls finish. Each entry leaves the map later, when that activity's onDestroy
            // calls remove.
            activities.get(entity.getKey()).finish();
        }
    }

    /**
     * name is compared with the fully qualified class name used as the key, as produced by
     * getClass().getName().
     */
    public void removeAllExceptOne(String name) {
        for (Map.Entry<String, BaseActivity> entity : activities.entrySet()) {
            if (!entity.getKey()
                    .equals(name)) {
                activities.get(entity.getKey())
                        .finish();
            }
        }
    }

    public boolean hasActivity(String name) {
        boolean status = false;
        for (Map.Entry<String, BaseActivity> entity : activities.entrySet()) {
            if (entity.getKey()
                    .equals(name)) {
                status = true;
            }
        }
        return status;
    }

    /**
     * Returns null when no entry has that name.
     */
    public BaseActivity getActivity(String name) {
        BaseActivity activity = null;
        for (Map.Entry<String, BaseActivity> entity : activities.entrySet()) {
            if (entity.getKey()
                    .equals(name)) {
                activity = entity.getValue();
            }
        }
        return activity;
    }

    /**
     * Returns the live map itself, so changes made through it change the registry.
     */
    public Map<String, BaseActivity> getActivities() {
        return activities;
    }
}
