/*
 * Central place for the app's server endpoints: a fixed HTTP host and port, a tcp broker URI, and
 * a table of int ids, one for each API operation. getApiUrl joins a relative path onto SERVER_URL.
 * SERVER_URL is built once, when the class loads, from API_SERVER_URL and API_SERVER_HTTP_PORT, so
 * every URL it returns points at that host on port 80. The API_ ids are Android string resource
 * ids, so the readable text behind each one lives in the app resources, and getApiString turns an
 * id back into its constant's name. Every member is static and final, so there is no shared
 * mutable state and no call order to keep.
 */
package com.lorsatix.newcllay.net;

import com.lorsatix.newcllay.R;

/**
 * Holds only static members, and nothing in the class creates an instance of it.
 */
public class ApiUrl {

	/*
	 ***** Server Information *****
	 */

	/**
	 * SSL 설정
	 */
	public static final boolean CONNECTION_SSL = false;
	/**
	 * Kept as a bare int with no unit attached here, so whatever reads it decides how to interpret
	 * 900.
	 */
	public static final int KEEPALIVE_INTERVAL = 900;

	/**
	 * Returns BROCKER_SERVER_URI, which is a compile-time constant. Calling this before or during
	 * class initialisation therefore still yields the full tcp URI, even though the field is
	 * declared further down.
	 */
	public static String getBrockerServerUri() {
		return BROCKER_SERVER_URI;
	}

	/**
	 * 서버용 URL 주소
	 */
	public static final String API_SERVER_URL = "http://service-host.example";

	/**
	 * 서버용 HTTP 포트번호
	 */
	public static final int API_SERVER_HTTP_PORT = 80;
	/**
	 * 서버용 SSL 포트번호
	 */
	public static final int API_SERVER_HTTPS_PORT = 443;

	/**
	 * Spells out its own host and port instead of reusing API_SERVER_URL. Changing the HTTP host
	 * leaves this broker address as it is, so the two must be edited together if they are meant to
	 * match.
	 */
	public static final String BROCKER_SERVER_URI = "tcp://service-host.example:1883";

	/**
	 * 걍 사용할 URL 주소
	 */
	public static final String SERVER_URL =String.format("%s:%s", API_SERVER_URL, API_SERVER_HTTP_PORT);

	public static String getApiUrl(String paramUrl){
		String reqURL = SERVER_URL;
		// A path that already starts with a slash is appended unchanged, so "//x" keeps both
		// slashes; the check looks only at the first character.
		if(paramUrl.startsWith("/")) {
			reqURL += paramUrl;
		}else {
			// Adds the separator, without which "login" would fuse onto the port as ":80login".
			reqURL += "/"+paramUrl;
		}
		return reqURL;
	}

