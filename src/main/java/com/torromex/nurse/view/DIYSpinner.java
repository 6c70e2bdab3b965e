/*
 * Shows a dropdown made of a row inflated from view_spinner with a text field, plus a PopupWindow
 * holding a ListView that opens below the row on one tap and closes on the next. Callers fill the
 * list with setAdapter and set the shown text with setContent. Choosing an item is handled only by
 * whatever the adapter's views do.
 */
package com.torromex.nurse.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torromex.nurse.R;

public class DIYSpinner  extends LinearLayout{
    private TextView mContent;
    private ListView mListView;
    private PopupWindow mPopupContainer;

    public DIYSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init(){
        // Being clickable makes the base onTouchEvent claim the touch stream, so the ACTION_UP
        // checked below is delivered.
        setClickable(true);
        LayoutInflater.from(getContext()).inflate(R.layout.view_spinner,this);
        initContainer();
        mContent=(TextView)findViewById(R.id.spinner_content);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts on release only, toggling between show and dismiss. The event is still passed to
        // the base class so normal click handling runs.
        if(event.getAction()== MotionEvent.ACTION_UP){
            if(!mPopupContainer.isShowing()){
                show();
            }else{
                dismiss();
            }
        }
        return super.onTouchEvent(event);
    }

    public void dismiss(){
        mPopupContainer.dismiss();
    }

    public void show(){
        mPopupContainer.showAsDropDown(this,0,0);
    }

    public void initContainer(){
        // Inflated with attachToRoot false, so the list becomes the popup's content rather than a
        // child of this layout. The parent only supplies layout params.
        mListView=(ListView)LayoutInflater.from(getContext()).inflate(R.layout.view_spinner_container,this,false);
        mPopupContainer=new PopupWindow(getContext());
        mPopupContainer.setContentView(mListView);
        mPopupContainer.setOutsideTouchable(true);
        mPopupContainer.setFocusable(true);
        mPopupContainer.setBackgroundDrawable(new BitmapDrawable());
        mPopupContainer.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupContainer.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setAdapter(BaseAdapter adapter){
        mListView.setAdapter(adapter);
    }

    public void setContent(String content){
        mContent.setText(content);
    }
}
