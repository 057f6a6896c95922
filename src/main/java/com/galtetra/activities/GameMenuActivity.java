/*
 * Main menu screen that wires up the five menu buttons, lays out the tree artwork once it has been
 * measured, and starts several background jobs on creation. On creation it queries the purchase
 * inventory, which comes back through purchasedItems; each credit pack found there is validated by
 * a ValidateIapAsyncTask, and onGetBalance then consumes it. When the network is up it also
 * fetches dialog settings with GetNotificationsAsyncTask, whose result reaches onReceiveSettings
 * through its @PostExecute tag, and that may open one promotional dialog. It also replays queued
 * offline service calls, handles logout and registration from the options menu, and implements the
 * follow-us links shown by those dialogs and by the menu.
 */
package com.galtetra.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.util.Purchase;
import com.android.util.SkuDetails;
import com.galtetra.CoreApplication;
import com.galtetra.annotations.PostExecute;
import com.galtetra.controls.FollowUsDialog;
import com.galtetra.controls.Spinner;
import com.galtetra.controls.SubscribeDialog;
import com.galtetra.entities.DialogSettings;
import com.galtetra.entities.Notification;
import com.galtetra.entities.UserProfile;
import com.galtetra.interfaces.ChoiceDialog;
import com.galtetra.interfaces.FollowUs;
import com.galtetra.listeners.NewGameClickListener;
import com.galtetra.purchase.PurchaseCallback;
import com.galtetra.purchase.PurchaseManager;
import com.galtetra.service.OfflineService;
import com.galtetra.service.OfflineServiceList;
import com.galtetra.service.ReflectionHandler;
import com.galtetra.service.entities.Response;
import com.galtetra.service.tasks.GeneralAsyncTask;
import com.galtetra.service.tasks.GetNotificationsAsyncTask;
import com.galtetra.service.tasks.ValidateIapAsyncTask;
import com.galtetra.utils.FileUtils;
import com.galtetra.utils.JsonUtils;
import com.galtetra.utils.NotificationManager;
import com.pelvelix.R;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.log4j.Logger;

public class GameMenuActivity extends CoreActivity implements ReflectionHandler, PurchaseCallback, FollowUs {
	
	public final Logger logger=Logger.getLogger(GameMenuActivity.class);
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        
        // The spinner must exist before the settings request below, because onReceiveSettings
        // dismisses it.
        spinner = new Spinner(this);
        
        ((CoreApplication)getApplication()).getPurchaseManager().queryInventory(this);
        
        LinearLayout root=LinearLayout.class.cast(findViewById(R.id.root_menu));
	    // View sizes and positions are still zero in onCreate, so the layout pass is deferred
	    // until the first global layout, when adjustLayout can read measured values.
	    root.getViewTreeObserver().addOnGlobalLayoutListener(
	    		  new ViewTreeObserver.OnGlobalLayoutListener(){
					@Override
					public void onGlobalLayout() {
						// The listener removes itself before adjusting. Otherwise the relayout
						// caused by the new margins would fire it again and repeat the adjustment
						// on every pass.
						root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						adjustLayout();
					}
	    		  });

        ImageView continueGame=ImageView.class.cast(findViewById(R.id.menu_continue));
        continueGame.setOnClickListener(new ContinueGameClickListener());
	    
	    ImageView gameSaves=ImageView.class.cast(findViewById(R.id.menu_saves));
	    gameSaves.setOnClickListener(new GameSavesClickListener());
        
	    ImageView newGame=ImageView.class.cast(findViewById(R.id.menu_new_game));
	    newGame.setOnClickListener(new NewGameClickListener(this));
	    
	    ImageView shop=ImageView.class.cast(findViewById(R.id.menu_shop));
	    shop.setOnClickListener(new ShopClickListener());
	    
	    ImageView help=ImageView.class.cast(findViewById(R.id.menu_help));
	    help.setOnClickListener(new HelpClickListener());
		
		logVersionCode();

		sendOfflineData();
		
