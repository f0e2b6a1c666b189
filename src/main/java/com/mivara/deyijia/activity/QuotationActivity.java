/*
 * Final step of a price inquiry: the user picks a preferred contact time and submits, or instead
 * calls, chats with customer service, or opens WeChat or QQ pages. The inquiry id and requirement
 * text come from the launching intent. submitInquiry posts them to the inquiry edit endpoint with
 * the chosen time appended and hands the reply to InquireEditCallBack. The time checkbox is both
 * the drop-down trigger and the store of the choice: its text is what gets submitted, and it is
 * unchecked when the popup closes.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.http.client.HttpRequest;
import com.mivara.deyijia.App;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.MessageToast;
import com.mivara.deyijia.widget.StringDropDownPopWindow;

import java.util.ArrayList;
import com.lidroid.xutils.http.RequestParams;

public class QuotationActivity extends BaseActivity implements
                View.OnClickListener, PopupWindow.OnDismissListener, StringDropDownPopWindow.StringSelectListener {
        private TextView titleView;// 标题
        private TextView timeNoticeView;// 时间提醒
        private TextView wxView;// 扫描二维码关注微信
        private TextView qqView;// 关注客服qq
        private TextView phoneView;
        private TextView describeView;// 描述....
        private Button yesButton;// 是
        private Button consultButton;// 先咨询一下设计师
        private ImageButton backButton;// 返回退出
        private ImageButton callButton;// 一键通话

        private CheckBox timeCheckBox;// 时间选择
        View loadingView;
        private View wxContent;// 整个微信
        private View qqContent;// 整个qq
        private StringDropDownPopWindow timePopup;// 时间选择器
        /**
         * Four fixed options built in onCreate; the first one is also the default text of the time
         * box.
         */
        private ArrayList<String> timeOptions; // 时间选项
        /**
         * Taken from the "id" extra and posted as the "id" form field.
         */
        private String inquiryId;// 询价id
        /**
         * Taken from the "requirement" extra and used as the start of the submitted requirement
         * text.
         */
        private String requirement;// 询价的本身数据

        /**
         * Simple class name of the running activity.
         */
        public String tag = getClass().getSimpleName();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.quotation_activity);
                initViews();

                timeOptions = new ArrayList<String>();
                timeOptions.add("尽快联系我");
                timeOptions.add("周末联系我");
                timeOptions.add("中午联系我");
                timeOptions.add("晚上联系我");
                // This default is what gets submitted if the user never opens the picker.
                timeCheckBox.setText("尽快联系我");

                inquiryId = getIntent().getStringExtra("id");
                requirement = getIntent().getStringExtra("requirement");
        }

        @Override
        protected void onPause() {
                super.onPause();
                // Closes the drop-down whenever the screen leaves the foreground.
                if (timePopup != null && timePopup.isShowing()) {
                        timePopup.dismiss();
                }
        }

        private void initViews() {
                loadingView = findViewById(R.id.load);
                // The loading overlay stays hidden until a submit starts.
                loadingView.setVisibility(View.GONE);
                backButton = (ImageButton) findViewById(R.id.back);
                callButton = (ImageButton) findViewById(R.id.call);

                titleView = (TextView) findViewById(R.id.title);
                timeNoticeView = (TextView) findViewById(R.id.time_notice);
                timeCheckBox = (CheckBox) findViewById(R.id.time);
                wxView = (TextView) findViewById(R.id.wx);
                qqView = (TextView) findViewById(R.id.qq);
                qqContent = findViewById(R.id.qq_content);
                phoneView = (TextView) findViewById(R.id.phone_num);
                describeView = (TextView) findViewById(R.id.describe);
                yesButton = (Button) findViewById(R.id.yes);
                consultButton = (Button) findViewById(R.id.consult);
                wxContent = findViewById(R.id.wx_content);
                ViewUtils.setSecondaryTypeface(new TextView[]{titleView,
                                timeNoticeView, timeCheckBox, wxView, qqView,
                                phoneView, describeView, yesButton,
                                consultButton});

                titleView.setText(R.string.quotation);
                titleView.setVisibility(View.VISIBLE);

                backButton.setVisibility(View.VISIBLE);

                // 监听事件
                qqContent.setOnClickListener(this);
                wxContent.setOnClickListener(this);
                backButton.setOnClickListener(this);
                callButton.setOnClickListener(this);

                timeCheckBox.setOnClickListener(this);

                yesButton.setOnClickListener(this);
                consultButton.setOnClickListener(this);
        }

        @Override
        public void finish() {
                super.finish();
                overridePendingTransition(R.anim.no_ani,
                                R.anim.slide_out_to_right);
        }

        @Override
        public void onBackPressed() {
                super.onBackPressed();
        }

        @Override
        public void onClick(View v) {
                switch (v.getId()) {
                case R.id.yes:
                        // 提交询价申请
                        submitInquiry();
                        break;
                // 打电话
                case R.id.call:
                        // ACTION_CALL dials App.servicePhone straight away without the dialer's
                        // confirmation and needs the call-phone permission.
                        Intent phoneIntent = new Intent("android.intent.action.CALL",
                                        Uri.parse("tel:" + App.servicePhone));
                        startActivity(phoneIntent);
                        break;
                // 退出
                case R.id.back:
                        finish();
                        break;
                // 电话时间
                case R.id.time:
                        // Built on the first tap and reused; it receives the checkbox, the options
                        // and this activity as both select and dismiss listener.
                        if (timePopup == null) {
                                timePopup = new StringDropDownPopWindow(
                                                QuotationActivity.this,
                                                timeCheckBox, timeOptions,
                                                QuotationActivity.this, this);
                        }
                        timePopup.showDropDown(timeCheckBox);
                        break;
                // 咨询设计师
                case R.id.consult:
                        // 跳转到一对一界面
                        Intent chatIntent = new Intent(QuotationActivity.this,
                                        ChatMessageActivity.class);
                        // The chat opens with the service account's role id and uid from App.
                        chatIntent.putExtra("roleid", App.serviceRoleId);
                        chatIntent.putExtra("uid", App.serviceUid);
                        startActivity(chatIntent);
                        overridePendingTransition(
                                        R.anim.slide_in_from_right,
                                        R.anim.no_ani);

                        break;

                case R.id.wx_content:
                        // Opens a fixed article address in WebViewActivity through the "url"
                        // extra.
                        Intent intent = new Intent(QuotationActivity.this,
                                        WebViewActivity.class);
                        // 交换信息
                        intent.putExtra(
                                        "url",
                                        "http://mp.weixin.qq.com/s?__biz=YOUR_WECHAT_BIZ_ID&mid=YOUR_ARTICLE_MID&idx=1&sn=YOUR_ARTICLE_SN&scene=4#wechat_redirect");
                        // 跳转
                        startActivity(intent);
                        overridePendingTransition(
                                        R.anim.slide_in_from_right,
                                        R.anim.no_ani);
                        break;
                case R.id.qq_content:
                        // QQ deep link. If no installed app handles it, startActivity throws, and
                        // the catch shows a toast instead of crashing.
                        Intent qqIntent = new Intent();
                        qqIntent.setData(Uri
                                        .parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DYOUR_QQ_GROUP_KEY"));
                        try {
                                startActivity(qqIntent);
                        } catch (Exception e) {
                                new MessageToast(
                                                QuotationActivity.this,
                                                "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT);
                        }
                        break;

                }

        }

        @Override
        public void onDismiss() {
                // Unchecks the time box when the popup closes, so its checked state tracks whether
                // the popup is open.
                timeCheckBox.setChecked(false);
        }

        @Override
        public void onItemSelected(String time) {
                // The chosen text is stored on the checkbox, where submitInquiry reads it.
                timeCheckBox.setText(time);
        }

        @Override
        public void onItemPositionSelected(String time, int position) {
        }

        // 提交询价要求
        private void submitInquiry() {
                // Shows the loading overlay; nothing here hides it again.
                loadingView.setVisibility(View.VISIBLE);
                RequestParams params = new RequestParams();
                params.addBodyParameter("id", inquiryId);
                // Appends the contact time to the original requirement. For example, "R" with
                // 周末联系我 becomes "R/方便联系时间段：周末联系我".
                StringBuffer buffer = new StringBuffer(requirement);
                buffer.append("/")
                                .append("方便联系时间段：")
                                .append(timeCheckBox.getText());
                params.addBodyParameter("requirement", buffer.toString());
                BaseApplication.httpUtils
                                .send(this,
                                                HttpRequest.HttpMethod.POST,
                                                "https://api.example/apiv1/inquire/edit",
                                                params, new InquireEditCallBack(this));
        }
}
