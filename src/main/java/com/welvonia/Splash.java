/*
 * Gates app start on network access and starts loading once connected. onResume shows a dialog
 * that cannot be cancelled; its buttons open the wireless settings or finish the activity, and
 * returning from settings resumes the activity and checks again. beginLoading stores the saved zip
 * preference in a static field for getZipCode, hands the activity to DataProcessor and runs a
 * timer thread that opens MainActivity.
 */
package com.welvonia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.welvonia.api.DataProcessor;

import dalvik.system.VMRuntime;

/**
 * Launch screen. It checks connectivity on every resume, starts the data load once and opens
 * MainActivity after a fixed minimum delay.
 */
public class Splash extends Activity {

	private static final String TAG = "Splash";
	private static String zipCode = "";
	/**
	 * Kept per instance, so a newly created Splash starts loading again.
	 */
	private boolean loadingStarted = false;

	private static final int NO_NETWORK_DIALOG = 1;

	/**
	 * Determines if the device is currently connected to a network.
	 *
	 * @return boolean
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		boolean isConnected = false;

		if (activeNetInfo != null && activeNetInfo.isConnected()) {
			isConnected = true;
		}

		if (isConnected) {
			Log.d(TAG, "Has network connection");
		} else {
			Log.d(TAG, "No network connection");
		}

		return isConnected;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			// Built once by showDialog and reused on later calls; setCancelable(false) means Back
			// cannot dismiss it.
			case NO_NETWORK_DIALOG:
				dialog = new AlertDialog.Builder(Splash.this)
						.setTitle("No Network Connection")
						.setMessage("Oops, it doesn't appear that you're connected to the internet.  Please check and try again.")
						.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
							}

						})
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Splash.this.finish();
							}
						})
						.setCancelable(false)
						.create();
				break;
			default:
				dialog = null;
				break;
		}
		return dialog;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!isNetworkAvailable()) {
			showDialog(NO_NETWORK_DIALOG);
		} else if (!loadingStarted) {
			beginLoading();
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		VMRuntime.getRuntime().setMinimumHeapSize(1024);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);
	}

	private void beginLoading() {
		loadingStarted = true;

		// Read into a static field so that getZipCode can serve it without a Context; it stays
		// empty until the first load starts.
		zipCode = getSharedPreferences("Welvonia_prefs", Context.MODE_PRIVATE).getString("zip", "20901");

		DataProcessor.getInstance().startDataLoadProcess(this);

		Thread welcomeThread = new Thread() {

			int wait = 0;

			@Override
			public void run() {
				try {
					super.run();
					/**
					 * use while loop to ensure the minimum wait time
					 */
					while (wait < 2000) {
						sleep(100);
						wait += 100;
					}
				} catch (Exception e) {
				} finally {

					// Twenty 100 ms sleeps give about two seconds. Because this runs in finally,
					// it also runs if a sleep is interrupted, and it does not wait for the
					// DataProcessor load to finish.
					Intent startWelvoniaIntent = new Intent(Splash.this, MainActivity.class);
					startActivity(startWelvoniaIntent);
					Splash.this.finish();
				}
			}

		};

		welcomeThread.start();

	}

	/**
	 * Returns the zip read in beginLoading, or the empty string before that has run.
	 */
	public static String getZipCode(){
		return zipCode;
	}
}
