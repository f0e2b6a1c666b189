/*
 * Lets the user review house images handed in by the launching screen, add a remark and choose
 * contacts to remind before saving. The image grid is filled from the "imgList" extra at start and
 * replaced whenever a picker or preview screen returns a new list through onActivityResult.
 * Contact choice round-trips through SelectContactActivity: the current selection goes out, and
 * the returned list replaces it and redraws the contact row. Cancel asks for confirmation through
 * DeleteConfirmDialog, whose onConfirm closes the screen, while save shows a short toast and
 * closes.
 */
package com.mivara.deyijia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivara.deyijia.R;
import com.mivara.deyijia.adapter.ImageAdapter;
import com.mivara.deyijia.base.BaseActivity;
import com.mivara.deyijia.data.SelectContactData;
import com.mivara.deyijia.data.out.DataPhoto;
import com.mivara.deyijia.util.ViewUtils;
import com.mivara.deyijia.widget.DeleteConfirmDialog;
import com.mivara.deyijia.widget.GridViewExt;

import java.util.ArrayList;

/**
 * 
 * @ClassName: PublishActivity
 * @Description: 上传房屋
 */
public class PublishActivity extends BaseActivity implements View.OnClickListener,
                AdapterView.OnItemClickListener, DeleteConfirmDialog.OptionDialogListener {
        private TextView cancelButton;
        private TextView saveButton;
        private TextView titleView;
        private GridViewExt remarkGrid;// 房屋图集 参考图
        private ImageAdapter imageAdapter;
        private DeleteConfirmDialog optionDialog;// 询问是否要取消当前活动
        private EditText remarkEdit;// 备注
        private CheckBox remindCheckBox;// 是否需要提提醒人
        private RelativeLayout remindLayout;
        // //选择联系人
        private LinearLayout contactLayout;// 选择联系人之后, 显示的布局图片
        private CheckBox describeCheckBox;
        /**
         * Starts empty, so the first trip to the contact picker sends an empty list. It is
         * replaced wholesale by each picker result and can become null if a result lacks the
         * "contactList" extra.
         */
        private ArrayList<SelectContactData> selectedContacts = new ArrayList<SelectContactData>();// 联系人的集合

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

                setContentView(R.layout.publish_activity);

                // Drops cached bitmaps from memory before the grid starts loading images.
                ImageLoader.getInstance().clearMemoryCache();

                // //初始化控件
                initViews();
                // //加载图片
                loadImages();
        }

        // //初始化控件
        private void initViews() {
                // 取消按钮
                cancelButton = (TextView) findViewById(R.id.cancel);
                // 保存按钮
                saveButton = (TextView) findViewById(R.id.save);

                // 标题
                titleView = (TextView) findViewById(R.id.title);
                // 是否提醒设计师
                remindCheckBox = (CheckBox) findViewById(R.id.remind);
                remarkEdit = (EditText) findViewById(R.id.remark);
                // 参考图
                remarkGrid = (GridViewExt) findViewById(R.id.remark_gridview);
                // 滑动监听事件
                remarkGrid.setOnScrollListener(new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(
                                ImageLoader.getInstance(), true, true));
                describeCheckBox = (CheckBox) findViewById(R.id.describe);
                // 提醒的选择
                remindLayout = (RelativeLayout) findViewById(R.id.remind_layout);
                contactLayout = (LinearLayout) findViewById(R.id.contact_layout);

                // 设置字体
                ViewUtils.setSecondaryTypeface(new TextView[]{cancelButton, saveButton, titleView,

                                remindCheckBox, remarkEdit, describeCheckBox});

                cancelButton.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.VISIBLE);

                titleView.setVisibility(View.VISIBLE);
                titleView.setText(R.string.upload_house);

                // 参考图
                imageAdapter = new ImageAdapter(this);
                // 绑定数据集
                remarkGrid.setAdapter(imageAdapter);
                // Item监听
                remarkGrid.setOnItemClickListener(this);

                // 点击监听事件
                cancelButton.setOnClickListener(this);
                saveButton.setOnClickListener(this);
                remindLayout.setOnClickListener(this);
        }

        // 加载图片
        private void loadImages() {
                // Raw cast of the launching intent's "imgList" extra, added to the adapter's list.
                imageAdapter.addImages((ArrayList) getIntent()
                                .getSerializableExtra("imgList"));
        }

        @Override
        public void finish() {
                super.finish();
                overridePendingTransition(R.anim.no_ani,
                                R.anim.slide_out_to_right);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode,
                        Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                // Codes 5 and 16 match the startActivityForResult calls in onClick and
                // onItemClick.
                switch (requestCode) {
                // //选择图片返回
                case 2:
                        if (data != null) {
                                // The adapter's list is cleared first so the grid shows only the
                                // returned images.
                                imageAdapter.getImages().clear();
                                imageAdapter.addImages((ArrayList) data
                                                .getSerializableExtra("imgList"));
                        }
                        break;
                // //退出联系人选择界面返回
                case 5:
                        if (data != null) {

                                // The contact row is rebuilt from scratch and the remind box
                                // follows the result. Two contacts give two inflated views and a
                                // checked box; an empty or null list gives no views and an
                                // unchecked box.
                                selectedContacts = (ArrayList<SelectContactData>) data
                                                .getSerializableExtra("contactList");
                                contactLayout.removeAllViews();
                                if (selectedContacts != null
                                                && selectedContacts.size() > 0) {
                                        remindCheckBox.setChecked(true);
                                        for (SelectContactData temp : selectedContacts) {
                                                View view = LayoutInflater
                                                                .from(this)
                                                                .inflate(
                                                                                R.layout.publish_remind_image,
                                                                                null);
                                                ImageView imageView = (ImageView) view
                                                                .findViewById(R.id.image);
                                                contactLayout.addView(view);
                                        }
                                } else {
                                        remindCheckBox.setChecked(false);
                                }
                        }
                        break;
                // //(参考图或者房屋图集)退出大图界面返回
                case 16:
                        // Only result code 3 with data replaces the grid; any other result from
                        // the preview leaves it as it was.
                        switch (resultCode) {
                        case 3:
                                if (data != null) {
                                        imageAdapter.clearImages();
                                        imageAdapter.addImages((ArrayList) data
                                                                        .getSerializableExtra("imgList"));
                                }
                                break;
                        }
                        break;
                }
        }

        @Override
        public void onClick(View v) {
                switch (v.getId()) {
                // //点击取消按钮
                case R.id.cancel:
                        // The dialog is built on the first cancel and reused afterwards; this
                        // activity is its listener.
                        if (null == optionDialog) {
                                optionDialog = new DeleteConfirmDialog(this,
                                                R.style.Dialog, this);
                        }
                        optionDialog.show();
                        break;
                // //点击提醒设计师
                case R.id.remind_layout:
                        Intent selectIntent = new Intent(this,
                                        SelectContactActivity.class);
                        // The current selection is sent so the picker can start from it.
                        selectIntent.putExtra("selectedList", selectedContacts);
                        startActivityForResult(selectIntent, 5);
                        overridePendingTransition(R.anim.slide_in_from_right,
                                        R.anim.no_ani);
                        break;
                // //点击下一步按钮
                case R.id.save:
                        Toast.makeText(this, "save", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                }
        }

        // //参考图和房屋图集的item点击事件
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                // Packs the adapter's full image list and the tapped position into one DataPhoto
                // for the preview. Request code 16 routes its result to the preview branch of
                // onActivityResult.
                Intent intent = new Intent(this, PreViewActivity.class);
                DataPhoto photoDatas = new DataPhoto();
                photoDatas.setImageLists(imageAdapter.getImages());
                photoDatas.setPosition(position);
                intent.putExtra("DataPhotoDatas", photoDatas);
                startActivityForResult(intent, 16);
                overridePendingTransition(R.anim.slide_in_from_right,
                                R.anim.no_ani);
        }

        @Override
        public void onConfirm(Object object) {
                // The dialog's argument is ignored; confirming always closes the screen.
                finish();
        }

}
