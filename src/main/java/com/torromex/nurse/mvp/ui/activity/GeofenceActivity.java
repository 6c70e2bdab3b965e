/*
 * Shows the signing area on an AMap 2D map: fence shapes from the server and a blue marker at a
 * centre point. start packs an optional latitude and longitude into the intent extras, and
 * beforeSetView reads them back. initData asks GeofencePresenter for the fences, which come back
 * in getFenceResult. It then centres on the passed point or, without one, on the device position
 * from LocationUtil. When location permission is missing or GPS is off, one of three tip dialogs
 * leads the user to a permission request or to system settings. The MapView receives every
 * activity lifecycle event it needs from the matching override.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;

import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolygonOptions;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.torromex.nurse.R;
import com.torromex.nurse.http.response.FenceResponse;
import com.torromex.nurse.mvp.contract.IGeofenceContract;
import com.torromex.nurse.mvp.presenter.GeofencePresenter;
import com.torromex.nurse.util.LocationUtil;
import com.yc.statusbar.bar.StateAppBar;

import java.util.List;
import java.util.Objects;

/**
 * <p>描述：电子围栏</p>
 */
public class GeofenceActivity extends MVPActivity<GeofencePresenter> implements IGeofenceContract.IGeofenceView {
    /**
     * An empty Bundle is still attached, so getExtras() is not null in beforeSetView and
     * hasLocation simply reads as false.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, GeofenceActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Sets hasLocation so the map centres on these coordinates and does not ask for the device
     * location.
     */
    public static void start(Context context, double latitude, double longitude) {
        Intent intent = new Intent(context, GeofenceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("hasLocation", true);
        bundle.putDouble("latitude", latitude);
        bundle.putDouble("longitude", longitude);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private MapView mMapView = null;
    /**
     * Holds the one centre marker, so the next addLocationMarker can remove it before placing a
     * new one.
     */
    private Marker mLocationMarker;

    private boolean hasLocation = false;
    private double latitude = 30.501642;
    private double longitude = 104.087248;


    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_geofence;
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        try {
            // requireNonNull throws when the activity was started without extras; the catch below
            // then leaves hasLocation false and the field defaults untouched.
            hasLocation = Objects.requireNonNull(getIntent().getExtras()).getBoolean("hasLocation", false);
            if (hasLocation) {
                latitude = getIntent().getExtras().getDouble("latitude", 0D);
                longitude = getIntent().getExtras().getDouble("longitude", 0D);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mPresenter = new GeofencePresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call has to follow super.onCreate, because mMapView stays null until initView
        // assigns it.
        mMapView.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        //设置状态栏颜色
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("查看签署范围");
        // The map has to be found here, before onCreate and the later lifecycle overrides forward
        // their events to it.
        mMapView = findViewById(R.id.geo_fence_map);//获取地图控件引用
        mMapView.getMap().getUiSettings().setScaleControlsEnabled(true);//显示地图比例尺
    }

    @Override
    protected void initData() {
        // The fence request runs whichever branch below is taken, so fences are drawn even if the
        // location lookup fails.
        mPresenter.getFence();
        if (hasLocation) {
            loadCenter(latitude, longitude);
        } else {
            // With no location passed in, the device position from LocationUtil becomes the
            // centre; each failure case leads to its own dialog or a toast.
            LocationUtil.getLocation(mContext, new LocationUtil.OnLocationCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onGetAddress(LocationUtil.Location location) {
                    loadCenter(location.getLatitude(), location.getLongitude());
                }

                @Override
                public void hasNoPermission() {
                    // Missing permission leads to the explaining dialog first; the system request
                    // only starts when the user confirms.
                    showLocationPermissionDialog();
                }

                @Override
                public void onGpsDisabled() {
                    // GPS turned off gets its own dialog, whose confirm button opens the system
                    // location settings.
                    showGPSPermissionDialog();
                }

                @Override
                public void onError(String errorMsg) {
                    toast(errorMsg);
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    //提示授权位置权限
    private void showLocationPermissionDialog() {
        AlertDialog.Builder mAlertDialogBuilder = new AlertDialog.Builder(mContext);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        mAlertDialogBuilder.setView(dialogView);
        Dialog mDialog = mAlertDialogBuilder.create();
        // The dialog can't be dismissed by touch or back, so it only closes through its cancel or
        // confirm button.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        mDialog.show();
        TextView mContent = dialogView.findViewById(R.id.dialog_tv_content);
        mContent.setText(R.string.location_permission);
        dialogView.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> {
            mDialog.dismiss();
        });
        dialogView.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            mDialog.dismiss();
            // Both coarse and fine location are requested together; the callback sees whether all
            // of them were granted.
            XXPermissions.with(mContext)
                    .permission("android.permission.ACCESS_COARSE_LOCATION",
                            "android.permission.ACCESS_FINE_LOCATION")
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // Only when both are granted does LocationUtil start again; a partial
                            // grant sends the user to the app settings.
                            if (all) {
                                LocationUtil.checkPermissionsAndStart();
                            } else {
                                LocationUtil.gotoAppSettings(mContext);
                            }

                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            // A permanent denial shows one more dialog first, because the system
                            // won't ask again; any other denial opens the app settings right away.
                            if (never) {
                                showPermissionDeniedDialog();
                            } else {
                                LocationUtil.gotoAppSettings(mContext);
                            }
                        }
                    });
        });
    }

    //提示打开GPS
    private void showGPSPermissionDialog() {
        AlertDialog.Builder mAlertDialogBuilder = new AlertDialog.Builder(mContext);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        mAlertDialogBuilder.setView(dialogView);
        Dialog mDialog = mAlertDialogBuilder.create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        mDialog.show();
        TextView mContent = dialogView.findViewById(R.id.dialog_tv_content);
        mContent.setText(R.string.location_permission_gps);
        dialogView.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> {
            mDialog.dismiss();
        });
        dialogView.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            mDialog.dismiss();
            LocationUtil.gotoLocationSettings(mContext);
        });
    }

    //提到拒绝定位权限，跳转到设置页面允许
    private void showPermissionDeniedDialog() {
        AlertDialog.Builder mAlertDialogBuilder = new AlertDialog.Builder(mContext);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_tip, null, false);
        mAlertDialogBuilder.setView(dialogView);
        Dialog mDialog = mAlertDialogBuilder.create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        mDialog.show();
        TextView mContent = dialogView.findViewById(R.id.dialog_tv_content);
        mContent.setText(R.string.location_permission_denied);
        dialogView.findViewById(R.id.dialog_tv_cancel).setOnClickListener(v -> {
            mDialog.dismiss();
        });
        dialogView.findViewById(R.id.dialog_tv_comfirm).setOnClickListener(v -> {
            mDialog.dismiss();
            // Opens the app settings, because after a permanent denial the permission can only be
            // granted there.
            LocationUtil.gotoAppSettings(mContext);
        });
    }

    @Override
    protected void setListener() {
        addBackListener(false);

    }

    @Override
    public void getFenceResult(FenceResponse fenceResponse) {
        // An empty fence list counts as a failure and shows the server message, just like an
        // unsuccessful response.
        if (fenceResponse.isSuccess() && !fenceResponse.getBody().isEmpty()) {
            drawFence(fenceResponse.getBody());
        } else {
            toast(fenceResponse.getResult_msg());
        }
    }

    private void loadCenter(double latitude, double longitude) {
        LatLng latlng = new LatLng(latitude, longitude);
        // Animates to the point at zoom level 10 and then places the marker, so the marker always
        // matches the current centre.
        mMapView.getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 10));
        addLocationMarker(latitude, longitude);
    }

    private void drawFence(List<FenceResponse.Fence> list) {
        // Type 2 fences are drawn as circles and type 3 as polygons; fences of any other type are
        // skipped without a message.
        for (FenceResponse.Fence fence : list) {
            //圆形
            if (fence.getFenceType() == 2) {
                drawCircle(fence);
            }

            //多边形
            if (fence.getFenceType() == 3) {
                drawPolygon(fence);
            }
        }
    }

    /**
     * 画圆形
     */
    private void drawCircle(FenceResponse.Fence fence) {
        // A parse or drawing error is caught per fence, so one bad entry is skipped and the loop
        // in drawFence goes on with the rest.
        try {
            FenceResponse.Circle circle = fence.getCircle();

            if (circle == null) {
                return;
            }
            LatLng latLng = parseLatLng(circle.getPoint());
            // The radius arrives as a string; AMap reads the value in metres, and a non-numeric
            // string ends in the catch.
            double radius = Double.parseDouble(circle.getRadius());

            CircleOptions circleOptions = new CircleOptions()
                    .center(latLng)
                    .radius(radius)
                    .fillColor(Color.parseColor("#330000FF"))
                    .strokeColor(Color.RED)
                    .strokeWidth(2);

            mMapView.getMap().addCircle(circleOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 画多边形
     */
    private void drawPolygon(FenceResponse.Fence fence) {
        try {
            FenceResponse.Polygon polygon = fence.getPolygon();
            if (polygon == null) {
                return;
            }
            // Exactly four corners are read, and their order sets the edges: 1-2, 2-3, 3-4, then
            // back to 1.
            LatLng latLng1 = parseLatLng(polygon.getPoint1());
            LatLng latLng2 = parseLatLng(polygon.getPoint2());
            LatLng latLng3 = parseLatLng(polygon.getPoint3());
            LatLng latLng4 = parseLatLng(polygon.getPoint4());

            final PolygonOptions polygonOption = new PolygonOptions();
            polygonOption.add(latLng1, latLng2, latLng3, latLng4);
            polygonOption.strokeWidth(2).strokeColor(Color.RED).fillColor(Color.parseColor("#330000FF"));

            mMapView.getMap().addPolygon(polygonOption);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 点格式为"经度,纬度"
    private LatLng parseLatLng(String point) {
        // Returns null for a missing or empty point instead of throwing; callers pass that result
        // on to the map options.
        if (point == null || point.isEmpty()) {
            return null;
        }
        // Longitude comes first in the string, so "120.1,30.2" becomes LatLng(30.2, 120.1); a
        // string without a comma throws ArrayIndexOutOfBounds, which the calling draw method
        // catches.
        String[] strings = point.split(",");
        double longitude = Double.parseDouble(strings[0]);
        double latitude = Double.parseDouble(strings[1]);
        return new LatLng(latitude, longitude);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map has to be destroyed along with the activity to free its resources; onResume,
        // onPause and onSaveInstanceState below forward their events the same way.
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the map's camera and view state into the same bundle that onCreate later passes
        // back to mMapView.onCreate.
        super.onSaveInstanceState(outState);
        //保存地图当前的状态
        mMapView.onSaveInstanceState(outState);
    }

    //添加经纬度Marker
    private void addLocationMarker(double latitude, double longitude) {
        LatLng latLng = new LatLng(latitude, longitude);

        // The old marker is removed first, so there is never more than one centre marker on the
        // map.
        if (mLocationMarker != null) {
            mLocationMarker.remove();
        }

        MarkerOptions option = new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))
                .draggable(false);
        mLocationMarker = mMapView.getMap().addMarker(option);
    }
}
