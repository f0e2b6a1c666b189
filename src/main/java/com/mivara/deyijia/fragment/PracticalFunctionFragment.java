/*
 * Shows a fixed menu of decoration tools and services, each of which opens a destination when
 * tapped. onCreateView inflates the layout once, binds the views through bindViews, and returns
 * the same cached root on every later call. onClick routes by view id to one of four kinds of
 * target: an app scheme handled by AppUtil, a web page through DeyiUtils, a direct activity start
 * that is skipped when ActivityStack already holds that activity, or a tab switch on HomeActivity.
 * checkGiftApplied posts the user id to a server and then either opens the gift screen or shows a
 * toast, depending on the response.
 */
package com.mivara.deyijia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.DepAndDesActivity;
import com.mivara.deyijia.activity.GiftStratActivity;
import com.mivara.deyijia.activity.HomeActivity;
import com.mivara.deyijia.activity.LoginActivity;
import com.mivara.deyijia.activity.PinterestActivity;
import com.mivara.deyijia.base.BaseApplication;
import com.mivara.deyijia.base.BaseFragment;
import com.mivara.deyijia.data.ErrorData;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.MessageToast;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;

import java.lang.reflect.Type;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class PracticalFunctionFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Inflated in the first onCreateView and kept for the fragment's life, so every view field
     * below is bound only once.
     */
    private View rootView;
    private LayoutInflater layoutInflater;

    private LinearLayout topLayout;

    private LinearLayout iDecorateLayout;
    private TextView iDecorateTitleText;
    private TextView iDecorateInfoText;

    private LinearLayout startLayout;
    private TextView firstServiceText;
    private TextView secondServiceText;
    private TextView thirdServiceText;
    private TextView fourthServiceText;
    private TextView topServiceText;
    private LinearLayout examineLayout;

    private TextView bottomToolText;
    private LinearLayout tool2Layout ;
    private LinearLayout tool3Layout ;


    /**
     * Each service row has a clickable layout and a separate text view; the layout takes the tap,
     * and the text view only gets the typeface.
     */
    private TextView publicWelfareText;
    private View publicWelfareLayout;

    private View freeTextLayout;
    private TextView freeText;

    private View securityTextLayout ;
    private TextView securityText;

    /**装修攻略*/
    private TextView strategyText;
    /**装修日记*/
    private TextView aDiaryText ;
    private TextView beautifulText;
    private TextView constructionText ;
    private TextView stylistText ;
    private TextView marketText;

    /**
     * Must run after rootView is inflated, because every lookup goes through it.
     */
    private void bindViews() {
        topLayout=(LinearLayout) rootView.findViewById(R.id.top_layout);
        iDecorateLayout=(LinearLayout) rootView.findViewById(R.id.i_decorate_layout);
        startLayout=(LinearLayout) rootView.findViewById(R.id.start_layout);
        examineLayout=(LinearLayout) rootView.findViewById(R.id.examine_layout);

        tool2Layout=(LinearLayout) rootView.findViewById(R.id.tool_2);
        tool3Layout=(LinearLayout) rootView.findViewById(R.id.tool_3);

        iDecorateTitleText=(TextView) rootView.findViewById(R.id.i_decorate_layout_tv);
        iDecorateInfoText=(TextView) rootView.findViewById(R.id.i_decorate_layout_info);
        firstServiceText=(TextView) rootView.findViewById(R.id.text5);
        secondServiceText=(TextView) rootView.findViewById(R.id.text6);
        thirdServiceText=(TextView) rootView.findViewById(R.id.text7);
        fourthServiceText=(TextView) rootView.findViewById(R.id.text8);
        topServiceText=(TextView) rootView.findViewById(R.id.top_service_text);

        bottomToolText=(TextView) rootView.findViewById(R.id.bottom_tool_text);

        publicWelfareText=(TextView) rootView.findViewById(R.id.public_welfare_text_tv);
        publicWelfareLayout=rootView.findViewById(R.id.public_welfare_layout);
        freeTextLayout=rootView.findViewById(R.id.free_text_layout);
        freeText=(TextView) rootView.findViewById(R.id.free_text_tv);
        securityText=(TextView) rootView.findViewById(R.id.security_text_tv);
        securityTextLayout=rootView.findViewById(R.id.security_text_layout);

        strategyText=(TextView) rootView.findViewById(R.id.strategy_text);
        aDiaryText=(TextView) rootView.findViewById(R.id.a_diary_text);
        beautifulText=(TextView) rootView.findViewById(R.id.beautiful_text);
        constructionText=(TextView) rootView.findViewById(R.id.construction_text);
        stylistText=(TextView) rootView.findViewById(R.id.stylist_text);
        marketText=(TextView) rootView.findViewById(R.id.market_text);




        // Every text view in this array gets the secondary typeface, including the six text
        // entries that are also tap targets.
        ViewUtils.setSecondaryTypeface(new TextView[]{
                iDecorateTitleText,
                iDecorateInfoText,
                firstServiceText,
                secondServiceText,
                thirdServiceText,
                fourthServiceText,
                topServiceText,
                bottomToolText,
                publicWelfareText,
                freeText,
                securityText,
                strategyText,
                aDiaryText,
                beautifulText,
                constructionText,
                stylistText,
                marketText

                }
        );


        // Twelve views are registered here, and each has a matching case in onClick; a view that
        // is not registered never reaches it.
        iDecorateLayout.setOnClickListener(this);
        startLayout.setOnClickListener(this);
        examineLayout.setOnClickListener(this);
        publicWelfareLayout.setOnClickListener(this);
        freeTextLayout.setOnClickListener(this);
        securityTextLayout.setOnClickListener(this);
        strategyText.setOnClickListener(this);
        aDiaryText.setOnClickListener(this);
        beautifulText.setOnClickListener(this);
        constructionText.setOnClickListener(this);
        stylistText.setOnClickListener(this);
        marketText.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null){
            // The inflater and root are stored only on the first call; later calls reuse them
            // without inflating again.
            layoutInflater = inflater;
            rootView = inflater.inflate(R.layout.fragment_practical_function, null);
            bindViews();
            initData();
        }
        // the cached root view may still be attached to a previous container
        ViewGroup vg = (ViewGroup) rootView.getParent();
        if (vg != null){
            vg.removeView(rootView);
        }
        return rootView;
    }

    private void initData() {
    }

    private void checkGiftApplied() {
    	
    	  // The current uid is sent as the user_uid body parameter of a POST request.
    	  RequestParams params = new RequestParams();
          params.addBodyParameter("user_uid",App.userManager.getUid());
          BaseApplication.httpUtils.send(getActivity(), HttpRequest.HttpMethod.POST, "https://service.example/apiv1/gift-intention/isGiftApplied", params, new RequestCallBack<String>(){
              @Override
              public void onFailure(HttpException errorEntity, String msg) {
                  // A null message, an unknown host or a timeout counts as a connection failure
                  // and shows the generic connection message; any other failure is read as an
                  // ErrorData JSON body.
                  if(msg==null||msg.contains("java.net.UnknownHostException")||msg.contains("timed out")){
                      new MessageToast(getActivity(), getResources().getString(R.string.failed_service_connect), Toast.LENGTH_LONG);
                  }else{
                      com.google.gson.Gson gson = new com.google.gson.Gson();
                      Type type = new TypeToken<ErrorData>(){}.getType();
                      ErrorData errorData = null;
                      // Any exception while parsing or reading the message falls back to the
                      // JSON-error toast, including a body that parses to null.
                      try {
                          errorData = gson.fromJson(errorEntity.getResult(), type);
                          new MessageToast(getActivity(), errorData.error.getMessage(), Toast.LENGTH_LONG);
                      } catch (Exception e) {
                          e.printStackTrace();
                          new MessageToast(getActivity(), getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_LONG);
                      }
                  }
              }

              @Override
              public void onSuccess(ResponseInfo<String> responseInfo) {
                  // Only a body exactly equal to the literal [0] opens the gift start screen; any
                  // other body shows the fixed message toast instead.
                  if(responseInfo.result.equals("[0]")){
                      Intent intent = new Intent(getActivity(), GiftStratActivity.class);
                      startActivity(intent);
                      getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                  }else{
                      new MessageToast(getActivity(), "您已经申请过开工有礼", Toast.LENGTH_LONG);
                  }
              }
          });
    }

    @Override
    public void onClick(View v) {
        // Every case leaves the switch with break, including the early exits taken when the target
        // activity is already on the stack.
        switch (v.getId()) {
            //准备装修
            case R.id.i_decorate_layout:
                AppUtil.handleAppScheme(getActivity(), AppUtil.SCHEME_PREPARE_TO_DECORATE);
                break;
            case R.id.start_layout:
                // Logged-in users go straight to the gift scheme. Others are sent to login with
                // gotoGift set on userManager, unless a LoginActivity is already on the stack; in
                // that case nothing happens and the flag is left as it was.
                if (App.userManager.isLoggedIn()) {
                    AppUtil.handleAppScheme(getActivity(), AppUtil.SCHEME_DECORATION_GIFT);
                    break;
                }
                //未登录时跳转登录页面
                if (ActivityStack.getInstance().containsActivity(LoginActivity.class)) {
                    break;
                }
                App.userManager.setGotoGift(true);
                startActivity(new Intent(getActivity(), LoginActivity.class));

                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);

                break;
            case R.id.examine_layout:
                AppUtil.handleAppScheme(getActivity(), AppUtil.SCHEME_ACCEPTANCE_CHECK_TIPS);
                break;

            //免费检测
            case R.id.public_welfare_layout:
                AppUtil.handleAppScheme(getActivity(), AppUtil.SCHEME_FREE_CHECK);
                break;
            //免费量房
            case R.id.free_text_layout:
                AppUtil.handleAppScheme(getActivity(), AppUtil.SCHEME_FREE_MEASURE);
                break;
            //装修保证
            case R.id.security_text_layout:
                AppUtil.handleAppScheme(getActivity(), AppUtil.SCHEME_DECORATION_GUARANTEE);
                break;

            //装修攻略
            case R.id.strategy_text:
                String title_2="装修攻略";
                // The web entries open with their own title string and have no duplicate check,
                // unlike the activity entries below.
                DeyiUtils.openWebPage(getActivity(),"https://content.example/jjxt", title_2,false);
                break;

            //装修日记
            case R.id.a_diary_text:
                String title_3="装修日记";
                DeyiUtils.openWebPage(getActivity(),"https://content.example/diary", title_3,false);
                break;

            case R.id.beautiful_text:
                // A Pinterest screen opens only when none is already on the stack.
                if (ActivityStack.getInstance().containsActivity(PinterestActivity.class)) {
                    break;
                }
                startActivity(new Intent(getActivity(), PinterestActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                break;

            case R.id.construction_text:
                // The construction and stylist entries share DepAndDesActivity and differ only in
                // the position extra, 0 here and 1 below; either tap is ignored while that
                // activity is on the stack.
                if( ActivityStack.getInstance().containsActivity(DepAndDesActivity.class)){
                    break;
                }
                Intent intent=new Intent(getActivity(),DepAndDesActivity.class);
                intent.putExtra("position",0);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);

                break;

            case R.id.stylist_text:
                if( ActivityStack.getInstance().containsActivity(DepAndDesActivity.class)){
                    break;
                }
                Intent stylistIntent=new Intent(getActivity(),DepAndDesActivity.class);
                stylistIntent.putExtra("position",1);
                startActivity(stylistIntent);
                getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);

                break;

            case R.id.market_text:
                // Pending tab 3 is set on the existing HomeActivity instance before HomeActivity
                // is started, so HomeActivity.getInstance() must return an instance here.
                HomeActivity.getInstance().setPendingTab(3);
                startActivity(new Intent(getActivity(), HomeActivity.class));
                break;


            default:
                break;
        }
    }
}
