/*
 * Binds a chat conversation into a RecyclerView, laying out each message as a left bubble (peer)
 * or right bubble (own) by comparing its sender with the logged-in uid. onBindViewHolder
 * classifies each message string through ImageSaver.getSourceType into a local image, network
 * image, plain text or link/share card, and sizes images through bindImage. Tapping an image
 * rebuilds or searches the shared imageUrls list through findImageIndex before opening the photo
 * viewer. Long presses hand captured values to the listener classes in this package, which write
 * selectData back into the adapter before opening the contact picker.
 */
package com.mivara.deyijia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivara.deyijia.App;
import com.mivara.deyijia.R;
import com.mivara.deyijia.activity.LocationInfoActivity;
import com.mivara.deyijia.activity.MerchantMainDetailActivity;
import com.mivara.deyijia.activity.MyTrendsActivity;
import com.mivara.deyijia.activity.PhotoViewActivity;
import com.mivara.deyijia.base.BaseRecyclerAdapter;
import com.mivara.deyijia.data.ChatMessageData;
import com.mivara.deyijia.data.ChatUserInfoData;
import com.mivara.deyijia.data.SelectContactData;
import com.mivara.deyijia.data.out.DataPhotoView;
import com.mivara.deyijia.manager.ActivityStack;
import com.mivara.deyijia.util.AppUtil;
import com.mivara.deyijia.util.DeyiUtils;
import com.mivara.deyijia.util.ImageLoader2;
import com.mivara.deyijia.util.ImageSaver;
import com.mivara.deyijia.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ChatAdapter2 extends BaseRecyclerAdapter<ChatAdapter2.ChatViewHolder,ChatMessageData.ChatItemData> {

    /**
     * getItemViewType returns TYPE_RIGHT for own messages, and onCreateViewHolder and
     * ChatViewHolder use the same value to choose the layout and which side's views to look up.
     */
    static final int TYPE_LEFT = 0;
    static final int TYPE_RIGHT = 1;

    private LayoutInflater mInflater;
    Context context;

    /**
     * imageUrls holds, in adapter order, the message string of every item whose source type is
     * above 0; findImageIndex builds it and it is passed to PhotoViewActivity. imageUrlsRef
     * decides whether that list is searched or rebuilt.
     */
    private WeakReference<ArrayList<String>> imageUrlsRef;
    private ArrayList<String> imageUrls;

    private String selfUid;
    /**
     * Set through setUserInfo and null until then; with no peerInfo the left avatar is not loaded,
     * and with no selfInfo the right avatar comes from App.userManager.
     */
    private ChatUserInfoData peerInfo;
    private ChatUserInfoData selfInfo;

    /**
     * Written by the dialog callbacks just before they open the contact list, so it holds only the
     * most recent selection.
     */
    SelectContactData selectData;

    /**
     * These limits are static, so every adapter shares them and each new adapter overwrites them;
     * ChatViewHolder reads chatTextMaxWidth, so an adapter must be constructed before any holder
     * is created.
     */
    static int chatImageMaxWidth, chatImageMaxHeight;

    static int chatTextMaxWidth;

    static int titleBarHeight;

    public ChatAdapter2(Context context) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        imageUrlsRef = new WeakReference<>(imageUrls);
        // 图片的最大显示宽度, 不超过最小边
        int minSide = Math.abs((App.screenWidth >> 1) - context.getResources().getDimensionPixelSize(R.dimen.commen_height));
        // 文本的最大显示宽度, 不超过最大边
        int maxSide = Math.abs(App.screenWidth - context.getResources().getDimensionPixelSize(R.dimen.chat_text_margin));
        // 取最小/最大的值, 作为允许的最大值
        chatImageMaxWidth = Math.min(context.getResources().getDimensionPixelSize(R.dimen.chat_image_max_width), minSide);
        // Unlike the width, the image height limit comes straight from the resource and is not
        // capped by the screen size.
        chatImageMaxHeight = context.getResources().getDimensionPixelSize(R.dimen.chat_image_max_height);
        // Example: screenWidth 1080 and chat_text_margin 120 give maxSide 960, so a
        // chat_text_max_width of 800 stays 800 and one of 1000 is cut to 960.
        chatTextMaxWidth = Math.min(context.getResources().getDimensionPixelSize(R.dimen.chat_text_max_width), maxSide);

        titleBarHeight = context.getResources().getDimensionPixelSize(R.dimen.title_bar_height);

        // Read once here, so a later change of the logged-in user is not seen by getItemViewType.
        selfUid = App.userManager.getUid();
    }

    /**
     * Holds views for one bubble; the fields of the side not matching viewType stay null, while
     * the shared views (content, image, avatar, time, progress, error) are looked up in both
     * layouts.
     */
    static class ChatViewHolder extends RecyclerView.ViewHolder {
        public TextView chatContent;
        public ImageView messageImage;

        public ImageView avatar;
        public TextView sendTime;

        public ImageView sendError;
        public ProgressBar sendProgress;

        public ImageView leftChatImage;
        public ImageView rightChatImage;
        public TextView leftChatContent;
        public TextView rightChatContent;
        private TextView leftLocation;
        private TextView rightLocation;
        public View leftImageLayout;
        public View rightImageLayout;
        public ImageView leftImage;
        public ImageView leftDefaultImage;
        public ImageView rightImage;
        public ImageView rightDefaultImage;
        private View chatContentLayout;

        public ChatViewHolder(View itemView,int viewType) {
            super(itemView);
            if (viewType == TYPE_LEFT) {
                leftChatImage = (ImageView) itemView.findViewById(R.id.chat_img_left);
                leftImageLayout =itemView.findViewById(R.id.rl_left_img);
                leftChatContent = (TextView) itemView.findViewById(R.id.rl_tv_left_chatcontent);
                leftImage =(ImageView) itemView.findViewById(R.id.iv_left_img);
                leftLocation = (TextView) itemView.findViewById(R.id.rl_tv_left_location);
                leftDefaultImage = (ImageView) itemView.findViewById(R.id.iv_left_default_img);
            }
            else if (viewType == TYPE_RIGHT) {
                rightChatImage = (ImageView) itemView.findViewById(R.id.chat_img_right);
                rightDefaultImage = (ImageView) itemView.findViewById(R.id.iv_right_default_img);
                rightImageLayout = itemView.findViewById(R.id.rl_right_img);
                rightChatContent = (TextView) itemView.findViewById(R.id.rl_tv_right_chatcontent);
                rightLocation = (TextView) itemView.findViewById(R.id.rl_tv_right_location);
                rightImage = (ImageView) itemView.findViewById(R.id.iv_right_img);
            }
            chatContentLayout = itemView.findViewById(R.id.re_chatcontent);
            chatContent = (TextView) itemView.findViewById(R.id.tv_chatcontent);
            // Caps bubble text width with the static limit computed in the adapter constructor.
            chatContent.setMaxWidth(chatTextMaxWidth);
            messageImage = (ImageView) itemView.findViewById(R.id.image);

            avatar = (ImageView) itemView.findViewById(R.id.iv_userhead);
            sendTime = (TextView) itemView.findViewById(R.id.tv_sendtime);

            sendProgress = (ProgressBar) itemView.findViewById(R.id.sendtextprogressbar);
            sendError = (ImageView) itemView.findViewById(R.id.senderror);
            // The array includes the fields of the other side, which are null for this view type.
            ViewUtils.setSecondaryTypeface(new TextView[]{sendTime,rightChatContent,rightLocation,leftChatContent,leftLocation,chatContent});

        }
    }

    /**
     * 查找图片路径在列表中位置
     */
    private int findImageIndex(String url) {

        // Returns the index of url within imageUrls, or 0 when it is absent. Example: items text,
        // image A, text, image B and url B give the list [A, B] and index 1.
        boolean isFind = false;
        int position = 0;
        ArrayList<String> tmp = imageUrlsRef.get();
        // A live referent means the existing imageUrls is searched as it is.
        if (tmp != null) {
            // 从列表中, 找到, 并找到位置索引
            for (int i = 0; i < imageUrls.size(); i++) {
                if (imageUrls.get(i).equals(url)) {
                    isFind = true;
                    position = i;
                    break;
                }
            }
        } else {
            // 缓存已经被回收, 需要重新遍历列表, 建立图片列表缓存
            imageUrls = new ArrayList<String>();
            // Rebuild walks every item and keeps those with a source type above 0 (local or
            // network images); only the first match sets the position.
            for (int i = 0; i < getItemCount(); i++) {
                ChatMessageData.ChatItemData item= getChatItem(i);
                String msg = item.getMsg();

                if (ImageSaver.getSourceType(msg) > 0) {
                    imageUrls.add(msg);
                    if (!isFind && msg.equals(url)) {
                        isFind = true;
                        position = imageUrls.size() - 1;
                    }
                }
            }
        }

        // A miss also yields 0, so the viewer then opens at the first image.
        return position;
    }

    /**
     * 设置图片
     */
    private void bindImage(ImageView imgView, final String url, boolean isNetPic) {
        //设置图片UI界面大小,这里有两种, 网络缩略图和本地缩略图
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
        // Sizes the image box from the dimensions encoded for the image, loads the picture, and
        // wires the tap to the photo viewer.
        float imgWidth;
        float imgHeight;
        // 网络图片
        String[] imageSize = null;
        // Both helpers are expected to give two strings, width then height; anything else falls
        // back to the limits below.
        if (isNetPic) {
            imageSize = AppUtil.getImageSize(url);
        }
        // 本地图片
        else {
            imageSize = AppUtil.parseImageSize(url);
        }

        if (null != imageSize && imageSize.length == 2) {
            // Float.valueOf throws NumberFormatException on a non-numeric width. Example with
            // chatImageMaxWidth 400: width 800 becomes 400, width 250 stays 250.
            imgWidth =  Float.valueOf(imageSize[0]) >= chatImageMaxWidth   ? chatImageMaxWidth : Float.valueOf(imageSize[0]);
        } else {
            imgWidth =chatImageMaxWidth;
        }

        // Floor so tiny images stay tappable: a width of 30 with titleBarHeight 48 becomes 48.
        if (imgWidth < titleBarHeight) {
            imgWidth = titleBarHeight;
        }

        layoutParams.width = (int) imgWidth;

        // 图片高度随着数据的获取而变化
        if (isNetPic) {
            if (null != imageSize && imageSize.length == 2) {
                imgHeight = Float.valueOf(imageSize[1]) >= chatImageMaxHeight  ?chatImageMaxWidth: Float.valueOf(imageSize[1]);
            } else {
                // Without a parsed size the height uses the width limit, giving a square box.
                imgHeight = chatImageMaxWidth;
            }
        } else {
            // Local height is derived from the aspect ratio against the already clamped width; a
            // negative result or one at or above chatImageMaxHeight becomes chatImageMaxHeight, so
            // -1 gives the full limit.
            int tmp = AppUtil.getHeightByRatio(url, (float) layoutParams.width);
            if (tmp < 0 || tmp >= chatImageMaxHeight) {
                tmp = chatImageMaxHeight;
            }
            imgHeight = tmp;
        }


        layoutParams.height = (int) imgHeight;
        // Layout params are applied before loading so the box has its final size while the picture
        // arrives.
        imgView.setLayoutParams(layoutParams);
        // 网络图片
        if (isNetPic) {
            // Network images use the overload with the extra true flag; local ones use the
            // two-argument call.
            ImageLoader2.displayImage(imgView, url, true);
        }
        // 本地图片
        else {
            ImageLoader2.displayImage(imgView, url);
        }

        imgView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 从图片列表中获取点击图片位置
                int position = findImageIndex(url);

                // 跳转到图片预览界面
                Intent intent = new Intent(context, PhotoViewActivity.class);
                DataPhotoView datas = new DataPhotoView();
                // The same list findImageIndex just searched or rebuilt, keeping position and list
                // consistent.
                datas.setImageLists(imageUrls);
                datas.setPosition(position);
                datas.setIsHide(true);
                intent.putExtra("DataPhotoViewDatas", datas);
                context.startActivity(intent);

            }
        });

    }

    /**
     * No bounds check: an out-of-range position throws from the list.
     */
    public ChatMessageData.ChatItemData getChatItem(int position) {
        return  items.get(position);
    }



    @Override
    public void onBindViewHolder(ChatViewHolder holder, final int position) {
        // 根据position获取
        int type  = getItemViewType(position);
        final ChatMessageData.ChatItemData item= getChatItem(position);
        // State 1 shows the progress spinner, 2 shows the error icon, and any other value hides
        // both.
        int flag = item.getState();
        switch (flag) {
            default:

                holder.sendProgress.setVisibility(View.GONE);
                holder.sendError.setVisibility(View.GONE);
                break;
            case 1:
                holder.sendProgress.setVisibility(View.VISIBLE);
                holder.sendError.setVisibility(View.GONE);
                break;
            case 2:
                holder.sendProgress.setVisibility(View.GONE);
                holder.sendError.setVisibility(View.VISIBLE);
                break;
        }

        final String msg=item.getMsg();
        // Attached on every bind, including text and link items where messageImage is hidden.
        holder.messageImage.setOnLongClickListener(new ImageLongClickListener(this, msg));

        // 本地图片
        int msgType = ImageSaver.getSourceType(msg);
        // Each message kind sets the visibility of chatContent, messageImage and the side's share
        // layout, because recycled holders may previously have shown another kind.
        if (msgType == 1)
        {
            holder.chatContent.setVisibility(View.GONE);
            holder.messageImage.setVisibility(View.VISIBLE);
            if (type == TYPE_LEFT) {
                holder.leftImageLayout.setVisibility(View.GONE);
                holder.leftChatImage.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.rightImageLayout.setVisibility(View.GONE);
                holder.rightChatImage.setVisibility(View.VISIBLE);
            }
            bindImage(holder.messageImage, msg, false);
        }
        // 网络图片
        else if (msgType == 2)
        {
            holder.chatContent.setVisibility(View.GONE);
            holder.messageImage.setVisibility(View.VISIBLE);
            if (type == TYPE_LEFT) {
                holder.leftChatImage.setVisibility(View.VISIBLE);
                holder.leftImageLayout.setVisibility(View.GONE);
            }
            else
            {
                holder.rightImageLayout.setVisibility(View.GONE);
                holder.rightChatImage.setVisibility(View.VISIBLE);
            }
            bindImage(holder.messageImage, msg, true);
        }
        // 文字
        else if (msgType == 0)
        {
            // Plain text hides both image views of the side and shows the string as is.
            holder.chatContent.setVisibility(View.VISIBLE);
            holder.messageImage.setVisibility(View.GONE);
            if (type == TYPE_LEFT) {
                holder.leftImageLayout.setVisibility(View.GONE);
                holder.leftChatImage.setVisibility(View.GONE);
            }
            else
            {
                holder.rightImageLayout.setVisibility(View.GONE);
                holder.rightChatImage.setVisibility(View.GONE);
            }
            holder.chatContent.setText(msg);
        }
        else if(msgType<=-1)
        {
            // Null means msg is a bare link: it becomes the URL, the title is "链接", there is no
            // image and the type is the ordinal of LinkType.NULL. Otherwise parts 0, 1 and 2 are
            // link, title and image, and part 3, when present, is the link type; with only three
            // parts linkType stays null.
            String[] shareInfo = AppUtil.parseChatLinkIfValid(msg);
            final String linkUrl;
            final String imageUrl;
            final String shareTitle;
            String lt = null;
            if (null == shareInfo) {
                // 不是分享
                lt = String.valueOf(AppUtil.LinkType.NULL.ordinal());
                shareTitle = "链接";
                linkUrl = msg;
                imageUrl = null;
            } else {
                if (shareInfo.length > 3) {
                    lt = shareInfo[3];
                }
                shareTitle = shareInfo[1];
                imageUrl = shareInfo[2];
                linkUrl = shareInfo[0];
            }

            // Copied into a final local so the click listeners can capture it.
            final String linkType = lt;

            if (type == TYPE_LEFT) {
                String location = "";
                String detail = "";
                // Type "3" is a location share: the title is split by AppUtil.splitComma, the
                // first piece being the place name and the second, if any, the address detail
                // shown below.
                if (!TextUtils.isEmpty(linkType) && "3".equals(linkType)) {
                    // 位置分享 分享内容/地点详细地址
                    if (!TextUtils.isEmpty(shareTitle)) {
                        String[] arr = AppUtil.splitComma(shareTitle);
                        location = arr[0];
                        if (arr.length > 1) {
                            detail = arr[1];
                            holder.leftLocation.setText(arr[1]);
                        }
                    }

                    holder.leftDefaultImage.setImageResource(R.drawable.icon_location_share_bg);
                    holder.leftChatContent.setText("位置分享");
                    holder.leftDefaultImage.setVisibility(View.VISIBLE);
                    holder.leftLocation.setVisibility(View.VISIBLE);
                } else {
                    holder.leftLocation.setVisibility(View.GONE);
                    holder.leftDefaultImage.setVisibility(View.GONE);
                    holder.leftChatContent.setText(shareTitle);
                }
                holder.leftImageLayout.setVisibility(View.VISIBLE);

                // Without an image URL the thumbnail is a built-in drawable picked by comparing
                // linkType with LinkType ordinals; null or any other type gets the generic share
                // background.
                if (!TextUtils.isEmpty(imageUrl)) {
                    ImageLoader2.displayImage(holder.leftImage, imageUrl);
                } else {
                    if (String.valueOf(AppUtil.LinkType.NEW_BAG.ordinal()).equals(linkType)) {
                        holder.leftImage.setImageResource(R.drawable.share_logo_bg);
                    } else if (String.valueOf(AppUtil.LinkType.LOGO.ordinal()).equals(linkType)) {
                        holder.leftImage.setImageResource(R.drawable.logo);
                    } else if (String.valueOf(AppUtil.LinkType.COUNTER.ordinal()).equals(linkType)) {
                        holder.leftImage.setImageResource(R.drawable.calculator);
                    } else if (String.valueOf(AppUtil.LinkType.ANSWER.ordinal()).equals(linkType)) {
                        holder.leftImage.setImageResource(R.drawable.img_question);
                    } else {
                        holder.leftImage.setImageResource(R.drawable.img_chat_share_bg);
                    }
                }


                final String finalLocation = location;
                final String finalDetail = detail;
                holder.leftImageLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Location shares open LocationInfoActivity with the raw message as
                        // thumbnail and the parsed link as location; every other link opens in the
                        // web view.
                        if ("3".equals(linkType)) {
                            Intent intent = new Intent(context, LocationInfoActivity.class);
                            intent.putExtra("thumUrl", msg);
                            intent.putExtra("location", linkUrl);
                            intent.putExtra("location_title", finalLocation);
                            intent.putExtra("location_detail", finalDetail);
                            context.startActivity(intent);
                        } else {
                            DeyiUtils.startWebViewActivity(context, linkUrl, "", false, true, true);
                        }

                    }
                });
                // The listener receives the values computed for this bind so the long-press dialog
                // can forward the share.
                holder.leftImageLayout.setOnLongClickListener(new LeftShareLongClickListener(this, linkType, finalDetail, imageUrl, linkUrl, msg, shareTitle));
            } else {
                // Mirrors the left branch using the right side's views and listener class.
                String location = "";
                String detail = "";
                if (!TextUtils.isEmpty(linkType) && "3".equals(linkType)) {
                    // 位置分享 分享内容/地点详细地址
                    if (!TextUtils.isEmpty(shareTitle)) {
                        String[] arr = AppUtil.splitComma(shareTitle);
                        location = arr[0];
                        if (arr.length > 1) {
                            detail = arr[1];
                            holder.rightLocation.setText(arr[1]);
                        }
                    }

                    holder.rightDefaultImage.setImageResource(R.drawable.icon_location_share_bg);
                    holder.rightChatContent.setText("位置分享");
                    holder.rightDefaultImage.setVisibility(View.VISIBLE);
                    holder.rightLocation.setVisibility(View.VISIBLE);
                } else {
                    holder.rightLocation.setVisibility(View.GONE);
                    holder.rightDefaultImage.setVisibility(View.GONE);
                    holder.rightChatContent.setText(shareTitle);
                }
                holder.rightImageLayout.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(imageUrl)) {
                    ImageLoader2.displayImage(holder.rightImage, imageUrl);
                } else {

                    if (String.valueOf(AppUtil.LinkType.NEW_BAG.ordinal()).equals(linkType)) {
                        holder.rightImage.setImageResource(R.drawable.share_logo_bg);
                    } else if (String.valueOf(AppUtil.LinkType.LOGO.ordinal()).equals(linkType)) {
                        holder.rightImage.setImageResource(R.drawable.logo);
                    } else if (String.valueOf(AppUtil.LinkType.COUNTER.ordinal()).equals(linkType)) {
                        holder.rightImage.setImageResource(R.drawable.calculator);
                    } else if (String.valueOf(AppUtil.LinkType.ANSWER.ordinal()).equals(linkType)) {
                        holder.rightImage.setImageResource(R.drawable.img_question);
                    } else {
                        holder.rightImage.setImageResource(R.drawable.img_chat_share_bg);
                    }
                }

                final String finalLocation = location;
                final String finalDetail = detail;
                holder.rightImageLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if ("3".equals(linkType)) {
                            Intent intent = new Intent(context, LocationInfoActivity.class);
                            intent.putExtra("thumUrl", msg);
                            intent.putExtra("location", linkUrl);
                            intent.putExtra("location_title", finalLocation);
                            intent.putExtra("location_detail", finalDetail);
                            context.startActivity(intent);
                        } else {
                            DeyiUtils.startWebViewActivity(context, linkUrl, "", false, true, true);
                        }
                    }
                });

                holder.rightImageLayout.setOnLongClickListener(new RightShareLongClickListener(this, linkType, finalDetail, imageUrl, linkUrl, msg, shareTitle));
            }

            // Link cards hide the plain text and the standalone image.
            holder.chatContent.setVisibility(View.GONE);
            holder.messageImage.setVisibility(View.GONE);
        }

        holder.sendTime.setText(item.getSend_time());

        // These stay null unless user info is known, in which case no avatar click listener is
        // attached.
        String roleid = null;
        String uid = null;
        if (type == TYPE_LEFT) { // 对方
            if (peerInfo != null) {
                roleid = peerInfo.getRoleid();
                uid = peerInfo.getUid();
                ImageLoader2.displayAvatar(holder.avatar, peerInfo.getAvatar_url(), roleid);
            }

        } else { // 自己

            if(selfInfo==null)
            {
                // Without selfInfo the avatar comes from the logged-in user, but uid stays null so
                // the avatar is not clickable.
                ImageLoader2.displayAvatar(holder.avatar, App.userManager.getHead(), App.userManager.getRoleId());
            }
            else
            {

                roleid=selfInfo.getRoleid();
                uid=selfInfo.getUid();
                ImageLoader2.displayAvatar(holder.avatar, selfInfo.getAvatar_url(), roleid);

            }


        }

        if (uid != null && roleid != null) {
            final String finalRoleId = roleid;
            final String finalUid = uid;
            holder.avatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Roles "3" and "2" open the merchant detail page; if one is already on the
                    // ActivityStack, the current activity is finished instead of stacking another.
                    // Other roles open MyTrendsActivity. context must be an Activity for these
                    // casts.
                    if (finalRoleId.equals(String.valueOf(3))
                            || finalRoleId.equals(String.valueOf(2)))
                    {
                        // 如果相同的进入入口已存在, 则不在活动到入口类型
                        if (ActivityStack.getInstance().containsActivity(MerchantMainDetailActivity.class)) {
                            ((Activity) context).finish();
                        } else {
                            Intent intent = new Intent(context, MerchantMainDetailActivity.class);
                            intent.putExtra("uid", finalUid);
                            intent.putExtra("roleid", finalRoleId);
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                        }
                    } else {
                        Intent intent = new Intent(context, MyTrendsActivity.class);
                        intent.putExtra("uid", finalUid);
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right, R.anim.no_ani);
                    }
                }
            });
        }
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =null;
        // A viewType other than TYPE_LEFT or TYPE_RIGHT leaves view null and ChatViewHolder then
        // fails on findViewById.
        if(viewType ==TYPE_LEFT)
            view =mInflater.inflate(R.layout.chat_msg_item_left, parent, false);
        else if(viewType==TYPE_RIGHT)
            view =mInflater.inflate(R.layout.chat_msg_item_right, parent, false);
        return new ChatViewHolder(view,viewType);
    }

    /**
     * Does not refresh the list; rows already bound keep their old avatars until rebound.
     */
    public void setUserInfo(ChatUserInfoData selfInfo,ChatUserInfoData peerInfo) {
        this.selfInfo=selfInfo;
        this.peerInfo = peerInfo;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Compares the sender with selfUid read at construction; getFrom_uid must not return null.
     */
    @Override
    public int getItemViewType(int position) {

        ChatMessageData.ChatItemData chatItemData =items.get(position);
        if (chatItemData.getFrom_uid().equals(selfUid)) {
            return TYPE_RIGHT;
        } else {
            return TYPE_LEFT;
        }
    }

}
