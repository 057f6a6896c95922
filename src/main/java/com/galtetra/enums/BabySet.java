/*
 * Lists the twelve baby appearance sets, one for each combination of gender, level and race. Each
 * set pairs a normal image with a selected-state image. The sets for one level can be fetched as a
 * list in declaration order.
 */
package com.galtetra.enums;

import com.pelvelix.R;

import java.util.ArrayList;
import java.util.List;

public enum BabySet {
	
	/**
	 * Constants run boys then girls and level one then level two, with European, Asian and African
	 * inside each group; filterByLevel output follows this order.
	 */
	BOY_EUROPEAN_ONE(Gender.BOY, Level.LEVEL_ONE, Race.EUROPEAN, R.drawable.boy_european_1_4, R.drawable.boy_european_1_4_selected),
	BOY_ASIAN_ONE(Gender.BOY, Level.LEVEL_ONE, Race.ASIAN, R.drawable.boy_asian_1_4, R.drawable.boy_asian_1_4_selected),
	BOY_AFRICAN_ONE(Gender.BOY, Level.LEVEL_ONE, Race.AFRICAN, R.drawable.boy_african_1_4, R.drawable.boy_african_1_4_selected),
	
	BOY_EUROPEAN_TWO(Gender.BOY, Level.LEVEL_TWO, Race.EUROPEAN, R.drawable.boy_european_5_6, R.drawable.boy_european_5_6_selected),
	BOY_ASIAN_TWO(Gender.BOY, Level.LEVEL_TWO, Race.ASIAN, R.drawable.boy_asian_5_6, R.drawable.boy_asian_5_6_selected),
	BOY_AFRICAN_TWO(Gender.BOY, Level.LEVEL_TWO, Race.AFRICAN, R.drawable.boy_african_5_6, R.drawable.boy_african_5_6_selected),
	
	GIRL_EUROPEAN_ONE(Gender.GIRL, Level.LEVEL_ONE, Race.EUROPEAN, R.drawable.girl_european_1_4, R.drawable.girl_european_1_4_selected),
	GIRL_ASIAN_ONE(Gender.GIRL, Level.LEVEL_ONE, Race.ASIAN, R.drawable.girl_asian_1_4, R.drawable.girl_asian_1_4_selected),
	GIRL_AFRICAN_ONE(Gender.GIRL, Level.LEVEL_ONE, Race.AFRICAN, R.drawable.girl_african_1_4, R.drawable.girl_african_1_4_selected),
	
	GIRL_EUROPEAN_TWO(Gender.GIRL, Level.LEVEL_TWO, Race.EUROPEAN, R.drawable.girl_european_5_6, R.drawable.girl_european_5_6_selected),
	GIRL_ASIAN_TWO(Gender.GIRL, Level.LEVEL_TWO, Race.ASIAN, R.drawable.girl_asian_5_6, R.drawable.girl_asian_5_6_selected),
	GIRL_AFRICAN_TWO(Gender.GIRL, Level.LEVEL_TWO, Race.AFRICAN, R.drawable.girl_african_5_6, R.drawable.girl_african_5_6_selected);

	private Level level;
	
	private Race race;
	
	private Gender gender;
	
	private int imageId;

	private int selectedImageId;
	
	/**
	 * Arguments come as gender, level, race, then the two image ids, and every constant above
	 * follows that order.
	 */
	private BabySet(Gender gender, Level level, Race race, int imageId, int selectedImageId) {
		this.gender = gender;
		this.level = level;
		this.race = race;
		this.imageId = imageId;
		this.selectedImageId = selectedImageId;
	}
	
	public Gender getGender() {
		return gender;
	}
	
	public Level getLevel() {
		return level;
	}
	
	public Race getRace() {
		return race;
	}
	
	public int getImageId() {
		return imageId;
	}	
	
	public int getSelectedImageId() {
		return selectedImageId;
	}
	
	/**
	 * Builds a new list on each call. LEVEL_ONE yields six sets: boy European, Asian and African,
	 * then girl in the same order. A null level matches nothing and gives an empty list.
	 */
	public static List<BabySet> filterByLevel(Level level) {
		List<BabySet> list = new ArrayList<BabySet>();
		for (int i = 0; i < BabySet.values().length; i++) {
			if (BabySet.values()[i].getLevel() == level) {
				list.add(BabySet.values()[i]);
			}
		}
		return list;
	}
}
