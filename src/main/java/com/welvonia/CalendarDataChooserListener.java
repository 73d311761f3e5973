/*
 * Callback through which CalendarAdapter passes on the date of a tapped date cell.
 */
package com.welvonia;

import java.util.Date;

interface CalendarDataChooserListener {
    void onDataChoose(Date date);
}
