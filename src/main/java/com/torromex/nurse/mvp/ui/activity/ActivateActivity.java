/*
 * Screen that collects a phone number, a staff number and the last six ID-card characters, checks
 * them locally and asks the presenter to activate the account. The presenter is created in
 * beforeSetView, so it exists before views and listeners are set up. setListener sends the submit
 * button through a throttled click listener to doActive. The presenter reports back through
 * doActiveResult, which closes the screen on success and shows the server message otherwise.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.base.SccaOnClickListener;

import com.torromex.nurse.R;
import com.torromex.nurse.http.response.ActiveResponse;
import com.torromex.nurse.mvp.contract.IActivateContract;
import com.torromex.nurse.mvp.presenter.ActivatePresenter;
import com.yc.statusbar.bar.StateAppBar;

/**
 * 激活账号：手机号、工号、身份证号后六位与医院登记信息一致即激活（user/newActive），成功后回到登录
 */
public class ActivateActivity extends MVPActivity<ActivatePresenter> implements IActivateContract.IActivateView {

    private EditText mEtPhone, mEtNo, mEtCard;
    private TextView mTvSubmit;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new ActivatePresenter(this);
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_activate;
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle(R.string.activate_title);
        mEtPhone = findView(R.id.activate_et_phone);
        mEtNo = findView(R.id.activate_et_no);
        mEtCard = findView(R.id.activate_et_card);
        mTvSubmit = findView(R.id.activate_tv_submit);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        addBackListener();
        mTvSubmit.setOnClickListener(new SccaOnClickListener() {
            @Override
            public void throttle(View view) {
                doActive();
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure: empty phone, badly formed phone,
     * empty staff number, then the length of the card tail.
     */
    private void doActive() {
        String phone = mEtPhone.getText().toString().trim();
        String no = mEtNo.getText().toString().trim();
        String card = mEtCard.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            toast("请输入手机号");
            return;
        }
        // 与登录页相同：1开头的11位数字
        if (!phone.matches("^1[0-9]{10}$")) {
            toast("不正确的手机号");
            mEtPhone.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(no)) {
            toast("请输入工号");
            return;
        }
        // Only the length is checked, so an empty tail also fails here. Letters are allowed and
        // upper-cased below, so a tail of 12345x is sent as 12345X.
        if (card.length() != 6) {
            toast("请输入身份证号后六位");
            mEtCard.requestFocus();
            return;
        }
        // 参数顺序与 Api.doActive(cardNoTail, cellphone, no) 一致
        mPresenter.doActive(card.toUpperCase(), phone, no);
    }

    @Override
    public void doActiveResult(ActiveResponse response) {
        if (response.isSuccess()) {
            toast(getString(R.string.activate_success));
            // Finishing returns to the previous screen, because this activity starts nothing
            // itself.
            finish();
        } else {
            toast(response.getResult_msg());
        }
    }
}
