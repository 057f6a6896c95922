/*
 * Holds a list of OfflineService entries that is created on the first add, so getOfflineService
 * returns null until then unless a list is set directly.
 */
package com.galtetra.service;

import java.util.ArrayList;
import java.util.List;

public class OfflineServiceList {

    private List<OfflineService> offlineService;

    public List<OfflineService> getOfflineService() {
        return offlineService;
    }

    public void setOfflineService(List<OfflineService> offlineService) {
        this.offlineService = offlineService;
    }

    public void addService(OfflineService service) {
        if (offlineService == null) {
            offlineService = new ArrayList<OfflineService>();
        }
        offlineService.add(service);
    }

    public void removeService(OfflineService service) {
        // A null list or an absent service leaves the list untouched; remove drops the first equal
        // entry.
        if (offlineService != null && offlineService.contains(service)) {
            offlineService.remove(service);
        }
    }
}
