/*
 * Fetches an ad description on a background thread, parses a title, an image URL and a package
 * from it, then decides through the default SharedPreferences whether to report it. Three stored
 * values gate the report: the image URL from the previous fetch, a counter of how often that URL
 * was reported, and a per-package clicked flag written by setAdvClicked. setOnADVListener both
 * stores the listener and starts the thread, so the listener is in place before any callback runs.
 * Callbacks arrive on that background thread.
 */
package com.evrivex.flash.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class AdvTypeChanger {

	private Context context;
	private static String EXTRA_IMAGE_URL="image.url";
	private static String EXTRA_ADV_SHOWN_COUNT="image.shown.count";
	/**
	 * Cap on how many extra times an unchanged image URL is reported; the check reads this public
	 * static on each run.
	 */
	public static int ADV_SHOWN_COUNT=200;
	private AdvListener listener;
	private String advTitle="";
	private String imgUrl="";
	private String advPackage="";

	/**
	 * Runs once, started when the listener is set; any exception while fetching or parsing ends in
	 * onAdvFailed.
	 */
	private Thread checkAdv=new Thread(new Runnable() {
		
		@Override
		public void run() {
			// The host comes from the "adv.server" system property when set, and the path ends in
			// this app's package name plus ".txt".
			String spec=System.getProperty("adv.server", "https://adserver.example")+"/adv/"+context.getPackageName()+".txt";
			try {
				URL checkURL=new URL(spec);
				URLConnection conn = checkURL.openConnection();
				InputStream is = conn.getInputStream();
				BufferedReader r = new BufferedReader(new InputStreamReader(is));
				StringBuilder total = new StringBuilder();
				String line;
		    	// readLine drops line breaks, so a multi-line response is joined with no separator
		    	// before splitting.
		    	while ((line = r.readLine()) != null) 
		            total.append(line);
		    	r.close();
		    	// Fields are split on '='; in the first, '|' separates words that are joined with
		    	// a trailing space each, so "Big|Sale=img=pkg" yields title "Big Sale ", image
		    	// "img" and package "pkg". Fields past the third are ignored, and missing ones
		    	// keep their previous values.
		    	String[] allFields=total.toString().split("\\=");
		    	for (int i=0;i<allFields.length;i++)
		    	{
		    		if (i==0)
		    		{
		    			String[] title=allFields[0].split("\\|");
		    			for (int j=0;j<title.length;j++)
		    			{
		    				advTitle=advTitle+title[j]+" ";
		    			}
		    		}
		    		if (i==1)
		    			imgUrl=allFields[1];
		    		if (i==2)
		    			advPackage=allFields[2];
		    	}

			SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(context);
			// The previous URL is read before being overwritten below; its default of "http" makes
			// a first run take the new-URL branch for any other fetched URL.
			String oldImgUrl=sp.getString(EXTRA_IMAGE_URL, "http");
			  
			  SharedPreferences.Editor ed=sp.edit();
			  ed.putString(EXTRA_IMAGE_URL, imgUrl);
			  ed.commit();
			  
			  
			  boolean isAdvByThisPackageNameClicked=sp
					.getBoolean(advPackage, false); 
			
						
			  // A package already marked as clicked always ends in failure, and the shown counter
			  // is left untouched.
			  if (isAdvByThisPackageNameClicked)
			  {
				  listener.onAdvFailed();
				  return;
			  }
			   // With an unchanged URL, each report increments the counter; once it reaches
			   // ADV_SHOWN_COUNT, neither callback fires.
			   if (oldImgUrl.equals(imgUrl))
			  {
				  //just show the advertise for ADV_SHOWN_COUNT times,
				  //then nothing;
				  //don't show the adv of packages that are installed
				  int shownCount=sp.getInt(EXTRA_ADV_SHOWN_COUNT, 0);
				  if (shownCount < ADV_SHOWN_COUNT)
				  {
					  shownCount++;
					  SharedPreferences.Editor ed1=sp.edit();
					  ed1.putInt(EXTRA_ADV_SHOWN_COUNT, shownCount);
					  ed1.putString(EXTRA_IMAGE_URL, imgUrl);
					  ed1.commit();					  
					  
					  if (isPackageInstalled(advPackage, context)==false)
						  listener.onAdvLoaded(advTitle, imgUrl,advPackage);
					  else
						  listener.onAdvFailed();
				  }
			  }
			  else
			  {
				  // A new URL resets the counter to zero without counting this report, so a URL is
				  // reported once here and then up to ADV_SHOWN_COUNT more times in the branch
				  // above.
				  SharedPreferences.Editor ed2=sp.edit();
				  ed2.putInt(EXTRA_ADV_SHOWN_COUNT, 0);
				  ed2.commit();
				  
				  if (isPackageInstalled(advPackage, context)==false)
					  listener.onAdvLoaded(advTitle, imgUrl,advPackage);
				  else
					  listener.onAdvFailed();
			  }
			  
			  
			} catch (Exception e) {
				// Any failure while connecting, reading or parsing is reported as a failed ad.
				listener.onAdvFailed();

			}
			

		}
	});
	
	public AdvTypeChanger (Context context)
	{	
		this.context=context;
	}
	/**
	 * Marks the package currently held in advPackage, so this only refers to the fetched ad after
	 * the thread has parsed it.
	 */
	public void setAdvClicked()
	{
		SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(context);
		 SharedPreferences.Editor ed=sp.edit();
		 ed.putBoolean(advPackage, true);
		 ed.commit();
	}
	/**
	 * Starts the fetch thread. A Thread can start only once, so a second call throws
	 * IllegalThreadStateException.
	 */
	public void setOnADVListener(AdvListener listener)
	{
		this.listener=listener;
		checkAdv.start();
	}
	/**
	 * The package counts as installed exactly when getPackageInfo finds it; NameNotFoundException
	 * means it is absent.
	 */
	private boolean isPackageInstalled(String packagename, Context context) {
	    PackageManager pm = context.getPackageManager();
	    boolean installed = false;
	    try {
	       pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	       installed = true;
	    } catch (PackageManager.NameNotFoundException e) {
	       installed = false;
	    }
	    return installed;
	}
	
}
