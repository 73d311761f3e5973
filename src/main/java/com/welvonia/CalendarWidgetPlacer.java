/*
 * Fills a TableLayout with calendar widgets in list order. A full widget gets a row of its own,
 * spanning two columns. Half widgets are paired two per row, and a lone half is padded with an
 * invisible half-row view when a full widget follows it or the list ends. Each created view is
 * tagged with its index in the list and shares one click listener.
 */
package com.welvonia;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;

class CalendarWidgetPlacer
{
	static void place(Activity the_activity, TableLayout tbl_Calendar, ArrayList<CalendarWidget> content,WidgetOnClickListener wcl)
	{
		LayoutInflater mInflater = (LayoutInflater) the_activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View v=null;

		TableRow row=null;

		int i=-1;
		for(CalendarWidget ce:content)
		{
			i++;
			if(ce instanceof CalendarWidgetFull)
			{
				// close a pending half row with an invisible placeholder
				if(row!=null)
				{
					View v1 = mInflater.inflate(R.layout.calendar_half_row, null);
					v1.setVisibility(View.INVISIBLE);
					row.addView(v1);
					tbl_Calendar.addView(row, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				}

				TableRow row1=new TableRow(the_activity);
				
				v=ce.createView(mInflater);
				TableRow.LayoutParams params=new TableRow.LayoutParams();
				// Spanning two columns makes the full view as wide as a row holding two half
				// views.
				params.span=2;
				row1.addView(v,params);
				tbl_Calendar.addView(row1, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				row=null;
			}
			else if(ce instanceof CalendarWidgetHalf)
			{
				v=ce.createView(mInflater);

				// Example: the sequence half, half, full, half produces the rows [h0, h1], [f2]
				// and [h3, invisible].
				if(row==null)
				{
					row=new TableRow(the_activity);
					row.addView(v);
				}
				else
				{
					row.addView(v);
					tbl_Calendar.addView(row, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					row=null;
				}
			}
			if(v != null)
			{
			// The tag holds the widget's index in content, so the listener can tell which widget
			// was tapped.
			v.setTag(new Integer(i));
			}
			v.setOnClickListener(wcl);
			
		}
		
		if(row!=null)
		{
			View v1 = mInflater.inflate(R.layout.calendar_half_row, null);
			v1.setVisibility(View.INVISIBLE);
			row.addView(v1);
			tbl_Calendar.addView(row, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}
}
