package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * List screen backed by an NorbeRaTable whose type comes from the "url" extra. In search mode
 * it shows a search bar and counts rows from the last search instead of the table.
 */
public class ResultsActivity extends NorbeRaActivity implements DefinesListViewHandler, View.OnClickListener, DefinesSearchBarViewHandler, PopoverViewHandler {

	
	boolean bSearch = false;
    String search_term;
	String search_field;
	int numSearchResults;
	ArrayList<TableData> searchDataList = new ArrayList<TableData>();
    DefinesResultsHeaderView resultsHeaderView = null;
    DefinesSearchBarView searchBarView = null;
	
	String urn = "";
	String tableName = "";
	NorbeRaTable table = null;
	DefinesListView definesListView = null;
	/**
	 * One-element arrays act as out parameters that EPUtility.ParseURNForTypeAndActivity fills.
	 */
	String[] activityStr = new String[1];
	String[] typeStr = new String[1];
	ArrayList<String> valueList = new ArrayList<String>();


	/**
	 * Fetches the table for typeStr[0] once and keeps it for the life of the activity. typeStr[0]
	 * is only set after BeforeActivityCreated has parsed the urn.
	 */
	protected NorbeRaTable GetTable()
	{
		if ( table == null )
		{
			table = ApplicationData.GetTable(this, typeStr[0] );
			return table;
		}
		return table;
	}

    /**
     * Sets the Search boolean, indicating the user is in the Search screen.
     * @param val True indicates the user is search and not browsing.
     */
	void SetSearch(boolean val) {
		bSearch = val;
	}
	/**
	 * Returns the search term.
	 * @return Search term in String form.
	 */
	String GetSearchTerm() {
		return search_term;
	}
	
	/*
	 * method to be used by DefinesListViewHandler interface
	 * to return the total items to be shown
	 */
	public int NumDefinesListViewItems()
	{ 
		// In search mode the count comes only from the last OnSearchBarButtonClick, so the list
		// stays empty until a search succeeds.
		if(bSearch) { 
			// If doing a search, return numSearchResults
			return numSearchResults;
		} else {	
			// If not doing a search, return all results from table
	        if ( GetTable().SelectorsEmpty() == true )
	        	return 0;
			// Reached only when selectors are set. With empty selectors the list shows zero rows
			// rather than the whole table.
			return GetTable().GetNumItems();
		}
	}
	
    /**
     * Parses the source urn passed in the intent extras for the activity, type and values.
     * 
     * @param savedInstanceState 
     * @return True if the urn contains valid data, false otherwise.
     */
    @Override
    protected boolean BeforeActivityCreated(Bundle savedInstanceState) {
        
    	Bundle extras = getIntent().getExtras();
        if(extras != null)
        	urn = extras.getString("url");
        // Parse the urn and determine table/type
        
        if(EPUtility.ParseURNForTypeAndActivity(urn, activityStr, typeStr, valueList)) {
        	tableName = typeStr[0];
        	search_field = GetTable().tableSearchField;
        	// Check if the value is "search", then set bSearch
        	if (valueList.get(0).equals("search"))
        		bSearch = true;
        	// Only the first value is checked. A urn ending in ":search", as OnSearchClick builds,
        	// puts the screen in search mode.
        	return true;
        } 
    	// A missing or unparseable urn returns false.
    	return false;
    }
    
    /**
     * Performs screen building functions on NorbeRaActivity. This function must return true for the screen to be built correctly.
     */
    protected boolean BuildActivityAfterViewsCreated() {
    	
        // Populate data if necessary (only first time through)
        if ( GetTable().SelectorsEmpty() == true && GetTable().SelectorsNotSet() )
        {
        	// If selectors are empty, then we haven't fetched data for this page, do it now, delayed by 200ms
        	Message msg = new Message();
        	msg.what = 0;
        	// Runs only when selectors are both empty and unset, so it fires once. OnFilterClick
        	// then runs on the UI thread about 200 ms later through filterHandler.
        	filterHandler.sendMessageDelayed(msg, 200);
        }
    	return true;
    }
    
    
    
    @Override
    public void CallDidYouKnow(Context context, int items) {
    	// Don't use the did you know popup here
    }
    