	/**
	 * Each field below stores an R.string resource id, not text, and reading the string needs the
	 * app's Resources. getApiString uses these fields as case labels, so each must be a
	 * compile-time constant and all values must differ, or the switch fails to compile.
	 */
	public static final int API_GET_NOTICE_INFO = R.string.api_get_notice_info; // 모임 정보
	public static final int API_GET_GROUP_LIST = R.string.api_get_group_list; // 모임 리스트
	public static final int API_GET_CACHING_GROUP_LIST = R.string.api_get_caching_group_list; // 모임 리스트 캐싱
	public static final int API_GET_GROUP_POST_LIST = R.string.api_get_group_post_list; // 게시판 리스트
	public static final int API_GET_POST_DETAIL = R.string.api_get_post_detail; // 게시판 상세 내용
	public static final int API_GET_COMMENTS_LIST = R.string.api_get_comments_list; // 게시판 댓글
	public static final int API_GROUP_POST_ADD = R.string.api_group_post_add; // 게시판 글 작성
	public static final int API_GROUP_POST_MODIFY = R.string.api_group_post_modify; // 게시판 글 수정
	public static final int API_GROUP_POST_REMOVE = R.string.api_group_post_remove; // 게시판 글 삭제
	public static final int API_COMMENTS_ADD = R.string.api_comment_add; // 게시판 댓글 작성
	public static final int API_COMMENTS_MODIFY = R.string.api_comment_modify; // 게시판 댓글 수정
	public static final int API_COMMENTS_REMOVE = R.string.api_comment_remove; // 게시판 댓글 삭제
	public static final int API_GET_GROUP_MEMBER_LIST = R.string.api_get_group_member_list; // 멤버리스트
	public static final int API_GET_NEWS_LIST = R.string.api_get_new_list; // 새소식 리스트
	public static final int API_GET_NEWS_COUNT = R.string.api_get_news_count; // 새소식 카운트
	public static final int API_GET_NEWS_DETAIL = R.string.api_get_news_detail; // 새소식 상세
	public static final int API_LIKE_DETAIL_ADD = R.string.api_like_detail_add; // 게시판 좋아요
	public static final int API_LIKE_DETAIL_GET = R.string.api_like_detail_get; // 게시판 좋아요 여부 확인
	public static final int API_VOTING_ADD = R.string.api_voting_add; // 게시판 투표 등록
	public static final int API_VOTING_MODIFY = R.string.api_voting_modify; // 게시판 투표 수정
	public static final int API_FILE_UPLOAD = R.string.api_file_upload; // FILE 업로드
	public static final int API_GET_SETTING_ALARM_GROUP = R.string.api_get_setting_alarm_group; // 모임 알람 설정 리스트
	public static final int API_SET_SETTING_ALARM_GROUP = R.string.api_set_setting_alarm_group; // 모임 알람 설정
	public static final int API_GET_SETTING_ALARM_BLOCKDEVICE = R.string.api_get_setting_alarm_blockdevice; // 전체 알람 설정
	public static final int API_SET_SETTING_ALARM_BLOCKDEVICE = R.string.api_set_setting_alarm_blockdevice; // 전체 알람 설정
	public static final int API_GET_GROUP_ALARM_LIST_DEVICE = R.string.api_get_group_alarm_list_device; // 알람 받는 모임 리스트
	public static final int API_GET_GROUP_PHOTO = R.string.api_get_group_photo; // 대표사진 가져오기
	public static final int API_ADD_GROUP_PHOTO = R.string.api_add_group_photo; // 대표사진 업로드
	public static final int API_DEL_GROUP_PHOTO = R.string.api_del_group_photo; // 대표사진 삭제
	public static final int API_LOG_IN = R.string.api_log_in; // 로그인
	public static final int API_GET_NOTICE_LIST = R.string.api_get_notice_list; // 공지사항 리스트
	public static final int API_GET_NOTICE_DETAIL = R.string.api_get_notice_detail; // 공지사항 상세보기
	public static final int API_GET_NOTICE_COMMENT_LIST = R.string.api_get_notice_comment_list; // 공지사항 댓글
	public static final int API_ADD_NOTICE_COMMENT_DETAIL = R.string.api_add_notice_comment_detail; // 공지사항 댓글 등록
	public static final int API_SET_NOTICE_COMMENT_DETAIL = R.string.api_set_notice_comment_detail; // 공지사항 댓글 수정
	public static final int API_DEL_NOTICE_COMMENT_DETAIL = R.string.api_del_notice_comment_detail; // 공지사항 댓글 삭제
	public static final int API_GET_READ_NOTICE_MEMBER = R.string.api_get_read_notice_member; // 공지사항 확인한 사람 정보
	public static final int API_GET_MEMBER_PROFILE = R.string.api_get_member_profile; // 개인정보 가져오기
	public static final int API_SET_MEMBER_PROFILE = R.string.api_set_member_profile; // 개인정보 수정
	public static final int API_GET_GROUP_PROFILE = R.string.api_get_group_profile; // 그룹정보 가져오기
	public static final int API_SET_GROUP_PROFILE = R.string.api_set_group_profile; // 그룹정보 수정
	public static final int API_GET_CHATT_LIST = R.string.api_get_chatt_list; // 채팅리스트
	public static final int API_GET_CHATT_MEMBER = R.string.api_get_chatt_member; // 채팅멤버
	public static final int API_GET_CHATT_ADD_MEMBER = R.string.api_get_chatt_add_member; // 채팅멤버 추가
	public static final int API_GET_CHATT_DELETE_MEMBER = R.string.api_get_chatt_delete_member; // 채팅멤버 삭제
	public static final int API_GET_CHATT_MEMBER_LIST_NOT_JOINED = R.string.api_get_chatt_member_list_not_joined; // 채팅 초대가능 멤버리스트
	/**
	 * These last ids carry no description, but getApiString still recognises each of them. Any new
	 * id added here also needs a new case below, or it falls to the default name.
	 */
	public static final int API_GET_CHATT_GROUP = R.string.api_get_chatt_group;
	public static final int API_GET_CHATT_TOPIC = R.string.api_get_chatt_topic;
	public static final int API_UPDATE_DEVICE_TOKEN = R.string.api_update_device_token;
	public static final int API_GET_SETTING_ACCESS_TIME_DEVICE = R.string.api_get_setting_access_time_device;
	public static final int API_GET_SETTING_GROUP_LEADER = R.string.api_get_setting_group_leader;
	public static final int API_SET_SETTING_GROUP_LEADER = R.string.api_set_setting_group_leader;
	public static final int API_GET_GROUP_POST_SEARCH_LIST = R.string.api_get_group_post_search_list;
	public static final int API_MODIFY_LAST_DEVICE_ACCESS_TIME = R.string.api_modify_last_device_access_time;

