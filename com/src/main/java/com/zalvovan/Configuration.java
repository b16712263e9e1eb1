package com.zalvovan;

import android.content.Context;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;

import java.util.Locale;

/**
 * 게임의 환경설정 관리를 담당하는 클래스입니다.
 * 
 */
public class Configuration {

    static final String TAG = "Configuration";

    /**
     * 현재 SDK의 버전 정보를 가져옵니다.<br>
     * 형식: [major 버전].[minor 버전].[patch 버전]<br>
     * 예: 4.0.6
     * 
     * @return SDK 버전
     * 
     * @see #getMajorVersion()
     */
    public static String getSDKVersion() {
        // Built as the major version, a dot, then the patch, e.g. "4.0" and "6" give "4.0.6".
        StringBuilder builder = new StringBuilder();
        builder.append(NETMARBLES_ANDROID_SDK_VERSION);
        builder.append(".");
        builder.append(PATCH_VERSION);

        return builder.toString();
    }

    /**
     * 현재 SDK의 Major 버전 정보를 가져옵니다.<br>
     * 형식: [major 버전].[minor 버전]<br>
     * 예: 4.0
     * 
     * @return SDK Major 버전
     * 
     * @see #getSDKVersion()
     */
    public static String getMajorVersion() {

        // Only major.minor, without the patch number.
        return NETMARBLES_ANDROID_SDK_VERSION;
    }

    /**
     * Hands the application context to the SDK's core.
     */
    public static void setContext(Context context) {
        ActivityManager.getInstance().setApplicationContext(context);
    }

    /**
     * 현재 설정된 게임의 게임코드를 가져옵니다.
     * 
     * @return 게임코드
     */
    public static String getGameCode() {
        // Every accessor here reads or writes the ConfigurationImpl singleton. This class keeps no
        // state of its own apart from its public static UI flags.
        ConfigurationImpl configuration = ConfigurationImpl
                .getInstance();
        return configuration.getGameCode();
    }

    /**
     * 게임의 게임코드를 설정합니다.
     * 
     * @param gameCode 게임코드
     */
    public static void setGameCode(String gameCode) {
        ConfigurationImpl configuration = ConfigurationImpl
                .getInstance();
        // The value is passed through unchecked at this level.
        configuration.setGameCode(gameCode);
    }

    /**
     * 현재 설정된 Zone 정보를 가져옵니다.
     * 
     * @return Zone 정보
     */
    public static String getZone() {
        ConfigurationImpl configuration = ConfigurationImpl
                .getInstance();
        return configuration.getZone();
    }

    /**
     * Zone 정보를 설정합니다.
     * 
     * @param zone Zone 정보
     */
    public static void setZone(String zone) {
        ConfigurationImpl configuration = ConfigurationImpl
                .getInstance();
        configuration.setZone(zone);
    }

    /**
     * 현재 설정된 Market 정보를 가져옵니다.
     * 
     * @return Market 정보
     */
    public static String getMarket() {
        ConfigurationImpl configuration = ConfigurationImpl
                .getInstance();
        return configuration.getMarket();
    }

    /**
     * Market 정보를 설정합니다.
     * 
     * @param market Market 정보
     */
    public static void setMarket(String market) {
        ConfigurationImpl configuration = ConfigurationImpl
                .getInstance();
        configuration.setMarket(market);
    }

    /**
     * Logging 사용 여부를 가져옵니다.
     * 
     * @return Logging 사용 여부
     */
    public static boolean getUseLog() {
        ConfigurationImpl configuration = ConfigurationImpl
                .getInstance();
        return configuration.getUseLog();
    }

    /**
     * Logging 사용 여부를 설정합니다.
     * 
     * @param useLog Logging 사용 여부
     */
    public static void setUseLog(boolean useLog) {
        ConfigurationImpl configuration = ConfigurationImpl
                .getInstance();
        configuration.setUseLog(useLog);
    }

    /**
     * Push 사용 여부를 가져옵니다.
     * 
     * @return Push 사용 여부
     */
    public static boolean getUsePush() {
        ConfigurationImpl configuration = ConfigurationImpl
                .getInstance();
        return configuration.getUsePush();
    }

    /**
     * Push 사용 여부를 설정합니다.
     * 
     * @param usePush Push 사용 여부
     */
    public static void setUsePush(boolean usePush) {
        ConfigurationImpl configuration = ConfigurationImpl
                .getInstance();
        configuration.setUsePush(usePush);
    }

    /**
     * 통신할 때 적용되는 타임 아웃 시간을 초단위로 가져옵니다. 
     * 
     * @return 타임 아웃 시간
     */
    public static int getHttpTimeOutSec() {
        ConfigurationImpl configuration = ConfigurationImpl
                .getInstance();
        return configuration.getHttpTimeOutSec();
    }

