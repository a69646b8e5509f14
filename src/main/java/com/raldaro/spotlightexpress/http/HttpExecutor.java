/*
 * Runs HttpRequestTask AsyncTasks on one shared cached thread pool, so requests run in parallel
 * rather than on AsyncTask's serial default executor. enqueue wraps a listener and a ParseModel in
 * a new task, and enqueueGet first turns a URL into a GET request.
 */
package com.raldaro.spotlightexpress.http;

import android.os.AsyncTask;

import com.raldaro.spotlightexpress.http.parse.ParseModel;
import com.raldaro.spotlightexpress.http.request.HttpRequest;
import com.raldaro.spotlightexpress.interfaces.IHttpListener;
import com.raldaro.spotlightexpress.model.UserInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpExecutor {

	private static HttpExecutor instance;

	private ExecutorService executor;

	private HttpExecutor() {
		// A cached pool reuses idle threads and creates new ones as needed, with no fixed upper
		// bound.
		executor = Executors.newCachedThreadPool();
	}

	public static final HttpExecutor getInstance() {
		if (instance == null) {
			instance = new HttpExecutor();
		}
		return instance;
	}

	public AsyncTask execute(HttpRequestTask task, HttpRequest request, UserInfo userInfo) {
		return task.executeOnExecutor(executor, request);
	}

	public AsyncTask enqueue(IHttpListener listener, HttpRequest request, ParseModel parseModel,
	                         UserInfo info) {
		HttpRequestTask task = new HttpRequestTask(listener, parseModel);
		return execute(task, request, info);
	}

	public AsyncTask enqueueGet(IHttpListener listener, String url, ParseModel parseModel,
	                            UserInfo info) {
		HttpRequest request = new HttpRequest(url, HttpRequest.HttpMethod.GET);
		return enqueue(listener, request, parseModel, info);
	}

}