	/**
	 * Maps an API id back to its field name as a string, with one case per field above. Any int
	 * that matches none of them, such as 0 or an unrelated resource id, returns "WRONG API ID", so
	 * the result is never null.
	 */
	public static String getApiString(int apiUrl) {
		// Only an initial value: every case and the default overwrite it before the return.
		String urlStr = null;
		switch (apiUrl) {
			case API_GET_NOTICE_INFO:
				urlStr = "API_GET_NOTICE_INFO";
				// Each case assigns and then breaks instead of returning, so every break matters.
				// Dropping one would fall through to the next case and return that case's name
				// instead.
				break;
			case API_GET_GROUP_LIST:
				urlStr = "API_GET_GROUP_LIST";
				break;
			case API_GET_CACHING_GROUP_LIST:
				urlStr = "API_GET_CACHING_GROUP_LIST";
				break;
			case API_GET_GROUP_POST_LIST:
				urlStr = "API_GET_GROUP_POST_LIST";
				break;
			case API_GET_POST_DETAIL:
				urlStr = "API_GET_POST_DETAIL";
				break;
			case API_GET_COMMENTS_LIST:
				urlStr = "API_GET_COMMENTS_LIST";
				break;
			case API_GROUP_POST_ADD:
				urlStr = "API_GROUP_POST_ADD";
				break;
			case API_GROUP_POST_MODIFY:
				urlStr = "API_GROUP_POST_MODIFY";
				break;
			case API_GROUP_POST_REMOVE:
				urlStr = "API_GROUP_POST_REMOVE";
				break;
			case API_COMMENTS_ADD:
				urlStr = "API_COMMENTS_ADD";
				break;
			case API_COMMENTS_MODIFY:
				urlStr = "API_COMMENTS_MODIFY";
				break;
			case API_COMMENTS_REMOVE:
				urlStr = "API_COMMENTS_REMOVE";
				break;
			case API_GET_GROUP_MEMBER_LIST:
				urlStr = "API_GET_GROUP_MEMBER_LIST";
				break;
			case API_GET_NEWS_LIST:
				urlStr = "API_GET_NEWS_LIST";
				break;
			case API_GET_NEWS_COUNT:
				urlStr = "API_GET_NEWS_COUNT";
				break;
			case API_GET_NEWS_DETAIL:
				urlStr = "API_GET_NEWS_DETAIL";
				break;
			case API_LIKE_DETAIL_ADD:
				urlStr = "API_LIKE_DETAIL_ADD";
				break;
			case API_LIKE_DETAIL_GET:
				urlStr = "API_LIKE_DETAIL_GET";
				break;
			case API_VOTING_ADD:
				urlStr = "API_VOTING_ADD";
				break;
			case API_VOTING_MODIFY:
				urlStr = "API_VOTING_MODIFY";
				break;
			case API_FILE_UPLOAD:
				urlStr = "API_FILE_UPLOAD";
				break;
			case API_GET_SETTING_ALARM_GROUP:
				urlStr = "API_GET_SETTING_ALARM_GROUP";
				break;
			case API_SET_SETTING_ALARM_GROUP:
				urlStr = "API_SET_SETTING_ALARM_GROUP";
				break;
			case API_GET_SETTING_ALARM_BLOCKDEVICE:
				urlStr = "API_GET_SETTING_ALARM_BLOCKDEVICE";
				break;
			case API_SET_SETTING_ALARM_BLOCKDEVICE:
				urlStr = "API_SET_SETTING_ALARM_BLOCKDEVICE";
				break;
			case API_GET_GROUP_ALARM_LIST_DEVICE:
				urlStr = "API_GET_GROUP_ALARM_LIST_DEVICE";
				break;
			case API_GET_GROUP_PHOTO:
				urlStr = "API_GET_GROUP_PHOTO";
				break;
			case API_ADD_GROUP_PHOTO:
				urlStr = "API_ADD_GROUP_PHOTO";
				break;
			case API_DEL_GROUP_PHOTO:
				urlStr = "API_DEL_GROUP_PHOTO";
				break;
			case API_LOG_IN:
				urlStr = "API_LOG_IN";
				break;
			case API_GET_NOTICE_LIST:
				urlStr = "API_GET_NOTICE_LIST";
				break;
			case API_GET_NOTICE_DETAIL:
				urlStr = "API_GET_NOTICE_DETAIL";
				break;
			case API_GET_NOTICE_COMMENT_LIST:
				urlStr = "API_GET_NOTICE_COMMENT_LIST";
				break;
			case API_ADD_NOTICE_COMMENT_DETAIL:
				urlStr = "API_ADD_NOTICE_COMMENT_DETAIL";
				break;
			case API_SET_NOTICE_COMMENT_DETAIL:
				urlStr = "API_SET_NOTICE_COMMENT_DETAIL";
				break;
			case API_DEL_NOTICE_COMMENT_DETAIL:
				urlStr = "API_DEL_NOTICE_COMMENT_DETAIL";
				break;
			case API_GET_READ_NOTICE_MEMBER:
				urlStr = "API_GET_READ_NOTICE_MEMBER";
				break;
			case API_GET_MEMBER_PROFILE:
				urlStr = "API_GET_MEMBER_PROFILE";
				break;
			case API_SET_MEMBER_PROFILE:
				urlStr = "API_SET_MEMBER_PROFILE";
				break;
			case API_GET_GROUP_PROFILE:
				urlStr = "API_GET_GROUP_PROFILE";
				break;
			case API_SET_GROUP_PROFILE:
				urlStr = "API_SET_GROUP_PROFILE";
				break;
			case API_GET_CHATT_LIST:
				urlStr = "API_GET_CHATT_LIST";
				break;
			case API_GET_CHATT_MEMBER:
				urlStr = "API_GET_CHATT_MEMBER";
				break;
			case API_GET_CHATT_ADD_MEMBER:
				urlStr = "API_GET_CHATT_ADD_MEMBER";
				break;
			case API_GET_CHATT_DELETE_MEMBER:
				urlStr = "API_GET_CHATT_DELETE_MEMBER";
				break;
			case API_GET_CHATT_MEMBER_LIST_NOT_JOINED:
				urlStr = "API_GET_CHATT_MEMBER_LIST_NOT_JOINED";
				break;
			case API_GET_CHATT_GROUP:
				urlStr = "API_GET_CHATT_GROUP";
				break;
			case API_GET_CHATT_TOPIC:
				urlStr = "API_GET_CHATT_TOPIC";
				break;
			case API_UPDATE_DEVICE_TOKEN:
				urlStr = "API_UPDATE_DEVICE_TOKEN";
				break;
			case API_GET_SETTING_ACCESS_TIME_DEVICE:
				urlStr = "API_GET_SETTING_ACCESS_TIME_DEVICE";
				break;
			case API_GET_SETTING_GROUP_LEADER:
				urlStr = "API_GET_SETTING_GROUP_LEADER";
				break;
			case API_SET_SETTING_GROUP_LEADER:
				urlStr = "API_SET_SETTING_GROUP_LEADER";
				break;
			case API_GET_GROUP_POST_SEARCH_LIST:
				urlStr = "API_GET_GROUP_POST_SEARCH_LIST";
				break;
			case API_MODIFY_LAST_DEVICE_ACCESS_TIME:
				urlStr = "API_MODIFY_LAST_DEVICE_ACCESS_TIME";
				break;
			// Fallback for ids not listed above. Every unknown id produces this same string, so
			// callers cannot tell different unknown ids apart from the result.
			default:
				urlStr = "WRONG API ID";
				break;
		}
		// The single return reads whatever the matched case or the default assigned; the switch
		// has no path that leaves urlStr unset.
		return urlStr;
	}
}
