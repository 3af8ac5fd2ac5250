/*
 * Shows one course record as a fixed nine-row list: subject banner, ad, title, details,
 * organisation, pre-registration button, description, syllabus and alignment links.
 * BeforeActivityCreated loads the record into k12Data from the "k12" table, using the id parsed
 * from the activity's urn, and the list builds each row's view from that data on demand. Row
 * clicks open the ad, registration or document address in a web view.
 */
package com.norbera.common;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;

public class K12DetailActivity extends DetailActivity implements DefinesListViewHandler, NorbeRaLaunchFactoryHandler, DefinesHandoutViewHandler, AdDataHandler, DefinesSpeakerViewHandler, DefinesImageViewHandler 
{
	int numSections = 0;
	/**
	 * Filled once in BeforeActivityCreated. If the urn does not parse, it stays in its default
	 * state and every row reads from that.
	 */
	K12Data k12Data  = new K12Data();

	/**
	 * These fixed indices define the row order. Changing one means the matching view and click
	 * branches move with it, and GetNumCells must still count all rows.
	 */
	public int GetCategoryPos() { return 0; }
	public int GetAdPos() { return 1; }
	public int GetTitlePos() { return 2; }
	public int GetDetailPos() { return 3; }
	public int GetOrgPos() { return 4; }
	public int GetPreregAdPos() { return 5; }
	public int GetDescPos() { return 6; } 
	public int GetSyllabusPos() { return 7; }
	public int GetAlignmentPos() { return 8; }
	public int GetNumCells() { return 9; }

	public boolean CategoryPos(int pos) { return( pos == GetCategoryPos() ); }
	public boolean AdPos(int pos) { return( pos == GetAdPos() ); }
	public boolean TitlePos(int pos) { return( pos == GetTitlePos() ); }
	public boolean DetailPos(int pos) { return( pos== GetDetailPos() ); }
	public boolean OrgPos(int pos) { return( pos== GetOrgPos() ); } 
	public boolean PreregAdPos(int pos) { return( pos== GetPreregAdPos() ); }
	public boolean DescPos(int pos) { return( pos== GetDescPos() ); }
	/**
	 * Alignment matches every position at or after its own, so both the view and click methods
	 * test it after all exact-match positions.
	 */
	public boolean SyllabusPos(int pos) { return( pos == GetSyllabusPos() ); }
	public boolean AlignmentPos(int pos) { return( pos >= GetAlignmentPos() ); }
	
	protected boolean BeforeActivityCreated(Bundle savedInstanceState)
	{
		Context context = getBaseContext();		
		super.BeforeActivityCreated(savedInstanceState);			
	
	
		//Get K12	Table
		K12Table table = (K12Table)ApplicationData.GetTable(context, "k12");
		//Parse K12 urn
		String[] ref_type = new String[1];
		String[] act = new String[1];
		ArrayList<String> list = new ArrayList<String>();
		// Fills act, ref_type and list from the inherited urn. Only the first list entry, the
		// record id, is used here.
		if (EPUtility.ParseURNForTypeAndActivity(urn, act, ref_type, list))
		{
			String handout_id = list.get(0);
			//Get K12 Data
			table.GetTableData(handout_id, k12Data);
		}	
		
		 // Returns true even when parsing fails, so creation continues with an empty record.
		 return true;
	}
	
	/**
	 * These HttpPostFile methods do nothing.
	 */
	public void HttpPostFileReceived(String data) { }
	 
	public void HttpPostFileReceivedError() { }
	
	public void HttpPostFileSent() { }
	 
	public void HttpPostFileSentError() { }
   
    public int NumDefinesListViewItems()
    { 
    	return GetNumCells();
    }
    
