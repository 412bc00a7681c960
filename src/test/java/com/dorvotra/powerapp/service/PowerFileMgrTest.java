/*
 * Tests of the page-facing file service. Text and base64 files are written, appended, read,
 * checked and removed inside the app's own files directory. Paths under the app's data directory
 * but outside its files and cache are refused. A file can also be handed to a viewer with a MIME
 * type worked out from its extension.
 */
package com.dorvotra.powerapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.dorvotra.powerapp.Shell;
import com.dorvotra.powerapp.activity.WindowActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PowerFileMgrTest {
	@Test
	public void pageWritesReadsAppendsAndRemovesFiles() {
		PowerFileMgr files = Shell.service("pexFileMgr");
		// The notes/day folders do not exist yet, so writeFile must create the parent folders
		// itself.
		String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes/day/1.txt").getPath();
		files.writeFile(1, path, "早上");
		files.appendFile(1, path, "好");
		assertEquals("早上好", files.readFile(1, path));
		// A second writeFile replaces the content rather than appending to it: "晚安" alone, not
		// "早上好晚安".
		files.writeFile(1, path, "晚安");
		assertEquals("晚安", files.readFile(1, path));

		files.writeBase64File(1, path, "AAEC/w==");
		// trim() drops any line break the encoder adds after "AAEC/w==", so only the round trip of
		// the four bytes is compared.
		assertEquals("AAEC/w==", files.readBase64File(1, path).trim());
		assertTrue(files.isFileExistByPath(1, path));
		files.removeFile(1, path);
		assertFalse(files.isFileExistByPath(1, path));
		// Reading a removed file gives an empty string rather than an error.
		assertEquals("", files.readFile(1, path));
	}

	@Test
	public void pageReadsAndChangesNoFileOutsideTheAppsFilesAndCache() throws Exception {
		PowerFileMgr files = Shell.service("pexFileMgr");
		// databases/ sits next to the files folder under the app's data folder, outside both files
		// and cache, so every call below must leave it alone.
		File data = new File(RuntimeEnvironment.getApplication().getFilesDir().getParentFile(), "databases/notes.txt");
		data.getParentFile().mkdirs();
		Files.write(data.toPath(), "私有".getBytes("UTF-8"));
		assertEquals("", files.readFile(1, data.getPath()));
		assertEquals("", files.readBase64File(1, data.getPath()));
		assertFalse(files.writeFile(1, data.getPath(), "改"));
		assertFalse(files.appendFile(1, data.getPath(), "改"));
		files.removeFile(1, data.getPath());
		// The file still holds its original text, so removeFile must have ignored this path.
		assertEquals("私有", new String(Files.readAllBytes(data.toPath()), "UTF-8"));
		File created = new File(data.getParentFile(), "new/1.bin");
		assertFalse(files.writeBase64File(1, created.getPath(), "AAEC/w=="));
		// The refused write must not even create the missing new/ folder.
		assertFalse(created.getParentFile().exists());
	}

	@Test
	public void shellOpenViewsTheFileWithItsType() {
		WindowActivity root = Shell.open("root", "index.html");
		// The mapping is registered in lower case while the file ends in ".PDF", so the type
		// lookup must ignore case in the extension.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
		((PowerFileMgr) Shell.service("pexFileMgr")).shellOpen(Shell.sid(root.getWebView("root")), "/sdcard/报告.PDF");
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File("/sdcard/报告.PDF")), view.getData());
		assertEquals("application/pdf", view.getType());
	}
}
