/*
 * Talks to a SOAP web service through ksoap2 and mirrors its answers into the local database for
 * one user and customer. Each fetch method builds an argument map, sends it through
 * getServiceResponse and turns the child objects of the returned SoapObject into model objects,
 * using the get* helpers to fall back to defaults for missing or unparsable fields. The updateAll*
 * methods chain a fetch with DatabaseAdapter calls: open, delete the stored rows for the user or
 * customer, insert the fresh ones, then close. The *FromDb methods read those rows back, and the
 * static setIconFor* methods map a status or alert type to drawable names and decode the bitmaps
 * onto the model object. The customer and chart view fetches also replace the lists held in
 * UserSession.
 */
package com.veltevia.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.veltevia.adapters.DatabaseAdapter;
import com.veltevia.model.Alert;
import com.veltevia.model.AlertStatus;
import com.veltevia.model.ChartView;
import com.veltevia.model.Customer;
import com.veltevia.model.IrrigationSet;
import com.veltevia.model.Point;
import com.veltevia.model.Site;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

/**
 * Every database method here opens the shared adapter at its start and closes it at its end, so
 * callers do not open it first.
 */
public class WebService {

    /**
     * Appended to URL in getServiceResponse to form the endpoint address.
     */
    private static final String SERVICE = "IMMobileWebService/Service1.asmx";
    /**
     * Public and mutable: getServiceResponse reads it on each call, so reassigning it changes the
     * endpoint for every later request from any instance. It must end with a slash because SERVICE
     * is appended without one.
     */
    public static String URL = "https://www.irrigation.example/";
    /**
     * Used both as the namespace of the request element and, with the method name appended, as the
     * SOAPAction value, so its trailing slash separates namespace and method.
     */
    private static final String NAMESPACE = "http://irrigation.example/";

    /**
     * Passed to the adapter's fetch methods, which take Resources as an argument.
     */
    private Resources resources;
    /**
     * Created once per instance and reused by every database method below.
     */
    private DatabaseAdapter adapter;

    /**
     * Parses service timestamps in getDate after the ISO T separator is swapped for a space.
     * SimpleDateFormat keeps parse state in the instance, so two threads must not parse through
     * the same WebService at once.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Needs the Context only to reach its Resources and to build the DatabaseAdapter; this
     * constructor sends no request.
     */
    public WebService(Context context) {
        this.resources = context.getResources();
        this.adapter = new DatabaseAdapter(context);
    }

    /**
     * Sends one SOAP 1.1 request and returns the result from the response body: a SoapPrimitive
     * for a scalar answer or a SoapObject for a structured one, which is why callers check the
     * type before casting. Transport errors and SOAP faults are not caught here and reach the
     * caller as exceptions.
     */
    private Object getServiceResponse(String methodName, HashMap<String, Object> methodArguments) throws Exception {
        SoapObject request = new SoapObject(NAMESPACE, methodName);

        // Each map entry becomes one request property named by its key. HashMap has no iteration
        // order, so properties are not sent in the order the callers put them.
        Iterator<String> iterator = methodArguments.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = methodArguments.get(key);
            request.addProperty(key, value);
        }

        SoapSerializationEnvelope envelope =
                new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Makes ksoap2 serialize the request the way .NET web services expect; the endpoint path
        // names an .asmx service.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // A new transport is built on every call, with URL read at this moment.
        AndroidHttpTransport androidHttpTransport = new AndroidHttpTransport(URL + SERVICE);
        // The SOAPAction is the namespace followed directly by the method name, for example
        // NAMESPACE followed by mobileLogin for login.
        androidHttpTransport.call(NAMESPACE + methodName, envelope);

