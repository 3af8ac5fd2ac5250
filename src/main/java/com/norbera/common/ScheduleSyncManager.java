/*
 * Syncs the user's agenda "schedule" selections with a remote server. Run checks the
 * EP_ICS_ENABLED define and, in "Remote" mode with no stored username, shows a warning once;
 * otherwise it calls Sync. Sync builds an XML of local changes made since the stored local ts and
 * posts it through HttpPostFileUpload. The server's reply comes back in HttpPostFileReceived,
 * which applies each "store" or "remove" item to the user profile. If the reply reports no error,
 * it saves both the server's lastTs and the local ts captured during the build, so the field
 * lastLocalTs links each build to the next reply.
 */
package com.norbera.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class ScheduleSyncManager extends RemoteScheduleManager implements HttpPostFileHandler, LoginDialogHandler {
    /**
     * Lower bound that a reply's parsed lastTs must exceed before its items are applied; a missing
     * or unparseable value gives 0 and is rejected.
     */
    static final long TS_2000 = 946706400;
    /**
     * Set by BuildOutputXml and saved by HttpPostFileReceived only after a reply without error, so
     * after a failed sync the stored local ts is unchanged and the next build queries from the
     * same cutoff.
     */
    String lastLocalTs;
    /**
     * Static, so it is shared by every instance in the process and the warning is shown at most
     * once per process.
     */
    static private boolean warningMsgDisplayed = false;
    LoginDialog icsLoginDialog = null;
    ProgressDialog progressBar = null;
    IcsManagerHandler icsMgrhandler = null;
    
    private HttpPostFileUpload scheduleSyncPostUpload = null;

    /**
     * Constructor method to initialize this object.
     * @param parentActivity
     * @param icsManagerHandler
     */
    public ScheduleSyncManager(Activity parentActivity, IcsManagerHandler icsManagerHandler){
        super(parentActivity);
        this.activity = parentActivity;
        this.icsMgrhandler = icsManagerHandler;
        // The dialog reports back to this object through LoginOk and LoginCancel, using the same
        // login identifier as the upload.
        icsLoginDialog = new LoginDialog(parentActivity, this, "urn:norbera:udent:ics", 
                ApplicationData.GetDefine(parentActivity,"EP_ICS_USER_DLG_MSG"), "ep_addtoschedule");
    }

    public void Run(){
    	if(ApplicationData.GetDefine(activity, "EP_ICS_ENABLED").equals("Disabled"))
    		return;
    	
        String user = ApplicationData.GetUsername(activity, "urn:norbera:udent:ics");
        // Once LoginCancel has stored "not set", the username is no longer empty, so later calls
        // skip the warning and go straight to Sync.
        if(warningMsgDisplayed == false && ApplicationData.GetDefine(activity, "EP_ICS_ENABLED").equals("Remote") && 
                user.length() == 0 && !user.equals("not set")) {
            
            String message = "Would you like to download your schedule? Schedule login allows you to synchronize your event" +
                              " schedule between all your devices and your web based schedule organizer.";
            Warning(activity, message);
            warningMsgDisplayed = true;
        } else {
            // go sync!!
            Sync();
        }
    }
    
    public void Sync(){
        // package up local data
        UserProfile up = ApplicationData.GetUserProfile();
        String data = BuildOutputXml(activity, up);
        PostXmlData(data);
    }
    
    /**
     * Returns the server ts from the last reply without error, or "0" when none is stored; it
     * becomes the outgoing header's lastTs.
     */
    public String GetLastTs(){
    	String val;
    	val = ApplicationData.GetSettingString("urn:norbera:all:schedulesync:ts:val", activity);
    	if (val != null && val.length() != 0)
    		return val;
    	return "0";
    }
    
    // Set to local ts (ie ts of local db) at time of Post (for local->remote tx))
    // But can first retrieve this local ts at time of Build
    public String GetLastLocalTs(){
    	String val;
    	// A null or empty setting falls back to "0", which is then passed as the cutoff to the
    	// profile's change query.
    	val = ApplicationData.GetSettingString("urn:norbera:all:schedulesync:tslocal:val", activity);
    	if (val != null) {
    		if (val.length() != 0)
    			return val;
    	}
    	return "0";
    }
    
    public void SetLastTs(String ts){
    	ApplicationData.SetSettingString("urn:norbera:all:schedulesync:ts:val", ts, activity);
    }
    
    public void SetLastLocalTs(String ts){
    	ApplicationData.SetSettingString("urn:norbera:all:schedulesync:tslocal:val", ts, activity);
    }
    
    // Builds the sync xml from the schedule changes made since the last local ts
    public String BuildOutputXml(Context context, UserProfile userProfile){
    	String lastTs = GetLastTs();
    	
    	String confid = ApplicationData.GetDefine(activity, "EP_PROJECT_NAME");
        String path = ApplicationData.GetLocalPath("schedulesync.xml", ApplicationData.GetCurrentConfid(null));
        ScheduleSyncXml scheduleSyncXml = new ScheduleSyncXml(path);
    	
        scheduleSyncXml.Create();
        // Current UTC time in seconds, sent as the header's ts.
        String curTs = String.valueOf(EPUtility.GetUTCTimeInSec(activity));
        scheduleSyncXml.SetHeader(confid, curTs, lastTs);
        
        ArrayList<String> idList = new ArrayList<String>();
        ArrayList<String> operList = new ArrayList<String>();
        ArrayList<String> tsList = new ArrayList<String>();

        // Fills three parallel lists, where index i in each describes the same change. If any
        // changes are found, the last entry's ts is kept as lastLocalTs; if none are found, the
        // stored value is kept, so saving it later changes nothing.
        int num = userProfile.GetFieldArrayFromTypeWithOperAndTs("agenda", "schedule", idList, operList, tsList, GetLastLocalTs());

        // Stored as the last local ts once the server response is processed without error
        if (num > 0)
        	lastLocalTs = tsList.get(num-1);
        else
        	lastLocalTs = GetLastLocalTs();

        // Argument order is ts, oper, id, matching ScheduleSyncXml.AddItem.
        for(int idx=0; idx<num; idx++)
            scheduleSyncXml.AddItem(tsList.get(idx), operList.get(idx), idList.get(idx));
        
        return(scheduleSyncXml.GetXmlAsString());
    }
    
    /**
     * Always returns true; whether the upload worked is reported later through the HttpPostFile
     * callbacks.
     */
    public boolean PostXmlData(String data){
        if (progressBar != null) {
        	progressBar.dismiss();
        }
        
        // When ICS is "Disabled", nothing is posted.
        if(!ApplicationData.GetDefine(this.activity, "EP_ICS_ENABLED").equals("Disabled")) {
	        if (progressBar!=null) {
	            progressBar.dismiss();
	        }
	        
	        // can't upload empty schedule
	        if(data == null || data.equals("")){
	            Log.e("DayScheduleActivity", "ScheduleXml data invalid");
	        } else {
	            String url = ApplicationData.GetDefine(this.activity, "EP_ICS_UPLOAD_URL");
	            // If the host is localhost:port, use the magic IP emulator address
	            url = url.replace("localhost", "10.0.2.2");
	                
	            if (url==null || url.equals("")) {
	                Log.e("DayScheduleActivity", "Invalid Upload URL");
	            } else {
	                // This object is the handler, so the reply goes to HttpPostFileReceived and
	                // failures go to the error callbacks.
	                scheduleSyncPostUpload = new HttpPostFileUpload(url, "urn:norbera:udent:ics", data, "schedulesync", this);
	                if( scheduleSyncPostUpload.Request(url, this.activity, "urn:norbera:udent:ics")) {                
	                    Log.i("DayScheduleActivity", "Schedule Updating: \n" + data);
	                } else {
	                    Log.i("DayScheduleActivity", "Unable to update Schedule");
	                }
	            }
	        }
        }
        return true;
    }
    
    /**
     * Adds the id under agenda/schedule with trigger "0"; the id is passed both as the value and
     * as the last argument.
     */
    void AddItem(String val, String oper, String ts) {
        UserProfile up = ApplicationData.GetUserProfile();
        up.Add("agenda", "schedule", val, "0", ts, oper, val);
    	
    }
    
    /**
     * Removes the schedule item with the given id.
     */
    void RemoveItem(String val, String ts) {
    	// Call remove with field,trigger,ts
        UserProfile up = ApplicationData.GetUserProfile();
        up.Remove("agenda", "schedule", val, "0", ts);
    }
    
    /**
     * Applies a server reply. It parses the bytes, and only if the confid matches the current one
     * and lastTs exceeds TS_2000 does it apply each item. It then notifies the IcsManagerHandler.
     */
    public void HttpPostFileReceived(String loginXml) {
        String confid = ApplicationData.GetCurrentConfid(null);
        InputStream is = null;
        try {
            is = new ByteArrayInputStream(loginXml.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
                Log.e("ScheduleSync", "UnsupportedEncodingException: " + e.getLocalizedMessage());
        }
            
        String path = "/data/data/"+activity.getPackageName()+"/files/userprofile.xml";
        ScheduleSyncXml scheduleSyncXml = new ScheduleSyncXml(path);
        if(scheduleSyncXml.parseXmlFileValid(is)) {
            Toast.makeText(activity, "Updating Schedule on Server ...", Toast.LENGTH_SHORT).show();
            boolean operationOccurred = false;
            Log.i("ScheduleSync", "Log: " + scheduleSyncXml.GetComment());
    		// Any reply that parses as valid marks the user as logged in, even when the confid or
    		// ts checks below fail.
    		SetLoggedIn(activity, true);

    		// endpoint returns ts as string, so parse into integer
    		long lastTs = 0;
    		try {
    		// A non-numeric lastTs leaves 0, which fails the TS_2000 check below.
    		lastTs = Integer.parseInt(scheduleSyncXml.GetLastTS());
    		} catch (NumberFormatException e) {
    			e.getLocalizedMessage();
    		}
            if (confid.equals(scheduleSyncXml.GetConfid()) && lastTs > TS_2000) {
            	int num = scheduleSyncXml.GetNumSubItems(0);
            	Log.i("ScheduleSync", "Number items: "+num);
            	for (int idx=0; idx < num; idx++) {
            		String oper = scheduleSyncXml.GetItemOper(idx);
            		String ts = scheduleSyncXml.GetItemTs(idx);
            		String _id = scheduleSyncXml.GetItemId(idx);
            		// Items with an empty id are skipped, and opers other than "remove" or "store"
            		// are ignored.
            		if (_id.length() > 0) {
            			if (oper.equals("remove")) {
            				Log.i("ScheduleSync", "****************************************");
            				Log.i("ScheduleSync", "RemoveItem: "+_id);
            				Log.i("ScheduleSync", "****************************************");
                    		RemoveItem(_id, ts);
            				operationOccurred = true;
            			} else if (oper.equals("store")) {
            				Log.i("ScheduleSync", "****************************************");
            				Log.i("ScheduleSync", "AddItem: "+_id);
            				Log.i("ScheduleSync", "****************************************");
                    		AddItem(_id, oper, ts);
            				operationOccurred = true;
            			}
            		}
            	}
            	// Only update the stored ts values if the server reports no error
            	if (scheduleSyncXml.GetError().equals("false")) {
            		// The server's lastTs becomes the next header's lastTs, and the ts from the
            		// latest build becomes the next query cutoff.
            		this.SetLastTs(scheduleSyncXml.GetLastTS());
            		this.SetLastLocalTs(this.lastLocalTs);	// Use latest ts as of time of post
            	}
            } else {
            	Log.e("ScheduleSync", "Invalid ScheduleSync Received " + "confid="+scheduleSyncXml.GetConfid()+" ts="+lastTs);
            }
            // Called on every valid parse, including a confid or ts mismatch, with true only if at
            // least one item was applied.
            icsMgrhandler.IcsManagerUpdated(operationOccurred);
        }else{
        	Log.i("ScheduleSync", "UserProfileXml Empty");
        }
    }

    public void HttpPostFileUsernameCancel() {
    	if(progressBar != null)
    		progressBar.dismiss();
    }

    public void HttpPostFileSent() {
    	Log.i("DayScheduleActivity", "Schedule successfully sent");
        if (progressBar!=null)
            progressBar.dismiss();
	}
	public void HttpPostFileSentError(int responseCode) {
		// A 401 reopens the login dialog so the user can retry; any other code just reports the
		// error.
		if ( responseCode == HttpURLConnection.HTTP_UNAUTHORIZED ) {
		    Toast.makeText(activity, "Invalid login, please try again.", Toast.LENGTH_LONG).show();
		    icsLoginDialog.Show();
		} else {
            Toast.makeText(activity, "Error connecting to the server", Toast.LENGTH_SHORT).show();
            Log.e("DayScheduleActivity", "Schedule error sending");
            if (progressBar != null)
                progressBar.dismiss();
		}
	}

    public void HttpPostFileDisplayLogin(String login_identifier) {
        icsLoginDialog.Show();
    }

    /**
     * Storing "not set" makes the username non-empty, so Run no longer shows the warning.
     */
    public void LoginCancel() {
        // set "not set" so they aren't asked again
        String user = "not set";
        ApplicationData.SetUsername(activity, "urn:norbera:udent:ics", user);
        
    }

    /**
     * user and pass are not used here; Sync rebuilds and reposts the changes.
     */
    public void LoginOk(String user, String pass) {
        Sync();
    }

	/**
	 * Any receive error reopens the login dialog, whatever the response code.
	 */
	public void HttpPostFileReceivedError(int responseCode) {
		icsLoginDialog.Show();
        Toast.makeText(activity, "Error in connection to server", Toast.LENGTH_LONG).show();
	}

}
