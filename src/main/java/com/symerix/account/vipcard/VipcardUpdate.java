package com.symerix.account.vipcard;

import com.symerix.account.points.PointsUpdate;

import org.json.JSONObject;

/**
 * One row of the VIP card (euros) history; its entries have the shape of the points history.
 */
public class VipcardUpdate extends PointsUpdate {

	public static VipcardUpdate generatePointsUpdate(JSONObject jObject) {
		return fill(new VipcardUpdate(), jObject);
	}
}
