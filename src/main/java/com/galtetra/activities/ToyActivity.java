/*
 * Adds toy, rattle, lullaby, pacifier, baby mobile and rewarded-credit actions to the baby screen.
 * Methods tagged with @ClickHandler for a MenuItem either start an action directly or, for paid
 * items, check isItemBought and otherwise open a buy dialog; onProductBought then starts the
 * action once a purchase succeeds. Each running action lives in a handler field, and the handlers
 * call back into completePlay, onRattle, completeMobil, cancelMobile or notSleepy to finish it.
 * Rewarded ads go through RewardsManager, and each reward runs BonusCreditsAsyncTask, whose result
 * arrives in onReward. Every handler and the rewards manager are torn down in onDestroy.
 */
package com.galtetra.activities;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.Cursor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galtetra.CoreApplication;
import com.galtetra.adapters.MusicAdapter;
import com.galtetra.annotations.BeforeClickHandler;
import com.galtetra.annotations.ClickHandler;
import com.galtetra.annotations.PostExecute;
import com.galtetra.entities.Song;
import com.galtetra.entities.UserProfile;
import com.galtetra.enums.MenuItem;
import com.galtetra.enums.Toy;
import com.galtetra.handlers.CancelChallenge;
import com.galtetra.handlers.LullHandler;
import com.galtetra.handlers.MobileHandler;
import com.galtetra.handlers.PacifierHandler;
import com.galtetra.handlers.RattleHandler;
import com.galtetra.handlers.ToyHandler;
import com.galtetra.interfaces.Cancelable;
import com.galtetra.interfaces.LullBaby;
import com.galtetra.interfaces.Mobile;
import com.galtetra.interfaces.Playable;
import com.galtetra.interfaces.Rattle;
import com.galtetra.interfaces.Reward;
import com.galtetra.rewards.RewardsManager;
import com.galtetra.service.entities.Response;
import com.galtetra.service.tasks.BonusCreditsAsyncTask;
import com.galtetra.service.tasks.BuyProductAsyncTask;
import com.galtetra.utils.ControlUtils;
import com.pelvelix.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;

