/*
 * Base RecyclerView adapter that holds the items list plus a footer load state: normal, loading or
 * no more. Its add, append, prepend and clear methods work like the ListView adapter's.
 * appendItems also adds only items not yet held when the page overlaps in a way other than at the
 * edge. setLoadState refreshes just the last position reported by getItemCount().
 * startLoadAnimation and stopLoadAnimation start and clear a cached animation on a view, and
 * subclasses supply the view holders, binding and item count.
 */
package com.mivara.deyijia.base;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.R;

import java.util.ArrayList;
import java.util.List;

public abstract  class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder,T> extends RecyclerView.Adapter<VH> {
    /**
     * LOAD_* and STATE_* hold the same values 0 to 2; setLoadState checks against STATE_* and
     * stores into loadState, so either set can be compared with getLoadState().
     */
    protected static final int LOAD_NORMAL = 0;
    protected static final int LOAD_LOADING = 1;
    protected static final int LOAD_NO_MORE = 2;
    protected int loadState = LOAD_NORMAL;
    protected final ArrayList<T> items = new ArrayList<T>();

    public static final int STATE_NORMAL = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_NO_MORE = 2;

    public void addItem(T item) {
        if (item == null) {
            return;
        }
        items.add(item);
        notifyDataSetChanged();
    }

    public void addItems(List<T> lst) {
        if(lst==null){
            return;
        }
        if(lst.size()==0){
            return;
        }
        items.addAll(lst);
        notifyDataSetChanged();
    }


    public void appendItems(List<T> lst) {
        if(lst==null){
            return;
        }
        if(lst.size()==0){
            return;
        }
        if(items.size()==0){
            items.addAll(lst);
        }else{
            int idx = lst.indexOf(items.get(items.size()-1));
            if(idx==0 && lst.size()==1){
                return;
            }
            if(idx<0){
                // The held last item is not in lst. If lst's last item is already held, the page
                // overlaps elsewhere, so items are added one by one, skipping any already present.
                // Example: items [a,b,c], lst [x,b] adds only x, giving [a,b,c,x].
                if(items.indexOf(lst.get(lst.size()-1))<0){
                    items.addAll(lst);
                }else{
                    for (int i = 0; i < lst.size(); i++) {
                        T item= lst.get(i);
                        // indexOf scans the whole list for each new item, so this path costs about
                        // items times lst comparisons.
                        if(items.indexOf(item)<0){
                            items.add(item);
                        }
                    }
                }
            }else{
                // Drops the overlap up to and including the match. Example: items [a,b], lst
                // [a,b,c] gives idx 1, so lst becomes [c].
                for(int i=0;i<=idx;i++){
                    lst.remove(0);
                }
                items.addAll(lst);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Same merge as appendItems, but on any two lists. dest is changed in place, src may lose its
     * leading overlap, and notifyDataSetChanged() is not called. dest must not be null.
     */
    public <TB>void mergeLists(List<TB> dest, List<TB> src) {
        if(src==null){
            return;
        }
        if(src.size()==0){
            return;
        }
        if(dest.size()==0){
            dest.addAll(src);
        }else{
            int idx = src.indexOf(dest.get(dest.size()-1));
            if(idx==0 && src.size()==1){
                return;
            }
            if(idx<0){
                if(dest.indexOf(src.get(src.size()-1))<0){
                    dest.addAll(src);
                }else{
                    for (int i = 0; i < src.size(); i++) {
                        TB item= src.get(i);
                        if(dest.indexOf(item)<0){
                            dest.add(item);
                        }
                    }
                }
            }else{
                for(int i=0;i<=idx;i++){
                    src.remove(0);
                }
                dest.addAll(src);
            }
        }

    }
    /**
     * Adds, by equals, only items not yet held. Unlike addItems, it never calls notifyDataSetChanged(). Null or empty
     * src is ignored.
     */
    public void addUniqueItems(List<T> src){
        if(src==null){
            return;
        }
        if(src.size()==0){
            return;
        }
        // With an empty list, src is copied as is, repeats included. Otherwise each added item is
        // visible to the next indexOf, so repeats inside src are also skipped.
        if(items.size()==0){
            items.addAll(src);
        }else{
            for (int i = 0; i < src.size(); i++) {
                T item= src.get(i);
                if(items.indexOf(item)<0){
                    items.add(item);
                }
            }
        }
    }

    public void addItemFirst(T item) {
        if (item == null) {
            return;
        }
        items.add(0, item);
        notifyDataSetChanged();
    }

    public void addItemsFirst(List<T> lst) {
        if(lst==null){
            return;
        }
        if(lst.size()==0){
            return;
        }
        items.addAll(0,lst);
        notifyDataSetChanged();
    }

    public void prependItems(List<T> lst) {
        if(lst==null){
            return;
        }
        if(lst.size()==0){
            return;
        }
        if(items.size()==0){
            items.addAll(0,lst);
        }else{
            int idx = lst.indexOf(items.get(0));
            if(idx==0){
                return;
            }
            if(idx<0){
                items.addAll(0,lst);
            }else{
                // Cuts lst from idx to the end; with no increment, each removal at i shifts the
                // tail down until the size equals idx.
                for(int i=idx;i<lst.size();){
                    lst.remove(i);
                }
                items.addAll(0,lst);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 更改列表最后项的状态
     * @param state 设置后的状态。可选项为：{@link #STATE_NORMAL}，{@link #STATE_LOADING}，{@link #STATE_NO_MORE}
     */
    public void setLoadState(int state){
        // Repeating the current state or passing a value outside 0 to 2 does nothing, so no
        // refresh is sent.
        if(state==loadState){
            return;
        }
        if(state<STATE_NORMAL || state>STATE_NO_MORE){
            return;
        }
        this.loadState=state;
        // Only the last adapter position is rebound, so the footer row must be the last one the
        // subclass counts.
        notifyItemChanged(getItemCount() - 1);
    }



    public void clearItems(){
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * 获取已添加项目列表
     * @return 返回内部项目集合
     */
    public ArrayList<T> getItems(){
        return items;
    }

    /**
     * 获取当前列表状态
     */
    public int getLoadState(){
        return loadState;
    }

    /**
     * Loaded once per adapter from the first context given, then shared by every view passed to
     * startLoadAnimation.
     */
    private Animation loadAnimation;

    protected void startLoadAnimation(Context ctx,View v){
        // Clears any running animation first, so a rebound view restarts cleanly.
        v.clearAnimation();
        if(loadAnimation==null){
            loadAnimation= AnimationUtils.loadAnimation(ctx, R.anim.updating);
        }
        v.startAnimation(loadAnimation);
    }

    protected void stopLoadAnimation(View v){
        v.clearAnimation();
    }

}
