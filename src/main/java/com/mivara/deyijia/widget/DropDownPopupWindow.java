/*
 * Drop-down list popup anchored below a view, as wide as that anchor, that lists DefData titles.
 * showDropDown sizes the list to at most 3.4 rows plus a header, starts a slide-in and shows the
 * window under the given view. Picking a row passes its DefData to the ItemSelectListener and
 * dismisses the popup. dismiss slides the content up first and removes the window only after the
 * animation ends. During that time the dismissing flag makes the touch interceptor swallow every
 * touch.
 */
package com.mivara.deyijia.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseListAdapter;
import com.mivara.deyijia.data.DefData;
import com.mivara.deyijia.util.ViewUtils;

import java.util.List;

public class DropDownPopupWindow extends PopupWindow implements View.OnClickListener,
        ListView.OnItemClickListener,View.OnTouchListener {

    private Context context;
    private View contentView;
    private ListView listView;
    private DropDownAdapter adapter;
    private boolean dismissing = false;
    /**
     * Because the count is fractional, a long list shows a partial row at the bottom instead of
     * stopping on a row boundary.
     */
    private float maxVisibleItems = 3.4f;

    private ItemSelectListener listener;
    
    /**
     * Passes null for both the dismiss listener and the item-select listener.
     */
    public DropDownPopupWindow(Context context, View anchor, List<DefData> defdatas) {
        this(context, anchor, defdatas, null, null);
    }

    public DropDownPopupWindow(Context context, View anchor, List<DefData> defdatas, OnDismissListener listener, ItemSelectListener selectListener) {
        super(context);
        this.context = context;
        this.listener = selectListener;
        contentView = LayoutInflater.from(context).inflate(R.layout.drop_down_popwindow, null);
        listView  = (ListView) contentView.findViewById(R.id.listview);
        adapter = new DropDownAdapter();
        adapter.addItems(defdatas);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The width is read from the anchor when the popup is constructed, so the anchor must
        // already be laid out. An anchor width of 0 gives a zero-width popup.
        setWidth(anchor.getWidth());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(contentView);
        setTouchInterceptor(this);
        // PopupWindow calls this listener from super.dismiss, which here runs only after the
        // slide-out has finished.
        setOnDismissListener(listener);

    }

    /**
     * Height = rows × item height + header height, with rows capped at maxVisibleItems. For
     * example, with an item height of 40 and a header of 20: 2 items give 2×40+20 = 100, and 10
     * items give (int)(3.4×40)+20 = 136+20 = 156.
     */
    private void adjustHeight(){
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The int count is compared with 3.4, so 0 to 3 items use their exact count and 4 or more
        // use the cap. An empty list leaves only the header height.
        if(adapter.getCount() < maxVisibleItems){
            params.height = (int)(adapter.getCount() * (context.getResources().getDimension(R.dimen.popwindow_item_height))) + (int)context.getResources().getDimension(R.dimen.popwindow_head_height);
        } else {
            params.height = (int)(maxVisibleItems * (context.getResources().getDimension(R.dimen.popwindow_item_height))) + (int)context.getResources().getDimension(R.dimen.popwindow_head_height);
        }
        listView.setLayoutParams(params);
    }
    
    @Override
    public void dismiss() {
        dismissing = true;
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_out_to_top);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                dismissing = true;
                
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismissing = false;
               // Posting runs the real dismissal after the animation callback has returned.
               new Handler().post(new Runnable() {
                   @Override
                   public void run() {
                       dismissImmediately();
                   }
               });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        contentView.startAnimation(anim);
    }
    
    /**
     * Bypasses the animated override and removes the window directly.
     */
    private void dismissImmediately(){
        super.dismiss();
    }
    
    /**
     * onItemClick calls the listener without a null check, so a listener must be set before any
     * row is tapped.
     */
    public void setListener(ItemSelectListener listener){
        this.listener = listener;
    }

    public void showDropDown(View view) {
        // The height is set before showing, so the window measures the list at its final size.
        adjustHeight();
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_top);
        contentView.startAnimation(anim);
        showAsDropDown(view, 0, 0);
        update();
    }

    public interface ItemSelectListener{
        void onItemSelected(DefData data);
    }
    
    /**
     * Binds each DefData title into a recycled row view.
     */
    public class DropDownAdapter extends BaseListAdapter<DefData>{

        @Override
        protected View createItemView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // When no recycled view is passed in, a row is inflated and its holder cached in the
            // tag. Recycled rows reuse that holder.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.drop_down_popwindow_item, null);
                holder = new ViewHolder();
                holder.titleTv = (TextView) view.findViewById(R.id.type);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The typeface is applied on every bind, including recycled rows.
            ViewUtils.setSecondaryTypeface(holder.titleTv);
            holder.titleTv.setText(getItem(i).getTitle());
            return view;
        }

        /**
         * Left empty, so reaching the end of the list loads nothing more.
         */
        @Override
        protected void onLastItemShown() {
            
        }
        
        private class ViewHolder{
            public TextView titleTv;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the exit animation is playing.
        if (dismissing) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_base:
                dismiss();
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        listener.onItemSelected(adapter.getItem(i));
        dismiss();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch during the exit animation, so rows cannot be picked
        // a second time. Otherwise touches go through as normal.
        if(dismissing){
            return true;
        } else{
            return false;
        }
    }
}
