/*
 * Template DialogFragment that spreads the BaseActivity pattern over fragment callbacks. onCreate
 * captures the host activity and runs beforeSetView, and onCreateView inflates the layout from
 * setResouceLayoutId. onViewCreated then calls initView, and onActivityCreated calls initData
 * followed by setListener. findView searches mContent, so it only works after a nonzero layout id
 * has been inflated. Only skipForResult is debounced here, and it starts activities through the
 * host activity.
 */
package cn.com.torromex.mobileshielduikit.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * 本类用于快速实现DialogFragment的功能<br>
 * 请继承本类来实现DialogFragment的功能
 */
public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Host activity captured in onCreate; null before that callback.
     */
    protected Activity mContext;
    public static final int mRequestCode = 10086;
    protected View mContent;
    private long mActionTime;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();

        beforeSetView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int id = setResouceLayoutId();
        if (id != 0) {
            // attachToRoot is false because the fragment framework adds the returned view itself.
            mContent = inflater.inflate(id, container, false);
        }
        // With id 0 mContent stays null and the default view is used, so findView must not be
        // called in that case.
        return mContent == null ? super.onCreateView(inflater, container, savedInstanceState) : mContent;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onViewCreated, so initData and setListener can use views prepared by
        // initView.
        initData();
        setListener();
    }

    /**
     * 根据控件获取id，然后强转为View类型
     *
     * @param id 控件id
     * @param <V> view类型
     * @return 返回具体的view对象
     */
    @SuppressWarnings("unchecked")
    protected <V extends View> V findView(@IdRes int id) {
        return (V) mContent.findViewById(id);
    }

    /**
     * 跳转到指定的Activity
     *
     * @param clazz 需要跳转到的Activity
     */
    public void skip(Class<?> clazz) {
        skip(clazz, null);
    }

    /**
     * 跳转到指定的Activity，并且携带数据
     *
     * @param clazz  需要跳转到的Activity
     * @param bundle 需要携带的数据
     */
    public void skip(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(mContext, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // No one-second debounce here, unlike skip in BaseActivity.
        startActivity(intent);
    }

    /**
     * 跳转到指定的Activity，需要返回结果
     *
     * @param clazz 需要跳转到的Activity
     */
    public void skipForResult(Class<?> clazz) {
        skipForResult(mRequestCode, clazz, null);
    }

    /**
     * 跳转到指定的Activity，需要返回结果，并携带本身的数据
     *
     * @param clazz  需要跳转到的Activity
     * @param bundle 需要携带的数据
     */
    public void skipForResult(Class<?> clazz, Bundle bundle) {
        skipForResult(mRequestCode, clazz, bundle);
    }

    /**
     * 跳转到指定的Activity，需要返回结果
     *
     * @param requestCode 回调requestCode
     * @param clazz       需要跳转的Activity
     */
    public void skipForResult(int requestCode, Class<?> clazz) {
        skipForResult(requestCode, clazz, null);
    }

    /**
     * 跳转到指定的Activity，需要返回结果，并携带数据
     *
     * @param requestCode 回调requestCode
     * @param clazz       需要跳转的Activity
     * @param bundle      需要携带的数据
     */
    public void skipForResult(int requestCode, Class<?> clazz, Bundle bundle) {
        // Without Math.abs, a clock that moves backward gives a negative difference, which also
        // counts as inside the one-second window.
        if (System.currentTimeMillis() - mActionTime < 1000) {
            return;
        }
        mActionTime = System.currentTimeMillis();
        Intent intent = new Intent(mContext, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Started through the host activity, so the result arrives in that activity's
        // onActivityResult, not in this fragment's.
        mContext.startActivityForResult(intent, requestCode);
    }

    /**
     * 设置Toast提示
     *
     * @param msg 提示消息的内容
     */
    public void toast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            // Posts to the host's UI thread, so it needs mContext to be set (after onCreate).
            mContext.runOnUiThread(() -> Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show());
        }
    }

    /**
     * .setContentView(layoutId);之前执行
     */
    protected void beforeSetView() {

    }

    /**
     * 设置ContentView
     *
     * @return 返回需要显示的布局的id
     */
    protected abstract int setResouceLayoutId();

    /**
     * 初始化View控件以及刷新View
     */
    protected abstract void initView();

    /**
     * 初始化数据并刷新数据
     */
    protected abstract void initData();

    /**
     * 设置全部的事件监听
     */
    protected abstract void setListener();
}
