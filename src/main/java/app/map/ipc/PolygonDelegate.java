/*
 * Declares a filled polygon overlay built on OverlayDelegate: its vertex list, fill and stroke
 * styling, and a test of whether a point lies inside it. Every method declares RemoteException.
 */
package app.map.ipc;

import android.os.RemoteException;

import com.amap.api.maps2d.model.LatLng;

import java.util.List;

public interface PolygonDelegate extends OverlayDelegate {
    boolean containsPoint(LatLng latLng) throws RemoteException;

    int getFillColor() throws RemoteException;

    List<LatLng> getPoints() throws RemoteException;

    float getStrokeWidth() throws RemoteException;

    void setFillColor(int color) throws RemoteException;

    /**
     * Vertices are passed and returned as a List of LatLng, the same form getPoints returns.
     */
    void setPoints(List<LatLng> points) throws RemoteException;

    void setStrokeWidth(float width) throws RemoteException;

    int getStrokeColor() throws RemoteException;

    void setStrokeColor(int color) throws RemoteException;
}
