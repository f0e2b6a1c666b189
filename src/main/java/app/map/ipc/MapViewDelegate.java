/*
 * Declares the map view's lifecycle surface, which mirrors Activity and Fragment callbacks:
 * create, create view, start, resume, pause, save and restore state, low memory and destroy. It
 * also has setters for context and options. getMapDelegate hands out the MapDelegate that controls
 * the map itself, and isReady reports a boolean readiness state.
 */
package app.map.ipc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps2d.AMapOptions;

public interface MapViewDelegate {
    /**
     * onCreate takes the Activity, the options and the saved state together, while setContext and
     * setOptions set context and options separately and declare no RemoteException.
     */
    void onCreate(Activity activity, AMapOptions options, Bundle savedInstanceState) throws RemoteException;

    MapDelegate getMapDelegate() throws RemoteException;

    void onDestroy() throws RemoteException;

    void onLowMemory() throws RemoteException;

    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws RemoteException;

    void onPause() throws RemoteException;

    void onResume() throws RemoteException;

    void onSaveInstanceState(Bundle outState) throws RemoteException;

    void setContext(Context context);

    void setOptions(AMapOptions options);

    void onStart() throws RemoteException;

    void onRestoreInstanceState(Bundle savedInstanceState) throws RemoteException;

    boolean isReady() throws RemoteException;
}
