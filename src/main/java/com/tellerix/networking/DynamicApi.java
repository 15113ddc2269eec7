package com.tellerix.networking;

import com.tellerix.model.ApiResponse;
import com.tellerix.model.ApiService;
import com.tellerix.model.Empty;
import com.tellerix.networking.requests.ReportEventRequest;

import retrofit2.Call;

/**
 * Api service whose baseUrl can be changed at runtime
 */
public class DynamicApi {

	private static ApiService SERVICE;
	private static boolean shouldLog;

	/**
	 * sets new baseUrl for api calls
	 *
	 * @param baseUrl new baseUrl to be set
	 * @param shouldLog true to allow api call
	 * @return ApiService - an instance of created service linked to new baseUrl
	 */
	public static ApiService updateEndpoint(String baseUrl, boolean shouldLog) {
		// Both fields are static and replaced together, so the last update applies to every
		// caller.
		DynamicApi.shouldLog = shouldLog;
		SERVICE = Common.getRetrofitBuilder(baseUrl).build().create(ApiService.class);
		return SERVICE;
	}

	/**
	 * Returns null rather than a call when no endpoint has been set or logging was disabled, so
	 * callers must check before enqueueing.
	 */
	public static Call<ApiResponse<Empty>> reportEvent(ReportEventRequest data) {
		return SERVICE != null && shouldLog ? SERVICE.reportEvent(data) : null;
	}

}
