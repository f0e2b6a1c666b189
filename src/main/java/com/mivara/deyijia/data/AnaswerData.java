/*
 * Serializable response holding a list of question and answer entries, with their total count as a
 * string. DataEntity combines user, question and count fields, and answer_data nests further
 * entries of the same type under one entry.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AnaswerData implements Serializable {
    private static final long serialVersionUID = 6687536589815330306L;
    public List<DataEntity> data;
    public String total_nums;

    public static class DataEntity implements Serializable {
        private static final long serialVersionUID = -6498335403970173725L;
        public String id;
        public String uid; // 用户ID
        public String suid; // 关联商家账户ID
        public String stream_id;
        public String username; // 用户名称
        public String roleid; // 角色
        public String usergroup_id; // 用户组id
        public String usergroup; // 用户组名称
        public String create_time; // 创建时间
        /**
         * Entries of the same type nested under this one; no depth limit is enforced here.
         */
        public List<DataEntity> answer_data;
        public String answer_num; // 用户被回答总数
        public String ask_title;
        public String title; // ask表的title
        public String content; // ask表的内容
        public String views; // 查看次数
        public String tags; // ask表的tags
        public ArrayList<DefData> tags_text; // 话题
        public List<String> images; // ask表的images
        public String ask_answer_id; // ask ID
        public String avatar_url; // 用户头像
        public int fav_num;
        public int comment_num; // 评论数量
        public int praise_num; // 点赞数量
        public String is_top;//是否置顶
        public String is_deleted; // 数据状态
        public String sunion_id;
        public String invite_num; // 邀请人数
        public String focus_num; // 关注人数
        public int is_focus; // 是否关注
        public int is_ask_user; // 是否是提问者
        public int is_invite; // 是否有邀请
        public int signed_order;//是否签单
        public String union_id;



        /**
         * Static, so it is not part of any entry's serialized state.
         */
        public static final String ANASWER_DATA="anaswerData";
    }
}
