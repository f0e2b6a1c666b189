/*
 * Shows a home record: a header with the owner's name, address, area, layout, contract numbers,
 * cost and current design or construction stage, above a paged pull-to-refresh list of posts that
 * can be replied to inline. Startup either shows cached home data or posts to the server. A loaded
 * home is bound through bindHeader, bindOrderStatus, bindStage and bindStageImage, and then
 * loadStream fetches a page of posts. The "uid" intent extra, read again on every request,
 * switches between the viewer's own home and another user's. Binding the header fills orderId,
 * stage, companyName and autoFinishTime, which the completion dialog later reads.
 */
package com.mivara.deyijia.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.client.HttpRequest;
import com.mivara.deyijia.App;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.HomeRecAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.base.BaseDialog;
import com.mivara.deyijia.data.HomeRecData;
import com.mivara.deyijia.data.TrendData;
import com.mivara.deyijia.data.out.DataUserInfoSubmit;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.push.PushHelper;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.widget.CompleteDialog;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.ResizeLinearLayout;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.tsz.afinal.http.AjaxCallBack;

import java.lang.reflect.Type;
import java.util.ArrayList;
import com.lidroid.xutils.http.RequestParams;

public class HomeRecActivity extends BaseActivity implements View.OnClickListener, BaseDialog.DialogListener, CompleteDialog.CompleteListener, HomeRecAdapter.HomeRecCallback{
	
	public String simpleName = this.getClass().getSimpleName();
	
	private CompleteDialog completeDialog;
	
	private String autoFinishTime;
	
	private String companyName;
	
	// 工地结束需要用到
	private int stage;
	
	/**
	 * Id of the order whose stage the header shows, chosen in bindOrderStatus; null when neither
	 * order has a display id.
	 */
	private String orderId;
	
	/**
	 * Turns true once loadFromServer sees a "uid" extra; exposed through isOtherUser.
	 */
	private boolean viewingOtherUser;

	private ResizeLinearLayout resizeLayout;

	private LinearLayout commentLayout;

	private ImageView faceImage;
	private ImageView addImage;
	private EditText commentEdit;
	private Button sendButton;

	String replyUid;
	private int reserved;
	String replyTarget;
	/**
	 * Set by replyTo or startReply; the send button does nothing while it is empty.
	 */
	public String replyCommentId;
	public String unusedText;
	/**
	 * Adapter index of the post being replied to; onResume also removes the item at this index.
	 */
	public int commentPosition;

	PullToRefreshListView listView;
	private View headerView, footerView;
	View noDataContainer;

	private Button completeButton;

	private Button reloadButton;

	private ImageView backImage;
	private ImageView editImage;

	LinearLayout loadLayout, errorLayout;

	HomeRecAdapter adapter;
	HomeRecData homeData;
	
	private TrendData trendData;

	private TextView titleText;
	private TextView nameText;

	private TextView contractNumText;
	private TextView contractNumExText;

	private TextView locationText;
	private TextView areaText;
	private TextView unitText;
	private TextView costText;

	private TextView stateNumText;

	private TextView completeStepText;
	private TextView stateStepText;

	private TextView noDataText;

	private ImageView stateImage;

	/**
	 * Rows per page, sent as "rpp" in loadStream.
	 */
	private int pageSize = App.pageSize;

	/**
	 * Next page to request when loading more; reset to 1 on a pull-down refresh and incremented
	 * after each page that returns data.
	 */
	int page = 1;

	/**
	 * True from onLoadMore until a list or home request ends, so pull-up and last-item triggers do
	 * not start overlapping loads.
	 */
	boolean loadingMore;

	CommentHandler handler = new CommentHandler();

	/**
	 * Blocks a second send while a comment request is in flight; cleared in the send callback.
	 */
	boolean replying = false;

