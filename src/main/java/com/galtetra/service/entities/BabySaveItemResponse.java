/*
 * Gson-mapped reply that carries a list of BabySaveItem under the JSON key Babies, plus a numeric
 * status.
 */
package com.galtetra.service.entities;

import com.google.gson.annotations.SerializedName;
import com.galtetra.entities.BabySaveItem;

import java.util.ArrayList;

public class BabySaveItemResponse {

    @SerializedName("Babies")
    private ArrayList<BabySaveItem> babies;
    /**
     * No annotation, so it maps from the JSON key status; if the key is absent the value stays 0.
     */
    private int status;

    /**
     * Gson can use this no-argument constructor when it creates instances from JSON.
     */
    public BabySaveItemResponse(){}

    public BabySaveItemResponse(ArrayList<BabySaveItem> babies, int status) {
        this.babies = babies;
        this.status = status;
    }

    public ArrayList<BabySaveItem> getBabies() {
        return babies;
    }

    public void setBabies(ArrayList<BabySaveItem> babies) {
        this.babies = babies;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