    public View DefinesListViewItemView(View view, int pos)
    {
    	View v = null;
    	Context context = this.getBaseContext();

    	
    	// The branch order matters: AlignmentPos matches any index of 8 or more, so it must stay
    	// last.
    	if( CategoryPos(pos) )
    	{
    		String bannerColor = "#FFFFFF";
    		String subject = k12Data.GetSubject();
    		bannerView = new DefinesCategoryBannerView(context, subject, bannerColor, "#FFFFFF");
        	
        	Log.i("SessionViewActivity", "    Banner     : " + subject);
        	v = bannerView.BuildView(context);
    	}
    	else if( AdPos(pos) )
    	{
    		// A new AdData is built every time this row is drawn, separate from the inherited
    		// adData field that the click handler lazily creates.
    		AdData adData = new AdData(context, this);
    		adView = new DefinesAdView(context);
    		int default_res = ApplicationData.GetDrawableResource("ep_inproduct_ad", context); 
    		Log.i("SessionViewActivity", "Ad default res: " + default_res);
    		adView.SetDefaultImgRes(default_res);

    		AdXml adXml = AdData.GetAdXml(context, adData);
    		FillAdView(context, adXml);
    		v = adView.BuildView2(context);
    	}
    	else if( TitlePos(pos) )
    	{
    		titleView = new DefinesTitleView( context );
    		titleView.SetTitle( k12Data.GetTitle() );
    		titleView.SetGravity(Gravity.LEFT);
    		v = titleView.BuildView(context);
    	}
    	else if( DetailPos(pos) )
    	{
        	String title1 = "Credits: ";
        	title1 += k12Data.GetCredits();
        	String title2 = "Level: ";
        	title2 += k12Data.GetCoursetype();
        	String title3 = "Cost: $";
        	title3 += k12Data.GetCost();
        	String title4 = "Calendar: ";
        	title4 += k12Data.GetCalendar();
    		detailView = new DefinesCorner4View(context);
    		// The argument order puts cost second and level third. With credits "3" and cost "50",
    		// the first two labels are "Credits: 3" and "Cost: $50".
    		detailView.SetParameters(title1, title3, title2, title4);
    		v = detailView.BuildView(context);
    	}
    	else if( OrgPos(pos) )
    	{
    		titleView = new DefinesTitleView( context );
    		titleView.SetTitle(k12Data.GetOrg());
    		titleView.SetSize(14);
    		titleView.SetGravity(Gravity.LEFT);
    		v = titleView.BuildView(context);
    	}
		else if(PreregAdPos(pos))
		{
    		adView = new DefinesAdView(context);
    		int default_res = ApplicationData.GetDrawableResource("button_prereg", context); 
    		Log.i("PreregAd - ViewActivity", "Ad default res: " + default_res);
    		adView.SetDefaultImgRes(default_res);
    		v = adView.BuildView2(context);
		}
    	else if( DescPos(pos) )
    	{
            descriptionView = new DefinesDescriptionView(context);
            // Each section is added only when its value is non-empty, and each ends in a blank
            // line. Subject "Math", no resources and description "Intro" give "Subject: Math", a
            // blank line, then "Course Description:" and "Intro".
            String desc = "";
            
            if( k12Data.GetSubject() != null && !k12Data.GetSubject().equals(""))
            {
	            desc += "Subject: ";
	            desc += k12Data.GetSubject();
	            desc += "\n \n";
            }
            if( k12Data.GetResources() != null && !k12Data.GetResources().equals(""))
            {
	            desc += "Additional Required Resources: \n";
	            desc += k12Data.GetResources();
	            desc += "\n \n";
            }
            if( k12Data.GetDesc() != null && !k12Data.GetDesc().equals("") )
            {
	            desc += "Course Description: \n";
	            desc += k12Data.GetDesc();
	            desc += "\n \n";
            }
            descriptionView.SetDescription(desc);
            v = descriptionView.BuildView(context);
    	}
		else if( SyllabusPos(pos) )
    	{
			// Syllabus and alignment rows use the same PDF cell; only the caption differs.
			v = NorbeRaViewFactory.CreateMediaCell(this, "", "pdf", "icon_pdf", "", "Course Syllabus", "", -1, 320, 0, true); 
    	}
		else if( AlignmentPos(pos) )
    	{
			v = NorbeRaViewFactory.CreateMediaCell(this, "", "pdf", "icon_pdf", "", "Alignment Document", "", -1, 320, 0, true); 
    	}
   	
    	return v;
    }	
    
    public void DefinesListViewOnItemClick(View view, int pos) 
    {
		Context context = this.getBaseContext();

    	if( AdPos(pos) )
    	{
			if( adData == null )
			{
				adData = new AdData( context, this );
			}

			AdXml adXml = AdData.GetAdXml(context, adData); 
			if( adXml != null )
			{		
				// The target is the "s" attribute of the URL sub-element in element 0 at the
				// inherited adIndex, so it follows whichever ad is current.
				String ad_url = adXml.GetElement(0,adIndex).GetSubElement("URL").GetAttribute("s");
				NorbeRaLaunchFactory.LaunchWebViewActivity(this, context, ad_url, this);
			}
    	}
    	else if( PreregAdPos(pos) )
        {
   			// The record id is appended as the cid query value of a fixed registration address.
   			String ad_url = "https://secure.k12-courses.example/registration_path.php?cid=";
   			String url_id = k12Data.GetId();
   			ad_url += url_id;   			
   			Log.i("K12 Course PreReg link: %s", ad_url);
			NorbeRaLaunchFactory.LaunchWebViewActivity(this, context, ad_url, this);
        }
		else if(SyllabusPos(pos))
		{
   			// The stored syllabus file name is appended to a fixed document-viewer address that
   			// embeds the site's uploads folder.
   			String ad_url = "http://docs.google.com/gview?embedded=true&url=http://www.k12-courses.example/uploads/";
   			ad_url += k12Data.GetSyllabus();
   			
   			Log.i("K12 Course Syllabus link: %s", ad_url);
			NorbeRaLaunchFactory.LaunchWebViewActivity(this, context, ad_url, this);		
		}
		else if(AlignmentPos(pos))
		{
   			String ad_url = "http://docs.google.com/gview?embedded=true&url=http://www.k12-courses.example/uploads/";
   			ad_url += k12Data.GetAlignment();
   			
   			Log.i("K12 Course Alignment link: %s", ad_url);
			NorbeRaLaunchFactory.LaunchWebViewActivity(this, context, ad_url, this);		
		}		
    }
}