		// Without a network the task is never started and the spinner is never shown, so
		// onReceiveSettings does not run and no dialog appears.
		if(((CoreApplication)getApplication()).isNetworkAvailable()){
			//call settings
			spinner.show();
    		new GetNotificationsAsyncTask(this).execute();
		}
    }
	
	@PostExecute(executeClass = GetNotificationsAsyncTask.class)
    public void onReceiveSettings(GetNotificationsAsyncTask task) {
		spinner.dismiss();
		
		List<DialogSettings> dialogSettings=task.getResult();
		Calendar now= Calendar.getInstance();
		boolean showFollowUs=false;
		boolean showSubscribe=false;
		// A null list shows nothing. An entry counts only while the current time is before its end
		// time, and entries of any type other than the two known ones are ignored.
		if(dialogSettings!=null){
			for(DialogSettings item:dialogSettings){
				if(now.getTime().before(item.getEndTime())){
					if("FOLLOWUS".equals(item.getType())){
						showFollowUs=true;
					}else if("SUBSCRIBE".equals(item.getType())){
						showSubscribe=true;
					}
				}
			}
			
			FollowUsDialog followUsDialog=new FollowUsDialog();
			SubscribeDialog subscribeDialog=new SubscribeDialog();
			
			// A dialog is shown only if the server enabled it and the dialog itself reports it is
			// displayable.
			showFollowUs=showFollowUs && followUsDialog.isDisplayable();
			showSubscribe=showSubscribe && subscribeDialog.isDisplayable();
			
			if(showFollowUs && !showSubscribe){
				followUsDialog.showDialog(this);
			}else if(!showFollowUs && showSubscribe){
				subscribeDialog.showDialog(this);
			}else if(showFollowUs && showSubscribe){
				// When both qualify, exactly one is shown, chosen with a 50/50 draw: nextInt(2)
				// gives 0 for follow-us and 1 for subscribe.
				Random r=new Random();
				int number=r.nextInt(2);
				if(number==0){
					followUsDialog.showDialog(this);
				}else{
					subscribeDialog.showDialog(this);
				}
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
	    getMenuInflater().inflate(R.menu.game_menu, menu);
	    
	    // A user who skipped registration has no account to log out of, so they see Registration.
	    // A registered user sees Logout instead.
	    if(CoreApplication.isSkipRegistration()){
	    	menu.findItem(R.id.logout).setVisible(false);
	    }else{
	    	menu.findItem(R.id.registration).setVisible(false);
	    }
	    
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    
	    if(item.getItemId()==R.id.logout){
	    	// Logout runs only after the user confirms the warning dialog.
	    	ChoiceDialog dialog = new ChoiceDialog() {
	    		public void onPositiveChoice() {
	    			logout();
	    		}
	    	};
	    	
	    	showChoiceDialog(R.string.app_name, R.string.logout_warning,
	    			R.string.ok, R.string.cancel, dialog);
	    }else if(item.getItemId()==R.id.registration){
	    	Intent intent = new Intent(this, RegisterActivity.class);
	    	// The result comes back to onActivityResult, which closes this menu on success.
	    	startActivityForResult(intent, LoginActivity.REGISTER_REQUEST_CODE);
	    }else if(item.getItemId()==R.id.facebook){
	    	followUsFacebook();
	    }else if(item.getItemId()==R.id.twitter){
	    	followUsTwitter();
	    }else if(item.getItemId()==R.id.youtube){
	    	followUsYoutube();
	    }else{
	    	return super.onOptionsItemSelected(item);
	    }

	    return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// REGISTER_REQUEST_CODE is the registration screen. A successful registration closes the menu.
		// Any other result leaves it open.
		if(requestCode==LoginActivity.REGISTER_REQUEST_CODE && resultCode==RESULT_OK){
			finish();
		}
	}
	
	@Override
	public void onDestroy(){
			 // Resets the skip-registration flag so that guest mode does not outlive this menu.
			 CoreApplication.setSkipRegistration(false);
		 
	     super.onDestroy();
	}
	
	@Override
	public Context getContext() {
		return this;
	}
	
	/**
	 * Order matters here. The login email must be read from the profile before the preferences are
	 * cleared, because it names the per-user file to delete. "baby.txt" is the saved game that
	 * ContinueGameClickListener looks for.
	 */
	private void logout(){
		clearAllNotifications();
		String email=((CoreApplication)getApplication()).getUserProfile().getLogin();
		
		FileUtils.deleteFile(this, email+".txt");
		FileUtils.deleteFile(this, "baby.txt");
		CoreApplication.getPreferences().clear();
		
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	protected void clearAllNotifications(){
	    UserProfile user = ((CoreApplication)getApplication()).getUserProfile();
	    List<Notification> notifications=user.getNotifications();
	    
		// Each notification is flagged as cancelled and passed to NotificationManager before it is
		// removed from the profile. Removal goes through the iterator so the list can shrink
		// during the loop without a ConcurrentModificationException.
		for(Iterator<Notification> iterator=notifications.iterator();iterator.hasNext();){
			Notification notification=iterator.next();
			notification.setCancel(true);
			
			NotificationManager.sendNotification(this, notification);
			iterator.remove();
		}
	}

	class ContinueGameClickListener implements View.OnClickListener {
		public void onClick(View view) {
			// The presence of "baby.txt" is the only test for whether a game can be continued. Its
			// contents are not checked here.
			boolean saved = FileUtils.isFileExists(GameMenuActivity.this, "baby.txt");
			
			if(saved){
				Intent intent = new Intent(GameMenuActivity.this, BabyActivity.class);
				intent.putExtra("game", "continueGame");
				GameMenuActivity.this.startActivity(intent);
			}else{
				showNotificationDialog(R.string.no_saved_data, R.string.app_name,
						android.R.string.ok);
			}
		}
	}
	
	class GameSavesClickListener implements View.OnClickListener {
		public void onClick(View view) {
			Intent intent = new Intent(GameMenuActivity.this, SavesActivity.class);
			// The "savesMode" extra is set to true when opening SavesActivity.
			intent.putExtra("savesMode", true);
			GameMenuActivity.this.startActivity(intent);
		}
	}
	
	class ShopClickListener implements View.OnClickListener {
		public void onClick(View view) {
			Intent intent = new Intent(GameMenuActivity.this, ShopActivity.class);
			GameMenuActivity.this.startActivity(intent);
		}
	}
	
	class HelpClickListener implements View.OnClickListener {
		public void onClick(View view) {
			Intent helpIntent=new Intent(GameMenuActivity.this, HelpActivity.class);
			GameMenuActivity.this.startActivity(helpIntent);
		}
	}

	/**
	 * Callback for the inventory query started in onCreate. Prices are stored even when the query
	 * failed.
	 */
	@Override
	public void purchasedItems(boolean success,
			Map<String, Purchase> items, Map<String, SkuDetails> prices) {
		CoreApplication aplication=CoreApplication.class.cast(getApplication());
		
		aplication.setPrices(prices);
		
		if(success){
			// Each flag is written on every successful query, so an item missing from the
			// inventory sets its flag to false. Level two counts as paid under either its normal
			// or its discount SKU.
			boolean paidRemoveAds=items.containsKey("remove_ads");
			boolean paidFastForward=items.containsKey("unlock_fastforward");
			boolean paidLevelTwo=items.containsKey("unlock_level_two") || items.containsKey("unlock_level_two_discount");
			
			CoreApplication.getPreferences().setBoolean("paidRemoveAds", paidRemoveAds);
		    CoreApplication.getPreferences().setBoolean("paidFastForward", paidFastForward);
		    CoreApplication.getPreferences().setBoolean("paidLevelTwo", paidLevelTwo);
		    
		    // Credit packs are consumable. Each one present is sent for validation and consumed in
		    // onGetBalance, so it does not stay in the inventory.
		    checkCreditsPurchase("buy5credits", items);
		    checkCreditsPurchase("buy10credits", items);
		    checkCreditsPurchase("buy15credits", items);
		    checkCreditsPurchase("buy50credits", items);
		    checkCreditsPurchase("buy100credits", items);
		    //consume credits purchases
		}
	}
	
	/**
	 * Sends the purchase's original JSON as the receipt. The SKU id is kept on the task so
	 * onGetBalance knows which purchase to consume.
	 */
	private void checkCreditsPurchase(String id, Map<String, Purchase> items){
		if(items.containsKey(id)){
			Purchase purchase=items.get(id);
			String receipt=purchase.getOriginalJson();
			
			ValidateIapAsyncTask validateIapAsyncTask=new ValidateIapAsyncTask(this, false, id);
			validateIapAsyncTask.execute(receipt);
		}
	}
	
	@PostExecute(executeClass = ValidateIapAsyncTask.class)
    public void onGetBalance(ValidateIapAsyncTask asyncTask) {
		Response response=asyncTask.getResult();
		
		if(response.getType()==null){
			updateUserProfile(response.getUserBalance(), null, null, null, null, "Credits");
		}
		
		PurchaseManager purchaseManager=((CoreApplication)getApplication()).getPurchaseManager();
		purchaseManager.consumePurchase(asyncTask.getId(), this);
	}

	@Override
	public void purchaseResult(boolean success, String id,
			Purchase purchase) {
	}

	@Override
	public void comsumedItem(boolean success, String id) {
		logger.debug("Item:"+id+" consumed, result:"+success);
	}
	
	/**
	 * Replays service calls saved while offline. It needs a network, a stored "userLogin", and a
	 * user who did not skip registration. The queue file is named "<login>_to_save.txt".
	 */
	public void sendOfflineData(){
		if(isNetworkAvailable() && CoreApplication.getPreferences().hasProperty("userLogin") && !CoreApplication.isSkipRegistration()){
			String userLogin=CoreApplication.getPreferences().getString("userLogin");
			String fileName=userLogin+"_to_save.txt";
			String json=FileUtils.readFile(this, fileName);
			OfflineServiceList serviceList=JsonUtils.fromJson(OfflineServiceList.class, json);
			
			// A missing or unparsable file gives a null list, and then nothing is sent or
			// rewritten.
			if(serviceList!=null && serviceList.getOfflineService()!=null){
				// Each queued call runs in its own GeneralAsyncTask and is removed from the list
				// as soon as it is dispatched, without waiting for its result.
				for(Iterator<OfflineService> iterator=serviceList.getOfflineService().iterator();iterator.hasNext();){
					OfflineService service=iterator.next();
					GeneralAsyncTask task=new GeneralAsyncTask();
					task.execute(service);
					iterator.remove();
				}
				
				// An empty queue deletes the file. Otherwise the remaining entries are written
				// back as JSON for the next attempt.
				if(serviceList.getOfflineService().size()==0){
					FileUtils.deleteFile(this, fileName);
				}else{
					FileUtils.saveToFile(this, fileName, JsonUtils.toJson(serviceList));
				}
			}
		}
	}

	@Override
	public void followUsFacebook() {
		//common access to facebook page
		Uri uri=Uri.parse("https://www.facebook.com/ExampleGamePage");
		// If the Facebook app is installed and enabled, the same page is opened through its own
		// URI scheme. A missing app throws NameNotFoundException, which keeps the browser URI.
		try {
		    ApplicationInfo applicationInfo = getPackageManager()
		    		.getApplicationInfo("com.facebook.katana", 0);
		    if(applicationInfo.enabled){
		        uri = Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/ExampleGamePage");
		    }
		} catch (PackageManager.NameNotFoundException ignored) {
			//user does not have facebook app installed
		}

		Intent facebookIntent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(facebookIntent);
		
		// Each follow-us method records an analytics event tagged with the network it opened.
		trackEvent("Popup", "Follow", "FB");
	}

	@Override
	public void followUsTwitter() {
		Intent twitterIntent=null;

		// A non-null launch intent means the Twitter app is installed, so its profile activity is
		// started directly with the account name as an extra. Otherwise the profile opens in a
		// browser.
		Intent intent = getPackageManager().getLaunchIntentForPackage("com.twitter.android");
	    if (intent!=null)
	    {
	        twitterIntent = new Intent();
	        twitterIntent.setClassName("com.twitter.android","com.twitter.android.ProfileActivity");
	        twitterIntent.putExtra("screen_name", "examplegame");
	    }else{
	    	twitterIntent=new Intent(Intent.ACTION_VIEW,Uri.parse("http://twitter.com/examplegame"));
	    }

	    startActivity(twitterIntent);
	    
	    trackEvent("Popup", "Follow", "TW");
	}
	
	@Override
	public void followUsYoutube() {
		String url = "http://www.youtube.com/channel/UCexampleChannelId0000000";
		// Tries the YouTube app first. If no activity in that package can handle the URL,
		// ActivityNotFoundException falls back to any viewer for it.
		try {
		   Intent intent = new Intent(Intent.ACTION_VIEW);
		   intent.setPackage("com.google.android.youtube");
		   intent.setData(Uri.parse(url));
		   startActivity(intent);
		} catch (ActivityNotFoundException e) {
		   Intent intent = new Intent(Intent.ACTION_VIEW); 
		   intent.setData(Uri.parse(url));
		   startActivity(intent); 
		}
		
		trackEvent("Popup", "Follow", "YOUTUBE");
	}
	
	private void logVersionCode(){
		PackageInfo pInfo = null;
		try {
			// Looks up this app's own package, so the exception case is only logged.
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			Integer versionCode=pInfo.versionCode;
			logger.debug("application version code:"+versionCode);
		} catch (PackageManager.NameNotFoundException exception) {
			logger.debug(exception);
		}
	}
	
	/**
	 * Called once after the first layout. It positions the side trees and the five button layouts
	 * relative to the measured top tree, using pixel positions from that pass.
	 */
	private void adjustLayout(){
		LinearLayout root=LinearLayout.class.cast(findViewById(R.id.root_menu));
		ImageView treeTop=ImageView.class.cast(root.findViewById(R.id.menu_tree_top));
		ImageView treeLeft=ImageView.class.cast(root.findViewById(R.id.menu_tree_left));
		ImageView treeRight=ImageView.class.cast(root.findViewById(R.id.menu_tree_right));
		ImageView treeCenter=ImageView.class.cast(root.findViewById(R.id.menu_tree_center));
		
		RelativeLayout continueLayout=(RelativeLayout)root.findViewById(R.id.continue_layout);
		RelativeLayout savesLayout=(RelativeLayout)root.findViewById(R.id.saves_layout);
		RelativeLayout newGameLayout=(RelativeLayout)root.findViewById(R.id.new_game_layout);
		RelativeLayout shopLayout=(RelativeLayout)root.findViewById(R.id.shop_layout);
		RelativeLayout helpLayout=(RelativeLayout)root.findViewById(R.id.help_layout);
		
		//get margin for left side of root layout
		int marginLeft=0;
		// Example: top tree left = 300 and left tree width = 142. Since 300 > 142, marginLeft =
		// |300 − 142*40/71| = |300 − 80| = 220. Integer division happens after the multiplication.
		if(treeTop.getLeft()>treeLeft.getWidth()){
			marginLeft=Math.abs(treeTop.getLeft()-(treeLeft.getWidth()*40/71));
		}else{
			marginLeft=Math.abs(treeTop.getLeft()-(treeLeft.getWidth()*33/71));
		}
		
		// The margin is raised to at least half the saves button width, so that a button centred
		// on the tree's left edge cannot start left of the screen. Example: saves width 500 gives
		// 250 > 220, so marginLeft becomes 250.
		if(savesLayout.getWidth()/2>marginLeft){
			marginLeft=savesLayout.getWidth()/2;
		}
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) treeLeft.getLayoutParams();
		
		params.leftMargin = marginLeft;
		treeLeft.setLayoutParams(params);
		
		double k1=2.1/3.2;
		// Example: top tree left 300 and width 200 put its right edge at 500. With a right tree
		// width of 160, 160*2.1/3.2 = 105, so rightMarginLeft = 395.
		int rightMarginLeft=(int)(Math.abs((treeTop.getLeft()+treeTop.getWidth())-treeRight.getWidth()*k1));
		
		params = (RelativeLayout.LayoutParams) treeRight.getLayoutParams();
		// If less than half the help button fits to the right of the right tree, the tree is
		// pulled left. Example: root width 720 leaves 720 − 395 − 160 = 165. A help width of 400
		// needs 200, so rightMarginLeft = 720 − 160 − 200 = 360, assuming root.getRight() is 720.
		if(helpLayout.getWidth()/2>(root.getWidth()-rightMarginLeft-treeRight.getWidth())){
			rightMarginLeft=root.getRight()-treeRight.getWidth()-helpLayout.getWidth()/2;
		}
		params.leftMargin = rightMarginLeft;
		treeRight.setLayoutParams(params);
		
		// Horizontal centre of the top tree. Example: 300 + 200/2 = 400. The centre trunk and the
		// continue button align to it.
		int trunkLeft=treeTop.getLeft()+treeTop.getWidth()/2;
		
		params = (RelativeLayout.LayoutParams) treeCenter.getLayoutParams();
		params.leftMargin = trunkLeft;
		treeCenter.setLayoutParams(params);
		
		RelativeLayout.LayoutParams continuelayoutParams = (RelativeLayout.LayoutParams) continueLayout.getLayoutParams();
		// The continue button sits just below the centre trunk, centred on trunkLeft.
		continuelayoutParams.topMargin = (treeCenter.getTop()+treeCenter.getHeight())-3;
		continuelayoutParams.leftMargin = (trunkLeft-continueLayout.getWidth()/2)+3;
		continueLayout.setLayoutParams(continuelayoutParams);
		
		RelativeLayout.LayoutParams saveslayoutParams = (RelativeLayout.LayoutParams) savesLayout.getLayoutParams();
		// The saves button is placed halfway down the left tree.
		saveslayoutParams.topMargin = (treeLeft.getTop()+(treeLeft.getHeight()*5/10))-3;
		
		if(savesLayout.getWidth()/2>marginLeft){
			saveslayoutParams.leftMargin = -22;
		}else{
			saveslayoutParams.leftMargin = Math.abs(marginLeft-(savesLayout.getWidth()/2))+5;
		}
		
		savesLayout.setLayoutParams(saveslayoutParams);
		
		RelativeLayout.LayoutParams newGamelayoutParams = (RelativeLayout.LayoutParams) newGameLayout.getLayoutParams();
		// The new-game button is placed 6.05/10.7 of the way down the right tree, centred on that
		// tree's left edge.
		newGamelayoutParams.topMargin = treeRight.getTop()+(int)(treeRight.getHeight()*(6.05/10.7));
		newGamelayoutParams.leftMargin = (rightMarginLeft-newGameLayout.getWidth()/2)+5;
		newGameLayout.setLayoutParams(newGamelayoutParams);
		
		RelativeLayout.LayoutParams shoplayoutParams = (RelativeLayout.LayoutParams) shopLayout.getLayoutParams();
		// The shop button sits below the left tree, centred on its right edge (marginLeft +
		// width).
		shoplayoutParams.topMargin = (treeLeft.getTop()+treeLeft.getHeight())-5;
		shoplayoutParams.leftMargin = (treeLeft.getWidth()+marginLeft-shopLayout.getWidth()/2)-3;
		shopLayout.setLayoutParams(shoplayoutParams);
		
		RelativeLayout.LayoutParams helplayoutParams = (RelativeLayout.LayoutParams) helpLayout.getLayoutParams();
		// The help button sits below the right tree, centred on its right edge. This matches the
		// clamp applied to rightMarginLeft above.
		helplayoutParams.topMargin = treeRight.getTop()+treeRight.getHeight()-3;
		helplayoutParams.leftMargin = (treeRight.getWidth()+rightMarginLeft-helpLayout.getWidth()/2)-1;
		helpLayout.setLayoutParams(helplayoutParams);
	}
}
