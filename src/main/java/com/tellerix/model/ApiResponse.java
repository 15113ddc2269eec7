package com.tellerix.model;

import com.google.gson.annotations.SerializedName;

/**
 * Every answer of the server: the payload and whether the SDK must fetch its config again
 * (1 now, 2 after the next ad is shown).
 */
public class ApiResponse<T> {

	@SerializedName("response")
	public T response;

	/**
	 * ApiCallback acts only on 1 and 2; any other value asks for nothing.
	 */
	@SerializedName("sdk_init")
	public int sdkInit;
}
