/*
 * Sends requests asynchronously through one lazily created OkHttp client, with callbacks on
 * OkHttp's threads. route reads the base-URL property on every call, so setting or clearing it
 * affects the next request.
 */
package cn.norrovia.idcheck.tools;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 异步HTTP请求。系统属性 idcheck.baseUrl 有值时，所有请求改发到该地址（保留原路径与参数）。
 */
public class IdCheckHttp {
	public static final String BASE_URL_PROPERTY = "idcheck.baseUrl";
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	private static OkHttpClient client;

	public static void doGet(String url, Callback callback) {
		enqueue(new Request.Builder().url(route(url)).get().build(), callback);
	}

	public static void doPostJson(String url, String json, Callback callback) {
		enqueue(new Request.Builder().url(route(url)).post(RequestBody.create(JSON, json)).build(), callback);
	}

	private static synchronized void enqueue(Request request, Callback callback) {
		// Synchronized so that concurrent first calls still create a single client.
		if (client == null) {
			client = new OkHttpClient();
		}
		client.newCall(request).enqueue(callback);
	}

	private static HttpUrl route(String url) {
		HttpUrl target = HttpUrl.get(url);
		String base = System.getProperty(BASE_URL_PROPERTY);
		if (base == null || base.isEmpty()) {
			return target;
		}
		HttpUrl baseUrl = HttpUrl.get(base);
		// Only the scheme, host and port come from the base, and any path in the base is ignored.
		// An unparsable URL throws before anything is queued.
		return target.newBuilder().scheme(baseUrl.scheme()).host(baseUrl.host()).port(baseUrl.port()).build();
	}
}
