/*
 * Builds an HTML email report of the user's saved notes and likes, grouped into tables for
 * sessions, speakers, members, exhibitors, slides and contacts. The constructor swaps the default
 * section headings for titles from the app layout. email() clears its parallel lists, fills each
 * group from the user profile through GetLikesAndNotes, looks each entry up in its data table, and
 * writes headers, rows and columns into the one shared Email builder. GetEmail returns the built
 * text, so it is meaningful only after email(context) has run.
 */
package com.norbera.common;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class EmailNotes implements NorbeRaLaunchFactoryHandler {
	
    
    String uid = "";      
	/**
	 * Single builder shared by email(), which writes into it, and GetEmail(), which reads the
	 * result out.
	 */
	Email email = new Email(); 

	protected Activity activity = null;
	
	/**
	 * Default section headings used in each table title; the constructor overwrites any whose
	 * activity appears in the layout.
	 */
	private String sessionsTitle     = "Sessions";
	private String speakersTitle     = "Speakers";
	private String exhibitorsTitle   = "Exhibitors";
	private String slidesTitle       = "Slides";
	private String contactsTitle     = "Contacts";	
	private String membersTitle      = "Attendees";	
    
	/**
	 * Parallel lists, three per group: the note, uid and like lists are appended together by
	 * GetLikesAndNotes, so index i in each refers to the same uid. The media group also has
	 * slidesIndexList for slide indexes. email() clears them all on each run.
	 */
	private ArrayList<String>  sessionList   = new ArrayList<String> ();
	private ArrayList<String>  sessionUidList   = new ArrayList<String> ();
	private ArrayList<String>  sessionLikeList   = new ArrayList<String> ();
	private ArrayList<String>  speakerList   = new ArrayList<String> ();
	private ArrayList<String>  speakerUidList   = new ArrayList<String> ();
	private ArrayList<String>  speakerLikeList   = new ArrayList<String> ();
	private ArrayList<String>  memberList   = new ArrayList<String> ();
	private ArrayList<String>  memberUidList   = new ArrayList<String> ();
	private ArrayList<String>  memberLikeList   = new ArrayList<String> ();
	private ArrayList<String>  exhibitorList   = new ArrayList<String> ();
	private ArrayList<String>  exhibitorUidList   = new ArrayList<String> ();
	private ArrayList<String>  exhibitorLikeList   = new ArrayList<String> ();
	private ArrayList<String>  slidesList   = new ArrayList<String> ();
	private ArrayList<String>  slidesUidList   = new ArrayList<String> ();
	private ArrayList<String>  slidesLikeList   = new ArrayList<String> ();
	private ArrayList<String>  slidesIndexList   = new ArrayList<String> ();
    
    
    /**
     * If there is no layout XML, the defaults stay. Layout activities map to headings as follows:
     * "Expo" to exhibitors, "Media" to slides and "AgendaCategories" to sessions; the other three
     * match by name. If two layout items share an activity, the later title wins.
     */
    public EmailNotes(Activity activity) {
    	this.activity = activity;
    	
    	LayoutXml layoutXml = ApplicationData.GetLayoutXml(activity);
    	
    	if (layoutXml != null) {
    		DefinesLayout layout = layoutXml.GetLayout();
    		
    		int totalTabs = layout.GetNumLayoutItems();
    		
    		for (int idx = 0; idx < totalTabs; idx++) {
    			String activityStr = layout.GetLayoutActivity(idx);
    			
    			if (activityStr.equals("Expo")) {
    				exhibitorsTitle = layout.GetLayoutTitle(idx);
    			}
    			else if (activityStr.equals("Speakers")) {
    				speakersTitle = layout.GetLayoutTitle(idx);
    			}
    			else if (activityStr.equals("Media")) {
    				slidesTitle = layout.GetLayoutTitle(idx);
    			}
    			else if (activityStr.equals("Members")) {
    				membersTitle = layout.GetLayoutTitle(idx);
    			}
    			else if (activityStr.equals("AgendaCategories")) {
    				sessionsTitle = layout.GetLayoutTitle(idx);
    			}
    			else if (activityStr.equals("Contacts")) {
    				contactsTitle = layout.GetLayoutTitle(idx);
    			}
    		}
    	}
    }
    
    /**
     * Asks the user profile which ids in table have a "note" or "like" item, then appends that
     * uid's note value and like value to noteList and likeList. Each list gets exactly one entry
     * per uid, "" when the item is missing. When idxList is non-null, it also receives the index
     * of every note item found.
     */
    public void GetLikesAndNotes (String table, ArrayList<String> noteList,  
    							  ArrayList<String> uidList, ArrayList<String> likeList,
    							  ArrayList<String> idxList) {

    	ArrayList<String> typeList = new ArrayList<String> ();
    	
    	typeList.add("note");
    	typeList.add("like");
    	
	    // Fills uidList, and idxList when one is given; the loop below walks whatever uidList now
	    // holds.
	    ApplicationData.GetUserProfile().FindItemsByTypesWithDistinctId(table, typeList, uidList, idxList);						
	    
	    for (int idx = 0; idx < uidList.size(); idx++) {
	    	UserProfileItem item = ApplicationData.GetUserProfile().GetItem(table, "note", uidList.get(idx));
	    	
	    	if (idxList != null && item != null) {
	    		idxList.add(item.GetIdx());
	    	}
	    	
	 	    // Appending "" for a missing note or like keeps noteList and likeList the same length
	 	    // as uidList. Every later loop indexes all three with the same idx.
	 	    if (item != null) {
		    	noteList.add(item.GetVal());
	 	    } else {
	 	    	noteList.add("");
	 	    }
	 	    
	    	item = ApplicationData.GetUserProfile().GetItem(table, "like", uidList.get(idx));
	    	
	 	    if (item != null) {
		    	likeList.add(item.GetVal());
	 	    } else {
	 	    	likeList.add("");
	 	    }
	    }
    }

    /**
     * Order: clear the lists, gather the five profile groups, log the counts, start the email,
     * emit one table per non-empty group, then finish. Because everything is rebuilt from the
     * profile, calling it twice gives the same lists rather than doubled ones.
     */
    public void email(Context context) {
	
    	// GetLikesAndNotes only appends, so without these clears a second call would add every
    	// entry a second time.
    	sessionList.clear();
    	sessionUidList.clear();
    	sessionLikeList.clear();
    	speakerList.clear();
    	speakerUidList.clear();
    	speakerLikeList.clear();
    	memberList.clear();
    	memberUidList.clear();
    	memberLikeList.clear();
    	exhibitorList.clear();
    	exhibitorUidList.clear();
    	exhibitorLikeList.clear();
    	slidesList.clear();
    	slidesUidList.clear();
    	slidesLikeList.clear();
    	slidesIndexList.clear();
    	
    	// Contacts come from the contacts XML, not the user profile; the code uses it below
    	// without a null check.
    	ContactsXml contactsXml = ApplicationData.GetContactsXml(context);
    	
	    GetLikesAndNotes("agenda", sessionList, sessionUidList, sessionLikeList, null);						
	    GetLikesAndNotes("speakers", speakerList, speakerUidList, speakerLikeList, null);						
	    GetLikesAndNotes("members", memberList, memberUidList, memberLikeList, null);						
	    GetLikesAndNotes("exhibitors", exhibitorList, exhibitorUidList, exhibitorLikeList, null);						
	    GetLikesAndNotes("media", slidesList, slidesUidList, slidesLikeList, slidesIndexList);						

	    Log.i("EmailNotesActivity", "Session   Notes: " + sessionList.size());
	    Log.i("EmailNotesActivity", "Speaker   Notes: " + speakerList.size());
	    Log.i("EmailNotesActivity", "Member    Notes: " + memberList.size());
	    Log.i("EmailNotesActivity", "Exhibitor Notes: " + exhibitorList.size());
	    Log.i("EmailNotesActivity", "Slide     Notes: " + slidesList.size());
	    Log.i("EmailNotesActivity", "Contacts  Notes: " + contactsXml.GetNumSubItems(0));
	    
	    for (int idx = 0; idx < slidesList.size(); idx++) {
		    Log.i("EmailNotesActivity", "Slide     Index: " + slidesIndexList.get(idx));
	    }

	    // The report title is the EP_EMAIL_REPORT_TITLE define followed by ": ".
	    email.InitEmail(ApplicationData.GetDefine(context, "EP_EMAIL_REPORT_TITLE") + ": ");
	    
	    if (sessionList.size() > 0) {
	    	
	    	// Each section heading is its title plus localized string 145, for example "Sessions "
	    	// plus that string.
	    	email.InitTable(sessionsTitle + " " + EPLocal.GetString(145));
	    	
			// Session Table
			int num = sessionList.size();
			
			for (int idx = 0; idx < num; idx++) {
				String s_uid    = sessionUidList.get(idx);
				// The note text shown is read again through GetNote with index "0"; sessionList
				// itself only decides whether the table appears and how many rows to try.
				String s_note   = NotesViewActivity.GetNote(context, "agenda", "note", s_uid, "0");
				String s_like   = sessionLikeList.get(idx);
				
				AgendaTable tab = (AgendaTable) ApplicationData.GetTable(context, "agenda");
				AgendaData  data = new AgendaData ();
				
	            // An id that has no record in the agenda table produces no header and no row.
	            if (tab.GetTableData(s_uid, data)) {
	            	String title = data.GetTitle();
	            	
	            	// A like counts only when its value is the string "true". The "" used for a
	            	// missing like adds no star. "&#9733" is an HTML numeric reference to a star
	            	// character.
	            	if (s_like.equals("true")) {
	              	  title += " ";
	              	  title += "&#9733";
	            	}
	          
                    // The list is pre-filled with one empty SpeakerData per speaker of the
                    // session, so GetListFromIds has objects to fill and the cast below holds.
                    int numSpeakers = data.GetNumSpeaker();
                    
        			SpeakerTable speakerTab = (SpeakerTable) ApplicationData.GetTable(context, "speakers");
        			// It holds one SpeakerData per speaker id, which the cast below relies on.
        			ArrayList<TableData> sessionSpeakerList  = new ArrayList<TableData> ();
        			
        			for (int idx2 = 0; idx2 < numSpeakers; idx2++) {
        				sessionSpeakerList.add(new SpeakerData ());
        			}

        			// Names are joined with a trailing space each, so two speakers "Ann Lee" and
        			// "Bo Kim" give "Ann Lee Bo Kim ".
        			String speakerName = "";
                    
		        	speakerTab.GetListFromIds(data.GetSpeaker(), sessionSpeakerList, false);
		        	
		        	for (int idx2 = 0; idx2 < sessionSpeakerList.size(); idx2++) {
		                SpeakerData speaker  = (SpeakerData) sessionSpeakerList.get(idx2);            		
		        		speakerName += speaker.GetName();
		        		speakerName += " ";
		        	}

	            	// Header shows the title, with a star if liked, then the speakers' names as
	            	// its third part.
	            	email.PushTableHeader(title, "", speakerName);
	            	// The note is escaped by Replacer, so newlines become <br/> and angle brackets
	            	// show as text.
	            	email.PushRow(Replacer(s_note));
		        }
			}
			
			email.FinishTable();
	    }
		
	    if (speakerList.size() > 0) {
	    	
	    	email.InitTable(speakersTitle + " " + EPLocal.GetString(145));
	    	
			// Speaker Table
			int num = speakerList.size();
			
			for (int idx = 0; idx < num; idx++) {
				String s_uid    = speakerUidList.get(idx);
				String s_note   = NotesViewActivity.GetNote(context, "speakers", "note", s_uid, "0");
				String s_like   = speakerLikeList.get(idx);
				
				// If the speakers table is unavailable, every entry is skipped quietly.
				SpeakerTable  speakerTab = (SpeakerTable) ApplicationData.GetTable(context, "speakers");
				
				if (speakerTab != null) {
					SpeakerData speaker = new SpeakerData ();

					if (speakerTab.GetTableData(s_uid, speaker)) {
		            	String name = "";
		            	
		            	name += speaker.GetFirstName();
		            	name += " ";
		            	name += speaker.GetLastName();
		            			            	
		            	String title = speaker.GetTitle();
		            	String url   = speaker.GetURL();
		            	String s_email   = speaker.GetEmail();

		            	String image = speaker.GetImage();
			            
		            	if (image.equals("")) {
			            	image = ApplicationData.GetDefine(context, "ROOT_DOMAIN");
			            	image += "doc/common/images/tab_contacts_sta_b.png";
		            	}
		            	
		            	if (s_like.equals("true")) {
		            		name += " ";
		            		name += "&#9733";
		            	}
		            	
		            	// Header is the full name, with a star if liked, followed by the speaker's
		            	// title.
		            	email.PushTableHeader(name, "", title);
		            	
		            	// URL and email rows are added only when non-empty, each as a link whose
		            	// text is the address itself.
		            	if (! url.equals("")) {
		            		String val = "URL: <a href=\"";
		            		val += url;
		            		val += "\">";
		            		val += url;
		            		val += "</a>";
		            		email.PushRow(val);
		            	}
		            	if (! s_email.equals("")) {
		            		String val = "Email: <a href=\"mailto:";
		            		val += s_email;
		            		val += "\">";
		            		val += s_email;
		            		val += "</a>";
		            		email.PushRow(val);
		            	}
		            	
		            	// StartColumn and EndColumn are always paired, even when the note is empty
		            	// and nothing is pushed between them.
		            	email.StartColumn();
		            	
		            	if (! s_note.equals("")) {
		            		String tmp = "<br/>" + Replacer(s_note);
		            		email.PushColumnString(tmp);
		            	}
		            	
		            	email.EndColumn();
		            }
				}
			}
			
			email.FinishTable();
	    }
		
	    if (memberList.size() > 0) {
	    	
	    	email.InitTable(membersTitle + " " + EPLocal.GetString(145));
	    	
			// Member Table
			int num = memberList.size();
			
			for (int idx = 0; idx < num; idx++) {
				String s_uid    = memberUidList.get(idx);
				String s_note   = NotesViewActivity.GetNote(context, "members", "note", s_uid, "0");
				String s_like   = memberLikeList.get(idx);
				
				// Members are read with the same SpeakerTable and SpeakerData types as speakers,
				// so their output has the same shape: name, title, links, note.
				SpeakerTable  memberTab = (SpeakerTable) ApplicationData.GetTable(context, "members");
				
				if (memberTab != null) {
					SpeakerData member = new SpeakerData ();

					if (memberTab.GetTableData(s_uid, member)) {
		            	String name = "";
		            	
		            	name += member.GetFirstName();
		            	name += " ";
		            	name += member.GetLastName();
		            			            	
		            	String title = member.GetTitle();
		            	String url   = member.GetURL();
		            	String s_email   = member.GetEmail();

		            	String image = member.GetImage();
			            
		            	if (image.equals("")) {
			            	image = ApplicationData.GetDefine(context, "ROOT_DOMAIN");
			            	image += "doc/common/images/tab_contacts_sta_b.png";
		            	}
		            	
		            	if (s_like.equals("true")) {
		            		name += " ";
		            		name += "&#9733";
		            	}
		            	
		            	email.PushTableHeader(name, "", title);
		            	
		            	if (! url.equals("")) {
		            		String val = "URL: <a href=\"";
		            		val += url;
		            		val += "\">";
		            		val += url;
		            		val += "</a>";
		            		email.PushRow(val);
		            	}
		            	if (! s_email.equals("")) {
		            		String val = "Email: <a href=\"mailto:";
		            		val += s_email;
		            		val += "\">";
		            		val += s_email;
		            		val += "</a>";
		            		email.PushRow(val);
		            	}
		            	
		            	email.StartColumn();
		            	
		            	if (! s_note.equals("")) {
		            		String tmp = "<br/>" + Replacer(s_note);
		            		email.PushColumnString(tmp);
		            	}
		            	
		            	email.EndColumn();
		            }
				}
			}
			
			email.FinishTable();
	    }
		
	    if (exhibitorList.size() > 0) {
	    	
	    	email.InitTable(exhibitorsTitle + " " + EPLocal.GetString(145));
	    	
			// Exhibitor Table
			int num = exhibitorList.size();
			
			for (int idx = 0; idx < num; idx++) {
				String s_uid    = exhibitorUidList.get(idx);
				String s_note   = NotesViewActivity.GetNote(context, "exhibitors", "note", s_uid, "0");
				String s_like   = exhibitorLikeList.get(idx);
				
				// Exhibitor records are fetched the same way; a missing table or record skips the
				// entry.
				ExhibitorsTable  exhibitorTab = (ExhibitorsTable) ApplicationData.GetTable(context, "exhibitors");
				
				if (exhibitorTab != null) {
					ExhibitorData exhibitor = new ExhibitorData ();
					
					if (exhibitorTab.GetTableData(s_uid, exhibitor)) {
		            	String title = exhibitor.GetTitle();
		            	String url   = exhibitor.GetURL();
		            	String s_email   = exhibitor.GetEmail();
		            	
		            	if (s_like.equals("true")) {
		              	  title += " ";
		              	  title += "&#9733";
		            	}
		            	
		            	// Exhibitor headers carry only the title, with a star if liked; the other
		            	// two parts are empty.
		            	email.PushTableHeader(title, "", "");
		            	
		            	if (! url.equals("")) {
		            		String val = "URL: <a href=\"";
		            		val += url;
		            		val += "\">";
		            		val += url;
		            		val += "</a>";
		            		email.PushRow(val);
		            	}
		            	if (! s_email.equals("")) {
		            		String val = "Email: <a href=\"mailto:";
		            		val += s_email;
		            		val += "\">";
		            		val += s_email;
		            		val += "</a>";
		            		email.PushRow(val);
		            	}
		            	
		            	email.StartColumn();
		            	
		            	if (! s_note.equals("")) {
		            		String tmp = "<br/>" + Replacer(s_note);
		            		email.PushColumnString(tmp);
		            	}
		            	
		            	email.EndColumn();
		            }
				}
			}
	    }

	    // A media item can have several slide notes. A header is pushed only when the uid differs
	    // from the previous entry, so uids A, A, B give two headers and three slide rows.
	    if (slidesList.size() > 0) {
	    	
	    	String last_uid = "";
	    	
	    	// Media Notes
	    	MediaData data = new MediaData ();
	    	// One MediaData is reused for every lookup; each GetTableData call fills it for the
	    	// current uid.
	    	MediaTable tab = (MediaTable) ApplicationData.GetTable(context, "media");
	    	
	    	email.InitTable(slidesTitle + " " + EPLocal.GetString(145));
	    	
	    	for (int idx = 0; idx < slidesList.size(); idx++) {
	    		
	    		String s_uid = slidesUidList.get(idx);
	    		// The note is looked up with the slide's own index, so each slide of a media item
	    		// has its own note.
	    		String s_note   = NotesViewActivity.GetNote(context, "media", "note", s_uid, slidesIndexList.get(idx));
	    		
				if (tab.GetTableData(s_uid, data)) {
					if (! last_uid.equals(s_uid)) {
						String name = data.GetName();
						
						if (slidesLikeList.get(idx).equals("true")) {
							name += " ";
							name += "&#9733";
						}
						
						String desc = data.GetDesc();
						
						email.PushTableHeader(name, "", desc);
						
						last_uid = s_uid;
					}
    		
					// Link to the slide image (slide numbers are 1-based)
					int i_index = Integer.parseInt(slidesIndexList.get(idx)) + 1;
					
					String s_icon = data.GetURL();
					s_icon += "/OEBPS/images/slide";
					s_icon += i_index;
					s_icon += ".png";
					
					String s_tmp = "<br/>" + Replacer(s_note);
					
					email.PushTableRow("", s_icon, "", ("Slide " + i_index), s_tmp, false);
				}
    			
        		// EndColumn runs on every pass, including passes where the media record was not
        		// found.
        		email.EndColumn();
	    	}
	    }

	    // The count comes from GetNumSubItems(0); the loop below starts at 1, so entry 0 is never
	    // printed.
	    if (contactsXml.GetNumSubItems(0) > 0) {
	    	
	    	email.InitTable(contactsTitle + " " + EPLocal.GetString(145));
	    	
	    	int numContacts = contactsXml.GetNumSubItems(0);
	    	
	    	// With a count of 1 the table gets its heading but no contact rows.
	    	if (numContacts > 1) {
	    		for (int idx = 1; idx < numContacts; idx++) {
	    			email.PushTableHeader(contactsXml.GetFirstName(idx) + " " + contactsXml.GetLastName(idx), "", "");
	    			// Each contact gets a name header, then one block with org, title, email,
	    			// phone, URL and note.
	    			email.PushTableContact(contactsXml.GetOrg(idx), contactsXml.GetTitle(idx), contactsXml.GetEmail(idx),
	    									contactsXml.GetPhone(idx), contactsXml.GetURL(idx), contactsXml.GetNote(idx));
	    		}
	    	}
	    	
        	email.EndColumn();
	    }

	    // This FinishTable runs after all sections, whichever tables were opened above.
	    email.FinishTable();
	    
	    // Once FinishEmail has run, GetEmail returns the finished report.
	    email.FinishEmail();
           
    }
    
    String GetEmail() {
    	return email.GetEmail();
    }

		
	/**
	 * Only these four substitutions are made. Order matters: "<" and ">" are escaped before "\n"
	 * becomes "<br/>", otherwise the inserted tag would be escaped too. For example, "a<b\nc"
	 * becomes "a&lt;b<br/>c".
	 */
	String Replacer(String s_note) {
		String tmp = s_note;
		
		tmp = tmp.replace("<", "&lt;");
		tmp = tmp.replace(">", "&gt;");
		tmp = tmp.replace("'", "&apos;");
		tmp = tmp.replace("\n", "<br/>");
		
		return tmp;
	}
}
