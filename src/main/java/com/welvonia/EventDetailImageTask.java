/*
 * Downloads the event image off the main thread through EventDetails.downloadEventImage. It then
 * calls setImage in onPostExecute, which AsyncTask runs on the UI thread after the download
 * returns.
 */
package com.welvonia;

import android.os.AsyncTask;

class EventDetailImageTask extends AsyncTask<Void, Void, Void> 
{
	private final EventDetails eventDetails;
	 
	EventDetailImageTask(EventDetails eventDetails)
    {
        this.eventDetails = eventDetails;
    }
    @Override
    protected void onPreExecute()
    {
    }

    @Override
    protected void onPostExecute(Void result)
    {
        eventDetails.setImage();
    }
    
    @Override
    protected Void doInBackground(Void... params) {
		
    	eventDetails.downloadEventImage();
    	
    	return null;
    }
    
}
