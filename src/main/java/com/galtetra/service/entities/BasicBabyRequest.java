/*
 * Request fields shared by the baby requests, which Gson writes under the keys babyname and
 * access_token.
 */
package com.galtetra.service.entities;

import com.google.gson.annotations.SerializedName;

public class BasicBabyRequest {

    @SerializedName("babyname")
    public String babyName;

    @SerializedName("access_token")
    public String accessToken;
}
