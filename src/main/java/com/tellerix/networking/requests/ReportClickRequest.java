/*
 * Body of the click report: the clicked unit's id, sent as "unit_id".
 */
package com.tellerix.networking.requests;

import com.google.gson.annotations.SerializedName;

public class ReportClickRequest {

	@SerializedName("unit_id")
	public int unitId;

	public ReportClickRequest(int unitId) {
		this.unitId = unitId;
	}
}
