/*
 * Runs the app's own-ad logic end to end under Robolectric. Each test writes an ad listing and its
 * image into a temporary folder, points the adv.server system property at that folder, starts the
 * camera through AppRun and runs the looper until the ad image or the banner appears. Shared
 * preferences carry state between starts within one test: a boolean keyed by the advertised
 * package marks it clicked, and image.url with image.shown.count limit how often one image is
 * shown. The property is cleared after each test so a server from one test cannot leak into the
 * next.
 */
package com.evrivex.flash.camera;

import static com.evrivex.flash.camera.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdvTypeChangerTest {

	/**
	 * Its root is served to the app through file: URLs, acting as the ad server.
	 */
	@Rule
	public TemporaryFolder server = new TemporaryFolder();

	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@After
	public void noServer() {
		System.clearProperty("adv.server");
	}

	/** Serves an ad for the package with the ad server's image under the given name; returns its URL. */
	private String serve(String advPackage, String imageName) throws IOException {
		File adv = new File(server.getRoot(), "adv");
		adv.mkdirs();
		File image = new File(adv, imageName);
		Files.copy(Paths.get("stubs/adserver/adv/ad.png"), image.toPath(), StandardCopyOption.REPLACE_EXISTING);
		String url = "file:" + image.getPath();
		// The listing line ends with =image URL=package; the package becomes both the preference
		// key set on click and the id in the store URI.
		Files.write(new File(adv, "com.evrivex.flash.camera.txt").toPath(), ("Big|Sale=" + url + "=" + advPackage).getBytes());
		System.setProperty("adv.server", "file:" + server.getRoot().getPath());
		return url;
	}

	private static ImageView ownAd(MainActivity activity) {
		return (ImageView) activity.findViewById(R.id.myOwnAd);
	}

	private static AdView banner(MainActivity activity) {
		return (AdView) activity.findViewById(R.id.adView);
	}

	@Test
	public void adShownAndClickOpensItsStorePage() throws Exception {
		serve("com.example.other.app", "ad.png");
		MainActivity activity = startCamera().get();
		waitFor(() -> ownAd(activity).getDrawable() != null);
		// A click marks the package as clicked and opens its market page; no banner is requested
		// while the own ad shows.
		ownAd(activity).performClick();
		assertTrue(preferences.getBoolean("com.example.other.app", false));
		assertEquals(Uri.parse("market://details?id=com.example.other.app"), shadowOf(activity).getNextStartedActivity().getData());
		assertFalse(banner(activity).isLoading());
	}

	@Test
	public void clickedOrInstalledPackageOrNoServerLoadsBanner() throws Exception {
		// A server root with no listing in it, so the fetch fails and the banner is loaded
		// instead.
		System.setProperty("adv.server", "file:" + new File(server.getRoot(), "none").getPath());
		MainActivity noServer = startCamera().get();
		waitFor(() -> banner(noServer).isLoading());

		serve("com.example.other.app", "ad.png");
		// commit() writes synchronously, so the next start already sees the package as clicked.
		preferences.edit().putBoolean("com.example.other.app", true).commit();
		MainActivity clicked = startCamera().get();
		waitFor(() -> banner(clicked).isLoading());

		// An ad for the app's own package is not shown, even though its image is served.
		serve("com.evrivex.flash.camera", "ad.png");
		MainActivity installed = startCamera().get();
		waitFor(() -> banner(installed).isLoading());
		assertNull(ownAd(installed).getDrawable());
	}

	@Test
	public void sameImageShownUpToCountThenNewImageResetsIt() throws Exception {
		String url = serve("com.example.other.app", "ad.png");
		// One show short of the limit: this start brings the count to ADV_SHOWN_COUNT, and the
		// next start shows neither the ad nor a banner.
		preferences.edit().putString("image.url", url).putInt("image.shown.count", AdvTypeChanger.ADV_SHOWN_COUNT - 1).commit();
		MainActivity last = startCamera().get();
		waitFor(() -> ownAd(last).getDrawable() != null);
		assertEquals(AdvTypeChanger.ADV_SHOWN_COUNT, preferences.getInt("image.shown.count", 0));

		MainActivity none = startCamera().get();
		// There is nothing to appear, so the looper runs for a fixed second before the test checks
		// that both stay empty.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertNull(ownAd(none).getDrawable());
		assertFalse(banner(none).isLoading());

		// A new file name gives a new image URL, which resets the count to 0.
		serve("com.example.other.app", "new.png");
		MainActivity renewed = startCamera().get();
		waitFor(() -> ownAd(renewed).getDrawable() != null);
		assertEquals(0, preferences.getInt("image.shown.count", -1));
	}
}
