/*
 * View-tree helpers for finding children by tag, either among direct children only or through the
 * whole subtree. A view's position is computed by adding offsets up the parent chain, and
 * BabyUtils uses that position to place the mouth rectangle.
 */
package com.galtetra.utils;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class ControlUtils {

	/**
	 * Checks only direct children and returns the first whose tag equals the given one, or null if
	 * none does; tag must not be null.
	 */
	public static View findViewByTag(ViewGroup parentView, String tag) {
		int count = parentView.getChildCount();
		
		for(int i = 0; i < count; i++) {
			if(tag.equals(parentView.getChildAt(i).getTag())) {
				return parentView.getChildAt(i);
			}
		}
		
		return null;
	}
	
	/**
	 * Searches depth-first: a matching child is added before any matches inside it, and every
	 * nested ViewGroup is searched.
	 */
	public static List<View> findViewsByTag(ViewGroup parentView, String tag) {
		List<View> resultList = new ArrayList<View>();
		int count = parentView.getChildCount();
		
		for(int i = 0; i < count; i++) {
			View v = parentView.getChildAt(i);
            if(tag.equals(v.getTag())) {
            	resultList.add(v);
            }
            if(ViewGroup.class.isInstance(v)) {
            	resultList.addAll(findViewsByTag(ViewGroup.class.cast(v), tag));                	
            }             
		}
        
		return resultList;
	}
	
	/**
	 * Adds each parent's left and top while the current view has RelativeLayout params; e.g. a
	 * view at (10,20) inside a RelativeLayout placed at (5,5) by a non-RelativeLayout parent gives
	 * (15,25).
	 */
	public static Pair<Integer, Integer> getAbsoluteXY(View v){
		int currentLeft = v.getLeft();
		int currentTop = v.getTop();
		
		if(v.getParent() != null && v.getLayoutParams() instanceof RelativeLayout.LayoutParams){
			Pair<Integer, Integer> parentXY = getAbsoluteXY((View)v.getParent());
			
			return new Pair<Integer, Integer>(parentXY.first + currentLeft, parentXY.second + currentTop);
		}
		else {
			return new Pair<Integer, Integer>(currentLeft, currentTop);
		}
	}
}
