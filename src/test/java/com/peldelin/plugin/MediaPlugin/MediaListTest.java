/*
 * Checks what the list shows after a host-style start: a loading dialog while the feed is read,
 * then one row per item, and the screen closing on an item it rejects. The feed comes from
 * Parser.mediaXml and must be set before start. feed wraps each item body in a video element under
 * a media root.
 */
package com.peldelin.plugin.MediaPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MediaListTest {
	static String feed(String... items) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><media>");
		for (String item : items)
			xml.append("<video>").append(item).append("</video>");
		return xml.append("</media>").toString();
	}

	@Test
	public void host_start_shows_one_row_per_item_with_its_icon_and_cut_title() throws Exception {
		// The two titles sit on either side of the cut. 32 characters stay whole, while 33 become
		// the first 30 plus "...", with the full title put in front of the description on a line
		// of its own.
		String title32 = "Thirty-two characters of title!!";
		String title33 = "Thirty-three characters of title!";
		Parser.mediaXml = feed(
				"<title>" + title32 + "</title><url>http://127.0.0.1/a.mp4</url><description>first</description>",
				"<title>" + title33 + "</title><astrm>http://127.0.0.1/b.mp3</astrm><description>second</description>");
		MediaPlugin list = (MediaPlugin) HostExample.start().get();
		// This is read right after start, before waiting, since the dialog is expected to be
		// dismissed once the list is ready.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals("Loading...", shadowOf(loading).getTitle().toString());

		postAdapter adapter = HostExample.waitForList(list);
		assertFalse(loading.isShowing());
		assertEquals(2, adapter.getCount());
		View video = adapter.getView(0, null, list.getListView());
		assertEquals(title32, HostExample.textOf(video, R.id.post_title));
		assertEquals("first", HostExample.textOf(video, R.id.discription));
		assertEquals("video icon", HostExample.imageOf(video));
		View music = adapter.getView(1, null, list.getListView());
		assertEquals(title33.substring(0, 30) + "...", HostExample.textOf(music, R.id.post_title));
		assertEquals(title33 + "\nsecond", HostExample.textOf(music, R.id.discription));
		assertEquals("music icon", HostExample.imageOf(music));
	}

	@Test
	public void an_item_with_both_astrm_and_url_closes_the_screen() throws Exception {
		Parser.mediaXml = feed(
				"<title>fine</title><url>http://127.0.0.1/a.mp4</url>",
				"<title>both</title><url>http://127.0.0.1/a.mp4</url><astrm>http://127.0.0.1/b.mp3</astrm>");
		MediaPlugin list = (MediaPlugin) HostExample.start().get();
		// An item with both astrm and url is expected to finish the screen without ever setting an
		// adapter, so waitForList ends early and returns null.
		assertNull(HostExample.waitForList(list));
		assertTrue(list.isFinishing());
	}
}
