package com.mivara.deyijia.util;

import android.widget.ImageView;

import d.g.a.b.c_2;
import d.g.a.b.d_2;
import d.g.a.b.o.a_2;

/**
 * Adds an x-oss-process resize suffix to image URLs before handing them to d_2.v().
 */
public class ImageLoadHelper {

    public static void displayImage(ImageView imageView, String imageUrl, int displayWidth, c_2 options) {
        displayImageResized(imageView, imageUrl, displayWidth, options);
    }

    public static void displayImageOrFileWithListener(ImageView imageView, String url, int thumbWidth, c_2 options, a_2 listener, boolean isFile) {
        try {
            if (null == url || url.equals("") || isFile) {
                String url1 = url;
                if (isFile) {
                    url1 = "file://" + url1;
                }
                d_2.v().l(url1, imageView, options, listener);
                return;
            }

            // A URL that already carries x-oss-process is passed on unchanged, so the parameter is
            // not added twice.
            if (url.contains("?x-oss-process")) {
                d_2.v().l(url, imageView, options, listener);
            } else {
                // The suffix starts the query with "?", so the URL must have none. Width 300 gives
                // a.jpg?x-oss-process=image/resize,w_300.
                d_2.v().l(url + "?x-oss-process=image/resize,w_" + thumbWidth, imageView, options, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void displayImageOrFile(ImageView imageView, String url, int thumbWidth, c_2 options, boolean isFile) {
        try {
            if (null == url || url.equals("") || isFile) {
                String url1 = url;
                if (isFile) {
                    url1 = "file://" + url1;
                }
                d_2.v().k(url1, imageView, options);
                return;
            }
            // No check is made for an existing x-oss-process here, so the URL must not already
            // contain one.
            d_2.v().k(url + "?x-oss-process=image/resize,w_" + thumbWidth, imageView, options);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The URL is passed as is, with no resize suffix.
     */
    public static void displayImageDirect(ImageView imageView, String imageUrl, c_2 options) {
        d_2.v().k(imageUrl, imageView, options);
    }

    public static void displayFileOrUrl(ImageView imageView, String url, c_2 options, boolean isFile) {
        try {
            if (isFile) {
                d_2.v().k("file://" + url, imageView, options);
            } else {
                d_2.v().k(url, imageView, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public static void displayImageResized(ImageView imageView, String url, int displayWidth, c_2 options) {
        try {
            if (null == url || url.equals("")) {
                d_2.v().k(url, imageView, options);
                return;
            }
            if (url.contains("?x-oss-process")) {
                d_2.v().k(url, imageView, options);
            } else {
                d_2.v().k(url + "?x-oss-process=image/resize,w_" + displayWidth, imageView, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void displayImageResizedWithListener(ImageView imageView, String url, int displayWidth, c_2 options, a_2 listener) {
        try {
            if (null == url || url.equals("")) {
                d_2.v().l(url, imageView, options, listener);
                return;
            }
            if (url.contains("?x-oss-process")) {
                // An existing processing chain gets one more resize step appended, e.g.
                // ...?x-oss-process=image/crop... becomes ...,resize,w_300.
                d_2.v().l(url + ",resize,w_" + displayWidth, imageView, options, listener);
            } else {
                d_2.v().l(url + "?x-oss-process=image/resize,w_" + displayWidth, imageView, options, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static boolean isImageCached(String url, int displayWidth) {
        // Only the suffixed form is checked, so this matches images loaded through the
        // suffix-adding branch with the same width.
        return d_2.v().y().a(url + "?x-oss-process=image/resize,w_" + displayWidth);
    }

    public static void preloadImage(String url, int displayWidth, c_2 options, a_2 listener,
                                    boolean isFile) {
        try {
            if (null == url || url.equals("") || isFile) {
                String url1 = url;
                if (isFile) {
                    url1 = "file://" + url1;
                }
                d_2.v().C(url1, options, listener);
                return;
            }

            if (url.contains("?x-oss-process")) {
                d_2.v().C(url, options, listener);
            } else {
                d_2.v().C(url + "?x-oss-process=image/resize,w_" + displayWidth, options, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
