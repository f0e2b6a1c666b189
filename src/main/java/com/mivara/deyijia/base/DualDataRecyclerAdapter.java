/*
 * Extends the recycler base with a second list, extraItems, of another element type. It has its
 * own add, append, prepend and clear methods, and each one that changes the list calls
 * notifyDataSetChanged. How items and extras map to adapter positions is left to subclasses. The
 * mergeLists override keeps the base merge behaviour: dest is changed in place, and src can lose
 * its leading overlap.
 */
package com.mivara.deyijia.base;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class DualDataRecyclerAdapter<VH extends RecyclerView.ViewHolder,T,BT> extends BaseRecyclerAdapter<VH,T> {
    /**
     * Second backing list, kept apart from items; getExtras exposes this same instance.
     */
    protected final ArrayList<BT> extraItems = new ArrayList<BT>();
    @Override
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
            // Matches the last element of dest inside src; for example, dest [a,b] and src [b,c]
            // give idx 0, so b is dropped and c is appended.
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

    public void addExtra(BT item) {
        if (item == null) {
            return;
        }
        extraItems.add(item);
        notifyDataSetChanged();
    }

    public void addExtras(List<BT> lst) {
        if(lst==null){
            return;
        }
        if(lst.size()==0){
            return;
        }
        extraItems.addAll(lst);
        notifyDataSetChanged();
    }


    public void appendExtras(List<BT> lst) {
        if(lst==null){
            return;
        }
        if(lst.size()==0){
            return;
        }
        if(extraItems.size()==0){
            extraItems.addAll(lst);
        }else{
            // Uses the simpler merge: when the last held extra is not in lst, the whole page is
            // appended with no per-item check, unlike the base appendItems.
            int idx = lst.indexOf(extraItems.get(extraItems.size()-1));
            if(idx==0 && lst.size()==1){
                return;
            }
            if(idx<0){
                extraItems.addAll(lst);
            }else{
                // Removes the overlap up to and including the match, changing the caller's list in
                // place.
                for(int i=0;i<=idx;i++){
                    lst.remove(0);
                }
                extraItems.addAll(lst);
            }
        }
        notifyDataSetChanged();
    }

    public void addExtraFirst(BT item) {
        if (item == null) {
            return;
        }
        extraItems.add(0, item);
        notifyDataSetChanged();
    }

    public void addExtrasFirst(List<BT> lst) {
        if(lst==null){
            return;
        }
        if(lst.size()==0){
            return;
        }
        extraItems.addAll(0,lst);
        notifyDataSetChanged();
    }

    public void prependExtras(List<BT> lst) {
        if(lst==null){
            return;
        }
        if(lst.size()==0){
            return;
        }
        if(extraItems.size()==0){
            extraItems.addAll(0,lst);
        }else{
            int idx = lst.indexOf(extraItems.get(0));
            // The held first extra already leads lst, so there is nothing to add in front; it
            // returns with no notification.
            if(idx==0){
                return;
            }
            if(idx<0){
                extraItems.addAll(0,lst);
            }else{
                // With no increment, each removal at i shifts the tail down until lst.size()
                // equals idx.
                for(int i=idx;i<lst.size();){
                    lst.remove(i);
                }
                extraItems.addAll(0,lst);
            }
        }
        notifyDataSetChanged();
    }

    public void clearExtras(){
        // Clears only the extras; items and loadState are left as they are.
        extraItems.clear();
        notifyDataSetChanged();
    }

    /**
     * 获取已添加项目列表
     * @return 返回内部项目集合
     */
    public ArrayList<BT> getExtras(){
        // Returns the live list; edits made through it skip notifyDataSetChanged().
        return extraItems;
    }

}
