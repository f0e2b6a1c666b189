/*
 * Declares a tile overlay's id, visibility, z-index, tile size, cache clearing, identity
 * comparison and removal, and no call declares RemoteException.
 */
package app.map.ipc;

public interface TileOverlayDelegate {
    boolean isVisible();

    String getId();

    void clearTileCache();

    float getZIndex();

    int getTileSize();

    boolean isSameOverlay(TileOverlayDelegate overlay);

    void remove();

    void setVisible(boolean visible);

    void setZIndex(float zIndex);
}
