/*
 * Shows one coupon's detail screen. It reads a coupon id from the launching intent, posts it with
 * the user's ids to a read endpoint, and renders the parsed CouponData into the price, validity,
 * notes, merchant and action views. The take, share and use buttons and a status stamp are chosen
 * from the coupon's expired, taken, used and share flags. Each successful action (redeem, share
 * claim, login return, code entry) sets needRefresh and reloads the detail. parseResponse stores
 * the supplier id, phone, serial and share info in fields that bindCoupon and later clicks read,
 * and finish reports RESULT_OK to the caller when needRefresh is set.
 */
package com.mivara.deyijia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.CouponData;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.GoodsMerchantDetailData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.share.SharePopupWindow;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.CouponCodeDialog;
import com.mivara.deyijia.widget.MessageToast;
import com.umeng.socialize.ShareAction;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.lang.reflect.Type;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 优惠卷详情
 */
public class CouponDetailActivity extends BaseActivity implements View.OnClickListener, DeyiUtils.UserDeviceCallback {
    /**
     * The inflated content view, kept so SharePopupWindow can be built with it and shown anchored
     * on it.
     */
    private View rootView;
    /**
     * Created lazily on the first share and reused by every SharePopupWindow built afterwards.
     */
    private ShareAction shareAction;

    private TextView titleText;
    private ImageButton backButton;
    private ImageButton shareButton;
    /**
     * Its visibility doubles as a busy flag: shareCoupon ignores taps while it is shown, and each
     * request path hides it when done.
     */
    private LinearLayout loadingLayout;
    private LinearLayout errorLayout;
    private Button retryButton;

    private ImageView couponImage;
    private RelativeLayout merchantLayout;
    private TextView merchantNameCoupon, noTag, couponSerialText;
    private ImageView priceTag;
    private TextView priceText;
    private TextView takeCouponText, shareCouponText, useCouponText;
    private ImageView dueStatusImage;
    private ImageView couponDivider;
    private RelativeLayout couponInfoLayout;
    private TextView couponTimeText, couponRuleText, explainText;
    private View infoBottom;

    private LinearLayout merchantIconLayout;
    private ImageView merchantIcon;
    private TextView merchantNameText;
    private ImageView distanceIcon;
    private TextView merchantAddressText;
    private View verticalLine;
    private ImageView callButton;
    private View supplierLayout;

    /**
     * couponId comes from the intent in onCreate; supplierId is refreshed by each parsed response
     * and feeds the code dialog and the merchant page extra.
     */
    private String couponId, supplierId;
    private String supplierPhone;
    /**
     * couponSerial also decides whether the serial row is visible; shareImageUrl and couponName
     * are handed to the share dialog.
     */
    private String couponName, couponSerial, shareImageUrl;
    /**
     * True only when the last loaded coupon has sharing active, has not been shared and has not
     * been taken; it picks the share mode in shareCoupon.
     */
    private boolean shareActive;

    private SharePopupWindow shareDialog;
    /**
     * Static, so it is shared by every instance and keeps its value after this screen closes;
     * shareCoupon sets it per share mode and other code reads it through isShareFlagSet.
     */
    private static boolean shareFlag;

    /**
     * Never reset once true, so finish still reports RESULT_OK even if a later reload fails.
     */
    private boolean needRefresh;

    public static boolean isShareFlagSet() {
        return shareFlag;
    }

    // ---------------------基类接口实现 start----------------
    @Override
    public Object extractData(final ResponseInfo<String> responseInfo) {
        return null;
    }

