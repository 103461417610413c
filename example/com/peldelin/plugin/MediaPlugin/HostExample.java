/*
 * Starts the media list the way a host app would, going through PluginCore, and prints each row of
 * the finished list. start() gives a PluginCore the package and a PluginLoader whose callback
 * always returns 0, asks it for the main activity's class name, and builds that class under
 * Robolectric. waitForList must follow start, because the adapter, and its showImages flag, only
 * turn up after queued main-looper work has run. The tests reuse start, waitForList, imageOf and
 * textOf.
 */
package com.peldelin.plugin.MediaPlugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start, as the host app does it: create PluginCore, hand it the application package and the
 * host's own PluginLoader, ask for the main activity's name and start that activity. Robolectric is
 * the Android host. Once the list is rebuilt with its covers, each row is printed.
 * Run: mvn -B test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
	static final String PACKAGE = "com.peldelin.plugin.MediaPlugin";

	static ActivityController<? extends Activity> start() throws ClassNotFoundException {
		PluginCore core = new PluginCore();
		core.SetApplicationPackage(PACKAGE);
		core.SetPluginLoader(new PluginLoader() {
			public int LoadPluginFromActivity(Activity activity, String relativePath, String parameters, String ID, String title) {
				return 0;
			}
		});
		String name = core.getPluginMainActivityName();
		// setup() runs the lifecycle through resume, so the screen's onCreate work is queued
		// before the caller starts polling.
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), new Intent().setClassName(PACKAGE, name)).setup();
	}

	/** Runs the main looper until the list shows with its covers or the screen closes. */
	static postAdapter waitForList(MediaPlugin list) throws InterruptedException {
		// The wait is bounded at 1000 rounds of about 10 ms each, after which the adapter is
		// returned as it is, possibly null or still without covers. A screen that finishes, as it
		// does on a bad feed, ends the wait early.
		for (int i = 0; i < 1000 && !list.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (list.getListAdapter() != null && ((postAdapter) list.getListAdapter()).showImages)
				break;
			Thread.sleep(10);
		}
		return (postAdapter) list.getListAdapter();
	}

	/** What a row's image shows: "video icon", "music icon" or "cover". */
	static String imageOf(View row) {
		// A drawable not loaded from a resource matches neither icon id, so anything other than
		// the two icons counts as a cover.
		int res = shadowOf(((ImageView) row.findViewById(R.id.image)).getDrawable()).getCreatedFromResId();
		return res == R.drawable.video ? "video icon" : res == R.drawable.music ? "music icon" : "cover";
	}

	static String textOf(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void start_and_print_the_list() throws Exception {
		MediaPlugin list = (MediaPlugin) start().get();
		postAdapter adapter = waitForList(list);
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list.getListView());
			String shows = imageOf(row);
			// A cover row whose pathcover is not an existing file is flagged, so a download that
			// never happened shows in the output.
			if (shows.equals("cover") && !new File(adapter.messages.get(i).pathcover).isFile())
				shows += " (file not fetched)";
			System.out.println(textOf(row, R.id.post_title) + " | " + textOf(row, R.id.discription) + " | " + shows);
		}
	}
}