    /**
     * 통신할 때 적용되는 타임 아웃 시간을 초단위로 설정합니다.
     * 
     * @param timeOutSec 타임 아웃 시간
     */
    public static void setHttpTimeOutSec(int timeOutSec) {
        ConfigurationImpl configuration = ConfigurationImpl
                .getInstance();
        // Seconds, passed through unchecked; no range is enforced here.
        configuration.setHttpTimeOutSec(timeOutSec);
    }

    /**
     * 다국어 지원 시 언어를 가져옵니다.
     * 
     * @return 언어
     * 
     * @see Language
     */
    public static Language getLanguage() {
        ConfigurationImpl configuration = ConfigurationImpl
                .getInstance();
        String language = configuration.getLanguage();

        // Stored values that match no constant come back as NONE. That includes custom strings set
        // with setCustomLanguage.
        return Language.getLanguage(language);
    }

    /**
     * 다국어 지원 시 언어를 설정합니다.<br>
     * (예: 한국 - {@link com.zalvovan.Configuration.Language#KOREAN})
     * 
     * @param nmLanguage 언어
     * 
     * @see Language
     */
    public static void setLanguage(Language nmLanguage) {
        ConfigurationImpl configuration = ConfigurationImpl
                .getInstance();
        // A null argument is stored as NONE's value, so getLanguage later reads it back as NONE.
        if ( nmLanguage == null ) {
            configuration.setLanguage(Language.NONE.getValue());
        } else {
            configuration.setLanguage(nmLanguage.getValue());
        }
    }

    /**
     * 다국어 지원 시 언어를 가져옵니다.
     * 
     * @return 언어
     */
    public static String getCustomLanguage() {
        ConfigurationImpl configuration = ConfigurationImpl
                .getInstance();
        // Returns the raw stored string. This can differ from what getLanguage reports when a
        // custom value was set.
        return configuration.getLanguage();
    }

    /**
     * 다국어 지원 시 언어를 설정합니다.<br>
     * (예: 한국 - ko-kr)
     * 
     * @param language 언어
     */
    public static void setCustomLanguage(String language) {
        ConfigurationImpl configuration = ConfigurationImpl
                .getInstance();
        // Shares storage with setLanguage, so each overwrites whatever the other set earlier.
        configuration.setLanguage(language);
    }

    /**
     * 고정 PlayerID 사용 여부를 가져옵니다.
     * 
     * @return 고정 PlayerID 사용 여부
     */
    public static boolean getUseFixedPlayerID() {
        ConfigurationImpl configuration = ConfigurationImpl
                .getInstance();
        return configuration.getUseFixedPlayerID();
    }

    /**
     * 고정 PlayerID 사용 여부를 설정합니다.
     * 
     * @param useFixedPlayerID 고정 PlayerID 사용 여부
     */
    public static void setUseFixedPlayerID(boolean useFixedPlayerID) {
        ConfigurationImpl configuration = ConfigurationImpl
                .getInstance();
        configuration.setUseFixedPlayerID(useFixedPlayerID);
    }

    /**
     * GMC2의 주소를 설정합니다.
     * 
     * @param url 주소
     */
    public static void setGMC2Url(String url) {
        ConfigurationImpl configuration = ConfigurationImpl
                .getInstance();
        configuration.setGmc2Url(url);
    }

    /**
     * GMC2의 주소를 가져옵니다.
     * 
     * @return 주소
     */
    public static String getGMC2Url() {
        ConfigurationImpl configuration = ConfigurationImpl
                .getInstance();
        return configuration.getGmc2Url();
    }

    /**
     * 넷마블스 SDK UI 테마를 설정합니다.<br>
     * (예: Configuration.UIVIEW_DEFAULT_THEME =
     * android.R.style.Theme_Black_NoTitleBar;)
     */
    public static int UIVIEW_DEFAULT_THEME = android.R.style.Theme_Translucent_NoTitleBar;

    /**
     * 넷마블스 SDK UI 창에서 소프트 버튼 바가 안 보이도록 설정합니다.
     */
    public static boolean IS_CLEAR_FULLSCREEN = true;

    /**
     * 넷마블스 공지사항 Activity 설정 시 상단 기본 타이틀 바를 표시하지 않도록 설정합니다.
     */
    public static boolean IS_HIDDEN_NOTICE_TITLE_BAR = false;

    /**
     * 카카오 SDK 버전 1과 버전 2가 함께 포함된 경우의 예외 처리 여부를 설정합니다.
     */
    public static boolean EXCEPTION_KAKAO_SDK_INCLUDED_BOTH_VER_1_AND_VER_2 = true;

