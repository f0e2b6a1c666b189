/*
 * Holds the data for one merchant detail page as a serializable tree. The outer object carries a
 * comment block, company info, three order groups of the same shape and a timeTag, and each nested
 * type models one block with field names that match the keys listed in its Javadoc. Every nested
 * type is a non-static inner class, so its instances are created only through an enclosing
 * MerchatDetailData, and serializing one writes that enclosing object too. Comment, CompanyInfo
 * and CompanyLiveCase each hold a list of their own type, so one type serves both as a block and
 * as each entry in it.
 */
package com.mivara.deyijia.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 商家详情页
 *
 */
public class MerchatDetailData implements Serializable{
	
	
	/**
	 * Kept fixed so that serialized forms written earlier still read back after compatible
	 * changes; altering the value makes existing serialized MerchatDetailData objects fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 7713891842340467106L;
	
	/**
	 * This field and the other page blocks below have no getter or setter. Only timeTag has
	 * accessors, so code outside this class can't read or set the blocks by method call.
	 */
	private Comment comment;
	private CompanyInfo company_info;
	/**
	 * Being static, this field holds one value shared by every MerchatDetailData, and Java
	 * serialization skips it. Assigning it needs some enclosing instance, because CompanyLiveCase
	 * is an inner class.
	 */
	private static CompanyLiveCase companyLiveCase;
	private OrderCase order_case;
	private OrderEnd order_end;
	private OrderIng order_ing;
	/**
	 * A plain long that reads 0 until setTimeTag is called; nothing here sets it automatically.
	 */
	private long timeTag;

	public long getTimeTag() {
		return timeTag;
	}

	public void setTimeTag(long timeTag) {
		this.timeTag = timeTag;
	}

	/**
	 * Holds an array of DataObject entries and a separate int count. The count is not derived from
	 * the array length, so the two can differ, for example 10 entries held with order_total_nums
	 * 57. Neither field has an accessor, and until they are filled the array is null and the count
	 * is 0.
	 */
	public class OrderIng implements Serializable{
		private static final long serialVersionUID = 4362225480190752346L;
		private DataObject[] order_data;
		private int order_total_nums;
	}
	/**
	 * Same layout as OrderIng and OrderCase. The three group types share no supertype, so code
	 * that handles all three groups must treat each type on its own.
	 */
	public class OrderEnd implements Serializable{
		private static final long serialVersionUID = -1062953587310090306L;
		private DataObject[] order_data;
		private int order_total_nums;
	}
	public class OrderCase implements Serializable{
		private static final long serialVersionUID = -3904231173148664993L;
		private DataObject[] order_data;
		private int order_total_nums;
	}
	
	/**
	 * One order entry. Every value is held as a String, including images_total, so numeric use
	 * needs parsing that throws NumberFormatException on empty or non-numeric text. Getters and
	 * setters exist for avatar_url, images, order_id, order_progress, order_uniqid, realname, uid,
	 * user_uid and username.
	 */
	public class DataObject implements Serializable{

		/**
		 * "order_id": "订单ID",
         "order_uniqid": "订单流水号",
         "order_progress": "订单进度",
         "uid": "发布成交案例会员ID",
         "username": "发布案例会员账号",
         "realname": "发布成交案例会员姓名",
         "avatar_url": "发布成交案例会员头像",
         "user_uid": "详细设计案例的会员ID，会员中心打详细案例跳转参数",
         "images_total": "图片总数量：用来判断数据库的图片重复加载",
         "images": [
                    "图片1地址",
                    "图片2地址"
            ]
		 */
		private static final long serialVersionUID = -3379373117511721046L;
		private String order_id;
		private String order_uniqid;
		private String order_progress;
		private String uid;
		private String username;
		private String realname;
		private String avatar_url;
		private String user_uid;
		private String is_show_case;
		/**
		 * Kept as text and never checked against images.length, so the count and the array can
		 * disagree.
		 */
		private String images_total;
		/**
		 * Null until set. getImages returns this same array rather than a copy, so a caller who
		 * changes its elements changes this entry.
		 */
		private String[] images;
		
		/**
		 * This field and the three below, like is_show_case and images_total, have no accessor and
		 * are not among the keys listed in the Javadoc above.
		 */
		private String ref_order_id;
		private String progress_id;
		private String is_hot;
		private String stream_id;

        public String getAvatar_url() {
            return avatar_url;
        }

