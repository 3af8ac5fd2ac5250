/*
 * Reads and writes iCalendar text for a user's session schedule. Each event's UID joins
 * organization, conference, session id and user with underscores before an "@", and the readers
 * split that UID and take the third field as the session id. ReadICS adds each session it finds to
 * the user profile's agenda schedule and strikes it from a caller's map. CreateICS_FromSchedule
 * goes the other way, placing one entry per scheduled session between the header and footer
 * writers.
 */
package com.norbera.common;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

public class iCal {

	/**
	 * Linear scan that returns the first index whose id equals session_id, or -1 when it is absent
	 * or the list is empty.
	 */
	public int GetSessionIndex(ArrayList<String> sessions,
			String session_id) {
		
		int ret, i, cnt;
		
		ret = -1;
		
		cnt = sessions.size();
		for (i = 0; i < cnt; i++) {
			if (sessions.get(i).equals(session_id)) {
				ret = i;
				break;
			}
				
		}
		
		return(ret);
		
	}

	/**
	 * Counts UIDs whose text up to the next "@" splits into exactly four underscore fields:
	 * "UID:org_conf_S42_bob@host" gives ["UID:org","conf","S42","bob"] and is counted. The search
	 * resumes at that "@". If none follows, start stays put, indexOf returns the same position,
	 * and the pos == lastPos test ends the loop. Because lastPos starts at 0, a UID at the very
	 * start of data is not counted.
	 */
	public int ValidICS(String data) {
		int cnt = 0;
		int pos;
		int endPos;
		int start;
		int lastPos;
		
		start = 0;
		lastPos = 0;
		
		pos = data.indexOf("UID:", start);
		while(pos != lastPos) {
			if (pos == -1)
				break;
			endPos = data.indexOf("@", pos);
			if (endPos != -1) {
				if (pos < endPos) {
					Log.i("iCal", "endPos: "+ endPos);
					String phraseUID = data.substring(pos, endPos);
					String[] split_phraseUID = phraseUID.split("_");
					if (split_phraseUID.length == 4) {
						String session_id;
						session_id = split_phraseUID[2];
						Log.i("iCal", "ValidICS: "+session_id);
						cnt++;
					}
					start = endPos;
				}
			}
			
			lastPos = pos;
			pos = data.indexOf("UID:", start);
		}		
		return (cnt);
	}
	
	public boolean ReadICS(String data, UserProfile userProfile, AgendaTable agendaTable, Map<String, String> mapStoreSessions ) {
		boolean ret = false;
		
		// Only text starting with the calendar header is parsed, and then the result is true
		// however many UIDs matched; four or more fields are accepted here, unlike ValidICS.
		if (data.startsWith("BEGIN:VCALENDAR")) {
			int pos;
			int endPos;
			int start;
			int lastPos;
			
			// parse UIDs of the form UID:<org>_<conf>_<session id>_<user>@<host>
			
			start = 0;
			lastPos = 0;
			int cnt = 0;
			pos = data.indexOf("UID:", start);
			
			while(pos != lastPos) {
				if (pos == -1)
					break;
				endPos = data.indexOf("@", pos);
				if (endPos != -1) {
					if (pos < endPos) {
						String uid = data.substring(pos, endPos);
						String[] split_uid = uid.split("_");
						if (split_uid.length >= 4) {
							String session_id;
							boolean add = false;
							session_id = split_uid[2];
									// A session already in the profile counts as found but is not
									// added again, so the log below reports it as unable to add.
									if (userProfile.ItemExists("agenda", "schedule", session_id) == false) {
										if (userProfile.Add("agenda", "schedule", session_id, "0", "store", session_id)) {
											add = true;
											cnt++;
										}
									} else
										cnt++;
							// Removed whether or not it was added, so afterwards the map holds
							// only sessions absent from this calendar.
							if (mapStoreSessions != null)
								mapStoreSessions.remove(session_id);
							if (add == true)
								Log.i("iCal", "Added session: "+session_id);
							else
								Log.i("iCal", "Unable to add session: "+session_id);
						}
						start = endPos;
					}
				}
				
				lastPos = pos;
				pos = data.indexOf("UID:", start);
			}		
			ret = true;
		} else
			Log.e("iCal", "Invalid ICS file received: "+data);

		return(ret);
	}
	
	String WriteICS_Header(String version, String orgname) {
		String data = "";
		
		data = "BEGIN:VCALENDAR\n";
		data += "VERSION:2.0\n";
		data += "PRODID:-//" + orgname + "/NORBERA//EN\n";
		
		return(data);
	}
	
