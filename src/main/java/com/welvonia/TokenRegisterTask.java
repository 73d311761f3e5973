/*
 * Registers the token passed to the constructor by running TokenRegisterMethod on a background
 * thread, logging the result when LogManager.isLoggable is set. The pre- and post-execute hooks do
 * nothing, so callers get no result or error back, and each of the four caught failures is only
 * printed.
 */
package com.welvonia;

import android.os.AsyncTask;
import android.util.Log;

import com.welvonia.api.exceptions.ApiError;
import com.welvonia.api.exceptions.ApiHttpException;
import com.welvonia.api.exceptions.ApiResponseParseException;
import com.welvonia.api.methods.TokenRegisterMethod;
import com.welvonia.model.MethodResult;

import java.io.IOException;

class TokenRegisterTask extends AsyncTask<Void, Void, Void> {
	private static final String TAG = "TokenRegisterTask";
	private final String token;
	
	TokenRegisterTask(String token) {
		this.token = token;
	}
	
	@Override
	protected void onPreExecute() {
	}
	
	@Override
	protected void onPostExecute(Void result) {
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			if (LogManager.isLoggable) {
				Log.d(TAG, "Attempting to call token.register with " + token);
			}
			TokenRegisterMethod tokenMethod = new TokenRegisterMethod(token);
			MethodResult tokenResult = tokenMethod.execute();
			if (LogManager.isLoggable) {
				Log.d(TAG, "token.register result: " + tokenResult.toString());
			}
		} catch (ApiError e1) {
			e1.printStackTrace();
		} catch (ApiResponseParseException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ApiHttpException e1) {
			e1.printStackTrace();
		} // catch
		
		// Null is the only possible Void value; onPostExecute receives it and ignores it.
		return null;
	}
}
