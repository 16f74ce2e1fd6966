/*
 * Builds the card pools for a truth-or-dare game. Bundled string resources named truth_item_N and
 * dare_item_N are merged with descriptions from the JSON stored under "fetchedActivitiesKey" in
 * the "userPrefs" preferences, taking the text for the device language. User-made activities come
 * from "activitiesKey". Each activity is sorted by comparing its upper-cased type with the six
 * localized truth labels, and anything else counts as a dare. Lists are de-duplicated through a
 * HashSet and shuffled; getDataMap and getCustomItemsDataMap build their static maps on first call
 * and return copies, and refillDataMap swaps an emptied list for a fresh one.
 */
package com.lanmebex.partyinbed.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.lanmebex.partyinbed.R;
import com.lanmebex.partyinbed.activities.AddPlayersNamesActivity;
import com.lanmebex.partyinbed.models.CustomActivityData;
import com.lanmebex.partyinbed.models.CustomActivityMultilingualData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * All members are static, so the two cached maps below are shared by every caller in the process.
 */
public class DataService {

    // Codes for the languages of activities
    public static final String EN_CODE = "en";
    public static final String RU_CODE = "ru";
    public static final String DE_CODE = "de";
    public static final String IT_CODE = "it";
    public static final String ES_CODE = "es";
    public static final String FR_CODE = "fr";

    /**
     * Resource names are built as prefix plus index, e.g. truth_item_0, truth_item_1 and so on; an
     * index with no resource or with empty text is skipped, so gaps in the numbering are allowed.
     */
    private static final String TRUTH_ITEMS_PREFIX = "truth_item_";
    private static final String DARE_ITEMS_PREFIX = "dare_item_";
    /**
     * Exclusive upper bounds on the probed index: 56 means truth_item_0 through truth_item_55 and
     * 66 means dare_item_0 through dare_item_65, so a resource numbered at or above its limit is
     * never loaded.
     */
    private static final int TRUTH_LIMIT_OFFLINE_ITEMS = 56;
    private static final int DARE_LIMIT_OFFLINE_ITEMS = 66;

    /**
     * Cached default pools keyed "truth" and "dare". The field is null until the first getDataMap
     * call, and only initDataMap assigns it, so once built it stays for the life of the process.
     */
    private static Map<String, LinkedList<String>> dataMap;
    /**
     * Same caching for user-made activities, filled by initCustomItemsDataMap on the first
     * getCustomItemsDataMap call.
     */
    private static Map<String, LinkedList<String>> customItemsDataMap;

    /**
     * Upper-cases the truth label of each of the six languages, so a type written as "Truth" or
     * "TRUTH" matches once the caller upper-cases it too. A new list is built on every call, and
     * the item builders call this once per activity.
     */
    public static List<String> getLocalizedTruths(Context context) {
        return new ArrayList<>(Arrays.asList(
                context.getString(R.string.truth_key_en).toUpperCase(),
                context.getString(R.string.truth_key_ru).toUpperCase(),
                context.getString(R.string.truth_key_de).toUpperCase(),
                context.getString(R.string.truth_key_it).toUpperCase(),
                context.getString(R.string.truth_key_es).toUpperCase(),
                context.getString(R.string.truth_key_fr).toUpperCase()));
    }

    /**
     * Builds the cache on first use. The returned HashMap is a new map, but its values are the
     * cached LinkedList objects themselves, so removing items from a returned list also changes
     * the cached list.
     */
    public static Map<String, LinkedList<String>> getDataMap(Context context) {

        if (dataMap == null) {
            initDataMap(context);
        }
        return new HashMap<>(dataMap);
    }

    private static void initDataMap(Context context) {

        dataMap = new HashMap<>();

        LinkedList<String> tts = getDefaultTruthItems(context);
        LinkedList<String> tas = getDefaultDareItems(context);


        // shuffle both default data containers
        Collections.shuffle(tts);
        Collections.shuffle(tas);

        // Keys "truth" and "dare" are the same ones that refillDataMap and the custom map use.
        dataMap.put("truth", tts);
        dataMap.put("dare", tas);

    }

