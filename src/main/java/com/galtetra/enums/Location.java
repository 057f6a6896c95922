/*
 * Nine scenes, each with a back and a front background image, a title string, an outside flag and
 * an ambient sound resource.
 */
package com.galtetra.enums;

import com.pelvelix.R;

public enum Location {
	
	/**
	 * Scenes with no front layer use the transparent drawable, so every scene has a front image.
	 * For titles and sounds, 0 means none, because Android resource ids are never 0.
	 */
	ROOM(R.drawable.location_room_back, R.drawable.transparent_bg, R.string.room, false, 0),
	CRADLE(R.drawable.location_room_cradle_back, R.drawable.location_room_cradle_front, R.string.cradle, false, 0),
	/**
	 * Only the four outside scenes (park, playground, lake and garden) carry a sound id.
	 */
	PARK(R.drawable.location_park_back, R.drawable.location_park_front, R.string.park, true, R.raw.park),
	PLAYGROUND(R.drawable.location_playground, R.drawable.transparent_bg, R.string.playground, true, R.raw.playground),
	LAKE(R.drawable.location_lake, R.drawable.transparent_bg, R.string.lake, true, R.raw.lake),
	GARDEN(R.drawable.location_garden, R.drawable.transparent_bg, R.string.garden, true, R.raw.garden),
	BATH(R.drawable.location_bath_back, R.drawable.transparent_bg, R.string.bath, false, 0),
	/**
	 * The changing table and feeding table have no title.
	 */
	CHANGING_TABLE(R.drawable.location_changing_table, R.drawable.transparent_bg, 0, false, 0),
	FEEDING_TABLE(R.drawable.location_feeding_table_back, R.drawable.location_feeding_table_front, 0, false, 0);
	
	private int backBg;
	
	private int frontBg;
	
	private int titleId;
	
	private boolean outside;
	
	private int soundId;
	
	private Location(int backBg, int frontBg, int titleId, boolean outside, int soundId) {
		this.backBg = backBg;
		this.frontBg = frontBg;
		this.titleId = titleId;
		this.outside = outside;
		this.soundId = soundId;
	}
	
	public int getBackBg() {
		return backBg;
	}
	
	public int getFrontBg() {
		return frontBg;
	}
	
	public int getTitleId() {
		return titleId;
	}	
	
	public boolean isOutside() {
		return outside;
	}
	
	public int getSoundId() {
		return soundId;
	}	

}
