/*
 * Hosts a TrendsListFragment made by newMyTrendsInstance and exposes the intent extras through
 * getters the fragment can call. onCreate reads the extras, adds the fragment and lets initViews
 * choose the header text from topicId, roleId, uid and unionId. The header's CheckBoxPopWindow
 * drop-down stores the chosen type id and title and asks the fragment to refresh. onNewIntent
 * reloads the extras, resets the type to "0" and refreshes the fragment in place.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.data.DefData;
import com.mivara.deyijia.fragment.TrendsListFragment;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.CheckBoxPopWindow;

import java.util.ArrayList;

public class MyTrendsActivity extends BaseActivity implements View.OnClickListener, CheckBoxPopWindow.OnItemSelectedListener,
        PopupWindow.OnDismissListener{
    private ImageButton backButton;
    /**
     * Used as both the fragment tag and the back stack entry name.
     */
    private String fragmentTag="MyTrendsActivity";
    private String uid,roleId;
    private TextView typeCheckBox;
    private FragmentManager fragmentManager;
    private TrendsListFragment trendsFragment;
    private LinearLayout trendsLayout;
    private View titleView;
    private String trendTitle;
    private TextView circleTypeView;
    private CheckBoxPopWindow dropdownMenu;
    private CheckBoxPopWindow popup;
    private ArrayList<DefData> typeItems=new ArrayList<>();
    /**
     * Selected type id, "0" to "3", matching the ids of typeItems; it is parsed with
     * Integer.parseInt when the menu is built.
     */
    private String typeId="0";
    private String unionId;

    private String topicTitle;
    private int pageIndex =0 ;
    private int position;
    private ArrayList<String> tagList=new ArrayList<>();

    /**
     * hasTopic tests only for null, while initViews tests for empty, so an empty extra counts as a
     * topic in hasTopic but not in the header.
     */
    private String topicId =null;

    /**
     * 以topic_id为条件加载动态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_trends);
        topicId =getIntent().getStringExtra("topic_id");
        topicTitle =getIntent().getStringExtra("topic_titile");
        uid = getIntent().getStringExtra("uid");
        roleId = getIntent().getStringExtra("roleid");
        unionId = getIntent().getStringExtra("unionid");
        titleView =findViewById(R.id.title);
        typeCheckBox = (TextView) findViewById(R.id.type_cb);
        fragmentManager =getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        // The fragment is added to the sigle_trend_ll container and pushed on the back stack;
        // onBackPressed finishes the activity rather than popping it.
        trendsFragment=TrendsListFragment.newMyTrendsInstance(this);
        transaction.add(R.id.sigle_trend_ll, trendsFragment, fragmentTag);
        transaction.addToBackStack(fragmentTag);
        transaction.commit();
        // Loading layout, hidden at start and toggled by the fragment through showTrendsLayout and
        // hideTrendsLayout.
        trendsLayout = (LinearLayout) findViewById(R.id.loading);
        trendsLayout.setVisibility(View.GONE);
        // Same view as typeCheckBox (both are R.id.type_cb); it must be found before initViews
        // uses it.
        circleTypeView = (TextView) findViewById(R.id.type_cb);
        circleTypeView.setVisibility(View.VISIBLE);

        initViews();
        backButton = (ImageButton) findViewById(R.id.btn_header_left);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        typeCheckBox.setOnClickListener(this);
        // The four menu entries; their ids line up with typeId and the menu's initial selection.
        typeItems.add(new DefData("全部动态","0"));
        typeItems.add(new DefData("加入标签的","1"));
        typeItems.add(new DefData("参与话题的","2"));
        typeItems.add(new DefData("合同相关的","3"));
        ViewUtils.setSecondaryTypeface(new TextView[]{circleTypeView});
    }

    private void initViews(){
        // With a topic the header reads "大家说" and is disabled, with no drawable. Otherwise roleId
        // defaults to "1"; roles "2" and "3" show "最新动态". Other roles show "我的圈子" for the current
        // user and "TA的圈子" for anyone else. For example, an empty uid with a foreign unionId takes
        // the current user's uid but shows "TA的圈子".
        if(!TextUtils.isEmpty(topicId)){
            circleTypeView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            circleTypeView.setText("大家说");
            circleTypeView.setEnabled(false);
        }else{
            if(TextUtils.isEmpty(roleId)){
                roleId = String.valueOf(1);
            }
            if(roleId.equals(String.valueOf(3)) || roleId.equals(String.valueOf(2))){
                circleTypeView.setText("最新动态");
            }else {
                if (TextUtils.isEmpty(uid) || uid.equals(App.userManager.getUid())) {
                    uid = App.userManager.getUid();
                    circleTypeView.setText("我的圈子");
                    if (!TextUtils.isEmpty(unionId) && !unionId.equals(App.userManager.getUnionId())) {
                        circleTypeView.setText("TA的圈子");
                    }
                } else {
                    circleTypeView.setText("TA的圈子");
                }
            }
        }
        circleTypeView.setOnClickListener(this);
    }

    /**
     * Shows the type drop-down menu.
     */
    private void showTypeMenu() {
        // Built once with the typeId of that moment; later calls reuse the same window and only
        // reposition it under typeCheckBox.
        if (dropdownMenu == null) {
            dropdownMenu = new CheckBoxPopWindow(this, typeCheckBox, this, this, typeItems, Integer.parseInt(typeId), false);
        }
        dropdownMenu.showAt(typeCheckBox);
    }

    @Override
    public void onDismiss() {
        // Clears the selected state that onClick set before opening the menu.
        typeCheckBox.setSelected(false);
    }

    @Override
    public void onItemSelected(DefData item) {
        // Stores the chosen id and title, then asks the fragment to reload.
        if(item!=null||!item.equals(item.getId())){
            typeId=item.getId();
            setTrendTitle(item.getTitle());
            trendsFragment.refreshFeed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_ani, R.anim.slide_out_to_right);
    }

    /**
     * Gets the trend title.
     *
     * @return  the trend title
     */
    public String getTrendTitle() {
        return trendTitle;
    }

    /**
     * Gets the topic id.
     *
     * @return  the topic id
     */
    public String getTopicId() {
        return topicId;
    }

    /**
     * Gets the topic title.
     *
     * @return  the topic title
     */
    public String getTopicTitle() {
        return topicTitle;
    }

    public void hideTrendsLayout() {
        trendsLayout.setVisibility(View.GONE);
    }

    public void showTrendsLayout(){
        trendsLayout.setVisibility(View.VISIBLE);
    }


    public void setTrendTitle(String trendTitle) {
        this.trendTitle = trendTitle;
    }

    public String getUid() {
        return uid;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getUnionId() {
        return unionId;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads every extra, resets the type to "0" and the title to "全部动态", rebuilds the
        // header, then updates the fragment's top layout before refreshing it.
        topicId =intent.getStringExtra("topic_id");
        topicTitle =intent.getStringExtra("topic_titile");
        uid = intent.getStringExtra("uid");
        roleId = intent.getStringExtra("roleid");
        unionId = intent.getStringExtra("unionid");
        typeId="0";
        trendTitle ="全部动态";
        initViews();
        trendsFragment.updateTopLayout();
        trendsFragment.refreshFeed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are forwarded to the fragment.
        if(resultCode==RESULT_OK){
            trendsFragment.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity instead of popping the fragment back stack.
        finish();
    }

    public boolean hasTopic() {
        return topicId !=null;
    }

    private boolean isPlaceholder(){
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.type_cb:
                // 如果下拉刷新正在加载数据，不响应事件
                if (trendsFragment.isLoading() && trendsLayout.isShown()) {
                    return;
                }
                typeCheckBox.setSelected(true);
                showTypeMenu();
                break;
            case R.id.btn_header_left:finish();
                break;
            default:break;
        }
    }

}
