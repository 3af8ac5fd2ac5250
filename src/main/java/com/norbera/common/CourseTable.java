package com.norbera.common;

/**
 * Course table, keyed on "_id". Text search runs on the title field.
 */
public class CourseTable extends NorbeRaTable 
{

	CourseTable(NorbeRaDatabase database ,String name) 
	{  
		super(database, name);
		tablePrimaryKey = "_id";  
		tableSearchField = "title";
		
		AddTable("course");         
		AddTable("course_category_index");
		AddTable("course_metadata1_index");
		AddTable("course_metadata2_index");
		
		// --------------------------------------------------------------------
		// pickers and selectors
		tablePrimaryDataFieldList.add("");                                  // _id or global index (must be empty string)
		// The position of each entry in this list sets the picker and selector order.
		tablePrimaryDataFieldList.add("categoryid");                  // Category
	    tablePrimaryDataFieldList.add("metadata1");                 // Type (Undergrad, Grad, Certificate, etc...)

	    tablePrimaryDataFieldList.add("metadata2");
	    
		// preallocate the row buffers
		for(int i = 0; i < maxRowsToStore; i++){ 	tableDataList.add( new CourseData()); }
		// Row buffers are allocated up front as CourseData so they can be filled in place.
		for(int i = 0; i < searchMaxRowsToStore; i++){ 	searchTableDataList.add( new CourseData()); }
	}  
	
	// --------------------------------------------------------------------------------------------------------
	// build text string (output) from parts (id)
	@Override 
	String GetFullNameFromFieldItem(String fieldName, String id)
	{
		// A null id means no filter and reads "All". Fields other than metadata1 return the id
		// unchanged.
		String nameString = null;
		if(id == null) 
		{
			nameString = "All";
		}
		// id here is actually a word, not real "id"
		else if(fieldName.equals("metadata1"))
		{
			// Codes are compared case-sensitively, so "CEU" falls through to "N/A".
			if(id.equals("ceu"))
				nameString = "Continuing Education";
			else if(id.equals("grad"))
				nameString = "Graduate";
			else if(id.equals("ugrad"))
				nameString = "Undergraduate";
			else if(id.equals("cert"))
				nameString = "Certificate";
			else if(id.equals("noncred"))
				nameString = "Non-Credit";
			else if(id.equals("ceu"))
				nameString = "Continuing Education";
			else
				nameString = "N/A";
		}
		else nameString = id;
		
		return nameString;	
	}
 
} // end class
