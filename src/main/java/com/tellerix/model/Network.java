/*
 * Describes one network, either mapped by Gson or built in code through the constructor.
 */
package com.tellerix.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Network {

	@SerializedName("id")
	public String id;

	@SerializedName("key")
	public String key;

	@SerializedName("name")
	public String name;

	@SerializedName("units")
	public List<Unit> units;

	@SerializedName("pubId")
	public String pubId;

	/**
	 * pubId is not set here.
	 */
	public Network(String id, String key, String name, List<Unit> units) {
		this.id = id;
		this.key = key;
		this.name = name;
		this.units = units;

	}

	@Override
	public String toString() {
		// Only the first unit is printed, or "no units" if the list is null or empty.
		return "network with id=" + id + ", key=" + key + ", name=" + name + ", unit= " + (units!=null && !units.isEmpty()?units.get(0).toString():"no units")+ ", pubId= " + pubId ;
	}
}
