/*
 * Shows the bills from BookSyncManager.getExpiringBills, sorted with the latest expiry first, and
 * an empty view when there are none. Each refresh stamps lastRefreshTime, and getExpireState
 * measures against that stamp, so every row in one refresh uses the same reference time. Any
 * activity result triggers a refresh and, if data came back, records its category index. Once
 * setChanged(true) is called, finish returns RESULT_OK, with the index if it is non-negative.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.GuaranteeAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.data.BillJson;
import com.mivara.deyijia.export.BookSyncManager;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AccountBookGuaranteeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Returned by getExpireState: STATE_NONE at or past expiry, STATE_EXPIRING within one day,
     * STATE_NORMAL beyond that.
     */
    public static final int STATE_NONE = -1;
    public static final int STATE_NORMAL = 0;
    public static final int STATE_EXPIRING = 1;

    /**
     * 86,400,000 ms. The product is computed in int, and it fits.
     */
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;

    private RecyclerView recyclerView;
    private GuaranteeAdapter guaranteeAdapter;
    private LinearLayoutManager layoutManager;
    private ImageButton backButton;
    private TextView titleTextView;
    private TextView text1View, text2View;
    private View topLayout;
    private BookSyncManager dataManager;
    private long lastRefreshTime;
    private boolean changed;
    private int categoryPosition;
    private View emptyView;

    private void refreshGuarantees() {
        // Sorts the list object the manager returned, not a copy made here.
        ArrayList<BillJson> expiringBills = dataManager.getExpiringBills();

        if (expiringBills.size() > 1) {
            Collections.sort(expiringBills, new Comparator<BillJson>() {

                @Override
                public int compare(BillJson lhs, BillJson rhs) {
                    long timeLeft = DateUtils.parseDateMillis("yyyy-MM-dd", lhs.getExpiretime());
                    long timeRight = DateUtils.parseDateMillis("yyyy-MM-dd", rhs.getExpiretime());
                    // Same sign-based descending order as in the bill list. A date that parses to
                    // 0 sorts last.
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
        // Stamped before the adapter is filled, so expiry states for the new rows use this time.
        lastRefreshTime = System.currentTimeMillis();
        guaranteeAdapter.clearItems();
        guaranteeAdapter.appendItems(expiringBills);
        if (expiringBills.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        titleTextView = (TextView) findViewById(R.id.title);
        backButton = (ImageButton) findViewById(R.id.top_back);
        backButton.setVisibility(View.VISIBLE);
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText("保修清单");
        text1View = (TextView) findViewById(R.id.text1);
        text2View =  (TextView) findViewById(R.id.text2);
        emptyView = findViewById(R.id.nodata_account_tv);
        topLayout = findViewById(R.id.top_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        topLayout.setVisibility(View.VISIBLE);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        guaranteeAdapter = new GuaranteeAdapter(this);
        recyclerView.setAdapter(guaranteeAdapter);
        dataManager = BookSyncManager.getInstance(this);
        backButton.setOnClickListener(this);
        ViewUtils.setSecondaryTypeface(new TextView[]{titleTextView, text1View, text2View});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guarantee);
        initViews();
        refreshGuarantees();
    }

    @Override
    public void finish() {
        if (changed) {
            changed = false;
            // A non-negative index goes in the result extra. -1, set when a returned intent lacked
            // the extra, gives a bare RESULT_OK.
            if (categoryPosition >= 0) {
                Intent intent = new Intent();
                intent.putExtra("category_position_in_list", categoryPosition);
                setResult(RESULT_OK, intent);
            } else {
                setResult(RESULT_OK);
            }
        }
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes for every result code, then keeps the returned index, or -1 when the extra is
        // absent.
        refreshGuarantees();
        if (null != data) {
            categoryPosition = data.getIntExtra("category_position_in_list", -1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;

        }
    }

    public int getExpireState(String expireDateString) {
        // Example: an expiry 12 hours after the stamp gives 43,200,000, which is at most
        // ONE_DAY_MILLIS, so STATE_EXPIRING. A date that parses to 0 gives a negative length and
        // STATE_NONE.
        long expireLength = DateUtils.parseDateMillis("yyyy-MM-dd", expireDateString) - lastRefreshTime;
        if (expireLength <= 0) {
            return STATE_NONE;
        } else if (expireLength <= ONE_DAY_MILLIS) {
            return STATE_EXPIRING;
        }
        return STATE_NORMAL;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public int getBillCountByDate(String dateString) {
        // Returns whatever dataManager.indexOfCategory gives for the passed string.
        return dataManager.indexOfCategory(dateString);
    }

}
