/*
 * Lets the user pick which server the app talks to, from two lists that share one RecyclerView: a
 * remote list fetched through the presenter, and a local list kept in SPUtil under "LOCALSERVER".
 * Tapping an entry in either list saves it under "HOSPITAL" and closes the screen, so the choice
 * is handed back through shared storage rather than an activity result. The query box filters both
 * lists at once. The add and remove dialogs edit the local list and write it back to storage.
 * Removing an entry also clears the saved "HOSPITAL" choice if it is the same entry.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.base.SimpleTextWatcher;
import cn.com.torromex.util.SPUtil;

import com.torromex.nurse.R;
import com.torromex.nurse.adapter.HospitalAdapter;
import com.torromex.nurse.http.response.HospitalResponse;
import com.torromex.nurse.http.response.HospitalResponse.Hospital;
import com.torromex.nurse.mvp.contract.IServerContract;
import com.torromex.nurse.mvp.presenter.ServerPresenter;
import com.torromex.nurse.view.ServerChooseView;
import com.yc.statusbar.bar.StateAppBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ServerActivity extends MVPActivity<ServerPresenter> implements IServerContract.IServerView {

    private ServerChooseView mChooseView;
    private EditText mEtQuery;
    private View mVAdd;
    private RecyclerView mRecycle;
    /**
     * Both adapters hold hospital entries but only one is attached at a time. Only the local
     * adapter shows delete buttons, because only stored local entries can be removed.
     */
    private HospitalAdapter mRemoteAdapter, mLocalAdapter;
    private Dialog mAddDialog,mRemoveDialog;
    /**
     * Tab index of the choose view: 0 shows the remote list and 1 shows the local list. It is
     * updated by the select listener and applied to the choose view when the views are built.
     */
    public int mCurrIndex = 0;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new ServerPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle(R.string.server_title);
        mChooseView = findView(R.id.server_choose);
        mChooseView.setCheck(mCurrIndex);
        mVAdd = findView(R.id.server_root_add);
        mEtQuery = findView(R.id.server_et_query);
        mRecycle = findView(R.id.server_recycle);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        // requireNonNull makes a missing divider drawable fail here, not later inside the
        // decoration.
        itemDecoration.setDrawable(Objects.requireNonNull(getDrawable(R.drawable.shape_server_item_divider)));
        mRecycle.addItemDecoration(itemDecoration);
        mRecycle.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        mRemoteAdapter = new HospitalAdapter(mContext);
        mRemoteAdapter.setShowDelete(false);
        mLocalAdapter = new HospitalAdapter(mContext);
        mLocalAdapter.setShowDelete(true);
        // The remote adapter is attached first, to match the default tab index of 0.
        mRecycle.setAdapter(mRemoteAdapter);
    }

    @Override
    protected void initData() {
        // The remote list arrives later through configResult. The local list is loaded right away
        // from storage.
        mPresenter.getHospital();
        List<Hospital> list = SPUtil.getList("LOCALSERVER", Hospital.class);
        // A missing or empty stored list is seeded with defaults first. The list is then read
        // again, so the adapter gets exactly what was stored.
        if (list == null || list.isEmpty()) {
            addHospital();
        }
        mLocalAdapter.setData(SPUtil.getList("LOCALSERVER", Hospital.class));
    }

    /**
     * Replaces the whole "LOCALSERVER" list with three fixed entries. It is only called when that
     * list is null or empty, so no user-added entries are lost on that path.
     */
    public void addHospital() {
        List<Hospital> data = new ArrayList<>();
        Hospital test = new Hospital();
        test.setName("QA");
        test.setNurseServer("http://qa-server.example:8217/");
        data.add(test);

        Hospital dev = new Hospital();
        dev.setName("50");
        dev.setNurseServer("http://172.18.89.50:8000/");
        data.add(dev);

        Hospital pro = new Hospital();
        pro.setName("正式环境");
        pro.setNurseServer("https://prod-server.example/");
        data.add(pro);
        SPUtil.put("LOCALSERVER", data);
    }

    @Override
    protected void setListener() {
        addBackListener();
        mVAdd.setOnClickListener(v -> showAddDialog());
        mRemoteAdapter.setOnItemClickListener((view, position, item) -> {
            // The tapped entry becomes the current choice under "HOSPITAL", and the screen
            // finishes right away.
            SPUtil.put("HOSPITAL", item);
            finish();
        });
        mLocalAdapter.setOnItemClickListener((view, position, item) -> {
            SPUtil.put("HOSPITAL", item);
            finish();
        });
        mLocalAdapter.setOnDeleteListener((position, item) -> showRemoveDialog(item));
        // The add button is visible only on the local tab. Indexes other than 0 and 1 change
        // mCurrIndex but leave the view as it is.
        mChooseView.setOnSelectListener(index -> {
            mCurrIndex = index;
            if (index == 0) {
                mVAdd.setVisibility(View.GONE);
                mRecycle.setAdapter(mRemoteAdapter);
            } else if (index == 1) {
                mVAdd.setVisibility(View.VISIBLE);
                mRecycle.setAdapter(mLocalAdapter);
            }
        });
        mEtQuery.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty query sends "" so each filter goes back to the full list. Both adapters
                // are filtered, so switching tabs shows results for the same query.
                if (TextUtils.isEmpty(s)) {
                    mRemoteAdapter.getFilter().filter("");
                    mLocalAdapter.getFilter().filter("");
                } else {
                    mRemoteAdapter.getFilter().filter(s.toString());
                    mLocalAdapter.getFilter().filter(s.toString());
                }
            }
        });
    }

    /**
     * A new dialog is inflated on every call and replaces the one held in mAddDialog.
     */
    public void showAddDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_server_add, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setView(view);
        mAddDialog = builder.create();
        mAddDialog.setCanceledOnTouchOutside(false);
        mAddDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        mAddDialog.show();
        TextView mEtDomain = view.findViewById(R.id.server_add_et_domain);
        TextView mEtName = view.findViewById(R.id.server_add_et_name);
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> mAddDialog.dismiss());
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            String domain = mEtDomain.getText().toString();
            String name = mEtName.getText().toString();
            // The address is checked before the name, so if both are empty only the address
            // message appears.
            if (TextUtils.isEmpty(domain)) {
                toast(getString(R.string.server_note13));
                return;
            }
            if (TextUtils.isEmpty(name)) {
                toast(getString(R.string.server_note12));
                return;
            }
            if(!domain.startsWith("http") && !domain.startsWith("https")){
                toast("格式不正确,请以http或https开始");
                return;
            }
            String nurseServer = domain;
            if (!nurseServer.endsWith("/")) {
                nurseServer += "/";
            }
            Hospital hospital = new Hospital();
            hospital.setName(name);
            hospital.setNurseServer(nurseServer);
            // Storage is read again, the new entry is appended, and the same list is written back
            // and given to the adapter, so both stay in step.
            List<Hospital> data = SPUtil.getList("LOCALSERVER", Hospital.class);
            data.add(hospital);
            SPUtil.put("LOCALSERVER", data);
            mLocalAdapter.setData(data);
            mAddDialog.dismiss();
        });
    }

    public void showRemoveDialog(Hospital hospital) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_server_remove, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setView(view);
        mRemoveDialog = builder.create();
        mRemoveDialog.setCanceledOnTouchOutside(false);
        mRemoveDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        mRemoveDialog.show();
        TextView mEtContent = view.findViewById(R.id.server_remove_content);
        // The server_note7 string is a format pattern with the entry's name put into it.
        mEtContent.setText(String.format(getString(R.string.server_note7), hospital.getName()));
        view.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> mRemoveDialog.dismiss());
        view.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            mRemoveDialog.dismiss();
            // The saved choice is checked and cleared before the list is edited, so a removed
            // server cannot stay selected.
            removeChoose(hospital);
            List<Hospital> data = SPUtil.getList("LOCALSERVER", Hospital.class);
            // When the stored list is empty, neither the adapter nor storage is changed.
            if (data.isEmpty()) {
                return;
            }
            mLocalAdapter.remove(hospital);
            // Entries are matched by name and server address together, not by object identity.
            // Only the first match is removed, and the break stops the loop from going on after
            // the list has changed, which would throw ConcurrentModificationException.
            for (Hospital tmp : data) {
                if (hospital.getName().equals(tmp.getName()) && hospital.getNurseServer().equals(tmp.getNurseServer())) {
                    data.remove(tmp);
                    break;
                }
            }
            SPUtil.put("LOCALSERVER", data);
        });
    }

    public void removeChoose(Hospital hospital) {
        Hospital choose = SPUtil.get("HOSPITAL", Hospital.class);
        if (choose == null) {
            return;
        }
        // The same name-and-address match as the removal loop decides whether the saved choice
        // refers to this entry.
        if (hospital.getName().equals(choose.getName()) && hospital.getNurseServer().equals(choose.getNurseServer())) {
            SPUtil.remove("HOSPITAL");
        }
    }

    @Override
    public void configResult(HospitalResponse response) {
        // On failure the remote adapter keeps its current data and only a toast is shown.
        if (response.isSuccess()) {
            mRemoteAdapter.setData(response.getBody());
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_server;
    }
}
