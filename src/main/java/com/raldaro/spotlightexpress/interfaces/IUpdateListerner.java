/*
 * Callback contract that receives either a URL with its data or a request exception.
 */
package com.raldaro.spotlightexpress.interfaces;

import com.raldaro.spotlightexpress.http.request.HttpRequestException;

public interface IUpdateListerner<T> {
  void update(String url, T data);
  void updateException(HttpRequestException e);
}
