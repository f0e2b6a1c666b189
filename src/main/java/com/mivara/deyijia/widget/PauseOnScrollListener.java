package com.mivara.deyijia.widget;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * RecyclerView form of the image loader's pause-on-scroll listener: loading pauses while the list
 * is dragged (pauseOnScroll) or flung (pauseOnFling) and resumes when it stops. Every event is
 * also handed on to the given listener.
 */
public class PauseOnScrollListener extends RecyclerView.OnScrollListener {
	private final ImageLoader imageLoader;
	private final boolean pauseOnScroll;
	private final boolean pauseOnFling;
	private final RecyclerView.OnScrollListener externalListener;

	public PauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
		this(imageLoader, pauseOnScroll, pauseOnFling, null);
	}

	public PauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling,
			RecyclerView.OnScrollListener customListener) {
		this.imageLoader = imageLoader;
		this.pauseOnScroll = pauseOnScroll;
		this.pauseOnFling = pauseOnFling;
		this.externalListener = customListener;
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		switch (newState) {
		case RecyclerView.SCROLL_STATE_IDLE:
			imageLoader.resume();
			break;
		case RecyclerView.SCROLL_STATE_DRAGGING:
			if (pauseOnScroll) {
				imageLoader.pause();
			}
			break;
		case RecyclerView.SCROLL_STATE_SETTLING:
			if (pauseOnFling) {
				imageLoader.pause();
			}
			break;
		default:
			break;
		}
		if (externalListener != null) {
			externalListener.onScrollStateChanged(recyclerView, newState);
		}
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		if (externalListener != null) {
			externalListener.onScrolled(recyclerView, dx, dy);
		}
	}
}
