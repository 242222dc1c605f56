/*
 * Keeps a local SQLite copy of sites, irrigation sets, alerts, customers and chart views, and maps
 * rows to and from the model objects. A caller builds the adapter with a Context, calls open() to
 * get the writable database that every method then uses through mDb, and calls close() when
 * finished. Sites, sets and alerts are scoped by customer_id; customers and chart views are scoped
 * by user_id. The delete methods clear one owner's rows so fresh rows can be written with the
 * matching insert methods. Readers take columns by position and pass each site, set or alert to
 * WebService to attach an icon.
 */
package com.veltevia.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.veltevia.model.Alert;
import com.veltevia.model.AlertStatus;
import com.veltevia.model.ChartView;
import com.veltevia.model.Customer;
import com.veltevia.model.IrrigationSet;
import com.veltevia.model.Site;
import com.veltevia.utils.Tools;
import com.veltevia.utils.WebService;

import java.util.ArrayList;

/**
 * One instance holds at most one open connection, and every method other than the constructor and
 * open() assumes open() has already succeeded.
 */
public class DatabaseAdapter {

    /**
     * File name handed to SQLiteOpenHelper, which keeps the database in the app's private
     * databases directory under this name.
     */
    private static final String DATABASE_NAME 					= "pure_sense";
    private static final String TABLE_SITES                     = "sites";
    private static final String TABLE_ALERTS                    = "alerts";
    private static final String TABLE_CUSTOMERS                 = "customers";
    private static final String TABLE_CHART_VIEWS               = "chart_views";
    private static final String TABLE_IRRIGATION_SETS           = "irrigation_sets";
    /**
     * Raising this number makes the helper run onUpgrade on the next open, which drops every table
     * and recreates it, discarding all cached rows.
     */
    private static final int DATABASE_VERSION 					= 4;

    /**
     * Only this table uses autoincrement on id. No insert method sets id, so SQLite assigns it,
     * and the model's own identifier goes into site_id. No column besides id is unique, so the
     * same site_id can be stored more than once.
     */
    private static final String CREATE_SITES_TABLE				=
            "create table " + TABLE_SITES + " (id integer primary key autoincrement, "
                    + "site_id integer, "
                    + " name varchar(255) , "
                    + "alert_status integer , "
                    + " lat_cord double , "
                    + "long_cord double , "
                    + " current_water_bank double, "
                    + " humidity_below_canopy double, "
                    + " is_active integer, "
                    + "last_reading  varchar(255), "
                    + " monthly_rain double, "
                    + "day_rain double , "
                    + "year_rain double , "
                    + "day_eto double , "
                    + "  month_eto double , "
                    + "pressure_switch_state integer, "
                    + "reading_chart varchar(255), "
                    + "  temperature double , "
                    + "temp_below_canopy double , "
                    + " zone_sort integer , "
                    + "sub_zone_sort integer , "
                    + " site_sort_order integer , "
                    + "wind_direction varchar(255), "
                    + "  wind_speed  double , "
                    + "customer_id  integer , "
                    + "has_weather_station  integer, "
                    + "has_SMP_probe  integer, "
                    + "has_mobile_alert  integer, "
                    + "has_temp_sensors  integer, "
                    + "pressure_switch integer, "
                    + "reading_chart_image blob, "
                    + "humidity double"
                    + ");";

	/**
	 * id is a plain integer primary key, so SQLite fills it with the rowid when an insert leaves
	 * it out; set_id holds the model's identifier. Readers name their columns in a projection, so
	 * the order of columns here does not affect them.
	 */
	private static final String CREATE_IRRIGATION_SETS_TABLE	=
			"create table " + TABLE_IRRIGATION_SETS + " (id integer primary key ,"
					+ "set_id integer, "
					+ "name varchar(255) , "
					+ "alert_status integer , "
					+ " lat_cord double , "
					+ "long_cord double ,"
					+ "acres double, "
					+ "actual_hours double, "
					+ "crop_type varchar(255), "
					+ "applied_water double, "
					+ "etc double, "
					+ "eto double, "
					+ "kc double, "
					+ "etc_less_aw double, "
					+ "applied_water_approved integer, "
					+ "heat_hours integer, "
					+ "chill_hours varchar(255), "
					+ "gdd double, "
					+ "scheduled_hours double, "
					+ "primary_monitoring_station_id integer, "
					+ "dwb_avail_water double, "
					+ "rz_available_water double, "
					+ "customer_id integer, "
					+ "current_water_bank double"
					+ ");";

