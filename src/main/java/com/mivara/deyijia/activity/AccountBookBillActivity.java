/*
 * Lists the bills of one category of the current book, newest first, and lets the user add, edit
 * or delete them. The category index comes from the "category_position_in_list" extra (-1 if
 * absent) and indexes the current book's category list in BookSyncManager. Add and edit open
 * AddAccountBookActivity with request code 37. An OK result may replace the category index and
 * always rebuilds the list. Any change sets changed, which finish reports as RESULT_OK carrying
 * the category index.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.BillDetailAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.data.BillJson;
import com.mivara.deyijia.data.BookData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.export.BookSyncManager;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.ConfirmDialog;
import com.mivara.deyijia.widget.LinearLayoutManagerEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AccountBookBillActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private BillDetailAdapter billAdapter;
    private LinearLayoutManagerEx layoutManager;
    private BookSyncManager dataManager;
    private TextView titleTextView;
    private ImageButton backButton;
    private int categoryPosition;
    private boolean changed;
    private boolean fromGuarantee;
    private TextView guaranteebBtn;

    /**
     * The title and list are rebuilt from scratch. Bills are copied into a new ArrayList, so the
     * sort here reorders only this copy.
     */
    private void refreshBills() {
        titleTextView.setText(getCategoryName()+"明细");
        billAdapter.clearItems();
        ArrayList<BillJson> bills = new ArrayList<BillJson>(dataManager.getBillsOfCategory(categoryPosition));
        if (bills.size() > 1) {
            Collections.sort(bills, new Comparator<BillJson>() {

                @Override
                public int compare(BillJson lhs, BillJson rhs) {
                    // The buy date is parsed with pattern yyyy-MM-dd, and a result of 0 falls back
                    // to createtime. createtime is read as seconds and scaled to milliseconds:
                    // "1700000000" becomes 1700000000000. A createtime that is not a number throws
                    // NumberFormatException.
                    long timeLeft = DateUtils.parseDateMillis("yyyy-MM-dd", lhs.getBuytime());
                    if (timeLeft == 0) {
                        timeLeft = Long.valueOf(lhs.getCreatetime()) * 1000;
                    }
                    long timeRight = DateUtils.parseDateMillis("yyyy-MM-dd", rhs.getBuytime());
                    if (timeRight == 0) {
                        timeRight = Long.valueOf(rhs.getCreatetime()) * 1000;
                    }
                    // The sign is returned instead of casting the long difference to int, which
                    // could overflow. Example: left 1000 and right 5000 give 4000, so 1 is
                    // returned and the later date sorts first.
                    long count = timeRight - timeLeft;
                    if (count > 0) {
                        return 1;
                    } else if (count < 0) {
                        return -1;
                    }
                    return 0;
                }
                
            });
        }
        billAdapter.appendItems(bills);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManagerEx(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        billAdapter = new BillDetailAdapter(this);
        recyclerView.setAdapter(billAdapter);
        dataManager = BookSyncManager.getInstance(this);
        backButton = (ImageButton) findViewById(R.id.top_back);
        titleTextView = (TextView) findViewById(R.id.title);
        guaranteebBtn = (TextView) findViewById(R.id.reading);
        backButton.setVisibility(View.VISIBLE);
        guaranteebBtn.setVisibility(View.VISIBLE);
        titleTextView.setVisibility(View.VISIBLE);
        guaranteebBtn.setText("保修清单");
        ViewUtils.setSecondaryTypeface(new TextView[]{guaranteebBtn, titleTextView});
        backButton.setOnClickListener(this);
        guaranteebBtn.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);
        // -1 means no category was passed. getCategoryName and getCategoryPrice need a valid
        // index.
        categoryPosition = getIntent().getIntExtra("category_position_in_list", -1);
        initViews();
        refreshBills();
    }

    @Override
    public void finish() {
        // A result is set only if something changed. The flag is reset first, so a second finish
        // call sets nothing.
        if (changed) {
            changed = false;
            Intent intent = new Intent();
            intent.putExtra("category_position_in_list", categoryPosition);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            // fromGuarantee makes onActivityResult ignore the category index from the guarantee
            // screen's result.
            case R.id.reading:
                if (!ActivityStack.getInstance().containsActivity(AccountBookGuaranteeActivity.class)) {
                    Intent intent = new Intent(this, AccountBookGuaranteeActivity.class);
                    startActivityForResult(intent, 37);
                    fromGuarantee = true;
                    overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
                break;

        }
    }

    public String getCategoryName() {
        // Throws if categoryPosition is outside the current book's category list, including -1.
        return dataManager.getCurrentBook().getCategories().get(categoryPosition).getCategoryname();
    }
    
    public String getCategoryPrice() {
        BookData bookData = dataManager.getCurrentBook();
        return AppUtil.formatDecimal(bookData.getPriceByCaterogy(bookData.getCategories().get(categoryPosition)));
    }

    public void openAddBill() {
        if(!ActivityStack.getInstance().containsActivity(AddAccountBookActivity.class)){
            Intent intent = new Intent(this, AddAccountBookActivity.class);
            intent.putExtra("category_position_in_list", categoryPosition);
            startActivityForResult(intent, 37);
            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_ani);
        }    
    }

    /**
     * position serves both as the dialog tag and as the adapter index removed on confirm. Cancel
     * leaves everything unchanged.
     */
    public void confirmDelete(final int position, final String billId) {
        new ConfirmDialog(this, R.style.Dialog, position, new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm(Object dialogTag) {
                // The bill is removed from the manager and from the adapter's list. A full
                // notifyDataSetChanged then redraws all rows.
                dataManager.deleteBill(billId);
                billAdapter.getItems().remove(position);
                billAdapter.notifyDataSetChanged();
                changed = true;

            }
            
            @Override
            public void onCancel() {}
        }, R.string.message_edit).show();
    }

    public void openEditBill(String billId) {
        if(!ActivityStack.getInstance().containsActivity(AddAccountBookActivity.class)){
            Intent intent = new Intent(this, AddAccountBookActivity.class);
            intent.putExtra("category_position_in_list", categoryPosition);
            intent.putExtra("bill_id", billId);
            startActivityForResult(intent, 37);
            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_ani);
        }
    }

    /**
     * Only RESULT_OK matters. Returned data may move this screen to another category unless it
     * came from the guarantee list. fromGuarantee is cleared afterwards either way.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (null != data && !fromGuarantee) {
                categoryPosition = data.getIntExtra("category_position_in_list", categoryPosition);
            }
            changed = true;
            fromGuarantee = false;
            refreshBills();
        }
    }

}