    /**
     * Probes dare_item_0 through dare_item_65 by name. A missing name makes
     * getStringResourceByName throw Resources.NotFoundException, which is swallowed so that index
     * is skipped; empty strings are skipped as well.
     */
    private static List<String> getBasicOfflineDareItems(Context context) {

        List<String> items = new LinkedList<>();
        String itemKey;

        for (int i = 0; i < DARE_LIMIT_OFFLINE_ITEMS; i++) {
            itemKey = null;
            try {
                itemKey = getStringResourceByName(DARE_ITEMS_PREFIX + i, context);
            } catch (Resources.NotFoundException nfe) {}
            if (itemKey != null && !itemKey.isEmpty()) {
                items.add(itemKey);
            }
        }
        return items;
    }

    /**
     * Same probing for truth_item_0 through truth_item_55. The result keeps index order, but that
     * order is lost later in the HashSet de-duplication.
     */
    private static List<String> getBasicOfflineTruthItems(Context context) {

        List<String> items = new LinkedList<>();
        String itemKey;

        for (int i = 0; i < TRUTH_LIMIT_OFFLINE_ITEMS; i++) {
            itemKey = null;
            try {
                itemKey = getStringResourceByName(TRUTH_ITEMS_PREFIX + i, context);

            } catch (Resources.NotFoundException nfe) {}
            if (itemKey != null && !itemKey.isEmpty()) {

                items.add(itemKey);
            }
        }

        return items;
    }

    /**
     * getIdentifier returns 0 when no string resource has that name, and getString(0) then throws
     * Resources.NotFoundException, which both probing loops catch.
     */
    private static String getStringResourceByName(String sName, Context context) {
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(sName, "string", packageName);

        return context.getString(resId);
    }

    /**
     * Starts from the bundled truth strings, then adds each fetched activity whose type is a
     * localized truth label, taking only its description for the device language and ignoring null
     * or empty text. Duplicates across both sources collapse into one: bundled "A","B" plus
     * fetched "B","C" give three items in random order. If the fetched JSON cannot be parsed, the
     * reader returns an empty list, so the bundled items still come back.
     */
    public static LinkedList<String> getDefaultTruthItems(Context context) {

        LinkedList<String> tts = new LinkedList<>(getBasicOfflineTruthItems(context));
        SharedPreferences prefs = context.getSharedPreferences("userPrefs", Context.MODE_PRIVATE);

        String jsonData = prefs.getString("fetchedActivitiesKey", "");
        List<CustomActivityMultilingualData> activities = GsonUtils.getMultilingualActivitiesListFromJson(jsonData);

        String descriptionValue;

        if (activities != null && activities.size() > 0) {

            for (CustomActivityMultilingualData itemAct : activities) {

                // Check whether the activity is truth
                if (getLocalizedTruths(context).contains(itemAct.getType().toUpperCase())) {

                    // Only the description for the device language is used. With a language
                    // outside the six codes, no case matches and the activity adds nothing.
                    switch (Locale.getDefault().getLanguage()) {
                        case EN_CODE:
                            descriptionValue = itemAct.getEnDescription();
                            if (descriptionValue != null && descriptionValue.isEmpty() == false) {
                                tts.add(itemAct.getEnDescription());
                            }
                            break;
                        case RU_CODE:
                            descriptionValue = itemAct.getRuDescription();
                            if (descriptionValue != null && descriptionValue.isEmpty() == false) {
                                tts.add(itemAct.getRuDescription());
                            }
                            break;
                        case ES_CODE:
                            descriptionValue = itemAct.getEsDescription();
                            if (descriptionValue != null && descriptionValue.isEmpty() == false) {
                                tts.add(itemAct.getEsDescription());
                            }
                            break;
                        case IT_CODE:
                            descriptionValue = itemAct.getItDescription();
                            if (descriptionValue != null && descriptionValue.isEmpty() == false) {
                                tts.add(itemAct.getItDescription());
                            }
                            break;
                        case DE_CODE:
                            descriptionValue = itemAct.getDeDescription();
                            if (descriptionValue != null && descriptionValue.isEmpty() == false) {
                                tts.add(itemAct.getDeDescription());
                            }
                            break;
                        case FR_CODE:
                            descriptionValue = itemAct.getFrDescription();
                            if (descriptionValue != null && descriptionValue.isEmpty() == false) {
                                tts.add(itemAct.getFrDescription());
                            }
                            break;
                    }
                }
            }
        }

        // Get unique items
        Set<String> uniqueTruthItems = new HashSet<>(tts);

        // The HashSet drops duplicate texts and leaves them in arbitrary order, which the shuffle
        // then replaces with a random one.
        LinkedList<String> uniqueTtsCollection = new LinkedList<>(uniqueTruthItems);

        Collections.shuffle(uniqueTtsCollection);
        return uniqueTtsCollection;

    }

