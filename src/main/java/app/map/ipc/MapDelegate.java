/*
 * Declares the map controller: camera movement and zoom, adding overlays, registering listeners
 * and setting map type and style. Added markers, polylines, polygons, circles, texts, ground
 * overlays and tile overlays come back as map2d model objects. Listeners cover taps, drags, camera
 * changes and location changes, and the host's lifecycle calls are forwarded here. Most methods
 * declare RemoteException, but some do not, such as the zoom and size getters and the lifecycle
 * calls onStart, onResume, onPause, onLowMemory and destroy. Markers are added from MarkerOptions
 * but removed with removeMarker, which takes a MarkerDelegate, so this interface also relies on
 * MarkerDelegate.
 */
package app.map.ipc;

import android.location.Location;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.GroundOverlay;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.GroundOverlayOptions;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.PolygonOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.maps2d.model.TextOptions;
import com.amap.api.maps2d.model.TileOverlayOptions;
import com.amap.api.maps2d.model.Polygon;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.Text;
import com.amap.api.maps2d.model.TileOverlay;

import java.util.List;

public interface MapDelegate {
    /**
     * animateCamera takes a duration in milliseconds along with a cancelable callback; moveCamera
     * below takes the same update and callback but no duration.
     */
    void animateCamera(CameraUpdate update, long durationMs, AMap.CancelableCallback cancelableCallback) throws RemoteException;

    float getZoomLevel();

    void moveCamera(CameraUpdate update, AMap.CancelableCallback cancelableCallback) throws RemoteException;

    /**
     * Returns a single TileOverlay rather than a list.
     */
    TileOverlay getMapTileOverlays() throws RemoteException;

    Text addText(TextOptions options) throws RemoteException;

    CameraPosition getCameraPosition() throws RemoteException;

    void setOnMapClickListener(AMap.OnMapClickListener listener) throws RemoteException;

    LatLngBounds getMapBounds();

    Polyline addPolyline(PolylineOptions options) throws RemoteException;

    /**
     * Removal takes the marker's delegate, not the Marker object that addMarker returns.
     */
    void removeMarker(MarkerDelegate delegate) throws RemoteException;

    Marker addMarker(MarkerOptions options) throws RemoteException;

    void setOnMarkerClickListener(AMap.OnMarkerClickListener listener) throws RemoteException;

    boolean isMyLocationEnabled() throws RemoteException;

    TileOverlay addTileOverlay(TileOverlayOptions options) throws RemoteException;

    void setMyLocationEnabled(boolean enabled) throws RemoteException;

    /**
     * setTrafficEnabled declares no RemoteException, while isTrafficEnabled, which reads the same
     * setting, does.
     */
    void setTrafficEnabled(boolean enabled);

    void setMyLocation(Location location);

    void setMapType(int mapType) throws RemoteException;

    void setLocationListener(AMap.OnMyLocationChangeListener listener) throws RemoteException;

    void setZoomLevel(float zoom) throws RemoteException;

    void setLocationSourceCallback(LocationSource locationSource) throws RemoteException;

    void setAllGesturesEnabled(boolean enabled);

    List<Marker> getMapScreenMarkers() throws RemoteException;

    void clearMap() throws RemoteException;

    /**
     * Custom styles are keyed by a file path: setCustomStyleFile takes the path,
     * setCustomStyleEnabled returns a boolean for a path, and isCustomStyleLoaded queries by path.
     */
    void setCustomStyleFile(String stylePath) throws RemoteException;

    boolean setCustomStyleEnabled(String stylePath) throws RemoteException;

    Polygon addPolygon(PolygonOptions options) throws RemoteException;

    void destroy();

    int getMapType();

    void setOnMapTouchListener(AMap.OnMapTouchListener listener) throws RemoteException;

    void clear() throws RemoteException;

    UiSettings getUiSettings() throws RemoteException;

    void onResume();

    Circle addCircle(CircleOptions options) throws RemoteException;

    void setLogoPosition(int mapType);

    float getScalePerPixel();

    int getMapWidth();

    void setOnCameraChangeListener(AMap.OnCameraChangeListener listener) throws RemoteException;

    View getMapView() throws RemoteException;

    void setMapTheme(int mapType);

    void onStart();

    void setIndoorEnabled(boolean enabled);

    void setOnMarkerDragListener(AMap.OnMarkerDragListener listener) throws RemoteException;

    boolean isCustomStyleLoaded(String stylePath);

    float getMaxZoomLevel();

    float getMinZoomLevel();

    void reloadMap() throws RemoteException;

    void onPause();

    void setBuildingsEnabled(boolean enabled) throws RemoteException;

    int getMapHeight();

    /**
     * The overlay, polyline, text and POI click setters take the nested listener types declared at
     * the end of this interface, not AMap listener types.
     */
    void setOnOverlayClickListener(OnOverlayClickListener listener) throws RemoteException;

    void setOnMapScreenShotListener(AMap.OnMapScreenShotListener listener);

    AMap.OnMyLocationChangeListener getLocationListener() throws RemoteException;

    int getCameraMode() throws RemoteException;

    void setMyLocationStyle(MyLocationStyle style) throws RemoteException;

    void setOnPOIClickListener(OnPOIClickListener listener) throws RemoteException;

    void setZoomGesturesEnabled(boolean enabled);

    void setScaleControlsEnabled(boolean enabled) throws RemoteException;

    void setOnPolylineClickListener(OnPolylineClickListener listener) throws RemoteException;

    /**
     * setOnMarkerDraggingListener takes the same AMap.OnMarkerDragListener type as
     * setOnMarkerDragListener, as a separate registration.
     */
    void setOnMarkerDraggingListener(AMap.OnMarkerDragListener listener) throws RemoteException;

    boolean isTrafficEnabled() throws RemoteException;

    /**
     * An Android Handler posts work to the thread that owns its Looper.
     */
    Handler getHandler();

    void setOnTextClickListener(OnTextClickListener listener) throws RemoteException;

    void setOnInfoWindowClickListener(AMap.OnInfoWindowClickListener listener) throws RemoteException;

    GroundOverlay addGroundOverlay(GroundOverlayOptions options) throws RemoteException;

    void onLowMemory();

    Location getMyLocation() throws RemoteException;

    /**
     * Tap listeners for overlays, polylines, texts and POIs. The 2D map SDK (map2d) has no listener
     * type for these taps, so their setters above take these.
     */
    interface OnOverlayClickListener {
    }

    interface OnPolylineClickListener {
    }

    interface OnTextClickListener {
    }

    interface OnPOIClickListener {
    }
}