    /**
     * 카카오 SDK 버전 2 사용 여부를 설정합니다.
     */
    public static boolean USE_KAKAO_SDK_VERSION_2 = false;

    /**
     * Major.minor part; getSDKVersion appends PATCH_VERSION to it.
     */
    private static final String NETMARBLES_ANDROID_SDK_VERSION = "4.0";

    private static final String PATCH_VERSION = "6";

    /**
     * 다국어 지원 시 언어 값을 정의합니다.
     */
    public enum Language {
    // @formatter:off
        NONE("", null),
        /**
         * Each value is a lowercase language and region joined by a hyphen. getLanguage matches
         * these exactly, so case matters.
         */
        KOREAN("ko-kr", new Locale("ko", "KR")),
        JAPANESE("ja-jp", new Locale("ja", "JP")),
        ENGLISH("en-us", new Locale("en", "US")),
        THAI("th-th", new Locale("th", "TH")),
        SIMPLIFIED_CHINESE("zh-cn", new Locale("zh", "CN")),
        TRADITIONAL_CHINESE("zh-tw", new Locale("zh", "TW")),
        TURKISH("tr-tr", new Locale("tr", "TR")),
        ARABIC("ar-eg", new Locale("ar", "EG")),
        FRENCH("fr-fr", new Locale("fr", "FR")),
        ITALIAN("it-it", new Locale("it", "IT")),
        GERMAN("de-de", new Locale("de", "DE")),
        SPANISH("es-es", new Locale("es", "ES")), 
        PORTUGUESE("pt-pt", new Locale("pt", "PT")), 
        INDONESIAN("id-id", new Locale("id", "ID")), 
        RUSSIAN("ru-ru", new Locale("ru", "RU")); 
        // @formatter:on
        private String value = "";
        /**
         * Null for NONE, so callers of getLocale must handle null.
         */
        private Locale locale;

        private boolean isSameValue(String value) {
            // Case-sensitive; a null argument never matches.
            return this.value.equals(value);
        }

        /**
         * Maps a stored value back to its constant; anything unmatched, including null, yields
         * NONE. A new constant also needs a branch here, otherwise it resolves to NONE.
         */
        static public Language getLanguage(String value) {
            return KOREAN.isSameValue(value) ? KOREAN
                    : JAPANESE.isSameValue(value) ? JAPANESE
                            : ENGLISH.isSameValue(value) ? ENGLISH
                                    : THAI.isSameValue(value) ? THAI
                                            : SIMPLIFIED_CHINESE.isSameValue(value) ? SIMPLIFIED_CHINESE
                                                    : TRADITIONAL_CHINESE
                                                            .isSameValue(value) ? TRADITIONAL_CHINESE
                                                            : TURKISH
                                                                    .isSameValue(value) ? TURKISH
                                                                    : ARABIC.isSameValue(value) ? ARABIC
                                                                            : FRENCH.isSameValue(value) ? FRENCH
                                                                                    : ITALIAN
                                                                                            .isSameValue(value) ? ITALIAN
                                                                                            : GERMAN.isSameValue(value) ? GERMAN
                                                                                                    : SPANISH.isSameValue(value) ? SPANISH
                                                                                                            : PORTUGUESE.isSameValue(value) ? PORTUGUESE
                                                                                                                    : INDONESIAN.isSameValue(value) ? INDONESIAN
                                                                                                                            : RUSSIAN.isSameValue(value) ? RUSSIAN
                                                                                                                                    : NONE;
        }

        private Language(String value, Locale locale) {
            this.value = value;
            this.locale = locale;
        }

        /**
         * 언어 값을 가져옵니다.
         * 
         * @return 언어 값
         */
        public String getValue() {
            return value;
        }

        /**
         * 언어 값에 대해 Locale 값을 가져옵니다.
         * 
         * @return Locale 값
         */
        public Locale getLocale() {
            return this.locale;
        }
    }

    /**
     * 로컬라이징 레벨을 설정합니다.
     * @param localizedLevel 레벨
     */
    public static void setLocalizedLevel(String localizedLevel) {
        ConfigurationImpl configuration = ConfigurationImpl.getInstance();
        configuration.setLocalizedLevel(localizedLevel);
    }

    /**
     * 로컬라이징 레벨을 가져옵니다.
     * 
     * @return 로컬라이징 레벨
    */
    public static String getLocalizedLevel() {
        ConfigurationImpl configuration = ConfigurationImpl.getInstance();
        return configuration.getLocalizedLevel();
    }

}
