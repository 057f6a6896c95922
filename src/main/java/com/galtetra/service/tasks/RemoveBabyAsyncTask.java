/*
 * Removes a saved baby record in one of two ways. Online, it posts the request with the stored
 * access token to the remove endpoint and parses the JSON reply. Anonymously, it deletes the local
 * file named after the baby and returns the list of saved babies.
 */
package com.galtetra.service.tasks;

import com.galtetra.CoreApplication;
import com.galtetra.entities.BabySaveItem;
import com.galtetra.service.DataLoader;
import com.galtetra.service.ReflectionHandler;
import com.galtetra.service.entities.BabySaveItemResponse;
import com.galtetra.service.entities.BasicBabyRequest;
import com.galtetra.utils.BabyUtils;
import com.galtetra.utils.FileUtils;
import com.galtetra.utils.JsonUtils;

import java.util.ArrayList;

public class RemoveBabyAsyncTask extends BasicAsyncTask<BasicBabyRequest, Void, BabySaveItemResponse> {

    public RemoveBabyAsyncTask(ReflectionHandler handler, boolean requiresInternet) {
        super(handler, requiresInternet);
    }

    @Override
    protected BabySaveItemResponse handleOnline(BasicBabyRequest... params) {
        BasicBabyRequest request = params[0];
        // The caller's request object is changed in place, so the token is included when it is
        // serialized below.
        request.accessToken = CoreApplication.getPreferences().getString("access_token");
        String result = new DataLoader().httpPostRequest("https://login.nursery-app.example/api/baby/removebaby", JsonUtils.toJson(request));
        BabySaveItemResponse babySaveItemResponse = JsonUtils.fromJson(BabySaveItemResponse.class, result);

        return babySaveItemResponse;
    }

    @Override
    protected BabySaveItemResponse handleAnonymous(BasicBabyRequest... params) {
        BasicBabyRequest request = params[0];
        // The file name uses the same BabySave_ prefix that UploadBabyAsyncTask writes on its
        // anonymous path, so this removal pairs with those saves.
        FileUtils.deleteFile(handler.getActivity(), "BabySave_" + request.babyName);
        ArrayList<BabySaveItem> list = BabyUtils.getSavedBabies(handler.getActivity());
        BabySaveItemResponse response = new BabySaveItemResponse(list, 1);
        return response;
    }
}
