/*
 * A WebView that passes each scroll change to one optional listener and can tell whether the
 * visible area has reached the bottom of the page. onScrollChanged runs the base handling first
 * and then calls the listener with the view and the new and old offsets. Setting a listener
 * replaces the previous one, and null turns the callback off.
 */
package cn.com.torromex.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

public class ScrollWebView extends android.webkit.WebView {
	    
	    public interface OnScrollChangeListener {  
	          void onScrollChange(View view, int x, int y, int oldX, int oldY);
	    }
	    
	    private OnScrollChangeListener mScrollChangeListener; // 声明接口类mScrollChangeListener

	    public ScrollWebView(Context context) {
	        super(context);
	    }

	    public ScrollWebView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }

	    public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	    }

	    @Override
	    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
	        super.onScrollChanged(l, t, oldl, oldt);
	        // 当页面滚动的时候，调用其中的方法回调
	        if (mScrollChangeListener != null) {
	            mScrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
	        }
	    }

	    // 在构造方法或者在界面初始化的地方，使用监听器
	    public void setOnScrollChangeListener(OnScrollChangeListener listener) { 
	        this.mScrollChangeListener = listener;
	    }
	    
	    //返回判断是否滚动到底部  
	    public boolean isScrollToBottom() {  
	        WebView mWebView = ScrollWebView.this;  

	        // Content height is scaled by getScale and floored to compare it with view pixels; for
	        // example, 1000 at scale 1.5 gives 1500.
	        int webcontent = (int) Math.floor(mWebView.getContentHeight() * mWebView.getScale());// webview内容的高度  
	        // View height plus scroll offset gives the bottom edge of the visible area; an
	        // 800-pixel view scrolled by 696 reaches 1496, which is at least 1500 minus 5, so it
	        // counts as the bottom.
	        int webnow = mWebView.getHeight() + mWebView.getScrollY();// 当前webview的高度  
	        // 距底部不足5像素即视为在底部
	        return webnow >= webcontent - 5;
	    }  

	}
