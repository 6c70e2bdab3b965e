package com.torromex.nurse.view;

import android.view.View;

/**
 * Drops clicks that arrive within 1000 ms of the last accepted one and forwards the rest to
 * throttle. The timestamp is per listener instance and starts at 0, so the first click always
 * passes; Math.abs also lets a click through after the clock jumps back by a second or more.
 */
public abstract class SccaOnClickListener implements View.OnClickListener {

    // 重复执行时间的最短间隔
    private static final int MIN_EXECUTE_TIME = 1000;

    private long mActionTime;

    @Override
    public void onClick(View v) {
        long curTime = System.currentTimeMillis();
        if (Math.abs(curTime - mActionTime) < MIN_EXECUTE_TIME) {
            return;
        }

        mActionTime = System.currentTimeMillis();
        throttle(v);
    }

    protected abstract void throttle(View v);

}
