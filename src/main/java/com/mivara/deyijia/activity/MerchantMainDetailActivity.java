/*
 * Shows a merchant's detail page: it posts the uid and roleid from the launching Intent, fills a
 * header from the returned shop data, and hosts a role-dependent set of tab fragments in a
 * ViewPager. onCreate reads the extras, then initMyView binds views and sets visibility by role,
 * setupFragments builds the tab list, and refreshData starts the request. onResult fills the
 * header and calls onPageSelected(0) to sync the count text and search box. Search text is kept
 * per tab in designSearchText and siteSearchText, and ignoreTextChange tells the watcher to skip
 * text that onPageSelected restores. Selecting the live tab opens MyTrendsActivity, and onResume
 * returns to tab 0 afterwards.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.TabPagerAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.MerchantShopDatas;
import com.mivara.deyijia.dialog.MerchantShopDialog;
import com.mivara.deyijia.fragment.CaseLivePagerFragment;
import com.mivara.deyijia.fragment.SearchCaseResultFragment;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.share.SharePopupWindow;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.JsonUtils;
import com.mivara.deyijia.widget.GlideImageLoader;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.NoScrollViewPager;
import com.mivara.deyijia.widget.tablayoutnum.SlidingTabLayout;
import com.umeng.socialize.ShareAction;

import com.google.gson.Gson;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 商户详情的主页
 */
public class MerchantMainDetailActivity extends BaseActivity implements OnClickListener, OnPageChangeListener {

    private NoScrollViewPager viewPager;
    private EditText searchEdit;
    private SlidingTabLayout tabLayout;
    /**
     * Public and written by updateCount and onResult; shown in designNumView with the design-case
     * suffix when page 0 is current.
     */
    public String caseCount = "0";
	public String siteCount = "0";
    private TextView titleView;
    private TextView designNumView;

    private View errorView;
    private View loadingView;
	private RelativeLayout detailLayout;
	private TextView companyNameView;
	private LinearLayout caseOneLayout;
	private ImageView certifiedIcon;
	private ImageView marginIcon;
	private TextView caseNumOneView;
	private TextView collectCountView;
	private TextView siteCountView;
	private TextView reserveCountView;
	private TextView casePlaceView;
	private TextView caseNumView;
	private LinearLayout descContainer;
	private HorizontalScrollView tagScrollView;
	private TextView typeLabelView;
	private TextView typeContentView;
	private TextView priceLabelView;
	private TextView priceContentView;
	private TextView welfareLabelView;
	private TextView discountView;
	private ImageView logoView;
	private View onlineView;
	private View phoneView;
	private RelativeLayout searchLayout;


    private List<Fragment> fragments = new ArrayList<>();

	private String userId;
	private String roleId;
    /**
     * -1 means no page has been selected yet, so the first onPageSelected call always runs its
     * body, and afterTextChanged falls back to viewPager.getCurrentItem().
     */
    private int currentPage = -1;
	/**
	 * Set just before onPageSelected calls setText; the watcher consumes it once and resets it, so
	 * restored text is not treated as typing.
	 */
	private boolean ignoreTextChange;
    /**
     * Keyword last typed on page 0; restored into the search box when page 0 is selected again.
     */
    private String designSearchText;
    private String siteSearchText;
    private LinearLayout tabTopLayout;

	/**
	 * Created lazily on the first share click and then reused.
	 */
	private SharePopupWindow shareHelper;//分享公共类
	private ShareAction shareAction;//分享内容实体类
    private int totalCount;

	private int cachedIndex;

	/**
	 * 10dp converted to pixels; used as right padding between the tag TextViews.
	 */
	private int spacingPx;

	private LinearLayoutManager layoutManager;
	/**
	 * Set by openTrends and cleared by onResume, which then switches back to page 0.
	 */
	private boolean returningFromTrends;
    /**
     * Null until a response parses; the share and more-dialog clicks read it.
     */
    private MerchantShopDatas shopInfo;
	private MerchantShopDialog moreDialog;

