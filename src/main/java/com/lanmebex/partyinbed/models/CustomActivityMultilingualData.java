/*
 * Holds one activity's type and its description text in each of six languages, with a getter per
 * language and no constructor or setters.
 */
package com.lanmebex.partyinbed.models;

/**
 * An activity fetched from the server, with its type and a description in each language.
 */
public class CustomActivityMultilingualData {
    /**
     * The type is stored once and shared by all six descriptions.
     */
    private String type;
    private String enDescription;
    private String ruDescription;
    private String deDescription;
    private String itDescription;
    private String esDescription;
    private String frDescription;

    public String getType() {
        return type;
    }

    public String getEnDescription() {
        return enDescription;
    }

    public String getRuDescription() {
        return ruDescription;
    }

    public String getDeDescription() {
        return deDescription;
    }

    public String getItDescription() {
        return itDescription;
    }

    public String getEsDescription() {
        return esDescription;
    }

    public String getFrDescription() {
        return frDescription;
    }
}
