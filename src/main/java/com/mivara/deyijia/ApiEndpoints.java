/*
 * Holds the request addresses the app's network code uses as compile-time string constants, along
 * with one page-size number and two short code strings. Most addresses are API_BASE_URL followed
 * by a resource and action path, so moving the app server means editing HOST_URL once. A few pages
 * hang directly off HOST_URL, two addresses are written out whole, and two point at the AMap REST
 * service. Every value is a constant expression, so the compiler folds the concatenations and
 * copies the finished strings into each class that reads them. Several names hold exactly the same
 * string as another name and reach the same route.
 */
package com.mivara.deyijia;

/**
 * The class has only static final members and no instance state, so values are read through the
 * class name. Declaration order matters for the bases: an initializer cannot name a static field
 * declared further down by its simple name. HOST_URL therefore has to stay above API_BASE_URL, and
 * both, like AMAP_REST_API_URL, above every address built from them.
 */
public class ApiEndpoints {

    // 主机地址
    public static final String HOST_URL = "https://home.example";

    // API基础地址
    public static final String API_BASE_URL = HOST_URL + "/apiv1";

    // 高德地图基础地址
    public static final String AMAP_REST_API_URL = "http://restapi.amap.com";

    /**
     * An int constant that the compiler writes into each class reading it, so a changed value
     * reaches only classes rebuilt against this one. No address in this class carries it, so it
     * reaches a request only where calling code attaches it.
     */
    public static final int PAGE_SIZE = 14;

    /**
     * Traced for this line: HOST_URL plus "/apiv1" gives API_BASE_URL, and appending
     * "/new-search/newCase" gives the finished address, one string fixed at compile time. The
     * new-search routes here and further down share that prefix. Their last segments keep mixed
     * case and are sent as written, so copy the spelling exactly when adding neighbours.
     */
    public static final String NEW_SEARCH_NEW_CASE_URL = API_BASE_URL + "/new-search/newCase";
    public static final String NEW_SEARCH_CASE_JK_URL = API_BASE_URL + "/new-search/caseJk";
    public static final String FYT_AD_LIST_URL = API_BASE_URL + "/fyt-ad/list";
    /**
     * STREAM_PIN_PIC_LIST_URL and the SECOND name below both resolve to "/apiv1/streampinpic/list"
     * under the host. As equal constant expressions they are one interned String, so == between
     * them is true. Editing only one of them would split the two names onto different routes.
     */
    public static final String STREAM_PIN_PIC_LIST_URL = API_BASE_URL + "/streampinpic/list";
    public static final String STREAM_PIN_PIC_LIST_SECOND_URL = API_BASE_URL + "/streampinpic/list";
    /**
     * These two sit under ask-and-answer. The hot-keyword action here is spelled get-hotkeywords,
     * while livecase, stream, topics and community-livecase use get-hot-keywords, so these
     * segments cannot be produced from one shared pattern.
     */
    public static final String ASK_AND_ANSWER_ASK_STREAM_LIST_URL = API_BASE_URL + "/ask-and-answer/askstreamlist";
    public static final String ASK_AND_ANSWER_GET_HOT_KEYWORDS_URL = API_BASE_URL + "/ask-and-answer/get-hotkeywords";
    /**
     * Both company lists live under fyt-company and differ only in the last segment. getTags,
     * getTypeForApp and read further down share the same prefix and likewise use mixed case.
     */
    public static final String FYT_COMPANY_LIST_FOR_APP_URL = API_BASE_URL + "/fyt-company/listForApp";
    public static final String FYT_COMPANY_LIST_SIMPLE_URL = API_BASE_URL + "/fyt-company/listSimple";
    public static final String NEW_SEARCH_YOU_LIKE_URL = API_BASE_URL + "/new-search/youLike";
    public static final String NEW_SEARCH_NEW_ALBUM_CASE_URL = API_BASE_URL + "/new-search/newAlbumCase";
    public static final String NEW_SEARCH_ONE_FY_CODE_URL = API_BASE_URL + "/new-search/oneFyCode";
    public static final String NEW_SEARCH_READ_CASE_URL = API_BASE_URL + "/new-search/readCase";
    public static final String NEW_SEARCH_ALBUMS_PIC_URL = API_BASE_URL + "/new-search/albumsPic";
    public static final String NEW_SEARCH_FAV_URL = API_BASE_URL + "/new-search/fav";
    public static final String NEW_SEARCH_CREATE_COMMENT_URL = API_BASE_URL + "/new-search/createComment";
    public static final String NEW_SEARCH_CASE_FAV_URL = API_BASE_URL + "/new-search/caseFav";
    public static final String NEW_SEARCH_CASE_COMMENT_LIST_URL = API_BASE_URL + "/new-search/caseCommentList";
    public static final String NEW_SEARCH_BUSINESS_INFO_URL = API_BASE_URL + "/new-search/businessInfo";
    public static final String NEW_SEARCH_COMMUNITY_URL = API_BASE_URL + "/new-search/community";
    public static final String NEW_SEARCH_COMMUNITY_CASE_URL = API_BASE_URL + "/new-search/communityCase";
    public static final String NEW_SEARCH_CONSTRUCTION_DESIGN_URL = API_BASE_URL + "/new-search/constructionDesign";
    public static final String NEW_SEARCH_LIST_CASE_URL = API_BASE_URL + "/new-search/listCase";
    public static final String NEW_SEARCH_TYPE_SEL_URL = API_BASE_URL + "/new-search/typeSel";

