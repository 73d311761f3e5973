package com.welvonia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.welvonia.api.exceptions.ApiError;
import com.welvonia.api.exceptions.ApiHttpException;
import com.welvonia.api.exceptions.ApiResponseParseException;
import com.welvonia.api.methods.CityMethod;
import com.welvonia.model.City;

import java.io.IOException;

/**
 * Looks up the city from coordinates or a zip code in the background, then stores its name and zip
 * in Welvonia_prefs.
 */
class UpdateUserLocation extends AsyncTask<Void, Void, Void> {
	private static final String TAG = "UpdateUserLocation";
	private final CalendarActivity ca;
	private ProgressDialog m_ProgressDialog;
	CityMethod cm;
	City city = null;
	double lat, lon;
	
	UpdateUserLocation(CalendarActivity ca, double lat, double lon) {
		this.ca = ca;
		this.lat = lat;
		this.lon = lon;
		cm = new CityMethod(String.valueOf(this.lat), String.valueOf(this.lon));
	}
	
	/**
	 * lat and lon stay 0 when built from a zip code.
	 */
	UpdateUserLocation(CalendarActivity ca, String zip) {
		this.ca = ca;
		cm = new CityMethod(zip);
	}
	
	@Override
	protected void onPreExecute() {
		// The dialog is attached to ca's parent, so ca must be hosted inside another activity.
		m_ProgressDialog = ProgressDialog.show(ca.getParent(), "Please wait...",
				"Detecting your city...", true);
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(Void result) {
		m_ProgressDialog.dismiss();
		
		// city stays null after any failure in doInBackground, so nothing is saved and the user is
		// told that no location was found.
		if(city != null) {
			// save user location
			SharedPreferences settings = ca.getSharedPreferences("Welvonia_prefs",
					Context.MODE_PRIVATE);
			String city_name = settings.getString("city",""); 
			String city_zip = settings.getString("zip", "");
			if(LogManager.isLoggable) {
				Log.d(TAG, "city=" + city.getName() + " ,zip=" + city.getZipCode());
			}
			// Only a changed zip cancels ca.currentTask, drops the days cached for the old zip and
			// rewrites both keys. A new name with the same zip leaves the stored values untouched.
			if(!city.getZipCode().equals(city_zip)) {
				SharedPreferences.Editor editor = settings.edit();
				if(ca.currentTask != null) {
					ca.currentTask.cancel(true);
					if(LogManager.isLoggable)Log.d(TAG, "Canceling currentTask (AsyncTask)" );
				}
				CalendarActivity.eventMap.clear();
				editor.putString("city", city.getName());
				editor.putString("zip", city.getZipCode());
				
				editor.commit();
			}
		} else {
			ca.displayNoLocationMessage(ca.getParent(), lat == 0 && lon == 0 ? R.string.no_location_for_user_input
					: R.string.no_location_message);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			if (LogManager.isLoggable) {
				Log.d(TAG, "cityMethod.execute started" );
			}			
			city = cm.execute();	
			if (LogManager.isLoggable) {
				Log.d(TAG, city.toString());
				Log.d(TAG, "cityMethod.execute finished" );
			}
		} catch (ApiError e1) {
			e1.printStackTrace();
		} catch (ApiResponseParseException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ApiHttpException e1) {
			e1.printStackTrace();
			if (LogManager.isLoggable) {
				Log.d(TAG, "cityMethod.execute error: " + e1.toString());
			}
		} // catch
		
		return null;
	}
}
