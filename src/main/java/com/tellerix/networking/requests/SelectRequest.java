package com.tellerix.networking.requests;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The ids of the units that cached; the server picks the networks to show. */
public class SelectRequest {

	/**
	 * An empty list is sent as []; Gson leaves out a null list.
	 */
	@SerializedName("units")
	public List<Integer> units;

	public SelectRequest(List<Integer> units) {
		this.units = units;
	}
}
