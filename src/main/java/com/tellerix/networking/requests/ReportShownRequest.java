/*
 * Body of the shown report: the id of the unit shown and the id of the network that showed it.
 */
package com.tellerix.networking.requests;

import com.google.gson.annotations.SerializedName;

public class ReportShownRequest {

	@SerializedName("unit_id")
	public int unitId;

	@SerializedName("network_id")
	public int networkId;

	public ReportShownRequest(int unitId, int networkId) {
		this.unitId = unitId;
		this.networkId = networkId;
	}
}
