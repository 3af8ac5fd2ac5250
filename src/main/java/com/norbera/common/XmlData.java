/*
 * Base for data loaders that fetch through a UrlFileStore, created on the first Request with this
 * object as its handler, and that read local files through OpenFileInputStream.
 */
package com.norbera.common;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public abstract class XmlData implements UrlFileStoreHandler {

	protected UrlFileStore urlFileStore;
	protected Context context;

	public XmlData(Context ctx) {
		context = ctx;
	}
	
	void Request(String urlString) {
		if (urlFileStore == null)
			urlFileStore = new UrlFileStore(context, this);
		
		urlFileStore.loadData(urlString, this);
	}
	
    public InputStream OpenFileInputStream(Context ctx, String file) {
        FileInputStream fis = null;
        
        try {
        	// A name containing "/" is opened as the path given; a bare name is resolved through
        	// ApplicationData.GetLocalPath. A missing file is logged and null is returned, and the
        	// caller must close any stream it gets.
        	if (file.contains("/")) {
        		File temp = new File(file);
        		fis = new FileInputStream(temp);	
        	} else {
        		String myFile = ApplicationData.GetLocalPath(ctx, file);
            	fis = new FileInputStream(myFile);
           
        	}
        } catch (FileNotFoundException e) {
        	Log.e("AdData", "OpenFileInputStream: FileNotFound: "+e.getLocalizedMessage());
        }
        return(fis);
    }
    
}
