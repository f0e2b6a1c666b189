/*
 * Shows a dialog where the user types a remark and posts it to the diary API. It either creates a
 * new entry or edits an existing one, depending on the constructor flag. Callers set the request
 * fields through the setters before showing it. The confirm button runs submit(), which swaps the
 * text box for a spinning loader and sends a POST through the shared xUtils client. The reply
 * callback restores the box, shows a toast, tells the CollectListener and closes the dialog.
 */
package com.mivara.deyijia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.util.ViewUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class AddDiaryDialog extends Dialog{
	private Button confirmButton;
	private EditText remarkEdit;
	private TextView titleView;
	/**
	 * imageUrl, ownerRoleId and ownerUid start as "", so a create request sends empty values when
	 * their setters were never called. avatarUrl and uniformLoc start null, so submit leaves them
	 * out of the request.
	 */
	private String initialRemark, imageUrl = "", id, ownerRoleId = "", ownerUid = "", avatarUrl, uniformLoc;
	private CollectListener listener;
	private int diaryIndex;
	private ImageView loadingView;
	private Context context;
	/**
	 * Only the three-argument constructor sets this, so every other constructor builds a create
	 * dialog.
	 */
	private boolean isEdit;
	
	public AddDiaryDialog(Context ctx) {
		super(ctx);
		context = ctx;
	}
	
	public AddDiaryDialog(Context ctx, int theme) {
		this(ctx, theme, false);
	}
	
	public AddDiaryDialog(Context ctx, int theme, boolean isEdit) {
		super(ctx, theme);
		this.isEdit = isEdit;
		context = ctx;
	}

	public AddDiaryDialog(Context ctx, boolean cancelable,
			OnCancelListener cancelListener) {
		super(ctx, cancelable, cancelListener);
		context = ctx;
	}
	
	/**
	 * Fires after any reply that reaches onSuccess, whether the body meant success or not, with
	 * the index from setDiaryIndex and the remark text as sent.
	 */
	public interface CollectListener {
		public void onCollected(int diaryIndex, String remark);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_diary_dialog);
		
		titleView = (TextView) findViewById(R.id.title);
		remarkEdit = (EditText) findViewById(R.id.remark);
		confirmButton = (Button) findViewById(R.id.confirm);
		loadingView = (ImageView) findViewById(R.id.loading);

		ViewUtils.setSecondaryTypeface(new TextView[]{titleView, remarkEdit, confirmButton});
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loader is visible only while a request is in flight, so a second tap during
				// that time cannot post a duplicate.
				if (loadingView.isShown()) {
					return;
				}
				submit();
			}
		});
	}
	
	/**
	 * Sends "content" in both modes. Edit mode adds the diary id. Create mode adds the image,
	 * owner and current-user ids taken from App.userManager. The two modes post to different
	 * endpoints.
	 */
	private void submit() {
		remarkEdit.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.updating);  
        loadingView.startAnimation(animation);
        
        RequestParams params = new RequestParams();
        params.addBodyParameter("content", remarkEdit.getText().toString());
        String url = "";
        if (isEdit) {
        	params.addBodyParameter("id", id);
        	url = "https://api.example/apiv1/diary/edit";
        } else {
			params.addBodyParameter("image_url", imageUrl);
			params.addBodyParameter("owner_role_id", ownerRoleId);
			params.addBodyParameter("owner_uid", ownerUid);
			params.addBodyParameter("role_id", App.userManager.getRoleId());
			params.addBodyParameter("uid", App.userManager.getUid());
			url = "https://api.example/apiv1/diary/create";
        }
        
        // TextUtils.isEmpty treats null and "" alike, so these optional fields are sent only when
        // a setter gave them real text, in either mode.
        if (!TextUtils.isEmpty(uniformLoc)) {
        	params.addBodyParameter("uniform_loc", uniformLoc);
        }
        if (!TextUtils.isEmpty(avatarUrl)) {
        	params.addBodyParameter("avatar_url", avatarUrl);
        }
		BaseApplication.httpUtils.send(context, HttpRequest.HttpMethod.POST, url, 
				params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException response, String errorMsg) {
				remarkEdit.setVisibility(View.VISIBLE);
				loadingView.clearAnimation();
				loadingView.setVisibility(View.GONE);
				
				// Without a server reply there is no error body to parse
				if (errorMsg == null || errorMsg.contains("java.net.UnknownHostException") ||
						errorMsg.contains("timed out")) {
					// This returns before the JSON parse below, which needs a server body to work
					// on.
					new MessageToast(context, 
						context.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
					return;
				}
				
				// A server-side error is expected to carry a JSON body shaped like ErrorData,
				// whose message is shown to the user.
				Gson gson = new Gson();
				Type type = new TypeToken<ErrorData>(){}.getType();
				try {
					ErrorData errorData = gson.fromJson(response.getResult(), type);
					new MessageToast(context, errorData.error.getMessage(),
							Toast.LENGTH_LONG);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("login err--" + response.getResult());
					new MessageToast(context, 
						context.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				remarkEdit.setVisibility(View.VISIBLE);
				loadingView.clearAnimation();
				loadingView.setVisibility(View.GONE);
	        	
	        	// Success is judged only by the exact body "[1]"; any other text, such as "[0]" or
	        	// "", gets the failure toast, but the listener still runs and the dialog still
	        	// closes.
	        	if (result.result.equals("[1]")) {
	        		new MessageToast(context, "收藏成功", Toast.LENGTH_LONG);
	        	} else {
	        		new MessageToast(context, "收藏失败", Toast.LENGTH_LONG);
	        	}
	        	
	        	if (listener != null) {
	        		// The edit box still holds the submitted text here, because submit only hid it
	        		// and never cleared it.
	        		listener.onCollected(diaryIndex, remarkEdit.getText().toString());
	        	}
	        	dismiss();
			}
		});
	}
	
	@Override
	public void show() {
		super.show();
		// The remark is applied after super.show(), because on first show that call runs onCreate,
		// which creates remarkEdit. The cursor is placed at the end, so "abc" gives selection 3.
		if (initialRemark != null) {
			remarkEdit.setText(initialRemark);
			remarkEdit.setSelection(initialRemark.length());
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Clearing here means a later show without a new setInitialRemark leaves whatever text the
		// box already holds.
		initialRemark = null;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setListener(CollectListener listener) {
		this.listener = listener;
	}
	
	public void setInitialRemark(String remark) {
		this.initialRemark = remark;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOwnerRoleId(String ownerRoleId) {
		this.ownerRoleId = ownerRoleId;
	}

	public void setOwnerUid(String ownerUid) {
		this.ownerUid = ownerUid;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setDiaryIndex(int diaryIndex) {
		this.diaryIndex = diaryIndex;
	}

	public void setUniformLoc(String uniformLoc) {
		this.uniformLoc = uniformLoc;
	}

}
