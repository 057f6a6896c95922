/*
 * Gson-mapped registration reply that holds an access token and a status kept as a string.
 */
package com.galtetra.service.entities;

import com.google.gson.annotations.SerializedName;
import com.galtetra.entities.Status;

public class RegisterResponse {

    @SerializedName("access_token")
    private String accessToken;
    private String status;

    public String getAccessToken() {
        return accessToken;
    }

    public Status getStatus() {
        // A missing or non-numeric status throws NumberFormatException here.
        return Status.getStatus(Integer.valueOf(status));
    }
}
