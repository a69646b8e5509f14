package com.raldaro.spotlightexpress.interfaces;

import com.raldaro.spotlightexpress.http.request.HttpRequestException;

public interface IHttpListener<T> {

  /**
   * Called when the request is cancelled.
   */
  void handleCancelResponse();

  /**
   * Called with the response data of a request and the request's uri.
   */
  void handleRequestResponse(T data, String uri);

  /**
   * Called when an exception occurs during the request.
   */
  void handleExceptionResponse(HttpRequestException e);

  /**
   * Called before the request is executed.
   */
  void handlePreExecuteRequest();


  /**
   * Called with the request's progress while it runs.
   */
  void handleProgressUpdate(int precent);

}
