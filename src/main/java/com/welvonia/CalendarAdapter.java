/*
 * Supplies the cells of a horizontal date strip. There are DAYS_BACK plus DAYS_FORWARD cells,
 * starting DAYS_BACK days before the adapter was built. A narrow month-name cell is inserted where
 * each new month begins. getView turns a position into either a month cell or a date cell, tags
 * each date cell with its Date, and highlights the selected position. As the click listener, the
 * adapter moves the highlight to a tapped date cell and reports its date to the CalendarActivity,
 * the chooser listener and AppStatus.date.
 */
package com.welvonia;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.welvonia.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    public static final int DAYS_BACK = 3;
    static final int DAYS_FORWARD = 90;

    private Calendar startDate = null;
    private ArrayList<View> highlightedCells = null;
    /**
     * A list position, not a day offset. The constructor sets it to selectedDateIndex in both
     * branches.
     */
    private int selected = DAYS_BACK;
    private final CalendarActivity calendarActivity;
    int dayWidth;
    int monthWidth;
    int cellHeight;
    private final LayoutInflater mInflater;
    private final CalendarDataChooserListener cdc;


    public CalendarAdapter(CalendarActivity c, int selectedDateIndex, CalendarDataChooserListener cdc) {
        calendarActivity = c;
        // Converts dp sizes to pixels. At density 1.5, 40, 13 and 43 dp give 60, 19 and 64 px,
        // because the int cast truncates 19.5 and 64.5.
        dayWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, c.getResources().getDisplayMetrics());
        monthWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, c.getResources().getDisplayMetrics());
        cellHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 43, c.getResources().getDisplayMetrics());
        mInflater = (LayoutInflater) c.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        startDate = Calendar.getInstance();
        startDate.add(Calendar.DAY_OF_MONTH, -DAYS_BACK);
        if (selectedDateIndex != DAYS_BACK)
            selected = selectedDateIndex;
        highlightedCells = new ArrayList<View>();
        this.cdc = cdc;
    }

    /**
     * The count is always 93. Month cells take positions inside that count, so each month cell
     * moves the last date shown back by one day.
     */
    public int getCount() {
        return DAYS_BACK + DAYS_FORWARD;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v;

        // c is the unshifted date for this position. monthLeft counts its month from January of
        // the start year. So k = monthLeft minus the start month is the number of month boundaries
        // passed, and d starts at minus k.
        Calendar c = (Calendar) startDate.clone();
        c.add(Calendar.DAY_OF_MONTH, position);
        int monthLeft = c.get(Calendar.MONTH) + (c.get(Calendar.YEAR) - startDate.get(Calendar.YEAR)) * 12;
        int d = startDate.get(Calendar.MONTH) - monthLeft;
        // A cell becomes a month cell when its unshifted day of month equals k, which cannot
        // happen in the start month, where k is 0. Starting on 29 January, position 3 falls on 1
        // February with k = 1 and becomes the February cell. Position 4 falls on 2 February and is
        // shifted back one day to show 1 February.
        if (c.get(Calendar.DAY_OF_MONTH) == monthLeft - startDate.get(Calendar.MONTH)) {
            v = mInflater.inflate(R.layout.calendar_month, null);
            v.setLayoutParams(new Gallery.LayoutParams(monthWidth, cellHeight));
            // Each of the first three letters gets its own view; a shorter "MMM" text, such as a
            // Japanese month of two characters, leaves the views past its end empty.
            SimpleDateFormat format = new SimpleDateFormat("MMM");
            String month = format.format(c.getTime());
            TextView tv = (TextView) v.findViewById(R.id.calendar_month_l1);
            tv.setText(month.substring(0, 1));
            tv = (TextView) v.findViewById(R.id.calendar_month_l2);
            tv.setText(month.substring(Math.min(1, month.length()), Math.min(2, month.length())));
            tv = (TextView) v.findViewById(R.id.calendar_month_l3);
            tv.setText(month.substring(Math.min(2, month.length()), Math.min(3, month.length())));

        } else {

            // Days of a new month below k still belong to the previous month, so the shift is k
            // minus 1. From a 29 January start, 1 March has k = 2 and shows the last day of
            // February; 2 March becomes the March cell.
            if (c.get(Calendar.DAY_OF_MONTH) < monthLeft - startDate.get(Calendar.MONTH))
                d++;
            c.add(Calendar.DAY_OF_MONTH, d);

            v = mInflater.inflate(R.layout.calendar_date, null);
            v.setLayoutParams(new Gallery.LayoutParams(dayWidth, cellHeight));
            TextView tv = (TextView) v.findViewById(R.id.calendar_date_txt_dayofweek);
            SimpleDateFormat format = new SimpleDateFormat("EEE");
            tv.setText(format.format(c.getTime()));
            tv = (TextView) v.findViewById(R.id.calendar_date_dayofmonth);
            format = new SimpleDateFormat("d");
            tv.setText(format.format(c.getTime()));
            // A new view is inflated on every call, so one position can have several live views.
            // Each highlighted view is recorded so that onItemClick can reset them all. A month
            // cell at the selected position is not highlighted.
            if (position == selected) {
                v.setBackgroundResource(R.color.calendar_selector_back_sel);
                TextView tv_up = (TextView) v.findViewById(R.id.calendar_date_txt_dayofweek);
                tv_up.setTextColor(android.graphics.Color.WHITE);
                TextView tv_down = (TextView) v.findViewById(R.id.calendar_date_dayofmonth);
                tv_down.setTextColor(android.graphics.Color.WHITE);
                highlightedCells.add(v);
            }
            // The tag holds the shifted date shown in the cell, which onItemClick reads back.
            v.setTag(c.getTime());
        }

        return v;
    }

    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        // Only date cells respond, since month cells contain calendar_month_l1. Tapping the
        // position that is already selected does nothing.
        if (v.findViewById(R.id.calendar_month_l1) == null) {
            if (selected != pos) {
                selected = pos;
                if (highlightedCells != null) {
                    for (View prevSel : highlightedCells) {
                        prevSel.setBackgroundResource(0);
                        TextView tv = (TextView) prevSel.findViewById(R.id.calendar_date_txt_dayofweek);
                        tv.setTextColor(android.graphics.Color.rgb(0, 77, 139));
                        tv = (TextView) prevSel.findViewById(R.id.calendar_date_dayofmonth);
                        tv.setTextColor(android.graphics.Color.rgb(0, 77, 139));
                    }
                    highlightedCells.clear();
                }
                v.setBackgroundResource(R.color.calendar_selector_back_sel);
                TextView tv = (TextView) v.findViewById(R.id.calendar_date_txt_dayofweek);
                tv.setTextColor(android.graphics.Color.WHITE);
                tv = (TextView) v.findViewById(R.id.calendar_date_dayofmonth);
                tv.setTextColor(android.graphics.Color.WHITE);
                highlightedCells.add(v);
                selected = pos;
                // The activity, the chooser listener and AppStatus.date, which is flattened
                // through DateUtils, receive the new selection in that order.
                calendarActivity.setSelectedDate(selected);

                //get the assigned date
                cdc.onDataChoose((Date) v.getTag());
                AppStatus.date = DateUtils.flattenTime((Date) v.getTag());
                Log.d("test", "calendar date clicked");

            }
        }
    }

}