        return envelope.getResponse();
    }

    /**
     * Returns the service's integer answer to a login attempt. Unlike the other fetch methods it
     * throws nothing: a failed request, a non-primitive answer (ClassCastException) or text that
     * is not an integer all give -1.
     */
    public int login(String userName, String password) {
        String methodName = "mobileLogin";
        HashMap<String, Object> methodArguments = new HashMap<String, Object>();
        methodArguments.put("userName", userName);
        methodArguments.put("password", password);
        // The same deviceTypeID is sent with every request in this class.
        methodArguments.put("deviceTypeID", Constants.ANDROID_DEVICE_ID);

        // Stays -1 on every failure because the catch below leaves it unchanged.
        int result = -1;
        try {
            SoapPrimitive response = (SoapPrimitive) getServiceResponse(methodName, methodArguments);
            result = Integer.valueOf(response.toString());
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Fetches the user's customers, replaces UserSession.customers with them and returns them. A
     * response that is not a SoapObject yields an empty list, which still replaces the session
     * list.
     */
    public ArrayList<Customer> getCustomersForUser(int userId) throws Exception {
        String methodName = "mobileGetCustomersForUser";
        HashMap<String, Object> methodArguments = new HashMap<String, Object>();
        methodArguments.put("userID", userId);
        methodArguments.put("deviceTypeID", Constants.ANDROID_DEVICE_ID);

        //		CustomerID >> integer
        //		CustomerName>> string
        Customer customer;
        ArrayList<Customer> customers = new ArrayList<Customer>();
        Object oResponse = getServiceResponse(methodName, methodArguments);
        if (oResponse instanceof SoapObject) {
            SoapObject soResponse = (SoapObject) oResponse;
            // Each child property of the response is one customer object.
            for (int i = 0; i < soResponse.getPropertyCount(); i++) {
                SoapObject soCustomer = (SoapObject) soResponse.getProperty(i);

                customer = new Customer();
                // Parsed directly rather than through getInt, so a CustomerID that is not integer
                // text throws and aborts the whole fetch instead of becoming -1; isCutover goes
                // through getBoolean and falls back to false.
                customer.id = Integer.parseInt(soCustomer.getProperty("CustomerID").toString());
                customer.name = soCustomer.getProperty("CustomerName").toString();
                customer.isCutover = getBoolean(soCustomer, "isCutover");
                customers.add(customer);
            }
        }

        // Replaced, not merged: the session keeps only this call's customers.
        UserSession.customers = customers;
        return customers;
    }

    /**
     * Fetches the user's chart views and returns them after storing them in
     * UserSession.chartViews; a response of another shape gives an empty list that still replaces
     * the session list.
     */
    public ArrayList<ChartView> getChartViewsForUser(int userId) throws Exception {
        String methodName = "getChartViewsForUser";
        HashMap<String, Object> methodArguments = new HashMap<String, Object>();
        methodArguments.put("userID", userId);
        methodArguments.put("deviceTypeID", Constants.ANDROID_DEVICE_ID);

        ChartView chartView;
        ArrayList<ChartView> chartViews = new ArrayList<ChartView>();
        Object oResponse = getServiceResponse(methodName, methodArguments);
        if (oResponse instanceof SoapObject) {
            SoapObject soResponse = (SoapObject) oResponse;
            for (int i = 0; i < soResponse.getPropertyCount(); i++) {
                SoapObject soChartView = (SoapObject) soResponse.getProperty(i);

                chartView = new ChartView();
                // ViewID and UserID are parsed directly, so non-integer text throws and aborts the
                // fetch rather than becoming -1 as getInt would give.
                chartView.id = Integer.parseInt(soChartView.getProperty("ViewID").toString());
                chartView.userId = Integer.parseInt(soChartView.getProperty("UserID").toString());
                chartView.name = soChartView.getProperty("ViewName").toString();
                chartViews.add(chartView);
            }
        }

        //save everything for user session. for this session.
        UserSession.chartViews = chartViews;

        return chartViews;
    }

    /**
     * Fetches the customer's irrigation sets, each built by getIrrigationSet. getIrrigationSet
     * does not fill customerId, so updateAllCustomerSets sets it before storing.
     */
    public ArrayList<IrrigationSet> getIrrigationSetsForCustomer(int customerId) throws Exception {

        String methodName = "mobileGetIrrigationSetsForCustomer";
        HashMap<String, Object> methodArguments = new HashMap<String, Object>();
        methodArguments.put("customerID", customerId);
        methodArguments.put("deviceTypeID", Constants.ANDROID_DEVICE_ID);

        IrrigationSet irrigationSet;
        ArrayList<IrrigationSet> irrigationSets = new ArrayList<IrrigationSet>();
        Object oResponse = getServiceResponse(methodName, methodArguments);
        // Both branches return the same list; a response that is not a SoapObject leaves it empty.
        if (oResponse instanceof SoapObject) {
            SoapObject soResponse = (SoapObject) oResponse;
            for (int i = 0; i < soResponse.getPropertyCount(); i++) {
                SoapObject soIrrigationSet = (SoapObject) soResponse.getProperty(i);

                irrigationSet = getIrrigationSet(soIrrigationSet);
                irrigationSets.add(irrigationSet);
            }
            return irrigationSets;
        } else {
            return irrigationSets;
        }
    }

    /**
     * Fetches the monitoring sites for the customer as seen by this user; each site's customerId
     * comes from the CustomerID field of the response, read in getSite.
     */
    public ArrayList<Site> getSitesForCustomer(int customerId, int userId) throws Exception {

        String methodName = "mobileGetFMSForCustomer";
        HashMap<String, Object> methodArguments = new HashMap<String, Object>();
        methodArguments.put("customerID", customerId);
        methodArguments.put("userID", userId);
        methodArguments.put("deviceTypeID", Constants.ANDROID_DEVICE_ID);

        Site site;
        ArrayList<Site> sites = new ArrayList<Site>();
        Object oResponse = getServiceResponse(methodName, methodArguments);
        if (oResponse instanceof SoapObject) {
            SoapObject soResponse = (SoapObject) oResponse;
            for (int i = 0; i < soResponse.getPropertyCount(); i++) {
                SoapObject soSites = (SoapObject) soResponse.getProperty(i);
                site = getSite(soSites);
                sites.add(site);
            }
            return sites;
        } else {
            return sites;
        }
    }

    /**
     * Replaces the customer's stored sites with fresh ones that carry their reading chart images.
     */
    public void updateAllCustomerSitesFull(int customerId, int userId) throws Exception {
        // The sites and their images are fetched before the database is opened and the rows are
        // deleted. A failed request therefore throws before any stored site is removed.
        ArrayList<Site> sites = getSitesForCustomer(customerId, userId);

        //load site images
        InputStream is;
        // One image request per site, made one after another: a list of 20 sites costs 20
        // downloads after the single list request.
        for (Site site : sites) {
            is = Tools.getSiteRedingChartFromWebIS(site.id, 7, userId);
            site.readingChartImage = Tools.getBytes(is);
            is.close();
        }

        //and save them to database
        this.adapter.open();
        // Deleting by customer and then inserting makes the stored sites equal to this response,
        // so a site the service no longer returns disappears from the database.
        this.adapter.deleteCustomerSites(customerId);

        for (Site site : sites) {
            this.adapter.insertSite(site);
        }

        this.adapter.close();
    }

    /**
     * Refreshes only the chart image of each given site, writing it to the Site object and to its
     * database row. A site whose download fails gets errorImage encoded as PNG instead, so one
     * failure does not stop the rest of the list.
     */
    public void updateAllDefaultReadingImageSites(ArrayList<Site> sites, Bitmap errorImage, int userId) throws Exception {

        // Opened before the loop because each site is written as soon as its image bytes are
        // ready.
        this.adapter.open();

        InputStream is;
        byte[] bytes;
        ByteArrayOutputStream baos;

        for (Site site : sites) {
            try {
                //load
                is = Tools.getSiteRedingChartFromWebIS(site.id, 7, userId);
                bytes = Tools.getBytes(is);
                is.close();
            } catch (Exception e) {
                //or at least put image on there
                baos = new ByteArrayOutputStream();
                // Bitmap.compress ignores the quality value for lossless PNG; the error image is
                // re-encoded for every failing site.
                errorImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
                bytes = baos.toByteArray();
            }
            // Set on the caller's Site too, so the caller's objects hold the same bytes as the
            // database row.
            site.readingChartImage = bytes;
            this.adapter.updateSiteChartImage(site, bytes);
        }

        this.adapter.close();
    }

    /**
     * Same replacement by customer as updateAllCustomerSitesFull but without chart images, so it
     * makes one request in all.
     */
    public void updateAllCustomerSites(int customerId, int userId) throws Exception {
        ArrayList<Site> sites = getSitesForCustomer(customerId, userId);
        this.adapter.open();
        this.adapter.deleteCustomerSites(customerId);

        for (Site site : sites) {
            this.adapter.insertSite(site);
        }

        this.adapter.close();

    }

    /**
     * Replaces the customer's stored irrigation sets with the service's list.
     */
    public void updateAllCustomerSets(int customerId) throws Exception {
        ArrayList<IrrigationSet> sets = getIrrigationSetsForCustomer(customerId);
        this.adapter.open();
        this.adapter.deleteCustomerSets(customerId);

        for (IrrigationSet set : sets) {
            // Needed because getIrrigationSet reads no customer ID from the response; without it
            // the inserted rows would not carry this customer's ID.
            set.customerId = customerId;
            this.adapter.insertIrrigationSet(set);
        }

        this.adapter.close();
    }

    /**
     * Replaces the customer's stored alerts with fresh ones, each carrying a chart image
     * downloaded for it.
     */
    public void updateAllCustomerAlertsFull(int userId, int customerId) throws Exception {
        ArrayList<Alert> alerts = getAlertsForCustomer(userId, customerId);

        // customerId is assigned inside this loop, before the image download and before
        // insertAlert below, because getAlertsForCustomer leaves it unset.
        for (Alert alert : alerts) {

            //load alert chart images before any stored alert is removed
            alert.customerId = customerId;
            InputStream is = Tools.getAlertISFromWeb(alert, userId);
            alert.chartImage = Tools.getBytes(is);
            is.close();
        }

        //and save them to database
        this.adapter.open();
        // Delete then insert makes the stored alerts equal to this response; alerts the service no
        // longer returns are dropped.
        this.adapter.deleteCustomerAlerts(customerId);

        for (Alert alert : alerts) {
            this.adapter.insertAlert(alert);
        }

        this.adapter.close();
    }

    /**
     * Same replacement as updateAllCustomerAlertsFull without chart images; customerId is set for
     * the same reason before each insert.
     */
    public void updateAllCustomerAlerts(int userId, int customerId) throws Exception {
        ArrayList<Alert> alerts = getAlertsForCustomer(userId, customerId);
        this.adapter.open();
        this.adapter.deleteCustomerAlerts(customerId);

        for (Alert alert : alerts) {
            alert.customerId = customerId;
            this.adapter.insertAlert(alert);
        }

        this.adapter.close();
    }

    /**
     * Replaces the user's stored customers, except that an empty answer returns early and keeps
     * whatever is stored. UserSession.customers has already been replaced inside
     * getCustomersForUser even in that case.
     */
    public void updateAllCustomers(int userId) throws Exception {

        ArrayList<Customer> customers = getCustomersForUser(userId);
        if (customers.isEmpty()) {
            return;
        }
        this.adapter.open();
        this.adapter.deleteUserCustomers(userId);

        for (Customer customer : customers) {
            // Tags each row with the owning user, which the customer objects in the response do
            // not carry.
            customer.userId = userId;
            this.adapter.insertCustomer(customer);
        }

        this.adapter.close();
    }

    /**
     * Replaces the user's stored chart views. Unlike updateAllCustomers, an empty answer still
     * deletes every stored view for the user.
     */
    public void updateAllChartViews(int userId) throws Exception {

        ArrayList<ChartView> chartViews = getChartViewsForUser(userId);
        this.adapter.open();
        this.adapter.deleteUserChartViews(userId);

        for (ChartView chartView : chartViews) {
            chartView.userId = userId;
            this.adapter.insertChartView(chartView);
        }

        this.adapter.close();
    }

    /**
     * Refreshes everything for one customer in a fixed order: sites with images, irrigation sets,
     * chart views, alerts with images, then customers. Each step opens, writes and closes on its
     * own, so an exception in a later step stops the rest but leaves the data of earlier steps
     * stored.
     */
    public void updateAllData(int customerId, int userId) throws Exception {
        updateAllCustomerSitesFull(customerId, userId);
        updateAllCustomerSets(customerId);

        updateAllChartViews(userId);

        updateAllCustomerAlertsFull(userId, customerId);

        updateAllCustomers(userId);
    }

    /**
     * Fetches pairs from the service, each holding one irrigation set and one monitoring station,
     * and flattens them into one list that alternates set, site, set, site; two pairs give four
     * points in that order.
     */
    public ArrayList<Point> getCombinedClasses(int customerId, int userId) throws Exception {

        String methodName = "getCombinedClasses";
        HashMap<String, Object> methodArguments = new HashMap<String, Object>();
        methodArguments.put("customerID", customerId);
        methodArguments.put("userID", userId);
        methodArguments.put("deviceTypeID", Constants.ANDROID_DEVICE_ID);

        IrrigationSet irrigationSet;
        ArrayList<Point> points = new ArrayList<Point>();
        Object oResponse = getServiceResponse(methodName, methodArguments);
        if (oResponse instanceof SoapObject) {
            SoapObject soResponse = (SoapObject) oResponse;

            for (int i = 0; i < soResponse.getPropertyCount(); i++) {
                SoapObject soCombinedClass = (SoapObject) soResponse.getProperty(i);

                SoapObject soIrrigationSet = (SoapObject) soCombinedClass.getProperty("IrrSet");
                irrigationSet = getIrrigationSet(soIrrigationSet);
                // Both IrrigationSet and Site go into the same Point list, so both must be Point
                // subtypes for this to compile.
                points.add(irrigationSet);

                SoapObject soSites = (SoapObject) soCombinedClass.getProperty("MonitoringStation");
                Site site = getSite(soSites);
                points.add(site);
            }
            return points;
        } else {
            return points;
        }
    }

    /**
     * Builds the same kind of mixed list from the database with no request, but all sites come
     * first and then all sets, not the alternating pairs that getCombinedClasses returns.
     */
    public ArrayList<Point> getCombinedClassesManuallyFromDb(int customerId, int userId) {

        this.adapter.open();
        ArrayList<Site> sites = this.adapter.fetchAllSitesByCustomer(customerId, this.resources);
        ArrayList<IrrigationSet> sets = this.adapter.fetchAllIrrigationSetsByCustomer(customerId, this.resources);
        this.adapter.close();

        ArrayList<Point> points = new ArrayList<Point>();
        points.addAll(sites);
        points.addAll(sets);

        return points;
    }

    /**
     * Maps one irrigation set object field by field through the helpers, so a missing or
     * unparsable number becomes -1, a string becomes empty and a boolean false, instead of
     * throwing.
     */
    private IrrigationSet getIrrigationSet(SoapObject soIrrigationSet) {
        IrrigationSet irrigationSet = new IrrigationSet();

        irrigationSet.id = getInt(soIrrigationSet, "IrrSetID");
        irrigationSet.name = getString(soIrrigationSet, "IrrSetName");
        irrigationSet.cropType = getString(soIrrigationSet, "CropType");
        irrigationSet.acres = getDouble(soIrrigationSet, "Acres");
        irrigationSet.actualHours = getDouble(soIrrigationSet, "ActualHours");
        irrigationSet.appliedWater = getDouble(soIrrigationSet, "AppliedWater");
        irrigationSet.etc = getDouble(soIrrigationSet, "ETc");
        irrigationSet.eto = getDouble(soIrrigationSet, "ETo");
        irrigationSet.kc = getDouble(soIrrigationSet, "kc");
        irrigationSet.etcLessAw = getDouble(soIrrigationSet, "ETcLessAW");

        irrigationSet.appliedWaterApproved = getBoolean(soIrrigationSet, "AppliedWaterApproved");

        irrigationSet.heatHours = getInt(soIrrigationSet, "HeatHours");
        // ChillHours is read as text, while HeatHours is read as an int.
        irrigationSet.chillHours = getString(soIrrigationSet, "ChillHours");
        irrigationSet.gdd = getDouble(soIrrigationSet, "GDD");
        irrigationSet.latCoord = getDouble(soIrrigationSet, "LatCoord");
        irrigationSet.longCoord = getDouble(soIrrigationSet, "LongCoord");
        irrigationSet.scheduledHours = getDouble(soIrrigationSet, "ScheduledHours");

        irrigationSet.alertStatus = getInt(soIrrigationSet, "AlertStatus");
        // Derived from the integer just read, so a missing AlertStatus reaches getById as -1; what
        // it returns for that is up to AlertStatus.
        irrigationSet.alertStatusEnum = AlertStatus.getById(irrigationSet.alertStatus);

        irrigationSet.currentWaterBank = getDouble(soIrrigationSet, "CurrentWaterBank");
        irrigationSet.primaryMonitoringStationId = getInt(soIrrigationSet, "PrimaryMonitoringStationID");

        irrigationSet.dwbAvailWater = getDouble(soIrrigationSet, "dwbAvailWater");
        irrigationSet.rzAvailableWater = getDouble(soIrrigationSet, "rzAvailableWater");

        return irrigationSet;
    }

    /**
     * Maps one monitoring station object onto a Site; every field except HumidityBelowCanopy goes
     * through the defaulting helpers.
     */
    private Site getSite(SoapObject soSites) {
        Site site = new Site();

        site.id = getInt(soSites, "StationID");
        site.name = getString(soSites, "StationName");
        site.latCoord = getDouble(soSites, "LatCoord");
        site.longCoord = getDouble(soSites, "LongCoord");

        site.alertStatus = getInt(soSites, "AlertStatus");
        site.alertStatusEnum = AlertStatus.getById(site.alertStatus);

        site.humidity = getDouble(soSites, "Humidity");
        // Read with Double.valueOf directly: text that is not a number throws and aborts the whole
        // site list, and the text NaN becomes Double.NaN rather than the -1 that getDouble would
        // give.
        site.humidityBelowCanopy = Double.valueOf(soSites.getProperty("HumidityBelowCanopy").toString());
        site.isActive = getBoolean(soSites, "IsActive");
        // Null when LastReading is missing or does not parse; see getDate.
        site.lastReading = getDate(soSites, "LastReading");

        site.monthlyRain = getDouble(soSites, "MonthlyRain");
        site.dayRain = getDouble(soSites, "DayRain");
        site.yearRain = getDouble(soSites, "YearRain");
        site.dayEto = getDouble(soSites, "DayETo");
        site.monthEto = getDouble(soSites, "MonthETo");
        site.pressureSwitchState = getBoolean(soSites, "PressureSwitchState");
        site.readingChart = getString(soSites, "ReadingChart");
        site.temperature = getDouble(soSites, "Temperature");
        site.tempBelowCanopy = getDouble(soSites, "TempBelowCanopy");
        site.zoneSort = getInt(soSites, "ZoneSort");
        site.subZoneSort = getInt(soSites, "SubZoneSort");
        site.siteSortOrder = getInt(soSites, "SiteSortOrder");
        site.windDirection = getString(soSites, "WindDirection");
        site.windSpeed = getDouble(soSites, "WindSpeed");
        site.customerId = getInt(soSites, "CustomerID");
        site.currentWaterBank = getDouble(soSites, "CurrentWaterBank");

        site.hasWeatherStation = getBoolean(soSites, "HasWeatherStation");
        site.hasSMPProbe = getBoolean(soSites, "HasSMPProbe");
        site.hasMobileAlert = getBoolean(soSites, "HasMobileAlert");
        site.hasTempSensors = getBoolean(soSites, "HasTempSensors");
        site.pressureSwitch = getBoolean(soSites, "PressureSwitch");

        return site;
    }

    /**
     * Chooses the site's map icon, gauge icon and status text from one of four tables picked by
     * hasWeatherStation and hasMobileAlert, then by alertStatusEnum. For example, a site with a
     * weather station, no mobile alert and status Wet gets ws_site_wet_no_alert,
     * gauge_ws_site_wet_no_alert and the text Status: Wet. A null alertStatusEnum makes the switch
     * throw NullPointerException.
     */
    public static void setIconForSite(Site site, Resources resources) {
        String iconName;
        String gaugeIconName;
        String waterBankText;
        // With a weather station the names carry the ws_ prefix; NoRecentData and Inactive use the
        // same names in all four tables.
        if (site.hasWeatherStation) {
            if (site.hasMobileAlert) {
                // In the alert tables the text adds Alert, TooDry reads Dry and Dry reads Low; as
                // the names stand, Good pairs with the dry icons and VeryGood with the good icons.
                switch (site.alertStatusEnum) {
                    case TooDry:
                        iconName = "ws_site_too_dry_generic_alert";
                        gaugeIconName = "gauge_ws_site_too_dry_generic_alert";
                        waterBankText = "Status: Dry, Alert";
                        break;
                    case Dry:
                        iconName = "ws_site_very_dry_generic_alert";
                        gaugeIconName = "gauge_ws_site_very_dry_generic_alert";
                        waterBankText = "Status: Low, Alert";
                        break;
                    case Good:
                        iconName = "ws_site_dry_generic_alert";
                        gaugeIconName = "gauge_ws_site_dry_generic_alert";
                        waterBankText = "Status: Good, Generic Alert";
                        break;
                    case VeryGood:
                        iconName = "ws_site_good_generic_alert";
                        gaugeIconName = "gauge_ws_site_good_generic_alert";
                        waterBankText = "Status: Very Good, Alert";
                        break;
                    case Wet:
                        iconName = "ws_site_wet_generic_alert";
                        gaugeIconName = "gauge_ws_site_wet_generic_alert";
                        waterBankText = "Status: Wet, Alert";
                        break;
                    case TooWet:
                        iconName = "ws_site_too_wet_generic_alert";
                        gaugeIconName = "gauge_ws_site_too_wet_generic_alert";
                        waterBankText = "Status: Too Wet, Alert";
                        break;
                    // NoBounds and default give identical results here, so any enum constant not
                    // listed shows as No Bounds Set; this table pairs the no_alert map icon with
                    // the generic_alert gauge.
                    case NoBounds:
                        iconName = "ws_site_ins_data_no_alert";
                        gaugeIconName = "gauge_ws_site_ins_data_generic_alert";
                        waterBankText = "Status: No Bounds Set";
                        break;
                    case NoRecentData:
                        iconName = "ico_site_no_data";
                        gaugeIconName = "no_data_icon";
                        waterBankText = "Status: No Recent Data";
                        break;
                    case Inactive:
                        iconName = "site_inactive";
                        gaugeIconName = "gauge_site_inactive";
                        waterBankText = "Status: Inactive";
                        break;
                    case WeatherStationOnly:
                        iconName = "ws_only_no_alert";
                        gaugeIconName = "gauge_ws_only_generic_alert";
                        waterBankText = "Status: Weather Station Only";
                        break;
                    default:
                        iconName = "ws_site_ins_data_no_alert";
                        gaugeIconName = "gauge_ws_site_ins_data_generic_alert";
                        waterBankText = "Status: No Bounds Set";
                        break;
                }
            } else {
                // Same statuses with no_alert names and no Alert suffix in the text.
                switch (site.alertStatusEnum) {
                    case TooDry:
                        iconName = "ws_site_too_dry_no_alert";
                        gaugeIconName = "gauge_ws_site_too_dry_no_alert";
                        waterBankText = "Status: Dry";
                        break;
                    case Dry:
                        iconName = "ws_site_very_dry_no_alert";
                        gaugeIconName = "gauge_ws_site_very_dry_no_alert";
                        waterBankText = "Status: Low";
                        break;
                    case Good:
                        iconName = "ws_site_dry_no_alert";
                        gaugeIconName = "gauge_ws_site_dry_no_alert";
                        waterBankText = "Status: Good";
                        break;
                    case VeryGood:
                        iconName = "ws_site_good_no_alert";
                        gaugeIconName = "gauge_ws_site_good_no_alert";
                        waterBankText = "Status: Very Good";
                        break;
                    case Wet:
                        iconName = "ws_site_wet_no_alert";
                        gaugeIconName = "gauge_ws_site_wet_no_alert";
                        waterBankText = "Status: Wet";
                        break;
                    case TooWet:
                        iconName = "ws_site_too_wet_no_alert";
                        gaugeIconName = "gauge_ws_site_too_wet_no_alert";
                        waterBankText = "Status: Too Wet";
                        break;
                    case NoBounds:
                        iconName = "ws_site_ins_data_no_alert";
                        gaugeIconName = "gauge_ws_site_ins_data_no_alert";
                        waterBankText = "Status: No Bounds Set";
                        break;
                    case NoRecentData:
                        iconName = "ico_site_no_data";
                        gaugeIconName = "no_data_icon";
                        waterBankText = "Status: No Recent Data";
                        break;
                    case Inactive:
                        iconName = "site_inactive";
                        gaugeIconName = "gauge_site_inactive";
                        waterBankText = "Status: Inactive";
                        break;
                    case WeatherStationOnly:
                        iconName = "ws_only_no_alert";
                        gaugeIconName = "gauge_ws_only_no_alert";
                        waterBankText = "Status: Weather Station Only";
                        break;
                    default:
                        iconName = "ws_site_ins_data_no_alert";
                        gaugeIconName = "gauge_ws_site_ins_data_no_alert";
                        waterBankText = "Status: No Bounds Set";
                        break;
                }
            }
        } else {

            // Without a weather station the names drop the ws_ prefix, except WeatherStationOnly,
            // which still uses ws_only icons.
            if (site.hasMobileAlert) {
                switch (site.alertStatusEnum) {
                    case TooDry:
                        iconName = "site_too_dry_generic_alert";
                        gaugeIconName = "gauge_site_too_dry_generic_alert";
                        waterBankText = "Status: Dry, Alert";
                        break;
                    case Dry:
                        iconName = "site_very_dry_generic_alert";
                        gaugeIconName = "gauge_site_very_dry_generic_alert";
                        waterBankText = "Status: Low, Alert";
                        break;
                    case Good:
                        iconName = "site_dry_generic_alert";
                        gaugeIconName = "gauge_site_dry_generic_alert";
                        waterBankText = "Status: Good, Generic Alert";
                        break;
                    case VeryGood:
                        iconName = "site_good_generic_alert";
                        gaugeIconName = "gauge_site_good_generic_alert";
                        waterBankText = "Status: Very Good, Alert";
                        break;
                    case Wet:
                        iconName = "site_wet_generic_alert";
                        gaugeIconName = "gauge_site_wet_generic_alert";
                        waterBankText = "Status: Wet, Alert";
                        break;
                    case TooWet:
                        iconName = "site_too_wet_generic_alert";
                        gaugeIconName = "gauge_site_too_wet_generic_alert";
                        waterBankText = "Status: Too Wet, Alert";
                        break;
                    // The icon name is used exactly as spelled and must match a drawable's file
                    // name for getIdentifier to find it.
                    case NoBounds:
                        iconName = "ico_site_insufficent_data";
                        gaugeIconName = "gauge_site_ins_data_generic_alert";
                        waterBankText = "Status: No Bounds Set";
                        break;
                    case NoRecentData:
                        iconName = "ico_site_no_data";
                        gaugeIconName = "no_data_icon";
                        waterBankText = "Status: No Recent Data";
                        break;
                    case Inactive:
                        iconName = "site_inactive";
                        gaugeIconName = "gauge_site_inactive";
                        waterBankText = "Status: Inactive";
                        break;
                    case WeatherStationOnly:
                        iconName = "ws_only_generic_alert";
                        gaugeIconName = "gauge_ws_only_generic_alert";
                        waterBankText = "Status: Weather Station Only";
                        break;
                    default:
                        iconName = "ico_site_insufficent_data";
                        gaugeIconName = "gauge_site_ins_data_generic_alert";
                        waterBankText = "Status: No Bounds Set";
                        break;
                }
            } else {

                switch (site.alertStatusEnum) {
                    case TooDry:
                        iconName = "site_too_dry_no_alert";
                        gaugeIconName = "gauge_site_too_dry_no_alert";
                        waterBankText = "Status: Dry";
                        break;
                    case Dry:
                        iconName = "site_very_dry_no_alert";
                        gaugeIconName = "gauge_site_very_dry_no_alert";
                        waterBankText = "Status: Low";
                        break;
                    case Good:
                        iconName = "site_dry_no_alert";
                        gaugeIconName = "gauge_site_dry_no_alert";
                        waterBankText = "Status: Good";
                        break;
                    case VeryGood:
                        iconName = "site_good_no_alert";
                        gaugeIconName = "gauge_site_good_no_alert";
                        waterBankText = "Status: Very Good";
                        break;
                    case Wet:
                        iconName = "site_wet_no_alert";
                        gaugeIconName = "gauge_site_wet_no_alert";
                        waterBankText = "Status: Wet";
                        break;
                    case TooWet:
                        iconName = "site_too_wet_no_alert";
                        gaugeIconName = "gauge_site_too_wet_no_alert";
                        waterBankText = "Status: Too Wet";
                        break;
                    case NoBounds:
                        iconName = "ico_site_insufficent_data";
                        gaugeIconName = "gauge_site_ins_data_no_alert";
                        waterBankText = "Status: No Bounds Set";
                        break;
                    case NoRecentData:
                        iconName = "ico_site_no_data";
                        gaugeIconName = "no_data_icon";
                        waterBankText = "Status: No Recent Data";
                        break;
                    case Inactive:
                        iconName = "site_inactive";
                        gaugeIconName = "gauge_site_inactive";
                        waterBankText = "Status: Inactive";
                        break;
                    case WeatherStationOnly:
                        iconName = "ws_only_no_alert";
                        gaugeIconName = "gauge_ws_only_no_alert";
                        waterBankText = "Status: Weather Station Only";
                        break;
                    default:
                        iconName = "ico_site_insufficent_data";
                        gaugeIconName = "gauge_site_ins_data_no_alert";
                        waterBankText = "Status: No Bounds Set";
                        break;
                }
            }
        }

        // getIdentifier looks the name up among the app package's drawables and returns 0 when
        // none has that name, so each name string above must match a drawable exactly.
        int resID = resources.getIdentifier(iconName, "drawable", "com.veltevia");
        int gaugeResID = resources.getIdentifier(gaugeIconName, "drawable", "com.veltevia");

        // Both bitmaps are decoded anew on every call, so a list of 50 sites decodes 100 bitmaps.
        site.icon = BitmapFactory.decodeResource(resources, resID);
        site.gaugeIcon = BitmapFactory.decodeResource(resources, gaugeResID);
        site.currentWaterBankText = waterBankText;
    }

    /**
     * Reads the customer's stored alerts, opening and closing the adapter around the query.
     */
    public ArrayList<Alert> getAlertsForCustomerFromDb(int userId, int customerId) {

        this.adapter.open();
        ArrayList<Alert> alerts = this.adapter.fetchAllAlertsByCustomer(customerId, this.resources);
        this.adapter.close();

        return alerts;
    }

    /**
     * Reads the user's stored customers without any request.
     */
    public ArrayList<Customer> getCustomersFromDb(int userId) {

        this.adapter.open();
        ArrayList<Customer> customers = this.adapter.fetchAllCustomersByUserId(userId, this.resources);
        this.adapter.close();

        return customers;
    }

    /**
     * Reads the user's stored chart views without any request.
     */
    public ArrayList<ChartView> getChartViewsFromDb(int userId) {

        this.adapter.open();
        ArrayList<ChartView> chartViews = this.adapter.fetchAllChartViewsByUserId(userId, this.resources);
        this.adapter.close();

        return chartViews;
    }

    /**
     * Fetches alerts for the customer as seen by this user; customerId and chart images are left
     * unset for the updateAll methods to fill.
     */
    public ArrayList<Alert> getAlertsForCustomer(int userId, int customerId) throws Exception {

        String methodName = "mobileGetAlertsForCustomer";
        HashMap<String, Object> methodArguments = new HashMap<String, Object>();
        methodArguments.put("customerID", customerId);
        methodArguments.put("userID", userId);
        methodArguments.put("deviceTypeID", Constants.ANDROID_DEVICE_ID);

        Alert alert;
        ArrayList<Alert> alerts = new ArrayList<Alert>();
        Object oResponse = getServiceResponse(methodName, methodArguments);
        if (oResponse instanceof SoapObject) {
            SoapObject soResponse = (SoapObject) oResponse;
            for (int i = 0; i < soResponse.getPropertyCount(); i++) {
                SoapObject soAlerts = (SoapObject) soResponse.getProperty(i);

                alert = new Alert();
                alert.id = getInt(soAlerts, "AlertID");
                alert.text = getString(soAlerts, "AlertText");
                // AlertTypeID is kept as text; setIconForAlert parses it to an int.
                alert.typeId = getString(soAlerts, "AlertTypeID");
                alert.date = getDate(soAlerts, "AlertDate");
                alert.monitoringStationId = getInt(soAlerts, "MonitoringStationID");
                alert.notified = getBoolean(soAlerts, "Notified");

                alert.siteName = getString(soAlerts, "SiteName");
                alert.subZoneName = getString(soAlerts, "SubZoneName");
                alert.zoneName = getString(soAlerts, "ZoneName");

                alerts.add(alert);
            }
            return alerts;
        } else {
            return alerts;
        }
    }

    /**
     * Picks an alert icon by its numeric type and copies the alert text into displayType. typeId
     * is a String parsed here with Integer.valueOf, so an empty typeId, which getString yields
     * when AlertTypeID is missing, throws NumberFormatException out of this method.
     */
    public static void setIconForAlert(Alert alert, Resources resources) {
        String iconName;
        switch (Integer.valueOf(alert.typeId)) {
            // Types 1 and 3 share the wilt icon; any type other than 1, 2, 3, 7 and 8 gets
            // alert_generic. For example typeId 8 gives alert_frost.
            case 1:
                iconName = "large_alert_wilt_icon";
                break;
            case 2:
                iconName = "large_alert_frost_icon";
                break;
            case 3:
                iconName = "large_alert_wilt_icon";
                break;
            case 7:
                iconName = "alert_sun";
                break;
            case 8:
                iconName = "alert_frost";
                break;
            default:
                iconName = "alert_generic";
                break;
        }

        int resID = resources.getIdentifier(iconName, "drawable", "com.veltevia");
        alert.icon = BitmapFactory.decodeResource(resources, resID);

        // displayType takes the alert's own text, not a label derived from the type.
        alert.displayType = alert.text;

    }

    /**
     * Maps a set's status to a map icon and a gauge icon; unlike sites there is no weather station
     * or mobile alert variant and no status text, and the gauge names reuse the site no_alert
     * gauges.
     */
    public static void setIconForIrrigationSet(IrrigationSet irrigationSet, Resources resources) {
        String iconName;
        String gaugeIconName;

        switch (irrigationSet.alertStatusEnum) {
            case TooDry:
                iconName = "ico_set_too_dry";
                gaugeIconName = "gauge_site_too_dry_no_alert";
                break;
            case Dry:
                iconName = "ico_set_very_dry";
                gaugeIconName = "gauge_site_very_dry_no_alert";
                break;
            case Good:
                iconName = "ico_set_dry";
                gaugeIconName = "gauge_site_dry_no_alert";
                break;
            case VeryGood:
                iconName = "ico_set_good";
                gaugeIconName = "gauge_site_good_no_alert";
                break;
            case Wet:
                iconName = "ico_set_wet";
                gaugeIconName = "gauge_site_wet_no_alert";
                break;
            case TooWet:
                iconName = "ico_set_too_wet";
                gaugeIconName = "gauge_site_too_wet_no_alert";
                break;
            // NoBounds, NoRecentData, WeatherStationOnly and default all use ico_set_no_monitoring
            // and differ only in the gauge.
            case NoBounds:
                iconName = "ico_set_no_monitoring";
                gaugeIconName = "gauge_site_ins_data_no_alert";
                break;
            case NoRecentData:
                iconName = "ico_set_no_monitoring";
                gaugeIconName = "no_data_icon";
                break;
            case Inactive:
                iconName = "ico_set_inactive";
                gaugeIconName = "gauge_site_inactive";
                break;
            case WeatherStationOnly:
                iconName = "ico_set_no_monitoring";
                gaugeIconName = "gauge_ws_only_no_alert";
                break;
            default:
                iconName = "ico_set_no_monitoring";
                gaugeIconName = "gauge_site_ins_data_no_alert";
                break;
        }

        int resID = resources.getIdentifier(iconName, "drawable", "com.veltevia");
        int gaugeResID = resources.getIdentifier(gaugeIconName, "drawable", "com.veltevia");
        irrigationSet.icon = BitmapFactory.decodeResource(resources, resID);
        irrigationSet.gaugeIcon = BitmapFactory.decodeResource(resources, gaugeResID);
    }


    /**
     * Returns -1 when the field is missing, is the text NaN or does not parse, so a stored -1
     * looks the same as a real value of -1. For example 12.5 gives 12.5, while NaN gives -1.
     */
    private double getDouble(SoapObject soapObject, String name) {

        double d = -1;
        try {
            String val = soapObject.getProperty(name).toString();
            // Checked because Double.valueOf accepts NaN and would return Double.NaN; this keeps
            // NaN out of the model fields.
            if (!"NaN".equals(val))
                d = Double.valueOf(val);
        } catch (Exception e) {
        }
        return d;
    }

    /**
     * Returns an empty string when the field cannot be read, otherwise the text of the property.
     */
    private String getString(SoapObject soapObject, String name) {
        String s = "";
        try {
            s = soapObject.getProperty(name).toString();
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Returns -1 when the field is missing or not integer text; a value written with a decimal
     * point, such as 3.0, also gives -1 because Integer.valueOf rejects it.
     */
    private int getInt(SoapObject soapObject, String name) {

        int i = -1;
        try {
            i = Integer.valueOf(soapObject.getProperty(name).toString());
        } catch (Exception e) {
        }
        return i;
    }

    /**
     * Boolean.valueOf gives true only for the text true in any letter case; 1, yes or a missing
     * field all give false.
     */
    private boolean getBoolean(SoapObject soapObject, String name) {

        boolean b = false;
        try {
            b = Boolean.valueOf(soapObject.getProperty(name).toString());
        } catch (Exception e) {
        }
        return b;
    }

    /**
     * Turns a timestamp of the form yyyy-MM-ddTHH:mm:ss into a Date by replacing T with a space to
     * fit format; returns null when the field is missing or the text does not parse.
     * DateFormat.parse needs only a parsable prefix, so text after the seconds, such as fractional
     * digits, is ignored.
     */
    private Date getDate(SoapObject soapObject, String name) {

        Date d = null;
        try {
            String dateStr = soapObject.getProperty(name).toString();
            dateStr = dateStr.replace("T", " ");
            // Parsed in the default time zone, since format sets none.
            d = format.parse(dateStr);
        } catch (Exception e) {
        }
        return d;
    }

}
