/*
 * Swaps a span's text to a specific Typeface object, or to a family name when constructed from a
 * name or a parcel. Both drawing and measuring go through the same path, so text is laid out and
 * painted with the same face. When the paint's current typeface has bold or italic that the new
 * typeface lacks, those styles are faked on the paint.
 */
package com.mivara.deyijia.widget;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * 自定义的Typeface
 *
 */
public class TypefaceSpanExt extends TypefaceSpan {

    private Typeface typeface;

    public TypefaceSpanExt(Parcel src) {
        super(src);
    }

    /**
     * The constructor using the typeface family name, e.g., "sans" or "serif".
     *
     * @param family the typeface family name
     */
    public TypefaceSpanExt(String family) {
        super(family);
    }

    public TypefaceSpanExt(Typeface typeface) {
        // The family name is only used when typeface is null, so passing null here falls back to
        // the parent's handling of "default".
        super("default");
        this.typeface = typeface;
    }


    @Override
    public void updateDrawState(TextPaint drawState) {
        // A null typeface means the span was built from a family name or a parcel, so the parent
        // applies that family instead.
        if (typeface == null) {
            super.updateDrawState(drawState);
            return;
        }
        applyTypefaceStyle(drawState, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        if (typeface == null) {
            super.updateMeasureState(paint);
            return;
        }
        applyTypefaceStyle(paint, typeface);
    }


    private static void applyTypefaceStyle(Paint paint, Typeface newType) {
        // Styles of the old typeface that the new one lacks are faked
        Typeface oldType = paint.getTypeface();
        int fakeStyle = oldType == null ? 0 : oldType.getStyle();
        // Keeps the styles the old face has but the new one does not; for example, an old
        // BOLD_ITALIC (3) and a new NORMAL (0) give 3, so both bold and skew are faked, while old
        // BOLD with new BOLD gives 0.
        int intersectionOfStyles = fakeStyle & ~newType.getStyle();
        if ((intersectionOfStyles & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((intersectionOfStyles & Typeface.ITALIC) != 0) {
            // A negative skew slants glyphs rightward to imitate italic.
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(newType);
    }

}
