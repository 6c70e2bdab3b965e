package cn.com.torromex.util;

/**
 * 描述:定时器监听
 */
public abstract class OnTimerListener {

    /**
     * 计时当前值
     *
     * @param value 当前值
     */
    public void onNext(int value) {
    }

    //命令完成（正常或错误）
    public void onFinish(boolean isError, boolean isFinished, String errMsg) {
    }
}
