/*
 * Lets the user choose counter-sign participants and hands them back to the calling activity. With
 * type 1 the in-hospital list is loaded from the presenter, filtered by the search box and
 * refreshed by pulling, and the checked entries are returned. With type 2 a name and phone form
 * builds one external Signatory. Both confirm paths put an ArrayList of Signatory under the key
 * "result" and call setBackWithResult with RESULT_OK. Every list request returns through
 * getCounterPersonListResult, which switches between the list and the empty view.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.base.SimpleTextWatcher;

import com.torromex.nurse.R;
import com.torromex.nurse.adapter.CounterAddAdapter;
import com.torromex.nurse.entity.Signatory;
import com.torromex.nurse.http.response.QueryPersonListResponse;
import com.torromex.nurse.mvp.contract.ICounterAddContract;
import com.torromex.nurse.mvp.presenter.CounterAddPresenter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yc.statusbar.bar.StateAppBar;

import java.util.ArrayList;

/**
 * 会签人员添加
 *
 * @description type：1=院内人员，2=院外人员
 */
public class CounterAddActivity extends MVPActivity<CounterAddPresenter> implements ICounterAddContract.ICounterAddView {

    //常规适配器
    private CounterAddAdapter mAdapter;
    /**
     * Defaults to 1 when the extra is absent. A value other than 1 or 2 leaves both input areas
     * hidden, since the switch in initView has no default branch.
     */
    private int type = 1;
    private EditText mEtName;
    private EditText mEtPhone;
    private EditText mEtQueryName;
    private SmartRefreshLayout mRefresh;
    private ListView mListView;
    private View mListEmpty;

    /**
     * type：1=院内人员，2=院外人员
     */
    public static void startForResult(Activity activity, int type, int requestCode) {
        // The type is read back in beforeSetView, and the caller receives the chosen people under
        // "result" for this requestCode.
        Intent intent = new Intent(activity, CounterAddActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_counter_add;
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        //接收参数
        try {
            // Without extras, getExtras() returns null and the exception is caught; a bundle
            // without the key returns the default. In both cases type stays 1.
            type = getIntent().getExtras().getInt("type", 1);
        } catch (Exception e) {
            e.getMessage();
        }
        mPresenter = new CounterAddPresenter(this);
    }

    @Override
    protected void initView() {
        //黑色文字
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        //根据类型设置标题和输入区域
        switch (type) {
            case 1:
                setTitle("添加院内人员");
                findView(R.id.counter_add_1).setVisibility(View.VISIBLE);
                break;
            case 2:
                setTitle("添加院外人员");
                findView(R.id.counter_add_2).setVisibility(View.VISIBLE);
                break;
        }
        mListEmpty = findView(R.id.list_empty_root);
        mRefresh = findView(R.id.counter_add_smart_refresh);
        mListView = findView(R.id.counter_add_recycle);
        mEtQueryName = findView(R.id.counter_query_et_name);
        mEtName = findView(R.id.counter_add_et_name);
        mEtPhone = findView(R.id.counter_add_et_phone);
        mListView.setAdapter(mAdapter = new CounterAddAdapter(this));
    }

    /**
     * Starts with an empty query, the same one sent when the search box is cleared or on
     * pull-to-refresh.
     */
    @Override
    protected void initData() {
        //获取人员列表
        mPresenter.getCounterPersonList("");
    }

    @Override
    protected void setListener() {
        addBackListener();
        //确定院内
        findView(R.id.counter_add_tv_comfirm1).setOnClickListener(view -> {
            // A null or empty selection only shows a toast, and the screen stays open.
            ArrayList<Signatory> checked = mAdapter.getChecked();
            if (checked == null || checked.isEmpty()) {
                toast("请先选择人员");
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("result", checked);
            setBackWithResult(RESULT_OK, bundle);
        });
        //确定院外
        findView(R.id.counter_add_tv_comfirm2).setOnClickListener(v -> {
            // The name is checked before the phone, so with both boxes empty only the name toast
            // appears. Only emptiness is checked for either field.
            String name = mEtName.getText().toString();
            if (TextUtils.isEmpty(name)) {
                toast("用户名为空");
                return;
            }
            String phone = mEtPhone.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                toast("手机号为空");
                return;
            }
            ArrayList<Signatory> signList = new ArrayList<>();
            Signatory signatory = new Signatory();
            signatory.setRealName(name);
            signatory.setPhoneNumber(phone);
            // Uses 2, the same value this activity uses for external staff, and marks the entry as
            // selected since it is the only one in the returned list.
            signatory.setPersonType(2);
            signatory.setSelected(true);
            signList.add(signatory);
            Bundle bundle = new Bundle();
            bundle.putSerializable("result", signList);
            setBackWithResult(RESULT_OK, bundle);
        });
        //下拉刷新
        mRefresh.setOnRefreshListener(refreshLayout -> {
            // Clearing the search box makes the refreshed list unfiltered.
            mEtQueryName.getText().clear();
            mPresenter.getCounterPersonList("");
        });
        //查询监听
        mEtQueryName.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change sends a new request with the current text, or an empty query
                // once the box is cleared.
                if (!TextUtils.isEmpty(s)) {
                    mPresenter.getCounterPersonList(s.toString());
                } else {
                    mPresenter.getCounterPersonList("");
                }
            }
        });
    }

    @Override
    public void getCounterPersonListResult(QueryPersonListResponse response) {
        // Called for every response, whether it came from pulling, typing or initData, and closes
        // the refresh header after a 1000 ms delay.
        mRefresh.finishRefresh(1000);
        if (response.isSuccess()) {
            // An empty body shows the empty view and hides the list without calling setData. A
            // failed response only shows a toast, leaving the views as they were.
            if (!response.getBody().isEmpty()) {
                //刷新列表
                mAdapter.setData(response.getBody());
                mListEmpty.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            } else {
                mListEmpty.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        } else {
            toast(response.getResult_msg());
        }
    }
}
