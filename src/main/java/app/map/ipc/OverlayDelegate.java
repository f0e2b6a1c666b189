/*
 * Declares the operations shared by the circle, polygon and polyline delegates: id, type, z-index,
 * visibility, identity comparison, removal and destroy. Every call except destroy declares
 * RemoteException.
 */
package app.map.ipc;

import android.os.RemoteException;

public interface OverlayDelegate {
    void destroy();

    String getId() throws RemoteException;

    int getOverlayType() throws RemoteException;

    float getZIndex() throws RemoteException;

    /**
     * Accepts any OverlayDelegate, so a circle can be compared with a polygon or a polyline.
     */
    boolean isSameOverlay(OverlayDelegate overlay) throws RemoteException;

    boolean isVisible() throws RemoteException;

    void remove() throws RemoteException;

    void setVisible(boolean visible) throws RemoteException;

    void setZIndex(float zIndex) throws RemoteException;
}
