/*
 * Exercises the image paths of the share screen against a local HTTP server. Before each test the
 * asset BT_Docs/share_image.png is loaded and served for every path, each request path is recorded
 * in served, and Twitter is registered. Tests then compare the bytes that end up in private files
 * or the external cache with that asset. waitFor bridges the download threads and the main looper,
 * and the server is stopped after each test.
 */
package com.galbemex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Images: from the assets, downloaded from a server on 127.0.0.1, through the preset constructor and the header
 * image worker.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareImageTest {
	Application app;
	byte image[];
	HttpServer server;
	String base;
	/**
	 * A thread-safe list, because the server's handler threads add to it while the test thread
	 * reads it.
	 */
	List<String> served = new CopyOnWriteArrayList<String>();

	@Before
	public void serveTheImage() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		BT_fileManager.copyStream(app.getAssets().open("BT_Docs/share_image.png"), bytes);
		image = bytes.toByteArray();
		// Port 0 lets the system choose a free port, which is read back into base below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			served.add(exchange.getRequestURI().getPath());
			// not image/png: the JDK, the host here, hands getContent() an image producer for that, Android a stream
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			// A length of 0 makes the server send the body chunked, without Content-Length; other
			// paths get the exact length.
			exchange.sendResponseHeaders(200, exchange.getRequestURI().getPath().startsWith("/chunked/") ? 0 : image.length);
			exchange.getResponseBody().write(image);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		AppRunner.registerTwitter();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	String screen(String properties) {
		return "[{'itemId':'a','itemType':'DS_shareToTwitter'," + properties + "}]";
	}

	boolean logged(String line) {
		// Matches whole messages under the galbemex tag that BT_debugger writes.
		return ShadowLog.getLogsForTag("galbemex").stream().anyMatch(log -> log.msg.equals(line));
	}

	void waitFor(java.util.function.BooleanSupplier done) throws Exception {
		boolean isDone = false;
		// Polls up to 100 times with 100 ms sleeps, about ten seconds, and idles the main looper
		// each round so results posted by background threads run. The condition is checked before
		// the first sleep.
		for (int i = 0; i < 100 && !(isDone = done.getAsBoolean()); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test on timeout.
		assertTrue(isDone);
	}

	@Test
	public void sharesTheAssetImageFromTheExternalCache() throws Exception {
		BT_activity_host activity = AppRunner.start(screen("'twitterImageFileName':'share_image.png'"));
		// The asset is expected in the external cache under its own name.
		File copy = new File(app.getExternalCacheDir(), "share_image.png");
		assertEquals(Uri.fromFile(copy), shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
		assertArrayEquals(image, Files.readAllBytes(copy.toPath()));

		// A name with no matching asset still sends the share, just without a stream.
		activity = AppRunner.start(screen("'twitterImageFileName':'no_such_image.png'"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertNull(intent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void sharesTheDownloadedImage() throws Exception {
		BT_activity_host activity = AppRunner.start(screen("'twitterImageUrl':'" + base + "/images/pic.png'"));
		// The download runs behind a progress dialog that is shown at once.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Intent intent[] = new Intent[1];
		// The one-element array lets the lambda keep the intent it sees.
		waitFor(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
		// The file is named by the URL's last segment, pic.png.
		File download = new File(app.getExternalCacheDir(), BT_strings.getSaveAsFileNameFromURL(base + "/images/pic.png"));
		assertEquals(Uri.fromFile(download), intent[0].getParcelableExtra(Intent.EXTRA_STREAM));
		assertArrayEquals(image, Files.readAllBytes(download.toPath()));

		// chunked, so no Content-Length: the progress never reaches 100, and the dialog still closes
		BT_activity_host chunked = AppRunner.start(screen("'twitterImageUrl':'" + base + "/chunked/pic.png'"));
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> shadowOf(chunked).getNextStartedActivity() != null);
		waitFor(() -> !progress.isShowing());
	}

	@Test
	public void thePresetConstructorLooksUpOrDownloadsTheImage() throws Exception {
		// As the asserts show, the arguments are the link, the header image file name, the image
		// URL, the text and the next screen id.
		DS_shareToTwitter preset = new DS_shareToTwitter("https://a.example/", "wb_abstractblue.png", base + "/images/pic.png", "Hello", "b");
		assertEquals("https://a.example/", preset.twitterUrlAddress);
		assertEquals("Hello", preset.twitterInitialText);
		assertEquals("b", preset.twitterNextScreenItemId);
		assertEquals(base + "/images/pic.png", preset.twitterImageUrl);
		// A header name that has a drawable resource is only looked up.
		assertTrue(logged("DS_shareToTwitter:downloadImage header image exists in resources folder: \"wb_abstractblue.png\""));
		new DS_shareToTwitter("", "missing.png", base + "/images/pic.png", "", "");
		assertTrue(logged("DS_shareToTwitter:downloadImage header image does NOT exist in resources folder: \"missing.png\""));

		// With no header name the image URL is downloaded on a thread into private files as
		// pic.png; the log line marks the save.
		new DS_shareToTwitter("", "", base + "/images/pic.png", "", "");
		waitFor(() -> logged("DS_shareToTwitter:thread after FileOutputStream out"));
		// The test expects exactly two requests by the time the save is logged.
		assertEquals(2, served.size());
		File saved = new File(app.getFilesDir(), "pic.png");
		assertTrue(saved.length() > 0);
	}

	@Test
	public void theHeaderImageWorkerDownloadsTheMergedUrl() throws Exception {
		DS_shareToTwitter shareScreen = AppRunner.showing(AppRunner.start(null));
		// Cleared so that the assertSame below passes only if the worker's result sets the current
		// screen back to this screen.
		galbemex_appDelegate.rootApp.setCurrentScreenData(null);
		BT_strings.setPrefString("folder", "headers");
		// [folder] is merged from the stored value, so the request path becomes /headers/pic.png.
		shareScreen.twitterImageUrl = base + "/[folder]/pic.png";
		DS_shareToTwitter.DownloadHeaderImageWorker worker = shareScreen.new DownloadHeaderImageWorker();
		worker.setSaveAsFileName("header.png");
		worker.start();
		// join waits for the download; the idle then runs what the worker posted to the main
		// looper.
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(shareScreen.screenData, galbemex_appDelegate.rootApp.getCurrentScreenData());
		assertEquals("/headers/pic.png", served.get(0));
		assertArrayEquals(image, Files.readAllBytes(new File(app.getFilesDir(), "header.png").toPath()));
		// This log line would mean the handler received no drawable.
		assertFalse(logged("DS_shareToTwitter:downloadHeaderImageHandler myHeaderDrawable is null?"));
	}
}
