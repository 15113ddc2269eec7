/*
 * Retrofit declaration of the server's endpoints, relative to the base URL. config is fetched by
 * GET; the others POST their request object as the body, converted by Gson. Every answer is
 * wrapped in ApiResponse.
 */
package com.tellerix.model;

import com.tellerix.networking.requests.ReportClickRequest;
import com.tellerix.networking.requests.ReportEventRequest;
import com.tellerix.networking.requests.ReportShownRequest;
import com.tellerix.networking.requests.SelectRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ApiService {

	@GET("config")
	Call<ApiResponse<Data>> config();

	@POST("select")
	Call<ApiResponse<Select>> select(@Body SelectRequest request);

	/**
	 * The shown, click and event answers carry an Empty payload.
	 */
	@POST("shown")
	Call<ApiResponse<Empty>> reportShown(@Body ReportShownRequest request);

	@POST("click")
	Call<ApiResponse<Empty>> reportClick(@Body ReportClickRequest request);

	@POST("event")
	Call<ApiResponse<Empty>> reportEvent(@Body ReportEventRequest request);
}
