/*
 * A bottom-anchored dialog in which the user confirms a signature by entering a password on an
 * SccaKeyBoard. newInstance stores a token and a summary in the arguments, and initData puts the
 * summary into a fixed confirmation sentence. Keyboard results, the forgot-password action and the
 * close button are all forwarded to the single OnResultListener set through setOnSignListener. A
 * toast TextView fades in and hides itself via hideToastRunnable; toast, hideToast and onDestroy
 * cancel any pending hide, and onDestroy also drops the listener and destroys the keyboard.
 */
package cn.com.torromex.mobileshielduikit.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.torromex.mobileshielduikit.R;
import cn.com.torromex.mobileshielduikit.base.BaseDialogFragment;
import cn.com.torromex.mobileshielduikit.view.SccaKeyBoard;

public class SignDialog extends BaseDialogFragment
{
    private TextView                           tvContent;
    private TextView                           tvToast;



    private OnResultListener listener      ;
    private SccaKeyBoard     sccaKeyBoard;

    /**
     * Fades the toast to transparent over 150 ms. Only when that animation ends is it set to GONE,
     * so it stops taking layout space.
     */
    private final Runnable hideToastRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if(tvToast == null)
            {
                return;
            }

            tvToast.animate()
                   .alpha(0f)
                   .setDuration(150)
                   .withEndAction(() ->
                   {
                       if(tvToast
                               != null)
                       {
                           tvToast.setVisibility(View.GONE);
                       }
                   })
                   .start();
        }
    };

    /**
     * The listener can be set at any time. Each forwarding point checks for null, so events
     * arriving without a listener are dropped.
     */
    public void setOnSignListener(OnResultListener listener)
    {
        this.listener = listener;
    }

    /**
     * The summary is stored under "content" and the token under "token"; initData reads these same
     * keys.
     */
    public static SignDialog newInstance(String token, String summary)
    {
        SignDialog dialog = new SignDialog();
        Bundle bundle = new Bundle();
        bundle.putString("token",token);
        bundle.putString("content",summary);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected int setResouceLayoutId()
    {
        return R.layout.dialog_sign;
    }

    @Override
    protected void initView()
    {
        tvContent     = findView(R.id.dialog_tv_content);
        tvToast       = findView(R.id.dialog_tv_toast);
        // The keyboard is reset every time the view is built, so a rebuilt dialog starts with
        // empty input.
        this.sccaKeyBoard = findView(R.id.scca_key_board);
        this.sccaKeyBoard.setHidden(true);
        this.sccaKeyBoard.reset();
        // Relays the keyboard's callbacks to this dialog's listener, which is looked up at the
        // moment each event happens rather than when the view is built.
        this.sccaKeyBoard.setOnResultListener(new SccaKeyBoard.OnResultListener()
        {
            @Override
            public void result(@NonNull String password)
            {
                if(SignDialog.this.listener != null)
                {
                    SignDialog.this.listener.onResult(password);
                }
            }
            /**
             * 忘记密码
             */
            @Override
            public void forgetPwd()
            {
                if(SignDialog.this.listener != null)
                {
                    SignDialog.this.listener.onForgetPwd();
                }
            }
        });
    }

    @Override
    protected void initData()
    {
        Bundle arguments = getArguments();


        if(arguments != null)
        {
            try
            {
                // Bundle.getString returns the default text when the key is missing or holds null,
                // so a null summary still yields a complete sentence.
                String content = arguments.getString("content", "大额转账");
                String token = arguments.getString("token");
                // The summary replaces the single %s in the confirmation sentence.
                tvContent.setText(String.format("您正在使用四川省数字证书认证管理中心有限公司的电子签名认证证书，对本次%s进行签名确认", content));
            }
            catch (Exception e)
            {

            }

        }
    }

    @Override
    protected void setListener()
    {

        findView(R.id.dialog_img_close).setOnClickListener(v -> {
            // The dialog is dismissed before onClose runs, so the listener sees it already
            // closing.
            dismiss();


            if(listener != null)
            {
                listener.onClose();
            }
        });
    }

    @Override
    public void onStart()
    {
        super.onStart();

        Dialog dialog=getDialog();
        if(dialog==null)return;
        Window window = dialog.getWindow();

        if (window == null) return;

        WindowManager.LayoutParams params = window.getAttributes();
        // Full width, height wrapping the content and anchored to the bottom edge, with the
        // layout's rounded background drawable as the window background.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        window.setAttributes(params);
        if(getDialog() != null)
        {
            // Back presses and outside touches cannot close the dialog, so the close button or
            // code calling dismiss are the only ways out.
            getDialog().setCancelable(false);
            getDialog().setCanceledOnTouchOutside(false);
        }

    }

    /**
     * 显示提示，1.5秒后自动隐藏
     */
    @Override
    public void toast(@Nullable String message)
    {
        // Uses a fixed display time of 1500 ms before the fade-out starts.
        toast(message, 1500);
    }

    public void reset()
    {
        // Before the view is built, reset does nothing.
        if(sccaKeyBoard != null)
        {
            sccaKeyBoard.reset();
        }
    }

    /**
     * 显示提示，指定时长后自动隐藏
     *
     * @param duration 显示时长（毫秒）
     */
    public void toast(@Nullable String message, long duration)
    {
        // Before initView has bound the view, toast calls are ignored.
        if(tvToast == null)
        {
            return;
        }

        // Any pending hide and running animation are cancelled first, so a second toast restarts
        // the timing: toasts at 0 ms and 1000 ms with the default duration start fading at 2500
        // ms.
        tvToast.removeCallbacks(hideToastRunnable);
        tvToast.animate()
               .cancel();

        tvToast.setText(message);
        // Starting from alpha 0 makes the fade-in begin from invisible. The hide delay that
        // follows is at least 300 ms, so a duration of 100 ms still keeps the toast up for 300 ms.
        tvToast.setAlpha(0f);
        tvToast.setVisibility(View.VISIBLE);

        // 淡入
        tvToast.animate()
               .alpha(1f)
               .setDuration(150)
               .start();

        // 延时隐藏
        tvToast.postDelayed(hideToastRunnable, Math.max(duration, 300));
    }

    /**
     * Hides the toast immediately, without the fade-out, and cancels any scheduled hide.
     */
    public void hideToast()
    {
        if(tvToast == null)
        {
            return;
        }

        tvToast.removeCallbacks(hideToastRunnable);
        tvToast.animate()
               .cancel();

        tvToast.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy()
    {
        if(tvToast != null)
        {
            // Removing the pending hide prevents it from running after the fragment is gone; the
            // listener is cleared so no callbacks reach the caller afterwards.
            tvToast.removeCallbacks(hideToastRunnable);
        }
        listener = null;

        if(sccaKeyBoard != null)
        {
            sccaKeyBoard.destroy();
        }

        super.onDestroy();
    }


    /**
     * 用于响应外部点击事件
     */
    public interface OnResultListener {
        /**
         * Receives the password entered on the keyboard.
         */
        void onResult(String password);

        void onForgetPwd() ;

        void onClose();
    }
}