    protected boolean HasHandler() { 
    	return true; 
    }
    
    /**
     * Opens the table's filter popover: EP_<TABLE>_FILTER_URN, else one with only the like, note
     * and schedule filters.
     */
    public void OnFilterClick() {
    	String[] filterUrn = new String[1];
    	if (!EPPopoverView.FILTER_URN(this, tableName, filterUrn))
    		filterUrn[0] = "urn:norbera:all:selections:" + tableName + ":";
    	NorbeRaLaunchFactory.LaunchURN(this, filterUrn[0], this);
    }

    /**
     * A filter changed: recount and redraw the list.
     */
    public void PopoverViewUpdate() {
		GetListViewAdapter().notifyDataSetChanged();
		if(resultsHeaderView != null)
			resultsHeaderView.SetNumber(GetTable().GetNumItems());
    }

    public void onClick(View v) {
    	// Every view routed here needs a non-null tag, and tags are compared as strings.
    	if ( v.getTag().equals("results:filter") )
    		OnFilterClick();
    	else if ( v.getTag().equals("results:search") )
    		OnSearchClick();
    	else if(v.getTag().equals("HomeButton")) {
    		// Only the home button reaches the base class; clicks with other tags are ignored.
    		super.onClick(v);
        }
    }
    
    /** 
     * @param view DefinesView holding the list view.
     * @return A vertical layout with a header (or search bar) above the list view.
     */
    @Override
    protected DefinesView SetHandler(DefinesView view) { 
    	Context context = this.getBaseContext();
    	DefinesLinearView verLayout = new DefinesLinearView(context,false);
    	verLayout.SetWidthWrap(false);
    	
    	if(bSearch) { 
    		DefinesIconWithTitle definesIconTitleView = new DefinesIconWithTitle(context);
    		String nameStr = tableName;
    		// Capitalises the first letter, so "sessions" becomes "Sessions Search". tableName
    		// must be non-empty or substring throws.
    		nameStr = nameStr.substring(0,1).toUpperCase() + nameStr.substring(1);
    		definesIconTitleView.SetTitle(nameStr + " Search");
    		definesIconTitleView.SetIcon("button_search");
    		definesIconTitleView.SetWidth(44);
    		definesIconTitleView.SetBackgroundColor(ApplicationData.Get(context).BANNER_COLOR);
    		verLayout.AddDefinesView(definesIconTitleView, context);
    		
			DefinesSearchBarView searchBarView = new DefinesSearchBarView(context, this, true);
			searchBarView.SetBackgroundColor(ApplicationData.Get(context).BANNER_COLOR);
    		verLayout.AddDefinesView(searchBarView, context);
    	} else {
    		// Not search results view, show header
    		this.resultsHeaderView = new DefinesResultsHeaderView(context, this);
    		// Shows the total table count; onResume sets it again.
    		resultsHeaderView.SetNumber(GetTable().GetNumItems());
    		verLayout.AddDefinesView(resultsHeaderView, context);
    	}

        // Set Listview
        definesListView = (DefinesListView) view;
        // The list asks this activity for counts, rows and clicks through DefinesListViewHandler.
        definesListView.SetHandler(this);
        verLayout.AddDefinesView(definesListView, context);
        return verLayout;
    }
    
	/**
	 * The row at position: of the last search's hits in search mode, else of the table's rows
	 * under its selectors and where-in list.
	 */
	TableData GetRow(int position) {
		return bSearch ? searchDataList.get(position) : GetTable().GetTableRow(position);
	}

	/**
	 * A session row for agenda, else the row's search-field value.
	 */
	public View DefinesListViewItemView(View view, int position) {
		TableData row = GetRow(position);
		if (row == null)
			return null;
		if (row instanceof AgendaData)
			return NorbeRaViewFactory.CreateSessionCellView(this, (AgendaData) row);
		return NorbeRaViewFactory.Text(this, row.Get(search_field), 16, true);
	}

