package com.lorsatix.newcllay.net.http;

import com.lorsatix.newcllay.net.response.Response;

/**
 * Callbacks for one request, keyed by callId. onHttpSendResponse turns the raw body into the
 * Response that is later passed to success or failure.
 */
public interface OnHttpRequestListener {
    /**
     * HTTP 송신 결과정보 리턴
     * @param callId 전송 요청 아이디
     * @param responseUrl 결과 아이디
     * @param strResponse 결과전문
     * @return 결과 Model객체
     */
    Response onHttpSendResponse(int callId, String responseUrl, String strResponse);
    
    /**
     * HTTP전송 시작 Listener
     * @param callId 전송 요청 아이디
     * @param destUrl 타겟 url주소
     */
    void onHttpSendUrl(int callId, String destUrl);
    
    /**
     * HTTP 송신 성공 결과정보 리턴
     * @param callId 전송 요청 아이디
     * @param responseUrl 결과 아이디
     * @param response 결과 Model객체
     */
    void onHttpSendSuccess(int callId, String responseUrl, Response response);
    
    /**
     * HTTP 송신 실패 결과정보 리턴
     * @param callId 전송 요청 아이디
     * @param statusCode 결과 아이디
     * @param response 결과 Model객체
     */
    void onHttpSendFailure(int callId, int statusCode, Response response);
}
