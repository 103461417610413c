/*
 * Turns a fixed XML document into a list of PostItem objects with android.sax listeners. A single
 * PostItem is filled field by field as each child element of a video element ends. When the video
 * element closes, a copy is appended to the list and the shared item is cleared for the next one.
 * parse runs synchronously on the caller's thread, sends message 2 to the handler for an item with
 * both an audio stream and a URL, and returns null if parsing throws.
 */
package com.peldelin.plugin.MediaPlugin;

import android.os.Handler;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class Parser {
	
	/**
	 * Embedded document read by getInputStream. One entry has no cover element, and no entry has
	 * an astrm element.
	 */
	public static String mediaXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
	"<media>"+
		"<video>"+
		"<title>Video title 1</title>"+
		"<url>http://www.youtube.com/watch?v=8bLuydkY-1w</url>"+
		"<description>Description video 1</description>"+
		"<cover>http://blogs-images.forbes.com/samplewriterone/files/2011/03/microsoft_logo.jpg</cover>"+
		"</video>"+
		"<video>"+
		"<title>Video title 2</title>"+
		"<url>http://www.youtube.com/watch?v=4xn2LwcqI0I</url>"+
		"<description>Description video 2</description>"+
		"<cover>http://www.macdigger.ru/wp-content/uploads/2011/03/TV.jpg</cover>"+
		"</video>"+
		"<video>"+
		"<title>Video title 3</title>"+
		"<url>http://www.youtube.com/watch?v=cMgx9scD3WA</url>"+
		"<description>Description video 3</description>"+
		"</video>"+
		"<video>"+
		"<title>Video title 4</title>"+
		"<url>http://www.youtube.com/watch?v=x3zC9ayftWc</url>"+
		"<description>Description video 4</description>"+
		"<cover>http://calibre-ebook.com/site_media//img/windows_logo.jpg</cover>"+
		"</video>"+
		"<video>"+
		"<title>Video title 5</title>"+
		"<url>http://www.youtube.com/watch?v=BtSMR72nN34</url>"+
		"<description>Description video 5</description>"+
		"<cover>http://blogs-images.forbes.com/samplewritertwo/files/2011/04/apple-logo.jpg</cover>"+
		"</video>"+	
	"</media>";
	
	/**
	 * A subclass can override this to parse a different document through the same listeners.
	 */
	protected InputStream getInputStream() 
    {      
    	 return new ByteArrayInputStream(mediaXml.getBytes());
    }

    public ArrayList<PostItem> parse(final Handler handler) 
    {    
        // Shared by all listeners and reused for every video element, so it only ever holds the
        // item being parsed.
        final PostItem currentPost = new PostItem();
        final ArrayList<PostItem> messages = new ArrayList<PostItem>();               
              
        RootElement root = new RootElement("media");        
        Element item = root.getChild("video");    	
        // Runs after the child listeners of the same video element, so all its fields are in
        // place.
        item.setEndElementListener(new EndElementListener(){
            public void end() {
            		// an item may not carry both an audio stream and a video url
            		if (!currentPost.astrm.equalsIgnoreCase("") && !currentPost.url.equalsIgnoreCase("")  ){
            			Log.d("Error", "invalid XML");
            		    // The item is still added to the list; MediaPlugin reacts to the flag by
            		    // finishing.
            		    handler.sendEmptyMessage(2);
            		}
            		// The list gets the result of copy() instead of currentPost, which is cleared
            		// on the next line and reused.
            		messages.add(currentPost.copy());   
            		Log.d("new item", "new item");
            		currentPost.clear();
            }
        });
        
                
        item.getChild("title").setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				Log.d("title", body);
				currentPost.title = body;
			}
        });
        
        item.getChild("url").setEndTextElementListener(new EndTextElementListener(){
    		public void end(String body) {
    			Log.d("url", body);
    			currentPost.url = body;
    		}
        });
        
        item.getChild("description").setEndTextElementListener(new EndTextElementListener(){
    		public void end(String body) {
    			Log.d("cover", body);
    			currentPost.description = body;
    		}
        }); 
        
        item.getChild("cover").setEndTextElementListener(new EndTextElementListener(){
    		public void end(String body) {
    			Log.d("cover", body);
    			currentPost.urlcover = body;
    		}
        }); 
                        
        // Set only for video elements that contain an astrm child.
        item.getChild("astrm").setEndTextElementListener(new EndTextElementListener(){
            public void end(String body) {
            	Log.d("astrm", body);
                currentPost.astrm = body;
            }
        });    
        
        // Stays null if Xml.parse throws, so items collected before the failure are not returned.
        ArrayList<PostItem> list = null;
        try 
        {
        	// Listeners fire during this call on the calling thread, so message 2 is sent from
        	// whatever thread runs parse.
        	Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, root.getContentHandler());           	  
        	list = messages;
		} 
        catch (Exception e) { }        
		return list;
    }
}
