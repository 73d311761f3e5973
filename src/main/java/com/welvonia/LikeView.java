/*
 * Builds, in code, a gray login form that lets a user like one item: a prompt, username and masked
 * password rows, a Login button and an underlined sign-up link. Pressing Login reads both fields,
 * logs in through UserLoginMethod, then sends a LikeMethod for the static likeable_type and
 * likeable_id with the returned user's uid. A toast reports the result, and it counts as success
 * only when the like's status is "success". showMessage can be called from another thread: it
 * posts an alert dialog through the handler made in the constructor.
 */
package com.welvonia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableString;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvonia.api.exceptions.ApiError;
import com.welvonia.api.exceptions.ApiHttpException;
import com.welvonia.api.exceptions.ApiResponseParseException;
import com.welvonia.api.methods.LikeMethod;
import com.welvonia.api.methods.UserLoginMethod;
import com.welvonia.model.Like;
import com.welvonia.model.UserEntity;

import java.io.IOException;

public class LikeView extends LinearLayout
{
	private Context context = null;
	/**
	 * Created in the constructor, so it is bound to the constructing thread's Looper, and the
	 * runnables that showMessage posts run there.
	 */
	private Handler mHandler = null;
	private String User="";
	private String Pass="";
	/**
	 * These two fields are static, so every LikeView shares them, and they must be set before
	 * Login is pressed because the click handler reads them at that moment.
	 */
	public static String likeable_type;
	public static String likeable_id;
	public int background=0;
	public EditText username=null;
	public EditText password=null;
	private ProgressDialog progressDialog = null;
	public String status=null;
	
