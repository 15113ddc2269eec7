/*
 * Shared Retrofit setup: the given base URL with a Gson converter for request and response bodies.
 */
package com.tellerix.networking;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Common {

	/** baseUrl must end with '/'. */
	public static Retrofit.Builder getRetrofitBuilder(String baseUrl) {
		return new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create());
	}
}
