/*
 * Declares conversions between geographic LatLng positions and screen coordinates, in integer
 * Point and float PointF forms. It also returns the currently visible region, and every call
 * declares RemoteException.
 */
package app.map.ipc;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.RemoteException;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.VisibleRegion;

public interface ProjectionDelegate {
    LatLng fromScreenLocation(Point screenPoint) throws RemoteException;

    PointF toScreenPointF(LatLng latLng) throws RemoteException;

    Point toScreenLocation(LatLng geoPoint) throws RemoteException;

    VisibleRegion getVisibleRegion() throws RemoteException;
}
