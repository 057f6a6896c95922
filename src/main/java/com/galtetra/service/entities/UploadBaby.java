/*
 * Extends the base baby request with a file string, sent as babyfile, and babyAge.
 */
package com.galtetra.service.entities;

import com.google.gson.annotations.SerializedName;

public class UploadBaby extends BasicBabyRequest{

    @SerializedName("babyfile")
    public String file;
    public String babyAge;
}
