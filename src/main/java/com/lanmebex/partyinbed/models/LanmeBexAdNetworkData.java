/*
 * Mutable bean for one ad entry: two text lines, a language code, an image path, background and
 * text colours, and a reference string. It declares no constructor, so the implicit no-argument
 * one leaves id at 0 and every string at null until its setter runs. Each field is set and read
 * independently, with no validation or cross-field rules.
 */
package com.lanmebex.partyinbed.models;

public class LanmeBexAdNetworkData {
    private int id;
    private String firstLine;
    private String secondLine;
    private String languageCode;
    private String pathToImage;
    /**
     * Both colours are kept as raw strings, and nothing here parses or checks their format, so any
     * code that reads them must cope with malformed or null values.
     */
    private String backgroundColorRgbCode;
    private String textColorRgbCode;
    private String adRef;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFirstLine() {
        return firstLine;
    }

    public void setFirstLine(String firstLine) {
        this.firstLine = firstLine;
    }

    public String getSecondLine() {
        return secondLine;
    }

    public void setSecondLine(String secondLine) {
        this.secondLine = secondLine;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getPathToImage() {
        return pathToImage;
    }

    public void setPathToImage(String pathToImage) {
        this.pathToImage = pathToImage;
    }

    public String getBackgroundColorRgbCode() {
        return backgroundColorRgbCode;
    }

    public void setBackgroundColorRgbCode(String backgroundColorRgbCode) {
        this.backgroundColorRgbCode = backgroundColorRgbCode;
    }

    public String getTextColorRgbCode() {
        return textColorRgbCode;
    }

    public void setTextColorRgbCode(String textColorRgbCode) {
        this.textColorRgbCode = textColorRgbCode;
    }

    public String getAdRef() {
        return adRef;
    }

    public void setAdRef(String adRef) {
        this.adRef = adRef;
    }
}
