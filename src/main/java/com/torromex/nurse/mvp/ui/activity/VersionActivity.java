/*
 * Shows the installed version name and checks a remote file for a newer release. The result is
 * cached in hasNewApp and signalled by a "new version" label. Tapping update first makes sure
 * external-storage management is granted, showing an explanation dialog before the system request.
 * Only then does it run the upgrade or report that the app is current. Repeated taps on the logo
 * open the log viewer.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.com.torromex.app_upgrade.AppUpgrade;
import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.util.MultiClickDetector;
import cn.com.torromex.xlog.XLogActivity;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.torromex.nurse.R;
import com.torromex.nurse.mvp.contract.IVersionContract;
import com.torromex.nurse.mvp.presenter.VersionPresenter;
import com.torromex.nurse.util.UiConfigUtil;
import com.yc.statusbar.bar.StateAppBar;

import java.util.List;

public class VersionActivity extends MVPActivity<VersionPresenter> implements IVersionContract.IVersionView {

    private TextView mTvNewVersion;
    private TextView mTvVersion;

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        mPresenter = new VersionPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);

        setTitle("关于");
        mTvNewVersion = findView(R.id.version_tv_has_newversion);
        mTvVersion = findView(R.id.version_tv_version);

        mTvVersion.setText(getVersion());
    }

    @Override
    protected void initData() {
        // The callback sets hasNewApp, so a tap on update made before it returns is answered as
        // "already latest".
        AppUpgrade.getInstance().hasNewApp(mContext,
                "https://updates.example:8142/v2/open/public/certtools/appVersion/upgrade/yhqandroid2/pc.txt",
                hasNewApp -> {
                    this.hasNewApp = hasNewApp;
                    if(hasNewApp){
                        mTvNewVersion.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Written only by the upgrade-check callback and read by onPermissionSucc; it stays false
     * until the check reports a newer app.
     */
    private boolean hasNewApp = false;
    @Override
    protected void setListener() {
        addBackListener();
        findView(R.id.version_tv_update).setOnClickListener(v -> {
            // With the permission already granted, the explanation dialog is skipped and the
            // upgrade path runs directly.
            if(!XXPermissions.isGranted(mContext, Permission.MANAGE_EXTERNAL_STORAGE)){
                showPermissionsDialog();
            }else{
                onPermissionSucc();
            }

        });

        // tapping the logo five times opens the log viewer
        findView(R.id.version_img_logo).setOnClickListener(v -> {
            if(multiClickDetector.detectClick()){
                skip(XLogActivity.class);
            }
        });
    }

    /**
     * The detector counts taps on the logo and reports true once the count given here is reached.
     */
    private MultiClickDetector multiClickDetector = new MultiClickDetector(5);

    private String getVersion(){
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Used when the package lookup throws, so the label is never left empty.
        return "1.0.0";
    }

    private void showPermissionsDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View noteView = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        builder.setView(noteView);

        Dialog noteDialog = builder.create();
        // The dialog cannot be dismissed by Back or an outside tap, so the user must choose one of
        // its two buttons.
        noteDialog.setCanceledOnTouchOutside(false);
        noteDialog.setCancelable(false);

        Window window = noteDialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.shape_dialog_bg);

        noteDialog.show();

        TextView tvContent = noteView.findViewById(R.id.dialog_tv_content);
        tvContent.setText(getString(R.string.version_note));

        noteView.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> {
            noteDialog.dismiss();
            onPermissionFailed();
        });
        noteView.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            noteDialog.dismiss();

            // Only onGranted is handled: a partial grant (allGranted false) goes to
            // onPermissionFailed, while a full grant continues the upgrade.
            XXPermissions.with(getActivity())
                    .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean allGranted) {
                            if(allGranted){
                                onPermissionSucc();
                            }else{
                                onPermissionFailed();
                            }
                        }
                    });
        });
    }

    /**
     * An informational dialog whose only button closes it; nothing is retried.
     */
    private void onPermissionFailed(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View noPermissionView = LayoutInflater.from(mContext).inflate(R.layout.dialog_no_permission, null, false);
        builder.setView(noPermissionView);

        Dialog noPermissionDialog = builder.create();
        noPermissionDialog.setCanceledOnTouchOutside(false);
        noPermissionDialog.setCancelable(false);

        Window window = noPermissionDialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.shape_dialog_bg);

        noPermissionDialog.show();

        TextView tvContent = noPermissionView.findViewById(R.id.dialog_tv_content);
        tvContent.setText(getString(R.string.cache_note));

        noPermissionView.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> noPermissionDialog.dismiss());
    }

    private void onPermissionSucc(){
        if(hasNewApp){
            // The same URL as the check in initData is passed here, along with the update setting
            // from UiConfigUtil.getCaUpdate().
            AppUpgrade.getInstance().checkAppUpdate(mContext,
                    "https://updates.example:8142/v2/open/public/certtools/appVersion/upgrade/yhqandroid2/pc.txt",
                    UiConfigUtil.getCaUpdate());
        }else{
            toast("当前已经是最新版本");
        }
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_version;
    }
}
