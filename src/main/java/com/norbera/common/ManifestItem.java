/*
 * Base for one downloadable data item listed in a manifest. DownloadFile resolves the item's url
 * against a base url, saves it to a local path, and keeps the file only if the subclass's
 * ValidateFile accepts it. OpenInputStream then reads the local copy when one exists and otherwise
 * falls back to the app's bundled assets. Subclasses supply OpenFile and override the validation
 * hooks, whose base versions only log and return false.
 */
package com.norbera.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public abstract class ManifestItem
{
	public enum ManifestItemLocation
	{
		ManifestItemLocationUnknown,
		ManifestItemLocationRemote,
		ManifestItemLocationResource,
		ManifestItemLocationFile,
		/**
		 * Placed after the real locations, so its ordinal equals their count, which is 4.
		 */
		NumManifestItemLocation
	}
	
	public enum ManifestType
	{
		ManifestTypeUnknown,
		ManifestTypeXml,
		ManifestTypePng,
		ManifestTypeIdx,
		ManifestTypeDb,
		NumManifestType
	}
	/**
	 * Empty until DownloadFile sets it. A value containing "/" is treated as a full path; anything
	 * else is a name resolved under the app's local storage.
	 */
	protected String filePath;
	
	protected String name = "";
	private String url;
	private String baseUrl;
	private int buildVersion = 0;
	protected Context context = null;
	
	/**
	 * Passed to path resolution when reading and to the local-existence check, but not used by
	 * DeleteFile.
	 */
	private String confid = "";
	
	
	protected boolean bLocal = false;
    protected ManifestType manifestType = ManifestType.ManifestTypeUnknown;
    
	public ManifestItem(String url, String name) 
	{
		super();
		this.name = name;
		this.url = url;
	}
	
	public void SetBuildVersion(int buildVersion)
	{
		this.buildVersion = buildVersion;
	}
	
	/**
	 * The base version logs an error and returns false. Subclasses that use an index override it.
	 */
	protected boolean UsesIndex()
	{
		Log.e("ManifestItem", "HasIndex must be overriden by derived classes");
		return false;
	}
	
	/**
	 * The base version logs an error and returns false, so a subclass that does not override it
	 * makes every download be deleted.
	 */
	protected boolean ValidateFile()
	{
		Log.e("ManifestItem", "ValidateFile must be overriden by derived classes");
		switch( manifestType )
		{
		case ManifestTypeUnknown:
			Log.e("ManifestItem", "Unknown Manifest Type");
			break;
		case ManifestTypeXml:
			Log.e("ManifestItem", "Xml Manifest Type");
			break;
		case ManifestTypePng:
			Log.e("ManifestItem", "Png Manifest Type");
			break;
		case ManifestTypeIdx:
			Log.e("ManifestItem", "Idx Manifest Type");
			break;
		}
		return false;
	}
	
	/**
	 * Looks in the bundled assets. The url's first two characters (the "./" prefix) are stripped
	 * and the path is tried under "data/". If that throws, the catch retries "data/" plus
	 * filePath. Returns null when both fail.
	 */
	public InputStream OpenResourceInputStream(Context context)
	{
		InputStream is = null;
		AssetManager am = context.getAssets();
		try 
		{
			is = am.open("data/"+url.substring(2));
			
		    if( is == null )
		    {
		    	is = am.open("images/"+url.substring(2));
		    	if( is == null )
		    	{
		    		is = am.open("data/"+filePath);
		    	}
		    }
		} 
	    catch (IOException e) 
	    {
	    	Log.e("ManifestItem", "OpenResourceInputStream failed: Unable to get: " + url);
	    	if( is == null )
	    	{
	    		try 
				{
	    			is = am.open("data/"+filePath);
				} catch (IOException e1) 
				{
					Log.e("ManifestItem", "OpenResourceInputStream failed: Unable to get by path: data/" + filePath);
				}
	    	}
	    	
	    }
		
		return is;
	}

	public InputStream OpenFileInputStream(Context context)
	{
		InputStream bis = null;
		
		try 
		{
			// A path containing "/" is opened as given, and a bare name goes through GetLocalPath
			// with confid. Returns null only if the file is missing.
			if( filePath.contains("/") )
			{
				File checkFile = new File(filePath);
				FileInputStream fis = new FileInputStream(checkFile);
				bis = new BufferedInputStream(fis, IO_BUFFER_SIZE);
			}
			else
			{
				String localPath = ApplicationData.GetLocalPath(context, filePath, confid);
				Log.i("ManifestItem", "OpenFileInputStream: " + localPath);
				FileInputStream fis = new FileInputStream(localPath);
				bis = new BufferedInputStream(fis, IO_BUFFER_SIZE);
			}
		}
		catch(FileNotFoundException fnf)
		{
			Log.e("AlertData", "OpenFileInputStream: FileNotFound: " + fnf.getLocalizedMessage());
		}

		return bis;
	}
	/**
	 * Checks with isFile first, so directories and missing paths return null without an exception.
	 */
	public InputStream OpenFileInputStream(Context context, String fullpath)
	{
		File checkFile = new File(fullpath);
		if( checkFile.isFile() )
		{
			InputStream bis = null;
			String localPath = fullpath;
			
			try 
			{
				Log.i("ManifestItem", "OpenFileInputStream: " + localPath);
				FileInputStream fis = new FileInputStream(localPath);
				bis = new BufferedInputStream(fis, IO_BUFFER_SIZE);
				return bis;
			}
			catch(FileNotFoundException fnf)
			{
				Log.e("ManifestItem", "FileNotFoundException: " + fnf.getLocalizedMessage());
			}
			catch(IllegalArgumentException iae)
			{
				Log.e("ManifestItem", "IllegalArgumentException: " + iae.getLocalizedMessage());
			}
			catch(Exception e)
			{
				Log.e("ManifestItem", "Exception: " + e.getLocalizedMessage());
			}	
		}


		return null;
	}

	/**
	 * 4 × 1 × 1024 = 4096 bytes for each buffered stream.
	 */
	private static final int IO_BUFFER_SIZE = 4 * 1 * 1024;


	public InputStream OpenInputStream(Context context)
	{
		InputStream is = null;
		
		// A downloaded local copy wins over the bundled asset. A null filePath, meaning no
		// download has happened, goes straight to the assets.
		if( filePath != null && ManifestItemFactory.FileExistsLocal(filePath, context, confid) )
		{
			Log.i("ManifestItem", "OpenInputStream: " + filePath);
			is = OpenFileInputStream(context);
		}
		else
		{
			is = OpenResourceInputStream(context);
		}
		
		return is;
	}
	
	public abstract boolean OpenFile(Context context);
		

	
	public ManifestType GetType()
	{
		return manifestType;
	}
	
	public void SetConfid(String confid )
	{
		this.confid = confid;
	}
	
	public String GetName()
	{
		return name;
	}
	
	public String GetFileName()
	{
		return filePath;
	}
	
	public String GetURL()
	{
		return url;
	}
	
	public String GetBaseURL()
	{
		return baseUrl;
	}
	
	public int GetVersion()
	{
		return buildVersion;
	}
	
	protected boolean DeleteFile()
	{
		// Resolves the path with GetLocalPath without confid, using the context saved by
		// DownloadFile.
		File file = new File(ApplicationData.GetLocalPath(context, filePath));
		return file.delete();
	}
	
	/**
	 * fullPath becomes filePath before any check, so a failed or rejected download still changes
	 * where later reads look.
	 */
	public boolean DownloadFile(String fullPath, String baseUrl, Context context)
	{
		Log.i("ManifestItem", "ManifestItem(" + filePath + "," + baseUrl + "...");
		
        filePath = fullPath;
        this.baseUrl = baseUrl;
        this.context = context;
        
        String queryUrl;
        boolean bSuccess = false;
        
        // A "./" url is relative: with baseUrl "B/", "./x.xml" becomes "B/x.xml". Urls starting
        // with "http" are used unchanged, and any other form fails before any network use.
        if( url.startsWith("./") )
        {
            queryUrl = baseUrl + url.substring(2);
        }
        else if( url.startsWith("http") )
        {
        	queryUrl = url;
        }
        else
        {
        	Log.e("ManifestItem", "Invalid url to store");
        	return false;
        }

		NetworkFile networkFile = new NetworkFile();
		int val = networkFile.ReadFileFromNetwork(queryUrl, filePath, context);
		
		// Only a return value of 0 counts as a completed transfer. Any other value returns false
		// without validating or deleting the file.
		if( val == 0 )
		{
			if( ValidateFile() )
			{
				Log.i("ManifestItem", "DownloadFile: ValidateFile success");
				// Marks the item as held locally, and only after validation passes.
				bLocal = true;
				bSuccess = true;
			}
			else
			{
				Log.e("ManifestItem", "DownloadFile: ValidateFile failure, deleting file: " + filePath);
				DeleteFile();
				bSuccess = false;
			}
		}
		
		return bSuccess;
	}
}
