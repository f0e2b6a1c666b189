/*
 * A RecyclerView scroll listener that links an image loader's pausing to scroll state and chains
 * every event to an optional second listener, so a caller can combine both behaviours in one
 * listener. The loader must be non-null, because an idle state, or a drag or settle whose flag is
 * set, calls it directly. The three-argument constructor leaves the delegate null.
 */
package com.mivara.deyijia.widget;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Calls loader.pause() when a drag or a settle begins, if the matching flag is set, and loader.resume() on
 * every return to idle. Every event is then forwarded to delegate when one is given.
 */
public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
    private final boolean pauseOnDragging;
    private final boolean pauseOnSettling;
    private ImageLoader loader;
    private final RecyclerView.OnScrollListener delegate;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (newState) {
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (pauseOnDragging) {
                    loader.pause();
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (pauseOnSettling) {
                    loader.pause();
                }
                break;
            case RecyclerView.SCROLL_STATE_IDLE:
                // Resume is sent on every return to idle, even when both pause flags are false.
                loader.resume();
                break;
            default:
                break;
        }

        // The delegate runs after the loader has been paused or resumed.
        if (delegate != null) {
            delegate.onScrollStateChanged(recyclerView, newState);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Scroll offsets do not affect the loader; they are only forwarded.
        if (delegate != null) {
            delegate.onScrolled(recyclerView, dx, dy);
        }
    }

    public LoadMoreScrollListener(
            ImageLoader loader,
            boolean pauseOnDragging,
            boolean pauseOnSettling) {
        this(loader, pauseOnDragging, pauseOnSettling, null);
    }

    public LoadMoreScrollListener(
            ImageLoader loader,
            boolean pauseOnDragging,
            boolean pauseOnSettling,
            RecyclerView.OnScrollListener delegate) {
        this.loader = loader;
        this.pauseOnDragging = pauseOnDragging;
        this.pauseOnSettling = pauseOnSettling;
        this.delegate = delegate;
    }

}
