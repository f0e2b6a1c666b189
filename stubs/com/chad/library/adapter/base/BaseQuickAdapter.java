/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base.BaseQuickAdapter):
 * a RecyclerView adapter over a list of items that binds each row through convert() and shows a
 * load-more row after the items, asking its RequestLoadMoreListener for the next page when that
 * row comes into view. The load-more row is built in code. Own code, only the members the app calls.
 */
package com.chad.library.adapter.base;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

	public static final int LOADING_VIEW = 0x00000222;

	public interface RequestLoadMoreListener {
		void onLoadMoreRequested();
	}

	static final int STATUS_DEFAULT = 1;
	static final int STATUS_LOADING = 2;
	static final int STATUS_FAIL = 3;
	static final int STATUS_END = 4;

	protected Context mContext;
	protected int mLayoutResId;
	protected LayoutInflater mLayoutInflater;
	protected List<T> mData;

	private RequestLoadMoreListener mRequestLoadMoreListener;
	private RecyclerView mRecyclerView;
	private boolean mLoadMoreEnable = false;
	private boolean mNextLoadEnable = false;
	private boolean mLoading = false;
	private boolean mLoadMoreEndGone = false;
	private int mLoadMoreStatus = STATUS_DEFAULT;
	private int mPreLoadNumber = 1;

	public BaseQuickAdapter(@LayoutRes int layoutResId, List<T> data) {
		this.mData = data == null ? new ArrayList<T>() : data;
		if (layoutResId != 0) {
			this.mLayoutResId = layoutResId;
		}
	}

	public BaseQuickAdapter(List<T> data) {
		this(0, data);
	}

	protected abstract void convert(K helper, T item);

	public List<T> getData() {
		return mData;
	}

	public T getItem(int position) {
		if (position >= 0 && position < mData.size()) {
			return mData.get(position);
		}
		return null;
	}

	public void setNewData(List<T> data) {
		this.mData = data == null ? new ArrayList<T>() : data;
		if (mRequestLoadMoreListener != null) {
			mNextLoadEnable = true;
			mLoadMoreEnable = true;
			mLoading = false;
			mLoadMoreStatus = STATUS_DEFAULT;
		}
		notifyDataSetChanged();
	}

	public void addData(Collection<? extends T> newData) {
		int start = mData.size();
		mData.addAll(newData);
		notifyItemRangeInserted(start, newData.size());
		if (mData.size() == newData.size()) {
			notifyDataSetChanged();
		}
	}

	public void remove(int position) {
		// Unlike the library, which also calls notifyDataSetChanged once the list becomes empty,
		// this stub only posts the removal and the range change, even when the last item goes.
		mData.remove(position);
		notifyItemRemoved(position);
		notifyItemRangeChanged(position, mData.size() - position);
	}

	/**
	 * Turns on paging: when the load-more row is bound (or an item within preLoadNumber rows of
	 * the end), listener.onLoadMoreRequested() runs once until one of the loadMore* calls.
	 */
	public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView,
			int preLoadNumber) {
		mRequestLoadMoreListener = listener;
		mRecyclerView = recyclerView;
		mLoadMoreEnable = true;
		mNextLoadEnable = true;
		mLoading = false;
		if (preLoadNumber > 1) {
			mPreLoadNumber = preLoadNumber;
		}
	}

	public void setEnableLoadMore(boolean enable) {
		int oldLoadMoreCount = getLoadMoreViewCount();
		mLoadMoreEnable = enable;
		int newLoadMoreCount = getLoadMoreViewCount();
		if (oldLoadMoreCount == 1) {
			if (newLoadMoreCount == 0) {
				notifyItemRemoved(getLoadMoreViewPosition());
			}
		} else if (newLoadMoreCount == 1) {
			mLoadMoreStatus = STATUS_DEFAULT;
			notifyItemInserted(getLoadMoreViewPosition());
		}
	}

	public boolean isLoading() {
		return mLoading;
	}

	public void loadMoreComplete() {
		if (getLoadMoreViewCount() == 0) {
			return;
		}
		mLoading = false;
		mNextLoadEnable = true;
		mLoadMoreStatus = STATUS_DEFAULT;
		notifyItemChanged(getLoadMoreViewPosition());
	}

	public void loadMoreEnd(boolean gone) {
		if (getLoadMoreViewCount() == 0) {
			return;
		}
		mLoading = false;
		mNextLoadEnable = false;
		mLoadMoreEndGone = gone;
		if (gone) {
			notifyItemRemoved(getLoadMoreViewPosition());
		} else {
			mLoadMoreStatus = STATUS_END;
			notifyItemChanged(getLoadMoreViewPosition());
		}
	}

	public void loadMoreFail() {
		if (getLoadMoreViewCount() == 0) {
			return;
		}
		mLoading = false;
		mLoadMoreStatus = STATUS_FAIL;
		notifyItemChanged(getLoadMoreViewPosition());
	}

	private int getLoadMoreViewCount() {
		if (mRequestLoadMoreListener == null || !mLoadMoreEnable) {
			return 0;
		}
		if (!mNextLoadEnable && mLoadMoreEndGone) {
			return 0;
		}
		if (mData.size() == 0) {
			return 0;
		}
		return 1;
	}

	private int getLoadMoreViewPosition() {
		return mData.size();
	}

	@Override
	public int getItemCount() {
		return mData.size() + getLoadMoreViewCount();
	}

	@Override
	public int getItemViewType(int position) {
		if (position < mData.size()) {
			return getDefItemViewType(position);
		}
		return LOADING_VIEW;
	}

	protected int getDefItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public K onCreateViewHolder(ViewGroup parent, int viewType) {
		this.mContext = parent.getContext();
		this.mLayoutInflater = LayoutInflater.from(mContext);
		if (viewType == LOADING_VIEW) {
			return createBaseViewHolder(createLoadMoreView(parent));
		}
		return onCreateDefViewHolder(parent, viewType);
	}

	protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
		return createBaseViewHolder(parent, mLayoutResId);
	}

	protected K createBaseViewHolder(ViewGroup parent, int layoutResId) {
		return createBaseViewHolder(mLayoutInflater.inflate(layoutResId, parent, false));
	}

	/** Builds the holder as the adapter's declared holder class when that is a subclass. */
	@SuppressWarnings("unchecked")
	protected K createBaseViewHolder(View view) {
		Class<?> holderClass = findHolderClass(getClass());
		if (holderClass != null && holderClass != BaseViewHolder.class) {
			try {
				// Only a (View) constructor is tried here, so a non-static inner holder class
				// falls back to BaseViewHolder; the library instead builds such a class by passing
				// the enclosing adapter along with the view.
				Constructor<?> constructor = holderClass.getDeclaredConstructor(View.class);
				constructor.setAccessible(true);
				return (K) constructor.newInstance(view);
			} catch (Exception e) {
				// falls back to the base holder
			}
		}
		return (K) new BaseViewHolder(view);
	}

	private static Class<?> findHolderClass(Class<?> adapterClass) {
		for (Class<?> c = adapterClass; c != null && c != Object.class; c = c.getSuperclass()) {
			Type type = c.getGenericSuperclass();
			if (type instanceof ParameterizedType) {
				for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
					if (arg instanceof Class && BaseViewHolder.class.isAssignableFrom((Class<?>) arg)) {
						return (Class<?>) arg;
					}
				}
			}
		}
		return null;
	}

	@Override
	public void onBindViewHolder(K holder, int position) {
		autoLoadMore(position);
		if (holder.getItemViewType() == LOADING_VIEW) {
			bindLoadMoreView(holder);
		} else {
			convert(holder, getItem(position));
		}
	}

	private void autoLoadMore(int position) {
		if (getLoadMoreViewCount() == 0) {
			return;
		}
		if (position < getItemCount() - mPreLoadNumber) {
			return;
		}
		if (mLoadMoreStatus != STATUS_DEFAULT || !mNextLoadEnable || mLoading) {
			return;
		}
		mLoadMoreStatus = STATUS_LOADING;
		mLoading = true;
		if (mRecyclerView != null) {
			mRecyclerView.post(new Runnable() {
				@Override
				public void run() {
					mRequestLoadMoreListener.onLoadMoreRequested();
				}
			});
		} else {
			mRequestLoadMoreListener.onLoadMoreRequested();
		}
	}

	private View createLoadMoreView(ViewGroup parent) {
		TextView view = new TextView(parent.getContext());
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
				parent.getResources().getDisplayMetrics());
		view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.GRAY);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		return view;
	}

	private void bindLoadMoreView(K holder) {
		TextView view = (TextView) holder.itemView;
		switch (mLoadMoreStatus) {
			case STATUS_LOADING:
				view.setText("正在加载...");
				break;
			case STATUS_FAIL:
				view.setText("加载失败，请点我重试");
				break;
			case STATUS_END:
				view.setText("没有更多数据");
				break;
			default:
				view.setText("");
				break;
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLoadMoreStatus == STATUS_FAIL) {
					mLoadMoreStatus = STATUS_DEFAULT;
					notifyItemChanged(getLoadMoreViewPosition());
				}
			}
		});
		ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
		if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
			((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
		}
	}

	protected void setFullSpan(RecyclerView.ViewHolder holder) {
		if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
			StaggeredGridLayoutManager.LayoutParams params =
					(StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
			params.setFullSpan(true);
		}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		if (manager instanceof GridLayoutManager) {
			final GridLayoutManager gridManager = (GridLayoutManager) manager;
			final GridLayoutManager.SpanSizeLookup old = gridManager.getSpanSizeLookup();
			gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					if (getItemViewType(position) == LOADING_VIEW) {
						return gridManager.getSpanCount();
					}
					return old.getSpanSize(position);
				}
			});
		}
	}
}
