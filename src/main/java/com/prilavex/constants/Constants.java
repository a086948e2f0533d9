/*
 * Collects the server base address and all endpoint paths as static final strings. A request URL
 * is HTTP_HOST followed by one path; the host ends with a slash and no path starts with one, so
 * HTTP_HOST + HTTP_LOGIN gives the host followed by api/login. These compile-time constants are
 * copied into every class that uses them, so a change needs those classes rebuilt as well.
 */
package com.prilavex.constants;

/**
 * 服务器地址与接口路径。每个路径接在 HTTP_HOST 之后。
 */
public class Constants {

	/** 服务器地址（本机回环，由 stubs/server 的服务器替身应答），以 / 结尾；接口路径与服务器返回的图片路径都接在它后面。 */
	public static final String HTTP_HOST = "http://127.0.0.1:8870/";

	/** SharedPreferences 文件名 */
	public static final String SHARE_MENU = "zzt_share";

	/**
	 * Event endpoints: detail, list, the user's event orders, adding an event order and, further
	 * down, cancelling one.
	 */
	public static final String HTTP_ACTIVITY_DETAIL = "api/activity_detail";
	public static final String HTTP_ACTIVITY_LIST = "api/activity_list";
	public static final String HTTP_ACTIVITY_ORDER = "api/activity_order";
	public static final String HTTP_ADD_ACTIVITY_ORDER = "api/add_activity_order";
	/**
	 * Coach orders and venue orders are added through separate paths, as are courses and venue
	 * projects, which also have edit paths further down.
	 */
	public static final String HTTP_ADD_COACH_ORDER = "api/add_coach_order";
	public static final String HTTP_ADD_COMMENT = "api/add_comment";
	public static final String HTTP_ADD_COURSE = "api/add_course";
	public static final String HTTP_ADD_VENUE_ORDER = "api/add_venue_order";
	public static final String HTTP_ADD_VENUE_PROJECT = "api/add_venue_project";
	public static final String HTTP_ADVER = "api/adver";
	public static final String HTTP_APPLY_VIP = "api/apply_vip";
	public static final String HTTP_BIND_BANKCARD = "api/bind_bankcard";
	/**
	 * Each path must match the server's route character for character, so spellings such as cancle
	 * and colse are kept as they stand.
	 */
	public static final String HTTP_CANCLE_ACTIVITY_ORDER = "api/cancle_activity_order";
	public static final String HTTP_CANCLE_COLLECTION = "api/cancle_collection";
	public static final String HTTP_CANCLE_ORDER = "api/cancle_order";
	public static final String HTTP_CHECK_COLLECTION = "api/check_collection";
	public static final String HTTP_CHECK_MOBILENUM_ISEXIT = "api/check_mobilenum_isexit";
	public static final String HTTP_CHECK_ORDER = "api/check_order";
	public static final String HTTP_COLLECTION = "api/collection";
	public static final String HTTP_COLSE_PUSH = "api/colse_push";
	public static final String HTTP_COMMENT_LIST = "api/comment_list";
	/**
	 * Community endpoints cover modules, post lists, search, a post's info and reply list,
	 * replying to a post or to a reply, collecting, deleting, and the user's own posts, replies
	 * and collected posts.
	 */
	public static final String HTTP_COMMUNITY_CANCLE_COLLECT_POST = "api/community_cancle_collect_post";
	public static final String HTTP_COMMUNITY_COLLECT_POST = "api/community_collect_post";
	public static final String HTTP_COMMUNITY_DELETE_POST = "api/community_delete_post";
	public static final String HTTP_COMMUNITY_GET_CLASS = "api/community_get_class";
	public static final String HTTP_COMMUNITY_GET_POST_LIST = "api/community_get_post_list";
	public static final String HTTP_COMMUNITY_MY_COLLECT_POST = "api/community_my_collect_post";
	public static final String HTTP_COMMUNITY_MY_POST = "api/community_my_post";
	public static final String HTTP_COMMUNITY_MY_REPLY = "api/community_my_reply";
	public static final String HTTP_COMMUNITY_POST_INFO = "api/community_post_info";
	public static final String HTTP_COMMUNITY_POST_REPLY_LIST = "api/community_post_reply_list";
	public static final String HTTP_COMMUNITY_REPLY_POST = "api/community_reply_post";
	public static final String HTTP_COMMUNITY_REPLY_POST_REPLY = "api/community_reply_post_reply";
	public static final String HTTP_COMMUNITY_SEARCH_POST = "api/community_search_post";
	public static final String HTTP_CONFIRM_REFLECT = "api/confirm_reflect";
	public static final String HTTP_CONSULT_LIST = "api/consult_list";
	public static final String HTTP_DELETE_VENUE = "api/delete_venue";
	public static final String HTTP_EDIT_COURSE = "api/edit_course";
	public static final String HTTP_EDIT_VENUE_PROJECT = "api/edit_venue_project";
	public static final String HTTP_FEED_BACK = "api/feed_back";
	/**
	 * forget_password, find_password and change_password are three separate requests; using one in
	 * place of another calls a different endpoint.
	 */
	public static final String HTTP_FORGET_PASSWORD = "api/forget_password";
	/** 验证码通过后为该手机号设置新密码（FindPasswordActivity） */
	public static final String HTTP_FIND_PASSWORD = "api/find_password";
	/**
	 * HTTP_CHANGE_PASSWORD and HTTP_WX_PAY sit outside the alphabetical order the rest follow, so
	 * look constants up by name rather than by position.
	 */
	public static final String HTTP_CHANGE_PASSWORD = "api/change_password";
	public static final String HTTP_WX_PAY = "api/wx_pay"; // 待支付订单的微信支付参数（OrderPayActivity）
	/**
	 * Province, city and area lists each have their own path.
	 */
	public static final String HTTP_GET_AREA = "api/get_area";
	public static final String HTTP_GET_CITY = "api/get_city";
	public static final String HTTP_GET_COACH_OR_VENUE_LIST = "api/get_coach_or_venue_list";
	public static final String HTTP_GET_CONFIG = "api/get_config";
	public static final String HTTP_GET_COUPON = "api/get_coupon";
	public static final String HTTP_GET_COURSE = "api/get_course";
	public static final String HTTP_GET_MY_INFO = "api/get_my_info";
	public static final String HTTP_GET_PROJECT = "api/get_project";
	public static final String HTTP_GET_PROVINCE = "api/get_province";
	public static final String HTTP_GET_VENUE_PROJECT = "api/get_venue_project";
	public static final String HTTP_GET_VENUE_SERVICE_PROJECT = "api/get_venue_service_project";
	/**
	 * HTTP_ADVER and HTTP_INADVER differ only by the in prefix, so check which one a screen needs.
	 */
	public static final String HTTP_INADVER = "api/inadver";
	public static final String HTTP_LOGIN = "api/login";
	public static final String HTTP_MY_COLLECTION = "api/my_collection";
	public static final String HTTP_MY_COUPON = "api/my_coupon";
	public static final String HTTP_MY_ORDER = "api/my_order";
	public static final String HTTP_MY_REFLECT = "api/my_reflect";
	public static final String HTTP_MY_RESERVE = "api/my_reserve";
	public static final String HTTP_MY_STUDENT = "api/my_student";
	public static final String HTTP_NOTIFICATION = "api/notification";
	public static final String HTTP_OPENCITY = "api/opencity";
	public static final String HTTP_ORDER_DETAIL = "api/order_detail";
	public static final String HTTP_ORDER_TODAY = "api/order_today";
	public static final String HTTP_POINT_LIST = "api/point_list";
	public static final String HTTP_RECEIVE_COUPON = "api/receive_coupon";
	public static final String HTTP_REFLECT = "api/reflect";
	public static final String HTTP_REGISTER = "api/register";
	/**
	 * send_code and use_code are distinct paths, not one path with a flag.
	 */
	public static final String HTTP_SEND_CODE = "api/send_code";
	public static final String HTTP_SET_MY_INFO = "api/set_my_info";
	public static final String HTTP_SIDE_ORDER = "api/side_order";
	public static final String HTTP_STATIC_PAGE = "api/static_page";
	public static final String HTTP_TODAY_INCOME = "api/today_income";
	public static final String HTTP_UNREAD_NUM = "api/unread_num";
	public static final String HTTP_UPLOAD_IMAGE = "api/upload_image";
	public static final String HTTP_USABLE_VOUCHER = "api/usable_voucher";
	public static final String HTTP_USE_CODE = "api/use_code";
}
