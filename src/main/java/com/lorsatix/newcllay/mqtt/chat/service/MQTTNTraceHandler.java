package com.lorsatix.newcllay.mqtt.chat.service;

/**
 * <b>MQTTNTraceHandler</b>
 *
 * MQTT에서 에러나거나 디버그 로그를 출력할때 사용
 *
 */
public interface MQTTNTraceHandler {

	/*
	 * Method Name : traceDebug Description : 디버그 사용자 설정 출력
	 * 
	 * @param tag
	 * 
	 * @param message
	 */
	void traceDebug(String tag, String message);

	/*
	 * Method Name : traceError Description : 에러 메시지 사용자 설정 출력
	 * 
	 * @param tag
	 * 
	 * @param message
	 */
	void traceError(String tag, String message);

	/*
	 * Method Name : traceException Description : Exception 메시지 사용자
	 * 설정 출력
	 * 
	 * @param tag
	 * 
	 * @param message
	 * 
	 * @param e
	 */
	void traceException(String tag, String message, Exception e);
}
