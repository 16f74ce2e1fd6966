package com.lanmebex.partyinbed.services;

public class DbUtils {

    /**
     * Base address shared by every endpoint below; each %s and %d placeholder is filled in with
     * String.format by the caller. The system property "partyinbed.host" points it at another
     * server, such as a stand-in on this machine.
     */
    public static final String HOST = System.getProperty("partyinbed.host", "http://apps-server.example/groot-translator/server");
    public static final String FETCH_LATEST_ACTIVITIES = HOST + "/restapi/partyInHouseServlet.php?function=fetchActivities";
    public static final String FETCH_LATEST_ACTIVITIES_TEST = FETCH_LATEST_ACTIVITIES + "&test=1";
    public static final String SAVE_ACTIVITIES_IN_DB = HOST + "/restapi/partyInHouseServlet.php";
    /**
     * The count is formatted with %d, so it must be an integer value, not a string.
     */
    public static final String CHECK_NEW_ACTIVITIES = SAVE_ACTIVITIES_IN_DB + "?activitiesCount=%d";
    public static final String FETCH_AD_FOR_LOCALE = HOST + "/restapi/partyInBedServlet.php?function=fetchAd&locale=%s&packageName=%s";
    public static final String LOG_AD_CLICKED = HOST + "/restapi/partyInBedServlet.php?function=logAdClicked&locale=%s&packageName=%s&activityClassName=%s&adId=%d";
    public static final String GET_APPS_INFO = HOST + "/restapi/getAppsInfo.php?appPackage=%s&lang=%s";
    public static final String GET_SYSTEM_APP_INFO = HOST + "/restapi/getSystemAppInfo.php?version=%s&appPackage=%s";


}
