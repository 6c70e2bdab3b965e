/*
 * Click listener that passes a click on to throttle only if at least 1000 ms have passed since the
 * last accepted click.
 */
package cn.com.torromex.base;

import android.view.View;

/**
 * 防止点击过快 -- 防抖
 */
public abstract class SccaOnClickListener implements View.OnClickListener {

    private long mActionTime;

    @Override
    public void onClick(View view) {
        if (Math.abs(System.currentTimeMillis()-mActionTime)<1000)
            return;
        mActionTime=System.currentTimeMillis();
        throttle(view);
    }

    protected abstract void throttle(View view);
}
