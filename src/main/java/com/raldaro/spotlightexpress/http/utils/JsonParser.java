/*
 * Static wrappers around one shared Gson instance that turn JSON text into objects and back; the
 * Type overload handles generic collections.
 */
package com.raldaro.spotlightexpress.http.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonParser {

  public static Gson gson = new Gson();


  public static <T> T fromJson(String json, Class<T> classOfT) {
    return gson.fromJson(json, classOfT);
  }

  public static <T> String toJson(T obj) {
    return gson.toJson(obj);
  }

  public static <T> T fromJson(String json, Type type) {
    return gson.fromJson(json, type);
  }
}
