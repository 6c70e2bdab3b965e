/*
 * Lists the items waiting for batch signing in two collapsible sections, source data and inform
 * notices, and starts BatchSignActivity on confirm. The presenter first loads a summary whose
 * counts label both sections and enable each header only when its count is above zero. Expanding a
 * section reloads its first page, and refresh and load-more page through the list. The result
 * callbacks replace or append adapter data depending on the page counter. After first-page results
 * or a toggle, the window height is re-measured and clamped to between 25% and 85% of
 * DimenUtil.getHeight().
 */
package com.torromex.nurse.mvp.ui.dialog;

import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.torromex.base.MVPDialogFragment;
import cn.com.torromex.util.DimenUtil;
import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.R;
import com.torromex.nurse.adapter.BatchSignAdapter;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.http.response.InformResponse;
import com.torromex.nurse.http.response.SourceDataResponse;
import com.torromex.nurse.http.response.SummeryResponse;
import com.torromex.nurse.mvp.contract.IBatchSignDContract;
import com.torromex.nurse.mvp.presenter.BatchSignDPresenter;
import com.torromex.nurse.mvp.ui.activity.BatchSignActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;

/**
 * 批量签名待签列表
 */
public class MainBatchSignDialog extends MVPDialogFragment<BatchSignDPresenter>
        implements IBatchSignDContract.IBatchSignDView {

    private TextView mInformCount;
    private TextView mSourceCount;

    private BatchSignAdapter mSourceAdapter;
    private BatchSignAdapter mInformAdapter;

    private View mSourceRoot;
    private View mInformRoot;

    private ImageView mSourceExpand;
    private ImageView mInformExpand;

    private ListView mSourceListView;
    private ListView mInformListView;

    private SmartRefreshLayout mSourceRefresh;
    private SmartRefreshLayout mInformRefresh;

    /**
     * One-based page counters. The refresh loaders reset them to 1, the load-more loaders
     * pre-increment them, and the callbacks read them to choose between replacing and appending.
     */
    private int mSourcePageAt = 1;
    private int mInformPageAt = 1;

    /**
     * Last successful summary; null until one arrives, which changes how confirm starts
     * BatchSignActivity.
     */
    private SummeryResponse summeryResponse;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // initData and the loaders call the presenter, so it must exist before them.
        mPresenter = new BatchSignDPresenter(this);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.dialog_main_batch_sign;
    }

    @Override
    protected void initView() {
        // 初始化 source 部分
        mSourceRoot = findView(R.id.dialog_source_root);
        // The tag holds a Boolean that the click listener reads as "collapsed". It must be set
        // here because the listener unboxes it without a null check.
        mSourceRoot.setTag(false);
        mSourceCount = findView(R.id.dialog_tv_source_count);
        mSourceExpand = findView(R.id.dialog_source_expand);
        mSourceRefresh = findView(R.id.dialog_source_smart_refresh);
        mSourceListView = findView(R.id.dialog_tv_source_lv);
        mSourceListView.setAdapter(mSourceAdapter = new BatchSignAdapter(mContext));

        // 初始化 inform 部分
        mInformRoot = findView(R.id.dialog_inform_root);
        mInformRoot.setTag(false);
        mInformCount = findView(R.id.dialog_tv_inform_count);
        mInformExpand = findView(R.id.dialog_tv_inform_expand);
        mInformRefresh = findView(R.id.dialog_inform_smart_refresh);
        mInformListView = findView(R.id.dialog_inform_lv);
        mInformListView.setAdapter(mInformAdapter = new BatchSignAdapter(mContext));
    }

    @Override
    protected void initData() {
        mPresenter.getSummeryData();
    }

    @Override
    protected void setListener() {
        mSourceRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the tag is true the section reloads page 1 and shows its list with the up
                // icon; when false it hides the list. Starting from false, the first click hides
                // the list and the second reloads it.
                boolean isCollapsed = (boolean) mSourceRoot.getTag();
                mSourceRoot.setTag(!isCollapsed);
                mSourceExpand.setImageResource(isCollapsed ? R.drawable.ic_batch_up : R.drawable.ic_batch_down);

                if (isCollapsed) {
                    loadSourceRefresh();
                }

                mSourceRefresh.setVisibility(isCollapsed ? View.VISIBLE : View.GONE);
                updateDialogHeight();
            }
        });

        // Same toggle logic as the source header, applied to the inform list.
        mInformRoot.setOnClickListener(v -> {
            boolean isCollapsed = (boolean) mInformRoot.getTag();
            mInformRoot.setTag(!isCollapsed);
            mInformExpand.setImageResource(isCollapsed ? R.drawable.ic_batch_up : R.drawable.ic_batch_down);

            if (isCollapsed) {
                loadInformRefresh();
            }

            mInformRefresh.setVisibility(isCollapsed ? View.VISIBLE : View.GONE);
            updateDialogHeight();
        });

        findView(R.id.dialog_tv_close).setOnClickListener(v -> dismiss());

        // Passes the sum of both counts; for example, toSign 3 and inform 2 start
        // BatchSignActivity with 5. Without a successful summary it starts with no count.
        findView(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            dismiss();
            if (summeryResponse != null) {
                BatchSignActivity.start(mContext, summeryResponse.getBody().getToSign() + summeryResponse.getBody().getInform());
            }else{
                BatchSignActivity.start(mContext);
            }
        });

        // Refresh and load-more both go through the loaders, which keep the page counter in step
        // with the request.
        mSourceRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadSourceMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadSourceRefresh();
            }
        });

        mInformRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadInformMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadInformRefresh();
            }
        });
    }

    /**
     * Resizes the window to fit its content, returning early while the content view, dialog or
     * window is not available.
     */
    private void updateDialogHeight() {
        if (mContent == null || getDialog() == null) {
            return;
        }

        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }

        // Measure after the current layout pass
        mContent.post(() -> {
            WindowManager.LayoutParams params = window.getAttributes();
            int screenHeight = (int) DimenUtil.getHeight();

            // Measure the content view with proper specs
            int widthSpec = View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST);
            mContent.measure(widthSpec, heightSpec);

            // Get the actual measured height
            int height = mContent.getMeasuredHeight();

            // Apply constraints
            int minHeight = (int) (screenHeight * 0.25);
            int maxHeight = (int) (screenHeight * 0.85);
            // With a height of 2000 px, min is 500 and max is 1700, so a measured 1900 becomes
            // 1700 and a measured 300 becomes 500.
            height = Math.max(minHeight, Math.min(height, maxHeight));

            params.height = height;
            window.setAttributes(params);
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (DimenUtil.getWidth() - DimenUtil.dip2px(16));
            // Starts with a wrap-content height; updateDialogHeight later replaces it with a
            // fixed, clamped value.
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
            window.setAttributes(params);
        }
    }

    /**
     * 获取汇总信息回调
     * @param summeryResponse
     */
    @Override
    public void getSummeryData(SummeryResponse summeryResponse) {
        // On failure nothing changes, so the counts keep their layout text and confirm starts
        // without a count.
        if (summeryResponse.isSuccess()) {
            this.summeryResponse = summeryResponse;
            mSourceRoot.setEnabled(summeryResponse.getBody().getToSign()>0);
            mInformRoot.setEnabled(summeryResponse.getBody().getInform()>0);
            mSourceCount.setText(String.format("%s份",summeryResponse.getBody().getToSign()));
            mInformCount.setText(String.format("%s份",summeryResponse.getBody().getInform()));
        }
    }

    /**
     * 获取通知列表回调
     * @param informResponse
     */
    @Override
    public void getInformDataResult(InformResponse informResponse) {
        // Both finish calls run whichever gesture triggered the load, so any spinner ends before
        // the result is handled.
        mInformRefresh.finishLoadMore();
        mInformRefresh.finishRefresh();

        if (informResponse.isSuccess()) {
            // Page 1 replaces the adapter data and re-measures the dialog; later pages append. A
            // failure shows the result message and keeps the current list.
            if (mInformPageAt == 1) {
                mInformAdapter.setData(new ArrayList<>(informResponse.getBody().getList()));
                mInformListView.post(this::updateDialogHeight);
            } else {
                mInformAdapter.addData(new ArrayList<>(informResponse.getBody().getList()));
            }
        } else {
            toast(informResponse.getResult_msg());
        }
    }

    /**
     * 获取待签列表回调
     * @param sourceDataResponse
     */
    @Override
    public void getSourceDataResult(SourceDataResponse sourceDataResponse) {
        mSourceRefresh.finishLoadMore();
        mSourceRefresh.finishRefresh();

        if(sourceDataResponse.isSuccess()) {
            // Same replace-or-append rule as the inform list, keyed on mSourcePageAt.
            if(mSourcePageAt == 1) {
                mSourceAdapter.setData(new ArrayList<>(sourceDataResponse.getBody().getList()));
                mSourceListView.post(this::updateDialogHeight);
            } else {
                mSourceAdapter.addData(new ArrayList<>(sourceDataResponse.getBody().getList()));
            }
        } else {
            toast(sourceDataResponse.getResult_msg());
        }
    }

    private void loadSourceMore(){
        // Pre-increment, so from page 1 this requests page 2.
        mPresenter.getSourceData(1, ++mSourcePageAt, 20, "", "", 0);
    }

    private void loadSourceRefresh(){
        mSourcePageAt = 1;
        mPresenter.getSourceData(1, 1, 20, "", "", 0);
    }

    private void loadInformMore(){
        // The current user is read from SPUtil under "USER" on each request, and its number goes
        // with the query.
        User mUser = SPUtil.get("USER",User.class);
        mPresenter.getInformData(1,mUser.getNo(),++mInformPageAt,20,"",0);
    }

    private void loadInformRefresh(){
        User mUser = SPUtil.get("USER",User.class);
        // Reset before requesting, so the callback treats the result as page 1 and replaces the
        // list.
        mInformPageAt = 1;
        mPresenter.getInformData(1,mUser.getNo(),1,20,"",0);
    }
}
