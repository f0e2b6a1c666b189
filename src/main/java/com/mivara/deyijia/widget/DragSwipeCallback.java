/*
 * Configures RecyclerView drag and swipe through ItemTouchHelper. setDragFlags and setSwipeFlags
 * fix the allowed directions, and holders whose view type is in the pinned list get no movement at
 * all. Moves and swipes are forwarded to an ItemMoveListener by adapter position. Holders that
 * implement DragStateListener are told when a gesture starts. In clearView they also receive the
 * position where the gesture started and the last target position it reached.
 */
package com.mivara.deyijia.widget;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class DragSwipeCallback extends androidx.recyclerview.widget.ItemTouchHelper.Callback {

    /**
     * These values mirror ItemTouchHelper's direction bits: VERTICAL is UP|DOWN (1|2=3),
     * HORIZONTAL is START|END (16|32=48) and ALL is 3|48=51.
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
     * For a holder whose value matches an entry here, getMovementFlags returns 0 instead of the combined drag and
     * swipe flags.
     */
    private ArrayList<Integer>pinnedIds=new ArrayList<>();
    /**
     * fromPos is set when a holder is selected and toPos on each accepted move; both are reset to
     * -1 only after a DragStateListener holder is cleared.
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
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // only items of the same view type may swap places
        if(source.getItemViewType()!= target.getItemViewType()){
            return false;
        }
        // Overwritten on every step, so it ends as the position of the last target the item passed
        // over.
        toPos = target.getAdapterPosition();
        moveListener.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper reports the end of a gesture as ACTION_STATE_IDLE, where the holder may
        // be null. The start position and the start callback are therefore only touched for an
        // active drag or swipe.
        if(actionState != ItemTouchHelper.ACTION_STATE_IDLE){
            fromPos = viewHolder.getAdapterPosition();
            if(viewHolder instanceof DragStateListener){
                ((DragStateListener)viewHolder).onDragStart();
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        moveListener.onItemSwiped(holder.getAdapterPosition());
    }

    public void clearPinned(){
        pinnedIds.clear();
    }

    public void unpin(Integer id){
        pinnedIds.remove(id);
    }

    /**
     * @param dragFlags 监听的拖拽方向
     */
    public void setDragFlags(int dragFlags) {
        this.dragFlags = dragFlags;
        // Only the exact constants listed are accepted. Any other mix falls to default and
        // disables dragging; for example UP|START = 17.
        switch (dragFlags){
            case NONE:
            case VERTICAL:
            case HORIZONTAL:
            case START:
            case END:
            case UP:
            case DOWN:
            case ALL:break;
            default:this.dragFlags=NONE;
            break;
        }
    }

    /**
     * Duplicates are skipped, so one unpin call is enough to remove the value again.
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
            case NONE:
            case VERTICAL:
            case HORIZONTAL:
            case START:
            case END:
            case UP:
            case DOWN:
            case ALL:break;
            default:this.swipeFlags=NONE;
                break;
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if(viewHolder instanceof DragStateListener){
            ((DragStateListener)viewHolder).onDragFinished(fromPos,toPos);
            fromPos = toPos = -1;
        }
    }

    @Override
    public long getAnimationDuration(RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
        return super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The pinned list is matched against the holder's view type. A match returns 0, so that
        // holder can be neither dragged nor swiped.
        boolean contain = pinnedIds.contains(viewHolder.getItemViewType());
        return contain?0 : makeMovementFlags(dragFlags,swipeFlags);
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView,
                  RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        // fade the item while it is being swiped
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            final float alpha = swipeAlpha - Math.abs(dX) / (float) viewHolder.itemView
                    .getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        }
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

    }
}
