/*
 * Mutable bean for the server status reply. GsonUtils decodes it from JSON and re-encodes it for
 * storage in preferences, where ServerAppInfoService writes it and SystemNotificationActivity
 * reads it.
 */
package com.lanmebex.partyinbed.servernotification;

public class SystemInfoData {
    private int id;
    /**
     * Both flags are ints, and only exactly 1 counts as on; 0 or any other value is off. When both
     * are 1, the notice screen takes the update path.
     */
    private int isApplicationInPauseMode;
    private int isUpdateIsRequired;
    private String infoMessage;
    private String version;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsApplicationInPauseMode() {
        return isApplicationInPauseMode;
    }

    public void setIsApplicationInPauseMode(int isApplicationInPauseMode) {
        this.isApplicationInPauseMode = isApplicationInPauseMode;
    }

    public int getIsUpdateIsRequired() {
        return isUpdateIsRequired;
    }

    public void setIsUpdateIsRequired(int isUpdateIsRequired) {
        this.isUpdateIsRequired = isUpdateIsRequired;
    }

    public String getInfoMessage() {
        return infoMessage;
    }

    public void setInfoMessage(String infoMessage) {
        this.infoMessage = infoMessage;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