	/**
	 * Opens the item's screen.
	 */
    public void DefinesListViewOnItemClick(View view, int pos) {
    	TableData row = GetRow(pos);
    	if (row == null)
    		return;
    	String id = row.Get(GetTable().tablePrimaryKey);
    	if (row instanceof AgendaData)
    		NorbeRaLaunchFactory.LaunchSessionViewActivity(this, this, id, this);
    	else if (row instanceof CourseData || row instanceof K12Data)
    		NorbeRaLaunchFactory.LaunchURN(this, "urn:norbera:all:" + tableName + ":" + tableName + ":" + id, this);
    	else if (row instanceof SpeakerData)
    		NorbeRaLaunchFactory.LaunchSpeakerViewActivity(this, this, id, this);
    	else if (row instanceof ExhibitorData || row instanceof OrgData)
    		NorbeRaLaunchFactory.LaunchExhibitorViewActivity(this, this, id, this);
    	else if (row instanceof MediaData)
    		NorbeRaLaunchFactory.LaunchMediaItem(this, (MediaData) row, this);
    }

    public void onResume() {
    	super.onResume();
    	// Make sure we notify listview handler to update, then update results header
		GetListViewAdapter().notifyDataSetChanged();
		// The header exists only outside search mode.
		if(resultsHeaderView != null)
			resultsHeaderView.SetNumber(GetTable().GetNumItems());
    }
    
    ////////////////////////////
    // ResultsActivity methods
    
    private BaseAdapter listViewAdapter = null;
    /**
     * Created on first use and shared by onResume and mSearchResults, so both refresh the same
     * adapter.
     */
    public BaseAdapter GetListViewAdapter()
    {
    	if ( listViewAdapter == null )
    		listViewAdapter = new CustomViewAdapter(this);
    	return listViewAdapter;
    }
    
    ///////////////////////////
    // SearchBar handler methods
    public int OnSearchBarButtonClick(String button_name, String searchbar_contents) {
    	search_term = searchbar_contents;
    	
    	// Uses the field directly, so GetTable() must already have run. Earlier search data is
    	// cleared before the new search.
    	table.ClearTableSearchData();
    	
    	// The local array shadows the typeStr field. Field and term are passed as single-element
    	// arrays.
    	String[] typeStr = {search_field};
    	String[] valStr = {search_term};
    	
		numSearchResults = table.GetTableSearch(typeStr, valStr, search_field, searchDataList);
		
		
		
		// Only a non-zero count refreshes the list; zero shows a toast and leaves the adapter
		// untouched.
		if(numSearchResults > 0) {
    		
    		// If we have results, update ListView to show results
    		Message msg = new Message();
        	msg.what = 0;
        	// Sent through searchHandler so the refresh runs on the UI thread.
        	searchHandler.sendMessage(msg);
    	} else {
            Toast.makeText(this, "No search results!", Toast.LENGTH_SHORT).show();
    	}
    	return 0;
    }
    
	/**
	 * Launches NorbeRaLaunch to start a new results screen using the current category.
	 */
	public void OnSearchClick() {
        GetTable().ClearTableSearchData();
		// For tableName "speakers" this gives "urn:norbera:all:results:speakers:search".
		String new_urn = "urn:norbera:all:results:";
		new_urn = new_urn + tableName;
		new_urn = new_urn + ":search";
		NorbeRaLaunchFactory.LaunchURN(this, new_urn, this);
	}
	
    public int OnSearchBarButtonKeyInput(String search_term) {
    	// don't care about
    	return 0;
    }
    
    public void OnSearchBarSelect(String button_name) {
    	
    }
    
  /**
   * The message only hops to runOnUiThread, which then runs mFinalResults.
   */
  private Handler filterHandler = new Handler() {
  	public void handleMessage(Message msg) {
  		ResultsActivity.this.runOnUiThread(mFinalResults);
  	}

  };
  /**
   * Runs the filter on the UI thread.
   */
  final Runnable mFinalResults = new Runnable() {
      public void run() {
        	OnFilterClick();
      }
  };

  ////////////////////////////////////////////////////
  private Handler searchHandler = new Handler() {
	  public void handleMessage(Message msg) {
		  ResultsActivity.this.runOnUiThread(mSearchResults);
	  }

  };
  /**
   * Refreshes the list view to show the search results.
   */
  final Runnable mSearchResults = new Runnable() {
      public void run() {
    	  GetListViewAdapter().notifyDataSetChanged();
      }
  };

}
