/*
 * Shows one course as a scrolling list of rows: a category banner, an ad, the title, a grid with
 * type, credits and calendar, the offering organization, a description, and then one row for each
 * matching section. BeforeActivityCreated must run first. It parses urn for the course id, loads
 * that course row, and fills a 20-slot section buffer whose count, numSections, sets how long the
 * list is. The position helpers map each list index to a row kind, and DefinesListViewItemView
 * builds each row when the list asks for it. Clicks on the ad or org row, and the email and url
 * buttons on section rows, start other activities using state recorded while the rows were built.
 */
package com.norbera.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CourseDetailActivity  extends DetailActivity 
 implements 
DefinesListViewHandler,  
NorbeRaLaunchFactoryHandler,      
DefinesHandoutViewHandler,
AdDataHandler, 
DefinesSpeakerViewHandler,
DefinesImageViewHandler

{
	// list view position ---------------------------------------------------------------
	int numSections = 0;
	/**
	 * orgId and exhIndex are set only while the org row is built, from the exhibitor whose name
	 * matches the course org. The org click and the email button read them, so they stay "" and 0
	 * until that row has been built.
	 */
	String orgId = "";
	int exhIndex = 0;

	/**
	 * The row layout is fixed: positions 0 to 5 are single rows and sections start at 6. For
	 * example, with 3 sections GetNumCells gives 6+3=9, and positions 6, 7 and 8 are section rows.
	 */
	public int GetCategoryPos()    { return 0; } 
	public int GetAdPos     ()     { return 1; }                 
	public int GetTitlePos  ()     { return 2; }    
	public int GetDetailPos ()     { return 3; }    
	public int GetOrgPos    ()     { return 4; }    
	public int GetDescPos   ()     { return 5; }
	public int GetSectionPos (int i) { return 6+i; }
	public int GetNumCells  ()     { return GetSectionPos(0) + numSections; }

	public boolean CategoryPos( int i) { return (i == GetCategoryPos()); }           
	public boolean AdPos     ( int i ) { return (i == GetAdPos()     ); }           
	public boolean TitlePos  ( int i ) { return (i == GetTitlePos()  ); }              
	public boolean DetailPos ( int i ) { return (i == GetDetailPos() ); }              
	public boolean OrgPos    ( int i ) { return (i == GetOrgPos()    ); }              
	public boolean DescPos   ( int i ) { return (i == GetDescPos()   ); }              
	/**
	 * Testing for greater than the description position matches a start at GetSectionPos(0),
	 * because section rows follow the description directly.
	 */
	public boolean SectionPos( int i ) { return ((i > GetDescPos()) && (i < GetNumCells())); }  

	/**
	 * Turns a list position into an index in sectionDataList, so position 7 gives section 1.
	 */
	public int SectionIndex( int i )   { return (i - GetSectionPos(0)); }

	/**
	 * sectionDataList gets 20 empty SectionData objects in BeforeActivityCreated, and
	 * GetItemFromId fills them in place. Slots past numSections stay empty and are never shown.
	 */
	SectionTable sectionTable = null;		
	CourseData courseData = new CourseData();
	ArrayList<TableData> sectionDataList = new ArrayList<TableData>();

	// build --------------------------------------------------------------------------
	@Override protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		Context context = this.getBaseContext();

		super.BeforeActivityCreated(savedInstanceState);

		// look up the course named by the urn
		@SuppressWarnings("static-access")
		CourseTable courseTable = (CourseTable) ApplicationData.GetTable( this, "course" );
		// The one-element arrays act as out-parameters for the parser, and only the id list is
		// read. If parsing fails, courseData keeps its default contents.
		String[] activityString   = new String[1];
		String[] typeString       = new String[1];	
		ArrayList<String> idArray = new ArrayList<String>();
		if(EPUtility.ParseURNForTypeAndActivity(urn, activityString, typeString, idArray)) 
		{
			String course_id = idArray.get(0);
			courseTable.GetTableData(course_id, courseData);
		}

		// build section data list here, room for up to 20 sections
		int idx = 0;
		// Twenty buffers, matching the limit of 20 passed to GetItemFromId below, so the query
		// always has a slot to fill.
		while(idx < 20) { sectionDataList.add(new SectionData()); idx++; }

		sectionTable = (SectionTable) ApplicationData.GetTable( this, "section" );

		// limit sections to the org selected on the course table
		String orgSelector = courseTable.GetSelectorValue("org");
		// A null or empty org selector drops the org filter so sections from every org qualify.
		// Otherwise the section table uses the same org as the course table.
		if((orgSelector == null) || (orgSelector.equals("")))
			sectionTable.RemoveSelector("org");
		else 
			sectionTable.AddSelector("org", orgSelector);

		sectionTable.ClearTableData();
		
		// select on first 20 sections (with matching courseid) for this org
		numSections = sectionTable.GetItemFromId(0, 20, "courseid", courseData.GetCourseNum(), sectionDataList);

		return true;
	}   

	/**
	 * These HTTP post callbacks take no action on this screen.
	 */
	public void HttpPostFileReceived(String string) { }
	public void HttpPostFileReceivedError()         { }
	public void HttpPostFileSent()                  { }
	public void HttpPostFileSentError()             { }
	public void HttpPostFileUsernameCancel()        { }
	public void HttpPostFileDisplayLogin( String login_identifier ) { }

	/**
	 * Builds the multi-line detail text for the section at index: fee lines first, then start,
	 * end, registration start and deadline.
	 */
	String GetDesc(int index)
	{
		String output              = "";
		String sectStart           = "";
		String sectStop            = "";
		String sectRegStart        = "";
		String sectRegStop         = "";
		Context localContext = getBaseContext();
		String timeStamp = "";
		
		String fees = "";
		String feeIndis = "";
		String feeInst = "";
		String feeOutst = "";
		
		// fees -----------------------------------------------------------------------
		SectionData sectionData = (SectionData)sectionDataList.get(index);
		String sectFees = sectionData.GetFees();
		if((sectFees != null) && (!sectFees.equals("")))
		{
			// Fees must be exactly three slash-separated values. "100/200/300" gives the
			// in-district, in-state and out-of-state lines with $100, $200 and $300. Any other
			// count, such as "100/200", gives no fee lines at all.
			String feeArray[] = sectFees.split("/");
			if(feeArray.length == 3)
			{
				feeIndis = "  In-District Fee: $";
				feeIndis += feeArray[0];
				feeIndis += "\n";

				feeInst = "  In-State Fee: $";
				feeInst += feeArray[1];
				feeInst += "\n";
				
				feeOutst = "  Out-of-State Fee: $";
				feeOutst += feeArray[2];
				feeOutst += "\n";
			}		
		}
		fees += feeIndis;
		fees += feeInst;
		fees += feeOutst;
	
		// start -----------------------------------------------------------------------
		sectStart = "  Course Starts On: ";
		timeStamp = sectionData.GetStart();		
		String start = EPUtility.ConvertSqlDateTimeToShortDate(localContext,timeStamp);	
		// When a date cannot be converted, the label is still printed but with no date and no line
		// break.
		if(start != null)
		{
			sectStart += start;
			sectStart += "\n";
		}
			
		// stop -----------------------------------------------------------------------
		sectStop = "  Course Ends On: ";
		timeStamp = sectionData.GetStop();
		String stop = EPUtility.ConvertSqlDateTimeToShortDate(localContext,timeStamp);
		if(stop != null)
		{
			sectStop += stop;
			sectStop += "\n";
		}

		// regStart -----------------------------------------------------------------------
		sectRegStart = "  Registration Starts: ";
		timeStamp = sectionData.GetRegStart();
		String regStart = EPUtility.ConvertSqlDateTimeToShortDate(localContext,timeStamp);
		if(regStart != null) 
		{
			sectRegStart += regStart;
			sectRegStart += "\n";
		}

		// regStop -----------------------------------------------------------------------
		sectRegStop = "  Registration Deadline: ";
		timeStamp = sectionData.GetRegStop();
		String regStop = EPUtility.ConvertSqlDateTimeToShortDate(localContext,timeStamp);
		// The deadline is the last line, so no newline is added after it.
		if(regStop != null)
			sectRegStop += regStop;

		
		// fees first
		output += fees; output += sectStart; output += sectStop; output += sectRegStart; output += sectRegStop; 
		
		return output;
	}

	// construct the view -------------------------------------------------------------
	@Override public int NumDefinesListViewItems() { return GetNumCells(); }
	/**
	 * A new view is built on every call, and the recycled view passed in is not reused. Positions
	 * at or beyond GetNumCells return null.
	 */
	@Override public View DefinesListViewItemView(View view, int pos)
	{
		Context context = this.getBaseContext();

		// category banner-------------------------------------------------------------------
		if(CategoryPos(pos)) 
		{
			String bannerColor   = "#FFFFFF";
			
			String category      = courseData.GetCategory();			
			bannerView           = new DefinesCategoryBannerView(context, category, bannerColor, "#FFFFFF");
			Log.i("SessionViewActivity", "    CourseDetailBanner     : " + category);
			view = bannerView.BuildView(context);
		}
		// ad ---------------------------------------------------------------------------------
	    else if(AdPos(pos)) 
		{ 
			AdData adData = new AdData(context, this);			    
			adView = new DefinesAdView(context);
			int adDefaultRes = ApplicationData.GetDrawableResource("ep_inproduct_ad", context);
			Log.i("SessionViewActivity", "Ad default res: " + adDefaultRes);
			adView.SetDefaultImgRes(adDefaultRes);          
			AdXml adXml = AdData.GetAdXml(context, adData);
			FillAdView(context, adXml);
			view = adView.BuildView2(this);
		} 
		// title ---------------------------------------------------------------------------------
		else if(TitlePos(pos)) 
		{ 
			titleView             = new DefinesTitleView(context);
			titleView.SetTitle(courseData.GetTitle());	
			titleView.SetGravity(Gravity.LEFT);
			view = titleView.BuildView(context);
		}
		// detail ---------------------------------------------------------------------------------
		else if(DetailPos(pos)) 
		{             
			String corner1             = "Type: ";
			corner1 += courseData.GetLevel();

			String credits             = "Course Credits: ";
			credits += courseData.GetCreditMin();
			// The credit range is shown only when min and max differ: min "3" and max "4" give
			// "Course Credits: 3 - 4", while equal values give just "3".
			if(!courseData.GetCreditMin().equals(courseData.GetCreditMax()))
			{
				credits += " - ";
				credits += courseData.GetCreditMax();
			}
			String corner3             = "Calendar: ";
			corner3 += courseData.GetPeriod();
			// The fourth corner is left empty on purpose.
			String corner4             = "";

			detailView                  = new DefinesCorner4View(context);
			detailView.SetParameters(corner1, credits, corner3, corner4);
			view = detailView.BuildView(context);
		}
		// org ---------------------------------------------------------------------------------
		else if(OrgPos(pos)) 
		{ 
			String imgSrc               = "";

			ExhibitorsXml exhibitorsXml = ApplicationData.GetExhibitorsXml(context);
			int numExhibitors           = exhibitorsXml.GetNumSubItems(0);
			// The loop does not stop at the first match, so when several exhibitors share the
			// course org name, the last one sets imgSrc, orgId and exhIndex. With no match, imgSrc
			// stays "" and orgId and exhIndex keep their earlier values.
			for(int exhibitorPos = 0; exhibitorPos < numExhibitors; exhibitorPos++)
			{
				NorbeRaElement exhibitor = exhibitorsXml.GetElement(0, exhibitorPos);
				String name = exhibitor.GetSubElement("Name").GetAttribute("s");
		
				if(name != null && name.equals(courseData.GetOrg()))
				{
					imgSrc      = exhibitor.GetSubElement("Img").GetAttribute("s");
					orgId = exhibitor.GetAttribute("id");
					exhIndex = exhibitorPos;
				}
			}
			view = NorbeRaViewFactory.CreateExhibitorPreviewView(this, imgSrc, courseData.GetOrg(), "", false, false);			
		}
		// description (and sections)----------------------------------------------------------------
		else if(DescPos(pos)) 
		{             
			descriptionView = new DefinesDescriptionView(context);

			String desc = "Subject: ";
			desc += courseData.GetCategory(); // getting the category
			desc += "\n \n";
			desc += courseData.GetDesc();
			descriptionView.SetDescription(desc);		
			view = descriptionView.BuildView(context);
		}
		else if(SectionPos(pos))
		{
			int sectionIndex              = SectionIndex(pos);
			SectionData sectionData       = (SectionData)sectionDataList.get(sectionIndex);

			String title                  = "Section Number: ";
			title += sectionData.GetSectNum();
				
			// Each section row stacks three parts: a yellow title bar 35 pixels high, the email
			// and url buttons, and the GetDesc text.
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			
			TextView titleView = new TextView(context);
			titleView.setPadding(5, 5, 5, 5);
			titleView.setTextSize(20);
			titleView.setTextColor(Color.parseColor(ApplicationData.Get(context).EP_FOREGROUND_COLOR));
			ViewGroup.LayoutParams parms = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, 35);
			titleView.setLayoutParams(parms);					    		
			// yellow
			titleView.setBackgroundColor(Color.parseColor("#FCFB9F"));
			titleView.setText(title);
			linearLayout.addView(titleView);
			
			handoutView = new DefinesHandoutView(context, this);
			sectionData.GetEmail();
			// Both buttons are tagged with sectionIndex so a click can be traced back to its entry
			// in sectionDataList.
			handoutView.AddEmail(context, true).SetItemIndex(sectionIndex);
			sectionData.GetURL();
			handoutView.AddUrl(context, true, sectionIndex);
			linearLayout.addView(handoutView.BuildView(context));
			
			DefinesDescriptionView descriptionView = new DefinesDescriptionView(context);
			String sectionDesc = GetDesc(sectionIndex);
			descriptionView.SetDescription(sectionDesc);
			linearLayout.addView(descriptionView.BuildView(context));
			
			view = linearLayout;
		}
		else
		{
			view = null;
		}
		
		return view;
	} // end DefinesListViewItemView()

	/**
	 * Only the ad and org rows respond to clicks, and every other position is ignored.
	 */
	@Override public void DefinesListViewOnItemClick(View view, int position) 
	{
		Context context = this.getBaseContext();
		
		if(AdPos(position))
		{ 
			// adData is reused when it already exists, and is created only when missing. adIndex
			// selects which ad element supplies the link.
			if(adData == null)
				adData = new AdData(context, this);
			AdXml adXml = AdData.GetAdXml(context, adData);
			if(adXml != null)  
			{
			    String url = adXml.GetElement(0, adIndex).GetSubElement("URL").GetAttribute("s");
			    NorbeRaLaunchFactory.LaunchWebViewActivity(this, context, url, this);		
			}
		}
		else if(OrgPos(position))
		{ 
			// orgId comes from the org row build, so this opens whichever exhibitor that match
			// recorded.
			NorbeRaLaunchFactory.LaunchExhibitorViewActivity(this, context, orgId, this);
		}
	} // end DefinesListViewOnItemClick

	
	// ----------------------------------------------------------------------
	// DefinesHandoutViewHandler --------------------------------------------
	// ----------------------------------------------------------------------	
	public int OnHandoutButtonClick(String buttonName, int itemIndex, int itemSubIndex)
	{
		Context context = this.getBaseContext();
		// The address comes from the exhibitor at exhIndex, recorded when the org row was built.
		// The body names the course title and the id of the section at itemSubIndex.
		if(buttonName.equals("email"))
		{
			ExhibitorsXml exhibitorXml = ApplicationData.GetExhibitorsXml(context);         
		    NorbeRaElement element  = exhibitorXml.GetExhibitorElement(exhIndex);
		    element                    = element.GetSubElement("Email");
		    String emailAddress        = element.GetAttribute("s");
		    String subject = "";
		    subject += "Request Info on Course";
		    String body = "";
		    body += "Request Info on Course: ";
		    body += courseData.GetTitle();
		    body += " Section: ";
		    body += ((SectionData)sectionDataList.get(itemSubIndex)).GetId();
		    NorbeRaLaunchFactory.LaunchEmailActivity(this, context, emailAddress, subject, body);
		}
		else if(buttonName.equals("url"))
		{
			// The link combines the course id and the section id. Only spaces are encoded, so an
			// id of "AB 101" becomes "AB%20101".
			String url = "http://www.catalog.example/catalog/displaycourse.php?cid=";
			url += courseData.GetId();
			url += "&sid=";
			url += ((SectionData)sectionDataList.get(itemSubIndex)).GetId();
			url = url.replace(" ", "%20");
		    NorbeRaLaunchFactory.LaunchWebViewActivity(this, context, url, this);
		}
		// Returns 0 for every button name, including ones that match neither branch.
		return 0;		
	}

} // end class CourseDetailActivity
