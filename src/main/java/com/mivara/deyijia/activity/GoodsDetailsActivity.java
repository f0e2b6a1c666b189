/*
 * Shows one mall product and lets the user share, buy it or add it to the cart. The product comes
 * from an intent-supplied object or is loaded by id from a server endpoint. It is pushed into a
 * RecyclerView adapter, and the buy and add-to-cart buttons are set from shelf status, inventory,
 * product type and share status. Buy and add-to-cart pass through a spec popup and a login gate
 * that starts LoginActivity for a result and resumes the action in onActivityResult. A successful
 * cart add refetches the cart total and flies the thumbnail to the cart counter. The loading
 * overlay, isLoading and the swipe spinner are shared by every request path.
 */
package com.mivara.deyijia.activity;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.GoodsDetailAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.DiscountGoods;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.data.out.DataPhotoView;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.manager.NoticeManager;
import com.mivara.deyijia.manager.WeChatLoginManager;
import com.mivara.deyijia.share.SharePopupWindow;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DataUtil;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.GoodsSpecPopup;
import com.mivara.deyijia.widget.LoadMoreScrollListener;
import com.mivara.deyijia.widget.MessageToast;
import com.umeng.socialize.ShareAction;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class GoodsDetailsActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, HomeActivity.Refreshable {


	/**
	 * Action codes passed to showSpecDialog decide what the popup's submit does: ACTION_BUY
	 * continues to buyNowAfterLogin and ACTION_ADD_TO_CART to addToCartAfterLogin. Any other
	 * value, such as ACTION_SELECT_SPEC, only stores the chosen spec and count.
	 */
	public static final int ACTION_BUY = 0;
    public static final int ACTION_ADD_TO_CART = 1;
    public static final int ACTION_SELECT_SPEC = 2;

	private ImageButton backButton;
	private ImageButton shareButton;

	/** 购物车商品数量 */ 
    private TextView shopCountView;

	/** 在线客服 */
	private TextView serviceOnlineView;

	/** 消息中心 */
	private TextView chatMessageView;

    /** 消息未读提示点 */  
    private TextView blueDotView;

    /** 回到顶部按钮以及顶部视图 */
    private View shopTopView;
    private View goTopButton;

    private ImageView goodsImageView;

	/** 添加购物车以及立即购买 */
	private Button addToCartButton;
	private Button buyButton;

	/**
	 * Product being shown. It is replaced by intent data, by each successful detail load and in
	 * onNewIntent. Its goods_kind and goods_num carry the chosen spec and quantity into
	 * submitOrder and addToCart.
	 */
	private DiscountGoods goods;

	private View loadingView;
	private View emptyView;

	private GoodsDetailAdapter goodsAdapter;
	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Id sent with every request. It comes from the intent extra or from goods, and onNewIntent
	 * compares against it to decide whether a different product was opened.
	 */
	private String goodsId;

	private RecyclerView recyclerView;


    /** 下拉刷新中 */
    private boolean isLoading;
	

	/** 真正开始分享 */
	private static boolean sharing;

	/**
	 * Share popup, reused only while its share type still matches. Type 0 is built with the
	 * three-argument constructor for plain sharing, type 1 with the extra argument for the
	 * flash-sale share-to-qualify path; a mismatch replaces it with a new popup.
	 */
	private SharePopupWindow shareHelper;
	private ShareAction shareAction;

	/**
	 * 页面根视图
	 */
	private View rootView;

	/**
	 * Spec choices for the popup. buildSpecList replaces this with the product's spec array and
	 * inserts a synthesised default entry at index 0. So selectedSpecIndex 0 means the default and
	 * values above 0 mean a real server spec.
	 */
	private ArrayList<DiscountGoods.SpecArr> specList = new ArrayList<>();
	/**
	 * Model names kept parallel to specList, index for index; showSpecDialog does nothing while
	 * this is empty, which is the case until buildSpecList has run.
	 */
	private ArrayList<String> specNames=new ArrayList<>();
	/**
	 * Out-of-stock positions stored as strings, shifted down by one relative to specList (see
	 * buildSpecList).
	 */
	private ArrayList<String> outOfStockSpecs=new ArrayList<>();

	/**所选下标 -1==未选*/
	private int selectedSpecIndex=-1;
	/**规格所选的数量*/
    private int selectedCount=-1;

	/** 当前滚动偏移 */
	private float scrollOffset;

	/**
	 * Largest upward shift of shopTopView in pixels, set from 60dp in initViews; scrolling further
	 * keeps the top view at this shift.
	 */
	private float maxScrollOffset = 0;

	private TextView titleView;
	/**
	 * Guard flag around updateCartBadge; onResume and refresh skip the badge update while it is
	 * true.
	 */
	private boolean updatingCart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rootView = LayoutInflater.from(this).inflate(R.layout.activity_goods_detail, null);
		setContentView(rootView);

		initViews();
		   
        // A full product object in the intent is shown at once without a detail request. Otherwise
        // only an id is expected, and with neither the screen closes.
        goods = (DiscountGoods) getIntent().getSerializableExtra("DiscountGoods_data");
        if (goods == null) {
        	goodsId = getIntent().getStringExtra("DiscountGoods_id");
        	if(TextUtils.isEmpty(goodsId)) {
        		finish();
        	} else {
        		// loadGoodsDetail(true) chains into loadCartCount, whose callbacks hide this
        		// overlay and clear the loading state.
        		loadingView.setVisibility(View.VISIBLE);
        		// 请求商品数据并刷新购物车数量
        		loadGoodsDetail(true);
        	}
        } else {
        	goodsId = goods.getId();
    		refreshGoodsViews();
    		// Both the view-count callback inside refreshGoodsViews and every loadCartCount
    		// callback hide this overlay, so it stays up until one of them reports.
    		loadingView.setVisibility(View.VISIBLE);
			loadCartCount(false);
        }
        
	}
	
	/**
	 * Rebuilds spec data on a separate thread and, once the view-count report for this product
	 * calls onComplete, pushes goods into the adapter, sets up the buttons and loads the
	 * thumbnail.
	 */
	private void refreshGoodsViews() {
		if (!isLoading) {
			loadingView.setVisibility(View.VISIBLE);
		}

		// buildSpecList writes specList, specNames, outOfStockSpecs and the goods' spec fields on
		// its own thread, without waiting for the callback below.
		new Thread(new Runnable() {

			@Override
			public void run() {

				buildSpecList();

			}
		}).start();
		
		// The UI update waits for this callback, so the buttons keep their previous state until
		// onComplete is called.
		AppUtil.updateViewCount(this, "mall_goods", goods.getId(),
				new AppUtil.ResultCallback() {

			@Override
					public void onComplete() {
						goodsAdapter.setGoods(goods);
						
						// Inventory arrives as a string and is parsed here; a non-numeric value
						// throws inside the callback.
						int count = Integer.valueOf(goods.getGoods_inventory());//商品库存

						buyButton.setText("立刻购买");//修改按钮显示为"立刻购买"
                        buyButton.setClickable(true);
                        // Button states, checked in order: status "0" disables buying, and
                        // inventory of 0 or less disables it. A flash-sale item (type "2") hides
                        // the cart button and labels buy by share status: "2" invites a share, "3"
                        // is disabled, anything else is buy-now. Every other in-stock type also
                        // shows add-to-cart. E.g. inventory 5 with type "1" gives an enabled buy
                        // button plus a visible cart button.
                        if (goods.getGoods_status().equals("0")) {//商品是否下架
                            addToCartButton.setVisibility(View.GONE);
                            buyButton.setBackgroundResource(R.color.gray19);
							 buyButton.setClickable(false);
							 buyButton.setText("此商品已下架");
                        } else {
                            if (count <= 0) {//商品库存小于等于0
                                addToCartButton.setVisibility(View.GONE);
                                buyButton.setText("抱歉，库存不足");
                                buyButton.setBackgroundResource(R.color.gray19);
								buyButton.setClickable(false);
                            } else {//商品库存大于0
                                addToCartButton.setVisibility(View.GONE);//默认隐藏添加购物车按钮
								buyButton.setBackgroundResource(R.drawable.item_address_delete);//购买按钮背景
								buyButton.setClickable(true);
                                String goodsType = goods.getGoods_type();//商品是否为秒杀商品
                                if (!TextUtils.isEmpty(goodsType) && goodsType.equals("2")) {//是秒杀商品
                                    if (goods.getShare().equals("2")) {//分享状态为2
                                        buyButton.setText("分享获取秒杀资格");
                                    } else if (goods.getShare().equals("3")) {//分享状态为3
                                        buyButton.setBackgroundResource(R.color.gray19);
										buyButton.setClickable(false);
										buyButton.setText("秒杀特权已用完，每天看app获取新特权");
                                    } else {//其他分享状态
                                        buyButton.setText("立即购买");
                                    }
                                } else {//不是秒杀商品，显示添加购物车按钮
                                    addToCartButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        // This thumbnail is the view later moved and shrunk by
                        // playAddToCartAnimation.
                        ImageLoader2.displayImage(goodsImageView, goods.getGoods_img());
						loadingView.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Runs the buy action once the user counts as logged in, normally or through third-party
	 * login. Otherwise it opens LoginActivity with request code 45, which onActivityResult maps
	 * back to this method. The stack check skips the launch when a LoginActivity is already open.
	 */
	private void buyNowAfterLogin() {
		if (App.userManager.isLoggedIn() || App.userManager.isThirdLogin()) {
			String goodsType = goods.getGoods_type();//商品类型：普通、优惠、秒杀

			// Direct purchase is allowed for an empty type, type "1", or a flash-sale item whose
			// share status is "1". A flash-sale item also needs a chosen spec, so the popup opens
			// with ACTION_BUY and its submit re-enters this method.
			if(TextUtils.isEmpty(goodsType)||goodsType.equals("1")||(goodsType.equals("2")&&goods.getShare().equals("1"))){//普通商品、优惠商品、秒杀商品(共享状态是1)
				if("2".equals(goodsType)&&TextUtils.isEmpty(goods.getGoods_kind())){//如果是秒杀商品并且未选择规格
					showSpecDialog(ACTION_BUY);
					return;
				}

				// Disabled to stop repeated taps during the preview request. onPause, the failure
				// paths of submitOrder and a null preview result enable it again.
				buyButton.setClickable(false);

				// After the preview is requested, the refresh flag is set so onResume reloads the
				// product when the user comes back from the order screen.
				submitOrder();

				//返回时刷新详情页面
				App.userManager.setGoodsDetailRefresh(true);
			} else if(goods.getShare().equals("2")){//秒杀商品(共享状态是2)
				// Share status "2" means a share is needed to qualify. The share-type-1 popup is
				// shown and the static sharing flag raised, which isSharing exposes outside this
				// class.
				sharing=true;
				if(shareAction==null){
					shareAction=new ShareAction(this);
				}
				if (shareHelper == null
						|| shareHelper.getShareType() != 1) {

					shareHelper = new SharePopupWindow(this,shareAction,rootView,1);
				}
				shareHelper.show(rootView,goods.getGoods_img(),null,null,null,goods.getId(),null,goods.getSupplier_name(),9);
			} else if(goods.getShare().equals("3")){//秒杀商品(共享状态是3)，秒杀资格已用完
				return;
			}
		} else {
			if (!ActivityStack.getInstance().containsActivity(
					LoginActivity.class)) {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra(WeChatLoginManager.thirdLoginAction, true);
				startActivityForResult(intent, 45);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
			}
		}
	}

	/**
	 * Same login gate as buyNowAfterLogin, with request code 43. When logged in, the cart button
	 * stays disabled until a failure path in addToCart or the end or cancel of the fly-to-cart
	 * animation enables it.
	 */
	private void addToCartAfterLogin() {
		if (App.userManager.isLoggedIn() || App.userManager.isThirdLogin()) {
			addToCartButton.setClickable(false);

			addToCart();
		} else {
			if (!ActivityStack.getInstance().containsActivity(
					LoginActivity.class)) {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra(WeChatLoginManager.thirdLoginAction, true);
				startActivityForResult(intent, 43);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
			}
		}
	}

	/**
	 * Opens the cart for a logged-in user and sets the refresh flag so onResume reloads the detail
	 * and cart count on return. Otherwise login is requested with code 44, which onActivityResult
	 * maps back here.
	 */
	private void openShoppingCart() {
		if (App.userManager.isLoggedIn() || App.userManager.isThirdLogin()) {
			//返回时刷新详情页面
			App.userManager.setGoodsDetailRefresh(true);
			startActivity(new Intent(this, ShoppingCartActivity.class));
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
		} else {
			if (!ActivityStack.getInstance().containsActivity(
					LoginActivity.class)) {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra(WeChatLoginManager.thirdLoginAction, true);
				startActivityForResult(intent, 44);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
			}
		}
	}

	/**
	 * Binds views and listeners. It must run before any request, because the request callbacks use
	 * loadingView, swipeRefreshLayout, the buttons and the adapter created here.
	 */
	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		backButton = (ImageButton) findViewById(R.id.back_btn);
		shareButton = (ImageButton) findViewById(R.id.more_btn);

		shopCountView = (TextView) findViewById(R.id.shop_count);//购物车数量

		serviceOnlineView = (TextView) findViewById(R.id.service_online);//商家客服

		chatMessageView = (TextView) findViewById(R.id.chat_message);//消息中心

		blueDotView = (TextView) findViewById(R.id.blue_dot_bg);//消息未读提示

		shopCountView.setText("");//初始化购物车数量

		shopTopView = findViewById(R.id.shop_top);//顶部视图
		goTopButton = findViewById(R.id.go_top_btn);//回到顶部

		goTopButton.setOnClickListener(this);

		addToCartButton = (Button) findViewById(R.id.add_shopping_cart_btn);//添加购物车
		buyButton = (Button) findViewById(R.id.immediately_buy_btn);//立即购买

		loadingView = findViewById(R.id.loading);
		emptyView = findViewById(R.id.empty);
		
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		recyclerView = (RecyclerView) findViewById(R.id.case_recycler_view);

		goodsImageView = (ImageView) findViewById(R.id.goods_thum);

		titleView.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setImageResource(R.drawable.ic_share);
		ViewUtils.setSecondaryTypeface(titleView, addToCartButton, buyButton);

		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		shopCountView.setOnClickListener(this);//点击跳转购物车页面
		addToCartButton.setOnClickListener(this);//添加购物车
		buyButton.setOnClickListener(this);//立即购买
		serviceOnlineView.setOnClickListener(this);//商家客服
		chatMessageView.setOnClickListener(this);//消息中心

		titleView.setText("商品详情");

		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(R.color.orange1,
				R.color.orange2, R.color.orange1, R.color.orange2);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);

		recyclerView.setLayoutManager(layoutManager);

		recyclerView.setItemAnimator(new DefaultItemAnimator());

		recyclerView.setHasFixedSize(true);
    
		goodsAdapter = new GoodsDetailAdapter(this);
		recyclerView.setAdapter(goodsAdapter);

		// Converts 60dp to pixels; the scroll listener below never shifts the top view further
		// than this.
		maxScrollOffset = AppUtil.dipToPx(this, 60.0F);

		scrollOffset = 0;

		// 滚动时平移顶部视图，最多平移maxScrollOffset
		recyclerView.addOnScrollListener(new LoadMoreScrollListener(ImageLoader.getInstance(), true, true, new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

				// scrollOffset keeps a running total of vertical scroll, clamped at 0, and the top
				// view follows it up to maxScrollOffset. E.g. with a max of 180px, a total of 100
				// shifts it by -100 and a total of 250 caps it at -180. animOffsetY mirrors the
				// shift so the cart animation aims at the counter's moved position.
				scrollOffset += dy;

				if (scrollOffset <= 0) {
					scrollOffset = 0;
						shopTopView.setTranslationY(0);
						animOffsetY = 0;
				} else if (scrollOffset >= maxScrollOffset) {
					shopTopView.setTranslationY(-maxScrollOffset);
					animOffsetY = -maxScrollOffset;
				} else {
					shopTopView.setTranslationY(-scrollOffset);
					animOffsetY = -scrollOffset;
				}

			}
		}));

	}
	
	/**
	 * Reports whether the last share popup opened was the share-to-qualify type. The flag is
	 * static, so it is shared by every instance of this activity.
	 */
	public static boolean isSharing() {
		return sharing;
	}

	/**
	 * 规格状态恢复，商品变化的时候调用
	 */
	private void resetSpecSelection() {
		specList.clear();
		specNames.clear();
		outOfStockSpecs.clear();
		// Both -1 values mean nothing chosen, which buildSpecList treats as no selection to carry
		// over to the next product.
		selectedCount = -1;
		selectedSpecIndex = -1;
		goodsAdapter.notifyDataSetChanged();
	}

	/**
	 * Prepares the popup data from goods: the server spec array (or an empty list) gets a default
	 * entry prepended, built from the product's own price, inventory and first image. It then
	 * fills specNames and outOfStockSpecs. The price and inventory strings are parsed and image 0
	 * is read, so a non-numeric value or an empty image list throws.
	 */
	private void buildSpecList() {
		specList = goods.getSpec_arr();
		if(specList == null){
			specList = new ArrayList<>();
		}
		// specNames is rebuilt from scratch on each call; outOfStockSpecs is cleared only in
		// resetSpecSelection.
		specNames.clear();

		DiscountGoods.SpecArr defSpecArr = new DiscountGoods.SpecArr();
		defSpecArr.setId(0+"");
		defSpecArr.setModel("默认");
		defSpecArr.setPrice(Double.parseDouble(goods.getSelling_price()));
		defSpecArr.setStock(Integer.parseInt(goods.getGoods_inventory()));
		defSpecArr.setImage(goods.getGoods_imges().get(0));

		specList.add(0,defSpecArr);

		for (int i = 0; i < specList.size(); i++) {
			DiscountGoods.SpecArr sp = specList.get(i);
			specNames.add(sp.getModel());

			if (sp.getStock() <= 0) {
			    // Stores i-1, so the default entry at index 0 is recorded as "-1" and a spec at
			    // specList index 2 as "1". E.g. [default, A with stock 3, B with stock 0] gives
			    // outOfStockSpecs ["1"].
			    outOfStockSpecs.add(String.valueOf(i-1));
			}
		}


		// Carries an earlier choice over a reload. A positive count within the new inventory is
		// written back into goods, using the default model when no index was chosen. A count above
		// inventory drops the selection; e.g. count 4 with inventory 3 resets both fields to -1.
		if(selectedCount>0){
		    if(selectedCount<=Integer.valueOf(goods.getGoods_inventory())) {
                if(selectedSpecIndex<0){
                    goods.setGoods_kind(specList.get(0).getModel());
                }else{
                    goods.setGoods_kind(specList.get(selectedSpecIndex).getModel());//商品规格
                }
                goods.setGoods_num(selectedCount);//商品购买数量
            }else{
		        selectedCount=-1;
		        selectedSpecIndex=-1;
            }
        }
	}

	/**
	 * Coordinates for the add-to-cart arc, all filled by computeAnimationPositions. Start x is
	 * half the cart button's width and start y is its window top. End x and mid y come from the
	 * cart counter's window position, with animOffsetY added to y, and peak y lies two counter
	 * heights above mid y.
	 */
	float animStartX;//开始动画横坐标
	float animStartY;//开始动画纵坐标

    float animEndX;//结束动画的横坐标

	float animMidY;//结束动画纵坐标
    float animPeakY;//圆弧处的动画纵坐标
	/**
	 * Kept equal to the top view's current translation by the scroll listener, so the arc ends at
	 * the counter even after it has slid up.
	 */
	float animOffsetY;//顶部视图的纵向平移值

	@Override
	public void onAttachedToWindow() {
		// Computes arc positions once the window exists; playAddToCartAnimation recomputes them
		// before every run as well.
		super.onAttachedToWindow();
		
		computeAnimationPositions();
	}

	private void computeAnimationPositions() {
		int[] coords = new int[2];

		// animStartX is kept after the first non-zero result and retried while the button measures
		// 0 wide. E.g. a 300px wide button gives 150.
		if (animStartX == 0) {
            animStartX= (addToCartButton.getMeasuredWidth()>>1);//测量宽度右移1位相当于除以2
        }
		//开始的动画
        addToCartButton.getLocationInWindow(coords);//获取添加购物车按钮在窗口中的位置
        animStartY = coords[1];

        shopCountView.getLocationInWindow(coords);
        animEndX = coords[0];

        // The offset is negative once the top view has slid up. E.g. a counter top of 100 with
        // offset -60 gives mid y 40, and a counter 30 high puts the peak at 40 - 60 = -20.
        animMidY = coords[1]+animOffsetY;
        animPeakY=(animMidY - shopCountView.getMeasuredHeight() * 2);
	}
	
	/**
	 * Shows the unread dot when NoticeManager has notices and findIndex(3) finds one, and hides it
	 * otherwise. updatingCart is raised during the call.
	 */
	public void updateCartBadge() {
		updatingCart = true;
		if(blueDotView == null) {
			return;
		}
		
		NoticeManager noticeManager = NoticeManager.getInstance();
		if (noticeManager == null)
			return;

		if (noticeManager.hasNotices()) {
			int index = noticeManager.findIndex(3);
			if (index != -1) {
				blueDotView.setVisibility(View.VISIBLE);
			} else {
				blueDotView.setVisibility(View.GONE);
			}
		} else {
			blueDotView.setVisibility(View.GONE);
		}
		updatingCart = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// With no HomeActivity instance the method stops here, so neither listener registration
		// nor the reload checks below run.
		if (HomeActivity.getInstance() == null)
			return;

		HomeActivity.getInstance().addListener(this);
		HomeActivity.markForeground();

		if(App.userManager.isLoggedIn() && !updatingCart){
			updateCartBadge();
		}

		// A pending flash-sale flag takes priority: createGoodsShare runs and reloads the details
		// itself on success. The refresh flag is not consumed on this pass and stays for the next
		// resume.
		if (App.userManager.consumeGoodsCanBeKill()) {
			loadingView.setVisibility(View.VISIBLE);
			createGoodsShare();
			return;
		}


		// Set by the buy path and openShoppingCart; reloading with true also refreshes the cart
		// count.
		boolean refresh = App.userManager.consumeGoodsDetailRefresh();
		if (refresh) {
			loadingView.setVisibility(View.VISIBLE);
			loadGoodsDetail(true);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		
		HomeActivity.markBackground();

		// Re-enables both buttons so an action abandoned by leaving the screen, for login or the
		// order page, can be tried again.
		if (addToCartButton != null) {
            addToCartButton.setClickable(true);
        }

		if(buyButton != null) {
			buyButton.setClickable(true);
		}

	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
        // isLoading keeps other paths from showing the full-screen overlay under the swipe
        // spinner; whichever callback ends the load clears it.
        isLoading = true;
		loadGoodsDetail(true);

	}

	/**
	 * Posts the product id with uid when logged in, role 1, union id and version 2, and replaces
	 * goods on success. With refreshCartCount true the load continues into loadCartCount, whose
	 * callbacks end the loading state; with false it ends in onResult.
	 */
	private void loadGoodsDetail(final boolean refreshCartCount) {
		if(emptyView.isShown()) {
			emptyView.setVisibility(View.GONE);
		}
		RequestParams params = new RequestParams();

		params.addBodyParameter("id", goodsId);

		if (App.userManager != null && App.userManager.isLoggedIn()) {
			params.addBodyParameter("uid", App.userManager.getUid());
		}

		params.addBodyParameter("roleid", String.valueOf(1));
		params.addBodyParameter("union_id", App.userManager.getUnionId());

		params.addBodyParameter("version", "2");

		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://mall.example/apiv1/mall-goods/read", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
                        isLoading = false;
						emptyView.setVisibility(View.VISIBLE);
						loadingView.setVisibility(View.GONE);
						swipeRefreshLayout.setRefreshing(false);

						// Messages naming an unknown host or a timeout are shown as a connection
						// failure. Any other message is parsed as an ErrorData JSON body and its
						// message shown, with a JSON-error toast when that parse fails.
						if(msg != null && !msg.contains("java.net.UnknownHostException") && !msg.contains("timed out")) {
							Gson parser = new Gson();
        					Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {}.getType();
        					try {
        						ErrorData replyData = parser.fromJson(error.getResult(), type);
        						new MessageToast(GoodsDetailsActivity.this, replyData.error.getMessage(), Toast.LENGTH_SHORT);
        					} catch (Exception e) {
        						e.printStackTrace();
        						new MessageToast(GoodsDetailsActivity.this, GoodsDetailsActivity.this.getResources().getString(R.string.failed_service_json_error),
        				        		Toast.LENGTH_SHORT);
        					}

						} else {

							new MessageToast(GoodsDetailsActivity.this,GoodsDetailsActivity.this.getResources().getString(R.string.failed_service_connect),
									Toast.LENGTH_SHORT);
						}
							
					}

					@Override
					public Object parseResponse(ResponseInfo<String> response) {
						Type type = new com.google.gson.reflect.TypeToken<DiscountGoods>() {}.getType();
						try {
                            DiscountGoods replyData = DataUtil.fromJson(response.result, type);
                            
							return replyData;
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					public void onResult( final Object data) {
						if (data != null) {

							goods = (DiscountGoods) data;

							refreshGoodsViews();
							if (refreshCartCount) {//购物车数量刷新
								loadCartCount(false);//刷新购物车数量
							} else {
								loadingView.setVisibility(View.GONE);
	                            isLoading = false;
								swipeRefreshLayout.setRefreshing(false);
							}
						} else {
							loadingView.setVisibility(View.GONE);
                            isLoading = false;
							swipeRefreshLayout.setRefreshing(false);
							finish();
							new MessageToast(GoodsDetailsActivity.this, GoodsDetailsActivity.this.getResources().getString(R.string.failed_service_json_error),
									Toast.LENGTH_SHORT);
						}
					}
				});

	}
	/**
	 * Called from onResume when the flash-sale flag is pending; creates a share record for the
	 * current goods id. Success reloads details without a cart refresh; anything else hides the
	 * overlay and asks the user to retry.
	 */
	private void createGoodsShare() {
		RequestParams params = new RequestParams();

		params.addBodyParameter("goods_id", goodsId);

		if (App.userManager.isLoggedIn()) {
			params.addBodyParameter("uid",App.userManager.getUid() );
		}

		params.addBodyParameter("roleid", String.valueOf(1));
		params.addBodyParameter("union_id", App.userManager.getUnionId());

		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://mall.example/apiv1/mall-goods-share/create", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						emptyView.setVisibility(View.VISIBLE);
						loadingView.setVisibility(View.GONE);
						swipeRefreshLayout.setRefreshing(false);

						if(msg != null && !msg.contains("java.net.UnknownHostException") && !msg.contains("timed out")) {
							Gson parser = new Gson();
        					Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {}.getType();
        					try {
        						ErrorData replyData = parser.fromJson(error.getResult(), type);
        						new MessageToast(GoodsDetailsActivity.this, replyData.error.getMessage(), Toast.LENGTH_SHORT);
        					} catch (Exception e) {
        						e.printStackTrace();
        						new MessageToast(GoodsDetailsActivity.this, GoodsDetailsActivity.this.getResources().getString(R.string.failed_service_json_error),
        				        		Toast.LENGTH_SHORT);
        					}

						} else {

							new MessageToast(GoodsDetailsActivity.this,GoodsDetailsActivity.this.getResources().getString(R.string.failed_service_connect),
									Toast.LENGTH_SHORT);
						}
							
					}

					@Override
					public Object parseResponse(ResponseInfo<String> response) {
						Type type = new com.google.gson.reflect.TypeToken<int[]>() {}.getType();
						boolean result = false;
						try {
							int[] replyData = (int[]) DataUtil.fromJson(response.result, type);

							// Only a non-empty array whose first element is 1 counts as success.
							// E.g. [1, 5] gives true, while [0], [], null or an unparsable body
							// give false.
							if(replyData!=null&&replyData.length>0) {
								if(replyData[0]==1){
									result = true;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return result;
					}

					@Override
					public void onResult( final Object data) {
						boolean delSuccess = (Boolean) data;
						if(delSuccess){
							loadGoodsDetail(false);
						}else {
							loadingView.setVisibility(View.GONE);
							new MessageToast(GoodsDetailsActivity.this, "服务器数据异常，请重试",
                                    Toast.LENGTH_SHORT);
						}
					}
				});
	}



    @Override
	public void refresh() {
		if (App.userManager.isLoggedIn() && !updatingCart) {
			updateCartBadge();
		}
	}

	public void setRefreshEnabled(boolean enabled) {
		// The null check lets callers use this before initViews has bound the layout.
		if(swipeRefreshLayout != null) {
			swipeRefreshLayout.setEnabled(enabled);
		}
	}

	public void scrollToTop() {
		// Resets the list and the top view together and zeroes scrollOffset, so the listener's
		// running total starts again from the top; an empty adapter leaves everything as is.
		if(goodsAdapter.getItemCount() > 0) {
			goTopButton.setVisibility(View.VISIBLE);
			recyclerView.getLayoutManager().scrollToPosition(0);
			shopTopView.setTranslationY(0);
			scrollOffset = 0;
		}
	}

	/**
	 * @param action 0===立即购买 1===添加购物车 2==== 选择规格
	 */
	public void showSpecDialog(final int action) {
	    // Returns silently until buildSpecList has filled specNames.
	    if (specNames.isEmpty()) {
	    	return;
		}
        int max_buy = goods.getMax_buy();
		// The current selection, quantity and out-of-stock list are passed in so the popup opens
		// with them. On submit the chosen spec id (not its name) becomes goods_kind and the count
		// becomes goods_num, and adapter row 1 is redrawn before the action continues.
		new GoodsSpecPopup(this, rootView,new GoodsSpecPopup.SpecSubmitListener() {

			@Override
            public void onSpecSubmit(String specName,int count,String specId, int pos) {
                selectedSpecIndex=pos;
                goods.setGoods_kind(specId);
                goods.setGoods_num(count);
				selectedCount=count;
				goodsAdapter.notifyItemChanged(1);

				if(action == ACTION_BUY){
					buyNowAfterLogin();
				} else if(action == ACTION_ADD_TO_CART) {
					addToCartAfterLogin();
				}
			}
		}, specList, specNames, selectedSpecIndex, outOfStockSpecs, goods.getGoods_num(), max_buy).showAt(rootView);

	}

	/**
	 * Fetches the cart total, and every callback ends the loading state. When data arrives it is
	 * shown at once, or, with cartAnim true after a cart add, only once the fly-to-cart animation
	 * ends.
	 */
	public void loadCartCount(final boolean cartAnim) {
		DeyiUtils.fetchCartTotal(this, new DeyiUtils.RequestCallback() {

			@Override
			public void onNotLoggedIn() {
				loadingView.setVisibility(View.GONE);
				isLoading = false;
				swipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void onFinish() {
				loadingView.setVisibility(View.GONE);
				isLoading = false;
				swipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void onData( Object data) {
				loadingView.setVisibility(View.GONE);
				isLoading = false;
				swipeRefreshLayout.setRefreshing(false);

				if (data != null) {
					String cartCount = (String) data;
                    if (cartAnim) {
                        playAddToCartAnimation(goodsImageView, cartCount);
                    } else {
						shopCountView.setText(cartCount);
					}

				}
			}
		});
	}

	/**
	 *添加购物车成功效果
	 **/
    public void playAddToCartAnimation(View target, final String cartCount) {
        // Positions are recomputed so the end point reflects where the counter sits after any
        // scrolling.
        computeAnimationPositions();
		
		ValueAnimator shopCarAnim = new ValueAnimator();
		shopCarAnim.setDuration(1000);//动画时长
		// The single PointF only gives the animator a value to hold. The evaluator ignores its
		// start and end values and computes each point from the anim fields.
		shopCarAnim.setObjectValues(new PointF(0, 0));//设置动画线性变化的值
		shopCarAnim.setInterpolator(new AccelerateDecelerateInterpolator());//在动画开始和结束的时候速度慢，中间加速

		shopCarAnim.setEvaluator(new TypeEvaluator<PointF>() {
			//TypeEvaluator定义动画中间变化属性
		    /**
		     * @param fraction 根据时间流逝的百分比
		     */
		    @Override
		    public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
		        PointF pointF = new PointF();//位移动画
		        // x moves in a straight line from start to end. y rises from the start to the peak
		        // over the first half and falls from the peak to the mid point over the second.
		        // E.g. with start y 1000, peak -20 and mid 40: fraction 0.25 gives y 490, 0.5
		        // gives -20, 0.75 gives 10 and 1 gives 40.
		        pointF.x = ((animEndX - animStartX) * fraction) + animStartX;//fraction从0开始，到1结束
		        if (fraction <= 0.5) {
		            pointF.y = (animPeakY - animStartY) * fraction * 2 + animStartY;
		        } else {
		            pointF.y = (animPeakY - animMidY) * (1f - fraction) * 2 + animMidY;
		        }
		        return pointF;
		    }
		});
		shopCarAnim.start();//执行动画
		shopCarAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				PointF pointF = (PointF) animation.getAnimatedValue();
				//获取属性动画变化的属性值
			    target.setScaleX(1F - animation.getAnimatedFraction());//根据时间流逝的百分比缩小
			    target.setScaleY(1F - animation.getAnimatedFraction());
			    target.setX(pointF.x);
			    target.setY(pointF.y);
			}
		});
		shopCarAnim.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Only the end callback writes the new count, with a pulse; a cancelled run
				// enables the button again without showing the count.
				addToCartButton.setClickable(true);
				DeyiUtils.setTextWithPulse(shopCountView, cartCount);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				addToCartButton.setClickable(true);
			}
		});
	}


    /**
     * Opens the image viewer on the adapter's image list at the tapped position; position must be
     * a valid index into getItems().
     */
    public void openPhotoView(int position) {
        Intent intent=new Intent(this, PhotoViewActivity.class);
        DataPhotoView dataPhotoView=new DataPhotoView();
        dataPhotoView.setImageLists(goodsAdapter.getItems());
        dataPhotoView.setPosition(position);
        dataPhotoView.setIsHide(true);
        dataPhotoView.setAvatar_url(goodsAdapter.getItems().get(position));

        intent.putExtra("DataPhotoViewDatas",dataPhotoView);

        overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
        startActivity(intent);
    }
	@Override
	public void finish() {
		// Unregisters from HomeActivity before finishing, so the home screen stops calling refresh
		// on this page; the exit transition is applied after super.finish().
		if (HomeActivity.getInstance() != null) {
			HomeActivity.getInstance().removeListener(this);
		}
		super.finish();

		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		String goodsId = intent.getStringExtra("DiscountGoods_id");
		String carCount = intent.getStringExtra("DiscountGoods_cart_count");
		DiscountGoods discountGoods = (DiscountGoods) intent.getSerializableExtra("DiscountGoods_data");

		boolean carCountGot = !TextUtils.isEmpty(carCount);

		if(carCountGot) {
			shopCountView.setText(carCount);
		}

		if (goodsId != null) {
			if (this.goodsId == null || !goodsId.equals(this.goodsId)) {
				resetSpecSelection();
				// Clearing the flag stops onResume, which runs after onNewIntent, from starting a
				// second detail load.
				App.userManager.setGoodsDetailRefresh(false);
				this.goodsId = goodsId;
				loadingView.setVisibility(View.VISIBLE);
                //已经带有购物车数量时不再请求购物车数量
				loadGoodsDetail(!carCountGot);
                //把当前的列表切回第一个item
				recyclerView.getLayoutManager().scrollToPosition(0);
			}
		} else {
		    if (discountGoods != null) {

		        if (discountGoods.equals(goods)) {
		            return;
                }

                goods = discountGoods;
		        goodsId = goods.getId();
		        resetSpecSelection();
                refreshGoodsViews();
                loadingView.setVisibility(View.VISIBLE);
				loadCartCount(false);
                recyclerView.getLayoutManager().scrollToPosition(0);
            }
        }


	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.add_shopping_cart_btn://添加购物车
			showSpecDialog(ACTION_ADD_TO_CART);
			break;
		case R.id.back_btn://退出商品详情页面
			finish();
			break;
		case R.id.chat_message://消息中心
            if (App.userManager.isLoggedIn()) {
                if (!ActivityStack.getInstance().containsActivity(
                        ChatActivity.class)) {
                    startActivity(new Intent(this, ChatActivity.class));
                }
            } else {
                if (!ActivityStack.getInstance().containsActivity(
                        LoginActivity.class)) {
                    startActivity(new Intent(this, LoginActivity.class));
                }
            }
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
			break;
		case R.id.go_top_btn:
			scrollToTop();
			break;
		// Ordinary items and flash-sale items with share status "1" use the plain share popup and
		// clear the sharing flag. Other flash-sale states use the share-to-qualify popup and raise
		// it.
		case R.id.more_btn: {//分享
            if(goods==null){
                new MessageToast(this, "无法连接服务器", Toast.LENGTH_SHORT);
                return;
            }

            if (shareAction == null) {
				shareAction = new ShareAction(this);
			}

			String goodsType = goods.getGoods_type();//商品类型：普通、优惠、秒杀
			if(TextUtils.isEmpty(goodsType)||goodsType.equals("1")||(goodsType.equals("2")&&goods.getShare().equals("1"))){//普通商品、优惠商品、秒杀商品(共享状态是1)
				sharing=false;
                if (shareHelper == null
                        || shareHelper.getShareType() != 0) {
                    shareHelper = new SharePopupWindow(this,shareAction,rootView);
                }
			} else {//其他秒杀商品
				sharing=true;
                if (shareHelper == null
                        || shareHelper.getShareType() != 1) {
                    shareHelper = new SharePopupWindow(this,shareAction,rootView,1);
                }
			}
			shareHelper.show(rootView,goods.getGoods_img(),null,null,null,goods.getId(),null,goods.getGoods_name(),9);
			break;
		}
		case R.id.service_online:
			if (App.userManager.isLoggedIn()) {
				// Opened from a chat screen (fromChat extra), finishing returns to that chat.
				// Otherwise any open ChatMessageActivity is closed first, so one new one opens for
				// the supplier with role 4.
				if(getIntent().getBooleanExtra("fromChat", false)) {
					finish();
				} else {
					ActivityStack.getInstance()
					.finishActivitiesByClass(ChatMessageActivity.class);
					
					Intent intent = new Intent(this, ChatMessageActivity.class);
					intent.putExtra("roleid", String.valueOf(4));
					intent.putExtra("uid", goods.getSupplier_id());
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
				}
			} else {
				startActivity(new Intent(this, LoginActivity.class));
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
			}
			break;
		case R.id.shop_count://跳转到购物车界面
			openShoppingCart();
			break;
		case R.id.immediately_buy_btn : {//立即购买
            // Flash-sale items skip the popup and go to buyNowAfterLogin, which asks for a spec
            // only when none is set. Every other item picks spec and count first.
            String goodsType = goods.getGoods_type();//商品类型：普通、优惠、秒杀
            if(!TextUtils.isEmpty(goodsType)&&goodsType.equals("2")){
                 buyNowAfterLogin();
                 return;
            }
            showSpecDialog(ACTION_BUY);
			break;
		}
			
		default:
			break;
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
			if (RESULT_OK == resultCode) {
                if (requestCode == 43) {//登录后添加购物车
                    addToCartAfterLogin();
                } else if (requestCode == 45) {//登录后立即购买
					buyNowAfterLogin();
				} else if(requestCode == 44) {//登录后打开购物车
                    openShoppingCart();
                }
			}
	}

	/**
	 * Requests an order preview with the product, quantity and order type 3. A non-null result
	 * opens OrderDetailActivity with it; null enables the buy button again and shows a failure
	 * toast.
	 */
	public void submitOrder() {

		RequestParams params = new RequestParams();

		if (App.userManager.isLoggedIn()) {
			params.addBodyParameter("uid",App.userManager.getUid() );
		}
		params.addBodyParameter("roleid", String.valueOf(1));
		params.addBodyParameter("union_id", App.userManager.getUnionId());

		params.addBodyParameter("goods_id", goodsId);
		params.addBodyParameter("buy_count", String.valueOf(goods.getGoods_num()));
		params.addBodyParameter("order_type", "3");

        // Spec fields are sent only for a real server spec (index above 0); the default entry at 0
        // is ordered without them.
        if (!TextUtils.isEmpty(goods.getGoods_kind())&&(selectedSpecIndex>0)) {
            params.addBodyParameter("parameter", goods.getGoods_kind());
            params.addBodyParameter("spec_id", specList.get(selectedSpecIndex).getId());
        }
		params.addBodyParameter("version", "2");

		DeyiUtils.previewOrder(this, params, new DeyiUtils.ResultCallback() {

			@Override
            public void onData(Object data) {
				if (data != null) {
					loadingView.setVisibility(View.GONE);

					Intent intent = new Intent(
							GoodsDetailsActivity.this,
							OrderDetailActivity.class);
					intent.putExtra("DiscountGoods_data",
							(DiscountGoods.Product) data);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
				} else {

					buyButton.setClickable(true);
					loadingView.setVisibility(View.GONE);
					new MessageToast(GoodsDetailsActivity.this, "购买失败", Toast.LENGTH_SHORT);
				}
			}

			@Override
            public Object convert(Object data) {
				return null;
			}

			@Override
            public void onFinish() {
				// Shows the overlay unless a swipe refresh is running; onData and onError hide it,
				// except where an error starts a detail reload.
				if (!isLoading) {
					loadingView.setVisibility(View.VISIBLE);
				}
			}

			@Override
            public void onError(HttpException error, String msg) {
				if(!buyButton.isClickable()) {
					buyButton.setClickable(true);
				}

				if(msg!=null && !msg.contains("java.net.UnknownHostException") && !msg.contains("timed out")) {
					Gson parser = new Gson();
					Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {}.getType();
					try {
						ErrorData replyData = parser.fromJson(error.getResult(), type);
						new MessageToast(GoodsDetailsActivity.this, replyData.error.getMessage(), Toast.LENGTH_SHORT);
						
						// An error whose message mentions stock (库存) reloads the product without a
						// cart refresh so inventory and buttons update, and that load hides the
						// overlay.
						if(replyData.error.getMessage().contains("库存")) {
							loadGoodsDetail(false);
						} else {
							loadingView.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
						loadingView.setVisibility(View.GONE);
						new MessageToast(GoodsDetailsActivity.this, GoodsDetailsActivity.this.getResources().getString(R.string.failed_service_json_error),
				        		Toast.LENGTH_SHORT);
					}
						
				} else {
					new MessageToast(GoodsDetailsActivity.this,GoodsDetailsActivity.this.getResources().getString(R.string.failed_service_connect),
							Toast.LENGTH_SHORT);			
					loadingView.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 加入购物车
	 */
	public void addToCart() {
		if (!isLoading) {
			loadingView.setVisibility(View.VISIBLE);
		}

		RequestParams params = new RequestParams();

		if (App.userManager.isLoggedIn()) {
			params.addBodyParameter("uid", App.userManager.getUid());
		}

		params.addBodyParameter("roleid", String.valueOf(1));
		params.addBodyParameter("union_id", App.userManager.getUnionId());

		params.addBodyParameter("goods_id", goodsId);
		params.addBodyParameter("goods_buy_count", String.valueOf(goods.getGoods_num()));
		params.addBodyParameter("select_status", "1");

        if (!TextUtils.isEmpty(goods.getGoods_kind())&&(selectedSpecIndex>0)) {
            params.addBodyParameter("parameter", goods.getGoods_kind());
            params.addBodyParameter("spec_id", specList.get(selectedSpecIndex).getId());
        }

		params.addBodyParameter("version", "2");

		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://mall.example/apiv1/mall-carts/create", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						addToCartButton.setClickable(true);
						
						if(msg!=null && !msg.contains("java.net.UnknownHostException") && !msg.contains("timed out")) {
							Gson parser = new Gson();
        					Type type = new com.google.gson.reflect.TypeToken<ErrorData>() {}.getType();
        					try {
        						ErrorData replyData = parser.fromJson(error.getResult(), type);
        						new MessageToast(
        				                GoodsDetailsActivity.this, replyData.error.getMessage(), Toast.LENGTH_SHORT);
        						
        						if(replyData.error.getMessage().contains("库存")) {
        							loadGoodsDetail(false);
        						} else {
        							loadingView.setVisibility(View.GONE);
        						}
        					} catch (Exception e) {
        						e.printStackTrace();
        						loadingView.setVisibility(View.GONE);
        						new MessageToast(GoodsDetailsActivity.this, GoodsDetailsActivity.this.getResources().getString(R.string.failed_service_json_error),
        				        		Toast.LENGTH_SHORT);
        					}

						} else {
	
							new MessageToast(GoodsDetailsActivity.this,GoodsDetailsActivity.this.getResources().getString(R.string.failed_service_connect),
									Toast.LENGTH_SHORT);
							loadingView.setVisibility(View.GONE);
						}
							
					}

					@Override
					public Object parseResponse(ResponseInfo<String> response) {
						// The response is a string array whose first element is the number of cart
						// rows updated. A null array, a parse error or a non-numeric value gives
						// 0; e.g. ["1"] gives 1.
						Type type = new com.google.gson.reflect.TypeToken<String[]>() {}.getType();
						Integer result = 0;
						try {
                            String[] replyData = DataUtil.fromJson(response.result, type);
							if (replyData != null) {
								result = Integer.valueOf(replyData[0]);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						return result;
					}

					@Override
					public void onResult( final Object data) {
						int cartUpdateCount = (Integer) data;

						// A positive count refetches the cart total with the animation;
						// loadCartCount hides the overlay, and the end or cancel of the animation
						// enables the button.
						if (cartUpdateCount > 0) {

							loadCartCount(true);

						} else {
							
							addToCartButton.setClickable(true);
							loadingView.setVisibility(View.GONE);
							new MessageToast(GoodsDetailsActivity.this, "加入购物车失败",
									Toast.LENGTH_SHORT);
						}
					}
				});

	}
}