	@Override
	protected void onResume() {
		super.onResume();
		// Any value other than -1 from the user manager means an item must go, and the item at
		// commentPosition is removed; the returned value is not used as the index.
		if(adapter != null && App.userManager.consumeReportDelRefresh() != -1){
			adapter.getItems().remove(commentPosition);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_rec_activity);
		initViews();
		// With a "uid" extra the home is fetched from the server without cache; with no uid and no
		// push payload the cache is tried first; a push payload forces a server load and clears
		// the app's notifications.
		if(getIntent().getStringExtra("uid") != null){
			loadFromServer(false);
		}else{
			if(getIntent().getStringExtra("push_data") == null){
				loadHomeData();
			}else{
				loadFromServer(false);
				PushHelper.cancelMainNotifications(this);
			}	
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}
	
	@Override
	protected String getContentText(int position) {
		// Position is an adapter index, so header rows must already be subtracted by the caller.
		return adapter.getItem(position).getDealContent();
	}

	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 6 is the photo chooser started from the edit icon, whose images are passed on to
		// UpdateRecActivity as code 7; code 7 refreshes for any result other than 0
		// (RESULT_CANCELED); code 26 deletes a post by the id and position in the extras and
		// refreshes when the handler reports arg1 == 1.
		switch (requestCode) {
			case 6:
				if(data != null){
					//获取上次从图片选择页面返回时选中的图片列表
					Intent intent = new Intent(this,UpdateRecActivity.class);
					intent.putExtra("imgList", data.getSerializableExtra("imgList"));
					startActivityForResult(intent,7);
					overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
				}
				break;
			case 7:
				if(resultCode != 0){
					retry(true);
				}
				break;
			case 26:
				if (data != null) {
					Bundle bundle = data.getExtras();
					DeyiUtils.deleteTrend(this, bundle.getString("id"),bundle.getInt("position", 0), new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.arg1 == 1) {
								retry(true);
							}
						}
					});
				}
				break;
			default:
				break;
		}
	}

	/**    
	* @Description: 初始化控件
	*/       
	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		backImage = (ImageView) findViewById(R.id.back);
		editImage = (ImageView) findViewById(R.id.edit);
		titleText = (TextView) findViewById(R.id.title);
		loadLayout = (LinearLayout) findViewById(R.id.load);
		errorLayout = (LinearLayout) findViewById(R.id.error);

		resizeLayout = (ResizeLinearLayout) findViewById(R.id.top_rll);
		commentLayout = (LinearLayout) findViewById(R.id.comment_layout);
		commentEdit = (EditText) findViewById(R.id.edit_content);
		faceImage = (ImageView) findViewById(R.id.face);
		addImage = (ImageView) findViewById(R.id.add);
		sendButton = (Button) findViewById(R.id.btn_send);

		reloadButton = (Button) findViewById(R.id.error_reload);

		titleText.setText(R.string.home_rec);
		titleText.setVisibility(View.VISIBLE);
		backImage.setVisibility(View.VISIBLE);
		// The edit icon that opens the photo chooser is shown only when a "data" extra is present.
		if(getIntent().getStringExtra("data") != null){
			editImage.setVisibility(View.VISIBLE);
		}
		adapter = new HomeRecAdapter(this, true);
		adapter.setCallback(this);

		// Inflated with no parent, so the list supplies the layout params when the header is
		// attached.
		headerView = LayoutInflater.from(this).inflate(R.layout.home_rec_header, null);

		nameText = (TextView) headerView.findViewById(R.id.name);

		contractNumText = (TextView) headerView.findViewById(R.id.contract_num);
		contractNumExText = (TextView) headerView.findViewById(R.id.contract_num_ex);

		locationText = (TextView) headerView.findViewById(R.id.location);
		areaText = (TextView) headerView.findViewById(R.id.area);
		unitText = (TextView) headerView.findViewById(R.id.unit);
		costText = (TextView) headerView.findViewById(R.id.cost);

		completeStepText = (TextView) headerView.findViewById(R.id.complete_step);
		stateNumText = (TextView) headerView.findViewById(R.id.state_num);
		stateStepText = (TextView) headerView.findViewById(R.id.state_step);

		stateImage = (ImageView) headerView.findViewById(R.id.state_image);
		completeButton = (Button) headerView.findViewById(R.id.complete);

		footerView = LayoutInflater.from(this).inflate(R.layout.load_no_data, null);
		noDataContainer = footerView.findViewById(R.id.no_data_container);
		// The footer stays attached but its container is hidden; only the no-data text inside is
		// made visible.
		noDataContainer.setVisibility(View.GONE);
		noDataText = (TextView) footerView.findViewById(R.id.no_data);
		noDataText.setVisibility(View.VISIBLE);
		
		ViewUtils.setSecondaryTypeface(new TextView[]{titleText, nameText, contractNumText, contractNumExText,locationText, areaText, unitText, costText, stateNumText,stateStepText, completeStepText, completeButton, sendButton, commentEdit, noDataText});

		// Header and footer are added before setAdapter, which older ListView versions require.
		listView.getListView().addHeaderView(headerView);
		listView.getListView().addFooterView(footerView);
		// BOTH enables pull-down refresh and pull-up load-more.
		listView.setMode(Mode.BOTH);
		listView.getLoadingLayoutProxy().setTextTypeface(App.fallbackTypeface);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// List positions count the header first; with one header, position 1 maps to
					// adapter index 0, the header gives -1 and the footer gives getCount(), and
					// both of those are ignored.
					int index = position - listView.getListView().getHeaderViewsCount();
					if (index < 0 || index >= adapter.getCount()) {
						return;
					}
					Intent intent = new Intent(HomeRecActivity.this,TrendDetailActivity.class);
					intent.putExtra("data", adapter.getItem(index));
					startActivityForResult(intent, 9);
					overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// loadData(true) reloads the home data and then the list, so a failed refresh
				// keeps the current screen instead of showing the error layout.
				loadData(true);
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!loadingMore) {
					onLoadMore();
				}
			}
		});
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			public void onLastItemVisible() {
				// No auto-load while the error layout is showing, so a failing load is not retried
				// on every scroll to the end.
				if (!loadingMore && errorLayout.getVisibility() != View.VISIBLE) {
					onLoadMore();
				}
			}
		});
		listView.getListView().setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (commentLayout.getVisibility() == View.VISIBLE) {
					commentLayout.setVisibility(View.GONE);
					commentEdit.setHint("");
				}
				// Returning false lets the list still scroll after the comment box is closed.
				return false;
			}
		});
		backImage.setOnClickListener(this);
		editImage.setOnClickListener(this);
		completeButton.setOnClickListener(this);
		reloadButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		contractNumText.setOnClickListener(this);
		contractNumExText.setOnClickListener(this);
		completeStepText.setOnClickListener(this);
		stateNumText.setOnClickListener(this);
		stateStepText.setOnClickListener(this);
		stateImage.setOnClickListener(this);

		resizeLayout.setOnResizeListener(new ResizeLinearLayout.OnResizeListener() {
			public void onResize(int w, int h, int oldw, int oldh) {
				// 软键盘收起时隐藏评论框
				if (h > oldh) {
					commentLayout.setVisibility(View.GONE);
					commentEdit.setHint("");
				}
			}
		});
	}

	public void loadData(boolean isRefreshing) {
		loadFromServer(isRefreshing);
	}

	private void loadHomeData() {
		// The anonymous TypeToken subclass keeps the generic type so the cached value can be
		// rebuilt as HomeRecData.
		Type type = new TypeToken<HomeRecData>() {
		}.getType();
		String uid = getIntent().getStringExtra("uid");
		HomeRecData data;
		if (uid != null) {
			// The cache key is the read endpoint suffixed with the owner's uid, so each home is
			// cached separately.
			data = (HomeRecData)App.userManager.getObject("https://home.example/apiv1/myhouse/read_uid_"+ uid, type);
		}else{
			data = (HomeRecData)App.userManager.getObject("https://home.example/apiv1/myhouse/read_uid_"+ App.userManager.getUid(), type);
		}
		boolean hasCache = data != null;
		if (hasCache) {
			// 有缓存数据，先展示缓存数据
			homeData = data;
			bindHeader(data);
			// Cached data younger than 2 hours is used as is, and only the post list is fetched.
			if(!DateUtils.isOlderThanHours(data.getTimeTag(), 2)){
				//数据还在有效期以内 则直接加载列表数据
				loadStream();
				return;
			}
		}
		// Passing hasCache as isRefreshing keeps cached content on screen if the server call
		// fails, instead of showing the error layout.
		loadFromServer(hasCache);
	}
	
	private void loadFromServer(final boolean isRefreshing) {
		RequestParams params = new RequestParams();
		String uid = getIntent().getStringExtra("uid");
		if(uid != null){
			params.addBodyParameter("uid", uid);
			// Once set, this flag stays true for the life of the activity.
			viewingOtherUser = true; 
		}else{
			params.addBodyParameter("uid", App.userManager.getUid());
		}
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://home.example/apiv1/myhouse/read", params,
				new AjaxCallBack<HomeRecData>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						loadingMore = false;
						listView.onRefreshComplete();
						loadLayout.setVisibility(View.GONE);
						if (!isRefreshing) {
							errorLayout.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onSuccess(HomeRecData data) {
						// A null body is handled exactly like a network failure.
						if(data == null){
							loadingMore = false;
							listView.onRefreshComplete();
							loadLayout.setVisibility(View.GONE);
							if (!isRefreshing) {
								errorLayout.setVisibility(View.VISIBLE);
							}
						}else{
							// homeData must be stored before binding, because bindStage compares
							// homeData's uid with the viewer's.
							homeData = data;
							// 绑定头部
							bindHeader(data);
							// 加载动态
							loadStream();
						}
					}
				});
	}

	/**    
	* @Description: 绑定表头信息
	 * @param data   
	 */       
	private void bindHeader(HomeRecData data) {
		HomeRecData.DepOrderList depData = data.getDep_order_list();
		HomeRecData.DesOrderList desData = data.getDes_order_list();
		// bindOrderStatus runs when at least one order list exists; with neither, the contract,
		// cost and stage views keep whatever they showed before.
		if(depData != null || desData != null){
			bindOrderStatus(depData, desData);
		}
		nameText.setText(data.getUsername()+ "的家");
		locationText.setText("所在地：" + data.getAddress());
		areaText.setText("面    积：" + data.getArea());
		unitText.setText("户    型：" + data.getHouse_type());
	}
	
	/**    
	* @Description: 绑定订单状态数据
	* @param depData
	* @param desData   
	*/       
	private void bindOrderStatus(HomeRecData.DepOrderList depData,HomeRecData.DesOrderList desData) {
		final String designOrderId = desData == null ? null : desData.getDesign_order_id();
		final String deployOrderId = depData == null ? null : depData.getDeploy_order_id();
		// Four cases follow, depending on which display order ids are non-empty: both, design
		// only, construction only, or neither.
		if (!TextUtils.isEmpty(designOrderId) && !TextUtils.isEmpty(deployOrderId)) {
			contractNumText.setText("合同号：" + designOrderId);
			contractNumExText.setText(deployOrderId);
			contractNumExText.setVisibility(View.VISIBLE);
			// Both prices are parsed as floats and added, so "1200" and "800" show as 2000.0; a
			// price that is not numeric throws NumberFormatException.
			costText.setText("费    用："+ String.valueOf(Float.valueOf(desData.getDesign_display_price())+ Float.valueOf(depData.getDeploy_display_price())));
			// 都存在时，设计完成后以工地状态为准
			if (desData.getDes_finish().equals("3")) {
				// The stage order id comes from getDep_order_id, while the contract number shown
				// uses getDeploy_order_id.
				orderId = depData.getDep_order_id();
				// 设计已完成，执行工地的状态
				bindStage(depData.getDeploy_progress_id(),depData.getDeploy_progress(),3,Integer.valueOf(depData.getDep_finish()),depData.getDeploy_auto_finish_time());
			} else {
				orderId = desData.getDes_order_id();
				// 设计未完成
				bindStage(desData.getDesign_progress_id(),desData.getDesign_progress(),2,Integer.valueOf(desData.getDes_finish()),desData.getDesign_auto_finish_time());
			}
		} else if (!TextUtils.isEmpty(designOrderId)&& TextUtils.isEmpty(deployOrderId)) {
			// 只有设计订单
			contractNumText.setText("合同号：" + designOrderId);
			costText.setText("费    用：" +desData.getDesign_display_price());
			orderId = desData.getDes_order_id();
			bindStage(desData.getDesign_progress_id(),desData.getDesign_progress(),2,Integer.valueOf(desData.getDes_finish()),desData.getDesign_auto_finish_time());
		} else if (TextUtils.isEmpty(designOrderId)&& !TextUtils.isEmpty(deployOrderId)) {
			// 只有工地订单
			contractNumText.setText("合同号：" + deployOrderId);
			costText.setText("费    用："+ depData.getDeploy_display_price());
			orderId = depData.getDep_order_id();
			bindStage(depData.getDeploy_progress_id(),depData.getDeploy_progress(),3,Integer.valueOf(depData.getDep_finish()),depData.getDeploy_auto_finish_time());
		} else {
			// 没有订单状态
			costText.setText("费    用：");
			contractNumText.setText("合同号：");
			orderId = null;
			// A null stage id makes bindStage hide the stage views.
			bindStage(null, null,0, 0,null);
		}
	}


	/**
	 * type is 2 for design and 3 for construction; finished 3 means done, and 2 means waiting for
	 * the owner to confirm completion.
	 */
	private void bindStage(String buildingStage,String buildingStageText,int type,int finished,String autoFinishTime) {
		boolean handleStage = false;
		if (buildingStage == null || buildingStage.equals("")) {
			// 无法进入工地状态
			stateImage.setVisibility(View.INVISIBLE);
			stateNumText.setVisibility(View.INVISIBLE);
			stateStepText.setVisibility(View.INVISIBLE);
		} else {
			// 查看自己的家
			if (homeData.getUid().equals(App.userManager.getUid())) {
				if (finished == 3) {
					// 订单结束跟进订单类型显示
					stateNumText.setVisibility(View.INVISIBLE);
					stateStepText.setVisibility(View.INVISIBLE);
					completeStepText.setVisibility(View.VISIBLE);
					stateImage.setVisibility(View.VISIBLE);
					completeButton.setVisibility(View.GONE);
					// A finished construction order shows the completion image; a finished design
					// order instead shows its last design stage image.
					if (type == 3) {
						// 工地完成,2设计,3工地
						stateImage.setImageResource(R.drawable.state_complete);
					} else {
						handleStage = true;
					}
				} else if (finished == 2) {
					stateImage.setVisibility(View.INVISIBLE);
					stateNumText.setVisibility(View.INVISIBLE);
					stateStepText.setVisibility(View.INVISIBLE);
					completeButton.setVisibility(View.VISIBLE);
					// These values are stored for the complete button; type 3 is only passed when
					// a construction order exists, so the matching list is non-null.
					this.stage = type;
					if(type == 3){
						companyName = homeData.getDep_order_list().getDeploy_company_name();
					}else{
						companyName = homeData.getDes_order_list().getDesign_company_name();
					}
					this.autoFinishTime = autoFinishTime;
				} else {
					handleStage = true;
				}
			} else {
				// 查看他人的家
				if (finished == 3) {
					stateNumText.setVisibility(View.INVISIBLE);
					stateStepText.setVisibility(View.INVISIBLE);
					completeStepText.setVisibility(View.VISIBLE);
					stateImage.setVisibility(View.VISIBLE);
					completeButton.setVisibility(View.GONE);
					if (type == 3) {
						// 工地完成
						stateImage.setImageResource(R.drawable.state_complete);
					} else {
						handleStage = true;
					}
				} else {
					// 未完成，显示
					stateImage.setVisibility(View.VISIBLE);
					stateNumText.setVisibility(View.VISIBLE);
					stateStepText.setVisibility(View.VISIBLE);
					handleStage = true;
				}
			}
			// The stage id is parsed as an int and picks a parallel pair of name and drawable
			// arrays, construction by default and design when type is 2.
			if (handleStage) {
				// 验证对应的阶段名称
				int stageId = Integer.valueOf(buildingStage);
				int stageArrayId = R.array.stage_name_construction;
				int stateArrayImageId = R.array.state_construction_drawable;
				if (type == 2) {
					// 进入设计阶段
					stageArrayId = R.array.stage_name_design;
					stateArrayImageId = R.array.state_design_drawable;
				}
				String[] stageList = getResources().getStringArray(stageArrayId);
				bindStageImage(buildingStageText, stageId, type, stateArrayImageId, stageList);
			}
		}
	}

	/**    
	* @Description: 显示阶段图片、阶段名称和阶段说明
	*/       
	private void bindStageImage(String buildingStageText, int buildingStage,int stageType, int stateArrayImageId, String[] stageList) {
		TypedArray imageIds = getResources().obtainTypedArray(stateArrayImageId);
		// Stage ids are 1-based: stage 1 reads index 0 of both arrays; an id outside the arrays
		// gives drawable 0 and an ArrayIndexOutOfBoundsException for the name.
		stateImage.setImageResource(imageIds.getResourceId(buildingStage - 1, 0));
		stateNumText.setText(stageList[buildingStage - 1]);
		stateStepText.setText(buildingStageText);
		// The TypedArray is recycled only after its resource id has been read.
		imageIds.recycle();
	}

	private boolean isEmptyOrZero(String name) {
		// True for null, "" and "0".
		return name == null || name.equals("") || name.equals("0");
	}

	/**
	 * 从缓存加载动态
	 * 
	 * @return 0:有缓存但已过期，1:有缓存且在有效期内，2:没有缓存
	 */
	final int loadTrends() {
		// The loading view stays up unless the cache is fresh; returns 1 for a fresh cache, 0 for
		// a stale one, 2 for no cache.
		loadLayout.setVisibility(View.VISIBLE);
		Type type = new TypeToken<TrendData>() {
		}.getType();
		String uid = getIntent().getStringExtra("uid");
		TrendData data;
		if(uid != null){
			data = (TrendData) App.userManager.getObject("https://home.example/apiv1/stream/list_user_uid_" + uid,type);
		}else{
			data = (TrendData) App.userManager.getObject("https://home.example/apiv1/stream/list_user_uid_" + App.userManager.getUid(),type);
		}
		int result;
		if (data != null) {
			ArrayList<TrendData> list = data.getData();
			adapter.setLoading(false);
			// The cached list replaces the current items rather than being appended to them.
			adapter.getItems().clear();
			// 有缓存数据，先展示缓存数据
			adapter.setLoading(false);
			adapter.setItems(list);
			if (!DateUtils.isOlderThanHours(data.getTimeTag(), 2)) {
				loadLayout.setVisibility(View.GONE);
				result = 1;
			} else {
				result = 0;
			}
		} else {
			result = 2;
		}
		return result;
	}

	/**
	 * 从网络加载动态列表
	 */
	final void loadStream() {
		RequestParams params = new RequestParams();
		String uid = getIntent().getStringExtra("uid");
		// When viewing another user, uid is the viewer, roleid is fixed at "1" and user_uid is the
		// owner; for one's own home all three come from the user manager.
		if (uid != null) {
			params.addBodyParameter("uid", App.userManager.getUid());
			params.addBodyParameter("roleid", String.valueOf(1));
			params.addBodyParameter("user_uid", uid);
		} else {
			params.addBodyParameter("uid", App.userManager.getUid());
			params.addBodyParameter("roleid", App.userManager.getRoleId());
			params.addBodyParameter("user_uid", App.userManager.getUid());
		}
		params.addBodyParameter("is_deleted", "0");
		params.addBodyParameter("orderby", "create_time");
		params.addBodyParameter("rpp", "" + pageSize);
		// A pull-down always asks for page 1; any other mode asks for the stored page.
		if (listView.getCurrentMode() == Mode.PULL_FROM_START) {
			params.addBodyParameter("page", "1");
		} else {
			params.addBodyParameter("page", "" + page);
		}
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://home.example/apiv1/stream/list",params, new AjaxCallBack<TrendData>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						loadingMore = false;
						listView.onRefreshComplete();
						loadLayout.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(TrendData object) {
						if (object != null && object.getData() != null) {
							ArrayList<TrendData> data = object.getData();
							// After a pull-down, the list is replaced and page becomes 2 after the
							// increment below.
							if (listView.getCurrentMode() == Mode.PULL_FROM_START) {
								adapter.getItems().clear();
								page = 1;
							}
							adapter.getItems().addAll(data);
							adapter.notifyDataSetChanged();
							// page advances whenever data is non-null, even when the returned list
							// is empty.
							page++;
						}
						loadingMore = false;
						listView.onRefreshComplete();
						loadLayout.setVisibility(View.GONE);
						// A successful response clears the error layout even when it carried no
						// data.
						errorLayout.setVisibility(View.GONE);
					}

				}
		);
	}

	public void replyTo(String id, int pos, String uid, String target, String name) {
		this.replyCommentId = id;
		this.commentPosition = pos;
		this.replyUid = uid;
		this.replyTarget = target;
		commentLayout.setVisibility(View.VISIBLE);
		commentEdit.requestFocus();
		commentEdit.setHint("@" + name);
		((InputMethodManager) commentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		listView.getListView().setSelection(listView.getListView().getHeaderViewsCount() + pos);
	}
	/**
	 * Same as replyTo without an addressee or hint; replyUid and replyTarget keep the values from
	 * the last replyTo call.
	 */
	public void startReply(String id,int position){
		this.replyCommentId = id;
		this.commentPosition = position;
		commentLayout.setVisibility(View.VISIBLE);
		commentEdit.requestFocus();
		((InputMethodManager) commentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		listView.getListView().setSelection(listView.getListView().getHeaderViewsCount() + position);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_send:
			if (TextUtils.isEmpty(commentEdit.getText().toString().trim())) {
				new MessageToast(this,getResources().getString(R.string.comment_is_null), Toast.LENGTH_LONG);
			} else {
				// A send needs a reply target and no other send in flight; the callback clears
				// replying and passes the message to CommentHandler, which hides the box on
				// success.
				if (!TextUtils.isEmpty(replyCommentId)) {
					if(!replying){
						replying = true;
						DeyiUtils.sendComment(this, replyCommentId,commentPosition,  replyUid,  replyTarget,commentEdit, new Handler() {
							@Override
							public void handleMessage(Message msg) {
								replying = false;
								handler.handleMessage(msg);
							}
						});
					}
				}
			}
			break;
		case R.id.error_reload:
			retry(false);
			break;
		case R.id.complete_step:
		case R.id.state_num:
		case R.id.state_step:
		case R.id.state_image:
		case R.id.contract_num:
		case R.id.contract_num_ex:
			// The contract list opens only for the viewer's own home: it is skipped when no home
			// is loaded, when both uids are known and differ, or when ContractActivity is already
			// on the stack. If either uid is null, the check passes.
			if (homeData == null || (homeData.getUid() != null && App.userManager.getUid() !=null && !homeData.getUid().equals(App.userManager.getUid())) || ActivityStack.getInstance().containsActivity(ContractActivity.class)) {
				// 只能查看自己的合同列表
				break;
			}
			// 显示合同列表
			Intent toContract = new Intent(this, ContractActivity.class);
			toContract.putExtra("uid", homeData.getUid());
			toContract.putExtra("rileid", homeData.getRoleid());
			startActivity(toContract);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
			break;
		case R.id.complete:
			// The dialog is created once and given the latest stage values from bindStage before
			// each show.
			if(completeDialog == null){
				completeDialog = new CompleteDialog(HomeRecActivity.this,R.style.Dialog,this);
			}
			completeDialog.setAutoFinishTime(autoFinishTime);
			completeDialog.setCompanyName(companyName);
			completeDialog.setStage(stage);
			completeDialog.setOrderId(orderId);
			completeDialog.show();
			break;
		case R.id.modify:
			Intent intent = new Intent(this,InformationActivity.class);
			intent.putExtra("DataUserInfoSubmit_data", new DataUserInfoSubmit());
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
			break;
		case R.id.edit:
			// The stack check stops a second photo chooser from opening on repeated taps.
			if(!ActivityStack.getInstance().containsActivity(PhotoChooseActivity.class)){
				Intent photoIntent = new Intent(this,PhotoChooseActivity.class);
				startActivityForResult(photoIntent,6);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoadMore() {
		// loadingMore is cleared by the list callbacks or by a failed home request; a successful
		// home load reaches loadStream, which clears it.
		loadingMore = true;
		loadLayout.setVisibility(View.VISIBLE);
		loadFromServer(true);
	}


	/**
	 * 评论发送成功后隐藏评论框
	 */
	@SuppressLint("HandlerLeak")
	class CommentHandler extends Handler {

		private CommentHandler() {
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.arg1 == 1) {
					commentLayout.setVisibility(View.GONE);
					commentEdit.setHint("");
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	}

	private void retry(boolean isRefreshing) {
		// Resets to the loading state; with isRefreshing false, a new failure shows the error
		// layout again.
		loadLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		loadData(isRefreshing);
	}
	
	/**
	 * 是否在查看其他人的家
	 * @return
	 */
	public boolean isOtherUser() {
		return viewingOtherUser;
	}

	@Override
	public void refreshAfterDialog(boolean ifSucceed) {
		if (ifSucceed){
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					loadFromServer(true);	
					commentEdit.setHint("");
				}
			});
		}
	}
}
