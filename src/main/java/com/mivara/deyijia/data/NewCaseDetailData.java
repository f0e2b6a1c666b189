/*
 * Models each row of a case detail page in two ways at once. It is a Gson-decoded case record, and
 * it is a row for a multi-type list whose kind is the mType given to a constructor. The nested
 * RoomData type carries room blocks of image entries, ImageData carries labelled rectangles on an
 * image, and ImageInfo carries the image's own width and height. Each constructor sets only the
 * fields one row kind needs and leaves the rest null or zero.
 */
package com.mivara.deyijia.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NewCaseDetailData implements MultiItemEntity {
    /**
     * Gson writes this field under "mCoverImg" but, when reading, also accepts "cover" or
     * "cover_img". If a reply holds more than one of these names, the last one read wins.
     */
    @SerializedName(value = "mCoverImg", alternate = {"cover", "cover_img"})
    public String mCoverImg;

    /**
     * Any of four JSON names fill this one field; the six-argument constructor also sets it
     * directly from its username argument.
     */
    @SerializedName(value = "mUsername", alternate = {"username", "compete_company_name", "company_name"})
    public String mUsername;

    public String create_time;
    public String collect;
    public String commentnums;
    public String id;
    public String designer_uid;

    public String roleid;
    public String title;
    public String top_pic;
    public String is_certified;
    public String logo;
    public String is_fav;
    public String area_size; // 面积
    public String cost_fee;  // 预算

    @SerializedName(value = "mHouseStyleText", alternate = {"style_text", "house_style_title"})
    public String mHouseStyleText;

    @SerializedName(value = "mHouseTypeText", alternate = {"house_type_text", "house_type_title"})
    public String mHouseTypeText;

    public String community_name; // 小区名字
    public String is_margin;
    public String shareWebLink;

    public ArrayList<RoomData> block_data;

    public ArrayList<ImageData> image_xy;
    public String is_recommend;
    public ImageInfo imageinfo;

    public int mType;
    public int mPosition;
    public int mImgH;

    @Override
    public int getItemType() {
        return mType;
    }

    public NewCaseDetailData(int type, String title, String top_pic) {
        this.title = title;
        this.top_pic = top_pic;
        this.mType = type;
    }

    public NewCaseDetailData(int type, int position, String top_pic) {
        this.mPosition = position;
        this.top_pic = top_pic;
        this.mType = type;
    }

    public NewCaseDetailData(int type, int position, String top_pic, ArrayList<ImageData> image_xy,
            ImageInfo imageinfo, String username) {
        this.mPosition = position;
        this.top_pic = top_pic;
        this.mType = type;
        this.image_xy = image_xy;
        this.imageinfo = imageinfo;
        this.mUsername = username;
    }

    public NewCaseDetailData(int type, String title) {
        this.title = title;
        this.mType = type;
    }

    public NewCaseDetailData(int type) {
        this.mType = type;
    }


    public static class RoomData {

        public String block_title;

        public String room_tag_id;

        public ArrayList<RoomTextPicData> block_content;

        public static class RoomTextPicData {
            public String image;

            public String is_fav;

            public String subject;
            public String water_image;
            public ArrayList<ImageData> image_xy;

            public ImageInfo imageinfo;


        }
    }


    public static class ImageData {

        public String title;

        /**
         * Labelled rectangle given as floats; no unit is fixed here, so its scale has to match the
         * ImageInfo width and height read alongside it.
         */
        public float x;
        public float y;
        public float w;
        public float h;
    }


    public static class ImageInfo {

        public float w;
        public float h;

    }


}