public abstract class ToyActivity extends ClothingActivity 
	implements Rattle, LullBaby, Reward, Playable, Mobile 
{
	/**
	 * Product ids whose purchase results onProductBought handles here; any other id is passed to
	 * the superclass. Only the rattles, teddy bear and rabbit start an action right after
	 * purchase; the lullaby and mobile ids are only accepted.
	 */
	private static final Integer[] PRODUCTS = new Integer[]	{
		MenuItem.RATTLE_HEARTS.getProductId(),
		MenuItem.RATTLE_COLORFUL.getProductId(),
		MenuItem.LULLABY_VALENTINES.getProductId(),
		MenuItem.LULLABY_CRISTMAS.getProductId(),
		MenuItem.TEDDY_BEAR.getProductId(),
		MenuItem.RABBIT.getProductId(),
		MenuItem.BABY_MOBILE.getProductId()
	};
	
	/**
	 * Each handler field holds the currently running action of its kind and stays null until that
	 * action is first started.
	 */
	protected RattleHandler rattleHandler;
	protected PacifierHandler pacifierHandler;
	protected ToyHandler toyHandler;
	protected LullHandler lullHandler;
	protected MobileHandler mobileHandler;
	protected RewardsManager rewardsManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Created here because onResume, onPause and onDestroy all call rewardsManager, and
		// Android runs onCreate before any of them.
		rewardsManager = new RewardsManager(this);
	}
	
	/**
	 * A profile may collect at most three rewards: counts 0, 1 and 2 may show an ad, while 3 or
	 * more shows the limit message. When the ad has not loaded yet, a loading notice is shown and
	 * nothing else happens.
	 */
	public void earnCredits() {
		closeMenu();
		UserProfile user = getUserProfile();
		if (user.getRewardsCount() < 3) {
			if (rewardsManager.isLoaded()) {
				rewardsManager.show();
			} else {
				showNotificationDialog(
					getString(R.string.loading_ads), 
					R.string.app_name, R.string.ok);
			}
		}
		else {
			showNotificationDialog(
					getString(R.string.rewards_limit), 
					R.string.app_name, R.string.ok);
		}
	}
	
	@Override
	public void reward(int amount) {
		// The spinner shown here is dismissed in onReward once the task finishes.
		spinner.show();
		new BonusCreditsAsyncTask(this, true).execute(amount);
	}
	
	/**
	 * A non-null balance in the response counts as success; otherwise the response message is
	 * shown and the rewards count is left unchanged.
	 */
	@PostExecute(executeClass=BonusCreditsAsyncTask.class)
	public void onReward(BonusCreditsAsyncTask asyncTask) {
		spinner.dismiss();
		Response response = asyncTask.getResult();
		
		if (response.getBalance() != null) {	
			updateUserProfile(
					response.getBalance(), null, null, null, null, null);
			
			showNotificationDialog(
				getString(
					R.string.plus_one_credit, 
					String.valueOf(asyncTask.getAmount())), 
	    			R.string.app_name, R.string.ok);
			
			// Incrementing the stored rewards count here is what earnCredits checks against its
			// limit of three.
			UserProfile user = ((CoreApplication)getApplication()).getUserProfile();
			user.addRewardsCount();
			((CoreApplication)getApplication()).setUserProfile(user);
			
			playResource(R.raw.got_credit);
			
		} else { // error while granting the bonus credits
			showNotificationDialog(response.getMessage(),
					R.string.app_name, R.string.ok);	
		}
	}


	///////////////////////
	// Toy Rewards Actions
	///////////////////////
	@ClickHandler(action = MenuItem.GIVE_TOY)
	public void openToyMenu() {
		// Shows the GIVE_TOY sub-items for the current baby without closing any menu first.
		showMenu(MenuItem.getSubItems(MenuItem.GIVE_TOY, baby), false);
	}
	
	@ClickHandler(action=MenuItem.TEDDY_BEAR)
	public void teddyBear(MenuItem menuItem) {
		closeMenu();
		// If the item is not bought, the buy dialog is shown; a successful purchase reaches
		// onProductBought, which then calls giveTeddyBear.
		if (isItemBought(menuItem)) {
			giveTeddyBear();
		}
		else {
			showBuyProductDialog(menuItem.getProductId(), R.string.teddy_bear);
		}
	}
	
	@ClickHandler(action=MenuItem.RABBIT)
	public void rabbit(MenuItem menuItem) {
		closeMenu();
		if (isItemBought(menuItem)) {
			giveRabbit();
		}
		else {
			showBuyProductDialog(menuItem.getProductId(), R.string.rabbit);
		}
	}
	
	/**
	 * Builds a ToyHandler over the baby layout with the bear image and laugh sound, records the
	 * toy on the baby and refreshes the background so it matches the new state.
	 */
	private void giveTeddyBear() {
		ViewGroup rootView = (ViewGroup) findViewById(R.id.baby_layout);
		toyHandler = new ToyHandler(this, rootView,	R.drawable.product_bear, 
				R.raw.baby_laught_teddybear);
		showActionNotification(R.string.favorite_toy);
		baby.giveToy(Toy.TEDDY_BEAR);
		setLocationBackground();
	}
	
	private void giveRabbit() {
		ViewGroup rootView = (ViewGroup) findViewById(R.id.baby_layout);
		toyHandler = new ToyHandler(this, rootView,	R.drawable.rabbit_toy, 
				R.raw.rabbit);
		showActionNotification(R.string.so_cute);
		baby.giveToy(Toy.RABBIT);
		setLocationBackground();
	}
	
	/**
	 * Called when toy play ends; the handler is destroyed and cleared so onDestroy does not
	 * destroy it again, and only the rabbit plays an extra laugh.
	 */
	@Override
	public void completePlay() {	
		toyHandler.destroy();
		toyHandler = null;
		
		if (baby.getToy() == Toy.RABBIT) {
			playResource(R.raw.laugh_2);
		} 
	}
	
	////////////////////////////////
	// Baby Activity Implementation
	////////////////////////////////
	@ClickHandler(action = MenuItem.SHAKE_RATTLE)
	public void openRattleMenu() {	
		showMenu(MenuItem.getSubItems(MenuItem.SHAKE_RATTLE, baby), false);		
	}
	
	@ClickHandler(action = MenuItem.RATTLE_COMMON)
	@SuppressLint("InflateParams")
	public void shakeRattle() {
		closeMenu();
		// The common rattle needs no purchase, so it goes straight to the shared shakeRattle
		// helper.
		shakeRattle(R.raw.toys_rattle, R.drawable.toys_rattle);		
	}
	
	@ClickHandler(action = MenuItem.RATTLE_HEARTS)
	public void shakeHeartsRattle(MenuItem menuItem) {
		closeMenu();
		if (isItemBought(menuItem)) {
			shakeRattle(R.raw.toys_rattle_heart, 
					R.drawable.toys_rattle_with_hearts);
		}
		else {
			showBuyProductDialog(menuItem.getProductId(), R.string.rattle_hearts);
		}
	}
	
	@ClickHandler(action = MenuItem.RATTLE_COLORFUL)
	public void shakeColorfulRattle(MenuItem menuItem) {
		closeMenu();
		if (isItemBought(menuItem)) {
			shakeRattle(R.raw.toys_rattle_colorful, 
					R.drawable.toys_rattle_colorful);
		}
		else {
			showBuyProductDialog(menuItem.getProductId(), R.string.rattle_coloful);
		}
	}
	
	@ClickHandler(action = MenuItem.BABY_MOBILE)
	public void useBabyMobile(MenuItem menuItem) {
		closeMenu();
		if (isItemBought(menuItem)) {
			useBabyMobile();
		}
		else {
			showBuyProductDialog(menuItem.getProductId(), R.string.mobile);
		}
	}
	
	/**
	 * Starts the mobile over the baby layout; cancelMobile or completeMobil later destroys it.
	 */
	private void useBabyMobile() {
		ViewGroup rootView = (ViewGroup) findViewById(R.id.baby_layout);
		mobileHandler = new MobileHandler(this, rootView);
	}
	
	@Override
	public void cancelMobile() {
		// Cancelling stops the mobile sound first, so no music keeps playing after the handler is
		// gone.
		stopPlaying(R.raw.baby_mobile);

		mobileHandler.destroy();
	}

	@Override
	public void completeMobil() {
		showActionNotification(R.string.mobile_log);

		mobileHandler.destroy();
		
		// A finished mobile uses the same sleep roll as a sung lullaby.
		applyLullablyResult();
	}
	
	@ClickHandler(action = MenuItem.SING_LULLABY)
	public void singLullaby() {	
		showMenu(MenuItem.getSubItems(MenuItem.SING_LULLABY, baby), false);
	}
	
	/**
	 * Marks the baby's toy as LULLABY ahead of the LULLABY_COMMON click handler, as its annotation
	 * declares.
	 */
	@BeforeClickHandler(action = MenuItem.LULLABY_COMMON)
	public void prepareSingLullaby() {
		baby.giveToy(Toy.LULLABY);
	}
	
	@ClickHandler(action = MenuItem.LULLABY_COMMON)
	public void singLullabyCommon() {
		showActionNotification(R.string.nice_song);
		applyLullablyResult();
	}	
	
	/**
	 * Plays the lullaby sound only while the baby is awake, then decides whether the baby falls
	 * asleep from tiredAcc: at 50 or below never, above 75 always, and in between by a random
	 * roll.
	 */
	private void applyLullablyResult() {
		if (!baby.isAsleep()) {
			playResource(R.raw.lullaby_effect);
		}
		
		// Between 50 and 75 tiredness the chance to fall asleep grows linearly
		if (baby.tiredAcc > 50.0) {
			if (baby.tiredAcc <= 75.0) {
				int number = new Random().nextInt(100);
				 
				// The roll must beat a threshold that drops from 100 to 0 across the 50 to 75
				// range. For example, tiredAcc 60 gives 100 - 10 * 4 = 60, so with a factor of 1
				// only rolls 61 to 99 succeed, 39 of 100; at 75 the threshold is 0 and any roll
				// above 0 succeeds.
				if (number * baby.getLullabyDiminishingReturn() > 
					100.0 - 
					(baby.tiredAcc - 50.0) * 100.0 / 25.0) 
				{
					fallAsleep();
				}			
			} else {
				fallAsleep();
			}
		}
		// The date is recorded whether or not the baby fell asleep.
		baby.setLastLullabyDate(Calendar.getInstance().getTime());
		
		setLocationBackground();
	}
	
	/**
	 * Setting the toy only for bought items keeps an unbought lullaby from changing the baby's
	 * state before the buy dialog appears.
	 */
	@BeforeClickHandler(action = MenuItem.LULLABY_VALENTINES)
	public void prepareSingValentinesLullaby(MenuItem menuItem) {
		// Only prepare items that have been bought.
		if (isItemBought(menuItem)) {
			baby.giveToy(Toy.LULLABY);
		}
	}
	
	@ClickHandler(action = MenuItem.LULLABY_VALENTINES)
	public void singLullabyValentines(MenuItem menuItem) {
		closeMenu();
		if (isItemBought(menuItem)) {
			onLullablyCompleted();
		}
		else {
			showBuyProductDialog(menuItem.getProductId(), R.string.valentines_lullaby);
		}
	}
	
	@BeforeClickHandler(action = MenuItem.LULLABY_CRISTMAS)
	public void prepareSingCristmasLullaby(MenuItem menuItem) {
		// Only prepare items that have been bought.
		if (isItemBought(menuItem)) {
			baby.giveToy(Toy.LULLABY);
		}
	}
	
	@ClickHandler(action = MenuItem.LULLABY_CRISTMAS)
	public void singLullabyCristmas(MenuItem menuItem) {
		closeMenu();
		if (isItemBought(menuItem)) {
			onLullablyCompleted();
		}
		else {
			showBuyProductDialog(menuItem.getProductId(), R.string.cristmas_lullaby);
		}
	}
	
	/**
	 * Unlike singLullabyCommon, the paid lullabies reach this only after closing the menu and
	 * passing the purchase check.
	 */
	private void onLullablyCompleted() {
		showActionNotification(R.string.nice_song);
		applyLullablyResult();
	}
	
	@ClickHandler(action = MenuItem.SELECT_LULLABY)
	@SuppressLint("InflateParams")
	public void selectLullaby() 
	{
		// Overlays a song list sized to the baby layout's current width and height, fills it from
		// the device's audio library, marks the menu as shown and slides it in; picking a song
		// plays it and closes the menu.
		closeMenu();
        LayoutInflater inflater = LayoutInflater.from(this);

        ViewGroup rootView = (ViewGroup) findViewById(R.id.baby_layout);
        
        ViewGroup menuLayout = 
        		(ViewGroup) inflater.inflate(R.layout.lullaby_list, null);	
        
        LinearLayout.LayoutParams params = 
        		new LinearLayout.LayoutParams(
        				rootView.getWidth(), rootView.getHeight());
        menuLayout.setLayoutParams(params);
        rootView.addView(menuLayout);
        
        ViewGroup parent = 
        		(ViewGroup) menuLayout.findViewById(R.id.menu_scroll_layout);
        
        final ListView musicList = 
        		(ListView) menuLayout.findViewById(R.id.lullaby_list);
        parent.setTag("mainMenu");
        
        // The adapter and the click listener share this one array, so a list position indexes the
        // song directly.
        final Song[] songs = getMusic();
        
        MusicAdapter adapter = 
        		new MusicAdapter(this, R.layout.song_item, songs);
        musicList.setAdapter(adapter);
	    	        
        setMenuShown(true);
        
        Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_left);
        menuLayout.startAnimation(slideUp); 
        
        musicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> parent, View view, int position, long id) 
			{
				playSong(songs[position].getPath());
				closeMenu();
			}
        });
	}
	
	/**
	 * Reads the title and file path of each external audio entry, sorted by title regardless of
	 * case. Column 0 is TITLE and column 1 is DATA because of the projection order. An empty
	 * library gives an empty array.
	 */
	private Song[] getMusic() {
        ContentResolver musicResolver = getContentResolver();
        Uri musicUri = 
        		android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        
        String[] projection = new String[] {
        		MediaStore.Audio.Media.TITLE,
        		MediaStore.Audio.Media.DATA 
        };     
        Cursor musicCursor = musicResolver.query(musicUri, projection, 
        		null, null, "LOWER(" + MediaStore.Audio.Media.TITLE + ") ASC");
        
        int count = musicCursor.getCount();
        
        Song[] songs = new Song[count];
        int counter = 0;
        
        if (musicCursor.moveToFirst()) {
        	do {
	    		Song song = 
	    				new Song(musicCursor.getString(0), musicCursor.getString(1));
	    		songs[counter] = song;
	    		counter++;
	    	} while(musicCursor.moveToNext());
        }
        
        musicCursor.close();
        
        return songs;
	}
	
	protected void playSong(String path) {
		try {
			// reset returns the player to its idle state, which setDataSource requires when a song
			// is already loaded or playing. prepare loads the file synchronously before start.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(path);	    		
			mediaPlayer.prepare();
			mediaPlayer.start();
    	}
    	catch(IllegalArgumentException exception) {
    		// Errors are only printed, so a bad path leaves nothing playing and the caller is not
    		// told.
    		exception.printStackTrace();
    	}
    	catch(IllegalStateException exception) {
    		exception.printStackTrace();
    	}
		catch(IOException exception) {
			exception.printStackTrace();
		}
	}
	
	@ClickHandler(action = MenuItem.GIVE_PACIFIER)
	public void givePacifier() {
		// A second click while the baby already has a pacifier does nothing, so no second
		// PacifierHandler is created.
		if (!baby.hasPacifier()) {
			showActionNotification(R.string.got_pacifier);
			baby.setPacifier(true);
			initPacifier();
		}	
	}
	
	@ClickHandler(action = MenuItem.TAKE_AWAY_PACIFIER)
	public void takeAwayPacifier() {
		giveUpPacifier();
	}
	
	@ClickHandler(action = MenuItem.LULL)
	public void lull() {
		closeMenu();	
		
		// The cancel action reads lullHandler from the field when it runs, not when it is created,
		// so it destroys whatever handler the runnable has stored by then.
		Cancelable cancalable = new Cancelable() {
			@Override
			public void cancel() {
				ToyActivity.this.destroy(ToyActivity.this.lullHandler);
			}		
		};
		
		// The LullHandler and its cancel challenge are only created inside this runnable, which is
		// handed to showTimePopup together with 3000L and the sway_phone text.
		Runnable runnable = new Runnable() {
			@Override
			public void run() { 
				SensorManager sensorManager = 
						(SensorManager) getSystemService(SENSOR_SERVICE);
				ToyActivity.this.lullHandler = new LullHandler(ToyActivity.this, 
						sensorManager, baby);	
				ViewGroup rootView =  (ViewGroup) findViewById(
						R.id.baby_layout);
				new CancelChallenge(ToyActivity.this, 
						rootView, cancalable);
			}
		};
		
		showTimePopup(3000L, R.string.sway_phone, runnable);
	}
	
	/**
	 * Ends lulling when the baby is not sleepy: the cancel button is removed from the bottom menu
	 * and the lull handler destroyed.
	 */
	@Override
	public void notSleepy() {
		showActionNotification(R.string.not_sleepy);
		removeMenuCancel();
		destroy(lullHandler);
	}
	
	///////////////////
	// Rattle Handling
	///////////////////
	@Override
	public void onRattle() {
		// The toy is recorded before the background refresh and the mood sound, so both reflect
		// the finished rattle.
		baby.giveToy(Toy.RATTLE);
		rattleHandler.hideRattle();
		showActionNotification(R.string.rattle_completed);
		destroy(rattleHandler);
		setLocationBackground();
		playResource(getSoundByMood(baby.getMood()));	
	}
	
	@Override
	@PostExecute(executeClass=BuyProductAsyncTask.class)
	public void onProductBought(BuyProductAsyncTask asyncTask) {
		spinner.dismiss();
		
		// Purchases of products outside PRODUCTS go to the superclass unchanged.
		if (Arrays.asList(PRODUCTS).contains(asyncTask.getProductId())) {
			Response response = asyncTask.getResult();
			
			// A non-null response type marks a failed purchase; the type "balance_error" shows the
			// no-credits text, and any other type shows the server message.
			if (response != null && response.getType() != null) {
				showCreditsDialog("balance_error".equals(response.getType())
						? getString(R.string.no_credits)
						: response.getMessage());		
			}	
			else {
				// After the purchase is accepted, the bought item starts at once, just as its
				// click handler would have done had it already been bought.
				MenuItem item = MenuItem.getMenuItem(asyncTask.getProductId());
				acceptPurchase(asyncTask.getProductId(), response, item.name(), item.getTitleId());
					
				if (asyncTask.getProductId() == MenuItem.RATTLE_HEARTS.getProductId()) {
					shakeRattle(R.raw.toys_rattle_heart, 
							R.drawable.toys_rattle_with_hearts);
				}
				else if (asyncTask.getProductId() == MenuItem.RATTLE_COLORFUL.getProductId()) {
					shakeRattle(R.raw.toys_rattle_colorful, 
							R.drawable.toys_rattle_colorful);
				}
				else if (asyncTask.getProductId() == MenuItem.TEDDY_BEAR.getProductId()) {
					giveTeddyBear();
				}
				else if (asyncTask.getProductId() == MenuItem.RABBIT.getProductId()) {
					giveRabbit();
				}
			}
		}
		else {
			super.onProductBought(asyncTask);
		}		
	}
	
	private void shakeRattle(int soundId, int imageId) {
		// Shared by every rattle variant; only the sound and image differ.
		SensorManager sensorManager = 
				(SensorManager) ToyActivity.this.getSystemService(SENSOR_SERVICE); 
		ViewGroup rootView =  (ViewGroup) findViewById(R.id.baby_layout);
        // An earlier rattle's handler is destroyed before the new one replaces it.
        destroy(rattleHandler);
        rattleHandler = new RattleHandler(this, 
        		rootView, sensorManager, soundId, imageId);
	}
	
	/////////////////////
	// Pacifier Handling
	/////////////////////
	
	protected void initPacifier() {
		// Makes the pacifier image visible before attaching the handler that works on it.
		ImageView pacifier = (ImageView) findViewById(R.id.pacifier);
		pacifier.setVisibility(View.VISIBLE);
		pacifierHandler  = new PacifierHandler(this, pacifier);	
	}
	
	/**
	 * Removes the view tagged "cancelTag" from the bottom menu if one exists, then shows the menu
	 * container again.
	 */
	protected void removeMenuCancel() {
		LinearLayout bottomMenu = (LinearLayout) findViewById(R.id.bottom_menu);	
		View cancel = ControlUtils.findViewByTag(bottomMenu, 
				"cancelTag");	
		if (cancel != null) {
			bottomMenu.removeView(cancel);
		}	
		findViewById(R.id.menu_container).setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onResume() {
		// The rewards manager is resumed before the superclass and paused before it in onPause.
		rewardsManager.resume();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		rewardsManager.pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Each handler and the rewards manager are destroyed after the superclass tears down,
		// including handlers already finished or never started.
		super.onDestroy();
		
		rewardsManager.destroy();
		destroy(toyHandler);
		destroy(rattleHandler);
		destroy(lullHandler);
		destroy(pacifierHandler);
		destroy(mobileHandler);
	}

}
