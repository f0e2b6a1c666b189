/*
 * Shows one coupon fetched from a server and lets the user call the merchant, share it, open their
 * report, redeem it, or retry a failed load. onCreate inflates the layout, wires the views in
 * initViews, reads the coupon id from the launching Intent and calls loadCoupon. loadCoupon posts
 * the user uid and coupon id; a parsed response is stored in the coupon field and drawn by
 * bindCoupon. The coupon and mobile fields are set only after a successful load, so sharing and
 * calling do nothing before then. A successful redemption reaches the screen through
 * resultHandler, which hides the redeem button and sets the activity result.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.CouponData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.out.DataPhotoView;
import com.mivara.deyijia.share.SharePopupWindow;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.CouponCodeDialog;
import com.mivara.deyijia.widget.ConfirmDialog;
import com.umeng.socialize.ShareAction;

import com.google.gson.Gson;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Registers itself as the click listener for six views in initViews and dispatches every tap by
 * view id in onClick.
 */
public class PrivilegeDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton backButton;
    private TextView titleText;
    /**
     * Last successfully parsed coupon; null until loadCoupon succeeds, which the share branch of
     * onClick checks before doing anything.
     */
    private CouponData coupon;

    private ImageView topImage;
    private ImageView typeImage;
    private TextView merchantName;
    private TextView couponCode;
    private TextView myReportText;
    private TextView priceText;
    private TextView fullReductionText;
    private TextView validityText;
    private TextView applyShopLabel;
    private TextView serviceRegulationsLabel;
    private TextView validityTimeText;
    private TextView applyShopName;
    private TextView serviceRegulationsContent;
    private TextView offerDetailsLabel;
    private TextView offerDetailsContent;
    private LinearLayout imageListLayout;
    private Button employButton;

    /**
     * Read from the launching Intent under CouponData.COUPON_ID and sent with every load request;
     * also handed to the share popup and to MyReportActivity. It stays null if the extra is
     * absent.
     */
    private String couponId;
    /**
     * Merchant phone number copied from the loaded coupon; while it is null or empty, tapping the
     * call button shows no dialog.
     */
    private String mobile;
    private ImageButton callButton;

    private ImageButton sharebutton;
    /**
     * Both share objects are created on the first share tap and reused on later taps.
     */
    private SharePopupWindow shareHelper;
    private ShareAction shareAction;
    /**
     * Starts as the inflated layout but is replaced in initViews by the child with id view; that
     * child is the anchor the share popup is shown against.
     */
    private View rootView;

    private LinearLayout loadingLayout;
    private LinearLayout errorLayout;
    private Button retryButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(this);
        rootView = inflater.inflate(R.layout.activity_privilege_detail, null);
        setContentView(rootView);

        // Must run before loadCoupon, which toggles loadingLayout and errorLayout and needs them
        // already looked up.
        initViews();     
        
        Intent intent = getIntent();
        couponId = intent.getStringExtra(CouponData.COUPON_ID);
        
        loadCoupon();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.title);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        sharebutton = (ImageButton) findViewById(R.id.btn_share_record);
        callButton = (ImageButton) findViewById(R.id.btn_call);
        
        topImage = (ImageView) findViewById(R.id.img_top);
        typeImage = (ImageView) findViewById(R.id.img_type);
        merchantName = (TextView) findViewById(R.id.tv_merchant_name);
        couponCode = (TextView) findViewById(R.id.tv_coupon_code);
        myReportText = (TextView) findViewById(R.id.tv_my_report);
        priceText = (TextView) findViewById(R.id.tv_price);
        fullReductionText = (TextView) findViewById(R.id.tv_full_reduction);
        validityText = (TextView) findViewById(R.id.tv_validity);
        applyShopLabel = (TextView) findViewById(R.id.tv_apply_shop);
        serviceRegulationsLabel = (TextView) findViewById(R.id.tv_service_regulations);
        validityTimeText = (TextView) findViewById(R.id.tv_validity_time);
        applyShopName = (TextView) findViewById(R.id.tv_apply_shop_name);
        serviceRegulationsContent = (TextView) findViewById(R.id.tv_service_regulations_content);
        // Overwrites the reference stored in onCreate; from here on rootView points at this child.
        rootView = findViewById(R.id.view);
        offerDetailsLabel = (TextView) findViewById(R.id.tv_offer_details);
        offerDetailsContent = (TextView) findViewById(R.id.tv_offer_details_content);
        imageListLayout = (LinearLayout) findViewById(R.id.ll_img_list);
        employButton = (Button) findViewById(R.id.btn_employ);
        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        errorLayout = (LinearLayout) findViewById(R.id.error);
        retryButton = (Button) findViewById(R.id.btn_retry);
        
        // Applies the secondary typeface to these labels in one call; priceText is not in the list
        // and gets the Arial typeface on its own below.
        ViewUtils.setSecondaryTypeface(new TextView[]{
                applyShopLabel, applyShopName, titleText, couponCode, fullReductionText,
                merchantName, validityText, serviceRegulationsLabel, serviceRegulationsContent,
                offerDetailsLabel, offerDetailsContent, myReportText
        });
        
        priceText.setTypeface(App.arialTypeface);
        
        titleText.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        sharebutton.setVisibility(View.VISIBLE);
        callButton.setVisibility(View.VISIBLE);

        titleText.setText("优惠券详情");
        sharebutton.setImageResource(R.drawable.ic_share);
        
        backButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        sharebutton.setOnClickListener(this);
        employButton.setOnClickListener(this);
        myReportText.setOnClickListener(this);
        retryButton.setOnClickListener(this);
    }
    
    /**
     * Shows the loading view, hides the error view and posts the current user's uid with couponId.
     * The retry button calls this again, so each call resets both state views before starting a
     * fresh request.
     */
    private void loadCoupon() {
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_uid", App.userManager.getUid());
        params.addBodyParameter("coupon_id", couponId);
        
        BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://coupons.example/apiv1/cash-coupon/read",
                params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException httpResponse, String error) {
                loadingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                // Host lookup failures and timeouts get the generic connection message. Any other
                // failure is expected to carry a JSON error body whose message is shown; if the
                // body can't be parsed into ErrorData, or its error part is missing, the catch
                // shows the JSON error message instead.
                if (error != null && (error.contains("java.net.UnknownHostException") || error.contains("timed out"))) {
                    new MessageToast(PrivilegeDetailActivity.this,
                            PrivilegeDetailActivity.this.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                } else {
                    Gson gson = new Gson();
                    Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData errorData = gson.fromJson(httpResponse.getResult(), type);
                        new MessageToast(PrivilegeDetailActivity.this, errorData.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(PrivilegeDetailActivity.this,
                                PrivilegeDetailActivity.this.getResources().getString(R.string.failed_service_json_error),
                                Toast.LENGTH_LONG);
                    }
                }
            }

            @Override
            public Object parseResponse(ResponseInfo<String> response) {
                Type type = new com.google.gson.reflect.TypeToken<CouponData>() {
                }.getType();
                // Parse failures are turned into null so that onResult() receives null instead of an
                // exception.
                try {
                    return DataUtil.fromJson(response.result, type);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onResult(Object t) {
                // The loading view is hidden whether or not parsing worked; a null result binds
                // nothing and leaves errorLayout hidden.
                loadingLayout.setVisibility(View.GONE);
                if (t != null) {
                    coupon = (CouponData) t;
                    bindCoupon(coupon);
                }
            }
        });
    }
    
    /**
     * Created while the activity is constructed, so it posts to the main thread's looper. Message
     * 1 comes from the redeem dialog's success path and hides the redeem button before setting
     * result code 47 for the caller; other codes fall through, yet every message is reported as
     * handled.
     */
    private Handler resultHandler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    employButton.setVisibility(View.INVISIBLE);
                    PrivilegeDetailActivity.this.setResult(47);
                    break;
            }
            return true;
        }
    });
    
    /**
     * Fills every section from the loaded coupon; only typeid "2" additionally shows a cover
     * image, detail notes and a tappable picture list.
     */
    private void bindCoupon(final CouponData coupon) {
        
        mobile = coupon.getMobile();
        merchantName.setText(coupon.getCoupon_name());
        
        String cashAmount = coupon.getCash_amount();
        // When the amount text contains Chinese characters, all compound drawables around the
        // price are removed, so only amounts without Chinese characters keep the icon beside them.
        if (AppUtil.containsChinese(cashAmount)) {
            priceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        priceText.setVisibility(View.VISIBLE);
        priceText.setText(cashAmount);
        
        fullReductionText.setText(coupon.getUse_condition());
        validityText.setVisibility(View.VISIBLE);
        applyShopLabel.setVisibility(View.VISIBLE);
        validityTimeText.setText(coupon.getExpire_date());
        
        StringBuffer buffer = new StringBuffer();
        List<String> supplierData = coupon.getSupplier_arr()
                .getSupplier_data();
        // Joins supplier names with a full-width comma and leaves it off the last entry. Example:
        // [A, B, C] gives "A，B，C", a single entry gives "A", and an empty list leaves the shop
        // name blank.
        for (int i = 0; i < supplierData.size(); i++) {
            if (supplierData.size() == 1 || supplierData.size() - 1 == i) {
                buffer.append(supplierData.get(i));
            } else {
                buffer.append(supplierData.get(i) + "，");
            }
        }
        applyShopName.setText(buffer);
        
        String useNotes = coupon.getUse_notes();
        // Only an exactly empty string hides the rules section; a null value passes this test and
        // is set as the text.
        if(!"".equals(useNotes)) {
            serviceRegulationsLabel.setVisibility(View.VISIBLE);
            serviceRegulationsContent.setVisibility(View.VISIBLE);
            serviceRegulationsContent.setText(useNotes);
        }else {
            serviceRegulationsContent.setVisibility(View.GONE);
            serviceRegulationsLabel.setVisibility(View.GONE);
        }
        
        // The coupon code and report link appear only when is_get is 1 and a user is logged in;
        // the redeem button also needs is_used not equal to 1. Example: is_get 1, logged in,
        // is_used 0 shows code, link and button; is_used 1 hides just the button.
        if (coupon.getIs_get() == 1 && App.userManager.isLoggedIn()) {
            couponCode.setText("NO." + coupon.getCoupon_serial());
            myReportText.setVisibility(View.VISIBLE);
            if (coupon.getIs_used() == 1) {
                employButton.setVisibility(View.INVISIBLE);
            } else {
                employButton.setVisibility(View.VISIBLE);
            }
        } else {
            employButton.setVisibility(View.INVISIBLE);
            myReportText.setVisibility(View.INVISIBLE);
        }
        
        // Any typeid other than "2" only sets the other tag icon and skips the cover, notes and
        // pictures.
        if (coupon.getTypeid().equals("2")) {
            typeImage.setImageResource(R.drawable.icon_exclusive_tag_nor_bg);
            String topCover = coupon.getTop_cover();
            // A null cover leaves topImage at its layout visibility; any non-null value, empty
            // included, is handed to the loader.
            if (topCover != null) {
                topImage.setVisibility(View.VISIBLE);
                ImageLoader2.displayImage(topImage, topCover);
            }
            String detailNotes = coupon.getDetail_notes();
            if (!TextUtils.isEmpty(detailNotes)) {
                offerDetailsContent.setVisibility(View.VISIBLE);
                offerDetailsLabel.setVisibility(View.VISIBLE);
                offerDetailsContent.setText(detailNotes);
            }
            
            // The cast requires getDetail_pics() to return an ArrayList; the same list object is
            // later passed to the photo viewer.
            final ArrayList<String> detailPics = (ArrayList<String>) coupon.getDetail_pics();
            if (detailPics.size() > 0) {
                imageListLayout.setVisibility(View.VISIBLE);
                offerDetailsLabel.setVisibility(View.VISIBLE);
                // Removes earlier children so binding again after a retry does not append
                // duplicate pictures.
                imageListLayout.removeAllViews();
                // Each picture is this wide, and its height comes from getHeightByRatio for its
                // URL. For example, with App.screenWidth 1080 and dipToPx returning 180, imgWidth
                // is 900.
                int imgWidth = App.screenWidth - AppUtil.dipToPx(this, 60.0F);
                for (int i = 0; i < detailPics.size(); i++) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    String url = detailPics.get(i);
                    ImageView imgView = new ImageView(this);
                    params.height = AppUtil
                            .getHeightByRatio(url, (float) imgWidth);
                    params.width = imgWidth;
                    ImageLoader2.displayImage(imgView, url, App.screenWidth);
                    imgView.setLayoutParams(params);
                    imageListLayout.addView(imgView);
                    // Copied into a final local so each listener keeps its own position instead of
                    // the loop's final value.
                    final int index = i;
                    imgView.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View arg0) {
                            // Opens the photo viewer on the whole picture list at the tapped
                            // position, passing a DataPhotoView under the "DataPhotoViewDatas"
                            // extra.
                            Intent intent = new Intent(PrivilegeDetailActivity.this,
                                    PhotoViewActivity.class);
                            DataPhotoView photoData = new DataPhotoView();
                            photoData.setImageLists(detailPics);
                            photoData.setPosition(index);
                            photoData.setIsHide(true);
                            photoData.setAvatar_url(detailPics.get(index));
                            intent.putExtra("DataPhotoViewDatas", photoData);
                            startActivity(intent);
                            overridePendingTransition(
                                    R.anim.slide_in_from_right, R.anim.no_ani);
                        }
                    });
                }
            }
        } else {
            typeImage.setImageResource(R.drawable.icon_mitigate_tag_nor_bg);
        }
    }
    
    /**
     * Every close, including the back button, plays the slide-out-to-right exit, pairing with the
     * slide-in used when screens are opened from here.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.btn_call:
            // Confirming the dialog calls callPhone with the number; cancelling does nothing.
            if (!TextUtils.isEmpty(mobile)) {
                new ConfirmDialog(this, R.style.Dialog, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(Object result) {
                        callPhone(mobile);
                    }

                    @Override
                    public void onCancel() {

                    }
                }, "您确定拨打客服电话" + mobile + "?").show();
            }
            break;
        case R.id.btn_share_record:
            // Sharing waits for a loaded coupon, then passes couponId and the value 21 to the
            // popup, leaving the other arguments null.
            if (coupon == null) {
                return;
            }
            if (shareAction == null) {
                shareAction = new ShareAction(this);
            }
            if (shareHelper == null) {
                shareHelper = new SharePopupWindow(this, shareAction, rootView);
            }
            shareHelper.showShare(rootView, null, null,
                    null, null, null, couponId, null, null, 21);
            break;
        case R.id.tv_my_report:
            // Opens the report screen for the same coupon id, sliding in from the right.
            Intent intent = new Intent(this, MyReportActivity.class);
            intent.putExtra(CouponData.COUPON_ID, couponId);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
            break;
        case R.id.btn_employ:
            // Opens the code dialog with type "2" and the loaded coupon's serial, so this branch
            // relies on coupon having been set by bindCoupon.
            final CouponCodeDialog dialog = new CouponCodeDialog(this, "2", coupon.getCoupon_serial());
            dialog.setResultListener(new CouponCodeDialog.ResultCallback() {
                @Override
                public void onFailure() {

                }
                @Override
                public void onSuccess() {
                    // Success is forwarded only when the dialog is no longer showing; if it is
                    // still showing when onSuccess runs, no message is sent and the button stays
                    // visible.
                    if (!dialog.isShowing()) {
                        if (resultHandler != null) {
                            resultHandler.sendEmptyMessage(1);
                        }
                    }
                }
            });
            dialog.show();
            break;
        case R.id.btn_retry:
            // Repeats the whole load, showing the loading view again and hiding the error view.
            loadCoupon();
            break;
        }
    }
}
