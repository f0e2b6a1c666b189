/*
 * Applies a shared typeface from App, a fake-bold flag or an italic skew to any number of
 * TextViews, skipping null entries and printing any exception instead of throwing it. Bold and
 * italic change the view's Paint directly rather than its typeface, so the effect is synthesized
 * on whatever font is set.
 */
package com.mivara.deyijia.util;

import android.widget.TextView;

import com.mivara.deyijia.App;

public class ViewUtils {
    /**
     * 设置主字体
     *
     * @param tvs
     */
    public static void setPrimaryTypeface(TextView... tvs) {
        try {
            for (TextView tv : tvs) {
                if (null != tv) {
                    tv.setTypeface(App.arialTypeface);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置粗体样式
     *
     * @param tvs
     */
    public static void setBoldText(TextView... tvs) {
        try {
            for (TextView tv : tvs) {
                if (null != tv) {
                    tv.getPaint().setFakeBoldText(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置备用字体
     *
     * @param tvs
     */
    public static void setSecondaryTypeface(TextView... tvs) {
        try {
            for (TextView tv : tvs) {
                if (null != tv) {
                    tv.setTypeface(App.fallbackTypeface);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置成倾斜体
     *
     * @param tvs
     */
    public static void setItalicText(TextView... tvs) {
        try {
            for (TextView tv : tvs) {
                if (null != tv) {
                    // A skew of -0.25 tilts the glyphs to the right, the usual synthetic italic.
                    tv.getPaint().setTextSkewX(-0.25f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
