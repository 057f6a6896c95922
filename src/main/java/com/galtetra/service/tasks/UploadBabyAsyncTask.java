/*
 * Saves a baby record in one of three ways. Online, it posts the record with the access token and
 * parses the reply. Offline, it appends the same request to a per-user queue file of pending
 * service calls. Anonymously, it writes the record to a local file keyed by the name given at
 * construction and returns the saved-babies list.
 */
package com.galtetra.service.tasks;

import com.galtetra.CoreApplication;
import com.galtetra.entities.BabySaveItem;
import com.galtetra.service.DataLoader;
import com.galtetra.service.OfflineService;
import com.galtetra.service.OfflineServiceList;
import com.galtetra.service.ReflectionHandler;
import com.galtetra.service.entities.BabySaveItemResponse;
import com.galtetra.service.entities.UploadBaby;
import com.galtetra.utils.BabyUtils;
import com.galtetra.utils.FileUtils;
import com.galtetra.utils.JsonUtils;

import java.util.ArrayList;

public class UploadBabyAsyncTask extends BasicAsyncTask<UploadBaby, Void, BabySaveItemResponse> {

	/**
	 * Only the anonymous path reads this, to build the local file name.
	 */
	private String babyName;

	public UploadBabyAsyncTask(ReflectionHandler handler, boolean requiresInternet, String babyName) {
		super(handler, requiresInternet);
		this.babyName = babyName;
	}

	@Override
	protected BabySaveItemResponse handleOnline(UploadBaby... params) {
		UploadBaby data = params[0];
		data.accessToken = CoreApplication.getPreferences().getString("access_token");
		String result = new DataLoader().httpPostRequest("https://login.nursery-app.example/api/baby/uploadbaby", JsonUtils.toJson(data));
		BabySaveItemResponse response = JsonUtils.fromJson(BabySaveItemResponse.class, result);
		return response;
	}
	
	@Override
	protected void handleOffline(UploadBaby... params) {
		String login = CoreApplication.getPreferences().getString("userLogin");
		// The queue file is named from the stored login plus _to_save.txt, the same file
		// ValidateIapAsyncTask appends to. It is read, extended and written back, so earlier
		// queued calls are kept; the null check below starts a fresh list when nothing could be
		// parsed.
		String content = FileUtils.readFile(handler.getActivity(), login + "_to_save.txt");
		OfflineServiceList serviceList = JsonUtils.fromJson(OfflineServiceList.class, content);
		UploadBaby param = params[0];
		// The token is serialized into the queued body now, so the later call carries the token
		// stored at queue time.
		param.accessToken = CoreApplication.getPreferences().getString("access_token");
		String json = JsonUtils.toJson(param);
		OfflineService offlineService = new OfflineService("https://login.nursery-app.example/api/baby/uploadbaby", json);
		if (serviceList == null) {
			serviceList = new OfflineServiceList();
		}
		serviceList.addService(offlineService);
		FileUtils.saveToFile(handler.getActivity(), login + "_to_save.txt", JsonUtils.toJson(serviceList));
	}

    @Override
    protected BabySaveItemResponse handleAnonymous(UploadBaby... params) {
        UploadBaby data = params[0];
        String result = JsonUtils.toJson(data);
        FileUtils.saveToFile(handler.getActivity(), "BabySave_" + babyName, result);
        ArrayList<BabySaveItem> list = BabyUtils.getSavedBabies(handler.getActivity());
        BabySaveItemResponse response = new BabySaveItemResponse(list, 1);

        return response;
    }
}
