/*
 * Shows one trend post in detail and lets the signed-in user support it, comment on it or on one
 * of its comments, delete it, or open the author's page. onCreate reads the launching intent's
 * "id", "position" and "need_mark" extras, wires the views, then posts to the stream read
 * endpoint, whose response goes to ReadTrendCallback. fetchTrend can fill the trend field from a
 * cached copy, and bindTrend renders whatever trend holds. Support, comment and delete actions go
 * through DeyiUtils or a confirm dialog, with callback objects that receive this activity. finish
 * reports changes through the needMark, dataChanged and resultChanged flags, so those must be set
 * before it runs.
 */
package com.mivara.deyijia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.RequestParams;
import com.mivara.deyijia.App;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.CommentListAdapter;
import com.mivara.deyijia.adapter.ImageGridAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.data.CommentData;
import com.mivara.deyijia.data.TrendData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.widget.DeleteConfirmDialog;
import com.mivara.deyijia.widget.GridViewExt;
import com.mivara.deyijia.widget.ListViewExt;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.ResizeLinearLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TrendDetailActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	
	/**
	 * Starts out empty; bindTrend swaps in a new adapter holding the trend's comments whenever the
	 * comment count is nonzero.
	 */
	private CommentListAdapter commentAdapter;

	private ImageButton backButton;
	private TextView titleView;
	private ImageView avatarView;
	private TextView nameView;
	private TextView typeView;
	private TextView timeView;
	private TextView contentView;
	public TextView orderIdView;
	public TextView orderTypeView;
	public TextView orderProgressView;
	private TextView supportNameListView;
	private Button supportButton;
	private Button commentButton;
	private Button deleteButton;
	private GridViewExt imageGridView;
	private ListViewExt commentListView;
	private ImageView digestView;
	private ImageView supportDividerView;
	private RelativeLayout trendLayout;
	private LinearLayout commentLayout;
	private ResizeLinearLayout resizeLayout;
	EditText contentEdit;
	private ImageView faceView;
	private ImageView addView;
	private Button sendButton;
	
	LinearLayout loadLayout;
	LinearLayout errorLayout;
	private Button reloadButton;
	
	/**
	 * Null until a cached copy or a server response is assigned; every click handler that reads it
	 * assumes it has been set.
	 */
	TrendData trend;
	String trendId;
	private String markReadId;
	/**
	 * Set only by startReply from the tapped comment's author and passed to sendComment as the
	 * reply target; stays null until a comment has been chosen.
	 */
	String replyRoleId;
	String replyUid;
	/**
	 * The trend's position in the caller's list, defaulting to 0; it is handed to the comment and
	 * support requests and returned from finish.
	 */
	int position;

	private DeleteConfirmDialog deleteDialog;

	public View goToRecView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.trend_detail_activity);
		
		initViews();
		
		loadTrendDetail();
	}

	private void initViews() {
		// The extras are read before any view work, and markReadId is read only when need_mark is
		// true, so it stays null otherwise.
		Intent intent = getIntent();
		trendId = intent.getStringExtra("id");
		needMark = intent.getBooleanExtra("need_mark", false);
		if (needMark) {
			markReadId = intent.getStringExtra("mark_read_id");
		}
		position = intent.getIntExtra("position", 0);
		
		backButton = (ImageButton) findViewById(R.id.back);
		titleView = (TextView) findViewById(R.id.title);
		avatarView = (ImageView) findViewById(R.id.icon);
		nameView = (TextView) findViewById(R.id.name);
		typeView = (TextView) findViewById(R.id.type);
		imageGridView = (GridViewExt) findViewById(R.id.gridview);
		// Pauses image loading while the grid is scrolled or flung, because both flags are true.
		imageGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		timeView = (TextView) findViewById(R.id.time);
		contentView = (TextView) findViewById(R.id.content);
		supportButton = (Button) findViewById(R.id.support);
		supportDividerView = (ImageView) findViewById(R.id.support_divider);
		commentButton = (Button) findViewById(R.id.comment);
		deleteButton = (Button) findViewById(R.id.delete);
		supportNameListView = (TextView) findViewById(R.id.supprort_name_list);
		commentListView = (ListViewExt) findViewById(R.id.comment_listview);
		digestView = (ImageView) findViewById(R.id.recommend);
		trendLayout = (RelativeLayout) findViewById(R.id.trend_layout);
		commentLayout = (LinearLayout) findViewById(R.id.comment_layout);
		resizeLayout = (ResizeLinearLayout) findViewById(R.id.top_rll);
		contentEdit = (EditText) findViewById(R.id.edit_content);
		faceView = (ImageView) findViewById(R.id.face);
		addView = (ImageView) findViewById(R.id.add);
		sendButton = (Button) findViewById(R.id.btn_send);
		loadLayout = (LinearLayout) findViewById(R.id.load);
		errorLayout = (LinearLayout) findViewById(R.id.error);
		reloadButton = (Button) findViewById(R.id.error_reload);
		goToRecView = findViewById(R.id.go_to_rec);
		orderTypeView = (TextView) findViewById(R.id.order_type);
		orderIdView = (TextView) findViewById(R.id.order_id);
		orderProgressView = (TextView) findViewById(R.id.order_progress);

		ViewUtils.setSecondaryTypeface(new TextView[] { titleView, nameView, typeView, timeView,
				contentView, supportNameListView, supportButton, commentButton,
				contentEdit, sendButton, orderTypeView, orderIdView, orderProgressView, reloadButton });
		
		backButton.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(R.string.trend_detail);
		
		commentAdapter = new CommentListAdapter(this);
		commentListView.setAdapter(commentAdapter);
		
		commentListView.setOnItemClickListener(new CommentItemClickListener(this));
		
		reloadButton.setOnClickListener(this);
		goToRecView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		supportButton.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		faceView.setOnClickListener(this);
		addView.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		trendLayout.setOnTouchListener(this);
		// The resize listener receives this activity so it can react when the keyboard changes the
		// layout's size.
		resizeLayout.setOnResizeListener(new ResizeListener(this));
	}

	@Override
	protected String getContentText(int type) {
		String strContent = contentView.getText().toString();
		return strContent;
	}

	@Override
	public void finish() {
		// When opened with need_mark, the caller is told nothing directly; the message list is
		// asked to refresh only if dataChanged was set.
		if (needMark) {
			if (dataChanged) {
				App.userManager.markMesgRefresh();
			}
		} else {
			// Otherwise a result with code 2 carrying the trend id and list position is set only
			// when resultChanged is true, so the caller can update that one row.
			if (resultChanged) {
				// 数据有改变
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("id", trendId);
				bundle.putInt("position", position);
				intent.putExtras(bundle);
				setResult(2, intent);
			}
		}
		// The result must be set before super.finish, or the caller would not receive it.
		super.finish();
		overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		hideReplyBox();
	}

	private boolean needMark = false;
	boolean dataChanged = false;
	boolean resultChanged = false;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_send:
			// An empty box shows a toast and sends nothing, leaving the reply bar open.
			if(TextUtils.isEmpty(contentEdit.getText())){
				new MessageToast(this, this.getResources().getString(R.string.comment_is_null), Toast.LENGTH_LONG);
				return;
			}
			if (!TextUtils.isEmpty(trend.getId())) {
				DeyiUtils.sendComment(this, trend.getId(), position, replyRoleId, replyUid, contentEdit, new CommentSendCallback(this));
			}
			break;
		case R.id.error_reload:
			retryLoad();
			break;
		case R.id.comment:
			if (App.userManager.isLoggedIn()) {
				// replyPending is set before the bar is opened and cleared at the end of
				// showReplyInput, and the button must be on screen.
				if (commentButton.isShown() && !replyPending) {
					replyPending = true;
					showReplyInput();
				}
			} else {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
			}
			break;
		case R.id.go_to_rec:
			// Opens the author's page with the trend's user uid unless a HomeRecActivity is
			// already in the activity stack.
			if (!ActivityStack.getInstance().containsActivity(HomeRecActivity.class)) {
				Intent uidIntent = new Intent(this, HomeRecActivity.class);
				uidIntent.putExtra("uid", trend.getUser_uid());
				startActivity(uidIntent);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
			}
			break;
		case R.id.support:
			if (App.userManager.isLoggedIn()) {
				if (supportButton.isShown()) {
					hideReplyBox();
					// An is_praised value of "0" means not yet supported. The button's icon and
					// label flip at once, before the request's callback runs; praising sends the
					// trend id, while cancelling sends the praised_id record.
					if(trend.getIs_praised().equals("0")){//点赞
						v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.support));
						supportButton.setCompoundDrawablesWithIntrinsicBounds( R.drawable.support_sel, 0, 0, 0 );
						supportButton.setText("取消");
						if (!TextUtils.isEmpty(trend.getId())) {
							DeyiUtils.praise(this, supportButton, trend.getId(), position, new SupportCallback(this));
						}
					}else{//取消赞
						v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
						supportButton.setCompoundDrawablesWithIntrinsicBounds( R.drawable.support_nor, 0, 0, 0 );
						supportButton.setText("赞");
						if (!TextUtils.isEmpty(trend.getPraised_id())) {
							DeyiUtils.cancelPraise(this, supportButton, trend.getPraised_id(), trendId, position, new CancelSupportCallback(this));
						}
					}
				}
			} else {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
			}
			break;
		case R.id.delete:
			if (App.userManager.isLoggedIn()) {
				if (deleteButton.isShown()) {
					// The dialog is built once and reused on later taps.
					if (deleteDialog == null) {
						deleteDialog = new DeleteConfirmDialog(this, R.style.Dialog, new DeleteConfirmListener(this), R.string.delete_sure);
					}
					deleteDialog.show();
				}
			} else {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
			}
			break;

		default:
			break;
		}
	}
	
	private void retryLoad() {
		// Swaps the error panel for the loading panel before the same read request is sent again.
		loadLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		loadTrendDetail();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.trend_layout:
			hideReplyBox();
			break;
		}
		// Returning false leaves the touch unconsumed, so the layout still handles it after the
		// reply bar closes.
		return false;
	}

	/**
	 * Closes the reply bar and the keyboard, and drops the "@name" hint of a reply.
	 */
	final void hideReplyBox() {
		// Works only while the bar is visible; the keyboard is hidden with the edit box's window
		// token before the bar is removed.
		if (commentLayout.getVisibility() == View.VISIBLE) {
			InputMethodManager inputMethodManager = (InputMethodManager) contentEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
			commentLayout.setVisibility(View.GONE);
			contentEdit.setHint("");
		}
	}

	private void showReplyInput() {
		// The bar must be visible before requestFocus, or the edit box cannot take focus;
		// toggleSoftInput then shows the keyboard.
		commentLayout.setVisibility(View.VISIBLE);
		contentEdit.requestFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) contentEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		replyPending = false;
	}

	/**
	 * Keeps the shared position field as the trend's list position. sendComment, support,
	 * cancelSupport and the result from finish all read this same field.
	 */
	private void startReply(int postion, String roleId, String uid, String name) {
		// These two values are what a later send uses as the reply target; the hint shows "@" plus
		// the comment author's name.
		replyRoleId = roleId;
		replyUid = uid;
		commentLayout.setVisibility(View.VISIBLE);
		contentEdit.requestFocus();
		contentEdit.setHint("@" + name);
		InputMethodManager inputMethodManager = (InputMethodManager) contentEdit.getContext().getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		replyPending = false;
	}

	/**
	 * Returns 2 when no cached copy exists and trend is set to null, and 1 when the copy is under
	 * 2 hours old, in which case the loading panel is hidden. It returns 0 when the copy is older,
	 * leaving the loading panel up after the stale data is drawn.
	 */
	final int fetchTrend() {
		loadLayout.setVisibility(View.VISIBLE);
		Type trendType = new TrendTypeToken(this).getType();
		
		// The cache key is the read URL with the trend id appended, for example id "42" gives a
		// key ending in "read_streamId_42".
		trend = (TrendData) App.userManager.getObject(new StringBuffer().append(
				"https://api.homeapp.example/apiv1/stream/read_streamId_").append(trendId).toString(), trendType);
		
		if (trend != null) {
			refreshViews();
			if (DateUtils.isOlderThanHours(trend.getTimeTag(), 2)) {
				return 0;
			} else {
				loadLayout.setVisibility(View.GONE);
				return 1;
			}
		}
		return 2;
	}
	
	private void loadTrendDetail() {
		RequestParams params = new RequestParams();
		// The server gets the current user's role and uid with the trend id; the response is
		// handled by ReadTrendCallback.
		params.addBodyParameter("roleid", App.userManager.getRoleId());
		params.addBodyParameter("uid", App.userManager.getUid());
		params.addBodyParameter("id", trendId);
		BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.homeapp.example/apiv1/stream/read", params, new ReadTrendCallback(this));
	}

	final void markAsRead() {
		// 标记为已读
		if (needMark) {
			RequestParams markParams = new RequestParams();
			markParams.addBodyParameter("id", markReadId);
			markParams.addBodyParameter("roleid", App.userManager.getRoleId());
			markParams.addBodyParameter("uid", App.userManager.getUid());
			BaseApplication.httpUtils.send(this, HttpRequest.HttpMethod.POST, "https://api.homeapp.example/apiv1/notify/markasread", markParams, new MarkReadCallback(this));
		}
	}

	final void refreshViews() {
		bindTrend(false);
	}

	private void bindTrend(boolean bind) {
		// 显示动态信息
		if (trend.getIs_digest().equals("0")) {
			digestView.setVisibility(View.GONE);
		} else {
			digestView.setVisibility(View.VISIBLE);
		}

		nameView.setText(trend.getUsername());
		// 显示用户头像
		ImageLoader2.displayAvatar(avatarView, trend.getAvatar_url(), trend.getRoleid());
		// 显示用户角色
		ImageLoader2.setRoleLabel(typeView, trend.getRoleid());
		// roleid must be numeric, or parseInt throws NumberFormatException.
		int type = Integer.parseInt(trend.getRoleid());
		switch (type) {
		// For role 1, the post's own author sees delete in place of support. The contract line
		// shows the design order if it has a non-empty id, falls back to the deploy order, and
		// otherwise keeps its previous text.
		case 1:
			if (trend.getUid().equals(App.userManager.getUid())) {
				deleteButton.setVisibility(View.VISIBLE);
				supportButton.setVisibility(View.INVISIBLE);
			} else {
				deleteButton.setVisibility(View.INVISIBLE);
				supportButton.setVisibility(View.VISIBLE);
			}
			String design_order_id = trend.getDesign_order_id();
			if (design_order_id != null && !design_order_id.equals("")) {
				orderTypeView.setText("设计合同：");
				orderIdView.setText(trend.getDesign_order_id());
				orderProgressView.setText(trend.getDesign_order_progress());
			} else {
				String deploy_order_id = trend.getDeploy_order_id();
				if (deploy_order_id != null && !deploy_order_id.equals("")) {
					orderTypeView.setText("施工合同：");
					orderIdView.setText(trend.getDeploy_order_id());
					orderProgressView.setText(trend.getDeploy_order_progress());
				}
			}
			if (goToRecView != null) {
				goToRecView.setVisibility(View.GONE);
			}
			break;
		// Role 2 always shows the design contract and role values other than 1 and 2 show the
		// deploy contract; both also show the link to the author's page.
		case 2:
			deleteButton.setVisibility(View.INVISIBLE);
			supportButton.setVisibility(View.VISIBLE);
			orderTypeView.setText("设计合同：");
			orderIdView.setText(trend.getDesign_order_id());
			orderProgressView.setText(trend.getDesign_order_progress());
			goToRecView.setVisibility(View.VISIBLE);
			break;
		default:
			deleteButton.setVisibility(View.INVISIBLE);
			supportButton.setVisibility(View.VISIBLE);
			orderTypeView.setText("施工合同：");
			orderIdView.setText(trend.getDeploy_order_id());
			orderProgressView.setText(trend.getDeploy_order_progress());
			goToRecView.setVisibility(View.VISIBLE);
			break;
		}

		//订单进度+动态内容
		StringBuffer contentText = new StringBuffer()
				.append(trend.getRoleid().equals(String.valueOf(3)) ? trend.getDeploy_order_progress()
				: trend.getDesign_order_progress()).append(trend.getContent());
		contentView.setText(contentText);
		
		// 显示图片信息
		ImageGridAdapter igAdapter = (ImageGridAdapter) imageGridView.getAdapter();
		// The image adapter is rebuilt only when its key differs from trend.toString(), so a
		// rebind with the same trend keeps the loaded grid.
		if (igAdapter == null || !igAdapter.getKey().equals(trend.toString())) {
			igAdapter = new ImageGridAdapter(this, trend.getImages(), trend.toString());
			imageGridView.setAdapter(igAdapter);
		}
		imageGridView.setOnItemClickListener(new ImageItemClickListener(this));
		// 显示时间
		String createTime = trend.getCreate_time();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		Date date = null;
		try {
			// The create time must match "yyyy-MM-dd HH:mm:ss"; if it fails to parse, the time
			// view keeps its previous text.
			date = sdf.parse(createTime);
			timeView.setText(DateUtils.getRelativeTimeFromDate(date, this));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 是否已点赞
		if (trend.getIs_praised().equals("0")) {
			supportButton.setCompoundDrawablesWithIntrinsicBounds( R.drawable.support_nor, 0, 0, 0 );
			supportButton.setText("赞");
		} else {
			supportButton.setCompoundDrawablesWithIntrinsicBounds( R.drawable.support_sel, 0, 0, 0 );
			supportButton.setText("取消");
		}
		// 点赞列表
		if (trend.getSupports_num() == 0) {
			supportNameListView.setVisibility(View.GONE);
		} else {
			supportNameListView.setText(trend.getSupportsString());
			supportNameListView.setVisibility(View.VISIBLE);
		}

		//评论列表
		if (trend.getComments_num() == 0) {
			commentListView.setVisibility(View.GONE);
		} else {
			commentListView.setAdapter(new CommentListAdapter(this, trend.getComments()));
			commentListView.setVisibility(View.VISIBLE);
		}
		// The divider between supports and comments shows only when both counts are nonzero.
		if (trend.getSupports_num() == 0 || trend.getComments_num() == 0) {
			supportDividerView.setVisibility(View.GONE);
		} else {
			supportDividerView.setVisibility(View.VISIBLE);
		}
	}
	
	void onCommentItemClick(AdapterView<?> parent, View view, int postion, long id){
		// Both the isLast check and the adapter lookup below use the same index, so the adapter's
		// items must be in the same order as trend.getComments().
		if (this.trend.getComments().get(postion).getIsLast()) {
			if (!ActivityStack.getInstance().containsActivity(TrendDetailActivity.class)) {
				Intent detailIntent = new Intent(this, TrendDetailActivity.class);
				detailIntent.putExtra("id", this.trend.getId());
				detailIntent.putExtra("position", postion);
				startActivity(detailIntent);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
			}
		} else {
			if (App.userManager.isLoggedIn()) {
				if (commentButton.isShown()) {
					CommentData comment = ((CommentData) commentListView.getAdapter().getItem(postion));
					// 不能回复自己
					if (App.userManager.getUid().equals(comment.getUid())) {
						if (!ActivityStack.getInstance().containsActivity(TrendDetailActivity.class)) {
							Intent detailIntent = new Intent(this, TrendDetailActivity.class);
							detailIntent.putExtra("id", this.trend.getId());
							detailIntent.putExtra("position", postion);
							startActivity(detailIntent);
							overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
						}
					} else {
						// 回复该评论
						startReply(postion, comment.getRoleid(), comment.getUid(), comment.getUsername());
					}
				}
			} else {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
			}
		}
	}
	
	CommentHandler commentHandler = new CommentHandler();
	/**
	 * Guards the comment button; set in onClick and cleared by showReplyInput and startReply.
	 */
	boolean replyPending = false;

	@SuppressLint("HandlerLeak")
	class CommentHandler extends Handler {

		private CommentHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 1:
				// A what of 1 with an arg1 of 1 marks a successful send: the bar closes and the
				// hint is cleared. Any other message changes nothing here.
				if (msg.arg1 == 1) {
					// 成功
					commentLayout.setVisibility(View.GONE); //恢复到原有样式
					contentEdit.setHint(""); //恢复默认提示
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	}

}