    /**
     * Mirror of getDefaultTruthItems for dares. A fetched activity counts as a dare whenever its
     * upper-cased type is not one of the truth labels, so any unrecognised type lands in this
     * pool.
     */
    public static LinkedList<String> getDefaultDareItems(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("userPrefs", Context.MODE_PRIVATE);

        LinkedList<String> tas = new LinkedList<>(getBasicOfflineDareItems(context));

        String dareActivitiesJsonData = prefs.getString("fetchedActivitiesKey", "");
        List<CustomActivityMultilingualData> dareActivities = GsonUtils.getMultilingualActivitiesListFromJson(dareActivitiesJsonData);

        String descriptionValue;

        if (dareActivities != null && dareActivities.size() > 0) {
            for (CustomActivityMultilingualData itemAct : dareActivities) {

                // Check whether the activity is dare
                if (getLocalizedTruths(context).contains(itemAct.getType().toUpperCase()) == false) {

                    switch (Locale.getDefault().getLanguage()) {
                        case EN_CODE:
                            descriptionValue = itemAct.getEnDescription();
                            if (descriptionValue != null && descriptionValue.isEmpty() == false) {
                                tas.add(itemAct.getEnDescription());
                            }
                            break;
                        case RU_CODE:
                            descriptionValue = itemAct.getRuDescription();
                            if (descriptionValue != null && descriptionValue.isEmpty() == false) {
                                tas.add(itemAct.getRuDescription());
                            }
                            break;
                        case ES_CODE:
                            descriptionValue = itemAct.getEsDescription();
                            if (descriptionValue != null && descriptionValue.isEmpty() == false) {
                                tas.add(itemAct.getEsDescription());
                            }
                            break;
                        case IT_CODE:
                            descriptionValue = itemAct.getItDescription();
                            if (descriptionValue != null && descriptionValue.isEmpty() == false) {
                                tas.add(itemAct.getItDescription());
                            }
                            break;
                        case DE_CODE:
                            descriptionValue = itemAct.getDeDescription();
                            if (descriptionValue != null && descriptionValue.isEmpty() == false) {
                                tas.add(itemAct.getDeDescription());
                            }
                            break;
                        case FR_CODE:
                            descriptionValue = itemAct.getFrDescription();
                            if (descriptionValue != null && descriptionValue.isEmpty() == false) {
                                tas.add(itemAct.getFrDescription());
                            }
                            break;
                    }
                }
            }
        }

        Set<String> nonDuplicateTas = new HashSet<>(tas);

        // Shuffle on the non duplicates data structure
        LinkedList<String> uniqueTasCollection = new LinkedList<>(nonDuplicateTas);
        Collections.shuffle(uniqueTasCollection);

        return uniqueTasCollection;

    }

    /**
     * Reads user-made activities from "activitiesKey" and keeps the single description of each
     * truth-typed one. Unlike the fetched activities, there is no choice by language and no filter
     * for empty text. When the stored list parses to null or is empty, a new empty list is
     * returned; a parse exception is not caught here or in getActivitiesListFromJson.
     */
    public static LinkedList<String> getCustomTruthItems(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("userPrefs", Context.MODE_PRIVATE);
        String jsonData = prefs.getString("activitiesKey", "");
        List<CustomActivityData> activities = GsonUtils.getActivitiesListFromJson(jsonData);

        if (activities != null && activities.size() != 0) {

            List<String> customTtsData = new ArrayList<>();
            for (CustomActivityData itemAct : activities) {

                // Check whether the activity is truth
                if (getLocalizedTruths(context).contains(itemAct.getType().toUpperCase())) {

                    customTtsData.add(itemAct.getDescription());
                }
            }

            // Get unique items
            Set<String> uniqueTruthItems = new HashSet<>(customTtsData);

            LinkedList<String> uniqueCustomTruthData = new LinkedList<>(uniqueTruthItems);
            Collections.shuffle(uniqueCustomTruthData);
            return uniqueCustomTruthData;
        }
        return new LinkedList<>();
    }

