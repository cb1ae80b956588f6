/*
 * Drives the plug-in's static entry points under Robolectric the way Unity would call them,
 * passing only string arguments. Each test installs a fresh Activity as
 * UnityPlayer.currentActivity and redirects System.out into a buffer, because the UnityPlayer stub
 * reports UnitySendMessage calls by printing them, and sent() reads that record back. Images are
 * real JPEG files in a temporary folder. Their format and size are read back from the file after
 * the call, so a test can tell whether the file was rewritten in place.
 */
package com.talrodex.jh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.unity3d.player.UnityPlayer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Calls getSD and image as Unity does; what Unity receives is read from the stand-in's output. */
@RunWith(RobolectricTestRunner.class)
public class PluginTest
{
	/**
	 * Each test gets its own folder, removed afterwards. jpeg() may run only once per test,
	 * because newFile throws on a name that already exists.
	 */
	@Rule public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Collects everything printed during a test, including the stub's UnitySendMessage lines.
	 */
	private final ByteArrayOutputStream unity = new ByteArrayOutputStream();
	private PrintStream stdout;
	private Activity activity;

	@Before
	public void startUnity()
	{
		// setup() takes the Activity through create, start and resume, so the plug-in sees a live
		// Activity as it would inside Unity.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		// Kept so restoreOut can put the real console back; otherwise later tests and the runner
		// would print into this buffer.
		stdout = System.out;
		// Autoflush is on, so each println reaches the buffer immediately.
		System.setOut(new PrintStream(unity, true));
	}

	@After
	public void restoreOut()
	{
		System.setOut(stdout);
	}

	private String sent()
	{
		// Assertions compare the whole output, so one expected line means exactly one message was
		// sent.
		return unity.toString();
	}

	private File jpeg(int width, int height) throws Exception
	{
		File file = folder.newFile("photo.jpg");
		// An all-black image whose only role is its dimensions.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/** Returns "format width x height" of an image file. */
	private static String describe(File file) throws Exception
	{
		try (ImageInputStream in = ImageIO.createImageInputStream(file))
		{
			// The first reader that recognises the stream names the format from the content rather
			// than from the file extension.
			ImageReader reader = ImageIO.getImageReaders(in).next();
			reader.setInput(in);
			return reader.getFormatName() + " " + reader.getWidth(0) + "x" + reader.getHeight(0);
		}
	}

	// getSD

	@Test
	public void getMessShowsTheText()
	{
		getSD.GetMess("你好 Unity");
		assertEquals("你好 Unity", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void compressDownsamplesAndWritesJpegOverTheFile() throws Exception
	{
		File photo = jpeg(400, 300);
		// Arguments are path, width and height limits, quality, target object, target method, and
		// whether to show a toast.
		getSD.compress(photo.getPath(), "100", "100", "60", "Canvas", "OnDone", "true");
		// Ratios 4 and 3: the smaller, 3, is the sample size.
		assertEquals("JPEG 133x100", describe(photo));
		// The reply is the literal string true, sent to the object and method named in the call.
		assertEquals("UnitySendMessage Canvas.OnDone(true)\n", sent());
		assertEquals("图片已压缩可以分享", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void compressKeepsAnImageThatFitsAndToastsOnlyWhenShown() throws Exception
	{
		File photo = jpeg(400, 300);
		// A 1000x1000 limit is larger than 400x300, so the file keeps its size, yet the reply is
		// still true.
		getSD.compress(photo.getPath(), "1000", "1000", "60", "Canvas", "OnDone", "false");
		assertEquals("JPEG 400x300", describe(photo));
		assertEquals("UnitySendMessage Canvas.OnDone(true)\n", sent());
		// With the last argument false, no toast appears even on success.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void compressWithANonNumericQualityAnswersFalseAndKeepsThePhoto() throws Exception
	{
		File photo = jpeg(400, 300);
		// The quality "high" cannot be parsed as a number, so nothing is written.
		getSD.compress(photo.getPath(), "100", "100", "high", "Canvas", "OnDone", "true");
		assertEquals("JPEG 400x300", describe(photo));
		assertEquals("UnitySendMessage Canvas.OnDone(false)\n", sent());
		// The toast carries the exception's own message text.
		assertEquals("For input string: \"high\"", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void compressOfAMissingFileAnswersFalseAndWritesNothing()
	{
		// Never created, so there is nothing to decode.
		File missing = new File(folder.getRoot(), "missing.jpg");
		getSD.compress(missing.getPath(), "100", "100", "60", "Canvas", "OnDone", "true");
		assertEquals("UnitySendMessage Canvas.OnDone(false)\n", sent());
		// Robolectric's decodeFile leaves an empty file where none was; a device leaves none.
		assertEquals(0, missing.length());
		// No toast here, unlike the non-numeric quality failure, even though the last argument is
		// true.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	// image

	@Test
	public void getSDPathMakesTheAlbumOnMountedStorage()
	{
		// Only this state makes the plug-in root the album in external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File album = new File(Environment.getExternalStorageDirectory(), "Shots");
		// The leading slash in "/Shots" is appended to the storage root, giving root/Shots.
		image.getSDPath("Canvas", "OnPath", "/Shots", "true");
		assertTrue(album.isDirectory());
		assertEquals("UnitySendMessage Canvas.OnPath(" + album.getPath() + ")\n", sent());
		assertEquals("图片存储路径:" + album.getPath(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void getSDPathFallsBackToFilesFolderUnlessMountedWritable()
	{
		// A read-only mount counts as unusable, so the album goes under the app's files directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		File album = new File(activity.getFilesDir(), "Shots");
		image.getSDPath("Canvas", "OnPath", "/Shots", "false");
		assertTrue(album.isDirectory());
		assertEquals("UnitySendMessage Canvas.OnPath(" + album.getPath() + ")\n", sent());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void updateImageSendsTheFileToTheMediaScanner() throws Exception
	{
		File photo = jpeg(40, 30);
		image.UpdateImage(photo.getPath(), "true");
		// The application's shadow records broadcasts instead of delivering them, so they can be
		// inspected here.
		List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
		assertEquals(1, broadcasts.size());
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(0).getAction());
		// The scan request carries a file URI built from the photo's path.
		assertEquals("file://" + photo.getPath(), broadcasts.get(0).getDataString());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateImageOfAMissingFileToastsFailureEvenUnshown()
	{
		// The failure toast appears even with the show flag false, and no scan request goes out.
		image.UpdateImage(new File(folder.getRoot(), "missing.jpg").getPath(), "false");
		assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());
		assertEquals("保存相片失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void isExistMakesOnlyTheLastFolder()
	{
		File album = new File(folder.getRoot(), "album");
		File nested = new File(folder.getRoot(), "parent/album");
		// One level below an existing folder gets created.
		image.isExist(album.getPath());
		image.isExist(nested.getPath());
		assertTrue(album.isDirectory());
		// The nested folder's parent is missing, so neither is made, and no exception escapes.
		assertFalse(nested.getParentFile().exists());
	}
}
