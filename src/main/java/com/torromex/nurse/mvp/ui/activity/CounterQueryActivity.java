/*
 * Lets the user choose files from a list that the presenter loads, filtered by the text in the
 * name field, and hands the checked files back to the calling screen. Every change of filter goes
 * through getCounterFileList, with "" meaning no filter. The presenter answers through
 * getCounterFileListResult, which switches between the empty placeholder and the list.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.base.SimpleTextWatcher;

import com.torromex.nurse.R;
import com.torromex.nurse.adapter.CounterRemoteFileAdapter;
import com.torromex.nurse.entity.SignFile;
import com.torromex.nurse.http.response.QueryFileListResponse;
import com.torromex.nurse.mvp.contract.ICounterQueryContract;
import com.torromex.nurse.mvp.presenter.CounterQueryPresenter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yc.statusbar.bar.StateAppBar;

import java.util.ArrayList;

public class CounterQueryActivity extends MVPActivity<CounterQueryPresenter> implements ICounterQueryContract.ICounterQueryView {
    private EditText mEtName;
    private SmartRefreshLayout mRefresh;
    private ListView mListView;
    private CounterRemoteFileAdapter mAdapter;
    private View mListEmpty;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // The presenter gets this activity as its view and reports back through
        // getCounterFileListResult.
        mPresenter = new CounterQueryPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("选择文件");
        mListEmpty = findView(R.id.list_empty_root);
        mEtName = (EditText) findView(R.id.counter_query_et_name);
        mRefresh = (SmartRefreshLayout) findView(R.id.counter_query_smart_refresh);
        mListView = (ListView)findView(R.id.counter_query_recycle);
        mAdapter = new CounterRemoteFileAdapter(this);
        mListView.setAdapter(mAdapter);

    }

    @Override
    protected void initData() {
        // The first load passes an empty filter, so it asks for the unfiltered list.
        mPresenter.getCounterFileList("");
    }

    @Override
    protected void setListener() {
        addBackListener();
        findView(R.id.counter_query_tv_add).setOnClickListener(v -> {
            ArrayList<SignFile> checked = mAdapter.getChecked();
            // With nothing checked the screen stays open and only shows a toast, so the caller
            // never gets an empty result.
            if(checked == null || checked.isEmpty()){
                toast("请先选择文件");
                return;
            }
            Bundle bundle = new Bundle();
            // The checked list goes back under the key "result" with RESULT_OK, so the receiving
            // screen must read that key.
            bundle.putSerializable("result", checked);
            setBackWithResult(Activity.RESULT_OK, bundle);
        });
        mRefresh.setOnRefreshListener(refreshLayout -> {
            // Clearing a non-empty field also fires the text watcher below, which requests the
            // unfiltered list as well.
            mEtName.getText().clear();
            mPresenter.getCounterFileList("");
        });
        mEtName.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke sends a new request, and a cleared field falls back to the same
                // unfiltered "" query used at start.
                if(!TextUtils.isEmpty(s)){
                    mPresenter.getCounterFileList(s.toString());
                }else{
                    mPresenter.getCounterFileList("");
                }
            }
        });
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_counter_query;
    }

    @Override
    public void getCounterFileListResult(QueryFileListResponse bean) {
        // The refresh indicator is stopped before any check, so it ends whether the call succeeded
        // or not.
        mRefresh.finishRefresh();
        if(bean.isSuccess()){
            // An empty result only swaps in the placeholder, and the adapter keeps the rows it
            // held before.
            if(bean.getBody().isEmpty()){
                mListEmpty.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }else{
                mListEmpty.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mAdapter.setData(bean.getBody());
            }
        }else{
            // On failure the server message is shown and the list and its visibility are left
            // unchanged.
            toast(bean.getResult_msg());
        }

    }
}
