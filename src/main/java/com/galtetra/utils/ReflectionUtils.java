/*
 * Dispatches toolbar clicks to handler methods marked with ToolbarClickHandler. callToolbarHandler
 * collects methods through getMethods and picks the one whose annotation names the button. That
 * method runs at once through callMethod, or later through postCallMethod when the button has a
 * cooldown.
 */
package com.galtetra.utils;

import android.os.Handler;

import com.galtetra.annotations.ToolbarClickHandler;
import com.galtetra.constants.Constants;
import com.galtetra.service.ReflectionHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReflectionUtils {
	
	/**
	 * Stops at the first match; subclass methods are listed first, so they win over superclass
	 * ones for the same button.
	 */
	public static void callToolbarHandler(ReflectionHandler handler, ToolbarButton button){
		List<Method> methods = getMethods(handler);
		
		for(Method m : methods){
			ToolbarClickHandler toolbarClickHandler = m.getAnnotation(ToolbarClickHandler.class);
			if(toolbarClickHandler != null){
				if(button.equals(toolbarClickHandler.button())){
					if(button.getCooldown() > 0){
						postCallMethod(handler, m, button.getCooldown());
					}
					else {
						callMethod(handler, m);
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Climbs from the runtime class upward, adding the declared methods of each class, and stops
	 * after the class that directly lists ReflectionHandler among its interfaces.
	 */
	private static List<Method> getMethods(ReflectionHandler handler) {
		Class<?> currentClass = handler.getClass();
		List<Method> methods = new ArrayList<Method>();
		
		boolean iterate = true;
		do {
			Method[] declaredMethods = currentClass.getDeclaredMethods();
			methods.addAll(Arrays.asList(declaredMethods));
			
			Class<?>[] interfaces = currentClass.getInterfaces();
			
			iterate = !Arrays.asList(interfaces).contains(ReflectionHandler.class);
			
			currentClass = currentClass.getSuperclass();
		}
		while(iterate);
		
		return methods;
	}
	
	/**
	 * Invokes the method with no arguments; errors are printed and dropped.
	 */
	private static void callMethod(ReflectionHandler handler, Method m){
		try {
			m.invoke(handler);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The Handler binds to the calling thread's looper; after timeout × Constants.ONE_SECOND the
	 * call runs on the handler's activity UI thread, e.g. HOME, with cooldown 4, waits 4 ×
	 * ONE_SECOND.
	 */
	private static void postCallMethod(final ReflectionHandler reflactionHandler, final Method method, final int timeout){
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				callMethod(reflactionHandler, method);
			}
		};
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				reflactionHandler.getActivity().runOnUiThread(runnable);
			}
		}, Constants.ONE_SECOND * timeout);
	}
}