        public String[] getImages() {
            return images;
        }

        public String getOrder_id() {
            return order_id;
        }

        public String getOrder_progress() {
            return order_progress;
        }

        public String getOrder_uniqid() {
            return order_uniqid;
        }

        public String getRealname() {
            return realname;
        }

        public String getUid() {
            return uid;
        }

        public String getUser_uid() {
            return user_uid;
        }

        public String getUsername() {
            return username;
        }

        public void setAvatar_url(String avatar_url) {
            this.avatar_url = avatar_url;
        }

        /**
         * Stores the caller's array reference as is, so later writes into that array by the caller
         * show up here.
         */
        public void setImages(String[] images) {
            this.images = images;
        }

        public void setOrder_id(String order_id) {
            this.order_id = order_id;
        }

        public void setOrder_progress(String order_progress) {
            this.order_progress = order_progress;
        }

        public void setOrder_uniqid(String order_uniqid) {
            this.order_uniqid = order_uniqid;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setUser_uid(String user_uid) {
            this.user_uid = user_uid;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }
	
	/**
	 * One type plays two roles. The block uses comment_total_nums and comment_list, and each
	 * element of comment_list is itself a Comment whose message fields, id through create_time,
	 * describe one message. Nothing in the class keeps the two roles apart, and
	 * comment_total_nums, comment_list and uniform_loc have no accessors.
	 */
	public class Comment implements Serializable{
		
		/**
		 * "comment_total_nums": "留言总条数",
		 "comment_list": {
		 "id": "留言ID",
		 "roleid": "留言会员角色ID",
		 "uid": "留言会员ID",
		 "username": "留言会员用户名",
		 "realname": "留言会员姓名",
		 "avatar_url": "留言会员头像",
		 "content": "留言内容",
		 "is_deleted": "0: 正常，1：删除",
		 "create_time": "发布留言时间",
		 }
		 */
		private static final long serialVersionUID = 8834362965949989823L;
		/**
		 * A count of its own, separate from comment_list.length, so it can exceed the number of
		 * entries held. It reads 0 until filled.
		 */
		private int comment_total_nums;
		/**
		 * The elements are Comment objects, so each one could in turn carry its own comment_list.
		 * Nothing in the class limits the depth.
		 */
		private Comment[] comment_list;
		private String id;
		private String roleid;
		private String uid;
		private String username;
		private String realname;
		private String avatar_url;
		private String content;
		/**
		 * A text flag: the Javadoc lists "0" for normal and "1" for deleted. Comparing with
		 * "1".equals(getIs_deleted()) also copes with a null value.
		 */
		private String is_deleted;
		private String create_time;
		/**
		 * Has no accessor and is not among the keys listed in the Javadoc above.
		 */
		private String uniform_loc;
		
		public String getAvatar_url() {
			return avatar_url;
		}
		public String getContent() {
			return content;
		}
		public String getCreate_time() {
			return create_time;
		}
		public String getId() {
			return id;
		}
		public String getIs_deleted() {
			return is_deleted;
		}
		public String getRealname() {
			return realname;
		}
		public String getRoleid() {
			return roleid;
		}
		public String getUid() {
			return uid;
		}
		public String getUsername() {
			return username;
		}
		public void setAvatar_url(String avatar_url) {
			this.avatar_url = avatar_url;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}
		public void setId(String id) {
			this.id = id;
		}
		public void setIs_deleted(String is_deleted) {
			this.is_deleted = is_deleted;
		}
		public void setRealname(String realname) {
			this.realname = realname;
		}
		public void setRoleid(String roleid) {
			this.roleid = roleid;
		}
		public void setUid(String uid) {
			this.uid = uid;
		}
		public void setUsername(String username) {
			this.username = username;
		}
	}


	/**
	 * Company profile. Every value is a String except timeTag and branch_data, so numeric and flag
	 * values such as views, status, is_certified and is_recommend need text comparison or parsing
	 * by the caller. branch_data holds further CompanyInfo objects, so a company and its branches
	 * share one type.
	 */
	public class CompanyInfo implements Serializable{
		/**
		 * "uid": "会员ID",
		 "logo": "公司LOGO",
		 "company_name": "公司全称",
		 "shop_name": "公司简称",
		 "username": "登陆用户名",
		 "mobile": "联系电话",
		 "telephone": "座机",
		 "phone400": "400电话",
		 "qq": "QQ",
		 "weixin": "微信",
		 "area_code": "公司地区代码",
		 "district": "公司城市代码",
		 "shop_address": "公司地址",
		 "shop_longitude": "公司地址经度",
		 "shop_latitude": "公司地址纬度",
		 "special_url": "特设URL链接",
		 "intro": "公司简介",
		 "price_range": "客单价",
		 "deposit_range": "保证金",
		 "views": "浏览量",
		 "valid_start_time": "有效期开始时间",
		 "valid_end_time": "有效期结束时间",
		 "quality_assurance": "公司质量保证",
		 "is_recommend": "推荐设计师 0：未推荐，1：已推荐，2：取消推荐",
		 "quality_text": "质量保证文本",
		 "status": "1:正常，0：待审核",
		 "is_deleted": "0：正常，1：删除 ，2:待审核删除",
		 "roleid": "会员角色id",
		 "is_certified": "0:认证,1:未认证,2:认证待审核，-1：不通过",
		 "goodat_tech": "擅长的工艺编号",
		 "goodat_tech_id": "擅长的工艺名称",
		 "goodat_style": "擅长的风格编号",
		 "goodat_style_id": "擅长的风格名称",
		 */

		private static final long serialVersionUID = -8069813300829861836L;

        private String uid;
		private String company_name;
		private String shop_name;
		private String username;
		private String logo;
		private String mobile;
		private String telephone;
		private String phone400;
		private String qq; 
		private String weixin;
		private String area_code;
		private String district;
		private String shop_address;
		private String shop_longitude;
		private String shop_latitude;
		private String special_url;
		private String intro;
		private String price_range;
		private String deposit_range;
		private String views; 
		private String valid_start_time; 
		private String valid_end_time; 
		private String quality_assurance;
		/**
		 * Per the Javadoc this flag has three states, "0", "1" and "2", so it can't be read as a
		 * plain boolean.
		 */
		private String is_recommend;
		private String quality_text;
		private String status;
		/**
		 * Per the Javadoc, "2" is listed alongside "0" and "1", so code that tests only for "1"
		 * will treat "2" as not deleted.
		 */
		private String is_deleted; 
		private String roleid;
		/**
		 * Per the Javadoc, "0" means certified and "1" means not certified, and "2" and "-1" are
		 * also listed. A test such as "1".equals(...) therefore picks out companies that are not
		 * certified.
		 */
		private String is_certified;
		private String goodat_tech;
		private String goodat_tech_id;
		private String goodat_style;
		private String goodat_style_id;

		/**
		 * This field and the ones after it are not among the keys listed in the Javadoc above.
		 * Many of them have no accessor.
		 */
		private String hit;


        private String order_nums;//订单数量
		private String insurance_order_number;
		private String quotation_nums;
		private String district_id;
		private String paypassword;
		private String user_key;
		private String addAreaDistrict;						//区域名字
		private String banner;

		private String had_insurance;
		private String sort_id;

		private String is_quality_assurance;
		private String is_welfare; 
		private String area_code_id;

		private String deposit_range_id;
		private String profile_id;
		private String price_range_id;

		private String stream_balance;
		private String is_balance;
		private String ach_next_month;
		private String ach_next_next_month;
		private String dealAch_next_month;
		private String dealAch_next_next_month;
		private String account_balance;
		private String online_pay;
		private String p_status;

		private String visit_total_nums;
		/**
		 * A long that reads 0 until setTimeTag is called. It is separate from the outer
		 * MerchatDetailData.timeTag.
		 */
		private long timeTag;
		private String salt;
		private String password;

		/**
		 * Each element is a full CompanyInfo, so any of them may hold its own branch_data. The
		 * field is null until set.
		 */
		private List<CompanyInfo> branch_data;

		public String getAch_next_month() {
			return ach_next_month;
		}

		public String getAddAreaDistrict() {
			return addAreaDistrict;
		}
		public String getArea_code() {
			return area_code;
		}
		public String getBanner() {
			return banner;
		}
		/**
		 * Returns the stored list itself, or null. Changes a caller makes to the list change this
		 * object's branches.
		 */
		public List<CompanyInfo> getBranch_data() {
			return branch_data;
		}
		public String getCompany_name() {
			return company_name;
		}
		public String getDealAch_next_month() {
			return dealAch_next_month;
		}
		public String getDistrict() {
			return district;
		}
		public String getGoodat_style() {
			return goodat_style;
		}
		public String getGoodat_tech() {
			return goodat_tech;
		}
		public String getHad_insurance() {
			return had_insurance;
		}
		public String getIntro() {
			return intro;
		}
		public String getIs_certified() {
			return is_certified;
		}
		public String getIs_deleted() {
			return is_deleted;
		}
		public String getIs_quality_assurance() {
			return is_quality_assurance;
		}
		public String getIs_recommend() {
			return is_recommend;
		}
		public String getIs_welfare() {
			return is_welfare;
		}
		public String getLogo() {
			return logo;
		}
		public String getMobile() {
			return mobile;
		}
		public String getOnline_pay() {
			return online_pay;
		}
		public String getOrder_nums() {
			return order_nums;
		}
		public String getPhone400() {
			return phone400;
		}

		public String getPrice_range() {
			return price_range;
		}

		public String getQq() {
			return qq;
		}
		public String getQuality_assurance() {
			return quality_assurance;
		}

		public String getQuality_text() {
			return quality_text;
		}

		public String getRoleid() {
			return roleid;
		}
		public String getShop_address() {
			return shop_address;
		}
		public String getShop_name() {
			return shop_name;
		}
		public String getSpecial_url() {
			return special_url;
		}
		public String getStatus() {
			return status;
		}
		/**
		 * Reads the telephone field. Note the capital P: callers must use getTelePhone, not
		 * getTelephone.
		 */
		public String getTelePhone() {
			return telephone;
		}
		public long getTimeTag() {
			return timeTag;
		}
		public String getUid() {
			return uid;
		}

		public String getUsername() {
			return username;
		}

		public String getViews() {
			return views;
		}

		public String getWeixin() {
			return weixin;
		}
		public void setAddAreaDistrict(String addAreaDistrict) {
			this.addAreaDistrict = addAreaDistrict;
		}
		public void setArea_code(String area_code) {
			this.area_code = area_code;
		}
		/**
		 * Stores the list reference without copying it, so later changes to the caller's list are
		 * seen here.
		 */
		public void setBranch_data(List<CompanyInfo> branch_data) {
			this.branch_data = branch_data;
		}

		public void setDealAch_next_month(String dealAch_next_month) {
			this.dealAch_next_month = dealAch_next_month;
		}

		public void setDistrict(String district) {
			this.district = district;
		}

		public void setIs_deleted(String is_deleted) {
			this.is_deleted = is_deleted;
		}

		public void setLogo(String logo) {
			this.logo = logo;
		}

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setQq(String qq) {
            this.qq = qq;
        }

        public void setRoleid(String roleid) {
			this.roleid = roleid;
		}
		public void setStatus(String status) {
			this.status = status;
		}

		public void setTimeTag(long timeTag) {
			this.timeTag = timeTag;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}
        public void setUsername(String username) {
            this.username = username;
        }

		public void setViews(String views) {
			this.views = views;
		}

		public void setWeixin(String weixin) {
			this.weixin = weixin;
		}
	}

    /**
     * Holds counts as Strings, and the four count fields have getters but no setters. It declares
     * no serialVersionUID, so the JVM derives one from the class shape, and any field change
     * alters it.
     */
    public class CompanyStats implements Serializable{

        private String order_nums;
        private String follow_nums;
        private String inquire_nums;
        private String designercase_nums;
        /**
         * Capitalised, unlike timeTag in the other types. Its getter and setter still use the
         * timeTag spelling.
         */
        private long TimeTag;

        public String getDesignercase_nums() {
            return designercase_nums;
        }

        public String getFollow_nums() {
            return follow_nums;
        }

        public String getInquire_nums() {
            return inquire_nums;
        }

        public String getOrder_nums() {
            return order_nums;
        }

        public long getTimeTag() {
            return TimeTag;
        }

        /**
         * The field TimeTag and the parameter timeTag differ only in case, so the parameter does
         * not shadow the field and the assignment needs no this.
         */
        public void setTimeTag(long timeTag) {
            TimeTag = timeTag;
        }
    }


	/**
	 * A case record that can also act as a list container through data, with total_nums beside the
	 * item fields. Most fields are private with accessors, but id, miniProgramPath, communityId,
	 * communityName, shareIcon and shareWebLink are public and can be assigned directly; for id
	 * that skips setId.
	 */
	public class CompanyLiveCase implements Serializable{

		/**
		 * These are static final String constants. An inner class may declare such static members
		 * only because they are compile-time constants.
		 */
		public static final String DATA = "CompanyLiveCase_data";
		public static final String DATA_ID = "CompanyLiveCase_id";
		public static final String DATA_NAME = "CompanyLiveCase_name";
		public static final String DATA_ORDER_ID = "CompanyLiveCase_order_id";

        private String order_progress_id;
		private String address;
		private String adminid;
		private String albumid;
		private String area;
		private String area_code;
		private String area_size;
		private String author;
		private String colortag;
		private String colortag_name;
		private String community;
		private String company_name;
		private String count;//图片数量；
		private String cover;
		private String cover_image;
		private String cover_img;	// 封面背景图
		private String create_time;
		private String createtime;//发布时间戳
		/**
		 * An int that reads 0 until setCurrentProgressId is called. It is separate from the String
		 * order_progress_id.
		 */
		private int currentProgressId;
		private ArrayList<CompanyLiveCase> data;
		private String description;

		private String house_type;
		private String house_type_text;
        /**
         * Public and read by equals, so changing it while the case sits in a list changes which
         * entries contains, indexOf and remove will match.
         */
        public String id;

		private ArrayList<String> images;
		private ArrayList<DefDataWithArray> images_data;	// 案例图片链接	[]
		private String intro;
		private String is_certified;//认证状态
        private String is_deleted;// 0:正常，1：删除',
		private String is_digest;
		private String is_top;
		private String iscase;
		private String isclose;
		private String ishot;
		private String ispreview;
		private String lastmodify;
		private String livecase_isclose;
		private String livecase_isdigest;
		private String livecase_istop;

		private String logo;
		private String longTitle;		//	案例标题
		public String miniProgramPath;
		private String order_num;
		private String order_progress;
		private String order_uniqid;
		/**
		 * count (a String) and photo_num (an int) are separate fields. Nothing here keeps them in
		 * step.
		 */
		private int photo_num;
		private String pushtime;


		private String region_title;
		//"roleid": "角色ID: Q1：设计师，Q2：装饰公司, Q3：材料供应商",
		private String roleid;
		private String roomtag;
		private String roomtag_name;

        /**
         * Two cases are equal when their ids are equal, whatever their other fields hold, so
         * ArrayList.contains, indexOf and remove match by id alone. A null o, an o of another
         * type, or a null id on either side gives false.
         */
        @Override
		public boolean equals(Object o) {
			if (!(o instanceof CompanyLiveCase)) {
				return false;
			}
			CompanyLiveCase liveCase = (CompanyLiveCase) o;
			return liveCase.getId() != null && liveCase.getId().equals(this.getId());
		}

        /*
         * 信息流的统计信息
         */
		private String suid;
		private String sysseqid;
		private String seqid;	// 动态ID
		private String subtype;
		private String subject;
		private String status;
		private String structag;
		private String structag_name;
		private String style;
		private String style_text;
		private String styletag;
		private String styletag_name;
		private String tagids;
		private String thread;
		private String title;
		/**
		 * An int that reads 0 until set. It is not derived from data.size().
		 */
		private int total_nums;
		private long timeTag;
		private String typeid;
		private String uid;
		private String uptime;
		private String user_id;
		private String user_uid;
		private String username;
		private String display_price;	// 单价
		private String favs;
		private String likes; 		//	点赞数量
		private String views;
		private String service_type;
		private String shop_isclose;
		private String shopid;
		private String sroleid;

		private String is_recommend;//是否精选

        public String communityId;
        public	String communityName;
        public String shareIcon;
        public String shareWebLink;

		public String getAddress() {
			return address;
		}

		public String getAdminid() {
			return adminid;
		}

		public String getArea() {
			return area;
		}

		public String getArea_code() {
			return area_code;
		}

		public String getArea_size() {
			return area_size;
		}

		public String getAuthor() {
			return author;
		}

		public String getColortag_name() {
			return colortag_name;
		}

		public String getCommunity() {
			return community;
		}

		public String getCompany_name() {
			return company_name;
		}

		public String getCount() {
			return count;
		}

		public String getCover() {
			return cover;
		}

		public String getCover_image() {
			return cover_image;
		}

		public String getCover_img() {
			return cover_img;
		}

		public String getCreate_time() {
			return create_time;
		}

		public int getCurrentProgressId() {
			return currentProgressId;
		}

		/**
		 * Returns the stored list itself, or null when unset. A caller who adds to it changes this
		 * object.
		 */
		public ArrayList<CompanyLiveCase> getData() {
			return data;
		}

		public String getDescription() {
			return description;
		}

		public String getDisplay_price() {
			return display_price;
		}

		public String getHouse_type() {
			return house_type;
		}

		public String getHouse_type_text() {
			return house_type_text;
		}

		public String getId() {
			return id;
		}

		public ArrayList<String> getImages() {
			return images;
		}

		public ArrayList<DefDataWithArray> getImages_data() {
			return images_data;
		}

		public String getIntro() {
			return intro;
		}

		public String getIs_certified() {
			return is_certified;
		}

		public String getIs_deleted() {
			return is_deleted;
		}

		public String getIs_digest() {
			return is_digest;
		}

		public String getIs_top() {
			return is_top;
		}

		public String getLogo() {
			return logo;
		}

		public String getLongTitle() {
			return longTitle;
		}

		public String getOrder_num() {
			return order_num;
		}

		public String getOrder_progress() {
			return order_progress;
		}

		public String getOrder_progress_id() {
			return order_progress_id;
		}

		public String getOrder_uniqid() {
			return order_uniqid;
		}

		public int getPhoto_num() {
			return photo_num;
		}

		public String getRegion_title() {
			return region_title;
		}

		public String getRoleid() {
			return roleid;
		}

		public String getService_type() {
			return service_type;
		}

		public String getShopid() {
			return shopid;
		}

		public String getSroleid() {
			return sroleid;
		}

		public String getStatus() {
			return status;
		}

		public String getStructag_name() {
			return structag_name;
		}

		public String getStyle() {
			return style;
		}

		public String getStyle_text() {
			return style_text;
		}

		public String getStyletag_name() {
			return styletag_name;
		}

		public String getSubject() {
			return subject;
		}

		public String getSuid() {
			return suid;
		}

		public String getThread() {
			return thread;
		}

		public long getTimeTag() {
			return timeTag;
		}

		public String getTitle() {
			return title;
		}

		public int getTotal_nums() {
			return total_nums;
		}

		public String getUid() {
			return uid;
		}

		public String getUser_uid() {
			return user_uid;
		}

		public String getUsername() {
			return username;
		}

		public String getViews() {
			return views;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public void setArea(String area) {
			this.area = area;
		}

		public void setArea_code(String area_code) {
			this.area_code = area_code;
		}

		public void setAuthor(String author) {
			this.author = author;
		}

		public void setCount(String count) {
			this.count = count;
		}

		public void setCover_image(String cover_image) {
			this.cover_image = cover_image;
		}

		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}

		public void setCurrentProgressId(int currentProgressId) {
			this.currentProgressId = currentProgressId;
		}

		public void setData(ArrayList<CompanyLiveCase> data) {
			this.data = data;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setHouse_type(String house_type) {
			this.house_type = house_type;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setImages(ArrayList<String> images) {
			this.images = images;
		}

		public void setIs_deleted(String is_deleted) {
			this.is_deleted = is_deleted;
		}

		public void setIs_top(String is_top) {
			this.is_top = is_top;
		}

		public void setLogo(String logo) {
			this.logo = logo;
		}

		public void setLongTitle(String longTitle) {
			this.longTitle = longTitle;
		}

		public void setOrder_num(String order_num) {
			this.order_num = order_num;
		}

		public void setOrder_progress(String order_progress) {
			this.order_progress = order_progress;
		}

		public void setOrder_uniqid(String order_uniqid) {
			this.order_uniqid = order_uniqid;
		}

		public void setRegion_title(String region_title) {
			this.region_title = region_title;
		}

		public void setRoleid(String roleid) {
			this.roleid = roleid;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setStyle(String style) {
			this.style = style;
		}

		public void setThread(String thread) {
			this.thread = thread;
		}

		public void setTimeTag(long timeTag) {
			this.timeTag = timeTag;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		/**
		 * Updates only the count. data is neither resized nor checked, so the two can disagree.
		 */
		public void setTotal_nums(int total_nums) {
			this.total_nums = total_nums;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public void setUser_uid(String user_uid) {
			this.user_uid = user_uid;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public void setViews(String views) {
			this.views = views;
		}
	}

}
