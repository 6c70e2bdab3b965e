/*
 * Shows a horizontally scrolling list of preview images passed in the launching Intent. start
 * stores the selected image and the whole list under two separate bundle keys, and beforeSetView
 * reads both back. initView builds the horizontal RecyclerView with its adapter, and initData then
 * hands the list to that adapter, so initView must run before initData.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torromex.nurse.R;
import com.torromex.nurse.adapter.ImageDAdapter;
import com.torromex.nurse.base.MVPActivity;
import com.torromex.nurse.entity.PreViewImage;
import com.torromex.nurse.http.response.BaseResponse;
import com.torromex.nurse.http.response.InformSignDetailRes;
import com.torromex.nurse.http.response.StringResponse;
import com.torromex.nurse.mvp.contract.IPreViewContract;
import com.torromex.nurse.mvp.presenter.PreViewPresenter;

import java.util.ArrayList;

public class PreVDetailActivity extends MVPActivity<PreViewPresenter> implements IPreViewContract.IPreViewView {
    /**
     * Bundle key for the single selected image.
     */
    private static final String TAG = "PreVDetailActivity";
    /**
     * Bundle key for the full image list.
     */
    private static final String TAG1 = "PreVDetailActivity1";
    private RecyclerView mRecycle;
    private ArrayList<PreViewImage> mList;
    private PreViewImage mPreViewImage;

    private ImageDAdapter mAdapter;

    public static void start(Context context, PreViewImage data, ArrayList<PreViewImage> array) {
        Intent intent = new Intent(context, PreVDetailActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable(TAG, data);
        extras.putSerializable(TAG1, array);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        this.mPresenter = new PreViewPresenter(this);
        try {
            mPreViewImage = (PreViewImage) getIntent().getExtras().getSerializable(TAG);
            // This is an unchecked cast, so the extra must really be an ArrayList of PreViewImage.
            // Missing extras or a wrong type make the activity finish.
            mList = (ArrayList<PreViewImage>) getIntent().getExtras().getSerializable(TAG1);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_pre_view_detail;
    }


    @Override
    protected void initView() {
        mRecycle = (RecyclerView) findView(R.id.preview_d_recycleview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        // Horizontal orientation lets the images be swiped side by side.
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecycle.setLayoutManager(layoutManager);
        mRecycle.setAdapter(mAdapter = new ImageDAdapter(mContext));
    }

    @Override
    protected void initData() {
        // The adapter receives the list exactly as it was read from the extras.
        mAdapter.setData(mList);
    }

    @Override
    public void getConsentSignResult(StringResponse response) {

    }

    @Override
    public void doConsentSignResult(BaseResponse response) {

    }

    @Override
    public void doSignDetailResult(InformSignDetailRes res) {

    }

    @Override
    protected void setListener() {

    }
}
