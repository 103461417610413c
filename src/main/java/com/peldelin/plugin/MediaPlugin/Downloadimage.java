/*
 * Keeps a cache of cover images for a list of PostItem objects in a folder on external storage.
 * DownloadImageFromUrl makes sure the folder exists and removes files older than a week. It
 * empties the whole folder when free space is under MinSpaceAvailable. Then, for each item with a
 * cover URL, it builds a file name, stores the full path in pathcover and downloads the image only
 * if that file is not there yet. It sends message 1 to the handler after each such item.
 */
package com.peldelin.plugin.MediaPlugin;

import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.util.ByteArrayBuffer;

public class Downloadimage {
	/**
	 * Folder name appended to the external storage root; every method here builds the same path
	 * from it.
	 */
	private static String folder="/mediacover";
	/**
	 * Compared with getAvailableSpace, which also counts in megabytes.
	 */
	private static Double MinSpaceAvailable = 50.0; 		//in megabytes	
	/**
	 * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, compared with the age computed from
	 * File.lastModified.
	 */
	private static Long TimeDelta = 7L * 24L * 60L *60L * 1000L; //delete images elder then 7 days 
	
	/**
	 * Opens an HTTP connection and returns its response stream unread; the caller reads and closes
	 * it. On an IOException it returns null.
	 */
	private InputStream downloadFile(String fileUrl)
	{
		URL myFileUrl = null;
		InputStream is = null;          
		
		try {
		    myFileUrl= new URL(fileUrl);
		} catch (MalformedURLException e) {
		    e.printStackTrace();
		}
		try {
		    HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
		    conn.setDoInput(true);
		    conn.connect();
		    is = conn.getInputStream();            

		} catch (IOException e) {
		    e.printStackTrace();
		} 
		
		return is;
	}
	
	// Return value - available space on the sd card in megabytes
	private Double getAvailableSpace(){  
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath()); 
		// Both factors are cast to double before multiplying, so block count times block size
		// cannot overflow int on large cards.
		double sdAvailSize = (double)stat.getAvailableBlocks() *(double)stat.getBlockSize();  
		// Bytes to megabytes: 52,428,800 bytes gives 50.0, exactly the MinSpaceAvailable threshold.
		return sdAvailSize / 1048576;
	}
	
	/**
	 * Deletes every entry in the cover folder and ignores the result of each delete.
	 */
	private void ClearAllCache(){
		String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + folder;
		File coverDirectory = new File(filepath);
		File[] files = coverDirectory.listFiles();
		// listFiles gives null when the folder could not be created or read.
		if (files == null)
			return;
		for (int i=0; i<files.length; i++){
			Log.d("Files", files[i].getAbsolutePath());
			files[i].delete(); 
		}
		files = null;
	}
	
	private void ClearOldCache(){
		String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + folder;
		File coverDirectory = new File(filepath);
		File[] files = coverDirectory.listFiles();
		if (files == null)
			return;
		// Milliseconds since the epoch, the same unit as lastModified.
		Long now = new Date().getTime();
		for (int i=0; i<files.length; i++){
			Log.d("Files", files[i].getAbsolutePath());
			Long lmd = files[i].lastModified();
			// Example: a file modified 8 days ago gives 691,200,000, above 604,800,000, so it is
			// deleted. A lastModified of 0, which File returns when it cannot read the time, also
			// counts as very old.
			Long delt = now - lmd;
			// A file is removed only when it is strictly older than TimeDelta.
			if (delt > TimeDelta) {
				files[i].delete();
				Log.d("delete file", files[i].getAbsolutePath());
			}
		}
		files = null;
	}
	
	public void DownloadImageFromUrl(ArrayList<PostItem> messages, Handler handler){
		
		int numbOfImage = messages.size();
		String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + folder;
		
		// Creates the folder before the cleanup methods list it and before files are written into
		// it.
		new File(filepath).mkdirs();
		
		// Free space is measured before old files are removed, so both the full-clear decision and
		// the log use the value before cleanup.
		Double available = getAvailableSpace();
		ClearOldCache();
		if (available < MinSpaceAvailable){			
			ClearAllCache();
		}	
		Log.d( "avalible space", available.toString());
		for (int i = 0; i < numbOfImage; i++){
			String Url = messages.get(i).urlcover;
			// Items with an empty cover URL are skipped entirely: pathcover is not set and no
			// handler message is sent.
			if (!Url.equalsIgnoreCase("") ){
				String filename = Url;
				filename = filename.replaceAll("/", "");
				filename = filename.replaceAll(":", "");
				filename = filename.replaceAll("~", "");
				// The path is recorded before any download, so an image already in the cache is
				// reused without a network call.
				messages.get(i).pathcover = filepath+ "/" + filename;
				File f = new File(filepath, filename);
				if (!f.exists()){
					InputStream is = downloadFile(Url);
					// Initial capacity only; the buffer grows as bytes are appended.
					ByteArrayBuffer baf = new ByteArrayBuffer(50);
					BufferedInputStream bis = new BufferedInputStream(is);
					try {
						int current = 0;
        			 	// The whole image is read into memory before the output file is opened. A
        			 	// read error therefore leaves no file behind, and a later call tries
        			 	// again.
        			 	while ((current = bis.read()) != -1) {
        			 			baf.append(current);
        			 	}
        			 	bis.close();
        			 	FileOutputStream fos = new FileOutputStream(f);
        			 	Log.d("path1", filepath + filename);
        			 	try {
        			 		fos.write(baf.toByteArray());
        			 	} finally {
        			 		fos.close();
        			 	}
					}catch (IOException e) {
							Log.d("EWW", e.toString());
					}
				}
				// Sent once for each item with a cover URL, whether or not a download happened.
				handler.sendEmptyMessage(1);
			}
		}
	}
}
