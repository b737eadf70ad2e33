package com.lorsatix.newcllay.popup;

/**
 * Push type names match segment 1 of an appUrn. ACTION_ and EXTRA_ values are the intent contract
 * with TTTalkIntro. ok and close are the popup button callbacks.
 */
public interface PopupMessage
{
	/**
	 * Message작업이 들어오는 퓨쉬 LOW작업
	 */
	public static final String TYPE_PUSH = "push";

	/**
	 * 채팅에 대한 작업이 들어오는 퓨쉬 처리
	 */
	public static final String TYPE_CHAT = "chat";

	/**
	 * 게시판 게시물과 댓글에 대한 작업이 들어오는 
	 * 퓨쉬 처리
	 */
	public static final String TYPE_POST = "post";
	public static final String TYPE_COMMENT = "comment";


	public static final String 	MESSAGE_ACTION = "GCMMSG";

	public static final String 	ACTION_LEGACY = "GCMMSG_LEGACY";
	public static final String 	ACTION_GROUP_CHATT = "GCMMSG_GROUP_CHATT";//그룹 채팅
	public static final String 	ACTION_PRIVATE_CHATT = "GCMMSG_PRIVATE_CHATT";//1:1 채팅
	public static final String 	ACTION_BBS_POST = "GCMMSG_BBS_POST";//게시글 보기
	public static final String 	ACTION_BBS_COMMENT = "GCMMSG_BBS_COMMENT";//코멘트 보기

	public static final String 	EXTRA_TOPIC = "GCMMSG_TOPIC";//Topic
	public static final String 	EXTRA_PUSH_MSG_ID = "GCMMSG_PUSH_MSG_ID";//Message ID
	public static final String 	EXTRA_GROUP_ID = "GCMMSG_GROUP_ID";//Group ID
	public static final String 	EXTRA_POSTING_TYPE = "GCMMSG_POSTING_TYPE";//Posting Type
	public static final String 	EXTRA_POST_ID = "GCMMSG_POST_ID";//Post ID
	public static final String 	EXTRA_COMMENT_ID = "GCMMSG_COMMENT_ID";//Comment ID

	/**
	 * These posting types are the numbers read from segment 2 of post appUrns.
	 */
	public static final int	POSTING_TYPE_BBS = 10;
	public static final int	POSTING_TYPE_ALARM = 20;


	void close();
	void ok(String appurn);
}
