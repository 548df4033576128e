package com.lorsadex.game.sdk.verify;

/**
 * Login result handed to the game. The field names are part of the contract: the game serialises
 * the token with Gson and reads "token", "userID" and "timestamp" back by name.
 */
public class VeltarexToken {
    private String token;
    private String userID;
    private String timestamp;
    private boolean suc;
    // Extra information, e.g. {"adult": ...}
    private String extension;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isSuc() {
        return suc;
    }

    public void setSuc(boolean suc) {
        this.suc = suc;
    }

    /**
     * There is no getter: extension reaches the game only through Gson serialisation or toString.
     */
    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Override
    public String toString() {
        return "VeltarexToken{" +
                "token='" + token + '\'' +
                ", userID='" + userID + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", suc=" + suc +
                ", extension='" + extension + '\'' +
                '}';
    }
}
