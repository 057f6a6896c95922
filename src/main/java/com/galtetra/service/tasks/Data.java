/*
 * Package-level Gson request body with the access token, nanny time and app version.
 * HireNannyAsyncTask uses it, while tasks that declare their own nested Data shadow it.
 */
package com.galtetra.service.tasks;

import com.google.gson.annotations.SerializedName;

class Data {
    @SerializedName("access_token") public String token;
    @SerializedName("nanny_time") public String time;
    @SerializedName("app_version") public String appVersion;
}
