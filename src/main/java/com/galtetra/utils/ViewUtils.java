/*
 * Saves a snapshot of a view as a JPEG at the root of external storage, named by the current time
 * in milliseconds.
 */
package com.galtetra.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class ViewUtils {
	
	private static Logger logger = Logger.getLogger(ViewUtils.class);
	
	/**
	 * The bitmap is copied from the drawing cache before the cache is turned off. Returns null if
	 * it fails before the file is named, otherwise the File even when writing failed; errors are
	 * logged.
	 */
	public static File captureView(View view){
		FileOutputStream fileOutputStream = null;
		File imageFile = null;
	    try {
	        String fileName = Environment.getExternalStorageDirectory().toString() + "/" + System.currentTimeMillis() + ".jpg";
	        view.setDrawingCacheEnabled(true);
	        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
	        view.setDrawingCacheEnabled(false);

	        imageFile = new File(fileName);
	        fileOutputStream = new FileOutputStream(imageFile);
	        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
	    } catch (Throwable e) {
	    	logger.error("ERROR CAPTURE VIEW!", e);
        } finally {
        	closeStream(fileOutputStream);
        }
	    
	    return imageFile;        	
	}
	
	/**
	 * Flushes and then closes, ignoring errors and accepting null.
	 */
	private static void closeStream(OutputStream stream){
		try {
			if(stream != null){
				stream.flush();
	    		stream.close();
			}
		} catch (IOException e) {
		}
	}
}
