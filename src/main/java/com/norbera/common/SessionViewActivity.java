/*
 * Shows one agenda session as a single scrolling list whose rows are built on demand from the
 * session record and its linked speakers, organizations, sub-sessions and media.
 * BeforeActivityCreated looks up the session by the uid intent extra and fills the per-section
 * lists and counts. The Get*Pos helpers turn those counts into a fixed row order, and the list
 * callbacks map each position back to a section and an index, either to build that row or to open
 * its target. A row of handout buttons toggles schedule and like entries in the user profile,
 * opens notes, slides, maps and sharing, and syncs the remote schedule. Ad, download, speaker,
 * image and ICS callbacks refresh the whole list.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Random;

public class SessionViewActivity extends NorbeRaActivity implements DefinesListViewHandler, NorbeRaLaunchFactoryHandler, 
DefinesHandoutViewHandler, AdDataHandler, DefinesSpeakerViewHandler, DefinesImageViewHandler, DownloadLibraryHandler, IcsManagerHandler {

	// Table pointers
	AgendaData agendaData = new AgendaData();
	AgendaTable agendaTable = null;
	
	/**
	 * Each list is presized with empty records before a table lookup fills it; the media and
	 * sub-session lists are read at (region index - 1) because index 0 of those regions is a
	 * banner row.
	 */
	ArrayList <TableData> mediaDataList = new ArrayList <TableData> ();
	ArrayList <TableData> speakerDataList = new ArrayList <TableData> ();
	ArrayList <TableData> orgDataList = new ArrayList <TableData> ();
	ArrayList <TableData> subSessionDataList = new ArrayList <TableData> ();

	/**
	 * Row counts per section. numMedia and numSubSession include one banner row when nonzero, and
	 * numCategoryBanners is 1 for a top-level session and 2 for a child session.
	 */
	int numCategoryBanners = 0;
	int numSpeakers = 0;
	int numOrg = 0;
	int numMedia = 0;
	int numSubSession = 0;
	
	private static boolean scheduleCheck = true;
	/**
	 * Set once the ad image is already local or the first ad update has refreshed the list, so
	 * AdDataUpdate refreshes at most once.
	 */
	boolean adUpdated = false;
	
	/**
	 * Created lazily by the ad click handler; the ad row builder uses its own local AdData
	 * instead.
	 */
	AdData adData = null;
	
	/**
	 * Targets of the slides and mic buttons, filled by MediaIdForSession; foundXpub and
	 * foundBuyMedia record whether each one was found.
	 */
	MediaData xpubMediaData = null;
	MediaData buyMediaData = null;
	
	/**
	 * loc is set when the location row is built, and is then read by the handout row and by the
	 * map and near-me buttons.
	 */
	String loc = "";
	String locId = "";
	String mapName = "";
	/**
	 * Session id from the intent extra; it is also the key for this session's note, like and
	 * schedule entries in the user profile.
	 */
	String uid = "";
	/**
	 * Index of the ad that CreateAdView picked, so that a tap on the ad row opens that same ad's
	 * URL.
	 */
	int adIndex = 0;
	
	RemoteScheduleManager icsManager = null;

	/**
	 * Section labels returned by GetRegion; NumRegions is the count of the labels before it.
	 */
	private enum Region {
		AdRegion,
		BannerRegion,
		TitleRegion,
		LocationRegion,
		HandoutsRegion,
		SpeakerRegion,
		ExhibitorRegion,
		DescriptionRegion,
		SubSessionRegion,
		MediaRegion,
		UnknownRegion,
		
		NumRegions
	}
	
	boolean foundXpub = false;
	boolean foundBuyMedia = false;

	// Common column header.
	protected DefinesTitleButtonHeaderView resultsHeaderView = null;
	
	protected DefinesListView definesListView = null;

	// ListView Adapter
	private BaseAdapter listViewAdapter = null;
	View adView = null;

	/**
	 * Finds a media item of type mt among the session's media, writes it into outData, and returns
	 * true when one was found; in large-data mode it returns false without a lookup. outData is
	 * the only entry of a one-element list, so the table lookup fills it directly. The mediatype
	 * selector is set only for this query and cleared afterwards, so later queries on the media
	 * table are not filtered by it.
	 */
	boolean MediaIdForSession(String mt, MediaData outData) {
		if (ApplicationData.GetDefine(getBaseContext(), "EP_LARGE_DATA_MODE").equals("true")) {
			return false;
		}
		
		// Check if there exists media of the given type for this session
		ArrayList <TableData> tmpMediaDataList = new ArrayList <TableData> ();
		tmpMediaDataList.add(outData);
		MediaTable mediaTable = (MediaTable) ApplicationData.GetTable(this, "media");
		mediaTable.AddSelector("mediatype", mt);
		boolean retVal = false;
		if (mediaTable.GetListFromIds(agendaData.GetMedia(), tmpMediaDataList, true) > 0) {
			retVal = true;
		}
		mediaTable.ClearSelector("mediatype");
		return retVal;
	}
	
	/**
	 * Fills subSessionDataList and sets numSubSession and numCategoryBanners. A session with no
	 * parent id lists its children, ordered by title or by session number depending on
	 * EP_SUBSESSION_ORDERING. A child session instead shows its parent as the one entry under a
	 * banner, so both counts become 2. It runs at creation and again on each resume.
	 */
	protected void LoadSubSessionData() {
		Context ctx = getBaseContext();

		if (agendaData.GetParentId().equals("")) {
			subSessionDataList.clear();
			numCategoryBanners = 1;
			numSubSession = agendaData.GetNumSubSession();
			// Presizes the list with one extra slot, matching the banner row added to the count;
			// the real count comes from GetSubSessionList below.
			if (numSubSession > 0) {
				numSubSession++; // For Banner
			}

			for (int i = 0; i < numSubSession; i++) {
				subSessionDataList.add(new AgendaData());
			}
			
			// The parent and date selectors are cleared so the child query is not restricted by
			// them. Afterwards parent is set back to the empty value, while date stays cleared.
			agendaTable.ClearSelector("parent");
			agendaTable.ClearSelector("date");

			String secondaryOrdering;
			if (ApplicationData.GetDefine(ctx, "EP_SUBSESSION_ORDERING").equals("Title")) {
				secondaryOrdering = "title";
			}
			else {
				secondaryOrdering = "sessnum";
			}
			numSubSession = agendaTable.GetSubSessionList(agendaData.GetId(), secondaryOrdering, subSessionDataList);
			// Example: three child sessions give numSubSession 4, shown as a banner plus three
			// session rows.
			if (numSubSession > 0) {
				numSubSession++; // For Banner
			}
			agendaTable.AddSelector("parent", "");
		}
		else {
			subSessionDataList.clear();
			numCategoryBanners = 2;
			numSubSession = 2;
			subSessionDataList.add(new AgendaData());
			subSessionDataList.add(new AgendaData());
			// Index 0 holds the parent record. With numSubSession 2 the region shows the banner
			// and that one row, so index 1 is not displayed.
			agendaTable.GetTableData(agendaData.GetParentId(), (AgendaData) subSessionDataList.get(0));
		}

	}
	
	/**
	 * Left empty; the filter tap calls the static NorbeRaActivity.DidYouKnow directly.
	 */
	@Override
	public void CallDidYouKnow(Context ctx, int type) {
		
	}

	/**
	 * Loads all data before the views exist, and returns false when the session record cannot be
	 * read. Each related list is presized from the record's count, then the count is replaced by
	 * how many entries the table lookup returned. The media count gains one for its banner row
	 * only when media were found. Example: a record naming two media that both resolve gives
	 * numMedia 3, shown as a banner plus two media rows.
	 */
	@Override
	protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
		// Load session data
		agendaTable = (AgendaTable) ApplicationData.GetTable(this, "agenda");

		SpeakerTable speakerTable = (SpeakerTable) ApplicationData.GetTable(this, "speakers");
		MediaTable mediaTable = (MediaTable) ApplicationData.GetTable(this, "media");

		OrgTable orgTable = (OrgTable) ApplicationData.GetTable(this, "org");
		
		try {
			// If the extras are absent, the exception is logged and uid keeps its empty initial
			// value for the lookup below.
			uid = getIntent().getExtras().getString("uid");
		}
		catch (Exception e) {
			Log.e("SessinoViewActivity", "BeforeActivityCreated: " + e.getLocalizedMessage());
		}
		
		if (!agendaTable.GetTableData(uid, agendaData)) {
			Log.e("SessionViewActivity", "Unable to get agenda data");
			return false;
		}
				
		numSpeakers = agendaData.GetNumSpeaker();
		for (int i = 0; i < numSpeakers; i++) {
			speakerDataList.add(new SpeakerData());
		}
		numSpeakers = speakerTable.GetListFromIds(agendaData.GetSpeaker(), speakerDataList, false);
		
		numOrg = agendaData.GetNumOrg();
		for (int i = 0; i < numOrg; i++) {
			orgDataList.add(new OrgData());
		}
		numOrg = orgTable.GetListFromIds(agendaData.GetOrg(), orgDataList, false);
		
		LoadSubSessionData();
		
		numMedia = agendaData.GetNumMedia();
		if (numMedia > 0) {
			numMedia++;
		}
		for (int i = 0; i < numMedia; i++) {
			mediaDataList.add(new MediaData());
		}
		numMedia = mediaTable.GetListFromIds(agendaData.GetMedia(), mediaDataList, false);
		if (numMedia > 0)
			numMedia++;
		
		// These lookups decide whether the slides and mic buttons are enabled.
		xpubMediaData = new MediaData();
		if (MediaIdForSession("xpub", xpubMediaData)) {
			foundXpub = true;
		}
		
		buyMediaData = new MediaData();
		if (MediaIdForSession("ext/html", buyMediaData)) {
			foundBuyMedia = true;
		}
		
		// Set here because the schedule button calls icsManager with no null check.
		icsManager = ApplicationData.GetRemoteScheduleManager(this, this, true);

		return true;
	}
	
	@Override
	protected boolean BuildActivityAfterViewsCreated() {
		return true;
	}
	
	@Override
	protected boolean HasHandler() {
		return true;
	}

	/**
	 * Takes the list view supplied by the base class, makes this activity its row source, and
	 * returns a new linear view that holds a title header above it; the wrapper is returned in
	 * place of the list view.
	 */
	@Override
	protected DefinesView SetHandler(DefinesView v) {
		Context ctx = getBaseContext();

		// Results
		definesListView = (DefinesListView) v;
		definesListView.SetHandler(this);
		// Create layout
		DefinesLinearView dLinearMain = new DefinesLinearView(ctx, false);
		dLinearMain.SetWidthWrap(false);
		// Create header.
		resultsHeaderView = new DefinesTitleButtonHeaderView(this, this, IsRoot());
		resultsHeaderView.SetText(EPLocal.GetString(105));

		dLinearMain.AddDefinesView(resultsHeaderView, ctx);
		dLinearMain.AddDefinesView(definesListView, ctx);
				
		return dLinearMain;
	}
	
	/**
	 * Only the filter and home tags are handled; taps with any other tag are ignored here.
	 */
	@Override
	public void onClick(View v) {
		Context ctx = getBaseContext();

		if (v.getTag().equals("results:filter")) {
			// Filter button pressed
			NorbeRaActivity.DidYouKnow(ctx, "FilterClick", EPLocal.GetString(207));
			OnFilterClick();
		}
		else if (v.getTag().equals("HomeButton")) {
			super.onClick(v);
		}
	}

	// Handle filter click
	public void OnFilterClick() {
		Context ctx = getBaseContext();

		// Clear date selector.  Use all dates when filtering.
		agendaTable.ClearSelector("date");
		
		// The filter screen is reached through an application-wide URN, and the agenda table's
		// loaded data is cleared after the launch call.
		String filterUrn = ApplicationData.Get(ctx).EP_SESSION_FILTER_URN;
		NorbeRaLaunchFactory.LaunchURN(this, filterUrn, this);
		agendaTable.ClearTableData();
	}
	
	// Create Ad
	public View CreateAdView(
		Context ctx,
		AdXml adXml) {
		
		// Check if ad data was returned
		if (adXml != null) {
			// Get the image
			int numAds = adXml.GetNumSubItems(0);
			Random generator = new Random(); 
			// Only sub-items of element 0 are treated as ads. With more than one, a random index
			// picks which to show, and the choice is kept in adIndex for the click handler.
			if (numAds > 0) {
				// Pick and initialize our ad index.
				if (numAds > 1) {
					adIndex = generator.nextInt(numAds);
				}
				else {
					adIndex = 0;
				}
				NorbeRaElement imgElement = adXml.GetElement(0, adIndex);
				if (imgElement != null) {
					String url = "";
					if (imgElement.GetSubElement("URL") != null) {
						url = imgElement.GetSubElement("URL").GetAttribute("s");
					}
					String imgName = imgElement.GetSubElement("Img").GetAttribute("s");
					String color = imgElement.GetSubElement("Img").GetAttribute("c");
					String wstr = imgElement.GetSubElement("Img").GetAttribute("w");
					String hstr = imgElement.GetSubElement("Img").GetAttribute("h");
					// The background color defaults to white and is parsed only from a value
					// starting with '#'; a value that Color.parseColor rejects also falls back to
					// white.
					int c = Color.WHITE;
					Log.i("SessionViewActivity", "Color: " + color + "    Ad: " + imgElement.GetSubElement("Img").GetAttribute("s"));
					if ((color != null) && (!color.equals("")) && (color.startsWith("#"))) {
						try {
							c = Color.parseColor(color);
						}
						catch (IllegalArgumentException e) {
							Log.i("ApplicationData", "IllegalArgumentException: " + e.getLocalizedMessage());
							c = Color.WHITE;
						}
					}	
					
					// The ad size defaults to 320 by 80 and is replaced only when both width and
					// height are given.
					int w = 320;
					int h = 80;
					if ((wstr != null) && (!wstr.equals("")) && (hstr != null) && (!hstr.equals(""))) {
						// Width/Height was defined
						w = Integer.parseInt(wstr);
						h = Integer.parseInt(hstr);
					}
					
					DownloadLibrary imageLibrary = ApplicationData.Get(ctx).GetImageLibrary(ctx);
					DownloadLibraryItem item = imageLibrary.GetItem(imgName);
					// An image that is already stored locally needs no later download, so
					// adUpdated is set and AdDataUpdate will not refresh the list again.
					if (item != null) {
						if (item.GetLocal()) {
							adUpdated = true;
						}
					}
					
					return NorbeRaViewFactory.CreateAdCell(this, imgName, url, c, w, h, true);
				}
			}
		}
		
		// Missing ad data, or a list with no ads, yields an empty placeholder view.
		return new View(ctx);
		
	}
			
	// Number of session cells
	@Override
	public int NumDefinesListViewItems() {
		// Total row count from the layout helpers; see GetNumSessionCells.
		return GetNumSessionCells();
	}

	// View for each session cell.
	@Override
	public View DefinesListViewItemView(View convertView, int position) {
		// Each position is tested against the section ranges and a fresh view is built for that
		// section; convertView is not reused.
		View retVal = null;
		
		Context ctx = getBaseContext();

		if (CategoryPos(position)) {
			// With two category banners (a child session), row 0 is the sub-session title banner
			// and row 1 is the session's category banner, colored by GetCategoryColor.
			if ((numCategoryBanners > 1) && (GetCategoryPos(position) == 0)) {
				String subsession_title = ApplicationData.Get(ctx).EP_SUBSESSION_TITLE;
				DefinesCategoryBannerView subBannerView = new DefinesCategoryBannerView(this, subsession_title, "#1D2321", "#FFFFFF");
				retVal = subBannerView.BuildView(ctx);
			}
			else {
				Log.i("SessionViewActivity", "Category Cell: " + position);
				
				String category = agendaData.GetCategory();
				// A session with no category gets an empty view in its banner row.
				if ((category != null) && (!category.equals(""))) {
					String color = "";
					CategoriesXml categoriesXml = ApplicationData.GetCategoriesXml(ctx);
					color = categoriesXml.GetCategoryColor(category);

					bannerView = new DefinesCategoryBannerView(ctx, category, color, "#FFFFFF");
					Log.i("SessionViewActivity", "    Banner     : " + category);
					retVal = bannerView.BuildView(ctx);
				}
				else {
					retVal = new View(ctx);
				}
			}
		}
		else if (AdPos(position)) {
			Log.i("SessionViewActivity", "Ad Cell: " + position);
			// This local AdData hides the field of the same name. Each build of the ad row sends a
			// new request to the domain plus the AD_URL define, then renders whatever ad data is
			// already available.
			AdData adData = new AdData(ctx, this);
			String AD_URL = ApplicationData.Get(ctx).GetDomain(ctx);
			AD_URL += ApplicationData.GetDefine(ctx, "AD_URL");
			adData.Request(AD_URL);
			retVal = CreateAdView(this, AdData.GetAdXml(ctx, adData));
		}
		else if (TitlePos(position)) {
			Log.i("SessionViewActivity", "Title Cell: " + position);
			titleView = new DefinesTitleView(ctx);
			Log.i("SessionViewActivity", "    Title     : " + agendaData.GetTitle());

			titleView.SetTitle(agendaData.GetTitle());
			titleView.SetGravity(Gravity.LEFT);

			retVal = titleView.BuildView(ctx);
		}
		else if (LocationPos(position)) {
			Log.i("SessionViewActivity", "Location Cell: " + position);

			locationView = new DefinesTimeLocCellView(ctx);

			String time = EPUtility.GetLocalizedTime2(ctx, agendaData.GetStart());
			String timeEnd = EPUtility.GetLocalizedTime2(ctx, agendaData.GetStop());  
			String date = EPUtility.GetLocalizedLongDate2(ctx, agendaData.GetDate());
			loc = agendaData.GetLocation();
			String ses = agendaData.GetSessionNum();
			Log.i("SessionViewActivity", "    Time Start: " + time);
			Log.i("SessionViewActivity", "    Time End  : " + timeEnd);
			Log.i("SessionViewActivity", "    Date      : " + date);
			Log.i("SessionViewActivity", "    Location  : " + loc);
			Log.i("SessionViewActivity", "    Session   : " + ses);

			locationView.SetParameters(time, timeEnd, date, loc, ses);
			
			retVal = locationView.BuildView(ctx);
		}
		else if (SpeakerPos(position)) {
			Log.i("SessionViewActivity", "Speaker Cell: " + position);
			// Speaker rows start right after the handouts row. For example, with speakers starting
			// at position 5, position 6 is speaker index 1.
			int idx = GetSpeakerIndex(position);
			SpeakerData speakerData = (SpeakerData) speakerDataList.get(idx);

			DefinesSpeakerView speakerView = new DefinesSpeakerView(ctx, this);
			
			String first = speakerData.GetFirstName();
			String last = speakerData.GetLastName();
			String title = speakerData.GetTitle();
			String org = speakerData.GetOrg();
			String img = speakerData.GetImage();
			boolean bNote = false;
			// The note icon shows only for a non-empty profile note; the like icon shows when a
			// like entry exists.
			UserProfileItem item = ApplicationData.GetUserProfile().GetItem("speakers", "note", speakerData.GetId());
			if (item != null) {
				if (!item.GetVal().equals("")) {
					bNote = true;
				}
				else {
					bNote = false;
				}
			}
			boolean bLike = ApplicationData.GetUserProfile().ItemExists("speakers", "like", speakerData.GetId());
			
			speakerView.SetIconImage(img);
			speakerView.SetParameters(first, last, title, org, bNote, bLike);

			View view = speakerView.BuildView(ctx);
			retVal = speakerView.BuildViewFromTags(ctx, view);
		}
		else if (SubSessionPos(position)) {
			Log.i("SessionViewActivity", "SubSession Cell: " + position);
			
			// SUBSESSION
			if (GetSubSessionIndex(position) == 0) {
				String bannerMsg;
				if (agendaData.GetParentId().equals("")) {
					bannerMsg = ApplicationData.Get(ctx).EP_SUBSESSION_TITLE + "s";
				}
				else {
					bannerMsg = EPLocal.GetString(208);
				}
				retVal = NorbeRaViewFactory.CreateIconBannerCellView(ctx, "nav_clock", bannerMsg);
			}
			else {
				// Region index 0 is the banner, so region index k shows list entry k - 1.
				int idx = GetSubSessionIndex(position) - 1;
				AgendaData adat = (AgendaData) subSessionDataList.get(idx);
				retVal = NorbeRaViewFactory.CreateSessionCellView(this, adat);
			}
		}
		else if (ExhibitorPos(position)) {
			Log.i("SessionViewActivity", "Exhibitor Cell: " + position);
			int idx = GetExhibitorIndex(position);
			OrgData orgData = (OrgData) orgDataList.get(idx);

			boolean bNote = false;
			UserProfileItem item = ApplicationData.GetUserProfile().GetItem("exhibitors", "note", orgData.GetId());
			if (item != null) {
				if (!item.GetVal().equals("")) {
					bNote = true;
				}
				else {
					bNote = false;
				}
			}
			boolean bLike = ApplicationData.GetUserProfile().ItemExists("exhibitors", "like", orgData.GetId());
			
			retVal = NorbeRaViewFactory.CreateExhibitorPreviewView(this, this, orgData.GetImage(), orgData.GetTitle(), orgData.GetLocation(), bNote, bLike);
		}
		else if (HandoutsPos(position)) {
			Log.i("SessionViewActivity", "Handout Cell: " + position);
			handoutView = new DefinesHandoutView(ctx, this);
			
			// The schedule, like and notes buttons get state 1 when the profile already holds that
			// entry for uid, and state 0 otherwise.
			if (!ApplicationData.Get(ctx).EP_HIDE_SCHEDULE_BUTTON) {
				if (ScheduleSessionExists(uid)) {
					handoutView.AddSchedule(ctx, true, 1);
				}
				else {
					handoutView.AddSchedule(ctx, true, 0);
				}
			}
			
			if (!ApplicationData.Get(ctx).EP_HIDE_ALL_LIKE_HANDOUTS) {
				if (LikeExists(uid)) {
					handoutView.AddLike(ctx, true, 1);
				}
				else {
					handoutView.AddLike(ctx, true, 0);
				}
			}

			String val = NoteGet(uid);
			
			if (val.equals("")) {
				handoutView.AddNotes(ctx, true, 0);
			}
			else {
				handoutView.AddNotes(ctx, true, 1);
			}
			
			// Slides, map and near-me buttons that are unavailable are shown disabled, unless
			// EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE hides them.
			if (foundXpub) {
				handoutView.AddSlides(ctx, true);
			}
			else if (!ApplicationData.Get(ctx).EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE) {
				handoutView.AddSlides(ctx, false);
			}
			
			MapsData mapsData = new MapsData();
			MapsTable mapsTable = (MapsTable)ApplicationData.GetTable(this, "maps");
			// loc is the value stored when the location row was built; map and near-me need it to
			// be non-empty and found in the maps table.
			boolean foundMapLocation = mapsTable.GetTableData(loc, mapsData);
			
			if (!loc.equals("") && foundMapLocation) {
				handoutView.AddMap(ctx, true);
			}
			else if (!ApplicationData.Get(ctx).EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE) {
				handoutView.AddMap(ctx, false);
			}
			
			if (!ApplicationData.Get(ctx).EP_HIDE_NEAR_ME) {
				if (!loc.equals("") && foundMapLocation) {
					handoutView.AddNearMe(ctx, true);
				}
				else if (!ApplicationData.Get(ctx).EP_ALL_HANDOUTS_HIDE_WHEN_NOT_AVAILABLE) {
					handoutView.AddNearMe(ctx, false);
				}
			}

			// The mic button is offered only when the BUY_HANDOUT_OPTION_ENABLED define is the
			// text "true", and it is enabled only if ext/html media was found.
			String buyHandoutShow = ApplicationData.GetDefine(ctx, "BUY_HANDOUT_OPTION_ENABLED");
			if (buyHandoutShow.equals("true")) {
				if (foundBuyMedia) {
					handoutView.AddMic(ctx, true);
				}
				else {
					handoutView.AddMic(ctx, false);
				}
			}

			String shareHandoutShow = ApplicationData.GetDefine(ctx, "SHARE_HANDOUT_OPTION_ENABLED");
			if (shareHandoutShow.equals("true")) {
				handoutView.AddShare(ctx, true, 0);
			}
			
			retVal = handoutView.BuildView(ctx);
		}
		else if (DescriptionPos(position)) {
			Log.i("SessionViewActivity", "Description Cell: " + position);
			descriptionView = new DefinesDescriptionView(ctx);
			Log.i("SessionViewActivity", "    Description : " + agendaData.GetDesc());

			descriptionView.SetDescription(agendaData.GetDesc());

			retVal = descriptionView.BuildView(ctx);
		}
		else if (MediaPos(position)) {
			if (GetMediaIndex(position) == 0) {
				// Banner
				String bannerMsg = EPLocal.GetString(59);
				retVal = NorbeRaViewFactory.CreateIconBannerCellView(ctx, "nav_media", bannerMsg);
			}
			else {
				// Media region index 0 is the banner, so region index i shows mediaDataList entry
				// i - 1.
				MediaData mediaData = ((MediaData)mediaDataList.get(GetMediaIndex(position) - 1));
				Log.i("SessionViewActivity", "Media Cell: " + position + " " + mediaData.GetName());
				retVal = NorbeRaViewFactory.CreateMediaCell(this, mediaData, true, null);
			}
		}  
		else {
			retVal = new View(ctx);
		}
		
		return retVal;
	}

	// Handle a tap on a session cell.
	@Override
	public void DefinesListViewOnItemClick(View v, int position) {
		// Maps the tapped position to the same sections the row builder uses. Title, location,
		// handouts, description and banner rows do nothing here.
		Context ctx = getBaseContext();

		if (AdPos(position)) {
			if (adData == null) {
				adData = new AdData(ctx, this);
			}
			// Reads the ad data through the adData field, created on first tap, and opens the URL
			// of the ad at adIndex, the one CreateAdView chose. An ad without a URL does nothing.
			AdXml adXml = AdData.GetAdXml(ctx, adData);
			if (adXml != null) {
				NorbeRaElement imgElement = adXml.GetElement(0, adIndex);
				if (imgElement != null) {
					NorbeRaElement urlElement = imgElement.GetSubElement("URL");
					if (urlElement != null) {
						String url = imgElement.GetSubElement("URL").GetAttribute("s");
						NorbeRaLaunchFactory.LaunchWebViewActivity(this, ctx, url, this);
					}
				}
			}
		}
		else if (SpeakerPos(position)) {
			SpeakerData speakerData = (SpeakerData) speakerDataList.get(GetSpeakerIndex(position));
			NorbeRaLaunchFactory.LaunchSpeakerViewActivity(this, ctx, speakerData.GetId(), this);
		}
		else if (ExhibitorPos(position)) {
			OrgData orgData = (OrgData) orgDataList.get(GetExhibitorIndex(position));
			NorbeRaLaunchFactory.LaunchExhibitorViewActivity(this, ctx, orgData.GetId(), this);
		}
		else if (MediaPos(position)) {
			int idx = GetMediaIndex(position);
			// Index 0 is the banner
			if (idx != 0) {
				NorbeRaLaunchFactory.LaunchMediaItem(this, (MediaData) mediaDataList.get(idx - 1), this);
			}
		}
		else if (SubSessionPos(position)) {
			int idx = GetSubSessionIndex(position);
			// Index 0 is the banner
			if (idx != 0) {
				AgendaData adat = (AgendaData) subSessionDataList.get(idx - 1);
				NorbeRaLaunchFactory.LaunchSessionViewActivity(this, ctx, adat.GetId(), this);
			}
		}
	}
      
	/**
	 * Row layout, with each start derived from the one before it: category banners from row 0,
	 * then ad, title, location, handouts, speakers, exhibitors, description, sub-sessions and
	 * media. Example with one category banner, two speakers, one organization, no sub-sessions and
	 * numMedia 3: ad 1, title 2, location 3, handouts 4, speakers 5-6, exhibitor 7, description 8,
	 * media 9-11, for a total of 12 rows.
	 */
	public int GetCategoryPos(int idx)
	{ 
		int offset = 0;
		return idx + offset;
	}

	public int GetAdPos()
	{ 
		return GetCategoryPos(0) + numCategoryBanners;
	}

	public int GetTitlePos()
	{ 
		return GetAdPos() + 1;
	}

	public int GetLocationPos()
	{ 
		return GetTitlePos() + 1;
	}

	public int GetHandoutsPos()
	{ 
		return GetLocationPos() + 1;
	}

	public int GetSpeakerPos(int idx)
	{ 
		int offset = GetHandoutsPos();
		return offset + 1 + idx;
	}

	public int GetExhibitorPos(int idx)
	{ 
		int offset = GetSpeakerPos(0);
		return numSpeakers + offset + idx;
	}

	public int GetDescriptionPos()
	{ 
		return GetExhibitorPos(0) + numOrg;
	}
		
	public int GetSubSessionPos(int idx)
	{ 
		int offset = GetDescriptionPos();
		return offset + 1 + idx;
	}
		
	public int GetMediaPos(int idx)
	{ 
		int offset = GetSubSessionPos(0);

		return offset + numSubSession + idx;
	}
	
	public int GetNumSessionCells()
	{ 
		int offset = GetMediaPos(0);

		return offset + numMedia;
	}
	
	/**
	 * Each index helper subtracts its section's start, so its result is meaningful only after the
	 * matching *Pos test is true.
	 */
	public int GetSpeakerIndex(int pos) {
		return pos - GetSpeakerPos(0);
	}

	public int GetSubSessionIndex(int pos) {
		return pos - GetSubSessionPos(0);
	}

	public int GetExhibitorIndex(int pos) {
		return pos - GetExhibitorPos(0);
	}
		
	public int GetMediaIndex(int pos) {
		return pos - GetMediaPos(0);
	}
	
	/**
	 * Each section occupies the range from its start up to the next section's start, so a section
	 * with a zero count matches no position. MediaPos has no upper bound, so positions past the
	 * last row also count as media.
	 */
	public boolean CategoryPos(int pos) {
		return ((pos >= GetCategoryPos(0)) && (pos < GetAdPos()));
	}
	public boolean AdPos(int pos) {
		return (pos == GetAdPos());
	}
	public boolean TitlePos(int pos) {
		return (pos == GetTitlePos());
	}
	public boolean LocationPos(int pos) {
		return (pos == GetLocationPos());
	}
	public boolean HandoutsPos(int pos) {
		return (pos == GetHandoutsPos());
	}
	public boolean SpeakerPos(int pos) {
		return ((pos >= GetSpeakerPos(0)) && (pos < GetExhibitorPos(0)));
	}
	public boolean ExhibitorPos(int pos) {
		return ((pos >= GetExhibitorPos(0)) && (pos < GetDescriptionPos()));
	}
	public boolean DescriptionPos(int pos) {
		return (pos == GetDescriptionPos());
	}
	public boolean SubSessionPos(int pos) {
		return ((pos >= GetSubSessionPos(0)) && (pos < GetMediaPos(0)));
	}
	public boolean MediaPos(int pos) {
		return (pos >= GetMediaPos(0));
	}
	
	/**
	 * The sections are disjoint, so the test order here, which differs from the layout order, does
	 * not change the result.
	 */
	public Region GetRegion(int pos) {
		if (AdPos(pos)) {
			return Region.AdRegion;
		}
		else if (CategoryPos(pos)) {
			return Region.BannerRegion;
		}
		else if (TitlePos(pos)) {
			return Region.TitleRegion;
		}
		else if (LocationPos(pos)) {
			return Region.LocationRegion;
		}
		else if (SpeakerPos(pos)) {
			return Region.SpeakerRegion;
		}
		else if (SubSessionPos(pos)) {
			return Region.SubSessionRegion;
		}
		else if (ExhibitorPos(pos)) {
			return Region.ExhibitorRegion;
		}
		else if (HandoutsPos(pos)) {
			return Region.HandoutsRegion;
		}
		else if (DescriptionPos(pos)) {
			return Region.DescriptionRegion;
		}
		else if (MediaPos(pos)) {
			return Region.MediaRegion;
		}
		
		return Region.UnknownRegion;
	}
	
	// Category banner cell view
	DefinesCategoryBannerView bannerView = null;

	// Title cell view
	DefinesTitleView titleView = null;

	// Time and location cell view
	DefinesTimeLocCellView locationView = null;

	// Handout cell view
	DefinesHandoutView handoutView = null;

	// Description cell view
	DefinesDescriptionView descriptionView = null;

	/**
	 * Toggles the session's like. v is the current state, with 0 meaning off, and the return value
	 * is the new state. The return value flips even when the profile add or remove fails; the
	 * remote like or unlike operation is launched only when the profile change succeeded. pos is
	 * not used.
	 */
	public int OnHandoutButtonClickLike(int v, int pos) {
		int retVal = 0;
		// Initial retVal equal to current state.
		if (v == 0) {
			// 0 is off.
			// Add like.
			if (LikeAdd(uid)) {
				NorbeRaLaunchFactory.LaunchLikeOperation(this, getBaseContext(), uid, this);

			}
			retVal = 1;
		}
		else {
			// Delete Like
			if (LikeRemove(uid)) {
				NorbeRaLaunchFactory.LaunchUnLikeOperation(this, getBaseContext(), uid, this);
			}
			retVal = 0;
		}
		return retVal;
	}
	
	/**
	 * Toggles the schedule entry for uid and returns the resulting state, keeping the old state
	 * when the add or remove fails. The remote schedule sync runs after every toggle, whether or
	 * not it succeeded.
	 */
	private int OnHandoutButtonClickSchedule(int v, int pos) {
		int retVal = 0;
		
		if (v == 0) {
			// Initial state was off.
			boolean bAdd = ScheduleSessionAdd(uid);
			if (!bAdd) {
				Log.i("SessionViewActivity", "Unable to schedule session: " + uid);
				retVal = 0;
			}
			else {
				retVal = 1;
			}
		}
		else {
			// Initial state was on.
			boolean bDelete = ScheduleSessionRemove(uid);
			if (!bDelete) {
				Log.i("SessionViewActivity", "Unable to un-schedule session: " + uid);
				retVal = 1;
			}
			else {
				retVal = 0;
			}
		}
		
		// Sync the remote schedule
		icsManager.Run();

		return retVal;
	}

	/**
	 * Dispatches a handout button by its id. Only schedule and like return a new toggle state;
	 * every other id returns 0.
	 */
	@Override
	public int OnHandoutButtonClick(String id, int v, int pos) {
		Context ctx = getBaseContext();

		if (id.equals("notes")) {
			NorbeRaActivity.DidYouKnow(ctx, "LaunchNote", EPLocal.GetString(30));
			NorbeRaLaunchFactory.LaunchNotesActivity(this, getBaseContext(), "agenda", "note", uid, this);
		}
		else if (id.equals("slides")) {
			NorbeRaLaunchFactory.LaunchMediaItem(this, xpubMediaData, this);
		}
		else if (id.equals("mic")) {
			NorbeRaLaunchFactory.LaunchMediaItem(this, buyMediaData, this);
		}
		else if (id.equals("share")) {
			// Share
			String urn = "urn:norbera:all:";
			urn += "share:session:";
			// Add uid.
			uid = agendaData.GetId();
			urn += uid;
			NorbeRaLaunchFactory.LaunchURN(this, urn);
		}
		else if (id.equals("schedule")) {
			return OnHandoutButtonClickSchedule(v, pos);
		}
		else if (id.equals("like")) {
			return OnHandoutButtonClickLike(v, pos);
		}
		else if (id.equals("map")) {
			NorbeRaLaunchFactory.LaunchMapActivity(this, getBaseContext(), loc, this);
		}
		else if (id.equals("nearme")) {
			NorbeRaLaunchFactory.LaunchSessionsNearMeActivity(
				this, 
				getBaseContext(), 
				agendaData.GetDate(),
				agendaData.GetStart(),
				agendaData.GetStop(),
				loc);
		}
		else {
			Log.i("SessionViewActivity", "No handout button found");
		}
		return 0;
	}

	/**
	 * Profile entries are keyed by table "agenda", an entry type and the session uid; a note entry
	 * stores the uid as its value.
	 */
	public static boolean NoteAdd(String uid) {
		return ApplicationData.GetUserProfile().Add("agenda", "note", uid, "0", "store", uid);
	}

	public static boolean NoteRemove(String uid) {
		return ApplicationData.GetUserProfile().Remove("agenda", "note", uid);
	}
	
	/**
	 * Returns the stored note text, or an empty string when no entry exists; callers treat an
	 * empty string as no note.
	 */
	public static String NoteGet(String uid) {
		UserProfileItem item = ApplicationData.GetUserProfile().GetItem("agenda", "note", uid);
		if (item != null) {
			return item.GetVal();
		}
		else {
			return "";
		}
	}

	/**
	 * A like entry stores the value "true", but callers only test whether it exists.
	 */
	public static boolean LikeAdd(String uid) {
		return ApplicationData.GetUserProfile().Add("agenda", "like", uid, "0", "store", "true");
	}

	public static boolean LikeRemove(String uid) {
		return ApplicationData.GetUserProfile().Remove("agenda", "like", uid);
	}

	public static boolean LikeExists(String uid) {
		return ApplicationData.GetUserProfile().ItemExists("agenda", "like", uid);
	}

	/**
	 * Schedule entries store the uid as their value; ScheduleSessionExists sets the schedule
	 * button's initial state.
	 */
	public static boolean ScheduleSessionAdd(String uid) {
		return ApplicationData.GetUserProfile().Add("agenda", "schedule", uid, "0", "store", uid);
	}

	public static boolean ScheduleSessionRemove(String uid) {
		return ApplicationData.GetUserProfile().Remove("agenda", "schedule", uid);
	}

	public static boolean ScheduleSessionExists(String uid) {
		return ApplicationData.GetUserProfile().ItemExists("agenda", "schedule", uid);
	}

	@Override
	public void AdDataUpdate(Context ctx)
	{
		// Refreshes only on the first ad update; each rebuild of the ad row sends a new ad
		// request.
		if (!adUpdated) {
			GetListViewAdapter().notifyDataSetChanged();
			adUpdated = true;
		}
	}

	@Override
	public void AdDataUpdateFailed()
	{
		
	}
		
	/**
	 * Any speaker or image update refreshes every row, because rows are rebuilt rather than
	 * updated in place.
	 */
	@Override
	public void OnDefinesSpeakerViewUpdate(String requestId)
	{
		// Refresh all
		GetListViewAdapter().notifyDataSetChanged();
		
	}
	  
	@Override
	public void OnDefinesSpeakerViewUpdateFailed(String requestId)
	{
		
	}
  
	@Override
	public void OnDefinesImageViewUpdate(String requestId)
	{
		// Refresh all
		GetListViewAdapter().notifyDataSetChanged();
	}
	   
	@Override
	public void OnDefinesImageViewUpdateFailed(String requestId)
	{
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// icsManager is assigned by BeforeActivityCreated, which returns false for an unknown uid.
		if (icsManager != null)
			icsManager.onCreate();
	}
	
	@Override
	public BaseAdapter GetListViewAdapter() {
		// The adapter is created on first use and reused afterwards, so every refresh goes to the
		// same adapter.
		if (listViewAdapter == null) {
			listViewAdapter = new CustomViewAdapter(this);
		}
		return listViewAdapter;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Context ctx = getBaseContext();
		
		// The sub-session data can change while the page is in the background.
		// When the page resumes, reload it and refresh the list.
		LoadSubSessionData();
		
		// The sub-session count sets where the media rows start, so the list is refreshed right
		// after that count changes.
		GetListViewAdapter().notifyDataSetChanged();
		
		// reload indicator
		if (ApplicationData.Get(ctx).EP_ENABLE_SESSION_FILTERING) {
			// Filter OL, Clear, or BL
			if (agendaTable.GetSelectorValue("metaid1").equals("") && agendaTable.GetSelectorValue("metaid2").equals("")) {
				// All (or blank)
				if (resultsHeaderView != null) {
					// The plain filter icon is used when both metaid selectors are empty, and the
					// filter-on icon otherwise; the header is skipped when SetHandler has not
					// created it.
					resultsHeaderView.SetImg(ctx, "menuab_filter_xml", "R1");
				}
			}
			else {
				if (resultsHeaderView != null) {
					resultsHeaderView.SetImg(ctx, "menuab_filteron_xml", "R1");
				}
			}
		}
		
	}
	
	@Override
	public void onStop() {
		// Repeats onResume's filter icon update.
		super.onStop();
		Context ctx = getBaseContext();
		
		// reload indicator
		if (ApplicationData.Get(ctx).EP_ENABLE_SESSION_FILTERING) {
			// Filter OL, Clear, or BL
			if (agendaTable.GetSelectorValue("metaid1").equals("") && agendaTable.GetSelectorValue("metaid2").equals("")) {
				// All (or blank)
				if (resultsHeaderView != null) {
					resultsHeaderView.SetImg(ctx, "menuab_filter_xml", "R1");
				}
			}
			else {
				if (resultsHeaderView != null) {
					resultsHeaderView.SetImg(ctx, "menuab_filteron_xml", "R1");
				}
			}
		}
	}

	@Override
	public void DownloadLibraryUpdate(String requestId) {
		// Redraw media
		GetListViewAdapter().notifyDataSetChanged();
	}

	/**
	 * The progress, failure and authentication callbacks below are left empty.
	 */
	@Override
	public void DownloadLibraryUpdatePercent(String requestId, int percent) {
		
	}

	@Override
	public void DownloadLibraryUpdateFailed(String requestId) {
		
	}

	@Override
	public void DownloadLibraryAuthenticationError(String requestId) {
		
	}
	
	// Called by the ICS manager; refresh the list when its data was replaced.
	@Override
	public void IcsManagerUpdated(boolean replaced) {
		if (replaced) {
			GetListViewAdapter().notifyDataSetChanged();
		}
	}
		
}