    /**
     * From here the routes leave the new-search prefix and use one segment per resource, such as
     * hotpoint, topics or the def-* lookup tables. In this block each name is still API_BASE_URL
     * plus a resource and an action.
     */
    public static final String HOTPOINT_LIST_URL = API_BASE_URL + "/hotpoint/list";
    public static final String TOPICS_LIST_URL = API_BASE_URL + "/topics/list";
    /**
     * The def-* names here (bank, the deploy and design order progress lists, style, space, price
     * range, district) all end in /list. DEF_GOODAT_STYLE_LIST_URL further down targets a separate
     * def-goodat-style resource, not def-style.
     */
    public static final String DEF_BANK_LIST_URL = API_BASE_URL + "/def-bank/list";
    public static final String DEF_DEPLOY_ORDER_PROGRESS_LIST_URL = API_BASE_URL + "/def-deploy-order-progress/list";
    public static final String DEF_DESIGN_ORDER_PROGRESS_LIST_URL = API_BASE_URL + "/def-design-order-progress/list";
    public static final String DEF_STYLE_LIST_URL = API_BASE_URL + "/def-style/list";
    public static final String DEF_SPACE_LIST_URL = API_BASE_URL + "/def-space/list";
    public static final String DEF_PRICE_RANGE_LIST_URL = API_BASE_URL + "/def-price-range/list";
    /**
     * Same string as DEF_PRICE_RANGE_LIST_URL just above, so either name reaches the same route
     * and the two compare equal with ==.
     */
    public static final String DEF_PRICE_RANGE_LIST_SECOND_URL = API_BASE_URL + "/def-price-range/list";
    public static final String DEF_DISTRICT_LIST_URL = API_BASE_URL + "/def-district/list";
    /**
     * The digit belongs to the homerecommend2 path segment itself; no query string is attached
     * here.
     */
    public static final String HOME_RECOMMEND2_LIST_URL = API_BASE_URL + "/homerecommend2/list";
    /**
     * case/readfull, case/list and case/readorder further down share one resource prefix. The
     * new-search case routes in the first block are a different resource with their own names.
     */
    public static final String CASE_READ_FULL_URL = API_BASE_URL + "/case/readfull";
    public static final String CASE_LIST_URL = API_BASE_URL + "/case/list";
    public static final String LIVECASE_LIST_URL = API_BASE_URL + "/livecase/list";
    public static final String LIVECASE_SEARCH_URL = API_BASE_URL + "/livecase/search";
    /**
     * LIVECASE_COMMUNITY_LIVECASE_URL sits under livecase, while the two names after it sit under
     * community-livecase. The constant names differ only in word order, so choose by the path
     * string, not by the name.
     */
    public static final String LIVECASE_COMMUNITY_LIVECASE_URL = API_BASE_URL + "/livecase/community-livecase";
    public static final String COMMUNITY_LIVECASE_SEARCH_URL = API_BASE_URL + "/community-livecase/search";
    public static final String COMMUNITY_LIVECASE_LIST_URL = API_BASE_URL + "/community-livecase/list";
    public static final String COMMUNITY_LIVECASE_GET_HOT_KEYWORDS_URL = API_BASE_URL + "/community-livecase/get-hot-keywords";

    /**
     * The -v2 keyword routes are separate paths, not a parameter on the first ones, so switching
     * versions means switching constants. livecase, stream and topics each carry both forms;
     * community-livecase has only the first.
     */
    public static final String LIVECASE_GET_HOT_KEYWORDS_URL = API_BASE_URL + "/livecase/get-hot-keywords";
    public static final String LIVECASE_GET_HOT_KEYWORDS_V2_URL = API_BASE_URL + "/livecase/get-hot-keywords-v2";
    public static final String TOPICS_GET_TOPIC_TYPE_MOBILE_URL = API_BASE_URL + "/topics/get-topic-type-mobile";
    // 话题搜索
    public static final String TOPICS_SEARCH_URL = API_BASE_URL + "/topics/search";
    public static final String ASK_AND_ANSWER_LIST_URL = API_BASE_URL + "/ask-and-answer/list";
    /**
     * Repeats DEF_STYLE_LIST_URL from the earlier block character for character, so both names
     * resolve to one interned string.
     */
    public static final String DEF_STYLE_LIST_SECOND_URL = API_BASE_URL + "/def-style/list";
    public static final String FYT_COMPANY_GET_TAGS_URL = API_BASE_URL + "/fyt-company/getTags";
    public static final String STREAM_GET_HOT_KEYWORDS_URL = API_BASE_URL + "/stream/get-hot-keywords";
    public static final String STREAM_GET_HOT_KEYWORDS_V2_URL = API_BASE_URL + "/stream/get-hot-keywords-v2";
    public static final String STREAM_LIST_URL = API_BASE_URL + "/stream/list";
    /**
     * searchforall is a distinct action from the labelled ask-and-answer/search route further
     * down. The two names differ only by the trailing FOR_ALL.
     */
    public static final String ASK_AND_ANSWER_SEARCH_FOR_ALL_URL = API_BASE_URL + "/ask-and-answer/searchforall";
    /**
     * books-ad is its own resource. The books/sync* routes further down share only the leading
     * word of the path.
     */
    public static final String BOOKS_AD_LIST_URL = API_BASE_URL + "/books-ad/list";
    public static final String FYT_COMPANY_GET_TYPE_FOR_APP_URL = API_BASE_URL + "/fyt-company/getTypeForApp";
    public static final String TOPICS_GET_HOT_KEYWORDS_URL = API_BASE_URL + "/topics/get-hot-keywords";
    public static final String TOPICS_GET_HOT_KEYWORDS_V2_URL = API_BASE_URL + "/topics/get-hot-keywords-v2";
    public static final String TOPIC_TAGS_LIST_URL = API_BASE_URL + "/topic-tags/list";
    /**
     * listFree sits beside the plain list route under topic-tags. TOPIC_TAGS_LIST_SECOND_URL on
     * the next line carries exactly the same path as TOPIC_TAGS_LIST_URL above it.
     */
    public static final String TOPIC_TAGS_LIST_FREE_URL = API_BASE_URL + "/topic-tags/listFree";
    public static final String TOPIC_TAGS_LIST_SECOND_URL = API_BASE_URL + "/topic-tags/list";
    public static final String TOPIC_TAGS_READ_URL = API_BASE_URL + "/topic-tags/read";
    /**
     * create and cancel form a pair under praise. The address itself names no item, so the caller
     * supplies the target separately.
     */
    public static final String PRAISE_CREATE_URL = API_BASE_URL + "/praise/create";
    public static final String PRAISE_CANCEL_URL = API_BASE_URL + "/praise/cancel";
    /**
     * list and wap-list are different actions on mall-goods. The categories and suppliers are
     * separate resources, mall-goods-cates and mall-suppliers, each with their own actions.
     */
    public static final String MALL_GOODS_LIST_URL = API_BASE_URL + "/mall-goods/list";
    public static final String MALL_GOODS_WAP_LIST_URL = API_BASE_URL + "/mall-goods/wap-list";
    public static final String MALL_GOODS_READ_URL = API_BASE_URL + "/mall-goods/read";
    public static final String MALL_GOODS_CATES_LIST_ALL_URL = API_BASE_URL + "/mall-goods-cates/list-all";
    public static final String MALL_GOODS_CATES_SUPPLIER_GOOD_CATES_URL = API_BASE_URL + "/mall-goods-cates/supplierGoodCates";
    public static final String MALL_SUPPLIERS_READ_URL = API_BASE_URL + "/mall-suppliers/read";
    public static final String MALL_SUPPLIERS_APP_LIST_URL = API_BASE_URL + "/mall-suppliers/app-list";
    public static final String MALL_SUPPLIERS_RECENT_BUSINESS_URL = API_BASE_URL + "/mall-suppliers/recent-business";
    public static final String FOCUS_LIST_URL = API_BASE_URL + "/focus/list";
    /**
     * order routes are spread through the file: create here, then bills, getNewOrderUniqId,
     * readorder, getOrderProgressRatio, list, finishorder and directread. mall-orders and
     * mall-deal-orders are separate resources, each with its own create.
     */
    public static final String ORDER_CREATE_URL = API_BASE_URL + "/order/create";
    public static final String WORTH_BUYING_LIST_URL = API_BASE_URL + "/worthbuying/list";
    /**
     * cash-coupon-bag has getStatus, read and list here, and isShare and share further down.
     * cash-coupon and cash-coupon-records are different resources with overlapping action names.
     */
    public static final String CASH_COUPON_BAG_GET_STATUS_URL = API_BASE_URL + "/cash-coupon-bag/getStatus";
    public static final String CASH_COUPON_RECORDS_CREATE_URL = API_BASE_URL + "/cash-coupon-records/create";
    public static final String CASH_COUPON_BAG_READ_URL = API_BASE_URL + "/cash-coupon-bag/read";
    public static final String CASH_COUPON_BAG_LIST_URL = API_BASE_URL + "/cash-coupon-bag/list";