    /**
     * date is declared datetime but receives the text produced by Tools.parseDateToString, so any
     * ordering or comparison on it works on that text. chart_image holds raw bytes that
     * updateAlertChartImage can replace later.
     */
    private static final String CREATE_ALERTS_TABLE				=
            "create table " + TABLE_ALERTS + " (id integer primary key ,"
                    + "alert_id integer, "
                    + " date datetime , "
					+ "type_id varchar(255) , "
					+ " text varchar(255) , "
                    + "monitoring_station_id integer ,"
					+ "notified integer, "
                    + " site_name varchar(255), "
                    + "sub_zone_name varchar(255), "
                    + "zone_name varchar(255), "
                    + "customer_id integer,"
			    + "chart_image blob );";

    /**
     * isCutover holds a flag that the reader treats as true only when the stored value is 1.
     */
    private static final String CREATE_CUSTOMERS_TABLE				=
            "create table " + TABLE_CUSTOMERS + " (id integer primary key ,"
                    + "customer_id integer, "
                    + " name varchar(255) , "
                    + "user_id integer, "
                    + " isCutover integer"
                    + ");";

    private static final String CREATE_CHARTS_VIEWS_TABLE				=
            "create table " + TABLE_CHART_VIEWS + " (id integer primary key ,"
                    + "chart_view_id integer, "
                    + " name varchar(255) , "
                    + "user_id integer "
                    + ");";

    /**
     * Both stay null until open() runs. close() uses them directly, so it must not be called
     * before open().
     */
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private final Context mCtx;

