/*
 * Runs one plug-in call from the command line inside a Robolectric sandbox and prints what the
 * device showed. main passes its arguments through system properties and runs this class as a
 * JUnit test. call reads them back, mounts external storage, starts an Activity, invokes the
 * static method by reflection, drains the main looper, and then prints each toast and broadcast.
 * The exit code is 0 only when that single test passed.
 */
package com.talrodex.jh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does Unity's part for one call, with Robolectric as the Android device: a started Activity as
 * UnityPlayer.currentActivity and external storage mounted at target/sdcard, then the static
 * method named on the command line called by reflection with string arguments, as CallStatic does.
 * Usage: UnityHost CLASS METHOD [ARG...], for example
 * UnityHost com.talrodex.jh.getSD GetMess "hello there"
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost
{
	public static void main(String[] args)
	{
		// The Robolectric sandbox loads its own copy of this class, so the call crosses in properties.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		// The count is stored first so call knows how many numbered properties to read. Properties
		// are JVM-wide, so the sandbox's copy of the class can see them.
		System.setProperty("unity.call.count", String.valueOf(args.length));
		for (int i = 0; i < args.length; i++)
			System.setProperty("unity.call." + i, args[i]);
		Result result = JUnitCore.runClasses(UnityHost.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void call() throws Exception
	{
		// Works only when started through main; without the count property getInteger gives null,
		// and unboxing it throws.
		String[] args = new String[Integer.getInteger("unity.call.count")];
		for (int i = 0; i < args.length; i++)
			args[i] = System.getProperty("unity.call." + i);
		File sdcard = new File("target/sdcard").getAbsoluteFile();
		sdcard.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

		// Everything after the class and method names. Since every parameter type is String, only
		// a method taking exactly that many Strings is found.
		String[] callArgs = Arrays.copyOfRange(args, 2, args.length);
		Class<?>[] types = new Class<?>[callArgs.length];
		Arrays.fill(types, String.class);
		Method method = Class.forName(args[0]).getMethod(args[1], types);
		// The receiver is null because the method is static.
		method.invoke(null, (Object[]) callArgs);
		// Runs work posted to the main looper, so toasts shown from posted tasks are recorded
		// before they are read.
		shadowOf(Looper.getMainLooper()).idle();

		for (Toast toast : shadowOf(UnityPlayer.currentActivity.getApplication()).getShownToasts())
			System.out.println("Toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
		for (Intent intent : shadowOf(UnityPlayer.currentActivity.getApplication()).getBroadcastIntents())
			System.out.println("Broadcast: " + intent.getAction() + " " + intent.getData());
	}
}
