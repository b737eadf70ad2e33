package com.lorsatix.newcllay.net.http;

/**
 * Adds upload progress reports to the request callbacks.
 */
public interface OnHttpProgressListener extends OnHttpRequestListener {

    /***
     * HTTP 송신 프로그래스
     * @param callId 전송 요청 아이디
     * @param url 타겟 url주소
     * @param progress 진행률 값
     */
    void onHttpSendProgress(int callId, String url, float progress);
}
