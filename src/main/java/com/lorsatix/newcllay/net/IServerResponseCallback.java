package com.lorsatix.newcllay.net;

/**
 * 서버 접속 Callback 인터페이스
 *
 */
public interface IServerResponseCallback {
    /**
     * 서버 접속 정상시 처리
     * @param task 서버 정보
     * @param result	서버 전송자료 정보
     */
    void onRequestSucceed(ServerTask task, ServerResult result);

    /**
     * 서버 접속 오류시 처리
     * @param task 서버 정보
     * @param result	서버 전송자료 정보
     */
    void onRequestFailed(ServerTask task, ServerResult result);
}
