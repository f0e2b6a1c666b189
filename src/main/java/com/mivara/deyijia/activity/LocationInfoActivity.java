/*
 * Shows a location passed in through intent extras on an AMap 2D map, and offers to share it or
 * open a route in an external map app. The "location" extra is split on commas: index 0 is read as
 * longitude and index 1 as latitude, which give the target LatLng. The activity is the map's
 * LocationSource. activate starts an AMapLocationClient whose fixes arrive in onLocationChanged;
 * that method passes them to the map's own location layer and keeps the device coordinates as the
 * route start. The first callback also places the marker and centres the camera on the target.
 * onPause calls deactivate to stop and destroy the client, and the other MapView lifecycle calls
 * are forwarded.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.data.AMapLocationBean;
import com.mivara.deyijia.data.SelectContactData;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.MapNavigator;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.OptionDialog;

/**
 * 地图
 *
 */
public class LocationInfoActivity extends BaseActivity implements
        LocationSource, AMapLocationListener, View.OnClickListener {
    private ImageButton shareButton;
    private ImageButton backButton;
    private TextView titleText;
    private TextView locationText;
    private TextView detailText;
    private TextView navigationButton;
    private MapView mapView;
    private String thumbUrl;
    /**
     * Listener the map passes to activate. While it is null (before activation or after
     * deactivate), onLocationChanged ignores every fix.
     */
    private OnLocationChangedListener locationSource;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private Marker marker = null;
    private AMapLocationBean locationBean;
    private AMap aMap;
    private String locationAddress;
    private String locationTitle;
    private String locationDetail;
    private UiSettings uiSettings;
    /**
     * Parts of the "location" extra. For example, "116.40,39.90" gives coords[0] = 116.40 as
     * longitude and coords[1] = 39.90 as latitude.
     */
    private String[] coords;
    private LatLng latLng;
    /**
     * Cleared after the first non-null callback, even if that fix failed, so the marker and camera
     * step run only once.
     */
    private boolean firstLocate = true;
    private OptionDialog navigationDialog;
    /**
     * Device position from the latest successful fix. It stays 0.0 until one arrives, and
     * navigation uses it as the route start.
     */
    private double longitude;
    private double latitude;

    /**
     * 显示标记物
     */
    private void showMarker() {
        // The marker is first pinned to the screen point of the current camera target and then
        // moved to the target coordinates.
        LatLng target = aMap.getCameraPosition().target;
        Point screenPosition = aMap.getProjection().toScreenLocation(target);
        marker = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(
                        BitmapDescriptorFactory.fromResource(R.drawable.icon_purple_pin_bg)));

        marker.setPositionByPixels(screenPosition.x, screenPosition.y);
        marker.setPosition(latLng);
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        thumbUrl = getIntent().getStringExtra("thumUrl");
        locationAddress = getIntent().getStringExtra("location");
        locationTitle = getIntent().getStringExtra("location_title");
        locationDetail = getIntent().getStringExtra("location_detail");

        // getMap is called only once. It works here because onCreate has already passed the bundle
        // to mapView.onCreate.
        if (aMap == null) {
            aMap = mapView.getMap();
            initMap();
        }

        titleText = (TextView) findViewById(R.id.title);
        shareButton = (ImageButton) findViewById(R.id.iv_position_share);
        backButton = (ImageButton) findViewById(R.id.back);
        titleText.setText("位置信息");
        titleText.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setImageResource(R.drawable.ic_share);
        locationText = (TextView) findViewById(R.id.tv_location);
        detailText = (TextView) findViewById(R.id.tv_detail_location);
        navigationButton = (TextView) findViewById(R.id.sbtn_navigation);

        // 显示位置信息
        locationText.setText(locationTitle);
        detailText.setText(locationDetail);

        coords = AppUtil.splitComma(locationAddress);
        // The second value is the latitude and the first is the longitude. A value that is not
        // numeric makes Double.valueOf throw NumberFormatException.
        latLng = new LatLng(Double.valueOf(coords[1]), Double.valueOf(coords[0]));

        // 加载地图后的回调事件
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
            }
        });

        ViewUtils.setSecondaryTypeface(new TextView[]{titleText});

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        navigationButton.setOnClickListener(this);
    }

    /**
     * 初始化地图
     */
    private void initMap() {
        //设置样式
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.icon_location));
        aMap.setMyLocationStyle(myLocationStyle);
        // Starting zoom is 17; the first location callback recentres on the target at the same
        // zoom.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));

        // Registering this activity as the source is what leads the map to call activate and
        // deactivate once my-location is enabled.
        aMap.setLocationSource(this);

        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);

        uiSettings = aMap.getUiSettings();

        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setZoomControlsEnabled(false);

    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (locationSource != null && amapLocation != null) {
            if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                // Only successful fixes update the map's location layer and the stored route
                // start.
                locationSource.onLocationChanged(amapLocation);
                //获取经纬度
                longitude = amapLocation.getLongitude();
                latitude = amapLocation.getLatitude();
            } else {
                String errText = "定位失败," + amapLocation.getErrorCode() + ": "
                        + amapLocation.getErrorInfo();
            }

            // This runs on the first callback whether or not the fix succeeded, so the target
            // marker shows even when the device cannot be located.
            if (firstLocate) {
                showMarker();
                aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                        latLng, 17, 0, 0)));
            }

            firstLocate = false;
        }
    }

    @Override
    public void deactivate() {
        // Setting the listener to null and the client to null means the next activate builds and
        // starts a new client.
        locationSource = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void finish() {
        super.finish();
        // 设置界面切换效果
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        locationSource = onLocationChangedListener;
        // A running client is kept, so calling activate again only replaces the listener.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            // 设置定位监听
            locationClient.setLocationListener(this);
            // 设置为高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.iv_position_share:
                // Shares the detail text and thumbnail through the contact list, with select_type
                // "1".
                SelectContactData selectData = new SelectContactData(locationDetail, null, null,
                        null, 3, thumbUrl);
                intent = new Intent(this, ContactListActivity.class);
                intent.putExtra("select_type", "1");
                intent.putExtra("select_data", selectData);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                break;
            case R.id.sbtn_navigation:
                // The dialog is built once, but its button listener is set again on every tap
                // before it is shown.
                if (navigationDialog == null)
                    navigationDialog = new OptionDialog(this, "2");
                navigationDialog.setButtonListener(new OptionDialog.OnButtonClickListener() {
                    @Override
                    public void onFirstClick() {
                        // 百度导航
                        if (MapNavigator.isAppInstalled("com.baidu.BaiduMap")) {
                            new MessageToast(LocationInfoActivity.this, "即将打开百度地图", Toast.LENGTH_SHORT);
                            // 开始导航
                            MapNavigator.openMapRoute(LocationInfoActivity.this, "示例应用", "baidumap",
                                    latitude, longitude, coords[1], coords[0], "1", "2", locationDetail);
                        } else {
                            new MessageToast(LocationInfoActivity.this, "请安装第三方百度地图", Toast.LENGTH_SHORT);
                        }
                        navigationDialog.dismiss();
                    }

                    @Override
                    public void onSecondClick() {
                        // 高德导航
                        if (MapNavigator.isAppInstalled("com.autonavi.minimap")) {
                            new MessageToast(LocationInfoActivity.this, "即将打开高德地图", Toast.LENGTH_SHORT);
                            // 开始导航
                            MapNavigator.openMapRoute(LocationInfoActivity.this, "示例应用", "gaodemap",
                                    latitude, longitude, coords[1], coords[0], "0", "2", locationDetail);
                        } else {
                            new MessageToast(LocationInfoActivity.this, "请安装第三方高德地图", Toast.LENGTH_SHORT);
                        }
                        navigationDialog.dismiss();
                    }
                });
                navigationDialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_location_info);

        mapView = (MapView) findViewById(R.id.map);
        // This must run before initViews, which calls mapView.getMap.
        mapView.onCreate(bundle);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Pausing also stops location updates through deactivate, which destroys the client.
        deactivate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Map state is saved into the same bundle that onCreate later passes to mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }
}
