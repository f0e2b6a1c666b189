/*
 * Shows a full-screen drop-down with two lists, a left list of words and a right list of
 * BuyTitlesData items, and reports taps through SuggestionListener. The constructor inflates the
 * layout, fills both adapters and wires the click handlers, and showBelow starts the enter
 * animations and opens the window under an anchor. dismiss plays the exit animations first and
 * only closes the window once the fade-out ends. The dismissing flag, shared by dismiss, onClick
 * and onTouch, blocks input and repeat dismissals during that exit. The update methods replace the
 * adapters' contents in place while the popup stays open.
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
import android.widget.RelativeLayout;

import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.BuyListAdapter;
import com.mivara.deyijia.adapter.MerchantOrCaseAdapter;
import com.mivara.deyijia.data.BuyTitlesData;

import java.util.ArrayList;
import java.util.List;

/**
 * The popup is its own click listener for the backdrop layout and its own touch interceptor.
 */
public class HotSuggestionPopup extends PopupWindow implements View.OnClickListener,View.OnTouchListener {

    private Context context;
    private View contentView;

    private RelativeLayout baseLayout;
    private RelativeLayout topLayout;

    private ListView leftList;
    private ListView rightList;

    private BuyListAdapter<String> leftAdapter;
    private MerchantOrCaseAdapter<BuyTitlesData> rightAdapter;
    private SuggestionListener listener;

    /**
     * onWordSelected receives the tapped left-list word; onTitleSelected receives the tapped
     * right-list item with its row position as the type.
     */
    public interface SuggestionListener {
        public void onWordSelected(String word);
        public void onTitleSelected(BuyTitlesData data, int type);
    }

    /**
     * True from the start of dismiss until the fade-out ends; while set, onTouch consumes every
     * touch and onClick ignores taps.
     */
    private boolean dismissing = false;

    /**
     * leftTitleSelectedPosition becomes the right adapter's selected position, not the left one's.
     */
    public HotSuggestionPopup(Context context, List<String> leftWords, List<BuyTitlesData> rightTitles, int leftTitleSelectedPosition, OnDismissListener dismissListener, SuggestionListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        contentView = LayoutInflater.from(context).inflate(R.layout.popwindow_hot_suggestion,null);
        baseLayout = (RelativeLayout) contentView.findViewById(R.id.ll_base);
        topLayout = (RelativeLayout) contentView.findViewById(R.id.ll_top);
        leftList = (ListView) contentView.findViewById(R.id.listview_left);
        rightList = (ListView) contentView.findViewById(R.id.listview_right);
        leftAdapter = new BuyListAdapter<>(context, true);
        leftAdapter.addItems(leftWords);
        leftList.setAdapter(leftAdapter);
        rightAdapter = new MerchantOrCaseAdapter<>(context, true);
        rightAdapter.setSelectedPosition(leftTitleSelectedPosition);
        rightAdapter.addItems(rightTitles);
        rightList.setAdapter(rightAdapter);
        baseLayout.setOnClickListener(this);
        // With match-parent size the window fills the area below the anchor, so the backdrop
        // layout catches taps outside the lists.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setContentView(contentView);
        // onTouch becomes the interceptor; it returns dismissing, so touches are swallowed only
        // while the exit animation runs.
        this.setTouchInterceptor(this);
        this.setOnDismissListener(dismissListener);
        leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the word that is already selected does nothing, so the same word is
                // never reported twice in a row.
                if (leftAdapter.getSelectedPosition() == position){
                    return;
                }
                if (leftAdapter.getCount() <= 0){
                    return;
                }
                // The selection is updated before the callback, so the listener sees the new state
                // if it queries the adapter.
                leftAdapter.setSelectedPosition(position);
                listener.onWordSelected(leftAdapter.getItem(position));
            }
        });
        rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unlike the left list there is no repeat check: every tap is reported, with the
                // row position passed as the type.
                listener.onTitleSelected(rightAdapter.getItem(position),position);
            }
        });
    }

    /**
     * Calls PopupWindow.dismiss directly, bypassing the animated override below.
     */
    private void dismissNow() {
        super.dismiss();
    }

    @Override
    public void dismiss() {
        if (dismissing)  //退出动画进行中时忽略
            return;
        dismissing = true;
        // The top layout slides out while the whole content fades; only the fade carries a
        // listener, so its end decides when the window closes.
        topLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_to_top));
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.popwindow_fade_out);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {
                dismissing = true;
            }
            @Override public void onAnimationEnd(Animation animation) {
                dismissing = false;
                // The real dismissal is posted to the current thread's message loop instead of
                // running inside the animation callback, so the window is removed only after that
                // callback returns.
                new Handler().post(new Runnable() {
                    @Override public void run() {
                        dismissNow();
                    }
                });
            }
            @Override public void onAnimationRepeat(Animation animation) { }
        });
        contentView.startAnimation(fadeOutAnimation);
    }

    /**
     * Replaces the adapter's backing list in place, then notifies it; the left selection position
     * is left unchanged.
     */
    public void updateLeftItems(List<String> data){
        if (leftAdapter != null){
            leftAdapter.getItems().clear();
            leftAdapter.getItems().addAll(data);
            leftAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The selection is set before the items are swapped, so the refilled list is drawn with the
     * new selected position.
     */
    public void updateRightItems(List<BuyTitlesData> data, int selectedType){
        if (rightAdapter != null) {
            rightAdapter.setSelectedPosition(selectedType);
            rightAdapter.getItems().clear();
            rightAdapter.addItems(data);
        }
    }

    /**
     * Refreshes both lists in one call; selectedLeftType goes to the right adapter's selection, as
     * in the constructor.
     */
    public void updateItems(ArrayList<String> leftWords, List<BuyTitlesData> rightTitles, int selectedLeftType){
        if (leftAdapter != null){
            leftAdapter.getItems().clear();
            leftAdapter.addItems(leftWords);
        }
        if (rightAdapter != null){
            rightAdapter.setSelectedPosition(selectedLeftType);
            rightAdapter.getItems().clear();
            rightAdapter.addItems(rightTitles);
        }
    }

    public void setListener(SuggestionListener listener) {
        this.listener = listener;
    }

    /**
     * Both enter animations start before the window opens at offset 0,0 under the anchor; update()
     * then applies the current window settings to the shown popup.
     */
    public void showBelow(View anchorView) {
        baseLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.popwindow_fade_in));
        topLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_from_top));
        showAsDropDown(anchorView, 0, 0);
        update();
    }

    /**
     * Only the backdrop layout is registered, so a tap outside the lists starts the animated
     * dismiss unless one is already running.
     */
    @Override
    public void onClick(View v) {
        if (dismissing)
            return;
        if (v.getId() == R.id.ll_base){
            dismiss();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return  dismissing;
    }
}
