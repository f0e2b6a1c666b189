/*
 * Declares the map's UI toggles. They cover the compass, the my-location button, zoom controls,
 * scale controls and the logo, plus scroll, zoom, rotate and tilt gestures. The logo and
 * zoom-control positions are plain ints. Nearly every call declares RemoteException.
 */
package app.map.ipc;

import android.os.RemoteException;

public interface UiSettingsDelegate {
    boolean isCompassEnabled() throws RemoteException;

    int getLogoPosition() throws RemoteException;

    boolean isMyLocationButtonEnabled() throws RemoteException;

    /**
     * isScrollGesturesEnabled and setScaleControlsEnabled are the only two calls here that declare
     * no RemoteException.
     */
    boolean isScrollGesturesEnabled();

    boolean isZoomControlsEnabled() throws RemoteException;

    void setCompassEnabled(boolean enabled) throws RemoteException;

    void setLogoPosition(int position) throws RemoteException;

    void setRotateGesturesEnabled(boolean enabled) throws RemoteException;

    void setScaleControlsEnabled(boolean enabled);

    void setZoomControlsEnabled(boolean enabled) throws RemoteException;

    void setZoomGesturesEnabled(boolean enabled) throws RemoteException;

    boolean isTiltGesturesEnabled() throws RemoteException;

    void setTiltGesturesEnabled(boolean enabled) throws RemoteException;

    boolean isScaleControlsEnabled() throws RemoteException;

    /**
     * Logo visibility is set here, separately from its position, which setLogoPosition sets.
     */
    void setLogoEnabled(boolean enabled) throws RemoteException;

    boolean isLogoEnabled() throws RemoteException;

    void setScrollGesturesEnabled(boolean enabled) throws RemoteException;

    int getZoomPosition() throws RemoteException;

    void setZoomPosition(int position) throws RemoteException;
}
