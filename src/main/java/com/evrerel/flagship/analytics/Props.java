/*
 * Enumerates prop variables in the same shape as Evars. Each constant has either a number or a
 * string key, with the other field left at 0 or null. getVariable asks MeasurementBase's
 * translator for the final name.
 */
package com.evrerel.flagship.analytics;

public enum Props {

    PAGE_NAME("pageName"),
    CHANNEL("channel"),
    SERVER("server"),
    PAGE_TYPE("pageType"),
    CONTENT_TYPE(3),
    CONTENT_SOURCE(4),
    CONTENT_AUTHOR(5),
    SEARCHED_KEYWORD(6),
    APP_VERSION_NUMBER(10),
    CONNECTION_TYPE(11),
    PAGE_FORMAT(14),
    ANDROID_VERSION(16),
    ORIENTATION(19),
    NIGHT_MODE(21),
    BLOG_NAME(25),
    PREV_PAGE(29),
    PUSH_KICKER(35),
    USER_AGENT(36),
    USER_NEWSPAPER_SUBSCRIPTION_STATUS(38),
    USER_DETAILED_TYPE(42),
    /**
     * USER_LOGIN_STATUS shares 42 with USER_DETAILED_TYPE, so this number does not identify one
     * constant.
     */
    USER_LOGIN_STATUS(42),
    BIRTH_YEAR(44),
    ZIP_CODE(45),
    COUNTRY(46),
    CONTENT_SUBSECTION(54),
    CONTENT_INTERFACE(55),
    ANALYTICS_ID(57),
    PUSH_TIMESTAMP(58),
    METER_COUNT(64),
    USER_SUBSCRIBER_STATUS(65),
    METERED(66),
    GOOGLE_INDEXING(73),
    USER_DEVICE_ID(74),
    USER_NAME(75),

    PATH_TO_VIEW(51),

    SIGNIN_MEDIUM(33),

    /**
     * The remaining constants are keyed by strings, so getNumber returns 0 for them.
     */
    SECTION_NAME("sectionName"),
    NAV_TYPE("navType"),
    PAGE_TITLE("title"),
    PREV_SECTION("prevSectionName"),
    PREV_SLUG("prevSlug"),
    SCREEN_SIZE("screen.size"),
    DFP_ID("dfpId"),
    PREV_CONTENT_TYPE("prev_content_type"),
    ACCESS_LEVEL("accessLevel"),
    ANONYMOUS_USER_ID("anonID"),
    AUTHOR("author"),
    SLUG("slug"),
    PAGEBUILDER_DIRECTORY("directory");

    public final static String PREFIX = "prop";

    private String key;
    private int number;

    Props(String key) {
        this.key = key;
    }

    Props(int number) {
        this.number = number;
    }

    public String getKey() {
        return key;
    }

    public int getNumber() {
        return number;
    }

    /**
     * Uses getPropName, the prop counterpart of the getEvarName call in Evars, and reads the
     * static translator at each call.
     */
    public String getVariable()
    {
        return MeasurementBase.sTranslator.getPropName(this);
    }
}