    /**
     * SQLiteOpenHelper calls onCreate when the database file does not exist yet, and onUpgrade
     * when the stored version is lower than DATABASE_VERSION. Both calls happen during the first
     * getWritableDatabase call.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
		// Creates all five tables in one pass. onUpgrade reuses this method after dropping the
		// tables, so a new table must be added both here and to the drop list there.
		db.execSQL(CREATE_SITES_TABLE);
            db.execSQL(CREATE_IRRIGATION_SETS_TABLE);
		db.execSQL(CREATE_ALERTS_TABLE);
            db.execSQL(CREATE_CUSTOMERS_TABLE);
            db.execSQL(CREATE_CHARTS_VIEWS_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("DatabaseAdapter", "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");

		// Every table is dropped whatever oldVersion is. No data is migrated, so all rows are lost
		// and must be written again.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SITES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_IRRIGATION_SETS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALERTS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHART_VIEWS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CUSTOMERS);
            // Recreating the tables afterwards leaves the schema identical to a fresh install at
            // newVersion.
            onCreate(db);
        }
    }

    public DatabaseAdapter(Context ctx)
    {
        // Only the context is kept; no database work happens until open().
        this.mCtx = ctx;
    }

    public DatabaseAdapter open() throws SQLException
    {
        // getWritableDatabase may create or upgrade the schema at this point, so it can throw
        // SQLException if the file cannot be opened. Returning this lets a caller chain new
        // DatabaseAdapter(ctx).open().
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close()
    {
        // The database handle is closed first, then the helper that produced it.
        mDb.close();
        mDbHelper.close();
    }

	/**
	 * Removes every site row for the customer. Running this before insertSite for the same
	 * customer keeps each site_id to a single row.
	 */
	public void deleteCustomerSites(int customerId) {
		mDb.execSQL("delete from " + TABLE_SITES + " where customer_id=" + customerId);
	}
	/**
	 * Rows are ordered by zone_sort, then sub_zone_sort, then site_sort_order, then name. For
	 * example, sites with (zone, sub, order) of (1,2,0), (1,1,5) and (1,1,3) come back as (1,1,3),
	 * (1,1,5), (1,2,0). A customer with no rows gives an empty list, and resources is only passed
	 * on to WebService.setIconForSite.
	 */
	public ArrayList<Site> fetchAllSitesByCustomer(int customerId, Resources resources)
    {
        ArrayList<Site> resultList = new ArrayList<Site>();

        // The projection has 31 columns, and its order fixes the getter indexes 0 through 30
        // below. Adding or moving a column here shifts every later index.
        Cursor cur = mDb.query(TABLE_SITES,
                new String[] { "site_id", "name", "alert_status", "lat_cord" , "long_cord" , "current_water_bank" , "humidity_below_canopy" , "is_active" , "last_reading" , "monthly_rain" , "day_rain" , "year_rain" , "day_eto" , "month_eto" , "pressure_switch_state", "reading_chart",
                        "temperature" , "temp_below_canopy" , "zone_sort", "sub_zone_sort",
                        "site_sort_order" , "wind_direction" , "wind_speed", "customer_id",
                        "has_weather_station" , "has_SMP_probe" , "has_mobile_alert" ,
                        "has_temp_sensors" , "pressure_switch" , "reading_chart_image"
                        , "humidity"},
                " customer_id=" + customerId, null, null, null,
				" zone_sort,sub_zone_sort,site_sort_order,name ",null);
        // Any exception while reading ends the loop, and the list built so far is returned. The
        // finally block closes the cursor in every case.
        try
        {
            // On an empty cursor moveToFirst leaves the position after the last row, so the while
            // test fails at once.
            cur.moveToFirst();
            while(!cur.isAfterLast())
            {
                Site site = new Site();
                // Index 0 is site_id, not the table's own id column, so site.id receives the
                // identifier that insertSite wrote.
                site.id = cur.getInt(0);
                site.name = cur.getString(1);
                site.alertStatus = cur.getInt(2);
                // The enum is derived from the stored integer through AlertStatus.getById rather
                // than stored in its own column.
                site.alertStatusEnum = AlertStatus.getById(site.alertStatus);
                site.latCoord = cur.getDouble(3);
                site.longCoord = cur.getDouble(4);
                site.currentWaterBank = cur.getDouble(5);
                site.humidityBelowCanopy = cur.getDouble(6);
                // Only a stored 1 counts as true; any other value gives false. The same rule
                // applies to every flag read below.
                site.isActive = (cur.getInt(7) == 1) ? true : false;
                String date = cur.getString(8);
                // last_reading is kept as text, and Tools.parseStringToDate turns it back into a
                // date, reversing the conversion in insertSite.
                site.lastReading = Tools.parseStringToDate(date);
                site.monthlyRain = cur.getDouble(9);
                site.dayRain = cur.getDouble(10);
                site.yearRain = cur.getDouble(11);
                site.dayEto = cur.getDouble(12);
                site.monthEto = cur.getDouble(13);
                site.pressureSwitchState = (cur.getInt(14) == 1) ? true : false;
                site.readingChart = cur.getString(15);
                site.temperature = cur.getDouble(16);
                site.tempBelowCanopy = cur.getDouble(17);
                site.zoneSort = cur.getInt(18);
                site.subZoneSort = cur.getInt(19);
                site.siteSortOrder = cur.getInt(20);
                site.windDirection = cur.getString(21);
                site.windSpeed = cur.getDouble(22);
                site.customerId =  cur.getInt(23);
                site.hasWeatherStation = (cur.getInt(24) == 1) ? true : false;
                site.hasSMPProbe = (cur.getInt(25) == 1) ? true : false;
                site.hasMobileAlert = (cur.getInt(26) == 1) ? true : false;
                site.hasTempSensors = (cur.getInt(27) == 1) ? true : false;
                site.pressureSwitch = (cur.getInt(28) == 1) ? true : false;
                // Index 29 is the image written by insertSite or later replaced by
                // updateSiteChartImage.
                site.readingChartImage = cur.getBlob(29);
                site.humidity = cur.getDouble(30);

                // A failure while assigning the icon is caught for this site alone, so the site is
                // still added to the list and the loop goes on.
                try {
                    WebService.setIconForSite(site,resources);
                } catch(Exception ex) { System.out.println(); }

                resultList.add(site);
                cur.moveToNext();
            }
        } catch(Exception ex) { System.out.println(); }
        finally
        {
            cur.close();
        }
        return resultList;
    }