    /**
     * Both codes are kept as Strings rather than ints, so a match needs a text comparison with
     * equals. The int 9, or text with surrounding spaces, would not compare equal to CODE_NINE.
     */
    public static final String CODE_NINE = "9";
    public static final String CODE_TWELVE = "12";

    public static final String ORDER_BILLS_URL = API_BASE_URL + "/order/bills";
    /**
     * Written out whole instead of built from HOST_URL, so changing HOST_URL leaves this address
     * where it is. It also sits outside the /apiv1 tree.
     */
    public static final String ZHIDEMAI_TEST_URL = "http://home.example/worthbuy/zhidemai-test";
    /**
     * Built from HOST_URL without the /apiv1 segment, so it addresses a path outside the API tree.
     * WORTH_BUY_INDEX_V3_SECOND_URL further down holds the same string.
     */
    public static final String WORTH_BUY_INDEX_V3_URL = HOST_URL + "/worthbuy/indexv3";
    public static final String WW_HOT_CREATE_URL = API_BASE_URL + "/wwhot/create";
    public static final String README_LIST_URL = API_BASE_URL + "/readme/list";
    /**
     * benefit and groupon both have list, listreleased, read, release and signup actions, and
     * benefit adds listlivestreams. Because the action names match, the resource segment is the
     * only thing telling the two apart.
     */
    public static final String BENEFIT_LIST_URL = API_BASE_URL + "/benefit/list";
    public static final String BENEFIT_LIST_LIVE_STREAMS_URL = API_BASE_URL + "/benefit/listlivestreams";
    public static final String ACTIVITY_LIST_URL = API_BASE_URL + "/activity/list";
    public static final String CASH_COUPON_LIST_URL = API_BASE_URL + "/cash-coupon/list";
    public static final String GROUPON_LIST_URL = API_BASE_URL + "/groupon/list";
    public static final String CASH_COUPON_READ_URL = API_BASE_URL + "/cash-coupon/read";
    /**
     * CASH_COUPON_READ_SECOND_URL repeats the path of CASH_COUPON_READ_URL. The notes-read and
     * list SECOND names further down likewise copy CASH_COUPON_NOTES_READ_URL and
     * CASH_COUPON_LIST_URL.
     */
    public static final String CASH_COUPON_READ_SECOND_URL = API_BASE_URL + "/cash-coupon/read";
    /**
     * cash-coupon/share is not the same route as cash-coupon-bag/share further down. Only the
     * resource segment differs.
     */
    public static final String CASH_COUPON_SHARE_URL = API_BASE_URL + "/cash-coupon/share";
    public static final String CASH_COUPON_NOTES_READ_URL = API_BASE_URL + "/cash-coupon-notes/read";
    public static final String GROUPON_READ_URL = API_BASE_URL + "/groupon/read";
    public static final String GROUPON_RELEASE_URL = API_BASE_URL + "/groupon/release";
    public static final String BENEFIT_RELEASE_URL = API_BASE_URL + "/benefit/release";
    public static final String GROUPON_LIST_RELEASED_URL = API_BASE_URL + "/groupon/listreleased";
    public static final String CASH_COUPON_NOTES_READ_SECOND_URL = API_BASE_URL + "/cash-coupon-notes/read";
    public static final String CASH_COUPON_LIST_SECOND_URL = API_BASE_URL + "/cash-coupon/list";
    public static final String ACTIVITY_READ_URL = API_BASE_URL + "/activity/read";
    /**
     * activity uses sign-up with a hyphen, while benefit and groupon use signup, so the action
     * segments cannot be swapped between resources.
     */
    public static final String ACTIVITY_SIGN_UP_URL = API_BASE_URL + "/activity/sign-up";
    /**
     * measure-house has these two list actions in mixed case, and create and edit further down.
     */
    public static final String MEASURE_HOUSE_DECORATION_LEVEL_LIST_URL = API_BASE_URL + "/measure-house/decorationLevelList";
    public static final String MEASURE_HOUSE_DESIGN_BUDGET_LIST_URL = API_BASE_URL + "/measure-house/designBudgetList";
    public static final String BENEFIT_LIST_RELEASED_URL = API_BASE_URL + "/benefit/listreleased";
    public static final String BENEFIT_READ_URL = API_BASE_URL + "/benefit/read";
    public static final String BENEFIT_SIGNUP_URL = API_BASE_URL + "/benefit/signup";
    /**
     * The path ends in an open "?uid=" query, so the caller appends the id directly. For an id of
     * 42 the result is the host followed by "/coupon/list2?uid=42". Any further parameter has to
     * start with "&", and characters reserved in URLs need percent-encoding before they are
     * appended.
     */
    public static final String COUPON_LIST_UID_URL = HOST_URL + "/coupon/list2?uid=";
    public static final String GROUPON_SIGNUP_URL = API_BASE_URL + "/groupon/signup";
    /**
     * roleuser gathers the account actions: validate, create, bind, code, payhash, read, edit,
     * resetforgotpassword, validateverifycode and wxread. The roleuser-weixin resource separately
     * has create and bingweixin.
     */
    public static final String ROLE_USER_VALIDATE_URL = API_BASE_URL + "/roleuser/validate";
    /**
     * verifycode has create here, then resetpassword, thirdcreate and thirdcheck further down,
     * each as its own path.
     */
    public static final String VERIFY_CODE_CREATE_URL = API_BASE_URL + "/verifycode/create";
    public static final String ROLE_USER_WEIXIN_BIND_URL = API_BASE_URL + "/roleuser-weixin/bingweixin";
    public static final String ROLE_USER_CREATE_URL = API_BASE_URL + "/roleuser/create";
    public static final String ROLE_USER_BIND_URL = API_BASE_URL + "/roleuser/bind";
    public static final String ROLE_USER_CODE_URL = API_BASE_URL + "/roleuser/code";
    public static final String ROLE_USER_PAY_HASH_URL = API_BASE_URL + "/roleuser/payhash";
    public static final String ROLE_USER_READ_URL = API_BASE_URL + "/roleuser/read";
    public static final String ROLE_USER_EDIT_URL = API_BASE_URL + "/roleuser/edit";
    public static final String ROLE_USER_RESET_FORGOT_PASSWORD_URL = API_BASE_URL + "/roleuser/resetforgotpassword";
    public static final String ROLE_USER_VALIDATE_VERIFY_CODE_URL = API_BASE_URL + "/roleuser/validateverifycode";
    public static final String ROLE_USER_WEIXIN_CREATE_URL = API_BASE_URL + "/roleuser-weixin/create";
    /**
     * stream has search, read, cancelfav, addfavanswer, listfav, create and delete-for-me,
     * alongside list and the hot-keyword routes earlier.
     */
    public static final String STREAM_SEARCH_URL = API_BASE_URL + "/stream/search";
    public static final String STREAM_READ_URL = API_BASE_URL + "/stream/read";
    public static final String STREAM_CANCEL_FAV_URL = API_BASE_URL + "/stream/cancelfav";
    public static final String STREAM_ADD_FAV_ANSWER_URL = API_BASE_URL + "/stream/addfavanswer";
    public static final String STREAM_LIST_FAV_URL = API_BASE_URL + "/stream/listfav";
    public static final String STREAM_CREATE_URL = API_BASE_URL + "/stream/create";
    public static final String STREAM_DELETE_FOR_ME_URL = API_BASE_URL + "/stream/delete-for-me";
    public static final String ROLE_USER_WX_READ_URL = API_BASE_URL + "/roleuser/wxread";
    /**
     * diary has list, create, edit and two separate delete actions, deleteArr and delete, each
     * with its own path.
     */
    public static final String DIARY_LIST_URL = API_BASE_URL + "/diary/list";
    public static final String DIARY_CREATE_URL = API_BASE_URL + "/diary/create";
    public static final String DIARY_DELETE_ARR_URL = API_BASE_URL + "/diary/deleteArr";
    public static final String DIARY_DELETE_URL = API_BASE_URL + "/diary/delete";
    public static final String DIARY_EDIT_URL = API_BASE_URL + "/diary/edit";
    public static final String HOME_REGISTER_URL = HOST_URL + "/home/register";
    public static final String HOME_REG_EXISTS_URL = HOST_URL + "/home/regexists";
    public static final String HOME_FORGET_URL = HOST_URL + "/home/forget";
    public static final String VERIFY_CODE_RESET_PASSWORD_URL = API_BASE_URL + "/verifycode/resetpassword";
    public static final String USER_LOGIN_URL = API_BASE_URL + "/userlogin/login";
    public static final String COMPANY_LOGIN_URL = API_BASE_URL + "/companylogin/login";
    /**
     * Both checkupdate names hold the same string. version-check/androiduserapp near the end is a
     * separate route under a different resource.
     */
    public static final String APP_VERSION_CHECK_UPDATE_URL = API_BASE_URL + "/appversion/checkupdate";
    public static final String APP_VERSION_CHECK_UPDATE_SECOND_URL = API_BASE_URL + "/appversion/checkupdate";
    public static final String STARTUP_LIST_URL = API_BASE_URL + "/startup/list";
    public static final String VERIFY_CODE_THIRD_CREATE_URL = API_BASE_URL + "/verifycode/thirdcreate";
    public static final String VERIFY_CODE_THIRD_CHECK_URL = API_BASE_URL + "/verifycode/thirdcheck";
    public static final String HOME_LOGIN_URL = HOST_URL + "/home/login";
    public static final String HOME_EMAIL_URL = HOST_URL + "/home/email";
    /**
     * The two savedeviceinfo names are equal strings. read and destroydevice share the pushservice
     * prefix.
     */
    public static final String PUSH_SERVICE_SAVE_DEVICE_INFO_URL = API_BASE_URL + "/pushservice/savedeviceinfo";
    public static final String PUSH_SERVICE_SAVE_DEVICE_INFO_SECOND_URL = API_BASE_URL + "/pushservice/savedeviceinfo";
    public static final String PUSH_SERVICE_READ_URL = API_BASE_URL + "/pushservice/read";
    public static final String PUSH_SERVICE_DESTROY_DEVICE_URL = API_BASE_URL + "/pushservice/destroydevice";
    /**
     * chat has checknew, list, read, msglist and pull, each as its own path. notify, announce,
     * mall-orders and pay also have a checknew action under their own resource.
     */
    public static final String CHAT_CHECK_NEW_URL = API_BASE_URL + "/chat/checknew";
    public static final String CHAT_LIST_URL = API_BASE_URL + "/chat/list";
    public static final String CHAT_READ_URL = API_BASE_URL + "/chat/read";
    public static final String CHAT_MSG_LIST_URL = API_BASE_URL + "/chat/msglist";
    public static final String CHAT_PULL_URL = API_BASE_URL + "/chat/pull";
    public static final String STORAGE_UPLOAD_URL = API_BASE_URL + "/storage/upload";
    /**
     * notify has list and listv2 as separate paths. markasread and companyasread are different
     * actions, and so are delete and batch-delete.
     */
    public static final String NOTIFY_CHECK_NEW_URL = API_BASE_URL + "/notify/checknew";
    public static final String NOTIFY_LIST_URL = API_BASE_URL + "/notify/list";
    public static final String NOTIFY_LIST_V2_URL = API_BASE_URL + "/notify/listv2";
    public static final String NOTIFY_MARK_AS_READ_URL = API_BASE_URL + "/notify/markasread";
    public static final String NOTIFY_COMPANY_AS_READ_URL = API_BASE_URL + "/notify/companyasread";
    public static final String NOTIFY_DELETE_URL = API_BASE_URL + "/notify/delete";
    public static final String NOTIFY_BATCH_DELETE_URL = API_BASE_URL + "/notify/batch-delete";
    public static final String ANNOUNCE_CHECK_NEW_URL = API_BASE_URL + "/announce/checknew";
    public static final String ANNOUNCE_LIST_URL = API_BASE_URL + "/announce/list";
    public static final String ANNOUNCE_READ_URL = API_BASE_URL + "/announce/read";
    public static final String ANNOUNCE_MARK_AS_READ_URL = API_BASE_URL + "/announce/markasread";
    /**
     * fyt-comment and comment are separate resources, each with its own list and create. Only
     * comment has delete-for-me, the same action name stream uses.
     */
    public static final String FYT_COMMENT_LIST_URL = API_BASE_URL + "/fyt-comment/list";
    public static final String COMMENT_LIST_URL = API_BASE_URL + "/comment/list";
    public static final String COMMENT_CREATE_URL = API_BASE_URL + "/comment/create";
    public static final String COMMENT_DELETE_FOR_ME_URL = API_BASE_URL + "/comment/delete-for-me";
    /**
     * Favourite actions are not uniform. topics uses addfav, delfav and listfav; stream uses
     * addfavanswer, cancelfav and listfav; new-search uses fav and caseFav.
     */
    public static final String TOPICS_ADD_FAV_URL = API_BASE_URL + "/topics/addfav";
    public static final String TOPICS_DEL_FAV_URL = API_BASE_URL + "/topics/delfav";
    public static final String TOPICS_READ_URL = API_BASE_URL + "/topics/read";
    public static final String TOPIC_APP_AD_LIST_URL = API_BASE_URL + "/topic-app-ad/list";
    public static final String TOPICS_LIST_FAV_URL = API_BASE_URL + "/topics/listfav";
    // 问答搜索
    public static final String ASK_AND_ANSWER_SEARCH_URL = API_BASE_URL + "/ask-and-answer/search";
    /**
     * read, focus and cancelfocus sit under ask-and-answer. The ask tag list comes from the
     * separate ask-tags resource as listforapp.
     */
    public static final String ASK_AND_ANSWER_READ_URL = API_BASE_URL + "/ask-and-answer/read";
    public static final String ASK_AND_ANSWER_FOCUS_URL = API_BASE_URL + "/ask-and-answer/focus";
    public static final String ASK_AND_ANSWER_CANCEL_FOCUS_URL = API_BASE_URL + "/ask-and-answer/cancelfocus";
    public static final String ASK_TAGS_LIST_FOR_APP_URL = API_BASE_URL + "/ask-tags/listforapp";
    public static final String ASK_AND_ANSWER_CREATE_URL = API_BASE_URL + "/ask-and-answer/create";
    // 邀请回答
    public static final String ASK_AND_ANSWER_INVITE_URL = API_BASE_URL + "/ask-and-answer/invite";
    public static final String COMPANY_ACCOUNT_READ_WITH_NAME_URL = API_BASE_URL + "/companyaccount/readwithname";
    public static final String CASE_READ_ORDER_URL = API_BASE_URL + "/case/readorder";
    public static final String CMB_ORDER_MAP_QUERY_CMB_ORDER_URL = API_BASE_URL + "/cmb-order-map/queryCmbOrder";
    public static final String ORDER_GET_NEW_ORDER_UNIQ_ID_URL = API_BASE_URL + "/order/getNewOrderUniqId";
    public static final String ORDER_READ_ORDER_URL = API_BASE_URL + "/order/readorder";
    /**
     * local-livecase is its own resource with list and read. The livecase read and readorderuniq
     * routes next to it belong to livecase.
     */
    public static final String LOCAL_LIVECASE_LIST_URL = API_BASE_URL + "/local-livecase/list";
    public static final String LOCAL_LIVECASE_READ_URL = API_BASE_URL + "/local-livecase/read";
    public static final String LIVECASE_READ_ORDER_UNIQ_URL = API_BASE_URL + "/livecase/readorderuniq";
    public static final String LIVECASE_READ_URL = API_BASE_URL + "/livecase/read";
    /**
     * The first of two AMap (高德) web-service addresses, built on AMAP_REST_API_URL rather than
     * HOST_URL, so moving the app server leaves both AMap lines unchanged. place/around searches
     * near a point; place/text further down searches by keyword.
     */
    public static final String AMAP_PLACE_AROUND_URL = AMAP_REST_API_URL + "/v3/place/around";
    /**
     * stats/updateview here and click-statistics/updateView further down are different resources,
     * and the action differs in letter case too.
     */
    public static final String STATS_UPDATE_VIEW_URL = API_BASE_URL + "/stats/updateview";
    public static final String STATS_COMPANY_STATS_URL = API_BASE_URL + "/stats/companystats";
    public static final String COMPANY_BANK_LIST_URL = API_BASE_URL + "/company-bank/list";
    public static final String COMPANY_BANK_BINDING_URL = API_BASE_URL + "/company-bank/binding";
    /**
     * The constant name drops the "get" that the path segment getOrderProgressRatio keeps. Look up
     * this route by its path string rather than its name.
     */
    public static final String ORDER_PROGRESS_RATIO_URL = API_BASE_URL + "/order/getOrderProgressRatio";
    public static final String FYT_COMPANY_READ_URL = API_BASE_URL + "/fyt-company/read";
    public static final String AMAP_PLACE_TEXT_URL = AMAP_REST_API_URL + "/v3/place/text";
    public static final String USER_MONEY_LOG_LIST_URL = API_BASE_URL + "/user-money-log/list";
    public static final String MY_HOUSE_CREATE_URL = API_BASE_URL + "/myhouse/creat";
    public static final String MY_HOUSE_LIST_URL = API_BASE_URL + "/myhouse/list";
    public static final String NEW_INQUIRES_CREATE_URL = API_BASE_URL + "/new-inquires/create";
    public static final String NEW_INQUIRES_EDIT_URL = API_BASE_URL + "/new-inquires/edit";
    public static final String NEW_INQUIRES_KAN_GONGDI_CREATE_URL = API_BASE_URL + "/new-inquires/kan-gongdi-create";
    /**
     * pay, user-prepay, mall-orders and mall-deal-orders each expose their own paid-status path
     * under their own resource.
     */
    public static final String PAY_PAID_STATUS_URL = API_BASE_URL + "/pay/paid-status";
    public static final String PAY_VIA_SWITCH_URL = API_BASE_URL + "/payvia/switch";
    public static final String CASH_COUPON_BAG_IS_SHARE_URL = API_BASE_URL + "/cash-coupon-bag/isShare";
    public static final String CASH_COUPON_RECORDS_MY_RECORDS_URL = API_BASE_URL + "/cash-coupon-records/myRecords";
    /**
     * Same string as WORTH_BUY_INDEX_V3_URL, and likewise outside /apiv1.
     */
    public static final String WORTH_BUY_INDEX_V3_SECOND_URL = HOST_URL + "/worthbuy/indexv3";
    /**
     * inquire/edit is a separate resource from new-inquires/edit. The two paths differ in the
     * resource segment, not the action.
     */
    public static final String INQUIRE_EDIT_URL = API_BASE_URL + "/inquire/edit";
    public static final String MY_HOUSE_READ_URL = API_BASE_URL + "/myhouse/read";
    public static final String MY_HOUSE_EDIT_URL = API_BASE_URL + "/myhouse/edit";
    public static final String MY_HOUSE_PLAN_OPTIONS_URL = API_BASE_URL + "/myhouse/planoptions";
    public static final String MEASURE_HOUSE_CREATE_URL = API_BASE_URL + "/measure-house/create";
    public static final String MEASURE_HOUSE_EDIT_URL = API_BASE_URL + "/measure-house/edit";
    public static final String CHECK_HOUSE_CREATE_URL = API_BASE_URL + "/check-house/create";
    public static final String CHECK_HOUSE_LIST_URL = API_BASE_URL + "/check-house/list";
    /**
     * pay actions mix spellings: create, topay, mall-pay, order-pay, fytCardPay and, further down,
     * deal-pay, list, checknew and read. Copy each segment exactly as written.
     */
    public static final String PAY_CREATE_URL = API_BASE_URL + "/pay/create";
    public static final String PAY_TO_PAY_URL = API_BASE_URL + "/pay/topay";
    public static final String PAY_MALL_PAY_URL = API_BASE_URL + "/pay/mall-pay";
    public static final String PAY_ORDER_PAY_URL = API_BASE_URL + "/pay/order-pay";
    public static final String PAY_FYT_CARD_PAY_URL = API_BASE_URL + "/pay/fytCardPay";
    public static final String USER_PREPAY_CREATE_URL = API_BASE_URL + "/user-prepay/create";
    public static final String USER_PREPAY_PAID_STATUS_URL = API_BASE_URL + "/user-prepay/paid-status";
    public static final String CONTACT_LIST_RECENT_URL = API_BASE_URL + "/contact/listRecent";
    /**
     * The books sync family (syncread, syncreadall, syncreaddeviceid, synccreate, syncwrite,
     * syncexport, syncforcewrite) shares one prefix but is spread over the file. getcategories and
     * billjsondelete sit under books as well.
     */
    public static final String BOOKS_SYNC_READ_URL = API_BASE_URL + "/books/syncread";
    public static final String BOOKS_SYNC_READ_ALL_URL = API_BASE_URL + "/books/syncreadall";
    public static final String BOOKS_SYNC_READ_DEVICE_ID_URL = API_BASE_URL + "/books/syncreaddeviceid";
    public static final String BOOKS_GET_CATEGORIES_URL = API_BASE_URL + "/books/getcategories";
    public static final String BOOKS_BILL_JSON_DELETE_URL = API_BASE_URL + "/books/billjsondelete";
    public static final String MY_DECORATION_CREATE_URL = API_BASE_URL + "/my-decoration/create";
    public static final String MY_DECORATION_EDIT_URL = API_BASE_URL + "/my-decoration/edit";
    /**
     * mall-carts actions appear in several places: list here, then the select-status changes,
     * delete-carts-goods, clear-invalid-carts, create, addordersanduniqcarts and change-count.
     */
    public static final String MALL_CARTS_LIST_URL = API_BASE_URL + "/mall-carts/list";
    public static final String CONTACT_SEARCH_URL = API_BASE_URL + "/contact/search";
    public static final String DECORATION_GUARANTEE_LIST_URL = API_BASE_URL + "/decoration-guarantee/list";
    public static final String DECORATION_GUARANTEE_CREATE_URL = API_BASE_URL + "/decoration-guarantee/create";
    public static final String DECORATION_GUARANTEE_EDIT_URL = API_BASE_URL + "/decoration-guarantee/edit";
    public static final String FINANCE_CREATE_URL = API_BASE_URL + "/finance/create";
    /**
     * mall-user-consignee has list, create, edit, delete and regionv, each as its own path.
     */
    public static final String MALL_USER_CONSIGNEE_LIST_URL = API_BASE_URL + "/mall-user-consignee/list";
    public static final String MALL_USER_CONSIGNEE_CREATE_URL = API_BASE_URL + "/mall-user-consignee/create";
    public static final String MALL_USER_CONSIGNEE_EDIT_URL = API_BASE_URL + "/mall-user-consignee/edit";
    public static final String MALL_USER_CONSIGNEE_REGION_URL = API_BASE_URL + "/mall-user-consignee/regionv";
    public static final String MALL_USER_CONSIGNEE_DELETE_URL = API_BASE_URL + "/mall-user-consignee/delete";
    public static final String MALL_CARTS_CHANGE_SELECT_STATUS_URL = API_BASE_URL + "/mall-carts/change-select-status";
    public static final String MALL_CARTS_CHANGE_SUPPLIER_SELECT_STATUS_URL = API_BASE_URL + "/mall-carts/change-supplier-select-status";
    public static final String MALL_CARTS_CHANGE_ALL_SELECT_STATUS_URL = API_BASE_URL + "/mall-carts/change-all-select-status";
    public static final String MALL_CARTS_DELETE_CARTS_GOODS_URL = API_BASE_URL + "/mall-carts/delete-carts-goods";
    public static final String MALL_CARTS_CLEAR_INVALID_CARTS_URL = API_BASE_URL + "/mall-carts/clear-invalid-carts";
    /**
     * preview and create are separate paths under mall-orders. mall-deal-orders below has its own
     * preview and create pair.
     */
    public static final String MALL_ORDERS_PREVIEW_URL = API_BASE_URL + "/mall-orders/preview";
    public static final String MALL_ORDERS_CREATE_URL = API_BASE_URL + "/mall-orders/create";
    public static final String MALL_CARTS_CREATE_URL = API_BASE_URL + "/mall-carts/create";
    public static final String MALL_GOODS_SHARE_CREATE_URL = API_BASE_URL + "/mall-goods-share/create";
    public static final String MALL_CARTS_ADD_ORDERS_AND_UNIQ_URL = API_BASE_URL + "/mall-carts/addordersanduniqcarts";
    /**
     * mall-deal-item, mall-deal, mall-deal-orders and mall-deal-refund are four distinct resources
     * despite the shared start of their names.
     */
    public static final String MALL_DEAL_ITEM_LIST_URL = API_BASE_URL + "/mall-deal-item/list";
    public static final String MALL_DEAL_ORDERS_PREVIEW_URL = API_BASE_URL + "/mall-deal-orders/preview";
    public static final String MALL_DEAL_ORDERS_CREATE_URL = API_BASE_URL + "/mall-deal-orders/create";
    public static final String MALL_DEAL_ORDERS_LIST_URL = API_BASE_URL + "/mall-deal-orders/list";
    public static final String MALL_DEAL_ORDERS_DELETE_URL = API_BASE_URL + "/mall-deal-orders/delete";
    public static final String PAY_DEAL_PAY_URL = API_BASE_URL + "/pay/deal-pay";
    public static final String MALL_ORDERS_LIST_URL = API_BASE_URL + "/mall-orders/list";
    public static final String MALL_ORDERS_CHECK_NEW_URL = API_BASE_URL + "/mall-orders/checknew";
    public static final String MALL_ORDERS_CONFIRM_ORDER_URL = API_BASE_URL + "/mall-orders/confirmOrder";
    public static final String MALL_ORDERS_DELETE_URL = API_BASE_URL + "/mall-orders/delete";
    public static final String PAY_LIST_URL = API_BASE_URL + "/pay/list";
    public static final String PAY_CHECK_NEW_URL = API_BASE_URL + "/pay/checknew";
    public static final String PAY_READ_URL = API_BASE_URL + "/pay/read";
    /**
     * fyt-golden-card has getCardPrice, getUserCard, create and changePaidStatus in mixed case.
     * The card payment itself goes through pay/fytCardPay.
     */
    public static final String FYT_GOLDEN_CARD_GET_CARD_PRICE_URL = API_BASE_URL + "/fyt-golden-card/getCardPrice";
    public static final String FYT_GOLDEN_CARD_GET_USER_CARD_URL = API_BASE_URL + "/fyt-golden-card/getUserCard";
    public static final String FYT_GOLDEN_CARD_CREATE_URL = API_BASE_URL + "/fyt-golden-card/create";
    public static final String FYT_GOLDEN_CARD_CHANGE_PAID_STATUS_URL = API_BASE_URL + "/fyt-golden-card/changePaidStatus";
    public static final String MALL_ORDERS_PAID_STATUS_URL = API_BASE_URL + "/mall-orders/paid-status";
    public static final String MALL_DEAL_ORDERS_PAID_STATUS_URL = API_BASE_URL + "/mall-deal-orders/paid-status";
    /**
     * refund/list, mall-deal-refund/list and fyt-refund-record/list are three different list
     * routes. Only fyt-refund-record has create and getCommentBanner.
     */
    public static final String REFUND_LIST_URL = API_BASE_URL + "/refund/list";
    public static final String MALL_DEAL_LIST_URL = API_BASE_URL + "/mall-deal/list";
    public static final String MALL_DEAL_REFUND_LIST_URL = API_BASE_URL + "/mall-deal-refund/list";
    public static final String ORDER_LIST_URL = API_BASE_URL + "/order/list";
    public static final String ORDER_FINISH_URL = API_BASE_URL + "/order/finishorder";
    public static final String ORDER_DIRECT_READ_URL = API_BASE_URL + "/order/directread";
    public static final String MALL_ORDERS_GOOD_RETURN_URL = API_BASE_URL + "/mall-orders/good-return";
    public static final String FYT_COMMENT_CREATE_URL = API_BASE_URL + "/fyt-comment/create";
    public static final String FYT_REFUND_RECORD_GET_COMMENT_BANNER_URL = API_BASE_URL + "/fyt-refund-record/getCommentBanner";
    public static final String FYT_REFUND_RECORD_LIST_URL = API_BASE_URL + "/fyt-refund-record/list";
    public static final String FYT_REFUND_RECORD_CREATE_URL = API_BASE_URL + "/fyt-refund-record/create";
    public static final String USER_MONEY_LOG_PAYMENT_INFO_URL = API_BASE_URL + "/user-money-log/payment-info";
    public static final String BOOKS_SYNC_CREATE_URL = API_BASE_URL + "/books/synccreate";
    public static final String FILTER_OPTIONS_LIST_AS_OBJECT_URL = API_BASE_URL + "/filteroptions/listasobject";
    public static final String DEF_GOODAT_STYLE_LIST_URL = API_BASE_URL + "/def-goodat-style/list";
    /**
     * roledeployer and roledesigner each have list, read, edit and changepassword, and
     * roledeployer adds details. The paths differ only in the first segment.
     */
    public static final String ROLE_DEPLOYER_LIST_URL = API_BASE_URL + "/roledeployer/list";
    public static final String ROLE_DESIGNER_LIST_URL = API_BASE_URL + "/roledesigner/list";
    /**
     * new-inquires has the get-* lookups here, along with create, edit, kan-gongdi-create and
     * app-list. NEW_INQUIRES_APP_LIST_SECOND_URL further down repeats app-list.
     */
    public static final String NEW_INQUIRES_GET_BUILD_TYPE_URL = API_BASE_URL + "/new-inquires/get-build-type";
    public static final String NEW_INQUIRES_GET_HOUSE_BUILD_TYPE_URL = API_BASE_URL + "/new-inquires/get-house-build-type";
    public static final String NEW_INQUIRES_GET_DECORATION_TOPIC_IMAGES_URL = API_BASE_URL + "/new-inquires/get-decoration-topic-images";
    public static final String NEW_INQUIRES_GET_BUDGET_URL = API_BASE_URL + "/new-inquires/get-budget";
    public static final String NEW_INQUIRES_APP_LIST_URL = API_BASE_URL + "/new-inquires/app-list";
    public static final String ROLE_DESIGNER_CHANGE_PASSWORD_URL = API_BASE_URL + "/roledesigner/changepassword";
    public static final String ROLE_DESIGNER_EDIT_URL = API_BASE_URL + "/roledesigner/edit";
    public static final String ROLE_DEPLOYER_CHANGE_PASSWORD_URL = API_BASE_URL + "/roledeployer/changepassword";
    public static final String ROLE_DEPLOYER_EDIT_URL = API_BASE_URL + "/roledeployer/edit";
    /**
     * Three paths under tool on HOST_URL, outside /apiv1 like the home pages.
     */
    public static final String ZXZT_TOOL_URL = HOST_URL + "/tool/zxzt";
    public static final String CONTACT_US_TOOL_URL = HOST_URL + "/tool/concatus";
    public static final String SERVICE_AGREEMENT_URL = HOST_URL + "/tool/service-agreement";
    public static final String ROLE_DEPLOYER_DETAILS_URL = API_BASE_URL + "/roledeployer/details";
    public static final String ROLE_DEPLOYER_READ_URL = API_BASE_URL + "/roledeployer/read";
    public static final String ROLE_DESIGNER_READ_URL = API_BASE_URL + "/roledesigner/read";
    public static final String MALL_CARTS_CHANGE_COUNT_URL = API_BASE_URL + "/mall-carts/change-count";
    public static final String CASH_COUPON_RECORDS_VALIDATE_URL = API_BASE_URL + "/cash-coupon-records/validate";
    public static final String NEW_INQUIRES_APP_LIST_SECOND_URL = API_BASE_URL + "/new-inquires/app-list";
    public static final String CASH_COUPON_RECORDS_USE_URL = API_BASE_URL + "/cash-coupon-records/use";
    /**
     * This name, the myRecords SECOND name and the use SECOND name copy
     * CASH_COUPON_RECORDS_CREATE_URL, CASH_COUPON_RECORDS_MY_RECORDS_URL and
     * CASH_COUPON_RECORDS_USE_URL exactly.
     */
    public static final String CASH_COUPON_RECORDS_CREATE_SECOND_URL = API_BASE_URL + "/cash-coupon-records/create";
    public static final String CASH_COUPON_RECORDS_MY_RECORDS_SECOND_URL = API_BASE_URL + "/cash-coupon-records/myRecords";
    public static final String CASH_COUPON_COMPLAINT_CREATE_URL = API_BASE_URL + "/cash-coupon-complaint/create";
    /**
     * cash-coupon-bag/share is distinct from cash-coupon/share. cash-coupon-bag/isShare is a
     * separate action on the same bag resource.
     */
    public static final String CASH_COUPON_BAG_SHARE_URL = API_BASE_URL + "/cash-coupon-bag/share";
    public static final String CASH_COUPON_RECORDS_USE_SECOND_URL = API_BASE_URL + "/cash-coupon-records/use";

