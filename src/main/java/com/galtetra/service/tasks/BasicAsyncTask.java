/*
 * Runs a request on an AsyncTask worker thread, then hands the finished task back to a handler
 * object by reflection. doInBackground picks a subclass hook from the skip-registration mode and
 * network state. onPostExecute then stores the result and invokes the handler method whose
 * PostExecute annotation names this task's runtime class. A task that needs the internet but finds
 * no network calls the handler's noNetworkConnection instead.
 */
package com.galtetra.service.tasks;

import android.os.AsyncTask;

import com.galtetra.CoreApplication;
import com.galtetra.annotations.PostExecute;
import com.galtetra.service.ReflectionHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Basic async task.
 *
 * @param <T> - params
 * @param <K> - Progress
 * @param <E> - result
 */
public abstract class BasicAsyncTask<T, K, E> extends AsyncTask<T, K, E> {
    protected ReflectionHandler handler;
    private boolean requiresInternet;
    /**
     * Set on the worker thread by offline() and read in onPostExecute to choose between the
     * no-network callback and the result callback.
     */
    private boolean offline;
    protected E result;

    /**
     * Constructor.
     *
     * @param handler         - class to handle result.
     * @param requiresInternet - flag, is it necessary to have an internet connection to handle.
     */
    public BasicAsyncTask(ReflectionHandler handler, boolean requiresInternet) {
        this.requiresInternet = requiresInternet;
        this.handler = handler;
    }

    public E getResult() {
        return result;
    }

    @Override
    protected E doInBackground(T... args) {
        offline = false;
        E returnResult = null;
        // This test comes first, so in skip-registration mode the network checks below are never
        // reached.
        if (CoreApplication.isSkipRegistration()) {
            returnResult = handleAnonymous(args);
        } else if (requiresInternet && !handler.isNetworkAvailable()) {
            offline(args);
        } else if (requiresInternet || handler.isNetworkAvailable()) {
            returnResult = handleOnline(args);
        } else {
            // No internet required and no network: the default hook does nothing and the task
            // delivers null.
            handleOffline(args);
        }
        return returnResult;
    }

    protected abstract E handleOnline(T... args);

    protected abstract E handleAnonymous(T... args);

    protected void handleOffline(T... args) {
    }

    protected void offline(T... args) {
        offline = true;
    }

    @Override
    protected void onPostExecute(E result) {
        if (offline) {
            handler.noNetworkConnection(this);
        } else {
            // Stored before the callback so the handler can read it through getResult().
            this.result = result;
            super.onPostExecute(result);
            callMethod();
        }
    }

    private Method getMethod() {
        Class<?> handlerClass = handler.getClass();
        while (handlerClass != null) {
            Method[] methods = handlerClass.getDeclaredMethods();
            for (Method method : methods) {
                PostExecute postExecute = method.getAnnotation(PostExecute.class);
                if (postExecute != null) {
                    // Compares with the concrete subclass name, so each annotated handler method
                    // serves one task class; the first match found wins.
                    if (getClass().getName().equals(postExecute.executeClass().getName())) {
                        return method;
                    }
                }
            }
            // Climbs until past Object, whose superclass is null, so annotated methods declared in
            // handler base classes are found too.
            handlerClass = handlerClass.getSuperclass();
        }
        return null;
    }

    private void callMethod() {
        if (handler != null) {
            Method method = getMethod();
            if (method != null) {
                try {
                    // The task is the only argument; exceptions are printed and not rethrown.
                    method.invoke(handler, this);
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
