/*
 * Finds or creates an image folder for a Unity caller and asks the media scanner to index a saved
 * file. getSDPath uses external storage when it is mounted and the app's files directory
 * otherwise, creates the folder with isExist, and sends the full path, or null on an exception, to
 * the given object and method. UpdateImage broadcasts a scan request for a file that exists. Both
 * post their work to the activity's UI thread.
 */
package com.talrodex.jh;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class image 
{
		public static void getSDPath(final String GameObjectName,final String Method,final String path,final String show) 
		{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				 @Override
				public void run() 
				{
					// Only the exact MEDIA_MOUNTED state counts, so read-only storage falls
					// through to the internal directory.
					boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
					String sdDir=null;
					if(sdCardExist)
					{
						sdDir = Environment.getExternalStorageDirectory().toString();
						try
						{
							// path is appended with no separator, so it should start with one:
							// "/Shots" gives sdDir + "/Shots".
							isExist(sdDir+path);
							// The path is reported whether or not the folder was created, because
							// isExist returns nothing; only an exception produces the null reply.
							UnityPlayer.UnitySendMessage(GameObjectName, Method, sdDir+path);
							if(show.equals("true"))
							{
								Toast.makeText(UnityPlayer.currentActivity, "图片存储路径:"+sdDir + path, Toast.LENGTH_SHORT).show();
							}
						}
						catch(Exception ex)
						{
							UnityPlayer.UnitySendMessage(GameObjectName, Method, null);
		 					if(show.equals("true"))
							Toast.makeText(UnityPlayer.currentActivity, "创建相册失败:"+ex.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}else{
						try
						{
							// App-private files directory, used when no writable external storage
							// is mounted.
							sdDir = UnityPlayer.currentActivity.getFilesDir().toString();
							isExist(sdDir+path);
						    UnityPlayer.UnitySendMessage(GameObjectName, Method, sdDir+path);
						    if(show.equals("true"))
						    { 
						    	Toast.makeText(UnityPlayer.currentActivity, "相册路径错误,相片将存储至:"+sdDir+path, Toast.LENGTH_SHORT).show();
						    }
						}catch(Exception ex)
						{
							UnityPlayer.UnitySendMessage(GameObjectName, Method, null);
		 					if(show.equals("true"))
		 					{
		 						Toast.makeText(UnityPlayer.currentActivity, "读取相册路径失败"+ex.getMessage(), Toast.LENGTH_SHORT).show();
		 					}
						}
					}
				}
			 });
		}
		
		public static void UpdateImage(final String path,final String show) 
		{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				 @Override
				public void run() 
				{
					try
					{
						File file = new File(path);
					    if (file.exists()) 
					    {
					    	Uri fileUri = Uri.parse("file://" + path);
					    	// Asks the media scanner to add this file so that gallery apps can
					    	// list it.
					    	Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
                            UnityPlayer.currentActivity.sendBroadcast(scanIntent);
                            if(show.equals("true"))
                                Toast.makeText(UnityPlayer.currentActivity, "保存成功", Toast.LENGTH_SHORT).show();
					    }
					    else
					    {
		 					// Failure toasts appear whatever show says; only the success toast
		 					// depends on it.
		 					Toast.makeText(UnityPlayer.currentActivity, "保存相片失败" , Toast.LENGTH_SHORT).show();
					    }
					}catch(Exception ex)
					{
						Toast.makeText(UnityPlayer.currentActivity, "刷新相片失败" , Toast.LENGTH_SHORT).show();
					}
				}
			 });
		}
		
		/**
		 * mkdir creates only the last path element, so the parent directory has to exist already.
		 */
		public static void isExist(String path) 
		{
			File destDir = new File(path);
			if (!destDir.exists()) {
				destDir.mkdir();
			}
		}
}
