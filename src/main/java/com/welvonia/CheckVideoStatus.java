/*
 * Background task that polls the activity's video player once a second until the position, rounded
 * up to whole seconds, reaches the duration. It then finishes the activity in onPostExecute, which
 * AsyncTask runs on the UI thread. Logging happens only when LogManager.isLoggable is set.
 */
package com.welvonia;

import android.os.AsyncTask;
import android.util.Log;

class CheckVideoStatus extends AsyncTask<Void, Void, Void> 
{
	private final VideoPlayerActivity va;
	 
    CheckVideoStatus(VideoPlayerActivity va)
    {
        this.va=va;
        if (LogManager.isLoggable) { Log.d("current duration is ", Integer.toString( va.player.getDuration())); }
    }
    @Override
    protected void onPostExecute(Void result)
    {
        va.finish();
    	super.onPostExecute(result);
    }
    @Override
    protected Void doInBackground(Void... params) {
    	
        if (LogManager.isLoggable) { Log.d("current position is ", Integer.toString( va.player.getCurrentPosition())); }
        try
        {
        	// Both values are rounded up. For example, a duration of 90500 ms gives 91 s, and
        	// position 90000 ms gives 90 s, so the loop stops once the position passes 90000 ms.
        	int videoDurationSec = (int)Math.ceil(va.player.getDuration()/1000.0);
        	int videoPositionSec = (int)Math.ceil(va.player.getCurrentPosition()/1000.0);
			while(videoDurationSec > videoPositionSec)
			{
				Thread.sleep(1000);
				videoPositionSec = (int)Math.ceil(va.player.getCurrentPosition()/1000.0);
				if (LogManager.isLoggable) { Log.d("current duration is ", Integer.toString(videoDurationSec)); }
				if (LogManager.isLoggable) { Log.d("current postition is ",Integer.toString(videoPositionSec)); }
			}
	        if (LogManager.isLoggable) { Log.d("while loop is done",""); }
		} catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
        if (LogManager.isLoggable) { Log.d("video is done",""); }
    	return null;
    }
}
