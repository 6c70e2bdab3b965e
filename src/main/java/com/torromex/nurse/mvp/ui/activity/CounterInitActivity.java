/*
 * Sets up the screen for starting a multi-party signing: the user names it, picks files from one
 * of two sources (search screen or device file picker, chosen by tab), adds signatories from
 * another screen, sets signing order, deadline, SMS notice and a remark, then submits through
 * CounterInitPresenter. Results from the three child screens come back through onActivityResult
 * and are merged into the two list adapters without duplicates. The signatory list can be
 * reordered by dragging, and the surrounding ScrollView auto-scrolls while a drag is near its top
 * or bottom edge. The presenter reports back via addCounterSignResult, which either closes the
 * screen or shows a dialog to copy a signing link.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.android.material.tabs.TabLayout;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.torromex.nurse.R;
import com.torromex.nurse.adapter.CounterFileAdapter;
import com.torromex.nurse.adapter.CounterSignatoryAdapter;
import com.torromex.nurse.entity.SignFile;
import com.torromex.nurse.entity.Signatory;
import com.torromex.nurse.http.response.AddMeetResponse;
import com.torromex.nurse.mvp.contract.ICounterInitContract;
import com.torromex.nurse.mvp.presenter.CounterInitPresenter;
import cn.com.torromex.util.TimeUtil;
import com.torromex.nurse.view.OrderChooseView;
import com.yc.statusbar.bar.StateAppBar;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.rosuh.filepicker.config.FilePickerManager;

public class CounterInitActivity extends MVPActivity<CounterInitPresenter> implements ICounterInitContract.ICounterInitView{

    private TabLayout mTabLayout;

    private EditText mEtName;
    private TextView mTvCount;
    private ListView mListFile;
    private CounterFileAdapter mFileAdapter;
    private TextView mTvQuery;
    private ListView mListSignatory;
    private CounterSignatoryAdapter mSignatoryAdapter;
    private TextView mTvOrderTips;
    private OrderChooseView mOrderChoose;
    private TextView mTvEndTime;
    private Switch mSwitch;
    private EditText mEtRemark;

    /**
     * Index of the selected tab. 0 means files are searched on CounterQueryActivity; 1 means they
     * are picked from device storage. It picks both the query action and the presenter call on
     * submit.
     */
    private int mQueryPos;

    /**
     * Order choice from mOrderChoose, 0 or 1. Stays 0 until the user changes it, matching the
     * setCheck(0) done in initView.
     */
    private int signOrder;
    /**
     * 1 when SMS notification is on, otherwise 0. Only changed by a user press on mSwitch.
     */
    private int smsNotify;

    @Override
    protected void initData() {

    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new CounterInitPresenter(this);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_counter_init;
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("多方会签");
        mTabLayout = findView(R.id.counter_init_tab);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.addTab(mTabLayout.newTab().setText("文件发起"));
        mTabLayout.addTab(mTabLayout.newTab().setText("上传发起"));

        mEtName = findView(R.id.counter_init_et_name);
        mTvCount = findView(R.id.counter_init_file_count);
        mListFile = findView(R.id.counter_init_list_file);
        mListFile.setAdapter(mFileAdapter = new CounterFileAdapter(mContext));
        mTvQuery = findView(R.id.counter_init_tv_query);
        mListSignatory = findView(R.id.counter_init_list_signatory);
        mListSignatory.setAdapter(mSignatoryAdapter = new CounterSignatoryAdapter(mContext));
        mTvOrderTips = findView(R.id.counter_init_order_tips);
        mOrderChoose = findView(R.id.counter_init_order_choose);
        // The view, the adapter and signOrder all start at order type 0, so the three agree before
        // any selection is made.
        mOrderChoose.setCheck(0);
        mSignatoryAdapter.setOrderType(0);
        mTvEndTime = findView(R.id.counter_init_end_time);
        mSwitch = findView(R.id.counter_init_switch);
        mEtRemark = findView(R.id.counter_init_remark);
    }

    @Override
    protected void setListener() {
        addBackListener();
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Clearing the file list on every tab change keeps the list holding files from the
                // current source only. doInitiateMeet routes the whole list by mQueryPos.
                mFileAdapter.clear();
                mTvCount.setText("已选择0份");
                mQueryPos = tab.getPosition();
                switch (mQueryPos){
                    case 0:
                        mTvQuery.setText("搜索并选择文件");
                        break;
                    case 1:
                        mTvQuery.setText("上传文件");
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Order 1 shows the order tips and switches the adapter to order type 1. Order 0 hides the
        // tips but keeps their space, because it uses INVISIBLE rather than GONE.
        mOrderChoose.setOnSelectListener(signOrder -> {
            CounterInitActivity.this.signOrder = signOrder;
            switch (signOrder) {
                case 0:
                    mTvOrderTips.setVisibility(View.INVISIBLE);
                    mSignatoryAdapter.setOrderType(0);
                    break;
                case 1:
                    mTvOrderTips.setVisibility(View.VISIBLE);
                    mSignatoryAdapter.setOrderType(1);
                    break;
            }
        });

        findView(R.id.counter_init_tv_query).setOnClickListener(v -> {
            switch (mQueryPos){
                case 0:
                    skipForResult(6292,CounterQueryActivity.class);
                    break;
                case 1:
                    // Storage read permission is requested first. The picker opens only if every
                    // requested permission is granted; otherwise nothing happens.
                    XXPermissions.with(mContext)
                            .permission(Permission.READ_EXTERNAL_STORAGE)
                            .request((permissions, allGranted) -> {
                                if(allGranted)
                                    FilePickerManager.from(mContext).forResult(10401);
                            });
                    break;
            }
        });

        mFileAdapter.setOnCountListener(count -> mTvCount.setText("已选择" + count + "份"));

        // Both add buttons use the same request code, so their results merge into one signatory
        // list. Only the 1 or 2 argument passed to CounterAddActivity differs.
        findView(R.id.counter_init_add1).setOnClickListener(v -> CounterAddActivity.startForResult(mContext,1,4660));
        findView(R.id.counter_init_add2).setOnClickListener(v -> CounterAddActivity.startForResult(mContext,2,4660));

        mTvEndTime.setOnClickListener(v -> showTimePicker(mTvEndTime));

        // The drag listener sits on the signatory ListView but scrolls the outer ScrollView,
        // because the list itself lives inside that scroll container.
        mListSignatory.setOnDragListener(new ListViewDragListener(findView(R.id.scrollView)));

        findView(R.id.counter_init_tv_sign).setOnClickListener(v -> doInitiateMeet());

        mSwitch.setOnCheckedChangeListener((compoundButton, checked) -> {
            // isPressed() filters out changes made in code, so only a real user toggle updates
            // smsNotify.
            if (compoundButton.isPressed())
                smsNotify =  checked? 1:0;
        });
    }

    /**
     * 发起会签
     */
    private void doInitiateMeet() {
        // Checks run in a fixed order: name, end time, files, signatories. The first failure shows
        // a toast and stops, so only one error appears at a time. The remark may be empty.
        String name = mEtName.getText().toString();
        if(TextUtils.isEmpty(name)){
            toast("会签名称为空");
            return;
        }
        String endTime = mTvEndTime.getText().toString();
        if(TextUtils.isEmpty(endTime)){
            toast("截至时间为空");
            return;
        }
        ArrayList<SignFile> checked = mFileAdapter.getChecked();
        if(checked == null || checked.isEmpty()){
            toast("签署文件列表为空");
            return;
        }
        ArrayList<Signatory> signatories = mSignatoryAdapter.getChecked();
        if(signatories == null || signatories.isEmpty()){
            toast("签署人列表为空");
            return;
        }
        String remark = mEtRemark.getText().toString();

        // Tab index and order are sent one-based. For example, the upload tab with order choice 1
        // sends type 2 and order 2. Tab 0 goes through addCounterSign and tab 1 through
        // uploadSignFile, with the same arguments.
        switch (mQueryPos){
            case 0:
                mPresenter.addCounterSign(name, mQueryPos + 1,checked,signatories,signOrder + 1,endTime,smsNotify,remark);
                break;
            case 1:
                mPresenter.uploadSignFile(name, mQueryPos + 1,checked,signatories,signOrder + 1,endTime,smsNotify,remark);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result returns before the switch, so data is only read for successful
        // results.
        if(resultCode != Activity.RESULT_OK){
            toast("用户取消");
            return;
        }

        switch (requestCode){
            case 4660:
                // Signatories from CounterAddActivity arrive as a Serializable list under
                // "result". hasData skips any that are already present, so adding the same person
                // twice leaves one entry.
                ArrayList<Signatory> lists = (ArrayList<Signatory>) data.getExtras().getSerializable("result");
                for (Signatory signatory : lists) {
                    if(!mSignatoryAdapter.hasData(signatory))
                        mSignatoryAdapter.add(signatory);
                }
                mSignatoryAdapter.notifyDataSetChanged();
                break;
            case 6292:
                // Files chosen on CounterQueryActivity are merged the same way. The count label is
                // then refreshed from the adapter size.
                ArrayList<SignFile> signFiles = (ArrayList<SignFile>) data.getExtras().getSerializable("result");
                for (SignFile signFile : signFiles) {
                    if(!mFileAdapter.hasData(signFile))
                        mFileAdapter.add(signFile);
                }
                mFileAdapter.notifyDataSetChanged();
                mTvCount.setText("已选择"+mFileAdapter.getCount()+"份");
                break;
            case 10401:
                // Each picked path becomes a SignFile whose name is the full path, marked selected
                // so it counts as checked when submitting. Paths already in the adapter are not
                // added again.
                List<String> paths = FilePickerManager.obtainData();
                List<SignFile> list = new ArrayList<>();
                for (String path : paths) {
                    SignFile file = new SignFile();
                    file.setFileName(path);
                    file.setSelected(true);
                    list.add(file);
                    if(!mFileAdapter.hasData(file))
                        mFileAdapter.add(file);
                }
                mFileAdapter.notifyDataSetChanged();
                mTvCount.setText("已选择"+mFileAdapter.getCount()+"份");
                break;
        }
    }

    /**
     * 选择时间
     * @param tvTime
     */
    public void showTimePicker(TextView tvTime) {
        // The picker opens at the date already shown in tvTime, parsed with the same pattern used
        // when writing it. If tvTime is empty, it opens at the current time.
        Calendar calendar = Calendar.getInstance();
        Calendar calendar1;
        if (!TextUtils.isEmpty(tvTime.getText().toString()))
            calendar1 = TimeUtil.getCalendar("yyyy-MM-dd HH:mm:ss", tvTime.getText().toString());
        else
            calendar1 = calendar;

        // Calendar months are zero-based, so "MM" minus one is needed: "03" becomes 2, which is
        // March. set(y, m, d) changes only the date fields, so calendarStart keeps the current
        // time of day as the earliest selectable moment.
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.set(Integer.parseInt(TimeUtil.getTime("yyyy", System.currentTimeMillis())), Integer.parseInt(TimeUtil.getTime("MM", System.currentTimeMillis())) - 1, Integer.parseInt(TimeUtil.getTime("dd", System.currentTimeMillis())));

        // Six true flags show all wheels, from year through second, matching the seconds in the
        // display pattern.
        boolean[] type = {true, true, true, true, true, true};

        TimePickerView pvTime = new TimePickerBuilder(mContext, (date, v) -> {
            // The text keeps the readable form that doInitiateMeet submits. The tag keeps the same
            // moment as epoch milliseconds in string form.
            tvTime.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm:ss", date.getTime()));
            tvTime.setTag(String.valueOf(date.getTime()));
        }).setOutSideCancelable(false).setSubmitColor(Color.parseColor("#17CB8E")).setCancelColor(Color.parseColor("#17CB8E")).setOutSideCancelable(true)
                .setType(type).setDate(calendar1).setRangDate(calendarStart, null).isCyclic(true)
                .build();
        pvTime.show();
    }

    @Override
    public void addCounterSignResult(AddMeetResponse response, boolean isHttps) {
        // On success, isHttps decides the exit: true shows the link dialog, false closes the
        // screen at once. On failure, the response message is shown and the form stays open.
        if(response.isSuccess()){
            if(isHttps)showSuccessDialog(response.getBody().getSignUrl());
            else finish();
        }else toast(response.getResult_msg());
    }

    /**
     * The dialog cannot be dismissed by tapping outside or pressing back, so one of its two
     * buttons must be used. Both buttons close the activity.
     */
    private void showSuccessDialog(String signUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_counter_init,null,false);
        builder.setView(contentView);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        dialog.show();

        contentView.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });
        contentView.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dialog.dismiss();
            if(!TextUtils.isEmpty(signUrl)){
                // The link is URL-decoded before copying, so the clipboard gets readable text. If
                // the link is empty, nothing is copied and no toast appears.
                copyToClipboard(URLDecoder.decode(signUrl));
                toast("复制成功");
            }
            finish();
        });
    }

    public void copyToClipboard(String text) {
        if(TextUtils.isEmpty(text)) return;
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }
    
    //长按长拖拽
    class ListViewDragListener implements View.OnDragListener { // 跟踪是否正在自动滚动的标志
        /**
         * Shared between onDrag, checkAutoScroll and the scroll Runnable. Setting it to false is
         * what stops the repeating scroll.
         */
        private boolean isAutoScrolling = false;
        private ScrollView scrollView;
        private int lastDragY = 0;
        private static final int AUTO_SCROLL_DELAY = 20; // 调整自动滚动的速度，值越小滚动越快
        private static final int AUTO_SCROLL_SPEED = 10; // 自动滚动的速度

        public ListViewDragListener(ScrollView scrollView) {
            this.scrollView = scrollView;
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // Only drags carrying plain-text clip data are accepted. Returning false here
                    // means this listener gets no further events for that drag.
                    return event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
                case DragEvent.ACTION_DRAG_ENTERED:
                    v.setBackgroundColor(0);
                    return true;
                case DragEvent.ACTION_DRAG_EXITED:
                    v.setBackgroundColor(0);
                    // 停止自动滚动
                    isAutoScrolling = false;
                    return true;
                case DragEvent.ACTION_DRAG_LOCATION:
                    // 检查是否需要自动滚动
                    lastDragY = (int) event.getY();
                    checkAutoScroll(v, lastDragY);
                    // 处理拖拽位置更新
                    handleDragLocation(event);
                    return true;
                case DragEvent.ACTION_DROP:
                    isAutoScrolling = false;
                    View view = (View) event.getLocalState();
                    // The drop repeats the swap check in case the last location event did not
                    // reach the final row. If the drop lands outside any row, the order stays as
                    // it was.
                    int startPos = mSignatoryAdapter.getCurrentDragPosition();
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    int pos = mListSignatory.pointToPosition(x, y);
                    if (pos != ListView.INVALID_POSITION && startPos != pos) {
                        mSignatoryAdapter.swapItems(mSignatoryAdapter.getCurrentDragPosition(), pos);
                        mSignatoryAdapter.setCurrentDragPosition(pos);
                    }
                    if (view != null)
                        view.setBackgroundColor(Color.TRANSPARENT);
                    return true;
                case DragEvent.ACTION_DRAG_ENDED:
                    v.setBackgroundColor(0);
                    isAutoScrolling = false;
                    View draggedView = (View) event.getLocalState();
                    if (draggedView != null)
                        draggedView.setBackgroundColor(Color.TRANSPARENT);
                    // Setting -1 clears the adapter's drag position, so no row is treated as
                    // dragged until the next drag starts.
                    mSignatoryAdapter.setCurrentDragPosition(-1);
                    return true;
            }
            return false;
        }

        private void handleDragLocation(DragEvent event) {
            View view = (View) event.getLocalState();
            // 确保拖拽的View不为空
            if (view == null) {
                return;
            }

            // 获取当前拖拽的屏幕位置
            int x = (int) event.getX();
            int y = (int) event.getY();

            // 检查ListView内的位置
            int pos = mListSignatory.pointToPosition(x, y);
            // Each time the pointer crosses into another row, the dragged item moves one swap and
            // its tracked position follows. Several rows crossed quickly are handled one location
            // event at a time.
            if (pos != ListView.INVALID_POSITION) {
                // 交换items
                if (mSignatoryAdapter.getCurrentDragPosition() != pos) {
                    mSignatoryAdapter.swapItems(mSignatoryAdapter.getCurrentDragPosition(), pos);
                    mSignatoryAdapter.setCurrentDragPosition(pos);
                }
            }
        }

        /**
         * y is relative to the view, so the view's screen top is added to compare in screen
         * pixels. For example, with the top at 200, height 800 and threshold 50, y=30 gives 230 <
         * 250 and scrolls up. y=770 gives 970 > 950 and scrolls down.
         */
        private void checkAutoScroll(View v, int y) {

            int[] location = new int[2];
            v.getLocationOnScreen(location);
            int viewTop = location[1];
            int viewHeight = v.getHeight();
            int dragY = location[1] + y; // y是相对于View的坐标
            int threshold = 50; // 拖拽位置的阈值，距离边缘多少像素开始自动滚动

            boolean shouldScrollUp = dragY < viewTop + threshold;
            boolean shouldScrollDown = dragY > viewTop + viewHeight - threshold;

            if (!shouldScrollUp && !shouldScrollDown) {
                isAutoScrolling = false;
                return;
            }

            // Scrolling starts only when it is not already running, so the direction stays fixed
            // until the pointer leaves the edge band and the flag resets.
            if (!isAutoScrolling) {
                isAutoScrolling = true;
                startAutoScroll(shouldScrollUp);
            }
        }

        private void startAutoScroll(boolean scrollUp) {
            Runnable scrollRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!isAutoScrolling) {
                        return;
                    }

                    // The Runnable reposts itself every 20 ms and scrolls 10 px each time. The
                    // next run after isAutoScrolling becomes false returns without reposting,
                    // which ends the loop.
                    int scrollAmount = scrollUp ? -AUTO_SCROLL_SPEED : AUTO_SCROLL_SPEED;
                    scrollView.smoothScrollBy(0, scrollAmount);

                    scrollView.postDelayed(this, AUTO_SCROLL_DELAY);
                }
            };

            scrollView.postDelayed(scrollRunnable, AUTO_SCROLL_DELAY);
        }
    }

}
