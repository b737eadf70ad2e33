/*
 * A list of string name/value pairs used as HTTP request parameters. It can remove the first pair
 * with a given name and append all pairs to a URL as a UTF-8 encoded query string. Static helpers
 * build a content URI from a sub-path under MUTIPART_CONTENT_URI, and cut that prefix off again.
 */
package com.lorsatix.newcllay.net.http;

import com.lorsatix.newcllay.log.Log;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpParameters extends ArrayList<NameValuePair> {

	public static final String LOG_TAG = "HttpParams";

	public static final String MUTIPART_CONTENT_URI = "content://com.lorsatix.newcllay.net.pmultipart";
	
	/**
	 * Example: "a/b" becomes the prefix followed by "/a/b".
	 */
	public static String urlContentOfValue(String subPath) {
        return String.format("%s/%s", MUTIPART_CONTENT_URI, subPath);
    }
    
    /**
     * Removes as many leading characters as the prefix has, without comparing them; the slash
     * stays, so urlContentOfValue("a") maps back to "/a".
     */
    public static String pathContentOfValue(String contentUri) {
        String path = null;
        
        if (contentUri != null) {
            // Null, or a string no longer than the prefix, yields null.
            if (contentUri.length() > MUTIPART_CONTENT_URI.length()) {
                path = contentUri.substring(MUTIPART_CONTENT_URI.length());
            }
        }
        
        return path;
    }
	
    public void addParams(String name, String value) {
        add(new BasicNameValuePair(name, value));
    }
    
    /** 
     * 이름이 같은 첫 번째 Parameter만 지운다
     * @param name 지우고자 하는 Parameter 변수명
     */
    public void removeParams(String name, String value) {
        boolean isFounded = false;
       
        Iterator<?> i = iterator();
        NameValuePair param = null;

        // The loop stops at the first pair with the given name; remove then deletes the first
        // element equal to it.
        while (!isFounded && i.hasNext()) {
            param = (NameValuePair) i.next();
            
            if (param.getName().equals(name)) {
                isFounded = true;
            }
        }
        
        if (isFounded) {
            remove(param);
        }
    }
    
    /** 
     * @param url Parameter을 추가해야하는 URL 문자열
     * @return Parameter가 추가된 URL문자열
     */
    public String convertParamsToUrl(String url) throws Exception {
        Iterator<?> i = iterator();
        StringBuffer strBuffer = new StringBuffer(url); 
        
        try {
            // Building a URL validates the string and gives its query, which decides whether the
            // first separator is "?" or "&".
            URL urlQuery = new URL(url);
            String query = urlQuery.getQuery();
            
            // With no parameters no separator is added, so the URL comes back unchanged.
            if (this.size() > 0) {
                if (query == null) {
                    strBuffer.append("?"); 
                } else {
                    strBuffer.append("&");
                }
            }
            
            while (i.hasNext()) {
                NameValuePair urlParam = (NameValuePair) i.next();
                strBuffer.append(urlParam.getName());
                strBuffer.append("=");
                strBuffer.append(URLEncoder.encode(urlParam.getValue(), "UTF-8"));
                
                // "&" goes only between pairs, so the result has no trailing separator.
                if (i.hasNext()) {
                    strBuffer.append("&");
                }
            }
        } catch (MalformedURLException mue) {
            Log.w(LOG_TAG, "convertParamsToUrl- MalformedURLException=[" + mue.getMessage() + "]");
            // Callers receive a plain Exception carrying only the original message.
            throw new Exception(mue.getMessage());
        } catch (UnsupportedEncodingException uee) {
            Log.w(LOG_TAG, "convertParamsToUrl- UnsupportedEncodingException=[" + uee.getMessage() + "]");
            throw new Exception(uee.getMessage());
        }
        
        return strBuffer.toString();
    }
}
