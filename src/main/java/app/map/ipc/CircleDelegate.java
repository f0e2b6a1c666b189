/*
 * Declares the operations a circle overlay exposes: reading and changing its center, radius, fill
 * color and stroke, plus a test of whether a point lies inside it. The shared overlay operations
 * come from OverlayDelegate.
 */
package app.map.ipc;

import android.os.RemoteException;

import com.amap.api.maps2d.model.LatLng;

public interface CircleDelegate extends OverlayDelegate {
    /**
     * Every method here declares RemoteException, so each caller must handle a failed remote call.
     */
    boolean containsPoint(LatLng point) throws RemoteException;

    LatLng getCenter() throws RemoteException;

    int getFillColor() throws RemoteException;

    /**
     * The radius is a double, while stroke width is a float.
     */
    double getRadius() throws RemoteException;

    int getStrokeColor() throws RemoteException;

    float getStrokeWidth() throws RemoteException;

    void setCenter(LatLng center) throws RemoteException;

    void setFillColor(int color) throws RemoteException;

    void setRadius(double radius) throws RemoteException;

    void setStrokeColor(int color) throws RemoteException;

    void setStrokeWidth(float width) throws RemoteException;
}
