/*
 * Checked exception that can also carry the failing URL and an error code along with its message
 * and cause.
 */
package com.raldaro.spotlightexpress.http.request;

public class HttpRequestException extends Exception{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Both stay at their defaults, 0 and null, when either shorter constructor is used.
	 */
	private int mErrorCode;
	private String mUrl;
	public int getErrorCode() {
		return mErrorCode;
	}

	public String getUrl() {
		return mUrl;
	}

	public HttpRequestException(){
		super();
	}
	
	public HttpRequestException(String message){
		super(message);
	}
	
	public HttpRequestException(String url, int errorCode, String message, Throwable throwable){
		super(message, throwable);
		mErrorCode = errorCode;
		mUrl = url;
	}
}