	String WriteICS_Entry(String orgname,
		 	String session_id,
		 	String confname, 
		 	String user, 
		 	String timestamp,
		 	String timestart, 
		 	String timeend, 
		 	String speakername,
		 	String speakeremail,
		 	String summary,
		 	String description) {
		
		String data = "";
		
		data += "BEGIN:VEVENT\n";
		// The UID ends at the "@"; the readers take field 2 as the session id, which holds only
		// when the organization and conference names contain no underscore.
		data += "UID:"+orgname+"_"+confname+"_"+session_id+"_"+user+"@calendar-host.example\n";
		// Each optional property is written only for a non-empty value; the timestamp also brings
		// CATEGORIES and STATUS, and the description brings CLASS:PRIVATE.
		if (timestamp.equals("") == false) {
			data += "CATEGORIES:MEETING\n";
			data += "STATUS:CONFIRMED\n";
			data += "DTSTAMP:" + timestamp + "\n";
		}
		if (speakername.equals("") == false)
			data += "ORGANIZER;CN=" + speakername + ":MAILTO:" + speakeremail + "\n";
		if (timestart.equals("") == false)
			data += "DTSTART:" + timestart + "\n";
		if (timeend.equals("") == false)
			data += "DTEND:" + timeend + "\n";
		if (summary.equals("") == false)
			data += "SUMMARY:" + summary + "\n";
		if (description.equals("") == false) {
			// Line breaks become a literal backslash followed by n, so the description stays on a
			// single line.
			description=description.replace("\n", "\\n");
			data += "DESCRIPTION:" + description + "\n";
			data += "CLASS:PRIVATE\n" ;
		}
		
		data += "END:VEVENT\n";
		
		return(data);
	}
	
	String WriteICS_Footer() {
		// Has no trailing newline, unlike every other line written.
		return("END:VCALENDAR");
	}
	
	public String CreateICS_FromSchedule(Context ctx, UserProfile userProfile, AgendaTable agendaTable, String username, String organization, String conference, boolean storeInAgenda) {
		
		String data = "";
		ArrayList<String> sessions = new ArrayList<String>();
		int sessionCnt = userProfile.GetFieldArrayFromType("agenda", "schedule", sessions);
		String orgname = organization;
		String session_id = "";
		String confname = conference;
		// With no scheduled sessions the result is an empty string, not an empty calendar.
		if (sessionCnt == 0)
			data = "";
		else {
			data = WriteICS_Header("2", orgname);
			String currentTimeStamp = "";
			String timeStart = "";
			String timeEnd = "";
			
			for (int i = 0; i < sessionCnt; i++) {
				AgendaData agendaData = new AgendaData();
				session_id = sessions.get(i);
				// With storeInAgenda, sessions missing from agendaTable are skipped. Found ones
				// get the date plus 24-hour start and stop times, converted to UTC, the first
				// speaker as organizer name with an empty email, and the title and description.
				// Otherwise each entry carries only its UID.
				if (storeInAgenda) {
					if (agendaTable.GetTableData(session_id, agendaData)) {
						String date = agendaData.GetDate();

						timeStart = date + " " + EPUtility.TsiTo24HourTimeNoSec(agendaData.GetStartInt());
						timeEnd = date + " " + EPUtility.TsiTo24HourTimeNoSec(agendaData.GetStopInt());
						
						String speaker_id = agendaData.GetSpeaker(0);
						
						currentTimeStamp = EPUtility.GetCurrentDate2(ctx) + " " + EPUtility.GetCurrentTime(ctx);
						String timeStampUTC = EPUtility.GetUTCFromDateTime2(ctx, currentTimeStamp);
						String timeStartUTC = EPUtility.GetUTCFromDateTime2(ctx, timeStart);
						String timeEndUTC = EPUtility.GetUTCFromDateTime2(ctx, timeEnd);
						data += WriteICS_Entry(orgname, session_id, confname, username, timeStampUTC, timeStartUTC, timeEndUTC, speaker_id, "", agendaData.GetTitle(), agendaData.GetDesc());
					}
				} else {
						currentTimeStamp = "";
						timeStart = "";
						timeEnd = "";
						data += WriteICS_Entry(orgname, session_id, confname, username, currentTimeStamp, timeStart, timeEnd, "", "", "", "");
				}
				
			}
			data += WriteICS_Footer();
			Log.i("iCal", data);
		}
		return(data);
	}
}
