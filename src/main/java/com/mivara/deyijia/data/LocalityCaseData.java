/*
 * Plain data for one case and, through data, a list of such cases. The case body is a list of
 * BlockData sections, each holding BlockContent entries with a title, image and subject. Equality
 * and hashing go by id alone.
 */
package com.mivara.deyijia.data;

import java.util.ArrayList;
import java.util.List;

public class LocalityCaseData {
    public String area_size;
    public List<BlockData> block_data;
    public ArrayList<String> block_imgs;
    public String company_name;
    public String cost_fee;
    public String cover;

    public List<LocalityCaseData> data;
    public String deploy_type_title;
    public String description;
    public String designer_uid;
    public String house_style_id;
    public String house_style_title;
    public String house_type_id;
    public String house_type_title;
    public String id;
    public String intro;
    public String is_certified;
    public String is_digest;
    public String is_recommend;
    public String is_top;
    public String logo;
    public String phone400;
    /**
     * photo_num is an int while total_nums and views are Strings, so only photo_num defaults to 0
     * when absent.
     */
    public int photo_num;
    public String roleid;
    public String room_tag_id;
    public String shareWebLink;
    public String status;
    public long timeTag;
    public String title;
    public String top_pic;
    public String total_nums;
    public String views;

    /**
     * These are static nested classes, so they can be created without an enclosing
     * LocalityCaseData.
     */
    public static class BlockData {
        public List<BlockContent> block_content;
        public String block_title;

        public static class BlockContent {
            public String block_title;
            public String image;
            public String subject;
        }
    }

    /**
     * Equality is by id only. Returns false if o is null or not a LocalityCaseData; otherwise both
     * ids must be non-null, or the equals call throws.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LocalityCaseData)) {
            return false;
        }
        return ((LocalityCaseData) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        // Equal non-null ids give equal hashes, which HashSet and HashMap lookups rely on; a null
        // id hashes to 0 instead of throwing.
        return id == null ? 0 : id.hashCode();
    }
}
