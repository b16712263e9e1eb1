/*
 * Holds the SDK's settings as plain fields with defaults; the setters store values as given, with
 * no checks. Fields are neither volatile nor synchronized, and the single instance is made on
 * first getInstance.
 */
package com.zalvovan.core;

/**
 * The settings behind com.zalvovan.Configuration, with their defaults.
 */
public class ConfigurationImpl {

    private String gameCode = "";
    /**
     * Zone and market, with the game code, become query parameters of the constants request in
     * SessionImpl.initialize.
     */
    private String zone = "real";
    private String market = "googleplay";
    private boolean useLog = false;
    private boolean usePush = true;
    /**
     * LogManager multiplies this by 1000 for its connect and read timeouts, so 30 gives 30000 ms;
     * 0 means no timeout for HttpURLConnection, and a negative value makes those setters throw.
     */
    private int httpTimeOutSec = 30;
    /**
     * When empty, SessionImpl.getCommonCookies uses the default locale instead.
     */
    private String language = "";
    private boolean useFixedPlayerID = false;
    /**
     * SessionImpl.initialize builds the constants request on this value.
     */
    private String gmc2Url = "";
    private String localizedLevel = "";

    private ConfigurationImpl() {
    }

    public static ConfigurationImpl getInstance() {
        return ConfigurationImplHolder.instance;
    }

    private static class ConfigurationImplHolder {
        static final ConfigurationImpl instance = new ConfigurationImpl();
    }

    public String getGameCode() {
        return gameCode;
    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public boolean getUseLog() {
        return useLog;
    }

    public void setUseLog(boolean useLog) {
        this.useLog = useLog;
    }

    public boolean getUsePush() {
        return usePush;
    }

    public void setUsePush(boolean usePush) {
        this.usePush = usePush;
    }

    public int getHttpTimeOutSec() {
        return httpTimeOutSec;
    }

    public void setHttpTimeOutSec(int httpTimeOutSec) {
        this.httpTimeOutSec = httpTimeOutSec;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean getUseFixedPlayerID() {
        return useFixedPlayerID;
    }

    public void setUseFixedPlayerID(boolean useFixedPlayerID) {
        this.useFixedPlayerID = useFixedPlayerID;
    }

    public String getGmc2Url() {
        return gmc2Url;
    }

    public void setGmc2Url(String gmc2Url) {
        this.gmc2Url = gmc2Url;
    }

    public String getLocalizedLevel() {
        return localizedLevel;
    }

    public void setLocalizedLevel(String localizedLevel) {
        this.localizedLevel = localizedLevel;
    }
}
