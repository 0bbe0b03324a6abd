/*
 * Holds fixed app-wide values. The default_* entries are strings because the fragment uses them as
 * fallbacks when reading stored preference strings, and then parses the result with
 * Integer.parseInt.
 */
package com.dravoto.devweather;

public class Constant {

    public static final int min_duration = 100;
    public static final String MORE_APPS_URL = "https://play.google.com/store/apps/developer?id=Example%20Developer";
    public static final String EMAIL_AUTHOR = "author@mail.example";
    public static final String EMAIL_TYPE = "message/rfc822";
    public static final String EMAIL_SUBJECT = "[DevWeather] ";
    public static final String CWB_URL = "http://www.cwb.gov.tw/V7/index.htm";
    public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
    public static final int max_amount = 96;
    public static final String default_amount = "30";
    public static final String default_renew_time = "1";
    /**
     * Milliseconds the animation thread sleeps before it posts each frame change.
     */
    public static final String default_duration = "350";
    public static final String default_zoom_level = "11";
    public static final String default_map_view = "Satellite";
}
