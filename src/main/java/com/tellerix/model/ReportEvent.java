package com.tellerix.model;

import com.tellerix.networking.ApiCallback;
import com.tellerix.networking.DynamicApi;
import com.tellerix.networking.requests.ReportEventRequest;

import retrofit2.Call;
import retrofit2.Response;

/** Sends an event to the config's event listener, when the config allows it. */
public class ReportEvent {

	public static void sendReport(int type, String message) {
		Call<ApiResponse<Empty>> call = DynamicApi.reportEvent(new ReportEventRequest(type, message));
		// A null call means nothing is sent.
		if (call != null) {
			// The outcome is ignored: a failure goes to the empty onFailure.
			call.enqueue(new ApiCallback<Empty>() {
				@Override
				protected void handleSuccess(ApiResponse<Empty> response, Response<ApiResponse<Empty>> rawResponse) {
				}
			});
		}
	}
}
