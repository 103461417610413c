/*
 * List screen of media items. onCreate shows a progress dialog and parses the item list on a
 * worker thread. A main-thread handler then receives message 0: it builds the list, or finishes
 * the activity if the parser sent message 2 first. After the list is shown, startimagedownload
 * fetches cover images on a second worker thread and rebuilds the adapter with its last argument
 * set to true. A tap opens an audio player, an external app or VideoPlayer, depending on which
 * fields the item has.
 */
package com.peldelin.plugin.MediaPlugin;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

public class MediaPlugin extends ListActivity{
	    private ProgressDialog progDialog;
	    /**
	     * Cleared by message 2 from the parser. That message is queued on the same handler before
	     * the final message 0, so it is always seen first.
	     */
	    private boolean validxml = true;
	    /**
	     * Assigned on a worker thread and read on the main thread only after message 0 arrives.
	     */
	    private ArrayList<PostItem> Items;
	    private postAdapter adapter;
	    
	    /**
	     * Called only from the main-thread handler, after the list is first shown.
	     */
	    private void startimagedownload(){
	    	final Downloadimage di = new Downloadimage();
	    	// Only message 0 is handled; the message 1 that Downloadimage sends per item falls
	    	// through the switch unused.
	    	final Handler handler = new Handler() {
        		@Override
        		public void handleMessage(Message msg) {
        			switch (msg.what) {
        				case (0) :
        					// Rebuilt after downloads, when pathcover has been filled for items
        					// with a cover URL.
        					adapter = new postAdapter(MediaPlugin.this, R.layout.post_element, Items, true);
        					setListAdapter(adapter);
        				break;
        			}
        		}
	    	};
	    	
	    	Thread thread = new Thread() {
        		@Override
        		public void run() {
        				try {
        						di.DownloadImageFromUrl(Items, handler);
        				} catch (Exception e) { }
        				progDialog.dismiss();
        				handler.sendEmptyMessage(0);
        		}
	    	};
	    	thread.start();
	 		
	    }
	    
	    /**
	     * Holds the orientation requested when onCreate ran.
	     */
	    public static int m_sStartedOrientation;
	    @Override
	    protected void onRestart() {
	    	super.onRestart();
	    	try {
	    		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    	} catch (Exception e) {
	    		
	    	}
	    }
	    
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState); 
	        
	        final Parser prs = new Parser();
	       	m_sStartedOrientation = this.getRequestedOrientation();
	       	
	       	// Created on the main thread, so the list is built and the activity finished there,
	       	// not on the parsing thread.
	       	final Handler handler = new Handler() {
        		@Override
        		public void handleMessage(Message msg) {
        			
        			switch (msg.what) {
        				case (0) :
        					if (validxml){
        						try {
        							// If the constructor throws, adapter keeps its previous value
        							// and that value is still set on the list.
        							adapter = new postAdapter(MediaPlugin.this, R.layout.post_element, Items, false);
        						} catch (Exception e) {
        							e.printStackTrace();
        						}
        						setListAdapter(adapter);
        						startimagedownload();
        					}
        					else
        					{
        						// Reached when the parser flagged an item that has both an audio
        						// stream and a video URL.
        						finish();
        					}
        				break;
        				case (2) :
        					validxml = false;
        				break;
        			}
        		}
	    	};	    	

	    	// Shown before the thread starts so the worker can dismiss it when parsing ends.
	    	this.progDialog = ProgressDialog.show(this, "Loading...","", true);
    	
        	Thread thread = new Thread() {
        		@Override
        		public void run() {
        				try {
        					Items = prs.parse(handler);
        				} catch (Exception e) { }
        				progDialog.dismiss(); 
        				handler.sendEmptyMessage(0);
        		}
        	};
        	thread.start();
       	
	    }	    
	    
	    @Override
	    protected void onListItemClick(ListView l, View v, int position, long id) {
	    	super.onListItemClick(l, v, position, id);
	    	// Landscape is requested before the checks, even when the item has neither an audio
	    	// stream nor a URL and nothing is started.
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    	// The audio stream takes precedence: if astrm is set, url is ignored.
	    	if (!Items.get(position).astrm.equalsIgnoreCase("") ){
	    		Intent musicPlayer = new Intent(this, musicPlayer.class);
	    		Bundle store = new Bundle();
				store.putString("link", Items.get(position).astrm);
				store.putString("title", Items.get(position).title);
				musicPlayer.putExtras(store);
				startActivity(musicPlayer);
	    	}else {
	    	if (!Items.get(position).url.equalsIgnoreCase("")) {
				String url = Items.get(position).url;
				// URLs containing this host text go to an external player activity named by
				// package and class; all other URLs go to VideoPlayer.
				if (url.contains("youtube.com")) {
					try {
						Intent videoClient = new Intent(Intent.ACTION_VIEW);
						videoClient.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						videoClient.addCategory(Intent.CATEGORY_LAUNCHER);
						videoClient.setAction(Intent.ACTION_MAIN); 
						videoClient.setData(Uri.parse(url));
						videoClient.setClassName("com.google.android.youtube", "com.google.android.youtube.PlayerActivity"); 
						startActivity(videoClient);
					} catch (Exception r) {
					}
				} else {
					Intent videoPlayer = new Intent(this, VideoPlayer.class);
					Bundle store = new Bundle();
					store.putString("link", Items.get(position).url);
					store.putString("title", Items.get(position).title);
					videoPlayer.putExtras(store);
					startActivity(videoPlayer);
				}
	    	}
	    }
	}
	   	    
}
