/*
 * Posts one comment through CommentCreateMethod off the UI thread, with a modal progress dialog
 * shown on the activity's parent while it runs. doInBackground stores the MethodResult in a field,
 * and onPostExecute reads that field to choose a success or failure toast. The listener, if any,
 * is then told the posting finished, whether it succeeded or not.
 */
package com.welvonia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.welvonia.api.exceptions.ApiError;
import com.welvonia.api.exceptions.ApiHttpException;
import com.welvonia.api.exceptions.ApiResponseParseException;
import com.welvonia.api.methods.CommentCreateMethod;
import com.welvonia.api.methods.CommentCreateMethodListener;
import com.welvonia.model.MethodResult;

import java.io.IOException;

public class PostCommentTask extends AsyncTask<Void, Void, Void>
{
	private static final String TAG = "PostCommentTask";

    private final Activity activity;
    private final CommentCreateMethodListener listener;
    /**
     * Written in doInBackground and read in onPostExecute; null means a caught exception.
     */
    private MethodResult result;
    private ProgressDialog m_ProgressDialog = null;
    private String type;
    private String permaLink;
    private String text;
    private String email;
    private String name;
    private String parentCommentID;
    
    /**
     * Takes name before email, while both CommentCreateMethod calls receive email before name.
     */
    PostCommentTask(Activity context,
    		CommentCreateMethodListener listener,
    		String type,
    		String permaLink,
    		String text,
    		String name,
    		String email,
    		String parentCommentID) {
        this.activity = context;
        this.listener = listener;
        this.type = type;
        this.permaLink = permaLink;
        this.text = text;
        this.name = name;
        this.email = email;
        this.parentCommentID = parentCommentID;
    }
    
    @Override
    protected void onPreExecute()
    {
        // Shown on the parent activity, so this activity must be hosted by one; the dialog is
        // dismissed in onPostExecute.
        m_ProgressDialog = ProgressDialog.show(activity.getParent(),    
                "Please wait...", "Posting comment...", true);
 
        super.onPreExecute();
    }
    
    @Override
    protected void onPostExecute(Void v)
    {
        m_ProgressDialog.dismiss();
        
    	// A success toast needs both a result and a true getSuccess; a null result or a false flag
    	// gives the failure toast.
    	if (result != null && result.getSuccess()) {
    		Toast.makeText(activity, "Your comment has been posted.", Toast.LENGTH_SHORT).show();
    	} else {
    		Toast.makeText(activity, "Failed to post comment.", Toast.LENGTH_LONG).show();
    	}
        
        // Called on failure as well as success.
        if (listener != null)
        	listener.commentPosted();
    }
    
    @Override
    protected Void doInBackground(Void... params)
    {
    	result = null;
    	
    	try
    	{
    		Log.d(TAG, "CommentCreateMethod(" + type + ", " + permaLink + ", " + text + ", " + email + ", " + name + ", null, " + parentCommentID + ")");
    		// A non-empty parentCommentID selects the overload that also takes the parent ID; null
    		// or "" makes the shorter call without it.
    		if (parentCommentID != null && parentCommentID.length() > 0) {
    			result = new CommentCreateMethod(type, permaLink, text, email, name, null, parentCommentID).execute();
    		} else {
    			result = new CommentCreateMethod(type, permaLink, text, email, name, null).execute();
    		}
    	} catch (ApiError e) {
    		// Failures are only printed, so result stays null and onPostExecute shows the failure
    		// toast.
    		e.printStackTrace();
    	} catch (ApiResponseParseException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	} catch (ApiHttpException e) {
			e.printStackTrace();
		}
    	
    	if (result != null) {
	    	Log.d(TAG, "Posted comment with result: " + result);
    	}
    	
    	return null;
    }
}