    @Override
    public void onData(final Object data) {
        // Casts the incoming data to Boolean. On true it marks the caller for refresh and reloads
        // so the buttons show the new state; on false it only hides the spinner and toasts a
        // failure.
        final boolean result = (Boolean) data;
        if (result) {
            needRefresh = true;
            loadCouponDetail();
        } else {
            loadingLayout.setVisibility(View.GONE);
            new MessageToast(this, "领取失败", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onFailure(final HttpException responseInfo, final String requestPath) {
        // The spinner is hidden on every failure, but a toast appears only when no exception
        // object is passed, and it uses requestPath as its text.
        loadingLayout.setVisibility(View.GONE);
        if (responseInfo == null) {
            new MessageToast(this, requestPath, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onRequestStart() {
        // Shows the spinner when a base-class request begins; onData or onFailure hides it again.
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void finish() {
        // Lets the launching screen know the coupon state changed, so it can refresh its own list.
        if (needRefresh) {
            setResult(Activity.RESULT_OK);// 主页面调用活动接受的参数
        }

        super.finish();
        // Runs after super.finish so the exit slides out to the right instead of using the default
        // transition.
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }
    // ---------------------基类接口实现 end----------------

    private void initViews() {
        // Must run after setContentView, because every lookup searches the inflated layout; all
        // click listeners route back to onClick on this activity.
        titleText = (TextView) findViewById(R.id.title);
        shareButton = (ImageButton) findViewById(R.id.title_share_ib);
        backButton = (ImageButton) findViewById(R.id.title_back_ib);
        loadingLayout = (LinearLayout) findViewById(R.id.title_loading_ll);
        errorLayout = (LinearLayout) findViewById(R.id.error);
        retryButton = (Button) findViewById(R.id.error_refresh_bt);

        couponImage = (ImageView) findViewById(R.id.coupons_detail_img);
        merchantLayout = (RelativeLayout) findViewById(R.id.merchant_ll);
        merchantNameCoupon = (TextView) findViewById(R.id.coupon_merchant_name);
        noTag = (TextView) findViewById(R.id.no_tag);
        couponSerialText = (TextView) findViewById(R.id.no_tv);
        priceTag = (ImageView) findViewById(R.id.price_tag);
        priceText = (TextView) findViewById(R.id.price_tv);
        takeCouponText = (TextView) findViewById(R.id.take_coupon_tv);
        shareCouponText = (TextView) findViewById(R.id.share_coupon_tv);
        useCouponText = (TextView) findViewById(R.id.use_coupon_tv);
        dueStatusImage = (ImageView) findViewById(R.id.img_coupon_yes_due_right);
        couponDivider = (ImageView) findViewById(R.id.coupon_divider);
        couponInfoLayout = (RelativeLayout) findViewById(R.id.coupon_info_rl);
        couponTimeText = (TextView) findViewById(R.id.coupon_time);
        couponRuleText = (TextView) findViewById(R.id.coupon_rule);
        explainText = (TextView) findViewById(R.id.explain_spot_tv);
        infoBottom = findViewById(R.id.info_bottom);

        merchantIconLayout = (LinearLayout) findViewById(R.id.merchant_icon_layout);
        merchantIcon = (ImageView) findViewById(R.id.icon);
        merchantNameText = (TextView) findViewById(R.id.merchant_name);
        distanceIcon = (ImageView) findViewById(R.id.ic_mlist_dis);
        merchantAddressText = (TextView) findViewById(R.id.merchant_address);
        verticalLine = findViewById(R.id.VerticalLine);
        callButton = (ImageView) findViewById(R.id.image_btn_call);
        supplierLayout = findViewById(R.id.suplier_layout);

        titleText.setText("优惠券详情");
        titleText.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setImageResource(R.drawable.ic_share);
        shareButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        takeCouponText.setOnClickListener(this);
        useCouponText.setOnClickListener(this);
        shareCouponText.setOnClickListener(this);

        callButton.setOnClickListener(this);
        supplierLayout.setOnClickListener(this);

        ViewUtils.setSecondaryTypeface(new TextView[]{titleText});
    }

    /**
     * Picks the visible action from the coupon flags. For example, is_expired=0, is_get=0,
     * is_share_active=1 and is_shared=0 shows only the share button on the available style, while
     * is_get=1 with is_used=0 shows only the use button.
     */
    private void bindCoupon(final CouponData couponData) {
        // Expired takes priority over every other flag: all three actions hide, and only the stamp
        // shows, picked by is_used.
        if (couponData.getIs_expired() == 1) {// 过期
            this.setUnavailableStyle();
            takeCouponText.setVisibility(View.GONE);
            shareCouponText.setVisibility(View.GONE);
            useCouponText.setVisibility(View.GONE);
            dueStatusImage.setVisibility(View.VISIBLE);
            if (couponData.getIs_used() == 1) {// 已失效
                dueStatusImage.setImageResource(R.drawable.img_coupon_no_due_right);
            } else {// 已过期
                dueStatusImage.setImageResource(R.drawable.img_coupon_yes_due_right);
            }
        } else {// 未过期
            // For a live coupon that is already taken, is_used alone decides between the used
            // stamp and the use button.
            if (couponData.getIs_get() == 1) {// 已领取
                if (couponData.getIs_used() == 1) {// 已使用（已失效）
                    this.setUnavailableStyle();
                    takeCouponText.setVisibility(View.GONE);
                    shareCouponText.setVisibility(View.GONE);
                    useCouponText.setVisibility(View.GONE);
                    dueStatusImage.setVisibility(View.VISIBLE);
                    dueStatusImage.setImageResource(R.drawable.img_coupon_no_due_right);
                } else {// 未使用
                    this.setAvailableStyle();
                    takeCouponText.setVisibility(View.GONE);
                    shareCouponText.setVisibility(View.GONE);
                    useCouponText.setVisibility(View.VISIBLE);
                    dueStatusImage.setVisibility(View.GONE);
                }
            } else {
                // An untaken coupon offers sharing instead of taking while share is active and the
                // coupon has not yet been shared; otherwise it offers the plain take button.
                if (couponData.getIs_share_active() == 1 && couponData.getIs_shared() == 0) {// 未领取分享过的优惠券
                    this.setAvailableStyle();
                    takeCouponText.setVisibility(View.GONE);
                    useCouponText.setVisibility(View.GONE);
                    shareCouponText.setVisibility(View.VISIBLE);
                    dueStatusImage.setVisibility(View.GONE);
                } else {// 未领取
                    this.setAvailableStyle();
                    takeCouponText.setVisibility(View.VISIBLE);
                    useCouponText.setVisibility(View.GONE);
                    shareCouponText.setVisibility(View.GONE);
                    dueStatusImage.setVisibility(View.GONE);
                }
            }
        }

        merchantNameCoupon.setText(couponData.getCoupon_name());
        // Reads the couponSerial field rather than couponData, so it depends on parseResponse
        // having stored the serial before onResult calls bindCoupon.
        if (TextUtils.isEmpty(couponSerial)) {
            noTag.setVisibility(View.GONE);
            couponSerialText.setVisibility(View.GONE);
        } else {
            noTag.setVisibility(View.VISIBLE);
            couponSerialText.setVisibility(View.VISIBLE);
            couponSerialText.setText(couponSerial);
        }
        priceText.setText(couponData.getCash_amount());
        couponTimeText.setText("有效期：" + couponData.getExpire_date());
        explainText.setText(couponData.getNotes());

        // supplier info is non-null here, because parseResponse already dereferenced it and would
        // have returned null, ending in the error toast instead of this method.
        final GoodsMerchantDetailData merchantData = couponData.getSupplier_info();
        ImageLoader2.displayImage(merchantIcon, merchantData.getSupplier_logo());
        merchantNameText.setText(merchantData.getSupplier_name());
        merchantAddressText.setText(merchantData.getSupplier_address());

    }

    /**
     * Greys out the background, name, price tag and price for expired or used coupons.
     */
    private void setUnavailableStyle() {
        couponImage.setImageResource(R.drawable.img_coupons_detail_no_bg);
        merchantNameCoupon.setTextColor(getResources().getColor(R.color.gray14));
        priceTag.setImageResource(R.drawable.icon_rmb_price_off_2);
        priceText.setTextColor(getResources().getColor(R.color.gray14));
    }

    /**
     * Restores the active background, black name, normal price tag and orange price for coupons
     * that can still be acted on.
     */
    private void setAvailableStyle() {
        couponImage.setImageResource(R.drawable.img_coupons_detail_yes_bg);
        merchantNameCoupon.setTextColor(getResources().getColor(R.color.black9));
        priceTag.setImageResource(R.drawable.icon_rmb_price_2);
        priceText.setTextColor(getResources().getColor(R.color.orange2));
    }

    /**
     * Posts the coupon id and union_id, adding user_uid only when logged in, to the share
     * endpoint. A positive result reloads the detail and marks the caller for refresh.
     */
    private void requestShareCoupon() {
        final RequestParams params = new RequestParams();
        params.addBodyParameter("coupon_id", couponId);
        if (App.userManager.isLoggedIn()) {
            params.addBodyParameter("user_uid", App.userManager.getUid());
        }
        params.addBodyParameter("union_id", App.userManager.getUnionId());

        BaseApplication.httpUtils.send(this,
                HttpRequest.HttpMethod.POST, "https://api.homeshop.example/apiv1/cash-coupon/share", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(
                            final HttpException response,
                            final String message) {
                        loadingLayout.setVisibility(View.GONE);
                        // A null message, an unknown host or a timeout is treated as a connection
                        // failure; any other failure is expected to carry an error JSON body.
                        if (message == null
                                || message
                                .contains("java.net.UnknownHostException")
                                || message.contains("timed out")) {

                            new MessageToast(CouponDetailActivity.this,
                                    getResources().getString(
                                            R.string.failed_service_connect),
                                    Toast.LENGTH_SHORT);
                        } else {
                            // Parses the failure body as ErrorData and toasts its message. A body
                            // that cannot be parsed, or lacks the error object, falls to the catch
                            // and shows the JSON-error string instead.
                            final Gson gson = new Gson();
                            final Type errorType = new TypeToken<ErrorData>() {
                            }.getType();
                            try {
                                final ErrorData errorData = gson.fromJson(
                                        response.getResult(), errorType);
                                new MessageToast(CouponDetailActivity.this,
                                        errorData.error.getMessage(),
                                        Toast.LENGTH_SHORT);
                            } catch (final Exception e) {
                                e.printStackTrace();
                                new MessageToast(CouponDetailActivity.this,
                                        getResources().getString(
                                                R.string.failed_service_json_error),
                                        Toast.LENGTH_SHORT);
                            }
                        }
                    }

                    @Override
                    public Object parseResponse(
                            final ResponseInfo<String> responseInfo) {
                        // The body is expected to be a JSON int array, and success means the first
                        // element is 1: "[1]" gives true, while "[0]", "[]", null or malformed
                        // JSON all give false.
                        final Type type = new TypeToken<int[]>() {
                        }.getType();
                        try {
                            final int[] data = (int[]) DataUtil.fromJson(
                                    responseInfo.result, type);
                            if (data != null && data.length > 0) {
                                if (data[0] == 1) {
                                    return true;
                                }
                            }
                            return false;
                        } catch (final Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                    }

                    @Override
                    public void onResult(final Object result) {
                        // On false the spinner is hidden here, since no reload follows to hide it.
                        final boolean succeeded = (Boolean) result;
                        if (succeeded) {
                            needRefresh = true;
                            loadCouponDetail();
                        } else {
                            loadingLayout.setVisibility(View.GONE);
                            new MessageToast(CouponDetailActivity.this, "服务器数据异常，请重试", Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * Shows the spinner before sending; onResult or onFailure hides it. It is called on create and
     * after every successful state change.
     */
    private void loadCouponDetail() {
        loadingLayout.setVisibility(View.VISIBLE);

        final RequestParams params = new RequestParams();
        // user_uid is sent only for a logged-in user, while union_id is always sent; the server
        // thus receives the coupon id with whichever identity is available.
        if (App.userManager.isLoggedIn()) {
            params.addBodyParameter("user_uid", App.userManager.getUid());
        }
        params.addBodyParameter("union_id", App.userManager.getUnionId());
        params.addBodyParameter("coupon_id", couponId);

        BaseApplication.httpUtils.send(this,
                HttpRequest.HttpMethod.POST, "https://api.homeshop.example/apiv1/cash-coupon/read", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(
                            final HttpException response,
                            final String message) {
                        loadingLayout.setVisibility(View.GONE);
                        if (message == null
                                || message
                                .contains("java.net.UnknownHostException")
                                || message.contains("timed out")) {

                            new MessageToast(CouponDetailActivity.this,
                                    getResources().getString(
                                            R.string.failed_service_connect),
                                    Toast.LENGTH_SHORT);
                        } else {
                            final Gson gson = new Gson();
                            final Type errorType = new TypeToken<ErrorData>() {
                            }.getType();
                            try {
                                final ErrorData errorData = gson.fromJson(
                                        response.getResult(), errorType);
                                new MessageToast(CouponDetailActivity.this,
                                        errorData.error.getMessage(),
                                        Toast.LENGTH_SHORT);
                            } catch (final Exception e) {
                                e.printStackTrace();
                                new MessageToast(CouponDetailActivity.this,
                                        getResources().getString(
                                                R.string.failed_service_json_error),
                                        Toast.LENGTH_SHORT);
                            }
                        }
                    }

                    @Override
                    public Object parseResponse(
                            final ResponseInfo<String> responseInfo) {
                        final Type type = new TypeToken<CouponData>() {
                        }.getType();
                        try {
                            // Besides returning the parsed coupon, this stores the fields that
                            // bindCoupon, shareCoupon and onClick read later. A parse failure or
                            // null data throws, is caught, and returns null.
                            CouponData data = DataUtil.fromJson(
                                    responseInfo.result, type);
                            // 存储商户信息
                            supplierId = data.getSupplier_id();
                            // Dereferences supplier info directly, so a response without it makes
                            // the whole parse return null.
                            supplierPhone = data.getSupplier_info()
                                    .getSupplier_phone();
                            couponSerial = data.getCoupon_serial();
                            // --------------------------------分享接口start--------------------------------------------
                            shareActive = (data.getIs_share_active() == 1 && data.getIs_shared() == 0 && data.getIs_get() == 0);
                            shareImageUrl = data.getShare_pic();
                            // The resize query is appended only to a non-empty URL, so a missing
                            // share picture stays empty rather than becoming a bare query string.
                            if (!TextUtils.isEmpty(shareImageUrl)) {
                                shareImageUrl = new StringBuffer(data.getShare_pic()).append("?act=resize&x=320").toString();
                            }
                            couponName = data.getCoupon_name();
                            // --------------------------------分享接口end--------------------------------------------
                            return data;
                        } catch (final Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    public void onResult(final Object result) {
                        // The spinner is hidden before binding; a null result means parsing failed
                        // and shows the JSON-error toast.
                        loadingLayout.setVisibility(View.GONE);
                        if (result != null) {
                            final CouponData data = (CouponData) result;
                            bindCoupon(data);
                        } else {
                            new MessageToast(
                                    CouponDetailActivity.this,
                                    getResources()
                                            .getString(
                                                    R.string.failed_service_json_error),
                                    Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    /**
     * 领取优惠券
     */
    public void takeCoupon() {
        // Either a normal login or a third-party login is enough to redeem; this activity is
        // passed as the callback, so its onData handles the Boolean result.
        boolean userLoginStatus = App.userManager.isLoggedIn();
        boolean nickanmeStatus = App.userManager.isThirdLogin();
        if (userLoginStatus || nickanmeStatus) {
            //领取后刷新状态
            DeyiUtils.redeemCoupon(this, null, couponId, this);
        } else {
            final Intent intent = new Intent();
            // Skips opening a second login screen when one is already in the activity stack;
            // nothing else happens in that case.
            if (!ActivityStack.getInstance().containsActivity(
                    LoginActivity.class)) {
                intent.setClass(CouponDetailActivity.this,
                        LoginActivity.class);
                // Request code 32 is matched in onActivityResult, where a successful login reloads
                // the coupon.
                startActivityForResult(intent, 32);
                CouponDetailActivity.this.overridePendingTransition(
                        R.anim.slide_in_from_right, R.anim.no_ani);
            }
        }
    }

    /**
     * Opens the share popup in one of two modes depending on shareActive. The popup is cached and
     * rebuilt only when its share type does not match the needed mode (0 for ordinary sharing, 3
     * for share-to-claim).
     */
    public void shareCoupon() {
        // couponId is null before onCreate reads the intent extra, so this shows a connection
        // toast and stops.
        if (couponId == null) {
            new MessageToast(this, "无法连接服务器", Toast.LENGTH_SHORT);
            return;
        }

        // While a claim or reload is in flight, shareActive and the share fields may be about to
        // change, so the tap is ignored.
        if (loadingLayout.isShown()) {//领取中或加载中
            return;
        }

        if (shareAction == null) {
            shareAction = new ShareAction(this);
        }

        // This builds a default popup on first use; the branches below may still replace it with
        // the mode-specific one.
        if (shareDialog == null) {
            shareDialog = new SharePopupWindow(this, shareAction, rootView);
        }
        if (!shareActive) {//非分享优惠券
            shareFlag = false;
            if (shareDialog == null
                    || shareDialog.getShareType() != 0) {
                shareDialog = new SharePopupWindow(this, shareAction, rootView);
            }
        } else {//分享优惠券
            boolean userLoginStatus = App.userManager.isLoggedIn();
            boolean nickanmeStatus = App.userManager.isThirdLogin();
            // Share-to-claim needs a login. Without one it opens the login screen under request 32
            // and returns without showing the popup.
            if (!userLoginStatus && !nickanmeStatus) {
                final Intent intent = new Intent();
                if (!ActivityStack.getInstance().containsActivity(LoginActivity.class)) {
                    intent.setClass(CouponDetailActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 32);
                    CouponDetailActivity.this.overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                }
                return;
            }

            // Set before showing so other code reading isShareFlagSet sees the claim mode.
            shareFlag = true;
            if (shareDialog == null
                    || shareDialog.getShareType() != 3) {
                shareDialog = new SharePopupWindow(this, shareAction, rootView,
                        3);
            }
        }
        // Passes the resized share image, coupon id and coupon name stored by the last parse; the
        // other slots are left null.
        shareDialog.show(rootView, shareImageUrl, null,
                null, null, couponId, null, couponName, 19);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates manually so the root view can be kept in rootView for the share popup anchor.
        setContentView((rootView = LayoutInflater.from(this).inflate(
                R.layout.activity_coupons_detail, null)));
        initViews();
        // The coupon id must come from the intent under CouponData.COUPON_ID; an empty one shows a
        // toast and calls finish.
        couponId = getIntent().getStringExtra(CouponData.COUPON_ID);
        if (TextUtils.isEmpty(couponId)) {
            new MessageToast(this, "找不到id", Toast.LENGTH_SHORT);
            finish();
        }
        loadCouponDetail();

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is acted on; cancelling the login leaves the screen as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 32:
                    needRefresh = true;
                    loadCouponDetail();
                    break;
                default:
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on each resume. When consumeCouponCanBeGet returns true, the spinner is shown
        // and the share claim is sent, whose success then reloads the detail.
        if (App.userManager.consumeCouponCanBeGet()) {
            loadingLayout.setVisibility(View.VISIBLE);
            requestShareCoupon();
        }
    }

    @Override
    public void onClick(final View view) {
        // Both the title share icon and the in-card share button lead to the same shareCoupon
        // logic.
        switch (view.getId()) {
            case R.id.title_back_ib:
                finish();
                break;
            case R.id.take_coupon_tv:
                takeCoupon();
                break;
            case R.id.title_share_ib:
            case R.id.share_coupon_tv:
                shareCoupon();
                break;
            case R.id.use_coupon_tv:
                // The dialog gets the supplier id and serial from the last successful load; only
                // its success callback reloads the coupon, and failure changes nothing here.
                final CouponCodeDialog dialog=new CouponCodeDialog(this);
                dialog.setSupplierId(supplierId);
                dialog.setCouponSerial(couponSerial);
                dialog.setResultListener(new CouponCodeDialog.ResultCallback() {
                    @Override
                    public void onSuccess() {
                        needRefresh = true;
                        loadCouponDetail();
                    }

                    @Override
                    public void onFailure() {
                    }
                });
                dialog.show();
                break;
            case R.id.image_btn_call:
                // Falls back to App.servicePhone when the supplier has no phone number.
                callPhone(!TextUtils
                        .isEmpty(supplierPhone) ? supplierPhone : App.servicePhone);
                break;
            case R.id.suplier_layout:
                final Intent intent = new Intent(this,
                        MerchantDetailActivity.class);
                // Opens the merchant page with the supplier id stored from the last parse under
                // the "goodsMerchant_id" extra.
                intent.putExtra("goodsMerchant_id", supplierId);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right,
                        R.anim.no_ani);
                break;
            default:
        }
    }
}
