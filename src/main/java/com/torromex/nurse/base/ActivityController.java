/*
 * Keeps one registry of live activities for the whole process, keyed by class name, so any code
 * can look up, check for, or finish open screens. BaseActivity adds each instance in onCreate and
 * removes it in onDestroy, so the map tracks the screens that exist between those two callbacks.
 * Only one instance per class name is held, and a later instance of the same class replaces the
 * earlier entry.
 */
package com.torromex.nurse.base;

import android.util.ArrayMap;

import java.util.Map;

public class ActivityController {
    /**
     * Created eagerly; newInstance hands back this same object on every call rather than building
     * a new one.
     */
    private final static ActivityController controller = new ActivityController();
    /**
     * Keys come from getClass().getName(), so callers must pass the fully qualified class name to
     * the lookups below.
     */
    private final Map<String, BaseActivity> activities = new ArrayMap<>();

    public static ActivityController newInstance() {
        return controller;
    }

    public void add(BaseActivity activity){
        this.activities.put(activity.getClass().getName(), activity);
    }

    /**
     * Removes by class name only when the entry is this instance, so a newer instance of the same
     * class that replaced this one stays.
     */
    public void remove(BaseActivity activity){
        String name = activity.getClass().getName();
        if(this.activities.get(name) == activity){
            this.activities.remove(name);
        }
    }

    /**
     * Only calls finish; each entry leaves the map later, when that activity's onDestroy runs
     * remove.
     */
    public void removeAll(){
        for(Map.Entry<String, BaseActivity> entry : activities.entrySet()) {
            activities.get(entry.getKey()).finish();
        }
    }

    public void removeAllExceptOne(String className){
        for(Map.Entry<String, BaseActivity> entry : activities.entrySet()) {
            if (!entry.getKey().equals(className)) {
                activities.get(entry.getKey()).finish();
            }
        }
    }

    /**
     * Map keys are unique, so at most one entry can match and the result equals a key lookup.
     */
    public boolean hasActivity(String className){
        boolean hasActivity = false;
        for(Map.Entry<String, BaseActivity> entry : activities.entrySet()) {
            if (entry.getKey().equals(className)) {
                hasActivity = true;
            }
        }
        return hasActivity;
    }

    public BaseActivity getActivity(String className){
        BaseActivity mActivity = null;
        for(Map.Entry<String, BaseActivity> entry : activities.entrySet()) {
            if (entry.getKey().equals(className)) {
                mActivity = entry.getValue();
            }
        }
        return mActivity;
    }

    public Map<String, BaseActivity> getActivities(){
        return activities;
    }

}