    public static final String ALBUM_FALLS_URL = API_BASE_URL + "/album/falls";
    public static final String LOAN_INTENTION_CREATE_URL = API_BASE_URL + "/loan-intention/create";
    public static final String ALBUM_CONDITION_URL = API_BASE_URL + "/album/condition";
    public static final String CLICK_STATISTICS_UPDATE_VIEW_URL = API_BASE_URL + "/click-statistics/updateView";
    /**
     * ALBUM_RECOMMEND_LIST_URL targets the albumrecommend resource, while the ITEMS name below
     * targets album/recommendList. The names are similar but the routes are different.
     */
    public static final String ALBUM_RECOMMEND_LIST_URL = API_BASE_URL + "/albumrecommend/list";
    public static final String ALBUM_RECOMMEND_LIST_ITEMS_URL = API_BASE_URL + "/album/recommendList";
    public static final String ALBUM_DETAIL_URL = API_BASE_URL + "/album/detail";
    /**
     * loan-intention has create and list. gift-intention has create, list and isGiftApplied.
     */
    public static final String LOAN_INTENTION_LIST_URL = API_BASE_URL + "/loan-intention/list";
    public static final String GIFT_INTENTION_CREATE_URL = API_BASE_URL + "/gift-intention/create";
    public static final String GIFT_INTENTION_LIST_URL = API_BASE_URL + "/gift-intention/list";
    public static final String GIFT_INTENTION_IS_GIFT_APPLIED_URL = API_BASE_URL + "/gift-intention/isGiftApplied";
    public static final String NEW_SEARCH_MY_COMMENT_URL = API_BASE_URL + "/new-search/myComment";
    public static final String NEW_SEARCH_DEL_COMMENT_URL = API_BASE_URL + "/new-search/delComment";
    public static final String NEW_SEARCH_HOT_SEARCH_URL = API_BASE_URL + "/new-search/hotSearch";
    public static final String NEW_SEARCH_LX_WORD_URL = API_BASE_URL + "/new-search/lxWord";
    public static final String NEW_SEARCH_REPORT_URL = API_BASE_URL + "/new-search/report";
    public static final String NEW_SEARCH_USER_DEL_URL = API_BASE_URL + "/new-search/userDel";
    public static final String NEW_SEARCH_HOT_WORD_URL = API_BASE_URL + "/new-search/hotWord";
    /**
     * A complete literal on a separate static host, not HOST_URL, so host edits do not reach it.
     * It names an .html file rather than an API action.
     */
    public static final String RULE_HTML_URL = "http://static.example/app/home_rule.html";

