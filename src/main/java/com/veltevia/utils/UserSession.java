/*
 * Holds the signed-in user's data in static lists shared by the whole app, and resets it. Both
 * reset methods set every list to null and write 0 into stored ids; initAll clears the user and
 * customer ids, while initForCustomer clears only the customer id. The Site and IrrigationSet
 * getters filter points and throw while it is null.
 */
package com.veltevia.utils;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.veltevia.model.Alert;
import com.veltevia.model.ChartView;
import com.veltevia.model.Customer;
import com.veltevia.model.IrrigationSet;
import com.veltevia.model.Point;
import com.veltevia.model.Site;

import java.util.ArrayList;

public class UserSession {
	public static ArrayList<Point> legends;
	public static ArrayList<Point> points;
	public static ArrayList<Alert> alerts;
	public static ArrayList<Customer> customers;
	public static ArrayList<ChartView> chartViews;

	public static void initAll(SharedPreferences prefs) {
		legends = null;
		points = null;
		alerts = null;
		customers = null;
		chartViews = null;

		Editor e = prefs.edit();

		e.putInt(Constants.USER_ID, 0);
		e.putInt(Constants.CUSTOMER_ID, 0);

		// commit writes synchronously, so the zeroed ids are stored before this method returns.
		e.commit();
	}

	public static void initForCustomer(SharedPreferences prefs) {
		legends = null;
		points = null;
		alerts = null;
		customers = null;
		chartViews = null;

		Editor e = prefs.edit();

		// USER_ID is left untouched, so the stored user id survives a customer reset.
		e.putInt(Constants.CUSTOMER_ID, 0);

		e.commit();
	}

	public static ArrayList<Site> getSites() {
		ArrayList<Site> sites = new ArrayList<Site>();

		// Returns a new list that holds the same Site objects as points, in the same order.
		for (Point p : points) {
			if (p instanceof Site) {
				sites.add((Site) p);
			}
		}

		return sites;
	}

	public static ArrayList<IrrigationSet> getIrrigationSets() {
		ArrayList<IrrigationSet> irrigationSets = new ArrayList<IrrigationSet>();

		for (Point p : points) {
			if (p instanceof IrrigationSet) {
				irrigationSets.add((IrrigationSet) p);
			}
		}

		return irrigationSets;
	}
}
