/*
 * Static menu of three agreement entries. Each one opens ProtocolActivity with a "type" extra that
 * selects the document and a "title" extra for the screen title.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.graphics.Color;
import android.os.Bundle;

import cn.com.torromex.base.BaseActivity;
import cn.com.torromex.view.OperaItem;

import com.torromex.nurse.R;
import com.yc.statusbar.bar.StateAppBar;

public class ProtoManagerActivity extends BaseActivity {
    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("用户协议");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        addBackListener();
        // Rows are looked up and wired here, in setListener, rather than in initView.
        OperaItem protocol = findView(R.id.proto_manager_1);
        protocol.setOnContentClickListener(new OperaItem.OnContentClickListener() {
            @Override
            public void onContentClick() {
                Bundle bundle = new Bundle();
                // ProtocolActivity reads "type" and "title" in beforeSetView. Type passes
                // unchanged to its presenter to pick the document: "1" here, "4" and "5" for the
                // other two rows.
                bundle.putString("type", "1");
                bundle.putString("title", "用户服务协议");
                skip(ProtocolActivity.class, bundle);
            }
        });
        OperaItem protocol2 = findView(R.id.proto_manager_2);
        protocol2.setOnContentClickListener(new OperaItem.OnContentClickListener() {
            @Override
            public void onContentClick() {
                Bundle bundle = new Bundle();
                bundle.putString("type", "4");
                bundle.putString("title", "身份证书服务协议");
                skip(ProtocolActivity.class, bundle);
            }
        });
        OperaItem protocol3 = findView(R.id.proto_manager_3);
        protocol3.setOnContentClickListener(new OperaItem.OnContentClickListener() {
            @Override
            public void onContentClick() {
                Bundle bundle = new Bundle();
                bundle.putString("type", "5");
                bundle.putString("title", "隐私政策");
                skip(ProtocolActivity.class, bundle);
            }
        });
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_proto_manager;
    }

}
