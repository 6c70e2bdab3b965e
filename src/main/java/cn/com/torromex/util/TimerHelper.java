/*
 * Runs a ticking counter or a one-shot delay through RxJava and sends the callbacks to an
 * OnTimerListener. interval ticks every 100 ms, starting at once, adds 100 to mValue on each tick
 * and reports it, then ends when mValue reaches duration. timer fires once after the given delay.
 * Both store their subscription in the static mDisposable, so stop or pause cancels the latest
 * one. When a subscription ends, it calls destroy only if it is still the latest one, so an older
 * timer that finishes does not cancel a newer one.
 */
package cn.com.torromex.util;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Predicate;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class TimerHelper {
    private static TimerHelper mInstance;
    private static Disposable mDisposable;
    /**
     * Tick period in mTimeUnit, and also the step added to mValue on each tick.
     */
    private final int mPeriod = 100;              //周期
    private final TimeUnit mTimeUnit = TimeUnit.MILLISECONDS;
    private int mValue = 0;
    private TimerHelper() {
    }

    public static TimerHelper getInstance() {
        // Holding the class lock means two threads can't create two instances.
        synchronized (TimerHelper.class) {
            if (mInstance == null) {
                mInstance = new TimerHelper();
            }
        }
        return mInstance;
    }

    //销毁
    public void destroy() {
        // Cancels the tracked subscription and then clears the singleton, so the next getInstance
        // creates a new one.
        stop();
        mInstance = null;
    }

    //停止
    public void stop() {
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    /**
     * Returns the count reached so far and cancels the current subscription; unlike stop, it keeps
     * the reference in mDisposable. Passing the returned value as start to interval continues
     * counting from there.
     */
    public int pause() {
        int value = mValue;
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        return value;
    }

    public void interval(int duration, int start, OnTimerListener onIntervalListener) {
        // Sets the starting count; with start 0 and duration 1000, the predicate raises mValue to
        // 1000 on the tenth tick and the stream completes after that tick.
        mValue = start;

        Observable.interval(0, mPeriod, mTimeUnit)
                .takeUntil(new Predicate<Long>() {
                    @Override
                    public boolean test(Long aLong) throws Throwable {
                        return (mValue += mPeriod) >= duration;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    // This subscription is kept so the end handlers can compare it with
                    // mDisposable, which any later interval or timer call overwrites.
                    private Disposable mOwn;

                    @Override
                    public void onSubscribe(Disposable d) {
                        mOwn = d;
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        onIntervalListener.onNext(mValue);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Listeners receive onNext and onFinish on the main thread; the counter
                        // resets and the singleton is dropped after completion unless a newer
                        // subscription is tracked.
                        onIntervalListener.onFinish(true, true, e.toString());
                        mValue = 0;
                        if (mDisposable == mOwn) destroy();
                    }

                    @Override
                    public void onComplete() {
                        onIntervalListener.onFinish(false, true, "成功");
                        mValue = 0;
                        if (mDisposable == mOwn) destroy();
                    }
                });
    }

    public void timer(int time, TimeUnit timeUnit, OnTimerListener onTimerListener) {
        // Emits one item after the delay and then completes; onNext is empty, so the listener only
        // receives onFinish. This subscription also replaces mDisposable, so while it is tracked,
        // stop cancels this timer and not an interval that is still running.
        Observable.timer(time, timeUnit)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    private Disposable mOwn;

                    @Override
                    public void onSubscribe(Disposable d) {
                        mOwn = d;
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        onTimerListener.onFinish(true, true, e.toString());
                        if (mDisposable == mOwn) destroy();
                    }

                    @Override
                    public void onComplete() {
                        // On success errMsg carries "成功", and isError is false.
                        onTimerListener.onFinish(false, true, "成功");
                        if (mDisposable == mOwn) destroy();
                    }
                });
    }
}
