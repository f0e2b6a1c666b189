package com.mivara.deyijia.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

/**
 * Adds an x-oss-process resize suffix to image URLs before handing them to ImageLoader.getInstance().
 */
public class ImageLoadHelper {

    /**
     * Delegates directly, so it behaves exactly like displayImageResized.
     */
    public static void displayImage(ImageView imageView, String imageUrl, int displayWidth, DisplayImageOptions options) {
        displayImageResized(imageView, imageUrl, displayWidth, options);
    }

    public static void displayImageOrFileWithListener(ImageView imageView, String url, int thumbWidth, DisplayImageOptions options, ImageLoadingListener listener, boolean isFile) {
        try {
            if (null == url || url.equals("") || isFile) {
                String loadUri = url;
                if (isFile) {
                    loadUri = "file://" + loadUri;
                }
                ImageLoader.getInstance().displayImage(loadUri, imageView, options, listener);
                return;
            }

            // A URL that already carries an x-oss-process query is used as is, so the parameter is
            // not added twice.
            if (url.contains("?x-oss-process")) {
                ImageLoader.getInstance().displayImage(url, imageView, options, listener);
            } else {
                ImageLoader.getInstance().displayImage(url + "?x-oss-process=image/resize,w_" + thumbWidth, imageView, options, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void displayImageOrFile(ImageView imageView, String url, int thumbWidth, DisplayImageOptions options, boolean isFile) {
        try {
            if (null == url || url.equals("") || isFile) {
                String loadUri = url;
                if (isFile) {
                    loadUri = "file://" + loadUri;
                }
                ImageLoader.getInstance().displayImage(loadUri, imageView, options);
                return;
            }
            // Unlike the listener variant, the suffix is appended even when the URL already has an
            // x-oss-process query.
            ImageLoader.getInstance().displayImage(url + "?x-oss-process=image/resize,w_" + thumbWidth, imageView, options);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * No resize suffix and no exception handling: the URL goes to the loader exactly as given.
     */
    public static void displayImageDirect(ImageView imageView, String imageUrl, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
    }

    public static void displayFileOrUrl(ImageView imageView, String url, DisplayImageOptions options, boolean isFile) {
        try {
            if (isFile) {
                ImageLoader.getInstance().displayImage("file://" + url, imageView, options);
            } else {
                ImageLoader.getInstance().displayImage(url, imageView, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public static void displayImageResized(ImageView imageView, String url, int displayWidth, DisplayImageOptions options) {
        try {
            if (null == url || url.equals("")) {
                ImageLoader.getInstance().displayImage(url, imageView, options);
                return;
            }
            if (url.contains("?x-oss-process")) {
                ImageLoader.getInstance().displayImage(url, imageView, options);
            } else {
                ImageLoader.getInstance().displayImage(url + "?x-oss-process=image/resize,w_" + displayWidth, imageView, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void displayImageResizedWithListener(ImageView imageView, String url, int displayWidth, DisplayImageOptions options, ImageLoadingListener listener) {
        try {
            if (null == url || url.equals("")) {
                ImageLoader.getInstance().displayImage(url, imageView, options, listener);
                return;
            }
            if (url.contains("?x-oss-process")) {
                // An existing processing chain is extended rather than used as is:
                // a.jpg?x-oss-process=image/rotate,90 at width 300 becomes
                // a.jpg?x-oss-process=image/rotate,90,resize,w_300.
                ImageLoader.getInstance().displayImage(url + ",resize,w_" + displayWidth, imageView, options, listener);
            } else {
                ImageLoader.getInstance().displayImage(url + "?x-oss-process=image/resize,w_" + displayWidth, imageView, options, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The key is built like the plain display path, so only images loaded with a freshly appended
     * suffix are found; URLs that already held the query, and file paths, do not match. Only the
     * memory cache is searched.
     */
    public static boolean isImageCached(String url, int displayWidth) {
        return !MemoryCacheUtils.findCachedBitmapsForImageUri(url + "?x-oss-process=image/resize,w_" + displayWidth,
                ImageLoader.getInstance().getMemoryCache()).isEmpty();
    }

    public static void preloadImage(String url, int displayWidth, DisplayImageOptions options, ImageLoadingListener listener,
                                    boolean isFile) {
        try {
            if (null == url || url.equals("") || isFile) {
                String loadUri = url;
                if (isFile) {
                    loadUri = "file://" + loadUri;
                }
                // loadImage has no target view; the decoded result reaches the caller only through
                // the listener.
                ImageLoader.getInstance().loadImage(loadUri, options, listener);
                return;
            }

            if (url.contains("?x-oss-process")) {
                ImageLoader.getInstance().loadImage(url, options, listener);
            } else {
                ImageLoader.getInstance().loadImage(url + "?x-oss-process=image/resize,w_" + displayWidth, options, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