    public static final String NEW_SEARCH_AL_GD_SJ_URL = API_BASE_URL + "/new-search/alGdSj";
    public static final String NEW_SEARCH_SEL_GONG_DI_URL = API_BASE_URL + "/new-search/selGongDi";
    /**
     * These three books sync actions join the sync family above under the same books prefix.
     */
    public static final String BOOKS_SYNC_WRITE_URL = API_BASE_URL + "/books/syncwrite";
    public static final String BOOKS_SYNC_EXPORT_URL = API_BASE_URL + "/books/syncexport";
    public static final String BOOKS_SYNC_FORCE_WRITE_URL = API_BASE_URL + "/books/syncforcewrite";
    /**
     * videos has list and getType. getType keeps its mixed case in the path.
     */
    public static final String VIDEOS_LIST_URL = API_BASE_URL + "/videos/list";
    public static final String VIDEOS_GET_TYPE_URL = API_BASE_URL + "/videos/getType";
    /**
     * This Android update route sits under version-check, separate from the two
     * appversion/checkupdate names.
     */
    public static final String VERSION_CHECK_ANDROID_USER_APP_URL = API_BASE_URL + "/version-check/androiduserapp";
    /**
     * readforApp and readforwap differ in letter case as well as suffix, and albumcase is a third
     * read-style action under album.
     */
    public static final String ALBUM_READ_FOR_APP_URL = API_BASE_URL + "/album/readforApp";
    public static final String ALBUM_READ_FOR_WAP_URL = API_BASE_URL + "/album/readforwap";
    public static final String ALBUM_ALBUM_CASE_URL = API_BASE_URL + "/album/albumcase";

}
