/*
 * Shows VIP card entries with the points history adapter. The list is copied into a new
 * ArrayList<PointsUpdate> because a List<VipcardUpdate> cannot be passed where a list of the
 * superclass is expected.
 */
package com.symerix.account.vipcard;

import android.content.Context;

import com.symerix.account.points.PointsUpdate;
import com.symerix.account.points.PointsUpdateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists VIP card entries with the points history rows.
 */
public class VipcardUpdateAdapter extends PointsUpdateAdapter {

	public VipcardUpdateAdapter(Context context, int resource, List<VipcardUpdate> objects) {
		super(context, resource, new ArrayList<PointsUpdate>(objects));
	}
}
