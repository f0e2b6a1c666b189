package app.map.ipc;

import android.location.Location;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.GroundOverlayOptions;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.PolygonOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.maps2d.model.TextOptions;
import com.amap.api.maps2d.model.TileOverlayOptions;
import com.amap.api.maps2d.model.o;

import java.util.List;

/**
 * Map-wide operations behind one delegate. Most members declare the checked RemoteException, so
 * callers must catch or rethrow it. The lifecycle calls, size and zoom-range getters, getMapType,
 * getHandler and several setters do not.
 */
public interface MapDelegate {
    /**
     * Takes the same update and callback types as moveCamera, plus a duration as a long.
     */
    void animateCamera(com.amap.api.maps2d.e_2 update, long durationMs, com.amap.api.maps2d.a_2.a_3 cancelableCallback) throws RemoteException;

    float getZoomLevel();

    void moveCamera(com.amap.api.maps2d.e_2 update, com.amap.api.maps2d.a_2.a_3 cancelableCallback) throws RemoteException;

    com.amap.api.maps2d.k_2 getMapTileOverlays() throws RemoteException;

    com.amap.api.maps2d.model.m addText(TextOptions options) throws RemoteException;

    CameraPosition getCameraPosition() throws RemoteException;

    void setOnMapClickListener(com.amap.api.maps2d.a_2.b_2 listener) throws RemoteException;

    /**
     * getMapBounds, getMapWidth, getMapHeight and getScalePerPixel declare no RemoteException, so
     * layout code can read them without a try block.
     */
    LatLngBounds getMapBounds();

    com.amap.api.maps2d.model.j_2 addPolyline(PolylineOptions options) throws RemoteException;

    void removeMarker(com.amap.api.maps2d.e_2 delegate) throws RemoteException;

    com.amap.api.maps2d.model.d_2 addMarker(MarkerOptions options) throws RemoteException;

    void setOnMarkerClickListener(com.amap.api.maps2d.a_2.g_2 listener) throws RemoteException;

    boolean isMyLocationEnabled() throws RemoteException;

    o addTileOverlay(TileOverlayOptions options) throws RemoteException;

    void setMyLocationEnabled(boolean enabled) throws RemoteException;

    void setTrafficEnabled(boolean enabled);

    void setMyLocation(Location location);

    void setMapType(int mapType) throws RemoteException;

    void setLocationListener(com.amap.api.maps2d.a_2.d_2 listener) throws RemoteException;

    void setZoomLevel(float zoom) throws RemoteException;

    void setLocationSourceCallback(com.amap.api.maps2d.e_2 locationSource) throws RemoteException;

    void setAllGesturesEnabled(boolean enabled);

    /**
     * Returns markers as the same model type that addMarker returns.
     */
    List<com.amap.api.maps2d.model.d_2> getMapScreenMarkers() throws RemoteException;

    void clearMap() throws RemoteException;

    void setCustomStyleFile(String stylePath) throws RemoteException;

    /**
     * Unlike setCustomStyleFile, this reports a boolean result for the given path.
     */
    boolean setCustomStyleEnabled(String stylePath) throws RemoteException;

    com.amap.api.maps2d.model.i_2 addPolygon(PolygonOptions options) throws RemoteException;

    /**
     * destroy, onStart, onResume, onPause and onLowMemory declare no RemoteException, so lifecycle
     * code can call them directly.
     */
    void destroy();

    int getMapType();

    void setOnMapTouchListener(com.amap.api.maps2d.a_2.c_2 listener) throws RemoteException;

    void clear() throws RemoteException;

    com.amap.api.maps2d.m getUiSettings() throws RemoteException;

    void onResume();

    com.amap.api.maps2d.model.b_2 addCircle(CircleOptions options) throws RemoteException;

    void setLogoPosition(int mapType);

    float getScalePerPixel();

    int getMapWidth();

    void setOnCameraChangeListener(com.amap.api.maps2d.h_2 listener) throws RemoteException;

    View getMapView() throws RemoteException;

    void setMapTheme(int mapType);

    void onStart();

    void setIndoorEnabled(boolean enabled);

    void setOnMarkerDragListener(com.amap.api.maps2d.a_2.m listener) throws RemoteException;

    boolean isCustomStyleLoaded(String stylePath);

    /**
     * Together with getMinZoomLevel this gives the zoom range. Neither declares RemoteException.
     */
    float getMaxZoomLevel();

    float getMinZoomLevel();

    void reloadMap() throws RemoteException;

    void onPause();

    void setBuildingsEnabled(boolean enabled) throws RemoteException;

    int getMapHeight();

    void setOnOverlayClickListener(com.amap.api.maps2d.a_2.f_2 listener) throws RemoteException;

    void setOnMapScreenShotListener(com.amap.api.maps2d.a_2.i_2 listener);

    com.amap.api.maps2d.a_2.d_2 getLocationListener() throws RemoteException;

    int getCameraMode() throws RemoteException;

    void setMyLocationStyle(MyLocationStyle style) throws RemoteException;

    void setOnPOIClickListener(com.amap.api.maps2d.a_2.l_2 listener) throws RemoteException;

    void setZoomGesturesEnabled(boolean enabled);

    void setScaleControlsEnabled(boolean enabled) throws RemoteException;

    void setOnPolylineClickListener(com.amap.api.maps2d.a_2.h_2 listener) throws RemoteException;

    void setOnMarkerDraggingListener(com.amap.api.maps2d.a_2.e_2 listener) throws RemoteException;

    boolean isTrafficEnabled() throws RemoteException;

    /**
     * Work posted to this Handler runs on the thread of the Looper it was built with.
     */
    Handler getHandler();

    void setOnTextClickListener(com.amap.api.maps2d.a_2.j_2 listener) throws RemoteException;

    void setOnInfoWindowClickListener(com.amap.api.maps2d.a_2.k_2 listener) throws RemoteException;

    com.amap.api.maps2d.model.c_2 addGroundOverlay(GroundOverlayOptions options) throws RemoteException;

    void onLowMemory();

    Location getMyLocation() throws RemoteException;
}
