/*
 * Counts taps that each come within timeInterval of the one before and returns true once the run
 * goes past targetClickCount. Every detectClick call reads the clock, restarts the count at 1
 * after a longer gap or adds one otherwise, and stores the time. The count is not reset after a
 * true result, so further quick taps keep returning true.
 */
package cn.com.torromex.util;

/**
 * 连续点击检测器
 */

public class MultiClickDetector {

    /**
     * 默认连击时间间隔
     */
    private static final long DEFAULT_TIME_INTERVAL = 500L;

    /**
     * 上次点击时间
     */
    private long lastClickTime;
    /**
     * 连击事件序列
     */
    private int clickCount;
    /**
     * 目标连击序列，即大于目标序列会返回true
     */
    private int targetClickCount;

    /**
     * 连击间隔时间
     */
    private long timeInterval;

    /**
     * 构造函数,使用默认的500ms间隔
     *
     * @param targetClickCount 目标序列点击
     */
    public MultiClickDetector(int targetClickCount) {
        this(targetClickCount, DEFAULT_TIME_INTERVAL);
    }

    /**
     * 构造函数
     *
     * @param targetClickCount 目标序列点击
     * @param timeInterval     连击间隔
     */
    public MultiClickDetector(int targetClickCount, long timeInterval) {
        this.targetClickCount = targetClickCount;
        this.timeInterval = timeInterval;
    }

    /**
     * 检测点击
     *
     * @return 如果超过指定次数，返回true；否则返回false
     */
    public boolean detectClick() {
        boolean isTargetClickCount = true;
        try {
            long currentTimeMillis = System.currentTimeMillis();
            long diffTime = currentTimeMillis - lastClickTime;
            // On the very first call lastClickTime is 0, so the gap is the whole epoch time and
            // counting starts at 1; a gap exactly equal to the interval still counts as
            // consecutive.
            if (diffTime > timeInterval) {
                // 超过规定间隔时间，则重新计数
                clickCount = 1;
            } else {
                // 处于有效时间段内，叠加
                clickCount++;
            }
            lastClickTime = currentTimeMillis;
            // The count must be strictly above the target: with a target of 3 and taps 200 ms
            // apart, the counts are 1, 2, 3, 4 and only the fourth tap returns true.
            if (clickCount <= targetClickCount) {
                isTargetClickCount = false;
            }
        } catch (Exception e) {

        }

        return isTargetClickCount;
    }

}