	public LikeView( final Context context)
	{
		super( context );
		
		this.context = context;
		mHandler = new Handler();
		
		// The resource set here is replaced by the gray color set three lines below, so the gray
		// color is what shows until setbackground is called.
		setBackgroundResource(background);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.TOP);
		setBackgroundColor(Color.GRAY);
		LinearLayout.LayoutParams paramsl = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT ,LayoutParams.FILL_PARENT);
		setLayoutParams(paramsl);
		
		
		LinearLayout lnrMain = new LinearLayout(context);

		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT,
															   LayoutParams.FILL_PARENT);
		params2.setMargins(10,10,10,10);
		lnrMain.setLayoutParams( params2 );
		
		lnrMain.setOrientation( LinearLayout.VERTICAL );
		
		// Five horizontal rows, each full width and centered, stacked in lnrMain; their top
		// margins are 30, 10, 10, 20 and 20, and the last row also gets a 20 bottom margin.
		LinearLayout l1 = new LinearLayout(context);
		LinearLayout l2 = new LinearLayout(context);
		LinearLayout l3 = new LinearLayout(context);
		LinearLayout l4 = new LinearLayout(context);
		LinearLayout l5 = new LinearLayout(context);

		LinearLayout.LayoutParams paramsl1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams paramsl2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams paramsl3 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams paramsl4 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams paramsl5 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		paramsl1.topMargin = 30;
		paramsl2.topMargin = 10;
		paramsl3.topMargin = 10;
		paramsl4.topMargin = 20;
		paramsl5.topMargin = 20;
		paramsl5.bottomMargin = 20;
		
		
		l1.setLayoutParams(paramsl1);
		l2.setLayoutParams(paramsl2);
		l3.setLayoutParams(paramsl3);
		l4.setLayoutParams(paramsl4);
		l5.setLayoutParams(paramsl5);
		
		l1.setGravity(Gravity.CENTER_HORIZONTAL );
		l2.setGravity(Gravity.CENTER_HORIZONTAL );
		l3.setGravity(Gravity.CENTER_HORIZONTAL );
		l4.setGravity(Gravity.CENTER_HORIZONTAL );
		l5.setGravity(Gravity.CENTER_HORIZONTAL );
		
		l1.setOrientation(LinearLayout.HORIZONTAL);
		l2.setOrientation(LinearLayout.HORIZONTAL);
		l3.setOrientation(LinearLayout.HORIZONTAL);
		l4.setOrientation(LinearLayout.HORIZONTAL);
		l5.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView t1 = new TextView(context);
		TextView t2 = new TextView(context);
		TextView t3 = new TextView(context);
		TextView t4 = new TextView(context);
		
		t1.setTextColor(Color.WHITE);
		t2.setTextColor(Color.WHITE);
		t3.setTextColor(Color.WHITE);
		t1.setTextSize(15);
		t2.setTextSize(15);
		t3.setTextSize(12);
		// TextView.setWidth takes pixels; both labels get the same 115 so the username and
		// password fields start at the same x.
		t1.setWidth(115);
		t2.setWidth(115);
		t3.setWidth(400);
		t1.setTypeface(Typeface.DEFAULT_BOLD);
		t2.setTypeface(Typeface.DEFAULT_BOLD);
		t3.setTypeface(Typeface.DEFAULT_BOLD);

		t1.setText("Username");
		t2.setText("Password");
		t3.setText("Do you like this?  Please log into your WelvoNia account to continue");
		
		SpannableString content = new SpannableString("Don't have WelvoNia account?  Sign up now.");
		// The underline covers the whole text, from 0 to its length, so the row reads as a link;
		// t4 keeps the default text color.
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		t4.setText(content);
		
		t4.setClickable(true);
		
		t4.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// The sign-up page opens in WebActivity, which receives the address in the "url"
				// extra.
				final Intent intent = new Intent(context, WebActivity.class);
				intent.putExtra("url", "http://m.welvonia.com/signup");
				context.startActivity(intent);
			}
		});
		
		username = new EditText(context);
		password = new EditText(context);
		
		username.setSingleLine(true);
		password.setSingleLine(true); 
		
		username.setText("");
		password.setText("");
		username.setWidth(250);
		password.setWidth(250);
		
		// Masks the typed characters; getEditableText still returns the real text.
		password.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		Button b1 = new Button(context);
		b1.setTextSize(20);
		b1.setText("Login");
		b1.setWidth(150);
		
		b1.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// The fields are read at click time, and empty input is passed to the login call
				// as it is.
				User = username.getEditableText().toString();
		        Pass = password.getEditableText().toString();
		        // Stays false unless every step succeeds: a non-null user, a non-null like result
		        // and a status equal to "success". Calling equals on the literal also covers a
		        // null status.
		        boolean success = false;
		        try
		        {
					UserLoginMethod loginMethod = new UserLoginMethod(User, Pass);
					UserEntity user = loginMethod.execute();
					if (user != null)
					{
						LikeMethod likeMethod = new LikeMethod(likeable_type, likeable_id, user.getUid());
						Like result = likeMethod.execute();
						if (result != null && "success".equals(result.getStatus()))
							success = true;
					}
				}
		        catch (ApiError e)
		        {
					// Each of the four API exception types is printed and swallowed, which leaves
					// success false so the failure toast shows. Other runtime exceptions are not
					// caught here.
					e.printStackTrace();
				}
		        catch (ApiResponseParseException e)
		        {
					e.printStackTrace();
				}
		        catch (IOException e)
		        {
					e.printStackTrace();
				}
		        catch (ApiHttpException e)
				{
					e.printStackTrace();
				}
		        
		        if (success)
		        {
		        	if (LogManager.isLoggable) Log.d("Like It", "Successful");
		        	Toast.makeText(context, "You have liked this item.", Toast.LENGTH_SHORT).show();
		        }
		        else
		        {
				    Toast.makeText(context, "Failed. Please try again.", Toast.LENGTH_LONG).show();
		        }
		    }						
		});
		
		// The order of the addView calls below sets the top-to-bottom order: prompt, username,
		// password, Login button, then the sign-up link.
		l1.addView(t3);
		l2.addView(t1);
		l2.addView(username);
		l3.addView(t2);
		l3.addView(password);
		l4.addView(b1);
		l5.addView(t4);
		
		lnrMain.addView(l1);
		lnrMain.addView(l2);
		lnrMain.addView(l3);
		lnrMain.addView(l4);
		lnrMain.addView(l5);
		
		addView( lnrMain );
	}
	
	/**
	 * Replaces the current background, including the gray color set in the constructor.
	 */
	public void setbackground(int background_id)
	{
		setBackgroundResource( background_id );
	}
	
	public void showMessage( final String title, final String message )
	{
		mHandler.post( new Runnable()
		{
			public void run()
			{
				
				// Closes a visible progress dialog first, so the alert is not shown together with
				// it.
				if (progressDialog != null && progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
				
				final AlertDialog.Builder b = new AlertDialog.Builder( context );

				final AlertDialog a = b.create();
				a.setTitle( title );
				a.setMessage( message );
				// The OK listener is empty; pressing the button still closes the dialog, as
				// AlertDialog buttons do by default.
				a.setButton( "OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,int which)
					{
					}
				});

				a.show();
			}
		});
	}
}