	//-------------------------------------------------------------点击事件------------------------------------------
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_more:
				// The dialog is created once and reused, and it is given the latest shopInfo each
				// time it is shown.
				if(moreDialog == null){
					moreDialog = new MerchantShopDialog(this);
				}
					moreDialog.show();//展示
					moreDialog.showShopInfo(shopInfo);
                break;
            case R.id.img_share:
				// The share objects are built even before data arrives, but the popup is only
				// shown once shopInfo is set.
				if (shareAction == null) {
					shareAction = new ShareAction(this);
				}
				if (shareHelper == null) {
					shareHelper = new SharePopupWindow(this,shareAction ,v, false, true);
				}
				if (shopInfo == null) {
					break;
				}
				shareHelper.showShare(v, shopInfo.logo, userId, roleId, null, null, null, shopInfo.company_name, 4);
                break;
			case R.id.img_phone:
				// tabIndex is "1" only when roleId is "2"; for any other role, including null, it
				// is "2".
				String tabIndex = (roleId==null||!String.valueOf(2).equals(roleId))?"2":"1";
				Intent intent =CollectUserActivity.createIntent(this,tabIndex,userId,roleId,"0");
                startActivity(intent);
				break;
			case R.id.img_online:
				// A user who is not logged in gets LoginActivity, unless one is already on the
				// stack, and the chat screen is not opened.
				if(!App.userManager.isLoggedIn()){
					if(!ActivityStack.getInstance().containsActivity(LoginActivity.class)){
						Intent intentUser = new Intent(this,LoginActivity.class);
						startActivity(intentUser);
					}
					return;
				}

				// Skips launching when a chat screen is already on the stack; otherwise
				// HomeActivity's skipTabClick is set before the chat screen starts.
				if(!ActivityStack.getInstance()
						.containsActivity(ChatMessageActivity.class)){
					HomeActivity.getInstance().skipTabClick=true;
					Intent chatIntent = new Intent(this, ChatMessageActivity.class);
					chatIntent.putExtra("roleid", roleId);
					chatIntent.putExtra("uid", userId);
					startActivity(chatIntent); // 跳转
				}
				break;
			case R.id.tv_reload:
				// Retries the same request; the loading view is shown again until the callback
				// hides it.
				requestShopData();
				break;
        }
    }
