/*
 * Tests the page's APK download against a local HTTP server. The download runs through
 * FileDownloader's service, which the test starts by hand, and the result is kept and given to the
 * installer only when the archive's package name matches the app's own.
 */
package com.dorvotra.powerapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.dorvotra.powerapp.Shell;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PowerWindowDownloadTest {
	/**
	 * The bytes the server sends as the package; the test compares the downloaded file against
	 * them.
	 */
	private final byte[] apk = "an installer package".getBytes();
	private HttpServer server;

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system pick a free port; download() reads the real port back from the
		// server's address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app.apk", exchange -> {
			// The exact content length is declared up front, and the body is written once and then
			// closed.
			exchange.sendResponseHeaders(200, apk.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(apk);
			}
		});
		server.start();
	}

	@After
	public void stop() {
		// stop(0) shuts the server down with no grace period.
		server.stop(0);
	}

	/** Downloads as the page asks, playing the system that runs FileDownloader's service. */
	private void download(WindowActivity root, PowerWindow window) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		window.downloadApk(Shell.sid(root.getWebView("root")), "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk");
		// This waits until either the downloader asks for its service or the progress dialog has
		// already closed.
		Shell.until(() -> shadowOf(app).peekNextStartedService() != null || !ShadowDialog.getLatestDialog().isShowing());
		Intent service = shadowOf(app).getNextStartedService();
		if (service != null) {
			// Robolectric does not run started services on its own, so the test builds the shared
			// main-process service from the recorded intent and delivers one start command (flags
			// 0, start id 1).
			Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, service).create().startCommand(0, 1);
		}
		// The progress dialog closing marks the end of the download, whatever its outcome.
		Shell.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		Shell.idle(100);
	}

	@Test
	public void downloadKeepsOnlyTheAppsOwnPackageAndHandsItToTheInstaller() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.REQUEST_INSTALL_PACKAGES,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The app and the archive share one signature, so only the package name differs between
		// the two downloads below.
		Signature signature = new Signature("3082017a");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {signature};
		File file = new File(app.getExternalFilesDir(null), "yzjyAPP/status1.apk");
		PackageInfo archive = new PackageInfo();
		archive.signatures = new Signature[] {signature};
		// This same PackageInfo object is returned for the download path, so setting packageName
		// on it later changes what the app sees.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getAbsolutePath(), archive);
		WindowActivity root = Shell.open("root", "index.html");
		PowerWindow window = Shell.service("pexWindow");

		archive.packageName = "com.example.other";
		download(root, window);
		// An archive from another package is deleted and no installer is started.
		assertFalse(file.exists());
		assertEquals(null, shadowOf(root).getNextStartedActivity());

		archive.packageName = app.getPackageName();
		download(root, window);
		assertTrue(file.exists());
		Intent install = shadowOf(root).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer receives a content uri from the app's file provider, not a file path.
		assertEquals("com.dorvotra.yzjyapp.provider", install.getData().getAuthority());
		assertEquals(new String(apk), new String(java.nio.file.Files.readAllBytes(file.toPath())));
	}
}
