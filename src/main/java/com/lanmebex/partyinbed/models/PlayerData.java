/*
 * One player: the entered name and the sex label exactly as picked in the spinner.
 */
package com.lanmebex.partyinbed.models;

public class PlayerData {
    private String name;
    private String sex;

    public PlayerData(String name, String sex) {
        this.name = name;
        this.sex = sex;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }
}
