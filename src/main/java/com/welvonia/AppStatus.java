/*
 * Holds process-wide static state shared between activities: a chosen date, several search and
 * filter flags, and a search query.
 */
package com.welvonia;

import java.util.Date;

public final class AppStatus {

    public static Date date;
    static boolean inApp = false;
    static boolean calendarSearched = false;
    static boolean newsSearched=false;
    static boolean newsFiltered=false;
    static boolean videosSearched=false;
    static boolean searchFromDetails=false;
    static String searchQuery="";
}
