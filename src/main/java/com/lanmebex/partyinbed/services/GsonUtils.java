/*
 * Converts the app's models and collections to and from JSON with Gson. Writing goes through one
 * shared Gson instance. Each read builds a new Gson and passes a TypeToken so that the generic
 * element type survives erasure. Readers differ on bad input: most catch the exception and return
 * a fallback value, while getDataMapFromJson and getActivitiesListFromJson let it reach the
 * caller.
 */
package com.lanmebex.partyinbed.services;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lanmebex.partyinbed.models.AppInfoData;
import com.lanmebex.partyinbed.models.CustomActivityData;
import com.lanmebex.partyinbed.models.CustomActivityMultilingualData;
import com.lanmebex.partyinbed.models.LanmeBexAdNetworkData;
import com.lanmebex.partyinbed.models.PlayerData;
import com.lanmebex.partyinbed.servernotification.SystemInfoData;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;

public class GsonUtils {

    private static final Gson gson = new GsonBuilder().create();
    /**
     * Raw-typed fallback for getAdsQueueFromJson. Every failed parse returns this same instance,
     * so anything added to it is also seen after later failures.
     */
    private static final Queue emptyQueue = new PriorityQueue();

    public static List<AppInfoData> getListAppsDataFromJson(String json) {

        Type listAppsInfoDataType = new TypeToken<List<AppInfoData>>() {
        }.getType();

        // Collections.emptyList() is immutable, so on a parse failure callers get a list they
        // cannot add to.
        List<AppInfoData> listAppsData = Collections.emptyList();

        try {
            listAppsData = new Gson().fromJson(json, listAppsInfoDataType);
        } catch (Exception e) {
            // ignore
        }
        return listAppsData;
    }

    public static Deque<PlayerData> getPlayersNamesListFromJson(String jsonString) {

        Type listPlayersNamesType = new TypeToken<Deque<PlayerData>>() {
        }.getType();
        // On a parse failure the fallback is a fresh LinkedList that callers can modify.
        Deque<PlayerData> plNames = new LinkedList<>();

        try {
            plNames = new Gson().fromJson(jsonString, listPlayersNamesType);
        } catch (Exception e) {
            // ignore
        }
        return plNames;
    }

    public static String toJson(Object object) {

        return gson.toJson(object);
    }


    public static String getJsonFromDataMap(Map<String, LinkedList<String>> data) {

        return gson.toJson(data);
    }

    public static Map<String, LinkedList<String>> getDataMapFromJson(String json) {

        Type type = new TypeToken<Map<String, LinkedList<String>>>() {
        }.getType();

        return new Gson().fromJson(json, type);
    }

    public static List<CustomActivityData> getActivitiesListFromJson(String json) {

        Type listCustomActivitiesType = new TypeToken<List<CustomActivityData>>() {
        }.getType();

        return new Gson().fromJson(json, listCustomActivitiesType);
    }

    public static String getJsonFromActivities(List<CustomActivityData> list) {

        return gson.toJson(list);
    }

    public static List<CustomActivityMultilingualData> getMultilingualActivitiesListFromJson(String json) {

        Type listMultilingualActivitiesType = new TypeToken<List<CustomActivityMultilingualData>>() {
        }.getType();

        List<CustomActivityMultilingualData> result = Collections.emptyList();

        try {
            result =  new Gson().fromJson(json, listMultilingualActivitiesType);
        } catch (Exception e) {
            // ignore
        }

        return result;
    }

    public static Queue<LanmeBexAdNetworkData> getAdsQueueFromJson(String json) {
        Type queueAdsType = new TypeToken<Queue<LanmeBexAdNetworkData>>() {
        }.getType();

        Queue<LanmeBexAdNetworkData> result = emptyQueue;
        try {
            result = new Gson().fromJson(json, queueAdsType);
        } catch (Exception exc) {
            // ignore
        }

        return result;
    }

    public static String getJsonFromAdsQueue(Queue<LanmeBexAdNetworkData> queueAds) {

        return gson.toJson(queueAds);
    }

    public static SystemInfoData getSystemInfoDataFromJson(String json) {

        try {
            // Uses the shared instance because a plain class needs no TypeToken.
            return gson.fromJson(json, SystemInfoData.class);
        } catch (Exception e) {
            // ignore
        }

        // null marks input that could not be parsed, so callers must check the result before use.
        return null;
    }

    public static String getJsonFromSystemInfoData(SystemInfoData systemInfoData) {

        return gson.toJson(systemInfoData);
    }
}
