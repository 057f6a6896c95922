/*
 * Helpers for a baby's game state: turning play time into a months-and-weeks label, choosing an
 * age band, Base64 wrapping of a saved file, holding back notifications during silent mode,
 * locating the mouth area on the baby image, and listing saved babies from the per-user folder
 * through FileUtils and JsonUtils.
 */
package com.galtetra.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.Base64;
import android.util.Pair;
import android.view.View;

import com.galtetra.entities.Baby;
import com.galtetra.entities.BabySaveItem;
import com.galtetra.entities.UserProfile;
import com.galtetra.enums.Age;
import com.galtetra.service.entities.UploadBaby;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class BabyUtils {

	/**
	 * The game spans 16 weeks of gameDuration, with timePlayed in the same unit; e.g. gameDuration
	 * 160 and timePlayed 25 give 10 per week and 2.5 weeks, so "1 m2 w", while timePlayed 40 gives
	 * 4 weeks, so "2 m" with no week part.
	 */
	public static String getAge(Baby baby){
		double timePlayedPerWeek = baby.gameDuration / 16.0;
		double weeksNumber = baby.timePlayed / timePlayedPerWeek;
		int weeks = ((int)weeksNumber) % 4;
		int months = (int)weeksNumber/4 + 1;
		return String.valueOf(months) + " m" + (weeks != 0 ? String.valueOf(weeks) + " w" : "");
	}
	
	/**
	 * Reads the named file from the user folder, which gives an empty string if the file is
	 * missing, and returns its UTF-8 bytes as Base64 with DEFAULT flags, which wrap long output
	 * into lines.
	 */
	public static String encodeBaby(Context context, String fileName){
		String data = FileUtils.readFile(context, fileName);
		
		byte[] encodeData = null;
		try {
			encodeData = data.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

        return Base64.encodeToString(encodeData , Base64.DEFAULT);
	}
	
	/**
	 * Reverses encodeBaby; it returns null only if UTF-8 is unsupported, while malformed Base64
	 * makes Base64.decode throw.
	 */
	public static String decodeBaby(String data){
		byte[] decodedBabyData = Base64.decode(data, Base64.DEFAULT);
		try {
			return new String(decodedBabyData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns "from_to" built from Age values: babies up to FOUR_MONTHS get the ONE_MONTH to
	 * FOUR_MONTHS band, and older ones get FIVE_MONTHS to SIX_MONTHS.
	 */
	public static String getAgeRange(Baby baby) {
		boolean junior = baby.getAge().getAge() <= Age.FOUR_MONTHS.getAge();
		
		Age from = junior ? Age.ONE_MONTH : Age.FIVE_MONTHS;
		Age to = junior ? Age.FOUR_MONTHS : Age.SIX_MONTHS;
		
		return String.format("%s_%s", from.getAge(), to.getAge()); 
	}
	
	/**
	 * A notification is allowed unless silent mode is on and the notification is due strictly
	 * before silent mode ends.
	 */
	public static boolean isNotificationAllowed(UserProfile user, Date notificationDate){
		boolean allow = true;
		
		if(user.isSilentMode()){
			long silentModeTime = user.getSilentModeEndTime().getTime();
			// A notification due at the silent-mode end time, such as the still-on reminder, passes.
			if(notificationDate.getTime() < silentModeTime){
				allow = false;
			}
		}
		
		return allow;
	}
	
	/**
	 * Gives the screen rectangle over the middle third of the image width and the band from 4/5.2
	 * to 5/5.2 of its height; e.g. a 300×520 image at (0,0) gives left 100, right 200, top 400 and
	 * bottom 500.
	 */
	public static Rect getMouthRect(View babyImage){
		Pair<Integer, Integer> babyImageXY = ControlUtils.getAbsoluteXY(babyImage);

		int left = babyImageXY.first + babyImage.getWidth() / 3;
		int right = babyImageXY.first + babyImage.getWidth() * 2 / 3;
		int top = (int)(babyImageXY.second + babyImage.getHeight() * 4.0 / 5.2);
		int bottom = (int)(babyImageXY.second + babyImage.getHeight() * 5.0 / 5.2);

		return new Rect(left, top, right, bottom);
	}
	
	/**
	 * Each user-folder file whose name starts with "BabySave_" is parsed as UploadBaby JSON and
	 * listed with its age and its name minus the prefix; the order follows the HashMap and is
	 * unspecified, and the list is empty when the folder is missing.
	 */
	public static ArrayList<BabySaveItem> getSavedBabies(Context context){
		ArrayList<BabySaveItem> babies = new ArrayList<BabySaveItem>();
		
		Map<String, String> savedBabies = FileUtils.getFilesByPrefix(context, "BabySave_");
		for(String key : savedBabies.keySet()){
			String value = savedBabies.get(key);
			
			UploadBaby uploadBaby = JsonUtils.fromJson(UploadBaby.class, value);
			
			BabySaveItem item = new BabySaveItem(uploadBaby.babyAge, key.replace("BabySave_", ""));
			babies.add(item);
		}
		
		return babies;
	}
}
