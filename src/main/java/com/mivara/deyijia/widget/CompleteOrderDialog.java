/*
 * Shows a confirmation dialog for finishing an order and, once the user confirms, posts the order
 * id with the current user's role id and uid to a finish-order endpoint. Callers set title, detail
 * (a date-time string) and orderId before the dialog is first shown, because onCreate reads title
 * and detail only once to build the highlighted message. Pressing confirm hides the buttons, waits
 * 400 ms and then calls finishOrder, which spins animView while the request runs. While animView
 * is shown, both buttons ignore clicks. On success the finish listener runs and the dialog closes;
 * on failure the buttons come back and a toast explains the error.
 */
package com.mivara.deyijia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.util.DateUtils;
import com.mivara.deyijia.util.ViewUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 *  对话框
 */
public class CompleteOrderDialog extends Dialog {
    /**
     * Kept for loading resources and animations, for the HTTP send, and for the toasts shown in
     * the callbacks.
     */
    private Context context;
    /**
     * Empty by default, so an unset title gives an empty orange span instead of the text "null".
     */
    private String title = "";
    private String detail = "";
    private int statusCode;
    /**
     * Its visibility acts as the busy flag. It becomes visible in finishOrder and is hidden again
     * by either callback.
     */
    private ImageView animView;
    private View finishBtnLayout;
    private OnFinishListener finishListener;
    private  String orderId;

    public CompleteOrderDialog(Context context) {
        super(context);
        this.context = context;
    }

    public CompleteOrderDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context=context;
    }

    /**
     * The only constructor that stores a finish listener. The theme is a style resource passed
     * straight to Dialog.
     */
    public CompleteOrderDialog(Context context, int theme, OnFinishListener listener) {
        super(context, theme);
        this.context=context;
        this.finishListener =listener;
    }

    public interface OnFinishListener{
        void onFinish();
    }

    public String getDetail() {
        return detail;
    }

    public String getTitle() {
        return title;
    }
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complete_dialog);
        TextView content = (TextView) findViewById(R.id.content1);
        finishBtnLayout = findViewById(R.id.finish_btn_ll);
        TextView cancel = (TextView) findViewById(R.id.cancel);
        TextView confirm= (TextView) findViewById(R.id.confirm);
        animView = (ImageView) findViewById(R.id.anim_view_ed1);

        ViewUtils.setSecondaryTypeface(content, cancel, confirm);

        String time = "";

        // The detail is formatted to month and day only when DateUtils accepts it as a date-time.
        // Otherwise the time span stays empty.
        if(!DateUtils.isEmptyOrInvalidDateTime(detail)){
            time =  DateUtils.formatMonthDay(detail);
        }

        // finish_order_info receives five format arguments in this order: the title in an orange
        // font tag, a break pair, the time in an orange font tag, and two more break pairs.
        // Html.fromHtml then turns the tags into styled text.
        content.setText(Html.fromHtml(context.getResources().getString(R.string.finish_order_info, "<font color=\"#ff6300\">" + title + "</font>", "<br><br>","<font color=\"#ff6300\">" + time + "</font>", "<br><br>","<br><br>")));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown is true only while a request is in flight, so cancelling mid-request is
                // blocked.
                if (animView.isShown()) {
                    return;
                }
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animView.isShown()) {
                    return;
                }
                // The buttons are hidden at once so that a second tap cannot queue another delayed
                // call during the 400 ms wait. finishOrder hides them again, which does no harm.
                finishBtnLayout.setVisibility(View.GONE);
                // The Handler is created inside the click on the main thread, so finishOrder runs
                // on that thread after the 400 ms delay.
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        finishOrder();
                        return true;
                    }
                }).sendEmptyMessageDelayed(0, 400);
            }
        });
    }

    /**
     * Must run on the UI thread, because it changes views before handing the POST to httpUtils.
     * The send completes asynchronously through the callback below.
     */
    private void finishOrder() {
        finishBtnLayout.setVisibility(View.GONE);
        animView.setVisibility(View.VISIBLE);
        Animation refreshAnim = AnimationUtils.loadAnimation(context, R.anim.updating);
        animView.startAnimation(refreshAnim);
        RequestParams params=new RequestParams();
        params.addBodyParameter("order_id", orderId);
        params.addBodyParameter("roleid", App.userManager.getRoleId());
        params.addBodyParameter("uid", App.userManager.getUid());

        BaseApplication.httpUtils.send(context, HttpRequest.HttpMethod.POST, "https://shop.example/apiv1/order/finishorder", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException httpResponse, String s) {
                finishBtnLayout.setVisibility(View.VISIBLE);
                animView.clearAnimation();
                animView.setVisibility(View.GONE);
                // A null message, an unknown host or a timeout skips JSON parsing and shows the
                // generic connection toast. Any other failure tries to read the response result as
                // ErrorData and show its message.
                if (s != null && !s.contains("java.net.UnknownHostException") && !s.contains("timed out")) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ErrorData>() {
                    }.getType();
                    try {
                        ErrorData errorData = gson.fromJson(httpResponse.getResult(), type);
                        new MessageToast(context, errorData.error.getMessage(), Toast.LENGTH_LONG);
                    } catch (Exception e) {
                        e.printStackTrace();
                        new MessageToast(context, context.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                    }
                    return;
                }
                new MessageToast(context, context.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
            }

            @Override
            public void onSuccess(ResponseInfo<String> stringHttpResponse) {
                // onFinish runs before dismiss. An exception from it, including a null
                // finishListener from the first two constructors, is caught and shown as a parse
                // error, and the dialog is then dismissed.
                try {
                    animView.clearAnimation();
                    animView.setVisibility(View.GONE);
                    finishListener.onFinish();
                    dismiss();
                }catch (Exception ex){
                    ex.printStackTrace();
                    new MessageToast(context, context.getResources().getString(R.string.pars_data_error), Toast.LENGTH_LONG);
                    dismiss();
                }
            }
        });
    }
    @Override
    public void show() {
        // Cancelable is forced off on every show, which also overrides the flag passed to the
        // second constructor. Only the buttons or the request outcome close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        super.show();
    }
}
