/*
 * Shows short toasts and shrinks an image file in place for a Unity caller, answering through
 * UnityPlayer.UnitySendMessage. compress first reads only the image bounds, derives a sampling
 * factor with calculateInSampleSize, decodes at that factor and re-encodes to the same path. All
 * work is posted to the activity's UI thread, so callers return before any reply arrives.
 */
package com.talrodex.jh;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.FileOutputStream;
import java.io.IOException;

public class getSD
{
	/**
	 * Posts the toast to the UI thread because a toast needs a thread with a Looper, and Unity
	 * calls may come from another thread.
	 */
	public static void GetMess(final String mess){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				Toast.makeText(UnityPlayer.currentActivity, mess, Toast.LENGTH_SHORT).show();
			}			
	   });	
	}
	/**
	 * Runs on the UI thread and reports to the given Unity object and method with "true" or
	 * "false". Width and height are parsed with Integer.parseInt, so non-numeric text throws
	 * NumberFormatException; a non-numeric quality is shown in a toast and answered "false".
	 */
	public static void compress(final String filePath,final String width,final String height,final String quality,final String object,final String method,final String show)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
		        BitmapFactory.Options opts = new BitmapFactory.Options();
		        // In bounds-only mode decodeFile returns no bitmap but fills outWidth and
		        // outHeight, so the size is known without allocating pixels.
		        opts.inJustDecodeBounds = true;
		        BitmapFactory.decodeFile(filePath, opts);
		        opts.inSampleSize = calculateInSampleSize(opts, Integer.parseInt(width), Integer.parseInt(height));
		        // Must be reset, or the second decode would again return only bounds.
		        opts.inJustDecodeBounds = false;
		        Bitmap bm = BitmapFactory.decodeFile(filePath, opts);
		        // Null when the file is missing or cannot be decoded.
		        if(bm==null)
		        {
		        	UnityPlayer.UnitySendMessage(object, method, "false");
		        	return;
		        }
		        // The scaled image is written back over the original file as JPEG
		        FileOutputStream fos = null;
		        boolean compressed = false;
		        try {
		            final int q = Integer.parseInt(quality);
		            fos = new FileOutputStream(filePath);
		            compressed = bm.compress(Bitmap.CompressFormat.JPEG,q,fos);
		        }
		        catch(Exception e)
				{
		        	Toast.makeText(UnityPlayer.currentActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
				} 
		        finally 
		        {	
		            // fos stays null when quality is not a number or the file cannot be opened,
		            // and the reply is then "false".
		            if (null != fos) 
		            {
		                try {
							fos.flush();
							fos.close();
							bm.recycle();
							UnityPlayer.UnitySendMessage(object, method, compressed ? "true" : "false");
							if(compressed && show.equals("true"))
								Toast.makeText(UnityPlayer.currentActivity, "图片已压缩可以分享", Toast.LENGTH_SHORT).show();
						} 
		                catch (IOException e) {
		                	UnityPlayer.UnitySendMessage(object, method, "false");
		                }
		            }
		            else
		            {
		            	bm.recycle();
		            	UnityPlayer.UnitySendMessage(object, method, "false");
		            }
		        }
			}
	    });
	    
	}
	/**
	 * Returns 1 when the image fits both limits; otherwise it takes the smaller of the two rounded
	 * ratios so that neither side drops far below its request. Example: 4000x3000 with 1000x1000
	 * gives ratios 4 and 3, so it returns 3 (about 1333x1000).
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) 
	{
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) 
        {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }
}
