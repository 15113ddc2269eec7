/*
 * Static front for the server calls. Each method returns an unsent Retrofit Call from one shared
 * ApiService. That service is built on first use from the current base URL and dropped whenever
 * the URL changes, so the next call rebuilds it.
 */
package com.tellerix.networking;

import com.tellerix.model.ApiResponse;
import com.tellerix.model.ApiService;
import com.tellerix.model.Data;
import com.tellerix.model.Empty;
import com.tellerix.model.Select;
import com.tellerix.networking.requests.ReportClickRequest;
import com.tellerix.networking.requests.ReportShownRequest;
import com.tellerix.networking.requests.SelectRequest;

import retrofit2.Call;

/**
 * The mediation server's calls. Its address is a setting: the system property "tellerix.url", or
 * setBaseUrl.
 */
public class Api {

	private static String baseUrl = System.getProperty("tellerix.url", "http://127.0.0.1/");
	private static ApiService SERVICE;

	public static synchronized void setBaseUrl(String url) {
		baseUrl = url;
		// Calls made before this keep the old service and URL.
		SERVICE = null;
	}

	/**
	 * Shares the class lock with setBaseUrl, so a service is never built while the URL is being
	 * replaced.
	 */
	private static synchronized ApiService service() {
		if (SERVICE == null)
			SERVICE = Common.getRetrofitBuilder(baseUrl).build().create(ApiService.class);
		return SERVICE;
	}

	/**
	 * The caller enqueues or executes the call; nothing is sent here.
	 */
	public static Call<ApiResponse<Data>> config() {
		return service().config();
	}

	public static Call<ApiResponse<Select>> select(SelectRequest request) {
		return service().select(request);
	}

	public static Call<ApiResponse<Empty>> reportShown(ReportShownRequest request) {
		return service().reportShown(request);
	}

	public static Call<ApiResponse<Empty>> reportClick(ReportClickRequest request) {
		return service().reportClick(request);
	}
}
