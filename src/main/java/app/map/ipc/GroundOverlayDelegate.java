/*
 * Declares the operations of an image laid over a geographic area of the map: its position,
 * bounds, size, bearing, transparency, anchor and image. Unlike the circle, polygon and polyline
 * delegates, it does not extend OverlayDelegate, so it declares no id, z-index, visibility or
 * removal calls.
 */
package app.map.ipc;

import android.os.RemoteException;

import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;

public interface GroundOverlayDelegate {
    LatLngBounds getBounds() throws RemoteException;

    float getBearing() throws RemoteException;

    float getHeight() throws RemoteException;

    LatLng getPosition() throws RemoteException;

    float getTransparency() throws RemoteException;

    float getWidth() throws RemoteException;

    void setBearing(float bearing) throws RemoteException;

    void setBounds(LatLngBounds bounds) throws RemoteException;

    /**
     * setDimensions sets width and height in one call, while setWidth below changes only the
     * width; this interface has no setter for height alone.
     */
    void setDimensions(float width, float height) throws RemoteException;

    void setImage(BitmapDescriptor image) throws RemoteException;

    void setPosition(LatLng pt) throws RemoteException;

    void setTransparency(float transparency) throws RemoteException;

    void setWidth(float width) throws RemoteException;

    /**
     * The anchor is given as a u, v pair, the same form MarkerDelegate.setAnchor takes.
     */
    void setAnchor(float u, float v) throws RemoteException;
}
