/*
 * Binds a list of account books followed by one extra row for adding a book, and passes every edit
 * back to the hosting activity. getItemCount() and getItemViewType() add that trailing row.
 * onCreateViewHolder() and the holder use the view type to decide which views exist. The context
 * must be an AccountBookMoreActivity, because clicks, deletes and saves cast it to that class.
 * During a drag, onItemMoved() only animates; the list is reordered once, in the holder's
 * onDragFinished(), and reloadAfterChange() then redraws every row and asks the activity to save.
 */
package com.mivara.deyijia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.AccountBookMoreActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.BookJson;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.widget.ConfirmDialog;
import com.mivara.deyijia.widget.DragSwipeCallback;
import com.mivara.deyijia.widget.MessageToast;

import java.util.ArrayList;

/**
 * <p><b>描述：</b>账本列表，末尾为添加账本项</p>
 */

public class AccountBookAdapter extends BaseRecyclerAdapter<AccountBookAdapter.BookViewHolder, BookJson>
        implements DragSwipeCallback.ItemMoveListener {

    private final Context context;
    private LayoutInflater inflater;

    public AccountBookAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Redraws every row, because a drag changes positions and with them each row's color and the
     * position its click listener captured. It then has the host activity persist the new order.
     */
    private void reloadAfterChange() {
        notifyDataSetChanged();
        final AccountBookMoreActivity host = (AccountBookMoreActivity) context;
        host.saveBooks();
    }

    /**
     * Only moves the row on screen. The list keeps its old order until onDragFinished() applies
     * the whole move when the drag ends.
     */
    @Override
    public boolean onItemMoved(int fromPosition, int toPosition) {
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemSwiped(int position) {

    }

    @Override
    public void onBindViewHolder(final BookViewHolder holder, final int position) {
        int itemType = getItemViewType(position);
        // Type 0 is a book row. Any other type is the trailing add row, which only needs its click
        // listener.
        if (itemType == 0) {
            final BookJson item = items.get(position);

            holder.bookDelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletion waits for the user to confirm, and the actual removal is left to
                    // the activity's deleteBook().
                    new ConfirmDialog(context, R.style.Dialog, null, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(Object message) {
                            // getItemCount() counts the add row too, so 2 means only one book is left.
                            if (getItemCount() == 2) {
                                new MessageToast(context, "不能删除最后一个账本", Toast.LENGTH_SHORT);
                            } else {
                                ((AccountBookMoreActivity) context).deleteBook(item);
                            }

                        }

                        @Override
                        public void onCancel() {

                        }
                    }, R.string.message_delete).show();
                }
            });
            // A book counts as default only when its flag equals "1". Tapping the default book
            // opens a rename input for this position, while tapping any other book passes its id
            // to updateBookList().
            final boolean isDefault = item.getIsdefault().equals("1");
            if (isDefault) {
                holder.defaultIcon.setVisibility(View.VISIBLE);
            } else {
                holder.defaultIcon.setVisibility(View.GONE);
            }

            holder.bookLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isDefault) {
                        ((AccountBookMoreActivity) context).showInput(position, item.getBookname());
                    } else {
                        ((AccountBookMoreActivity) context).updateBookList(item.getBookid());
                    }
                }
            });

            holder.bookName.setText(item.getBookname());
            // Colors cycle every five rows by position: position 7 gives 7 % 5 = 2 and a purple
            // background. The color follows the position, not the book, which is why moves and
            // removals must rebind the rows that shifted.
            switch (position % 5) {
                case 0:
                    holder.bookName.setBackgroundResource(R.drawable.shape_book_orange_all);
                    break;
                case 1:
                    holder.bookName.setBackgroundResource(R.drawable.shape_book_blue_all);
                    break;
                case 2:
                    holder.bookName.setBackgroundResource(R.drawable.shape_book_purple_all);
                    break;
                case 3:
                    holder.bookName.setBackgroundResource(R.drawable.shape_book_green_all);
                    break;
                case 4:
                    holder.bookName.setBackgroundResource(R.drawable.shape_book_yellow_all);
                    break;
                case 5:
                    holder.bookName.setBackgroundResource(R.drawable.shape_book_pink_all);
                    break;
            }
        } else {
            holder.addBookText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((AccountBookMoreActivity) context).showNewBookInput();
                }
            });
        }
    }

    /**
     * viewType comes from getItemViewType(): 0 for a book, 1 for the add row.
     */
    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any viewType other than 0 or 1; getItemViewType() only returns those two.
        BookViewHolder holder = null;
        int itemType = viewType;
        if (itemType == 0) {
            View contentView = inflater.inflate(R.layout.item_book, parent, false);
            holder = new BookViewHolder(this, contentView, viewType);
        } else if (itemType == 1) {
            View addRowView = inflater.inflate(R.layout.item_book_add, parent, false);
            holder = new BookViewHolder(this, addRowView, viewType);
        }
        return holder;
    }

    /**
     * Removes a book and refreshes the rows after it. The item must be in the list, because
     * indexOf() returns -1 otherwise and remove(-1) throws. When defIndex is not negative, it
     * indexes the list after removal and marks that book as the new default.
     */
    public void removeBook(BookJson item, int defIndex) {
        int position = items.indexOf(item);
        items.remove(position);
        notifyItemRemoved(position);
        // Rebinds only the books that shifted up, leaving out the add row. With 4 books and
        // position 1 removed, 3 remain, getItemCount() is 4, and the range covers 4 - 1 - 1 = 2
        // rows, positions 1 and 2.
        notifyItemRangeChanged(position, getItemCount() - position - 1);
        if (defIndex >= 0) {
            items.get(defIndex).setIsdefault("1");
            notifyItemChanged(defIndex);
        }
    }

    @Override
    public int getItemCount() {
        // One more than the number of books, for the add row, so an empty list still shows one
        // row.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the last book index is the add row; with 3 books, position 3 gives
        // type 1.
        if (position > items.size() - 1) {
            return 1;//add book view
        } else {
            return 0;//content view
        }
    }


    /**
     * Holds the views of either row kind and applies a finished drag to the adapter's list.
     */
    static class BookViewHolder extends RecyclerView.ViewHolder implements DragSwipeCallback.DragStateListener {

        private TextView bookName, addBookText;
        private View bookLayout, bookDelLayout;
        public ImageView defaultIcon;
        private AccountBookAdapter adapter;

        public BookViewHolder(AccountBookAdapter adapter, View itemView, int viewType) {
            super(itemView);
            this.adapter = adapter;

            // Only the fields for the given view type are looked up and the others stay null, so
            // book-row code must not run on an add-row holder.
            if (viewType == 0) {
                bookName = (TextView) itemView.findViewById(R.id.book_name);//账本名称
                bookName.setTypeface(App.fallbackTypeface);
                bookLayout = itemView.findViewById(R.id.book_layout); //账本
                bookDelLayout = itemView.findViewById(R.id.book_del_layout);
                defaultIcon = (ImageView) itemView.findViewById(R.id.book_default);
            } else {
                addBookText = (TextView) itemView.findViewById(R.id.add_new_book); // 添加账本
            }
        }

        @Override
        public void onDragFinished(int fromPosition, int toPosition) {
            DeyiUtils.pulseScale(bookLayout, 1.10f, 1f);
            // Skips negative positions and drags that end where they started, so in those cases
            // nothing is reordered or saved.
            if (fromPosition >= 0 && toPosition >= 0 && fromPosition != toPosition) {
                ArrayList<BookJson> items = this.adapter.getItems();
                // 被拖拽的对象
                BookJson item = items.get(fromPosition);
                if (fromPosition > toPosition) {
                    // 被拖拽的对象向上拖拽
                    items.add(toPosition, item);
                    // Moving up: the insert shifts the old entry down by one, hence fromPosition +
                    // 1. For example, moving from 3 to 1 adds the book at index 1, and the
                    // original, now at index 4, is removed.
                    items.remove(fromPosition + 1);
                    // 添加到释放的位置, 并删除原位置的
                } else if (fromPosition < toPosition) {
                    // 被拖拽的对象向下拖拽
                    items.remove(fromPosition);
                    // Moving down: the book was removed first, so later items shifted up and
                    // inserting at toPosition lands it exactly there. For example, moving from 1
                    // to 3 removes index 1 and then adds at 3.
                    items.add(toPosition, item);
                    // 删除集合中的, 添加到集合中释放位置
                }
                adapter.reloadAfterChange();
            }
        }

        @Override
        public void onDragStart() {
            // Scales the book row up by 10% when a drag begins; onDragFinished() pulses it back to
            // normal size.
            DeyiUtils.pulseScale(bookLayout, 1f, 1.10f);
        }
    }
}
