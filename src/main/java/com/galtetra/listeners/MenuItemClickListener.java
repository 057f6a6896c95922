/*
 * Runs annotated menu actions on a MenuHandler when a menu item is clicked. The constructor
 * gathers the handler's declared methods by reflection; each click first asks MessagesMap whether
 * the action is allowed for the current baby and shows the error message when it is not. Otherwise
 * methods marked BeforeClickHandler for this item run at once, and methods marked ClickHandler for
 * it play the item's sound if allowed, are tracked, and run either now or after a cooldown. During
 * a cooldown the menu is closed, a spinner shown and back is locked until the delayed Task runs
 * the method on the UI thread.
 */
package com.galtetra.listeners;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.galtetra.CoreApplication;
import com.galtetra.annotations.BeforeClickHandler;
import com.galtetra.annotations.ClickHandler;
import com.galtetra.config.MessagesMap;
import com.galtetra.entities.ResourceMessage;
import com.galtetra.enums.MenuItem;
import com.galtetra.utils.MenuHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MenuItemClickListener implements View.OnClickListener {

    /**
     * Declared methods of the handler class and its superclasses, subclass first; within one class
     * getDeclaredMethods gives no set order, so several matching handlers may run in any order.
     */
    private List<Method> methods;
    private MenuHandler menuHandler;
    private MenuItem menuItem;

    public MenuItemClickListener(MenuHandler menuHandler, MenuItem menuItem) {
        this.menuHandler = menuHandler;
        this.menuItem = menuItem;

        // Collect declared methods up the hierarchy until the class that implements MenuHandler
        Class<?> clazz = this.menuHandler.getClass();
        methods = new ArrayList<Method>();
        boolean go = true;
        // Each pass adds one class, then stops after the first class that lists MenuHandler
        // directly among its interfaces. The walk relies on such a class existing in the chain;
        // otherwise clazz reaches null after Object.
        while (go) {
            Method[] decMethods = clazz.getDeclaredMethods();
            methods.addAll(Arrays.asList(decMethods));
            Class<?>[] interfaces = clazz.getInterfaces();
            if (Arrays.asList(interfaces).indexOf(MenuHandler.class) < 0) {
                go = true;
            } else {
                go = false;
            }
            clazz = clazz.getSuperclass();
        }
    }

    @Override
    public void onClick(View v) {
        ResourceMessage resourceMessage = checkError();
        if (resourceMessage != null) {
            menuHandler.showErrorMessage(resourceMessage.getMessageId(), resourceMessage.getArgs());
        } else {
            // Two product lists: the handler's profile decides the cooldown and the application's
            // profile decides the sound, so the view's context must be an Activity whose
            // application is a CoreApplication.
            List<Integer> products = menuHandler.getUserProfile().getProductIds();
            List<Integer> productIds = CoreApplication.class.cast(Activity.class.cast(
                    v.getContext()).getApplication()).getUserProfile().getProductIds();

            for (Method method : methods) {
                ClickHandler clickHandler = method.getAnnotation(ClickHandler.class);
                BeforeClickHandler beforeClickHandler = method.getAnnotation(BeforeClickHandler.class);

                // A method carrying both annotations runs only through this before-branch when its
                // before action matches; otherwise it is still checked as a click handler.
                if (beforeClickHandler != null && menuItem.equals(beforeClickHandler.action())) {
                    callMethod(method, menuItem);
                } else if (clickHandler != null) {
                    int cooldown = menuItem.getCooldown(products);
                    MenuItem clickHandlerItem = clickHandler.action();
                    // Every matching ClickHandler method gets its own sound, tracking call and
                    // invocation.
                    if (menuItem.equals(clickHandlerItem)) {
                        if (isSoundAllowed(menuItem, productIds)) {
                            menuHandler.playResource(menuItem.getSoundId());
                        }

                        // Zero cooldown runs the method now; any other value delays it by that
                        // many update intervals.
                        if (cooldown == 0) {
                            menuHandler.trackMenuClick(menuItem);
                            callMethod(method, menuItem);
                        } else {
                            menuHandler.trackMenuClick(menuItem);
                            postCallMethod(cooldown, method, menuItem);
                        }
                    }
                }
            }
        }
    }

    /**
     * A non-null result means the action is refused for the current baby, and its message id and
     * arguments are what onClick shows.
     */
    private ResourceMessage checkError() {
        return MessagesMap.checkAction(menuItem, menuHandler.getBaby());
    }

    /**
     * A method with any parameters is passed the MenuItem as its single argument, and one with
     * none is called bare. Exceptions thrown by the method, and access failures, are only printed,
     * so the click goes on to the next method.
     */
    private void callMethod(Method method, MenuItem menuItem) {
        try {
            Class<?>[] types = method.getParameterTypes();
            if (types != null && types.length > 0) {
                method.invoke(menuHandler, menuItem);
            } else {
                method.invoke(menuHandler);
            }
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void postCallMethod(int cooldown, final Method method, final MenuItem menuItem) {
        // Delay and spinner time are cooldown times the baby's update interval, for example 3
        // times 1000 gives 3000 ms.
        int updateInterval = menuHandler.getBaby().updateInterval;
        menuHandler.closeMenu();
        menuHandler.showBabySpinner(cooldown * updateInterval);
        menuHandler.lockBack(true);
        // The Handler is bound to the looper of the thread running onClick, which posts the Task
        // back to that same thread.
        Handler handler = new Handler();
        handler.postDelayed(new MenuItemClickListener.Task(method, menuItem),
                cooldown * updateInterval);
    }

    /**
     * A sound id of 0 means no sound. A paid item plays only when its product id is owned, for
     * example product 7 with owned ids [3, 7].
     */
    private boolean isSoundAllowed(MenuItem menuItem, List<Integer> productIds) {
        return menuItem.getSoundId() != 0 &&
                (!menuItem.isPaid() ||
                        (menuItem.isPaid() && productIds.contains(menuItem.getProductId()))
                );
    }

    /**
     * Delayed step of a cooldown click; it unlocks back before calling the method, so back stays
     * locked for the whole wait.
     */
    class Task implements Runnable {

        private Method method;
        private MenuItem item;

        public Task(Method method, MenuItem item) {
            this.method = method;
            this.item = item;
        }

        @Override
        public void run() {
            menuHandler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    menuHandler.lockBack(false);
                    callMethod(method, item);
                }
            });
        }
    }
}
