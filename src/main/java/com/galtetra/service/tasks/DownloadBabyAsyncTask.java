/*
 * Loads a saved baby. Online, it posts the request with the stored access token added;
 * anonymously, it reads the local save file named after the baby. Either way the JSON becomes an
 * UploadBaby whose file field is decoded before delivery.
 */
package com.galtetra.service.tasks;

import com.galtetra.CoreApplication;
import com.galtetra.service.DataLoader;
import com.galtetra.service.ReflectionHandler;
import com.galtetra.service.entities.BasicBabyRequest;
import com.galtetra.service.entities.UploadBaby;
import com.galtetra.utils.BabyUtils;
import com.galtetra.utils.FileUtils;
import com.galtetra.utils.JsonUtils;

public class DownloadBabyAsyncTask extends BasicAsyncTask<BasicBabyRequest, Void, UploadBaby> {

    public DownloadBabyAsyncTask(ReflectionHandler handler, boolean requiresInternet) {
        super(handler, requiresInternet);
    }

    @Override
    protected UploadBaby handleOnline(BasicBabyRequest... args) {
        BasicBabyRequest data = args[0];
        // Writes the token into the caller's request object itself, so the caller sees the token
        // set after the task runs.
        data.accessToken = CoreApplication.getPreferences().getString("access_token");
        String url = "https://login.nursery.example/api/baby/downloadbaby";
        String result = new DataLoader().httpPostRequest(url, JsonUtils.toJson(data));
        UploadBaby object = JsonUtils.fromJson(UploadBaby.class, result);
        // A missing response object or file skips decoding, and the object is returned as parsed,
        // possibly null.
        if (object != null && object.file != null) {
            object.file = BabyUtils.decodeBaby(object.file);
        }
        return object;
    }

    @Override
    protected UploadBaby handleAnonymous(BasicBabyRequest... args) {
        BasicBabyRequest data = args[0];
        // The local file name is "BabySave_" followed by the requested baby name, so an anonymous
        // load finds only what was saved under that exact name.
        String json = FileUtils.readFile(handler.getActivity(), "BabySave_" + data.babyName);
        UploadBaby baby = JsonUtils.fromJson(UploadBaby.class, json);
        if (baby != null && baby.file != null) {
            baby.file = BabyUtils.decodeBaby(baby.file);
        }
        return baby;
    }
}
