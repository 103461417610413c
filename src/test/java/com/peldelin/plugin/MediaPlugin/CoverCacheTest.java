/*
 * Checks the cover cache that the list keeps in mediacover under external storage. Covers are
 * fetched from a local HTTP server and saved, existing cache files are reused without a request,
 * and old files, or all of them, are deleted depending on free space. Each test seeds cache files
 * with chosen ages, sets the free block count through ShadowStatFs, then starts the list through
 * HostExample and waits for the covers. The server answers every path with that path as the body
 * and counts requests in hits, so a download can be told from a cache hit by both content and
 * count.
 */
package com.peldelin.plugin.MediaPlugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class CoverCacheTest {
	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final int BLOCKS_OF_50_MB = 50 * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;
	private final Map<String, Integer> hits = new ConcurrentHashMap<>();
	private HttpServer server;
	private File cache;
	private String base;

	@Before
	public void serveCovers() throws Exception {
		// Port 0 lets the system pick a free port, and base is built afterwards from the port
		// actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The handler runs on the server's own thread rather than the test thread, hence the
			// concurrent map.
			hits.merge(exchange.getRequestURI().getPath(), 1, Integer::sum);
			byte[] body = exchange.getRequestURI().getPath().getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/covers/";
		cache = new File(Environment.getExternalStorageDirectory(), "mediacover");
		cache.mkdirs();
		// Three items: a video and an audio, each with a cover on this server, and a video with no
		// cover, which is expected to keep its video icon.
		Parser.mediaXml = MediaListTest.feed(
				"<title>one</title><url>http://127.0.0.1/a.mp4</url><cover>" + base + "one.png</cover>",
				"<title>two</title><astrm>http://127.0.0.1/b.mp3</astrm><cover>" + base + "two.png</cover>",
				"<title>three</title><url>http://127.0.0.1/c.mp4</url>");
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/** The cache file of a cover on the test server: its URL less '/', ':' and '~'. */
	private File cover(String name) {
		return new File(cache, (base + name).replaceAll("[/:~]", ""));
	}

	private File cached(String name, long age) throws Exception {
		File file = cover(name);
		Files.write(file.toPath(), "cached".getBytes());
		// Backdates the modification time so that the cleanup's age check sees the file as that
		// old.
		file.setLastModified(System.currentTimeMillis() - age);
		return file;
	}

	private MediaPlugin startList(int availableBlocks) throws Exception {
		// The total is twice 50 MB. Free and available blocks are both set to the same count, so
		// either value the code reads gives the same answer.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2 * BLOCKS_OF_50_MB, availableBlocks, availableBlocks);
		return (MediaPlugin) HostExample.start().get();
	}

	@Test
	public void covers_are_saved_reused_and_shown_and_only_files_older_than_7_days_are_dropped() throws Exception {
		File two = cached("two.png", 0);
		// Ages of 8 and 6 days sit on either side of a 7-day limit, so only old is expected to go.
		File old = cached("old.png", 8 * DAY);
		File recent = cached("recent.png", 6 * DAY);
		MediaPlugin list = startList(BLOCKS_OF_50_MB);
		postAdapter adapter = HostExample.waitForList(list);

		File one = cover("one.png");
		assertEquals(one.getPath(), adapter.messages.get(0).pathcover);
		assertArrayEquals("/covers/one.png".getBytes(), Files.readAllBytes(one.toPath()));
		assertEquals(Integer.valueOf(1), hits.get("/covers/one.png"));
		assertEquals(two.getPath(), adapter.messages.get(1).pathcover);
		assertEquals("cached", new String(Files.readAllBytes(two.toPath())));
		assertFalse(hits.containsKey("/covers/two.png"));
		assertFalse(old.exists());
		assertTrue(recent.exists());

		assertEquals("cover", HostExample.imageOf(adapter.getView(0, null, list.getListView())));
		assertEquals("cover", HostExample.imageOf(adapter.getView(1, null, list.getListView())));
		assertEquals("video icon", HostExample.imageOf(adapter.getView(2, null, list.getListView())));
	}

	@Test
	public void with_less_than_50_MB_free_the_whole_cache_is_cleared_first() throws Exception {
		File two = cached("two.png", 0);
		File recent = cached("recent.png", DAY);
		// One block under 50 MB: every cache file is expected to be removed, even the fresh
		// two.png, which is therefore downloaded again exactly once.
		HostExample.waitForList(startList(BLOCKS_OF_50_MB - 1));

		assertFalse(recent.exists());
		assertEquals(Integer.valueOf(1), hits.get("/covers/two.png"));
		assertArrayEquals("/covers/two.png".getBytes(), Files.readAllBytes(two.toPath()));
	}
}