//------------------------------------------------------------------------------------------------------------------
	/**
	 * 初始化页面控件
	 */
	private void initMyView(){
        //设置子条目之间的距
        spacingPx = AppUtil.dipToPx(this, 10);

		ImageButton backButton = (ImageButton) findViewById(R.id.img_back);
		ImageButton ivShare = (ImageButton) findViewById(R.id.img_share);
		titleView = (TextView) findViewById(R.id.title);
        backButton.setOnClickListener(this);
        ivShare.setOnClickListener(this);

		phoneView = findViewById(R.id.img_phone);
		onlineView = findViewById(R.id.img_online);
		View reloadView = findViewById(R.id.tv_reload);
		reloadView.setOnClickListener(this);

		phoneView.setOnClickListener(this);
		onlineView.setOnClickListener(this);


        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        tabTopLayout = (LinearLayout) findViewById(R.id.ll_tab_top);
        searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
        searchEdit = (EditText) findViewById(R.id.et_search);
        designNumView = (TextView) findViewById(R.id.tv_design_num);

        tabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);

        loadingView = findViewById(R.id.lv_loading);
        errorView = findViewById(R.id.error);
		//logo
		logoView = (ImageView) findViewById(R.id.imgV_avatar);
		companyNameView = (TextView) findViewById(R.id.tv_title);
		//--认证和保证金图标
		certifiedIcon = (ImageView) findViewById(R.id.case_rz_one);
		marginIcon = (ImageView) findViewById(R.id.case_rz_two);
		//案例
		caseNumOneView = (TextView) findViewById(R.id.case_num_one);
		//人气
		collectCountView = (TextView) findViewById(R.id.case_num_two);
		//在建工地
		siteCountView = (TextView) findViewById(R.id.case_num_three);
		//预约量
		reserveCountView = (TextView) findViewById(R.id.case_num_four);

		casePlaceView = (TextView) findViewById(R.id.case_place);
		caseNumView = (TextView) findViewById(R.id.case_num);
		//标签
		descContainer = (LinearLayout) findViewById(R.id.ll_add_textview);
		tagScrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
		detailLayout = (RelativeLayout) findViewById(R.id.rl_detail);
		caseOneLayout = (LinearLayout) findViewById(R.id.ll_case_one);

		typeLabelView = (TextView) findViewById(R.id.tv_type);
		typeContentView = (TextView) findViewById(R.id.tv_type_content);
		priceLabelView = (TextView) findViewById(R.id.tv_price);
		priceContentView = (TextView) findViewById(R.id.tv_price_content);
		welfareLabelView = (TextView) findViewById(R.id.tv_welfare);
		discountView = (TextView) findViewById(R.id.tv_welfar_content);

		findViewById(R.id.tv_more).setOnClickListener(this);

		// 页面切换监听
        viewPager.addOnPageChangeListener(this);
        // 搜索框监听
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The flag is only true right after onPageSelected restores saved text, so that
                // one change is dropped and the flag cleared.
                if (!ignoreTextChange) {
                    String current = searchEdit.getText().toString();
                    int page = currentPage < 0 ? viewPager.getCurrentItem() : currentPage;
					// Roles 4, 5 and 2 save only page 0's text; role 3 saves page 0 into
					// designSearchText and page 1 into siteSearchText.
					if(roleId.equals(String.valueOf(4)) || roleId.equals(String.valueOf(5))){
						if (page == 0) {
							designSearchText = current;
						}
					}else {
						if (roleId.equals(String.valueOf(2))) {
							if (page == 0) {
									designSearchText = current;
							}
						} else if (roleId.equals(String.valueOf(3))) {
							if (page == 0) {
									designSearchText = current;
							} else if (page == 1) {
									siteSearchText = current;
							}
						}
					}
					// onPageSelected shows the search box only on pages whose fragment is a
					// SearchCaseResultFragment, so text typed there always reaches a fragment of
					// that type.
					SearchCaseResultFragment fragment = (SearchCaseResultFragment) fragments.get(page);
					fragment.setKeyword(current);
                } else {
                    ignoreTextChange = false;
                }
            }
        });

		// Roles 4 and 5 hide the detail block and the extra counters; other roles show them, and
		// role 2 also hides the place and site-count views.
		if(roleId != null&&(roleId.equals(String.valueOf(5))||roleId.equals(String.valueOf(4)))){
			caseOneLayout.setVisibility(View.GONE);
			detailLayout.setVisibility(View.GONE);
			caseNumView.setVisibility(View.GONE);
			reserveCountView.setVisibility(View.GONE);
			casePlaceView.setVisibility(View.GONE);
			siteCountView.setVisibility(View.GONE);
		}else{
			if(roleId.equals(String.valueOf(2))){
				casePlaceView.setVisibility(View.GONE);
				siteCountView.setVisibility(View.GONE);
			}else{
				casePlaceView.setVisibility(View.VISIBLE);
				siteCountView.setVisibility(View.VISIBLE);
			}
			detailLayout.setVisibility(View.VISIBLE);
			caseNumView.setVisibility(View.VISIBLE);
			reserveCountView.setVisibility(View.VISIBLE);
		}
    }

	/**
	 * Tab order per role: role 2 gets search 0, live "1", search 3; role 3 gets search 0, search
	 * 1, live "2", search 3; other roles get search 0 and search 3. The live page's index matches
	 * the one onPageSelected checks before opening trends.
	 */
	private void setupFragments() {
		if (roleId.equals(String.valueOf(2))) {
			fragments.add(SearchCaseResultFragment.newInstance(0,roleId,userId));
			fragments.add(CaseLivePagerFragment.newInstance("1"));
			fragments.add(SearchCaseResultFragment.newInstance(3,roleId,userId));
		} else if (roleId.equals(String.valueOf(3))) {
			fragments.add(SearchCaseResultFragment.newInstance(0, roleId, userId));
			fragments.add(SearchCaseResultFragment.newInstance(1, roleId, userId));
			fragments.add(CaseLivePagerFragment.newInstance("2"));
			fragments.add(SearchCaseResultFragment.newInstance(3, roleId, userId));
		} else {
			fragments.add(SearchCaseResultFragment.newInstance(0, roleId, userId));
			fragments.add(SearchCaseResultFragment.newInstance(3, roleId, userId));
		}
		// The adapter is attached only after initMyView has bound viewPager and tabLayout, so
		// setupFragments must run after it.
		if (viewPager != null && tabLayout != null) {
			TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), roleId, fragments);
			viewPager.setAdapter(adapter);
			tabLayout.setViewPager(viewPager);
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_main_detail);
		// The extras are read before initMyView because it branches on roleId.
		userId = getIntent().getStringExtra("uid");
		roleId = getIntent().getStringExtra("roleid");
		initMyView();
		setupFragments();
		refreshData();
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String newUserId=intent.getStringExtra("uid");
        String newRoleId=intent.getStringExtra("roleid");

        // Reloads only when both extras are present and both differ from the current values; a new
        // uid with the same roleid leaves the page unchanged.
        if(newUserId!=null&&!userId.equals(newUserId)&&newRoleId!=null&&!roleId.equals(newRoleId)){
            userId =newUserId;
            roleId =newRoleId;
            // A new list is created so the rebuilt adapter gets only the new role's fragments.
            fragments = new ArrayList<>();
            setupFragments();
			refreshData();
        }
    }

	private void refreshData() {
		requestShopData();
	}
	/**
	 * 页面切换时更新数量文字和搜索框
	 */
	@Override
	public void onPageSelected(int pos) {
        // The count text and search box update only when the page actually changes; the trends
        // check below runs on every call.
        if (currentPage != pos) {
            // Page 0 shows the case count, every other page the site count; for example caseCount
            // "12" gives "12个设计案例".
            designNumView.setText(viewPager.getCurrentItem()==0?caseCount+"个设计案例":siteCount+"个在建工地");
			if(!roleId.equals(String.valueOf(4))&&!roleId.equals(String.valueOf(5))){
				if(roleId.equals(String.valueOf(2))){
					if (pos == 0) {
						// The flag is raised before setText so the watcher neither saves the text
						// again nor calls setKeyword on the fragment.
						ignoreTextChange = true;
						searchEdit.setText(designSearchText);
						if (!TextUtils.isEmpty(designSearchText)) {
							// Places the cursor after the restored text; an empty or null keyword
							// is skipped.
							searchEdit.setSelection(designSearchText.length());
						}
						searchLayout.setVisibility(View.VISIBLE);
					}else{
						searchLayout.setVisibility(View.GONE);
					}
				}else if(roleId.equals(String.valueOf(3))){
					if ((pos == 0)||(pos == 1)) {
						ignoreTextChange = true;
						if (pos == 0) {
							searchEdit.setText(designSearchText);
							if (!TextUtils.isEmpty(designSearchText)) {
								searchEdit.setSelection(designSearchText.length());
							}
						} else {
							searchEdit.setText(siteSearchText);
							if (!TextUtils.isEmpty(siteSearchText)) {
								searchEdit.setSelection(siteSearchText.length());
							}
						}
						searchLayout.setVisibility(View.VISIBLE);
					}else{
						searchLayout.setVisibility(View.GONE);
					}
				}
			}else{
				if (pos == 0) {
					searchLayout.setVisibility(View.VISIBLE);
					ignoreTextChange = true;
					searchEdit.setText(designSearchText);
					if (!TextUtils.isEmpty(designSearchText)) {
						searchEdit.setSelection(designSearchText.length());
					}
				}else{
					searchLayout.setVisibility(View.GONE);
				}
			}

        }
		// These positions are the CaseLivePagerFragment pages built by setupFragments: index 1 for
		// role 2 and index 2 for role 3.
		if ( (roleId.equals(String.valueOf(2)) && pos == 1)||
				(roleId.equals(String.valueOf(3)) && pos == 2)) {
			openTrends();
		}
		// Recorded last, so the comparison above always sees the previous page.
		currentPage = pos;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
    public void onResume() {
	    super.onResume();
        // After coming back from MyTrendsActivity, the pager goes to page 0 so the live tab is not
        // left selected; this calls onPageSelected(0).
        if (returningFromTrends) {
            returningFromTrends = false;
            viewPager.setCurrentItem(0);
        }
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
//------------------------------------------------------------------------------------------------------------------
	public void openTrends() {
        // The flag is set before the launch so onResume sees it when this activity comes back.
        returningFromTrends = true;
		Intent intent = new Intent(this, MyTrendsActivity.class);
		intent.putExtra("uid", userId);
        intent.putExtra("roleid", roleId);
		startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
	}
//------------------------------------------------------------------------------------------------------------------
	public void updateCount(int i, String count) {
        if (i == 0) {
			caseCount = count;
			designNumView.setText(caseCount+"个设计案例");
		}else if(i == 1){
			siteCount = count;
			designNumView.setText(siteCount+"个在建工地");
		}
	}
//------------------------------------------------------------------------------------------------------------------
	private void requestShopData(){
        // Hidden again by showErrorView in both the failure and result callbacks.
        loadingView.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", userId);
		params.addBodyParameter("roleid", roleId);
		// POSTs uid and roleid as body parameters; parseResponse runs first, and its return value
		// is passed to onResult.
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST,"https://shop.example/apiv1/new-search/constructionDesign", params, new RequestCallBack<String>() {
			@Override
			public Object parseResponse(ResponseInfo<String> responseInfo) {
				String response = responseInfo.result;

	            Gson jsonParser = new Gson();
				MerchantShopDatas datas = null;
				try {
	                JSONObject object = new JSONObject(response);
	                response = JsonUtils.getStringOrEmpty(object, "data");
	                if(TextUtils.isEmpty(response) || "[]".equals(response)){
	                    return datas;
	                }
					object = new JSONObject(response);
					response = JsonUtils.getStringOrEmpty(object, "data");
					if(TextUtils.isEmpty(response) || "[]".equals(response)){
						return  datas;
					}

	                // A JSONException also leaves datas null, so onResult() receives null and fills
	                // nothing.
	                datas = jsonParser.fromJson(response, MerchantShopDatas.class);
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
				return datas;
			}

			@Override
			public void onFailure(HttpException exception, String error) {
				// Shows the error view with its reload button and a long toast; shopInfo keeps its
				// previous value.
				showErrorView(true);
				new MessageToast(MerchantMainDetailActivity.this,getResources().getString(R.string.failed_service_connect),Toast.LENGTH_LONG);

			}

			@Override
			public void onResult(Object t) {
				// Runs for a null result too, so loading and error views are hidden even when
				// nothing is filled.
				showErrorView(false);

				// The online chat button is shown only for roles 2 and 3.
				if(String.valueOf(2).equals(roleId)||String.valueOf(3).equals(roleId)){
					onlineView.setVisibility(View.VISIBLE);
				}else{
					onlineView.setVisibility(View.GONE);
				}
				if(t!=null){
					shopInfo = (MerchantShopDatas) t;
					titleView.setText(shopInfo.company_name);
					totalCount = shopInfo.total_nums;
					// The count goes to the last tab for each role: index 2 for role 2, 3 for role
					// 3, 1 for the rest.
					if (roleId.equals(String.valueOf(2))) {
						tabLayout.showCount(2, totalCount);
					} else if (roleId.equals(String.valueOf(3))) {
						tabLayout.showCount(3, totalCount);
					}else{
						tabLayout.showCount(1, totalCount);
					}
					// Each custom tag becomes a TextView appended to descContainer, spaced by
					// spacingPx on the right; an empty or null list hides the scroll row.
					if (shopInfo.desc_zdy != null&&shopInfo.desc_zdy.size() != 0) {
						tagScrollView.setVisibility(View.VISIBLE);
						for (int j = 0; j < shopInfo.desc_zdy.size(); j++) {
							TextView tagView = new TextView(MerchantMainDetailActivity.this);
							tagView.setText(shopInfo.desc_zdy.get(j));
							tagView.setTextColor(getResources().getColor(R.color.ffc98258));
							tagView.setPadding(0,0,spacingPx,0);
							tagView.setTextSize(14);
							descContainer.addView(tagView);
						}
					}else{
						tagScrollView.setVisibility(View.GONE);
					}

					// Certification, service type, price and discount are filled only for roles
					// other than 4 and 5, whose detail block initMyView hid.
					if (!(roleId!=null&&(roleId.equals(String.valueOf(5))||roleId.equals(String.valueOf(4))))) {
						// The row is shown if either flag is "1", and each icon is shown only for
						// its own flag.
						if("1".equals(shopInfo.is_certified) || "1".equals(shopInfo.is_margin)) {
							caseOneLayout.setVisibility(View.VISIBLE);
							certifiedIcon.setVisibility("1".equals(shopInfo.is_certified) ? View.VISIBLE : View.GONE);
							marginIcon.setVisibility("1".equals(shopInfo.is_margin) ? View.VISIBLE : View.GONE);
						} else {
							caseOneLayout.setVisibility(View.GONE);
						}

						if(TextUtils.isEmpty(shopInfo.service_type)) {//服务类型
							typeLabelView.setVisibility(View.GONE);
							typeContentView.setVisibility(View.GONE);
						}else{
							typeLabelView.setVisibility(View.VISIBLE);
							typeContentView.setVisibility(View.VISIBLE);
							typeContentView.setText(shopInfo.service_type);
						}

						if(TextUtils.isEmpty(shopInfo.price_range)){//价格范围
							priceLabelView.setVisibility(View.GONE);
							priceContentView.setVisibility(View.GONE);
						}else{
							priceLabelView.setVisibility(View.VISIBLE);
							priceContentView.setVisibility(View.VISIBLE);
							priceContentView.setText(shopInfo.price_range);
						}

						// An empty discount shows "暂无" instead of a blank.
						if (TextUtils.isEmpty(shopInfo.discount)) {
								discountView.setText ("暂无");
						} else {
								discountView.setText (shopInfo.discount);
						}
					}
					// Stored so onPageSelected and the tab text use the server counts.
					caseCount = shopInfo.case_count;
					siteCount = shopInfo.site_count;
					caseNumOneView.setText(shopInfo.case_count);
					collectCountView.setText(shopInfo.collect_count);
					siteCountView.setText(shopInfo.site_count);
					reserveCountView.setText(shopInfo.reserve_count);

					companyNameView.setText(shopInfo.company_name);

					// On the first load currentPage is -1, so the count text and search box
					// refresh; if page 0 is already current, that block is skipped.
					onPageSelected(0);
					GlideImageLoader.loadImageUncached(logoView, shopInfo.logo);
				}
			}
		});
	}

	private void showErrorView(boolean isShow) {
        // The loading view is hidden in both cases; the flag only chooses whether the error view
        // shows.
        loadingView.setVisibility(View.GONE);
		if (isShow) {
			errorView.setVisibility(View.VISIBLE);
		} else {
            errorView.setVisibility(View.GONE);
		}
	}
 
}
