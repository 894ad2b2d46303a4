/*
 * Holds a URL and token pair. The URL is copied from SdkConfig.statisticsUrl when create runs, so
 * a later change to that setting does not affect an existing instance unless setUrl is called.
 */
package com.baidu.platformsdk.account.coder;

import android.content.Context;

import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.SdkConfig;

public class RequestConfig {
	
    private String url;
    private String token;
    
    public String getUrl() {
    	return url;
    }
    
    public void setUrl(String url) {
    	this.url = url;
    }
    
    public String getToken() {
    	return token;
    }
    
    public void setToken(String token) {
    	this.token = token;
    }

    /**
     * Only requestName and token are kept in fields.
     */
    private RequestConfig(Context context, String requestName,
                         ProtocolContext pcontext, String token) {
        this.url = requestName;
        this.token = token;
    }
    

    public static RequestConfig create(Context context, String token) {
        return new RequestConfig(context, SdkConfig.statisticsUrl, ProtocolContext.getInstance(), token);
    }

}
