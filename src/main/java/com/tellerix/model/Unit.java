package com.tellerix.model;

import com.google.gson.annotations.SerializedName;

/** One ad unit of a network: the server's id for it and the network's key. */
public class Unit {

	@SerializedName("id")
	public int id;

	@SerializedName("key")
	public String key;

	@Override
	public String toString() {
		// Used in logs; key may print as null.
		return "unit with id=" + id + ", key=" + key;
	}
}