	/**
	 * Builds one row from the site and returns the new row id, or -1 if the insert fails, as
	 * SQLiteDatabase.insert does. is_active is written as an explicit 1 or 0, while the other
	 * flags are passed as Boolean values. The readers treat only a stored 1 as true.
	 */
	public long insertSite(Site site) {
		ContentValues initialValues = new ContentValues();
        initialValues.put("site_id", site.id);
        initialValues.put("name", site.name);

        initialValues.put("alert_status", site.alertStatus);
        initialValues.put("lat_cord", site.latCoord);
        initialValues.put("long_cord", site.longCoord);
        initialValues.put("current_water_bank", site.currentWaterBank);
        initialValues.put("humidity_below_canopy",site.humidityBelowCanopy);
        initialValues.put("is_active", (site.isActive) ? 1 : 0);
        // The date is written as text so that both site readers can parse it back with
        // Tools.parseStringToDate.
        initialValues.put("last_reading", (Tools.parseDateToString(site.lastReading)));
        initialValues.put("monthly_rain", site.monthlyRain);
        initialValues.put("day_rain", site.dayRain);
        initialValues.put("year_rain", site.yearRain);
        initialValues.put("day_eto", site.dayEto);
        initialValues.put("month_eto", site.monthEto);
        initialValues.put("pressure_switch_state", site.pressureSwitchState);
        initialValues.put("reading_chart", site.readingChart);
        initialValues.put("temperature", site.temperature);
        initialValues.put("temp_below_canopy",site.tempBelowCanopy);
        initialValues.put("zone_sort", site.zoneSort);
        initialValues.put("sub_zone_sort", site.subZoneSort);
        initialValues.put("site_sort_order", site.siteSortOrder);
        initialValues.put("wind_direction", site.windDirection);
        initialValues.put("wind_speed", site.windSpeed);
        initialValues.put("customer_id",site.customerId);
        initialValues.put("has_weather_station", site.hasWeatherStation);
        initialValues.put("has_SMP_probe", site.hasSMPProbe);
        initialValues.put("has_mobile_alert", site.hasMobileAlert);
        initialValues.put("has_temp_sensors", site.hasTempSensors);
        initialValues.put("pressure_switch", site.pressureSwitch);
        initialValues.put("reading_chart_image",site.readingChartImage);
        initialValues.put("humidity", site.humidity);

		return mDb.insert(TABLE_SITES, null, initialValues);
	}
	/**
	 * Removes every irrigation set row for the customer, so a following round of
	 * insertIrrigationSet calls leaves one row per set_id.
	 */
	public void deleteCustomerSets(int customerId) {
		mDb.execSQL("delete from " + TABLE_IRRIGATION_SETS + " where customer_id=" + customerId);
	}

