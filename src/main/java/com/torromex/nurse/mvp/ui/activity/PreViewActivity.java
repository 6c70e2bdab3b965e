/*
 * Shows the pages of a consent document side by side in a horizontally scrolling list. start
 * passes the tapped page and the full list as Serializable extras. beforeSetView sets up a
 * full-screen window and reads them back, and initData hands the list to the adapter. The class
 * implements the consent view contract with a ConsentDetailsPresenter, but it makes no presenter
 * calls, so every result callback is empty.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.torromex.base.MVPActivity;

import com.torromex.nurse.R;
import com.torromex.nurse.adapter.ImageDAdapter;
import com.torromex.nurse.entity.PreViewImage;
import com.torromex.nurse.http.response.BaseResponse;
import com.torromex.nurse.http.response.InformSignDetailRes;
import com.torromex.nurse.http.response.StringResponse;
import com.torromex.nurse.mvp.contract.IConsentDetailsContract;
import com.torromex.nurse.mvp.presenter.ConsentDetailsPresenter;

import java.util.ArrayList;

public class PreViewActivity extends MVPActivity<ConsentDetailsPresenter>
        implements IConsentDetailsContract.IConsentDetailsView {

    private static final String TAG = "PreViewActivity";
    private PreViewImage mPreViewImage;
    private RecyclerView mRecycle;
    private ImageDAdapter mAdapter;
    private ArrayList<PreViewImage> mList;

    /**
     * Both values go in as Serializable under TAG and TAGList, and beforeSetView casts them back,
     * so the list passed in must be an ArrayList.
     */
    public static void start(Context context, PreViewImage preViewImage, ArrayList<PreViewImage> preViewImages) {
        Intent intent = new Intent(context, PreViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(TAG, preViewImage);
        bundle.putSerializable(TAGList, preViewImages);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private static final String TAGList = "PreViewActivityList";

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // requestWindowFeature only takes effect before the content view is set, so this hook must
        // run before the layout is applied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A translucent status bar with a transparent colour lets the page images draw under the
        // status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        mPresenter = new ConsentDetailsPresenter(this);
        try {
            mPreViewImage = (PreViewImage) getIntent().getExtras().getSerializable(TAG);
            mList = (ArrayList<PreViewImage>) getIntent().getExtras().getSerializable(TAGList);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void initView() {
        mRecycle = (RecyclerView) findView(R.id.preview_recycleview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        // Horizontal orientation lays the pages side by side for swiping.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecycle.setLayoutManager(linearLayoutManager);
        mAdapter = new ImageDAdapter(mContext);
        mRecycle.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        mAdapter.setData(mList);
    }

    /**
     * Left empty because this screen never calls the presenter.
     */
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
    protected int setResouceLayoutId() {
        return R.layout.activity_pre_view;
    }

    @Override
    protected void setListener() {

    }
}