    /**
     * Same as getCustomTruthItems, but keeps the activities whose type matches none of the truth
     * labels.
     */
    public static LinkedList<String> getCustomDareItems(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("userPrefs", Context.MODE_PRIVATE);
        String jsonData = prefs.getString("activitiesKey", "");
        List<CustomActivityData> activities = GsonUtils.getActivitiesListFromJson(jsonData);

        if (activities != null && activities.size() != 0) {

            List<String> customDaresData = new ArrayList<>();
            for (CustomActivityData itemAct : activities) {

                // Check whether the activity is dares
                if (getLocalizedTruths(context).contains(itemAct.getType().toUpperCase()) == false) {

                    customDaresData.add(itemAct.getDescription());
                }
            }

            // Get unique items
            Set<String> uniqueDareItems = new HashSet<>(customDaresData);

            LinkedList<String> uniqueCustomDareData = new LinkedList<>(uniqueDareItems);
            Collections.shuffle(uniqueCustomDareData);
            return uniqueCustomDareData;
        }
        return new LinkedList<>();
    }

    /**
     * Built once from the stored custom activities. Nothing in this class clears
     * customItemsDataMap, so activities saved after the first call do not appear through this
     * method while the process lives. Returns a new map that shares the cached lists.
     */
    public static Map<String, LinkedList<String>> getCustomItemsDataMap(Context context) {

        if (customItemsDataMap == null) {
            initCustomItemsDataMap(context);
        }
        return new HashMap<>(customItemsDataMap);
    }

    private static void initCustomItemsDataMap(Context context) {

        customItemsDataMap = new HashMap<>();

        LinkedList<String> customTts = getCustomTruthItems(context);
        LinkedList<String> customTas = getCustomDareItems(context);


        // shuffle both custom data containers
        Collections.shuffle(customTts);
        Collections.shuffle(customTas);

        customItemsDataMap.put("truth", customTts);
        customItemsDataMap.put("dare", customTas);
    }

    /**
     * Replaces each exhausted pool with the supplied list, key by key: if only "truth" is empty,
     * only it is swapped. The dataMap parameter hides the static cache, so only the caller's map
     * changes. A null map is ignored, and the new lists are stored as given, without copying.
     */
    public static void refillDataMap(Map<String, LinkedList<String>> dataMap,
                                     LinkedList<String> tts, LinkedList<String> tas, Context context) {

        if (dataMap == null) {
            return;
        }
        LinkedList<String> truths = dataMap.get("truth");
        LinkedList<String> dares = dataMap.get("dare");

        if (truths.isEmpty()) {
            dataMap.put("truth", tts);
        }

        if (dares.isEmpty()) {

            dataMap.put("dare", tas);
        }
    }

    /**
     * Same pattern as getLocalizedTruths, for the six "man" labels, read through the given
     * activity's getString.
     */
    public static List<String> getLocalizedManSexTypes(AddPlayersNamesActivity addPlayersNamesActivity) {
        return new ArrayList<>(Arrays.asList(
                addPlayersNamesActivity.getString(R.string.man_key_en).toUpperCase(),
                addPlayersNamesActivity.getString(R.string.man_key_ru).toUpperCase(),
                addPlayersNamesActivity.getString(R.string.man_key_de).toUpperCase(),
                addPlayersNamesActivity.getString(R.string.man_key_it).toUpperCase(),
                addPlayersNamesActivity.getString(R.string.man_key_es).toUpperCase(),
                addPlayersNamesActivity.getString(R.string.man_key_fr).toUpperCase()));
    }
}