	/**
	 * Sets are ordered by name ascending. This method has no catch, unlike the site list reader,
	 * so an exception from a getter or from WebService.setIconForIrrigationSet reaches the caller
	 * after the finally closes the cursor.
	 */
	public ArrayList<IrrigationSet> fetchAllIrrigationSetsByCustomer(int customerId, Resources resources)
	{
		ArrayList<IrrigationSet> resultList = new ArrayList<IrrigationSet>();

		Cursor cur = mDb.query(TABLE_IRRIGATION_SETS,
				new String[] { "set_id", "name", "alert_status", "lat_cord",
                        "long_cord", "acres", "actual_hours", "crop_type",
                        "applied_water", "etc", "eto" , "kc" , "etc_less_aw" ,
                        "applied_water_approved" ,
						"heat_hours", "chill_hours", "gdd", "scheduled_hours",
                        "primary_monitoring_station_id", "dwb_avail_water",
                        "rz_available_water", "customer_id", "current_water_bank"},
				" customer_id=" + customerId, null, null, null, " name asc", null);
		try
		{
			cur.moveToFirst();
			while(!cur.isAfterLast())
			{
				IrrigationSet irrigationSet = new IrrigationSet();
                // Positions follow the projection above: index 0 is set_id, 21 is customer_id and
                // 22 is current_water_bank. Inserting a name into the array shifts every later
                // index.
                irrigationSet.id = cur.getInt(0);
                irrigationSet.name = cur.getString(1);
                irrigationSet.alertStatus = cur.getInt(2);
                irrigationSet.alertStatusEnum = AlertStatus.getById(irrigationSet.alertStatus);
                irrigationSet.latCoord = cur.getDouble(3);
                irrigationSet.longCoord = cur.getDouble(4);
                irrigationSet.acres = cur.getDouble(5);
                irrigationSet.actualHours = cur.getDouble(6);
                irrigationSet.cropType = cur.getString(7);
                irrigationSet.appliedWater = cur.getDouble(8);
                irrigationSet.etc = cur.getDouble(9);
                irrigationSet.eto = cur.getDouble(10);
                irrigationSet.kc = cur.getDouble(11);
                irrigationSet.etcLessAw = cur.getDouble(12);
                // appliedWaterApproved is true only when the stored value is 1.
                irrigationSet.appliedWaterApproved = (cur.getInt(13) == 1) ? true : false;
                irrigationSet.heatHours = cur.getInt(14);
                // chill_hours is a text column, so it is read as a string, while heat_hours is
                // read as an integer.
                irrigationSet.chillHours= cur.getString(15);
                irrigationSet.gdd = cur.getDouble(16);
                irrigationSet.scheduledHours = cur.getDouble(17);
                irrigationSet.primaryMonitoringStationId = cur.getInt(18);
                irrigationSet.dwbAvailWater = cur.getDouble(19);
                irrigationSet.rzAvailableWater = cur.getDouble(20);
                irrigationSet.customerId = cur.getInt(21);
                irrigationSet.currentWaterBank = cur.getDouble(22);

				WebService.setIconForIrrigationSet(irrigationSet, resources);

				resultList.add(irrigationSet);
				cur.moveToNext();
			}
		} finally
		{
			cur.close();
		}
		return resultList;
	}

	/**
	 * Writes one row with the set's identifier in set_id and returns the new row id, or -1 on
	 * failure. appliedWaterApproved is passed as a Boolean, and the reader treats only a stored 1
	 * as true.
	 */
	public long insertIrrigationSet(IrrigationSet irrigationSet) {
		ContentValues initialValues = new ContentValues();
        initialValues.put("set_id", irrigationSet.id);
        initialValues.put("name", irrigationSet.name);
        initialValues.put("alert_status", irrigationSet.alertStatus);
        initialValues.put("lat_cord", irrigationSet.latCoord);
        initialValues.put("long_cord", irrigationSet.longCoord);
        initialValues.put("acres", irrigationSet.acres);
        initialValues.put("actual_hours", irrigationSet.actualHours);
        initialValues.put("crop_type", irrigationSet.cropType);
        initialValues.put("applied_water", irrigationSet.appliedWater);
        initialValues.put("etc", irrigationSet.etc);
        initialValues.put("eto", irrigationSet.eto);
        initialValues.put("kc", irrigationSet.kc);
        initialValues.put("etc_less_aw", irrigationSet.etcLessAw);
        initialValues.put("applied_water_approved", irrigationSet.appliedWaterApproved);
        initialValues.put("heat_hours", irrigationSet.heatHours);
        initialValues.put("chill_hours", irrigationSet.chillHours);
        initialValues.put("gdd", irrigationSet.gdd);
        initialValues.put("scheduled_hours", irrigationSet.scheduledHours);
        initialValues.put("primary_monitoring_station_id", irrigationSet.primaryMonitoringStationId);
        initialValues.put("dwb_avail_water", irrigationSet.dwbAvailWater);
        initialValues.put("rz_available_water", irrigationSet.rzAvailableWater);
        initialValues.put("customer_id", irrigationSet.customerId);
        initialValues.put("current_water_bank", irrigationSet.currentWaterBank);

		return mDb.insert(TABLE_IRRIGATION_SETS, null, initialValues);
	}

