/*
 * Declares the operations on one marker: position, a single icon or several icons with a period,
 * title, snippet, dragging, visibility, z-index, anchor, offset, rotation, an attached object, the
 * info window and removal. It does not extend OverlayDelegate. The calls that declare
 * RemoteException are remove, setIcons, setPeriod, setMarkerOffset, setRotateAngle,
 * getPeriodCount, getIcons and isClickable.
 */
package app.map.ipc;

import android.os.RemoteException;

import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.LatLng;

import java.util.ArrayList;

public interface MarkerDelegate {
    boolean remove() throws RemoteException;

    void setPosition(LatLng latLng);

    void setIcon(BitmapDescriptor bitmapDescriptor);

    /**
     * setIcons takes a list of icons and setPeriod takes an int; getPeriod and getPeriodCount read
     * period values back, and only getPeriodCount can throw RemoteException.
     */
    void setIcons(ArrayList<BitmapDescriptor> icons) throws RemoteException;

    void setPeriod(int period) throws RemoteException;

    /**
     * Attaches an arbitrary caller object to the marker, which getObject returns.
     */
    void setObject(Object object);

    Object getObject();

    /**
     * Compares against another MarkerDelegate, the same type MapDelegate.removeMarker receives.
     */
    boolean isSameAs(MarkerDelegate markerDelegate);

    void setTitle(String title);

    void setSnippet(String snippet);

    void setDraggable(boolean draggable);

    void setVisible(boolean visible);

    void setZIndex(float zIndex);

    void setAnchor(float anchorU, float anchorV);

    float getZIndex();

    void setMarkerOffset(int offsetX, int offsetY) throws RemoteException;

    void setRotateAngle(float angle) throws RemoteException;

    int getIndex();

    int getOverlayType();

    int getPeriodCount() throws RemoteException;

    String getId();

    int getPeriod();

    LatLng getLatLng();

    String getTitle();

    String getSnippet();

    boolean isVisible();

    ArrayList<BitmapDescriptor> getIcons() throws RemoteException;

    boolean isDraggable();

    boolean isInfoWindowShown();

    void showInfoWindow();

    void hideInfoWindow();

    void destroy();

    boolean isClickable() throws RemoteException;

    /**
     * getLatLng and getPosition both return a LatLng and are declared separately.
     */
    LatLng getPosition();
}
