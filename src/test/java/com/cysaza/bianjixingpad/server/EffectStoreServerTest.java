/*
 * Runs the effect store's list, download, install and preview code against StubServer, which is
 * started before and stopped after each test. The single test walks the list fetchers by kind,
 * sort and page. It downloads one package twice to change its rank, then installs it through
 * EffectFileLoader and fetches previews. Last, it stops the server and expects the fetcher to
 * throw.
 */
package com.cysaza.bianjixingpad.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cysaza.bianjixingpad.core.EffectFileLoader;
import com.cysaza.bianjixingpad.core.MediaFiles;
import com.cysaza.bianjixingpad.core.MediaInfo;
import com.cysaza.bianjixingpad.effects.EffectInfo;
import com.cysaza.bianjixingpad.effects.EfsDownloader;
import com.cysaza.bianjixingpad.effects.EfsInfoFetch;
import com.cysaza.bianjixingpad.stubserver.StubServer;
import com.cysaza.bianjixingpad.ui.activities.EffectBrowsingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The effect store through the stand-in store server (store pages, sorts, packages, server down). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class EffectStoreServerTest {

	@Before
	public void setUp() throws IOException {
		StubServer.start();
	}

	@After
	public void tearDown() {
		StubServer.stop();
		// The two static page limits are set back to -1 so limits seen in one test do not carry
		// into the next.
		EffectBrowsingActivity.hotestMaxPage = -1;
		EffectBrowsingActivity.newestMaxPage = -1;
	}

	/**
	 * Turns a fetched list into its goodsId values in list order, so a whole page compares as one
	 * Arrays.toString string; any element that is not an EffectInfo makes the cast throw.
	 */
	static long[] ids(List<?> list) {
		long[] ids = new long[list.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ((EffectInfo) list.get(i)).goodsId;
		}
		return ids;
	}

	@Test
	public void pagesAndSortsComeFromTheStoreFolder() throws Exception {
		// The second argument picks the page: page 1 holds four items, page 2 two, page 3 none;
		// the first picks the order, since (2, 1) starts with 1905, which is last on (1, 2).
		List<?> hot = EfsInfoFetch.fetchAnimList(1, 1);
		assertEquals("[1903, 1901, 1906, 1902]", java.util.Arrays.toString(ids(hot)));
		// The first item's count carries the number of pages: six items split 4 + 2 over two
		// pages.
		assertEquals(2, ((EffectInfo) hot.get(0)).count); // shu: the number of pages
		assertEquals("[1905, 1904]", java.util.Arrays.toString(ids(EfsInfoFetch.fetchAnimList(1, 2))));
		assertEquals(0, EfsInfoFetch.fetchAnimList(1, 3).size());
		assertEquals(1905, ((EffectInfo) EfsInfoFetch.fetchAnimList(2, 1).get(0)).goodsId);
		assertEquals(1805, ((EffectInfo) EfsInfoFetch.fetchBorderList(2, 1).get(0)).goodsId);
		assertEquals(3, EfsInfoFetch.fetchStickerList(1, 1).size());
		assertEquals(1, ((EffectInfo) EfsInfoFetch.fetchWordList(2, 1).get(0)).count);

		// two downloads of Hearts put it above Snow in the hottest list
		EffectInfo hearts = (EffectInfo) EfsInfoFetch.fetchAnimList(1, 2).get(1);
		// The size reported for the download URL must agree with the fileSize from the list.
		assertEquals(hearts.fileSize, EfsDownloader.getRemoteFileSize(hearts.downloadUrl));
		File eep = new File(RuntimeEnvironment.getApplication().getCacheDir(), hearts.fileName);
		// Each fetch counts as one download on the server; the second overwrites the same file,
		// and together they lift id 1904 ahead of 1905.
		fetch(hearts.downloadUrl, eep);
		fetch(hearts.downloadUrl, eep);
		assertEquals("[1904, 1905]", java.util.Arrays.toString(ids(EfsInfoFetch.fetchAnimList(1, 2))));

		// the package is one the editor's loader installs: an animation clip with its frame data
		new File(MediaFiles.workPath, "EffectClips/ImageEffect/AniClips").mkdirs();
		new File(MediaFiles.workPath, "EffectData/ImageEffect/AniData").mkdirs();
		MediaInfo info = new MediaInfo();
		// A return of 0 means the package loaded; info then holds width 1 and height 2, and the
		// clip and the 11 data files are checked below.
		assertEquals(0, EffectFileLoader.loadEffect(eep.getPath(), "KStore_1904", info));
		assertEquals(1, info.width);
		assertEquals(2, info.height);
		assertTrue(new File(MediaFiles.workPath, "EffectClips/ImageEffect/AniClips/KStore_1904.eec").length() > 96);
		assertEquals(11, new File(MediaFiles.workPath, "EffectData/ImageEffect/AniData/KStore_1904").list().length);

		// previews: the GIF of an animation, the picture of a border
		assertTrue(new File(EfsDownloader.downloadGifFile(hearts)).length() > 0);
		assertTrue(new File(EfsDownloader.downloadPictureFile((EffectInfo) EfsInfoFetch.fetchBorderList(1, 1).get(0))).length() > 0);

		// Once the server is stopped, a fetch must throw IOException rather than return an empty
		// list; fail runs only if nothing was thrown.
		StubServer.stop();
		try {
			EfsInfoFetch.fetchAnimList(1, 1);
			fail("no server, no list");
		} catch (IOException expected) {
		}
	}

	/**
	 * Copies the URL's body into the file, replacing what it held; try-with-resources closes both
	 * streams even when the copy fails.
	 */
	static void fetch(String url, File to) throws IOException {
		try (InputStream in = new URL(url).openStream(); FileOutputStream out = new FileOutputStream(to)) {
			in.transferTo(out);
		}
	}
}
