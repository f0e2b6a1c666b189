/*
 * Shows the current account book as a list of category rows with per-category prices and a grand
 * total, plus an optional ad line and buttons that open the bill, guarantee and add-account flows.
 * refreshData pulls the current book from the host activity's data manager, reuses or inflates one
 * row per category, and wires each row to open the bill screen for that category. The chosen
 * category index is kept in selectedCategoryIndex and updated both by row clicks and by results
 * returned to onActivityResult. The host activity is only assigned through newInstance and is used
 * by most handlers, so the fragment must be created that way. loadAds is a separate network path
 * that, on success, fills the ad flipper via addAdFocus.
 */
package com.mivara.deyijia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.AccountBookActivity;
import com.mivara.deyijia.activity.AccountBookBillActivity;
import com.mivara.deyijia.activity.AccountBookGuaranteeActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.export.BookSyncManager;
import com.mivara.deyijia.data.BookCategory;
import com.mivara.deyijia.data.BookData;
import com.mivara.deyijia.data.BookJson;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.FocusData;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.StateButton;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class AccountBookFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Fetched lazily from the host activity on the first refreshData call and reused afterwards.
     */
    private BookSyncManager accountBookStore;
    private AccountBookActivity activity;
    /**
     * Fallback icons for categories without an icon URL; refreshData indexes them with i % 4, so
     * only the first four entries are reached.
     */
    private int[] categoryIcons = new int[]{R.drawable.icon_building_materials, R.drawable.icon_construct, R.drawable.icon_household_appliances, R.drawable.icon_fitment, R.drawable.icon_soft_loading};
    /**
     * When true, the next successful activity result reopens the bill screen for the selected
     * category after refreshing; it is cleared as soon as it is used.
     */
    private boolean pendingBillOpen;
    /**
     * Category position passed to the bill screen; set by a row click or taken from the
     * "category_position_in_list" extra of a returned result.
     */
    private int selectedCategoryIndex = 0;
    private View adView;
    private ViewFlipper viewFlipper;
    /**
     * Mirrors the last setUserVisibleHint value so updateBillHint only locks the pager while this
     * page is visible.
     */
    private boolean visibleToUser4;
    private BookData bookData;
    private View rootView;
    private LayoutInflater layoutInflater;
    private LinearLayout categoryLayout;
    private StateButton typeButton;
    private TextView nameText;
    private TextView priceText;
    private TextView totalPriceText;
    private ImageView addAccountImg;
    private TextView detailText;
    private TextView guaranteeText;
    private ScrollView scrollView;

    public static AccountBookFragment newInstance(AccountBookActivity activity){
        AccountBookFragment fragment = new AccountBookFragment();
        fragment.activity = activity;
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs once per cached root view, from onCreateView; it binds the fixed views, applies fonts
     * and registers this fragment as click listener for the name, guarantee and add buttons.
     */
    private void initViews() {
        categoryLayout = (LinearLayout) rootView.findViewById(R.id.item_account_layout);
        addAccountImg = (ImageView) rootView.findViewById(R.id.add_account_img);
        scrollView = (ScrollView) rootView.findViewById(R.id.scroll_layout);
        nameText = (TextView) rootView.findViewById(R.id.name_text);
        priceText = (TextView) rootView.findViewById(R.id.price);
        typeButton = (StateButton) rootView.findViewById(R.id.stb_type);
        totalPriceText = (TextView) rootView.findViewById(R.id.price_text);
        detailText = (TextView) rootView.findViewById(R.id.exoebd_detail_text);
        guaranteeText = (TextView) rootView.findViewById(R.id.btn_guarantee_text);
        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.vf_scroll);
        adView = rootView.findViewById(R.id.stb_type_rl);
        ViewUtils.setSecondaryTypeface(new TextView[]{nameText, priceText, detailText, guaranteeText});
        totalPriceText.setTypeface(App.arialTypeface);
        addAccountImg.setOnClickListener(this);
        guaranteeText.setOnClickListener(this);
        nameText.setOnClickListener(this);


        // Touching the list while the bottom input is shown hides the keyboard
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(activity.isBottomChatShown()){
                            hideKeyboard();
                        }
                        break;
                }
                // Returning false leaves the touch unconsumed, so the scroll view still scrolls
                // after the keyboard is hidden.
                return false;
            }
        });
    }

    /**
     * Shows the bill-detail hint and unlocks the activity's pager when the book has at least one
     * bill; with none it hides the hint and locks the pager, but only while this page is visible
     * to the user.
     */
    private void updateBillHint() {
        if(bookData == null){
            return;
        }
        if(bookData.getBilljsons().size() > 0){
            detailText.setVisibility(View.VISIBLE);
            activity.unlockPager();
        }else{
            detailText.setVisibility(View.GONE);
            if(visibleToUser4){
                activity.lockPager();
            }
        }
    }

    /**
     * Precondition: ads has at least one element, because get(0) throws on an empty list. Only
     * the first ad is used.
     */
    private void addAdFocus(ArrayList<FocusData> ads) {
        FocusData focus = ads.get(0);
        // The click reports the view to the server first and opens the ad's URL only from the
        // completion callback, after the activity's loading state is hidden.
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onDataChanged();
                AppUtil.updateViewCount(getActivity(), "books_ads",
                        focus.getId(), new AppUtil.ResultCallback() {

                            @Override
                            public void onComplete() {
                                activity.hideLoading();
                                AppUtil.openFocusUrl(getActivity(), focus);
                            }
                        });
            }
        });
        TextView textView = new TextView(getContext());
        textView.setText(focus.getTitle());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(getResources().getColor(R.color.gray14));
        // Each call appends one more text child to the flipper, so calling loadAds repeatedly adds
        // repeated entries.
        viewFlipper.addView(textView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is handled here as long as the result is OK; a missing Intent keeps the
        // current category index.
        if (resultCode == Activity.RESULT_OK) {
            if(data != null){
                selectedCategoryIndex = data.getIntExtra("category_position_in_list", selectedCategoryIndex);
            }
            refreshData();
            if(pendingBillOpen){
                pendingBillOpen = false;
                // The activity stack check stops a second bill screen being stacked when one is
                // already open.
                if (!ActivityStack.getInstance().containsActivity(AccountBookBillActivity.class)) {
                    Intent intentDetail = new Intent(getActivity(), AccountBookBillActivity.class);
                    intentDetail.putExtra("category_position_in_list", selectedCategoryIndex);
                    // Uses the same request code as the row click, so the bill screen's result
                    // returns to this method.
                    startActivityForResult(intentDetail, 37);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
            }
        }
    }

    /**
     * Rebuilds the screen from the data manager's current book; if there is none the host activity
     * is finished and nothing else is updated.
     */
    public void refreshData() {
        if (accountBookStore == null) {
            accountBookStore = activity.getDataManager();
        }
        bookData = accountBookStore.getCurrentBook();
        if(bookData == null){
            getActivity().finish();
            return;
        }

        updateBillHint();

        BookJson book = bookData.getBookjson();
        ArrayList<BookCategory> categoryList = bookData.getCategories();
        nameText.setText(book.getBookname());

        ViewGroup.LayoutParams itemParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dipToPx(getActivity(), 50));
        // Row views are recycled rather than rebuilt: for example 3 existing rows and 5 categories
        // inflates 2 new rows, while 5 rows and 3 categories removes the last 2, so the child
        // count always ends equal to the category count.
        int itemViewCount = categoryLayout.getChildCount();
        int realItemCount = categoryList.size();
        if(itemViewCount > realItemCount){
            categoryLayout.removeViews(realItemCount, itemViewCount - realItemCount);
        }else if(itemViewCount < realItemCount){
            for(int i = 0; i < realItemCount - itemViewCount; i++){
                RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_account_book, null);
                relativeLayout.setLayoutParams(itemParams);
                categoryLayout.addView(relativeLayout);
            }
        }

        double totalPrice = 0d;
        // After the resize above, child i and category i line up one to one, so
        // categoryList.get(i) cannot run past the list.
        for (int i = 0; i < categoryLayout.getChildCount(); i++) {
            View view = categoryLayout.getChildAt(i);

            final ImageView imageView = (ImageView) view.findViewById(R.id.category_icon);
            TextView categoryNameText = (TextView) view.findViewById(R.id.name_text);
            TextView priceText = (TextView) view.findViewById(R.id.price_text);
            ViewUtils.setSecondaryTypeface(new TextView[]{categoryNameText, priceText});

            BookCategory category = categoryList.get(i);
            String iconLogo = category.getIcon();
            String categoryName = category.getCategoryname();
            // An empty categoryname falls back to the category's name field.
            if (TextUtils.isEmpty(categoryName)) {
                categoryNameText.setText(category.getName());
            } else {
                categoryNameText.setText(categoryName);
            }
            double priceValue = bookData.getPriceByCaterogy(category);
            // The total is the sum of the per-category prices, computed fresh on every refresh
            // before being formatted into the header.
            totalPrice += priceValue;
            priceText.setText(AppUtil.formatDecimal(priceValue));
            if (TextUtils.isEmpty(iconLogo)) {
                // Example: with no icon URL, the sixth row (i = 5) gets categoryIcons[1].
                imageView.setImageResource(categoryIcons[i % 4]);
            } else {
                ImageLoader2.displayImage(imageView, iconLogo);
            }

            // Captured as a final copy so each row's listener opens the bill screen for its own
            // position.
            final int index = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ActivityStack.getInstance().containsActivity(AccountBookBillActivity.class)) {
                        Intent intentDetail = new Intent(getActivity(), AccountBookBillActivity.class);
                        intentDetail.putExtra("category_position_in_list", index);
                        // Recorded before launching so a later result or pendingBillOpen reuse the
                        // row the user tapped.
                        selectedCategoryIndex = index;
                        startActivityForResult(intentDetail, 37);
                        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                }
            });
        }
        totalPriceText.setText(AppUtil.formatDecimal(totalPrice));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached across view recreation, so initViews and its listeners run
        // only once per fragment instance.
        if (rootView == null){
            this.layoutInflater = inflater;
            rootView = inflater.inflate(R.layout.fragment_account_book, null);
            initViews();
        }
        // A cached view may still belong to the old container; detaching it first lets the
        // framework attach it again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.name_text:
                // The name opens the activity's input only while the name text is actually on
                // screen.
                if(nameText.isShown()){
                    activity.showInput(nameText.getText().toString());
                }
                break;
            case R.id.btn_guarantee_text:
                if (!ActivityStack.getInstance().containsActivity(AccountBookGuaranteeActivity.class)) {
                    Intent intentDetail = new Intent(getActivity(), AccountBookGuaranteeActivity.class);
                    startActivity(intentDetail);
                    getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
            break;
            case R.id.add_account_img:
                activity.openAddAccount();
                break;

        }
	}

    /**
     * Returns null until refreshData has loaded a book.
     */
    public String getBookId() {
        if(bookData != null){
            return bookData.getBookid();
        }
        return null;
    }

    public int getSelectedCategoryIndex(){
        return selectedCategoryIndex;
    }

    /**
     * Gives the total as last formatted by refreshData, not a recomputed value.
     */
    public String getTotalPriceText() {
        return totalPriceText.getText().toString();
    }

    /**
     * Posts an ad-list request with an empty area_code and shows the first returned ad when the
     * server reports at least one.
     */
    public void loadAds() {
        final RequestParams params = new RequestParams();
        params.addBodyParameter("area_code", "");
        String url = "https://app.homeledger.example/apiv1/books-ad/list";
        BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException response, String t) {
                // Unknown-host and timeout messages, and a null message, are treated as connection
                // failures; anything else is assumed to carry a JSON error body.
                if (t != null && !t.contains("java.net.UnknownHostException") && !t.contains("timed out")) {
                    com.google.gson.Gson parser = new com.google.gson.Gson();
                    Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData error = parser.fromJson(response.getResult(), type);
                        // If the body does not parse or has no error object, the catch below shows
                        // the generic JSON-error message instead.
                        new MessageToast(AccountBookFragment.this.getActivity(), error.error.getMessage(), Toast.LENGTH_LONG);

                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(AccountBookFragment.this.getActivity(), AccountBookFragment.this.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }

                } else {
                    new MessageToast(AccountBookFragment.this.getActivity(), AccountBookFragment.this.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                }

            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                // A parse failure returns null, which onResult ignores.
                Type type = new com.google.gson.reflect.TypeToken<FocusData>() {
                }.getType();
                FocusData focusData = null;
                try {
                    focusData = DataUtil.fromJson(response.result, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return focusData;
            }

            @Override
            public void onResult(Object result) {
                if (result != null) {
                    FocusData focusData = (FocusData) result;
                    // total_nums > 0 is the only check before addAdFocus, which reads the first
                    // entry of getData().
                    if (focusData.getTotal_nums() > 0) {
                        typeButton.setVisibility(View.VISIBLE);
                        ArrayList<FocusData> ads = focusData.getData();
                        addAdFocus(ads);
                    }
                }
            }

        });
    }

    /**
     * Set by the host before a result is expected; consumed once in onActivityResult.
     */
    public void setPendingBillOpen(boolean b) {
        pendingBillOpen = b;
    }

    public void setBookName(String name){
        nameText.setText(name);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Only records visibility here; updateBillHint reads it on the next refresh.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser4 = isVisibleToUser;
    }
}
