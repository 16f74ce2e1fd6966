/*
 * Holds one selectable language as a mutable triple of language code, image resource id and
 * display label. The static constants give six two-letter codes that callers can compare against
 * languageCode.
 */
package com.lanmebex.partyinbed.models;

public class LanguageData {
    /**
     * These codes are plain strings, so comparing them with a stored languageCode needs equals
     * rather than ==.
     */
    public static final String ENGLISH_CODE = "en";
    public static final String SPANISH_CODE = "es";
    public static final String GERMAN_CODE = "de";
    public static final String RUSSIAN_CODE = "ru";
    public static final String FRENCH_CODE = "fr";
    public static final String ITALIAN_CODE = "it";

    private String languageCode;
    /**
     * This is a boxed Integer, so it can be null when no image is supplied.
     */
    private Integer imageResourceId;
    private String displayLanguage;

    public LanguageData(String languageCode, Integer imageResourceId, String displayLanguage) {
        this.languageCode = languageCode;
        this.imageResourceId = imageResourceId;
        this.displayLanguage = displayLanguage;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public Integer getImageResourceId() {
        return imageResourceId;
    }

    public void setImageResourceId(Integer imageResourceId) {
        this.imageResourceId = imageResourceId;
    }

    public String getDisplayLanguage() {
        return displayLanguage;
    }

    public void setDisplayLanguage(String displayLanguage) {
        this.displayLanguage = displayLanguage;
    }
}
