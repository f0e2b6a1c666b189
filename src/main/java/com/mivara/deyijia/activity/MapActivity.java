/*
 * Shows an AMap map centred on the device location, lists nearby places from the AMap place search
 * around the map centre, and returns the chosen place to the caller. Location fixes arrive through
 * the LocationSource and AMapLocationListener pair, fill currentLocation and place a pin at the
 * screen centre. After that, every time the camera stops moving, the centre coordinate is searched
 * again. Results load ten per page on pull-up, and page, loadingMore and includeCurrentLocation
 * decide whether the list is replaced or appended. Picking a place in LocationSearchActivity or
 * pressing the locate button recentres the camera and restarts the search from page 1.
 */
package com.mivara.deyijia.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.LocationSearchAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.data.AMapLocationBean;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.widget.MessageToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecycleView;

import com.lidroid.xutils.http.RequestParams;

import java.io.Serializable;
import java.util.List;

public class MapActivity extends BaseActivity implements AMapLocationListener,
        LocationSource, View.OnClickListener {
    private MyLocationStyle locationStyle;
    private LocationSource.OnLocationChangedListener locationListener;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private double longitude;
    private double latitude;
    private String address;
    private TextView titleView;
    private ImageButton backButton;
    private TextView confirmView;
    private AMap aMap;
    private UiSettings uiSettings;

    private Button locateButton;
    private LinearLayoutManager layoutManager;
    private PullToRefreshRecycleView refreshView;
    private LocationSearchAdapter adapter;
    private boolean loadingMore = false;
    private LinearLayout loadingView;
    private LinearLayout errorView;
    private MapView mapView = null;
    private RelativeLayout mapContainer;
    private RelativeLayout mapLayout;

    private Marker centerMarker = null;
    /**
     * Search centre as "longitude,latitude", the order formatLatLng produces; longitude 116.4 and
     * latitude 39.9 give "116.4,39.9".
     */
    private String centerLocation;
    /**
     * 1-based result page, reset to 1 by resetAndSearch and incremented by each pull-up.
     */
    private int page = 1;
    private String keywords = "";
    /**
     * Becomes true after the first successful fix. Camera moves before that start no search, and
     * the centre pin is added only on the first fix.
     */
    private boolean locationReady;
    /**
     * True means the next finished camera move starts a search. moveCameraTo sets it false so its
     * own animation does not, and every finished move sets it back to true.
     */
    private boolean skipNextCameraMove = true;

    private Button retryButton;
    /**
     * Static, so the count carries across instances of this activity; successful fixes do not
     * reset it.
     */
    private static int failureCount;
    /**
     * When true, the next result list gets currentLocation inserted at the top; it is cleared
     * after every result.
     */
    private boolean includeCurrentLocation = true;
    private AMapLocationBean currentLocation;
    private View searchView;
    /**
     * These two flags record whether the map area is slid up or down, so each scroll state change
     * starts at most one animation.
     */
    private boolean searchShown = true;
    private boolean searchHidden = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        mapView = (MapView) findViewById(R.id.map);
        titleView = findViewById(R.id.title);
        confirmView = findViewById(R.id.map_confirm);
        backButton = findViewById(R.id.back);
        locateButton = findViewById(R.id.btn_location);
        mapContainer = findViewById(R.id.rl_map);
        mapLayout = findViewById(R.id.rl_map_rly);
        loadingView = findViewById(R.id.loading);
        errorView = findViewById(R.id.error);
        retryButton = findViewById(R.id.btn_retry);
        refreshView = findViewById(R.id.rlv);

        searchView = findViewById(R.id.rl_search);

        // Map height is half of the screen height left after 100dp. A 1920 px screen with 100dp as
        // 300 px gives (1920 - 300) / 2 = 810 px, and the inner layout's bottom margin shrinks by
        // 810 / 3 = 270 px.
        int dipToPx = AppUtil.dipToPx(this, 100.0f);
        int mapHeight = (App.screenHeight - dipToPx) / 2;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mapHeight);
        mapContainer.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams mapParams = (RelativeLayout.LayoutParams) mapLayout.getLayoutParams();
        mapParams.bottomMargin -= mapHeight / 3;
        mapLayout.setLayoutParams(mapParams);

        layoutManager = new LinearLayoutManager(this);
        refreshView.setLayoutManager(layoutManager);
        refreshView.setItemAnimator(new DefaultItemAnimator());
        refreshView.setHasFixedSize(true);
        adapter = new LocationSearchAdapter(this, 0);
        refreshView.setAdapter(adapter);

        titleView.setVisibility(View.VISIBLE);
        confirmView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("选择位置");
        backButton.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        searchView.setOnClickListener(this);
        locateButton.setOnClickListener(this);

        // MapView needs the activity's lifecycle calls forwarded, here and in onResume, onPause,
        // onSaveInstanceState and onDestroy. This one must run before getMap in initMapIfNeeded.
        mapView.onCreate(savedInstanceState);
        initMapIfNeeded();
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Searches only once a fix exists and only when the move was not started by
                // moveCameraTo. The flag is reset after every finish, so exactly one move is
                // skipped.
                if (skipNextCameraMove && locationReady) {
                    LatLng target = cameraPosition.target;
                    centerLocation = formatLatLng(target.longitude, target.latitude);
                    resetAndSearch();
                }
                skipNextCameraMove = true;
            }
        });

        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshView.getLoadingLayoutProxy().setTextTypeface(App.fallbackTypeface);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                page += 1;
                loadingMore = true;
                searchNearby();
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {

            }
        });
        refreshView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops with the first row fully visible, the map area slides back
                // to 0. Once the first row leaves, it slides up by a third of the map height, -270
                // px for an 810 px map.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    if (searchHidden) {
                        animateSearchBar(0);
                        searchShown = true;
                    }
                    searchHidden = false;
                } else if (layoutManager.findFirstCompletelyVisibleItemPosition() != 0) {
                    if (searchShown) {
                        animateSearchBar(-mapHeight / 3);
                        searchHidden = true;
                    }
                    searchShown = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void addCenterMarker() {
        LatLng centerLatLng = aMap.getCameraPosition().target;
        // The marker is placed by screen pixel at the camera centre, so it stays at the centre of
        // the view while the map pans beneath it.
        final Point screenPosition = aMap.getProjection().toScreenLocation(centerLatLng);
        centerMarker = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_purple_pin_bg)));
        centerMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
    }

    private String formatLatLng(double longitude, double latitude) {
        // Longitude comes first, matching the order the place search's location parameter is sent
        // in.
        return longitude + "," + latitude;
    }

    /**
     * 初始化AMap对象
     */
    private void initMapIfNeeded() {
        if (aMap == null) {
            aMap = mapView.getMap();
            setupMap();
        }
    }

    /**
     * Starts a fresh search: shows the spinner, hides the error view, selects the first row and
     * returns to page 1, so onData replaces the list.
     */
    private void resetAndSearch() {
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        adapter.selectedPosition = 0;
        page = 1;
        searchNearby();
    }

    private void searchNearby() {
        // Body parameters for the place search: ten results per page, sorted by distance around
        // centerLocation, with full details; page picks which ten.
        RequestParams params = new RequestParams();
        params.addBodyParameter("key", App.amapKey);
        params.addBodyParameter("location", centerLocation);
        params.addBodyParameter("keywords", keywords);
        params.addBodyParameter("city", "");
        params.addBodyParameter("sortrule", "distance");
        params.addBodyParameter("output", "json");
        params.addBodyParameter("offset", "10");
        params.addBodyParameter("page", String.valueOf(page));
        params.addBodyParameter("extensions", "all");
        params.addBodyParameter("types", "");

        DeyiUtils.fetchLocations(MapActivity.this, new DeyiUtils.RequestCallback() {
            @Override
            public void onFinish() {
                refreshView.onRefreshComplete();
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onData(Object data) {
                loadingView.setVisibility(View.GONE);
                if (data != null) {
                    // Page 1 clears both the adapter's shown items and its backing list before new
                    // results are applied.
                    if (page == 1) {
                        adapter.clearItems();
                        adapter.getItems().clear();
                    }
                    List<AMapLocationBean> mapLocations = (List<AMapLocationBean>) data;
                    // Prepends the device location to the first result after a reset by the locate
                    // button or at startup; the flag clears after any result.
                    if (includeCurrentLocation) {
                        mapLocations.add(0, currentLocation);
                    }
                    includeCurrentLocation = false;
                    // A pull-up appends, and an empty page only shows the all-loaded toast. Any
                    // other load replaces the list.
                    if (loadingMore) {
                        if (mapLocations.size() > 0) {
                            adapter.appendItems(mapLocations);
                        } else {
                            new MessageToast(MapActivity.this,
                                    MapActivity.this.getResources().getString(R.string.load_all), Toast.LENGTH_SHORT);
                        }
                        refreshView.onRefreshComplete();
                        loadingMore = false;
                    } else {
                        adapter.clearItems();
                        adapter.addItems(mapLocations);
                    }
                }
            }

            @Override
            public void onNotLoggedIn() {

            }
        }, params, "http://restapi.amap.com/v3/place/around");
    }

    private void animateSearchBar(int offset) {
        // Animates the map area's translationY to an absolute offset over 300 ms, so passing 0
        // restores its resting place.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mapLayout, "translationY", offset);
        animator.setDuration(300);
        animator.start();
    }

    /**
     * 设置一些amap的属性
     */
    private void setupMap() {
        locationStyle = new MyLocationStyle();
        locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location));
        aMap.setMyLocationStyle(locationStyle);
        // Zoom 17 is the same zoom moveCameraTo animates to.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
        // Registering this activity as the location source and enabling my-location makes the map
        // call activate, which starts the location client.
        aMap.setLocationSource(this);
        aMap.setMyLocationEnabled(true);
        uiSettings = aMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setLogoPosition(0);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (locationListener != null && amapLocation != null) {
            // On success the fix is forwarded to the map's listener to draw the location dot, then
            // kept as currentLocation for the list's first row.
            if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                locationListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                longitude = amapLocation.getLongitude();
                latitude = amapLocation.getLatitude();
                address = amapLocation.getCityCode();
                currentLocation = new AMapLocationBean(null,
                        amapLocation.getPoiName(),
                        amapLocation.getAddress(),
                        formatLatLng(longitude, latitude),
                        amapLocation.getProvince(),
                        amapLocation.getCityCode(),
                        amapLocation.getCity(),
                        amapLocation.getDistrict(),
                        amapLocation.getAdCode(),
                        String.valueOf(longitude),
                        String.valueOf(latitude));
                if (!locationReady) {
                    addCenterMarker();
                }
                locationReady = true;
            } else {
                // Every fourth failure stops locating, shows a message picked by error code, logs
                // the code and resets the count; failures one to three are silent.
                failureCount++;
                if (failureCount >= 4) {
                    locationClient.stopLocation();
                    switch (amapLocation.getErrorCode()) {
                        case AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP:
                            Toast.makeText(this, "没有网络且当前GPS不可用", Toast.LENGTH_SHORT).show();
                            break;
                        case 14:
                            Toast.makeText(this, "当前 GPS 状态差", Toast.LENGTH_SHORT).show();
                            break;
                        case 15:
                            Toast.makeText(this, "定位结果被模拟导致定位失败", Toast.LENGTH_SHORT).show();
                            break;
                        case 16:
                            Toast.makeText(this, "搜索无结果", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(this, "搜索无结果", Toast.LENGTH_SHORT).show();
                            break;
                    }
                    failureCount = 0;
                    Log.e("AmapErr", "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo());
                }
            }
        }
    }

    public void moveCameraTo(String lat, String lng) {
        // Takes latitude then longitude as strings parsed with Double.valueOf, and animates to
        // zoom 17 over 50 ms. skipNextCameraMove is cleared so this move starts no search; callers
        // start the search themselves.
        aMap.stopAnimation();
        skipNextCameraMove = false;
        LatLng target = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
        LatLng centerLatLng = aMap.getCameraPosition().target;
        // The pixel comes from the camera centre before the animation, so the marker is pinned
        // again at the screen centre.
        final Point screenPosition = aMap.getProjection().toScreenLocation(centerLatLng);
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(target, 17f, 0f, 0f)),
                50, null);
        if (centerMarker != null) {
            centerMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The client can already be null if deactivate ran first.
        if (null != locationClient) {
            locationClient.onDestroy();
        }
    }

    @Override
    public void deactivate() {
        locationListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        locationListener = listener;
        // The client is built only on the first activate; a later call just replaces the listener.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            locationClient.setLocationListener(this);
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 is the code handled here from LocationSearchActivity, which is started
        // with request code 1; the chosen place's location string becomes the new search centre.
        if (resultCode == 1) {
            AMapLocationBean location = (AMapLocationBean) data.getSerializableExtra("amap_data");
            centerLocation = location.getLocation();
            moveCameraTo(location.getLatitude(), location.getLongitude());
            resetAndSearch();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.map_confirm:
                // Confirm is refused while the error view is showing or the list is empty, since
                // selectedPosition indexes into that list.
                if (errorView.isShown() || adapter.getItems().size() <= 0) {
                    new MessageToast(this, "当前正在加载数据，请稍后操作！", Toast.LENGTH_SHORT);
                } else {
                    AMapLocationBean location = adapter.getItems().get(adapter.selectedPosition);
                    Intent intent = new Intent(this, ChatMessageActivity.class);
                    // The chat link combines the coordinate string with "name,address"; the caller
                    // receives it under amap_location with result code 48.
                    String content = AppUtil.buildChatLinkFull(location.getLocation(),
                            location.getName() + "," + location.getDetailAddress(),
                            null, 3, false);
                    intent.putExtra("amap_location", content);
                    setResult(48, intent);
                    finish();
                }
                break;
            case R.id.rl_search:
                if (adapter.getItems().size() <= 0) {
                    new MessageToast(this, "当前正在加载数据，请稍后操作！", Toast.LENGTH_SHORT);
                    break;
                }
                Intent intent = new Intent(this, LocationSearchActivity.class);
                // Passes the selected place to the search screen; its answer comes back through
                // onActivityResult.
                intent.putExtra("amap_data", (Serializable) adapter.getItems().get(adapter.selectedPosition));
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_location:
                // Turns the current-location row back on, so page 1 of the new search starts with
                // the device position.
                includeCurrentLocation = true;
                moveCameraTo(String.valueOf(latitude), String.valueOf(longitude));
                centerLocation = formatLatLng(longitude, latitude);
                resetAndSearch();
                break;
        }
    }
}
