/*
 * Declares a text label placed on the map at a LatLng, with content, font size, colors, typeface,
 * alignment, alpha, rotation, visibility and an attached object. The colors are font, background
 * and stroke. draw paints the label onto a Canvas, and no call declares RemoteException.
 */
package app.map.ipc;

import android.graphics.Canvas;
import android.graphics.Typeface;

import com.amap.api.maps2d.model.LatLng;

public interface TextDelegate {
    void draw(Canvas canvas);

    int getAlignX();

    int getAlignY();

    float getAlpha();

    int getBackgroundColor();

    int getFontColor();

    int getFontSize();

    Object getObject();

    LatLng getPosition();

    float getRotate();

    String getText();

    Typeface getTypeface();

    void remove();

    boolean isVisible();

    /**
     * Alignment is set as one x, y pair and read back separately through getAlignX and getAlignY.
     */
    void setAlign(int alignX, int alignY);

    void setAlpha(float alpha);

    void setBackgroundColor(int color);

    void setFontColor(int color);

    void setFontSize(int size);

    void setObject(Object object);

    void setPosition(LatLng latLng);

    void setRotate(float rotate);

    void setStrokeColor(int color);

    void setText(String text);

    void setTypeface(Typeface typeface);

    void setVisible(boolean visible);

    int getStrokeColor();
}
