/*
 * Declares a line overlay drawn through a list of points, built on OverlayDelegate, with width,
 * color, geodesic and dotted-line settings.
 */
package app.map.ipc;

import android.os.RemoteException;

import com.amap.api.maps2d.model.LatLng;

import java.util.List;

public interface PolylineDelegate extends OverlayDelegate {
    void setWidth(float width) throws RemoteException;

    void setColor(int color) throws RemoteException;

    void setPoints(List<LatLng> latLngs) throws RemoteException;

    void setGeodesic(boolean geodesic) throws RemoteException;

    float getWidth() throws RemoteException;

    /**
     * setDottedLine, isDottedLine and isGeodesic declare no RemoteException, unlike every other
     * call here.
     */
    void setDottedLine(boolean dottedLine);

    boolean isDottedLine();

    int getColor() throws RemoteException;

    boolean isGeodesic();

    List<LatLng> getPoints() throws RemoteException;
}
