/*
 * Lists the toolbar buttons with their view id, toolbar type and cooldown, and looks them up by
 * view id or by type.
 */
package com.galtetra.utils;

import com.galtetra.enums.ToolbarType;
import com.pelvelix.R;

import java.util.ArrayList;
import java.util.List;

public enum ToolbarButton {
	/**
	 * The arguments are the view id, a type id passed to ToolbarType.getType, and the cooldown
	 * multiplier used by ReflectionUtils; only HOME, PARK, IN_ARMS and BACK have a delay, of 4.
	 */
	ACTION(R.id.menu_actions, 1, 0), CARE(R.id.menu_care, 1, 0), CLOTHING(R.id.menu_clothing, 1, 0), TOY(R.id.menu_toys, 1, 0),
	HOME(R.id.menu_home, 2, 4), LOCATIONS(R.id.menu_locations, 2, 0), PARK(R.id.menu_park, 2, 4), IN_ARMS(R.id.menu_in_arms, 2, 4),
	BACK(R.id.menu_back, 3, 4), LOCATION_ACTIONS(R.id.menu_location_actions, 3, 0), LOCATION_CARE(R.id.menu_location_care, 3, 0), LOCATION_TOYS(R.id.menu_location_toys, 3, 0);
	
	private int id;
	private ToolbarType type;
	private int cooldown;
	
	private ToolbarButton(int id, int typeId, int cooldown){
		this.id = id;
		this.cooldown = cooldown;
		this.type = ToolbarType.getType(typeId);
	}
	
	public int getId(){
		return id;
	}
	
	public ToolbarType getType(){
		return type;
	}
	
	public int getCooldown() {
		return cooldown;
	}
	
	/**
	 * Returns null when no button has that view id.
	 */
	public static ToolbarButton getToolbarButton(int id){
		for(ToolbarButton button : ToolbarButton.values()){
			if(button.getId() == id)
				return button;
		}
		return null;
	}
	
	/**
	 * Returns the buttons of that type in declaration order, or an empty list if none match.
	 */
	public static List<ToolbarButton> getButtons(ToolbarType type){
		List<ToolbarButton> buttons = new ArrayList<ToolbarButton>();
		
		for(ToolbarButton button : ToolbarButton.values()){
			if(button.getType() == type)
				buttons.add(button);
		}
		
		return buttons;
	}
	
}
