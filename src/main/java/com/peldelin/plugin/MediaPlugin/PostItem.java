/*
 * Holds one feed entry whose six string fields all start as "". copy makes a field-by-field
 * duplicate, and clear sets every field back to "".
 */
package com.peldelin.plugin.MediaPlugin;

/**
 * One media entry of the feed. Every field is "" when the feed leaves it out, never null.
 */
public class PostItem {
	public String title = "";
	public String url = "";
	public String description = "";
	public String urlcover = "";
	public String astrm = "";
	public String pathcover = "";

	public PostItem copy() {
		PostItem item = new PostItem();
		item.title = title;
		item.url = url;
		item.description = description;
		item.urlcover = urlcover;
		item.astrm = astrm;
		item.pathcover = pathcover;
		return item;
	}

	public void clear() {
		title = url = description = urlcover = astrm = pathcover = "";
	}
}
