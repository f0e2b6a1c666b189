/*
 * Generic ListView adapter that keeps its rows in one internal ArrayList. Every add, append,
 * prepend and clear method changes that list and then calls notifyDataSetChanged. That method is
 * overridden to also call an optional ChangeListener, passing a one-shot flag from
 * setNotifyEnabled that resets to true afterwards. appendItems and prependItems drop the part of
 * an incoming page that overlaps the current edge item, compared with equals. getView calls
 * onLastItemShown when the last row is built, then asks the subclass for the row via
 * createItemView.
 */
package com.mivara.deyijia.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.PhotoChooseActivity;
import com.mivara.deyijia.data.PhotoChooseData;
import com.mivara.deyijia.data.out.DataPhoto;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    /**
     * The single backing list; getItems hands out this same instance, so edits made through it
     * skip notification.
     */
    private final ArrayList<T> items = new ArrayList<T>();
    /**
     * Stays true unless setNotifyEnabled(false) is called, and goes back to true after one
     * listener call.
     */
    private boolean notifyFlag = true;

    private ChangeListener changeListener;
    /**
     * 数据变化监听器
     */
    public interface ChangeListener {
        /**
         * 数据发生变化后触发的动作
         * @param afterFirstScreen 由setNotifyEnabled设置的标志，默认为true
         */
        void onDataChanged(boolean afterFirstScreen);
    }

    /**
     * A null item is ignored, with no change and no notification.
     */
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
            // Looks for the current last item inside the incoming page. Example: items [a,b,c],
            // lst [b,c,d,e] gives idx 1, the loop drops b and c, and items become [a,b,c,d,e]. lst
            // itself is shortened in place.
            int idx = lst.indexOf(items.get(items.size()-1));
            // lst holds only the item already at the end, so there is nothing new; it returns
            // without notifying.
            if(idx==0 && lst.size()==1){
                return;
            }
            // No overlap found, so the whole page is appended, even if some of its items are
            // already held elsewhere.
            if(idx<0){
                items.addAll(lst);
            }else{
                for(int i=0;i<=idx;i++){
                    lst.remove(0);
                }
                items.addAll(lst);
            }
        }
        notifyDataSetChanged();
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
            // Looks for the current first item inside the incoming page. Example: items [c,d], lst
            // [a,b,c,x] gives idx 2, the tail from c on is cut, and items become [a,b,c,d].
            int idx = lst.indexOf(items.get(0));
            // The held first item is already first in lst, so nothing comes before it; it returns
            // with no notification.
            if(idx==0){
                return;
            }
            if(idx<0){
                items.addAll(0,lst);
            }else{
                // There is no increment on purpose: each remove shifts the tail down, so removing
                // at idx repeats until lst.size() equals idx.
                for(int i=idx;i<lst.size();){
                    lst.remove(i);
                }
                items.addAll(0,lst);
            }
        }
        notifyDataSetChanged();
    }

    public void clearItems(){
            items.clear();
            notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever rows are inserted at the front.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Fires whenever the last row's view is built, which can happen again for the same row on
        // rebinds, so subclasses should guard against starting a load twice.
        if(position==getCount()-1){
            onLastItemShown();
        }
        return createItemView(position,convertView,parent);
    }

    @Override
    public T getItem(int position) {
        // Returns null past the end; a negative position still reaches ArrayList.get and throws.
        if(position>items.size()-1){
            return null;
        }
        return items.get(position);
    }

    /**
     * 创建每一项视图
     * @param position 项的位置
     * @param convertView 项依据的视图
     * @param parent 项的父视图
     * @return 填充基础视图后的视图
     */
    protected abstract View createItemView(int position,View convertView,ViewGroup parent);

    protected abstract void onLastItemShown();

    /**
     * 获取已添加项目列表
     * @return 返回内部项目集合
     */
    public ArrayList<T> getItems(){
        return items;
    }

    /**
     * 添加数据变化事件回调
     * @param listener 监听器
     */
    public void setChangeListener(ChangeListener listener){
        this.changeListener=listener;
    }

    /** 设置下一次通知监听器时传给onDataChanged(boolean afterFirstScreen)的标志，通知后恢复为true。在{@link #addItem},
     * {@link #addItems},{@link #appendItems},{@link #addItemFirst},{@link #addItemsFirst}等方法中都会通知监听器
     * @param notifyFlag 传给监听器的标志. 默认为true
     */
    public void setNotifyEnabled(boolean notifyFlag){
        this.notifyFlag=notifyFlag;
    }

    @SuppressLint("CheckResult")
    public void choosePhotos(BaseActivity activity, int maxPhotoNum, int requestCode, ArrayList<PhotoChooseData> selectImg){
        RxPermissions rxPermissions = new RxPermissions(activity);
        // A one-element array lets the anonymous Consumer flip the flag. requestEach emits one
        // result per permission, up to three here, so without it the chooser could start more than
        // once.
        final boolean[] launched = {false};
        rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if(permission.granted){
                            if (!launched[0] && !ActivityStack.getInstance().containsActivity(PhotoChooseActivity.class)) {
                                launched[0] = true;
                                Intent intent = new Intent(activity, PhotoChooseActivity.class);
                                DataPhoto dataPhoto = new DataPhoto();
                                dataPhoto.setMaxPhotoNum(maxPhotoNum);
                                dataPhoto.setSelectImg(selectImg);
                                // DataPhoto carries the selection limit and the current selection
                                // to the chooser under this extra key.
                                intent.putExtra("DataPhotoDatas",dataPhoto);
                                // The chooser's result returns to the given activity's
                                // onActivityResult with requestCode.
                                activity.startActivityForResult(intent, requestCode);
                                activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                            }
                        }else if(!permission.shouldShowRequestPermissionRationale){
                            // Because results arrive per permission, this dialog can show once for
                            // each permission refused with no rationale allowed.
                            AppUtil.showHelpDialog(activity);
                        }
                    }
                });
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The listener runs after the adapter's observers. The flag is reset only when a listener
        // exists, so a false flag set with no listener stays until one is attached and notified.
        if(changeListener!=null){
            changeListener.onDataChanged(notifyFlag);
            notifyFlag=true;
        }
    }

    @Override
    public void notifyDataSetInvalidated() {
        // Invalidation reports to the listener in the same way and consumes the flag as well.
        super.notifyDataSetInvalidated();
        if(changeListener!=null){
            changeListener.onDataChanged(notifyFlag);
            notifyFlag=true;
        }
    }
}
