// A plain stand-in for Unity's player, which is the host program and is not rebuilt here. It holds
// only what the plug-in calls; the game's Unity supplies the real class, so the jar leaves it out.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String methodName, String message)
	{
		// Prints; Unity instead delivers it to the GameObject.
		System.out.println("UnitySendMessage " + gameObject + "." + methodName + "(" + message + ")");
	}
}
