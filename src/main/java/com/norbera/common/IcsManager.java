/*
 * Keeps the user's schedule in step with a server as iCalendar text: downloads it, merges it into
 * the local agenda, and in non-slave mode uploads the merged result. Run is the entry point, and
 * LoginOk calls it again once credentials are entered. The HTTP helpers report back through the
 * HttpPostFile callbacks. HttpPostFileReceived feeds the data to ReadICS and then either notifies
 * the handler (slave mode) or goes through downloadSuccessHandler to start the upload. The static
 * downloadSchedule flag is shared by all instances and decides whether the next Run downloads or
 * uploads.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class IcsManager extends RemoteScheduleManager implements HttpPostFileHandler, LoginDialogHandler
{
	/**
	 * Shown by Run when no credentials are stored and again after a failed download. Its cancel
	 * state blocks both Run and DownloadICS from downloading.
	 */
	LoginDialog icsLoginDialog = null;
	ProgressDialog progressBar = null;

	private HttpPostFileDownload icsPostDownload = null;
	private HttpPostFileUpload icsPostUpload = null;
	/**
	 * Static, so one successful download turns off further downloads for every instance until
	 * onCreate of a non-uploading instance sets it back to true.
	 */
	private static boolean downloadSchedule = true;
	private iCal ical = null;
	private boolean upload = false;
	/**
	 * True when EP_ICS_MODE is "Slave". A slave always downloads on Run, and its download is never
	 * followed by an upload.
	 */
	private boolean slave = false;
	
    IcsManagerHandler icsMgrhandler = null;  
    /**
     * Static, so the remote-login warning appears at most once per process, whichever instance
     * shows it.
     */
    private static boolean warningMsgDisplayed = false;  
	
	/**
	 * HttpPostFileReceived calls dispatchMessage on this handler, so it runs right away on the
	 * calling thread and is not queued. Code 10 marks a finished non-slave download that must be
	 * followed by an upload.
	 */
	final Handler downloadSuccessHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			icsMgrhandler.IcsManagerUpdated(true);
			if(msg.what == 10)
			{
				UploadICS();
			}
		}
	};
	
   /**
     * Construct ICS Manager.
     * 
     * @param act		The activity.
     * @param handler	Notified when the schedule has been updated.
     * @param upld		Whether the schedule should be uploaded.
     */
	public IcsManager(Activity act, IcsManagerHandler handler, boolean upld) 
	{
		super(act);
		activity = act;
	    icsMgrhandler = handler;  
	    // GetDefine's result is dereferenced directly, so every define checked in this class must
	    // resolve to a non-null string.
	    if (ApplicationData.GetDefine(activity, "EP_ICS_MODE").equals("Slave"))
	    {
	    	slave = true;
	    }
	    upload = upld;
	    
		icsLoginDialog = new LoginDialog(act, this, "urn:norbera:udent:ics", 
				ApplicationData.GetDefine(activity, "EP_ICS_USER_DLG_MSG"), "ep_addtoschedule");
	}
	
	/**
	 * A download-only manager re-arms the shared download flag, so the next Run fetches the
	 * schedule again.
	 */
	@Override
	public void onCreate() 
	{
		if( !upload )
		{
			downloadSchedule = true;			
		}
	}
	
	@Override
	public void Run() 
	{
		// The branch order sets priority: the one-time warning first, then a download, and only
		// after that an upload.
		if (!ApplicationData.GetDefine(activity, "EP_ICS_ENABLED").equals("Disabled"))
    	{
			String username = ApplicationData.GetUsername(activity, "urn:norbera:udent:ics");
			if( warningMsgDisplayed == false && ApplicationData.GetDefine(activity, "EP_ICS_ENABLED").equals("Remote") && username.length() == 0 && !username.equals("not set") )
			{
				Warning(activity, "Would you like to download your schedule? Schedule login is intended for use on a single mobile device and, once synchronized, will overwrite changes made through the website and other devices.");
				warningMsgDisplayed = true;
			}
			else if( (downloadSchedule == true || slave == true) )
			{
				// When the user has cancelled credentials, nothing happens here. The upload branch
				// is not tried as a fallback, because this branch was already chosen.
				if( icsLoginDialog.CancelledCredentials() == false )
				{
					if( icsLoginDialog.NoCredentials() )
	    			{
						icsLoginDialog.Show();
	    			}
	    			else
	    			{
	    				DownloadICS();
	    			}
				}
	    	}	
	    	else if( upload == true )
			{
	    		UploadICS();
			}
    	}
	}

	/**
	 * Needs an online device, the feature enabled, and credentials that were not cancelled. The
	 * result arrives later through HttpPostFileReceived or HttpPostFileReceivedError.
	 */
	private boolean DownloadICS()
	{
		if( progressBar != null )
		{
			progressBar.dismiss();
		}
	    
		if (!ApplicationData.GetDefine(activity, "EP_ICS_ENABLED").equals("Disabled") && ApplicationData.isOnline(activity) 
				&& icsLoginDialog.CancelledCredentials() == false )
    	{
			if( progressBar != null )
			{
				progressBar.dismiss();
			}			
			
			//execute a post method.
		    String url_text = ApplicationData.GetDefine(activity, "EP_ICS_DOWNLOAD_URL"); 
		    icsPostDownload  = new HttpPostFileDownload(url_text, "urn:norbera:udent:ics", this);
		    // When EP_ANDROID_URL_ENCODE is "true", the request is sent without multipart
		    // encoding.
		    if (ApplicationData.GetDefine(activity, "EP_ANDROID_URL_ENCODE").equals("true")) icsPostDownload.SetUseMultipart(false);
		    if (icsPostDownload.Request(url_text, activity, "urn:norbera:udent:ics"))
			{
				Log.i("DayScheduleActivity", "Schedule Updating");
			}
			else
			{
				Log.i("DayScheduleActivity", "Unable to update Schedule");
			}
		}
	    return false;
	}
	
	/**
	 * Serialises the local agenda and profile, under the ICS username, into iCalendar text and
	 * posts it under the form name "ics". It stops and logs if the text or the upload URL is
	 * empty. The result arrives through HttpPostFileSent or HttpPostFileSentError.
	 */
	public boolean UploadICS()
	{
		if( progressBar != null )
		{
			progressBar.dismiss();
		}
	    
		if (!ApplicationData.GetDefine(activity, "EP_ICS_ENABLED").equals("Disabled"))
    	{
			if( progressBar != null )
			{
				progressBar.dismiss();
			}
			AgendaTable agenda_table = (AgendaTable) ApplicationData.GetTable(activity, "agenda");
			if (ical == null)
			{
				ical = new iCal();
			}
			String org_name = ApplicationData.GetDefine(activity, "EP_ORG_NAME");
			String project_name = ApplicationData.GetDefine(activity, "EP_PROJECT_NAME");
			String ics = ical.CreateICS_FromSchedule(activity, ApplicationData.GetUserProfile(), agenda_table, ApplicationData.GetUsername(activity, "urn:norbera:udent:ics"), org_name, project_name, false);
			if (ics != null && !ics.equals(""))
			{
				String upload_url_text = ApplicationData.GetDefine(activity, "EP_ICS_UPLOAD_URL");
				if( upload_url_text != null && !upload_url_text.equals("") )
				{
					//execute a post method.
					icsPostUpload  = new HttpPostFileUpload(upload_url_text, "urn:norbera:udent:ics", ics, "ics", this);
					Toast.makeText(activity, "Updating Schedule on Server ...", Toast.LENGTH_SHORT).show();
					if (icsPostUpload.Request(upload_url_text, activity, "urn:norbera:udent:ics"))
					{
						Log.i("DayScheduleActivity", "Schedule Updating: \n" + ics);
					}
					else
					{
						Log.i("DayScheduleActivity", "Unable to update Schedule");
					}
				}
				else
				{
					Log.e("DayScheduleActivity", "Invalid ICS Upload URL");
				}
			}
			else
			{
				Log.e("DayScheduleActivity", "CreateICS_FromSchedule data invalid");
			}
		}
    	return true;
	}

	/**
	 * Merges downloaded text into the agenda table. In slave mode it first puts each profile
	 * schedule id into session_instances, and then removes from the profile every id still in the
	 * map after ical.ReadICS returns. For example, ids {a, b} with only b left in the map means b
	 * is removed. The log line reports the map size after reading, not before.
	 */
	public boolean ReadICS( String downloaded_ics)
	{
		AgendaTable agenda_table = (AgendaTable) ApplicationData.GetTable(activity, "agenda");
		if (ical == null)
		{
			ical = new iCal();
		}
		
		Map<String, String> session_instances = new HashMap<String, String>();
		if( ApplicationData.GetDefine(activity, "EP_ICS_MODE").equals("Slave") )
		{
			ArrayList<String> agenda_instances = new ArrayList<String>();
			ApplicationData.GetUserProfile(activity).GetFieldArrayFromType("agenda", "schedule", agenda_instances);
			for( int i = 0; i < agenda_instances.size(); ++i )
			{
				session_instances.put(agenda_instances.get(i), agenda_instances.get(i));
			}
		}

		boolean read = ical.ReadICS(downloaded_ics, ApplicationData.GetUserProfile(), agenda_table, session_instances);
		Log.i("DayScheduleActivity", "Added " + session_instances.size() + " session items from ICS");
		if( read )
		{
			if( session_instances.size() > 0 )
			{
				if( ApplicationData.GetDefine(activity, "EP_ICS_MODE").equals("Slave")  )
				{
					Log.i("DayScheduleActivity", "ICS Slave Mode: removing sessions that are not on server");
					Iterator<Map.Entry<String, String>> iterator = session_instances.entrySet().iterator();
					while (iterator.hasNext()) 
					{
				        Map.Entry<String,String> pairs = iterator.next();
				        ApplicationData.GetUserProfile(activity).Remove("agenda", "schedule", pairs.getKey());
				        // Removing through the iterator keeps the loop valid while the map
				        // shrinks, and leaves the map empty afterwards.
				        iterator.remove(); // avoids a ConcurrentModificationException
				    }	
				}
			}
			else
			{
				Log.i("IcsManager", "Empty ICS file received: "+ downloaded_ics);
			}
		}
		
		return read;
	}
	
	@Override
	public void HttpPostFileUsernameCancel() 
	{
		if( progressBar != null )
		{
			progressBar.dismiss();
		}
	}
	
	@Override
	public void HttpPostFileReceived(String data) 
	{
		if( ReadICS( data) == true )
		{
			Toast.makeText(activity, "Schedule Received ...", Toast.LENGTH_SHORT).show();
			
			if( ApplicationData.GetDefine(activity, "EP_ICS_MODE").equals("Slave") )
			{			
				Log.i("DayScheduleActivity", "Read ICS Successfully, not sending new ICS (Slave Mode)");
				icsMgrhandler.IcsManagerUpdated(true);
			}
			else
			{
				// Cleared before dispatch, so later Runs on any instance go straight to upload.
				downloadSchedule = false;
				Message msg = new Message();
		    	msg.what = 10;
		    	downloadSuccessHandler.dispatchMessage(msg);
				Log.i("DayScheduleActivity", "Read ICS Successfully, sending msg to send new ICS");
			}
		}
		else
		{
			Log.i("DayScheduleActivity", "Unable to read downloaded ICS: " + data);
		}

		if( progressBar != null )
		{
			progressBar.dismiss();
		}
	}
	
	/**
	 * Every download error code is shown as an invalid login. The handler is told the update
	 * failed, and the login dialog reopens so that LoginOk can retry through Run.
	 */
	@Override
	public void HttpPostFileReceivedError(int responseCode) 
	{
		Toast.makeText(activity, "Invalid login!", Toast.LENGTH_SHORT).show();
		Log.e("DayScheduleActivity", "Schedule error downloading");
		if( progressBar != null )
		{
			progressBar.dismiss();
		}
		
		icsMgrhandler.IcsManagerUpdated(false);
		//Display login dialog
		icsLoginDialog.Show();
	}
	
	@Override
	public void HttpPostFileSent() 
	{
		Log.i("DayScheduleActivity", "Schedule successfully sent");
		
		if( progressBar != null )
		{
			progressBar.dismiss();
		}
	}
	 
	@Override
	public void HttpPostFileSentError(int responseCode) 
	{
		Log.e("DayScheduleActivity", "Schedule error sending");
		
		if( progressBar != null )
		{
			progressBar.dismiss();
		}
	}

	/**
	 * Cancelling does nothing here. The dialog's own cancelled state is what stops later
	 * downloads.
	 */
	@Override
	public void LoginCancel() {
	}
	@Override
	public void LoginOk(String username, String password) {
		Run();					
	}

	@Override
	public void HttpPostFileDisplayLogin(String login_identifier) 
	{
		icsLoginDialog.Show();		
	}
}
