/*
 * Builds a dialog body that collects an email address and registers a reminder for one event. The
 * constructor lays out three centered rows (a label, the address field and a button) inside a gray
 * vertical container. Pressing the button validates the address. A valid address opens a list of
 * reminder options; picking one sends the event ID, the address, the device's Android ID and a
 * duration token through ReminderSendMethod, shows a success or failure toast and dismisses the
 * parent dialog. An invalid address shakes the view instead.
 */
package com.welvonia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvonia.api.exceptions.ApiError;
import com.welvonia.api.exceptions.ApiHttpException;
import com.welvonia.api.exceptions.ApiResponseParseException;
import com.welvonia.api.methods.ReminderSendMethod;
import com.welvonia.model.MethodResult;
import com.welvonia.util.ValidateEmailAddress;

import java.io.IOException;

public class RemindView extends LinearLayout {
	private Context context = null;

	private Handler mHandler = null;
	private String email = "";
	public int background = 0;
	public EditText emailAddress = null;

	public RemindView(Context context, final String eventID, final Dialog parentDialog) {
		super(context);
		this.context = context;
		mHandler = new Handler();
		// background is still 0 here, which clears any background resource; the gray color set
		// below is what shows.
		this.setBackgroundResource(background);

		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.TOP);
		this.setBackgroundColor(Color.GRAY);

		LinearLayout.LayoutParams paramsl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		this.setLayoutParams(paramsl);
		LinearLayout lnrMain = new LinearLayout(context);

		LinearLayout.LayoutParams paramslnrMain = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		paramslnrMain.setMargins(10, 10, 10, 10);
		lnrMain.setLayoutParams(paramslnrMain);
		lnrMain.setOrientation(LinearLayout.VERTICAL);

		LinearLayout l1 = new LinearLayout(context);
		LinearLayout l2 = new LinearLayout(context);
		LinearLayout l3 = new LinearLayout(context);

		LinearLayout.LayoutParams paramsl1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams paramsl2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams paramsl3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Top margins space the rows: 30 above the label, 10 above the field and 20 above the
		// button.
		paramsl1.topMargin = 30;
		paramsl2.topMargin = 10;
		paramsl3.topMargin = 20;

		l1.setLayoutParams(paramsl1);
		l2.setLayoutParams(paramsl2);
		l3.setLayoutParams(paramsl3);

		l1.setGravity(Gravity.CENTER_HORIZONTAL);
		l2.setGravity(Gravity.CENTER_HORIZONTAL);
		l3.setGravity(Gravity.CENTER_HORIZONTAL);
		l1.setOrientation(LinearLayout.HORIZONTAL);
		l2.setOrientation(LinearLayout.HORIZONTAL);
		l3.setOrientation(LinearLayout.HORIZONTAL);

		TextView t1 = new TextView(context);
		t1.setTextColor(Color.WHITE);
		t1.setTextSize(15);
		t1.setWidth(300);
		t1.setTypeface(Typeface.DEFAULT_BOLD);

		t1.setText("Enter a Valid Email Address");

		emailAddress = new EditText(context);

		emailAddress.setSingleLine(true);
		emailAddress.setText("");
		emailAddress.setWidth(400);

		Button b1 = new Button(context);

		b1.setTextSize(15);
		b1.setText("Get Reminder");
		b1.setWidth(200);

		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The address is read at click time, so the field's current text is what gets
				// validated and sent.
				email = emailAddress.getEditableText().toString();
				ValidateEmailAddress vea = new ValidateEmailAddress();

				if (vea.isValidEmailAddress(email)) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(context);
					dialog.setTitle(R.string.reminder_options_title);
					dialog.setItems(R.array.reminder_options, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							if (LogManager.isLoggable){
								Log.d("ReminderView", "Clicked on " + which);
							}

							// use the device's Android ID instead of the phone id
							String deviceToken = Settings.System.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
							if (LogManager.isLoggable){
								Log.d("ReminderView", "deviceToken = " + deviceToken);
								Log.d("ReminderView", "eventID = " + eventID);
							}
							Boolean success = false;
							try{
								String duration = "";
								// The chosen row index maps to the token sent; an index above 3
								// leaves duration empty.
								switch(which){
									case 0:
										duration = "day";
										break;
									case 1:
										duration = "eight";
										break;
									case 2:
										duration = "four";
										break;
									case 3:
										duration = "fifteen";
										break;
								}
								if (LogManager.isLoggable){
									Log.d("ReminderView", "duration = " + duration);
								}

								final ReminderSendMethod method = new ReminderSendMethod(eventID, email, deviceToken, duration, "1");
								final MethodResult result = method.execute();
								// A null result counts as failure, and any of the caught API or IO
								// exceptions also leaves success false, so both cases show the
								// failure toast.
								if(result == null ){
									success = false;
								} else {
									success = result.getSuccess();
								}
							} catch (ApiError e) {
								e.printStackTrace();
							} catch (ApiResponseParseException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} catch (ApiHttpException e) {
								e.printStackTrace();
							}
							if(success){
								if (LogManager.isLoggable)
									Log.d("ReminderView", "Successful");
								Toast.makeText(context, R.string.reminder_set_successful_message, Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(context, R.string.reminder_set_failed_message, Toast.LENGTH_LONG).show();
							}
							// The parent dialog is closed after either outcome, so a failed
							// attempt means opening the dialog again.
							parentDialog.dismiss();
						}
					});
					dialog.show();
				} else {
					// The animation runs on this whole view, not just on the field.
					startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
				}
			}
		});
		l1.addView(t1);
		l2.addView(emailAddress);
		l3.addView(b1);
		lnrMain.addView(l1);
		lnrMain.addView(l2);
		lnrMain.addView(l3);

		this.addView(lnrMain);

	}

	/**
	 * Replaces the gray color set in the constructor with the given drawable resource.
	 */
	public void setbackground(int background_id) {
		this.setBackgroundResource(background_id);
	}

	public void showMessage(final String title, final String msg) {
		mHandler.post(new Runnable() {
			public void run() {
			}

		});
	}

}
