package com.tellerix.networking;

import com.tellerix.model.ApiResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hands a server answer with a payload to handleSuccess and anything else to onFailure; then
 * passes on the server's request to fetch the config again.
 */
public abstract class ApiCallback<T> implements Callback<ApiResponse<T>> {

	protected abstract void handleSuccess(ApiResponse<T> response, Response<ApiResponse<T>> rawResponse);

	@Override
	public void onResponse(Call<ApiResponse<T>> call, Response<ApiResponse<T>> response) {
		ApiResponse<T> body = response.body();
		// A null body, as on an HTTP error, or a missing payload counts as failure.
		if (body != null && body.response != null)
			handleSuccess(body, response);
		else
			onFailure(call, new Throwable("no response, code " + response.code()));
		// Checked after success or failure alike, whenever a body came back.
		if (body != null && body.sdkInit == 1)
			onSdkInit();
		else if (body != null && body.sdkInit == 2)
			onSdkInitPostponed();
	}

	/**
	 * Empty by default, so a subclass that overrides only handleSuccess drops failures.
	 */
	@Override
	public void onFailure(Call<ApiResponse<T>> call, Throwable t) {
	}

	public void onSdkInit() {
	}

	public void onSdkInitPostponed() {
	}
}
