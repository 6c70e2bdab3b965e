/*
 * Base fragment that mirrors BaseActivity. It splits setup across the lifecycle: beforeSetView
 * runs in onCreate, the layout is inflated in onCreateView, initView runs in onViewCreated, and
 * initData and setListener run in onActivityCreated. Views therefore exist before data loading
 * starts. It also offers navigation to other activities, header styling on the host window, and a
 * loading dialog posted through a Handler.
 */
package com.torromex.nurse.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.aries.ui.widget.progress.UIProgressView;
import com.torromex.nurse.R;

public abstract class BaseFragment extends Fragment {

    /**
     * Root view inflated from setResouceLayoutId. It stays null when that id is 0, and findView
     * then fails.
     */
    private View mContent;

    protected abstract int setResouceLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void setListener();

    protected  void beforeSetView() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so no view exists yet at this point.
        beforeSetView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int resouseId = setResouceLayoutId();
        if (resouseId != 0) {
            mContent = inflater.inflate(resouseId,container,false);
        }
        // With no layout id, this falls back to Fragment's default, which supplies no view.
        return mContent == null? super.onCreateView(inflater, container, savedInstanceState) : mContent;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        setListener();
    }


    protected <T extends View> T findView(int resouceId) {
        // Only valid after onCreateView has inflated mContent. The cast is unchecked, as in
        // BaseActivity.findView.
        return (T) mContent.findViewById(resouceId);
    }

    public static final int mRequestCode = 10086;

    private long mActionTime;

    /**
     * 跳转界面
     * @param clazz
     */
    public void skip(Class<?> clazz) {
        skip(clazz, null);
    }

    /**
     * 跳转界面
     * @param clazz
     */
    public void skip(Class<?> clazz, Bundle bundle) {
        // Unlike skipForResult, this method has no one-second repeat guard.
        Intent mIntent = new Intent(getActivity(), clazz);
        if (bundle != null) {
            mIntent.putExtras(bundle);
        }
        startActivity(mIntent);
    }

    /**
     * 跳转并请求返回值
     * @param clazz
     */
    public void skipForResult(Class<?> clazz) {
        skipForResult(mRequestCode,clazz,null);
    }

    /**
     * 跳转并请求返回值
     * @param clazz
     */
    public void skipForResult(Class<?> clazz, Bundle bundle) {
        skipForResult(mRequestCode,clazz,bundle);
    }

    /**
     * 跳转并请求返回值
     * @param clazz
     */
    public void skipForResult(int requestCode,Class<?> clazz) {
        skipForResult(requestCode,clazz,null);
    }

    /**
     * 跳转并请求返回值
     * @param clazz
     */
    public void skipForResult(int requestCode,Class<?> clazz, Bundle bundle) {
        // Blocks a second call made within 1000 ms of the last accepted one.
        if(System.currentTimeMillis() - mActionTime < 1000) return;
        mActionTime = System.currentTimeMillis();
        Intent mIntent = new Intent(getActivity(), clazz);
        if (bundle != null) {
            mIntent.putExtras(bundle);
        }
        // Started from the host activity, so the result is delivered to the activity's
        // onActivityResult and not to this fragment's.
        getActivity().startActivityForResult(mIntent,requestCode);
    }

    public void setStatusBarColor(int resouceId) {
        Window window = getActivity().getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The argument is used directly as a color value, not resolved as a resource.
        window.setStatusBarColor(resouceId);
    }

    public void setTitleBgColor(int colorId){
        findView(R.id.layout_header_root).setBackgroundColor(colorId);
        // Also paints the status bar of the host window with the same color.
        setStatusBarColor(colorId);
    }

    public void setTitleColor(int colorId){
        ((TextView)findView(R.id.activity_tv_title)).setTextColor(colorId);
    }

    public void setTitle(int stringResId){
        setTitle(getString(stringResId));
    }

    public void setTitle(CharSequence text){
        ((TextView)findView(R.id.activity_tv_title)).setText(text);
    }

    private UIProgressView mLoadDialog;

    /**
     * Same message scheme as BaseActivity: obj holds the text, and what is 0 when the dialog may
     * be cancelled.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            String message = (String) msg.obj;
            int notCancelable = msg.what;
            if(mLoadDialog == null){
                // Built against the host activity that exists when the message runs, not when it
                // was posted.
                mLoadDialog = new UIProgressView(getActivity(), 2).setMessage(message);
                mLoadDialog.setCanceledOnTouchOutside(notCancelable == 0);
            }else{
                mLoadDialog.setMessage(message);
            }
            // If show throws, a new dialog is built for the current host activity and shown once
            // more. An exception from that second show is not caught.
            try {
                mLoadDialog.show();
            }catch(Exception e){
                mLoadDialog = new UIProgressView(getActivity(),2).setMessage(message);
                mLoadDialog.setCanceledOnTouchOutside(notCancelable == 0);
                mLoadDialog.show();
            }
            return false;
        }
    });

    public void showLoadTips(String msg,boolean cancelable){
        Message message = new Message();
        message.obj = msg;
        message.what = cancelable? 0 : 1;
        mHandler.sendMessage(message);
    }

    public void dissTips(){
        // Removes any queued show first, so a pending message cannot bring the dialog back after
        // it is dismissed.
        mHandler.removeCallbacksAndMessages(null);
        if(mLoadDialog != null){
            mLoadDialog.dismiss();
            mLoadDialog = null;
        }
    }

}
