package com.lorsatix.newcllay.net;

/**
 * 서버 전송자료 클라스
 *
 */
public class ServerResult {
    /**
     * Payload; it is null for results made by the no-argument normal factory and by the
     * single-argument error factory.
     */
    private Object content;
    /**
     * Set only by the factory methods and never changed afterwards.
     */
    private boolean isError;
    /**
     * Resource id for the error; normal results always use 0.
     */
    private int resId;

    /**
     * 생성자
     * @param content 		서버 전송자료들
     * @param isError 		에라유무
     * @param resId 		자원
     */
    private ServerResult(Object content, boolean isError, int resId) {
        this.content = content;
        this.isError = isError;
        this.resId = resId;
    }

    /**
     * 서버 전송자료들 얻기
     * @return 			서버 전송자료들
     */
    public Object getContent() {
        return content;
    }

    /**
     * 에라유무 얻기
     * @return 		에라유무
     */
    public boolean isError() {
        return isError;
    }

    /**
     * 자원 얻기
     * @return 		자원
     */
    public int getResourceId() {
        return resId;
    }

    /**
     * 일반적인 Result 객체창조
     * @return 		ServerResult객체
     */
    public static ServerResult createNormalResult() {
        // Normal result with no content and resId 0.
        return new ServerResult(null, false, 0);
    }

    /**
     * 일반적인 Result 객체창조
     * @param content 		서버 전송자료들
     * @return 			ServerResult객체
     */
    public static ServerResult createNormalResult(Object content) {
        return new ServerResult(content, false, 0);
    }

    /**
     * 오유 Result 객체창조
     * @param resId 		오유자원 정보
     * @return 			ServerResult객체
     */
    public static ServerResult createErrorResult(int resId) {
        // Error result with no payload; only the resource id describes the error.
        return new ServerResult(null, true, resId);
    }

    /**
     * 오유 Result 객체창조
     * @param content 		서버 전송자료들
     * @param resId 		오유자원 정보
     * @return 			ServerResult객체
     */
    public static ServerResult createErrorResult(Object content, int resId) {
        // Error result that still carries the server content along with the error resource id.
        return new ServerResult(content, true, resId);
    }

    @Override
    public String toString() {
        // Content is left out of the text; only the error flag and resId appear, e.g.
        // "isError:true,resId:5".
        String ret = "isError:" + isError + ",resId:" + resId;
        return ret;
    }

}
