/*
 * Body of an event report, serialized by Gson under the "type" and "message" keys.
 */
package com.tellerix.networking.requests;

import com.google.gson.annotations.SerializedName;

public class ReportEventRequest {

	@SerializedName("type")
	public int type;

	@SerializedName("message")
	public String message;

	public ReportEventRequest(int type, String message) {
		this.type = type;
		this.message = message;
	}
}
