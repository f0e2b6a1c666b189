package com.mivara.deyijia.widget;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Drag and swipe callback with per-item pinning and optional start and finish notices to holders.
 */
public class DragSwipeCallback extends androidx.recyclerview.widget.m.f_2 {

    /**
     * Direction bits: VERTICAL = UP|DOWN = 1|2 = 3, HORIZONTAL = START|END = 16|32 = 48, ALL =
     * 3|48 = 51.
     */
    public final static int VERTICAL=3;
    public final static int HORIZONTAL=48;
    public final static int START=16;
    public final static int END=32;
    public final static int UP=1;
    public final static int DOWN=2;
    public final static int ALL=51;
    public final static int NONE=0;


    private int dragFlags = 0;
    private int swipeFlags =0;
    private float swipeAlpha =0xFF;

    /**
     * For a holder whose value matches an entry here, l returns 0 instead of the combined drag and
     * swipe flags.
     */
    private ArrayList<Integer>pinnedIds=new ArrayList<>();
    /**
     * -1 marks that no drag is in progress.
     */
    private int fromPos=-1,toPos=-1;

    private ItemMoveListener moveListener;

    public interface ItemMoveListener {
        boolean onItemMoved(int from, int to);
        void onItemSwiped(int position);
    }

    public interface DragStateListener {
        void onDragStart();

        void onDragFinished(int startPosition, int endPosition);

    }

    public DragSwipeCallback(ItemMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    @Override
    public boolean A(RecyclerView recyclerView, RecyclerView.d0 source, RecyclerView.d0 target) {
        // only items of the same view type may swap places
        if(source.n()!= target.n()){
            return false;
        }
        // Overwritten on every swap, so it ends as the last target while fromPos keeps the start.
        // Returns true for any same-type pair, whatever onItemMoved returns.
        toPos = target.l();
        moveListener.onItemMoved(source.l(), target.l());
        return true;
    }

    @Override
    public void C(RecyclerView.d0 viewHolder, int actionState) {
        // Any nonzero state records the start position, and the holder is told when it implements
        // DragStateListener.
        if(actionState != 0){
            fromPos = viewHolder.l();
            if(viewHolder instanceof DragStateListener){
                ((DragStateListener)viewHolder).onDragStart();
            }
        }
        super.C(viewHolder, actionState);
    }

    @Override
    public void D(RecyclerView.d0 holder, int direction) {
        moveListener.onItemSwiped(holder.l());
    }

    public void clearPinned(){
        pinnedIds.clear();
    }

    /**
     * With an Integer parameter this removes by value through remove(Object), not by index.
     */
    public void unpin(Integer id){
        pinnedIds.remove(id);
    }

    /**
     * @param dragFlags 监听的拖拽方向
     */
    public void setDragFlags(int dragFlags) {
        this.dragFlags = dragFlags;
        // Only the single listed values are kept. Any other combination, e.g. UP|START = 17,
        // becomes 0.
        switch (dragFlags){
            case 0:
            case VERTICAL:
            case HORIZONTAL:
            case START:
            case END:
            case UP:
            case DOWN:
            case ALL:break;
            default:this.dragFlags=0;
            break;
        }
    }

    /**
     * Duplicate ids are ignored.
     */
    public void pin(Integer id) {
        if (!pinnedIds.contains(id)){
            pinnedIds.add(id);
        }
    }

    public void pinAll(ArrayList<Integer> ids){
        for (Integer id : ids) {
            if (!pinnedIds.contains(id)){
                pinnedIds.add(id);
            }
        }
    }

    public void setSwipeFlags(int swipeFlags) {
        this.swipeFlags = swipeFlags;
        switch (swipeFlags){
            case 0:
            case VERTICAL:
            case HORIZONTAL:
            case START:
            case END:
            case UP:
            case DOWN:
            case ALL:break;
            default:this.swipeFlags=0;
                break;
        }
    }

    @Override
    public void c(RecyclerView recyclerView, RecyclerView.d0 viewHolder) {
        super.c(recyclerView, viewHolder);
        if(viewHolder instanceof DragStateListener){
            ((DragStateListener)viewHolder).onDragFinished(fromPos,toPos);
            // Positions are reset only after a DragStateListener holder has been told.
            fromPos = toPos = -1;
        }
    }

    @Override
    public long g(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
        return super.g(recyclerView, animationType, animateDx, animateDy);
    }

    @Override
    public int l(RecyclerView recyclerView, RecyclerView.d0 viewHolder) {
        boolean contain = pinnedIds.contains(viewHolder.n());
        return contain?0 : v(dragFlags,swipeFlags);
    }

    @Override
    public void w(Canvas canvas, RecyclerView recyclerView,
                  RecyclerView.d0 viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        // fade the item while it is being swiped
        if (actionState == 1) {
            final float alpha = swipeAlpha - Math.abs(dX) / (float) viewHolder.a
                    .getWidth();
            viewHolder.a.setAlpha(alpha);
            viewHolder.a.setTranslationX(dX);
        }
        super.w(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

    }
}
