/*
 * Payload of the config answer; Gson fills config from the "config" key.
 */
package com.tellerix.model;

import com.google.gson.annotations.SerializedName;

public class Data {

	@SerializedName("config")
	private Config config;

	public Config getConfig() {
		return config;
	}
}
