/*
 * Process-wide registry that runs AsyncTasks under string ids. Starting a task under an id already
 * in use cancels the older task first. Finished tasks stay in the map until they are replaced or
 * cancelled, and cancelAll empties it.
 */
package com.galtetra.service;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class TaskManager {

    public final Logger logger = Logger.getLogger(TaskManager.class);

    private static TaskManager instance;
    /**
     * Static, yet created in the private constructor, so it exists only after the first
     * getInstance call.
     */
    private static Map<String, AsyncTask<Void, Void, Void>> taskMap;

    private TaskManager() {
        taskMap = new HashMap<String, AsyncTask<Void, Void, Void>>();
    }

    public static TaskManager getInstance() {

        if (instance == null) {
            instance = new TaskManager();
        }

        return instance;
    }

    public void executeTask(String id, AsyncTask<Void, Void, Void> task) {
        if (taskMap.containsKey(id)) {
            // cancelTask removes the old entry only if it is not already cancelled; the put below
            // overwrites the entry either way.
            cancelTask(id);
        }
        taskMap.put(id, task);
        // An AsyncTask object can be executed only once, so each call needs a new task.
        task.execute();
    }

    public void cancelTask(String id) {
        if (taskMap.containsKey(id) && !taskMap.get(id).isCancelled()) {
            AsyncTask<Void, Void, Void> task = taskMap.remove(id);
            task.cancel(true);
        }
    }

    public void cancelAll() {
        for (Iterator<String> iterator = taskMap.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            AsyncTask<Void, Void, Void> task = taskMap.get(key);
            task.cancel(true);
            // Removing through the iterator avoids ConcurrentModificationException while the map
            // is being cleared.
            iterator.remove();
        }
    }
}