	/**
	 * Clears the customer's alerts so they can be rewritten with insertAlert without duplicating
	 * alert_id rows.
	 */
	public void deleteCustomerAlerts(int customerId) {
		mDb.execSQL("delete from " + TABLE_ALERTS + " where customer_id=" + customerId);
	}

    /**
     * Stores one alert and returns its new row id, or -1 on failure. notified is passed as a
     * Boolean, and chart_image can later be replaced by updateAlertChartImage, which matches on
     * alert_id.
     */
    public long insertAlert(Alert alert) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("alert_id", alert.id);
        // Stored as text so the alert readers can restore it with Tools.parseStringToDate.
        initialValues.put("date", Tools.parseDateToString(alert.date));
        initialValues.put("type_id", alert.typeId);
        initialValues.put("text", alert.text);
        initialValues.put("monitoring_station_id", alert.monitoringStationId);
        initialValues.put("notified", alert.notified);
        initialValues.put("site_name", alert.siteName);
        initialValues.put("sub_zone_name", alert.subZoneName);
        initialValues.put("zone_name", alert.zoneName);
        initialValues.put("customer_id", alert.customerId);
        initialValues.put("chart_image", alert.chartImage);

        return mDb.insert(TABLE_ALERTS, null, initialValues);
    }

	/**
	 * Alerts come back ordered by date descending. The ordering compares the stored text, so it
	 * runs newest first only as far as the format from Tools.parseDateToString sorts in time
	 * order. Exceptions from getters or setIconForAlert reach the caller once the cursor is
	 * closed.
	 */
	public ArrayList<Alert> fetchAllAlertsByCustomer(int customerId, Resources resources)
	{
		ArrayList<Alert> resultList = new ArrayList<Alert>();

		// The 11 names here fix the getter indexes 0 through 10 below.
		Cursor cur = mDb.query(TABLE_ALERTS,
                new String[] { "alert_id", "date", "type_id", "text",
                        "monitoring_station_id" , "notified" , "site_name" , "sub_zone_name" , "zone_name", "customer_id", "chart_image" },
                " customer_id=" + customerId, null, null, null, " date desc", null);

		try
		{
			cur.moveToFirst();
			while(!cur.isAfterLast())
			{
				Alert alert = new Alert();
				alert.id = cur.getInt(0);
                alert.date = Tools.parseStringToDate(cur.getString(1));
                alert.typeId = cur.getString(2);
                alert.text = cur.getString(3);
                alert.monitoringStationId = cur.getInt(4);
                // Only a stored 1 makes notified true.
                alert.notified = (cur.getInt(5) == 1);
                alert.siteName = cur.getString(6);
                alert.subZoneName = cur.getString(7);
                alert.zoneName = cur.getString(8);
                alert.customerId = cur.getInt(9);
                alert.chartImage = cur.getBlob(10);

				WebService.setIconForAlert(alert, resources);

				resultList.add(alert);
				cur.moveToNext();
			}
		} finally
		{
			cur.close();
		}
		return resultList;
	}

	/**
	 * Customers are keyed by user_id rather than customer_id and are ordered by name ascending.
	 */
	public ArrayList<Customer> fetchAllCustomersByUserId(int userId, Resources resources)
	{
		ArrayList<Customer> resultList = new ArrayList<Customer>();

        Cursor cur = mDb.query(TABLE_CUSTOMERS,
                new String[] { "customer_id", "name", "user_id", "isCutover"},
                " user_id=" + userId, null, null, null, " name asc", null);
			// An empty result ends the loop at once and returns an empty list.
			cur.moveToFirst();
			while(!cur.isAfterLast())
			{
                Customer customer = new Customer();
                customer.id = cur.getInt(0);
                customer.name = cur.getString(1);
                customer.userId = cur.getInt(2);
                // isCutover is true only when the stored value is 1.
                customer.isCutover = cur.getInt(3) == 1;
                if(cur.getInt(3) == 1)
                {

                }
                resultList.add(customer);
				cur.moveToNext();
			}
            cur.close();
		return resultList;
	}

    /**
     * Writes one customer row, with isCutover passed as a Boolean, and returns the new row id or
     * -1.
     */
    public long insertCustomer(Customer customer) {

        ContentValues initialValues = new ContentValues();

        initialValues.put("customer_id", customer.id);
        initialValues.put("name", customer.name);
        initialValues.put("user_id", customer.userId);
        initialValues.put("isCutover", customer.isCutover);

        return mDb.insert(TABLE_CUSTOMERS, null, initialValues);
    }

    /**
     * Removes only the user's customer rows. Sites, sets and alerts are kept per customer_id and
     * are cleared through their own delete methods.
     */
    public void deleteUserCustomers(int userId) {
        mDb.execSQL("delete from " + TABLE_CUSTOMERS + " where user_id=" + userId);
    }

    /**
     * Chart views for the user are read in name order; an empty result gives an empty list.
     */
    public ArrayList<ChartView> fetchAllChartViewsByUserId(int userId, Resources resources)
    {
        ArrayList<ChartView> resultList = new ArrayList<ChartView>();

        Cursor cur = mDb.query(TABLE_CHART_VIEWS,
                new String[] { "chart_view_id", "name", "user_id" },
                " user_id=" + userId, null, null, null, " name asc", null);

        try
        {
            cur.moveToFirst();
            while(!cur.isAfterLast())
            {
                ChartView view = new ChartView();
                view.id = cur.getInt(0);
                view.name = cur.getString(1);
                view.userId = cur.getInt(2);

                resultList.add(view);
                cur.moveToNext();
            }
        } finally
        {
            cur.close();
        }
        return resultList;
    }

    /**
     * Writes one chart view row and returns its row id, or -1 if the insert fails.
     */
    public long insertChartView(ChartView view) {

        ContentValues initialValues = new ContentValues();

        initialValues.put("chart_view_id", view.id);
        initialValues.put("name", view.name);
        initialValues.put("user_id", view.userId);

        return mDb.insert(TABLE_CHART_VIEWS, null, initialValues);
    }

    /**
     * Clears the user's chart views so they can be rewritten with insertChartView without
     * duplicates.
     */
    public void deleteUserChartViews(int userId) {
        mDb.execSQL("delete from " + TABLE_CHART_VIEWS + " where user_id=" + userId);
    }

    /**
     * Replaces the image on every row whose site_id equals site.id, and returns true when at least
     * one row changed. If the site was never inserted the count is 0 and the result is false. Only
     * site.id is read from the site.
     */
    public boolean updateSiteChartImage(Site site, byte[] bytes) {
        ContentValues args = new ContentValues();
        args.put("reading_chart_image", bytes);

        return mDb.update(TABLE_SITES, args, "site_id=" + site.id, null) > 0;
    }

    /**
     * Same pattern as updateSiteChartImage, matching rows on alert_id: for example, two rows
     * sharing one alert_id are both updated and the result is true.
     */
    public boolean updateAlertChartImage(Alert alert, byte[] bytes) {
        ContentValues args = new ContentValues();
        args.put("chart_image", bytes);

        return mDb.update(TABLE_ALERTS, args, "alert_id=" + alert.id, null) > 0;
    }

    /**
     * Returns the row matching site_id, or one of them if duplicates exist. The id must exist: the
     * result of moveToFirst is not checked, so on an empty cursor the first getter throws, and the
     * exception leaves the method after finally closes the cursor. A failure in setIconForSite is
     * also not caught here.
     */
    public Site findSiteById(int siteId, Resources resources) {

        Cursor cur = mDb.query(TABLE_SITES,
                new String[] { "site_id", "name", "alert_status", "lat_cord" , "long_cord" , "current_water_bank" , "humidity_below_canopy" , "is_active" , "last_reading" , "monthly_rain" , "day_rain" , "year_rain" , "day_eto" , "month_eto" , "pressure_switch_state", "reading_chart",
                        "temperature" , "temp_below_canopy" , "zone_sort", "sub_zone_sort",
                        "site_sort_order" , "wind_direction" , "wind_speed", "customer_id",
                        "has_weather_station" , "has_SMP_probe" , "has_mobile_alert" ,
                        "has_temp_sensors" , "pressure_switch" , "reading_chart_image",
                        "humidity"},
                " site_id=" + siteId, null, null, null, null, null);

        Site site = null;
        if (cur != null) {
            try {
                cur.moveToFirst();
                site = new Site();
                // The column-to-field mapping repeats fetchAllSitesByCustomer, so a schema change
                // must be made in both readers and in insertSite.
                site.id = cur.getInt(0);
                site.name = cur.getString(1);
                site.alertStatus = cur.getInt(2);
                site.alertStatusEnum = AlertStatus.getById(site.alertStatus);
                site.latCoord = cur.getDouble(3);
                site.longCoord = cur.getDouble(4);
                site.currentWaterBank = cur.getDouble(5);
                site.humidityBelowCanopy = cur.getDouble(6);
                site.isActive = (cur.getInt(7) == 1) ? true : false;
                String date = cur.getString(8);
                site.lastReading = Tools.parseStringToDate(date);
                site.monthlyRain = cur.getDouble(9);
                site.dayRain = cur.getDouble(10);
                site.yearRain = cur.getDouble(11);
                site.dayEto = cur.getDouble(12);
                site.monthEto = cur.getDouble(13);
                site.pressureSwitchState = (cur.getInt(14) == 1) ? true : false;
                site.readingChart = cur.getString(15);
                site.temperature = cur.getDouble(16);
                site.tempBelowCanopy = cur.getDouble(17);
                site.zoneSort = cur.getInt(18);
                site.subZoneSort = cur.getInt(19);
                site.siteSortOrder = cur.getInt(20);
                site.windDirection = cur.getString(21);
                site.windSpeed = cur.getDouble(22);
                site.customerId =  cur.getInt(23);
                site.hasWeatherStation = (cur.getInt(24) == 1) ? true : false;
                site.hasSMPProbe = (cur.getInt(25) == 1) ? true : false;
                site.hasMobileAlert = (cur.getInt(26) == 1) ? true : false;
                site.hasTempSensors = (cur.getInt(27) == 1) ? true : false;
                site.pressureSwitch = (cur.getInt(28) == 1) ? true : false;
                site.readingChartImage = cur.getBlob(29);

                site.humidity = cur.getDouble(30);
                WebService.setIconForSite(site,resources);
            } finally {
                cur.close();
            }
        }
        return site;
    }


    /**
     * Looks up one alert by alert_id with the same rules as findSiteById: the id must exist, or
     * the first getter throws once the cursor is empty.
     */
    public Alert findAlertById(int alertId, Resources resources) {

        Cursor cur = mDb.query(TABLE_ALERTS,
                new String[] { "alert_id", "date", "type_id", "text",
                        "monitoring_station_id" , "notified" , "site_name" , "sub_zone_name" , "zone_name", "customer_id", "chart_image" },
                " alert_id=" + alertId, null, null, null, null, null);

        Alert alert = null;
        if (cur != null) {
            try {
                cur.moveToFirst();
                alert = new Alert();
                // The mapping repeats fetchAllAlertsByCustomer column for column, so the two
                // readers and insertAlert must change together.
                alert.id = cur.getInt(0);
                alert.date = Tools.parseStringToDate(cur.getString(1));
                alert.typeId = cur.getString(2);
                alert.text = cur.getString(3);
                alert.monitoringStationId = cur.getInt(4);
                alert.notified = (cur.getInt(5) == 1);
                alert.siteName = cur.getString(6);
                alert.subZoneName = cur.getString(7);
                alert.zoneName = cur.getString(8);
                alert.customerId = cur.getInt(9);
                alert.chartImage = cur.getBlob(10);

                WebService.setIconForAlert(alert, resources);
            } finally {
                cur.close();
            }
        }
        return alert;
    }

}
