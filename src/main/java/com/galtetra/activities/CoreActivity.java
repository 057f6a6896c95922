/*
 * Base activity holding shared dialog helpers, the network check, user-profile bookkeeping after
 * purchases, and sound playback. The dialog overloads resolve string resources and delegate down
 * to builders that create non-cancelable AlertDialogs. Only their buttons or a timer close these
 * dialogs. Sound uses one looping MediaPlayer for background music and a fresh player for each
 * effect. All players are tracked in soundPool by resource id and released on completion, through
 * stopPlaying, or all together in onStop. onCreate must run before any playResource call, because
 * it creates the player and the pool. updateUserProfile writes the shared UserProfile held by
 * CoreApplication and reports credit changes to analytics.
 */
package com.galtetra.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;

import com.galtetra.CoreApplication;
import com.galtetra.controls.Spinner;
import com.galtetra.entities.UserProfile;
import com.galtetra.interfaces.ChoiceDialog;
import com.galtetra.interfaces.Complete;
import com.galtetra.interfaces.MultiChoice;
import com.galtetra.interfaces.MultipleChoiceDialog;
import com.galtetra.interfaces.SingleChoiceDialog;
import com.galtetra.service.entities.Goods;
import com.galtetra.service.entities.Response;
import com.galtetra.service.tasks.BasicAsyncTask;
import com.pelvelix.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Super class for all project activities.
 * 
 */
public class CoreActivity extends AnalyticsActivity {

	/**
	 * The duration of popup view. This view remains on screen after event and after that delay
	 * reducing baby stats.
	 */
	public static final long POPUP_DELAY = 3000;

	/**
	 * Resource id of the last background sound, used by stopPlayingBackground; it stays 0 until a
	 * background sound is played.
	 */
	private int backgroudSoundId;

	/**
	 * Background player, released and recreated by every background playResource call; the first
	 * release hits the empty player made in onCreate.
	 */
	protected MediaPlayer mediaPlayer;
	/**
	 * Cached sound resources, [resourceId, Soung]
	 */
	protected Map<Integer, MediaPlayer> soundPool;
	/**
	 * Not created here; subclasses assign it, which is why noNetworkConnection and onDestroy
	 * null-check it.
	 */
	protected Spinner spinner;

	@SuppressLint("UseSparseArrays")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both fields must exist before playback, since a background play releases mediaPlayer
		// unconditionally and every play writes to soundPool.
		mediaPlayer = new MediaPlayer();
		soundPool = new HashMap<Integer, MediaPlayer>();
	}

	/**
	 * Reads strings resources and shows {@linkplain ChoiceDialog}.
	 * 
	 * @param message
	 * @param title
	 * @param positiveBtnText
	 * @param negativeBtnId
	 * @param choiceDialog
	 *            the dialog instance.
	 */
	protected void showChoiceDialog(String title, String message, int positiveBtnText,
			int negativeBtnId, ChoiceDialog choiceDialog) {
		// Delegates with positive = true, so the positive button is the one that triggers the
		// callback.
		showChoiceDialog(title, message, positiveBtnText, negativeBtnId, choiceDialog, true);
	};

	/**
	 * Reads strings resources and shows {@linkplain ChoiceDialog}.
	 * 
	 * @param message
	 * @param title
	 * @param positiveBtnText
	 * @param negativeBtnId
	 * @param choiceDialog
	 *            the dialog instance.
	 * @param positive
	 *            if is positive choice.
	 */
	protected void showChoiceDialog(final String title, final String message,
			final int positiveBtnText, final int negativeBtnId, final ChoiceDialog choiceDialog,
			final boolean positive) {
		// Only one button ever calls onPositiveChoice: the positive button when positive is true,
		// the negative one when it is false; the other button just closes. showCreditsDialog
		// passes false so that the negative "buy more credits" button opens the shop.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		// Non-cancelable, so the back key cannot close the dialog and the user must pick a button.
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				if (positive) {
					choiceDialog.onPositiveChoice();
				}
			}
		});
		alertDialog.setNegativeButton(negativeBtnId, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				if (!positive) {
					choiceDialog.onPositiveChoice();
				}
			}
		});
		alertDialog.show();
	}

	/**
	 * Shows choice dialog for the specified parameters.
	 * 
	 * @param title
	 *            the title.
	 * @param message
	 *            the message id.
	 * @param positiveBtnText
	 *            the positive button text.
	 * @param negativeBtnId
	 *            the negative button id.
	 * @param choiceDialog
	 *            the choice dialog.
	 * @param args
	 *            the list of arguments for message.
	 */
	protected void showChoiceDialog(String title, int message, int positiveBtnText,
			int negativeBtnId, ChoiceDialog choiceDialog, Object... args) {
		// args is null only when a caller passes null explicitly; with no extra arguments Java
		// passes an empty array and the formatting overload is used.
		String msg = args == null ? getString(message) : getString(message, args);
		showChoiceDialog(title, msg, positiveBtnText, negativeBtnId, choiceDialog);
	}

	/**
	 * Shows choice dialog for the specified parameters.
	 * 
	 * @param message
	 *            the message.
	 * @param title
	 *            the title.
	 * @param positiveBtnText
	 *            the positive button text.
	 * @param negativeBtnId
	 *            the negative button id.
	 * @param choiceDialog
	 *            the choice dialog.
	 * @param args
	 *            the list of arguments for message.
	 */
	public void showChoiceDialog(int title, int message, int positiveBtnText,
			int negativeBtnId, ChoiceDialog choiceDialog, Object... args) {
		// Resolves the title resource and continues through the String-title overload.
		showChoiceDialog(getString(title), message, positiveBtnText, negativeBtnId, choiceDialog,
				args);
	}

	/**
	 * Shows {@linkplain SingleChoiceDialog}.
	 * 
	 * @param title
	 * @param message
	 * @param positiveBtnText
	 * @param choiceDialog
	 *            the dialog instance.
	 */
	protected void showSingleChoiceDialog(int title, int message, int positiveBtnText,
			SingleChoiceDialog choiceDialog) {
		// Resolves the message resource and continues through the String-message overload.
		showSingleChoiceDialog(title, getString(message), positiveBtnText, choiceDialog);
	}

	/**
	 * Shows {@linkplain SingleChoiceDialog}.
	 * 
	 * @param title
	 * @param message
	 * @param positiveBtnText
	 * @param choiceDialog
	 *            the dialog instance.
	 */
	protected void showSingleChoiceDialog(int title, String message, int positiveBtnText,
			final SingleChoiceDialog choiceDialog) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// The callback runs after the dialog is cancelled, so it may open another dialog
				// without stacking.
				choiceDialog.onChoice();
			}
		});
		alertDialog.show();
	}

	/**
	 * Reads string resources and shows {@linkplain MultipleChoiceDialog}.
	 * 
	 * @param message
	 * @param title
	 * @param positiveBtnText
	 * @param negativeBtnText
	 * @param choiceDialog
	 *            the dialog instance.
	 */
	protected void showMultipleChoiceDialog(int title, String message, int positiveBtnText,
			int negativeBtnText, final MultipleChoiceDialog choiceDialog) {

		// Unlike showChoiceDialog, each button here has its own callback.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				choiceDialog.onPositiveChoice();
			}
		});
		alertDialog.setNegativeButton(negativeBtnText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				choiceDialog.onNegativeChoice();
			}
		});
		alertDialog.show();
	}

	/**
	 * Shows notification dialog.
	 * 
	 * @param message
	 *            the message.
	 * @param titleId
	 *            the title id.
	 * @param btnTextId
	 *            the button text id.
	 * @param args
	 *            the list of arguments for message.
	 */
	protected void showNotificationDialog(int message, int titleId, int btnTextId, Object... args) {
		// The formatted message is passed on together with args; the String overload does not use
		// args.
		String msg = args == null ? getString(message) : getString(message, args);
		showNotificationDialog(msg, titleId, btnTextId, args);
	}

	/**
	 * Shows notification dialog.
	 * 
	 * @param message
	 *            the message.
	 * @param titleId
	 *            the title id.
	 * @param btnTextId
	 *            the button text id.
	 * @param args
	 *            the list of arguments for message.
	 */
	protected void showNotificationDialog(String message, int titleId, int btnTextId,
			Object... args) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(btnTextId, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialogInterface, int i) {
				// The only button just dismisses; no callback is attached.
				dialogInterface.dismiss();
			}
		}).create().show();
	}

	/**
	 * Checks if network is available.
	 * 
	 * @return true if the network is available, false otherwise.
	 */
	public boolean isNetworkAvailable() {
		// Delegates to the application object, so every activity shares one check.
		return ((CoreApplication) getApplication()).isNetworkAvailable();
	}

	/**
	 * Callback given the task that found no network: it hides a showing spinner so the screen is
	 * not left blocked, then shows the warning. Subclasses call this first and then add their own
	 * fallback.
	 */
	public void noNetworkConnection(BasicAsyncTask task) {
		if (spinner != null && spinner.isShowing()) {
			spinner.dismiss();
		}
		showNotificationDialog(getString(R.string.no_internet_connection), R.string.warning,
				R.string.ok);
	}

	/**
	 * Gets instance of {@linkplain Activity}.
	 * 
	 * @return instance of {@linkplain Activity}.
	 */
	public Activity getActivity() {
		return this;
	}

	/**
	 * Shows popup with the specified text and delay.
	 * 
	 * @param delay
	 * @param titleId
	 * @param runnable
	 */
	protected void showTimePopup(long delay, int titleId, final Runnable runnable) {
		// A popup with no buttons that cannot be cancelled; only the delayed runnable closes it
		// after delay milliseconds and then runs the caller's runnable.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage(titleId);
		builder.setCancelable(false);
		final AlertDialog dialog = builder.create();
		dialog.show();

		// A Handler created without a Looper binds to the calling thread's looper, so this must be
		// called from a thread that has one, normally the UI thread.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				dialog.dismiss();
				// runOnUiThread runs the action immediately when already on the UI thread,
				// otherwise it queues it.
				runOnUiThread(runnable);
			}
		}, delay);
	}

	/**
	 * Shows the dialog with the specified parameters.
	 * 
	 * @param property
	 *            the name of the property in the {@linkplain SharedPreferences}.
	 * @param messageId
	 *            the message id.
	 * @param dismiss
	 *            the dismiss listener.
	 */
	protected void showHintDialog(final String property, int messageId,
			DialogInterface.OnDismissListener dismiss) {
		showHintDialog(property, messageId, dismiss, null);
	}

	/**
	 * Shows the dialog with the specified parameters.
	 * 
	 * @param property
	 *            the name of the property in the {@linkplain SharedPreferences}.
	 * @param messageId
	 *            the message id.
	 * @param dismiss
	 *            the dismiss listener.
	 * @param choice
	 *            the {@linkplain MultiChoice} listener.
	 */
	protected void showHintDialog(final String property, int messageId,
			DialogInterface.OnDismissListener dismiss, final MultiChoice choice) {
		// A true flag means the user once chose "don't show again"; then nothing is shown, and
		// neither the dismiss listener nor any choice callback fires.
		final boolean dontShowDialog = CoreApplication.getPreferences().getBoolean(property);
		if (!dontShowDialog) {
			final ChoiceDialog choiceDialog = new ChoiceDialog() {

				@Override
				public void onPositiveChoice() {
					CoreApplication.getPreferences().setBoolean(property, true);
				}
			};

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(R.string.hints);
			alertDialog.setMessage(messageId);
			alertDialog.setCancelable(false);
			alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					if (choice != null) {
						choice.onPositiveChoice();
					}
				}
			});
			// The negative button stores the flag before closing and notifying the choice, so the
			// hint stays hidden even if the callback opens another screen.
			alertDialog.setNegativeButton(R.string.dont_show_again,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							choiceDialog.onPositiveChoice();
							dialog.cancel();
							if (choice != null) {
								choice.onNegativeChoice();
							}
						}
					});
			if (choice != null) {
				// The neutral cancel button exists only in the three-choice form, when a
				// MultiChoice listener is supplied.
				alertDialog.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (choice != null) {
							choice.onNeutralChoice();
						}
					}
				});
			}
			final AlertDialog dialog = alertDialog.create();
			// The dismiss listener is attached to the built dialog, so it fires whichever button
			// closes it.
			dialog.setOnDismissListener(dismiss);
			dialog.show();
		}
	}

	/**
	 * Shows hint dialog.
	 * 
	 * @param property
	 *            the boolean property.
	 * @param messageId
	 *            the message text id.
	 */
	protected void showHintDialog(String property, int messageId) {
		showHintDialog(property, messageId, null);
	}

	protected void acceptPurchase(int productId, Response response, String analythicsLabel,
			String name) {
		// Balance and quantity come from the server response; the analytics label lets
		// updateUserProfile log the credit change before the success dialog and sound.
		updateUserProfile(response.getBalance(), productId, response.getQuantity(), null, null,
				analythicsLabel);
		showNotificationDialog(getString(R.string.item_purchased_success, name), R.string.app_name,
				R.string.ok);
		playResource(R.raw.got_purchase);
	}

	protected void acceptPurchase(int productId, Response response, String analythicsLabel,
			int nameId) {
		acceptPurchase(productId, response, analythicsLabel, getString(nameId));
	}

	/**
	 * Records the user operation and updates the view. Synchronized to prevent problems if there
	 * are several online tasks executing at the same time.
	 * 
	 * @param balance
	 *            the balance after operation.
	 * @param productId
	 *            the id of added product.
	 * @param quantity
	 *            the number of each purchased item.
	 * @param savesItems
	 *            the quantity of additional save items.
	 * @param price
	 *            the price of the item.
	 * @param analticsName
	 *            the name for analytics.
	 */
	protected synchronized void updateUserProfile(Integer balance, Integer productId,
			Integer quantity, Integer savesItems, Integer price, String analticsName) {
		// The goods catalog decides whether the product is consumable and supplies its price.
		Goods goods = ((CoreApplication) getApplication()).getGoods();
		UserProfile user = ((CoreApplication) getApplication()).getUserProfile();
		int oldBalance = user.getBalance();
		// A null balance is stored as 0.
		user.setBalance((balance == null ? 0 : balance));
		if (productId != null) {
			// Consumable products add quantity to a count; others are recorded once by id.
			boolean consumable = goods.isProductConsumable(productId);
			if (consumable) {
				user.addConsumableProduct(productId, quantity);
			} else {
				user.addProductId(productId);
			}
			// Whenever productId is given, the caller's price is replaced by the catalog price, so
			// the price argument matters only when productId is null.
			price = goods.getProductPrice(productId);
		}

		if (savesItems != null) {
			// savesItems is a delta added to the current count, not a new total.
			user.setBabySaveItems(user.getBabySaveItems() + savesItems);
		}

		((CoreApplication) getApplication()).setUserProfile(user);
		// Example: the old balance is 100. A new balance of 150 logs "Buy" with 50; a new balance
		// of 80 logs "Spend" with price. No event is logged without a name, a balance, or a
		// change.
		if (analticsName != null && balance != null && !balance.equals(oldBalance)) {
			if (balance > oldBalance) {
				trackEvent("Credits", "Buy", analticsName, balance - oldBalance);
			} else if (balance < oldBalance) {
				trackEvent("Credits", "Spend", analticsName, price);
			}
		}
	}

	/**
	 * Displays "not enough credits" dialog.
	 * 
	 * @param message
	 *            the message.
	 */
	protected void showCreditsDialog(String message) {
		// Passes positive = false, so OK only closes and the "buy more credits" button opens
		// ShopActivity.
		showChoiceDialog(getString(R.string.app_name), message, R.string.ok, R.string.buy_more_credits,
				new ChoiceDialog() {

					@Override
					public void onPositiveChoice() {
						Intent intent = new Intent(CoreActivity.this, ShopActivity.class);
						startActivity(intent);
					}
				}, false);
	}

	/**
	 * Plays a resource.
	 * 
	 * @param id
	 *            the id of the resource.
	 * @return the duration of music.
	 */
	public int playResource(int id) {
		return playResource(id, false);
	}

	/**
	 * Plays a resource.
	 * 
	 * @param id
	 *            the id of the resource.
	 * @param background
	 *            if should play in the background.
	 * @return the duration of music.
	 */
	public int playResource(int id, boolean background) {
		// The id is recorded before playback, so stopPlayingBackground targets it even if starting
		// the player throws.
		if (background) {
			backgroudSoundId = id;
		}
		try {
			// An IllegalArgumentException or IllegalStateException from playback is only printed,
			// and 0 is returned as the duration.
			return internalPlayResource(id, background);
		} catch (IllegalArgumentException exception) {
			exception.printStackTrace();
		} catch (IllegalStateException exception) {
			exception.printStackTrace();
		}
		return 0;
	}

	/**
	 * Plays sound.
	 * 
	 * @param soundId
	 *            the sound id.
	 */
	public void playSoundEffect(int soundId) {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// A volume of -1 asks AudioManager to use its default effect volume.
		audioManager.playSoundEffect(soundId, -1);
	}

	/**
	 * Plays sound for the specified id.
	 * 
	 * @param id
	 *            the id of sound.
	 * @param background
	 *            if should be played in background.
	 * @return the duration of sound.
	 * @throws IllegalArgumentException
	 * @throws IllegalStateException
	 */
	private int internalPlayResource(final int id, boolean background)
			throws IllegalArgumentException, IllegalStateException {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		/** Getting the user sound settings */
		int actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// In silent or vibrate ringer mode the music stream volume is set to 0; otherwise the
		// current volume is written back unchanged.
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
				|| audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
			actualVolume = 0;
		}
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, actualVolume, 0);

		final MediaPlayer player;
		if (background) {
			// The old background player is released and its pool entry removed before the new one
			// takes its place.
			mediaPlayer.release();
			soundPool.values().remove(mediaPlayer);
			mediaPlayer = MediaPlayer.create(this, id);
			player = mediaPlayer;
		} else {
			// Each effect gets its own player; a second play of the same id replaces the pool
			// entry, so only the newest player is tracked.
			player = MediaPlayer.create(this, id);
		}

		soundPool.put(id, player);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Background sounds loop until stopped; effects play once.
		player.setLooping(background);
		player.start();
		if (!background) {
			// Effect players remove their own pool entry, not a newer player's, and release
			// themselves when finished; background players stay tracked until destroyPlayer is called.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					if (soundPool.get(id) == player) {
						soundPool.remove(id);
					}
					player.release();
				}
			});
		}
		// Duration in milliseconds as reported by MediaPlayer.
		return player.getDuration();
	}

	/**
	 * Stops playing sound with t specified id.
	 * 
	 * @param id
	 *            the id of resource. If it null it will destroy all resources.
	 */
	public void stopPlaying(Integer id) {
		// A null id releases every tracked player.
		destroyPlayer(id);
	}

	/**
	 * Stops playing background sound.
	 */
	public void stopPlayingBackground() {
		destroyPlayer(backgroudSoundId);
	}

	/**
	 * Destroys the media player and freed the memory.
	 * 
	 * @param id
	 *            the sound id.
	 */
	private void destroyPlayer(Integer id) {
		if (id == null) {
			// Every player is released first and the map is cleared after the loop, so the map is
			// not modified during iteration.
			for (Integer key : soundPool.keySet()) {
				MediaPlayer player = soundPool.get(key);
				player.release();
			}
			soundPool.clear();
		} else {
			// An id that is not tracked is ignored.
			if (soundPool.containsKey(id)) {
				MediaPlayer player = soundPool.get(id);
				player.release();
				soundPool.remove(id);
			}
		}
	}

	/**
	 * Checks if the sound with the specified id is playing.
	 * 
	 * @param id
	 *            the id of sound.
	 * @return true if the sound is playing, false otherwise.
	 */
	public boolean isPlaying(Integer id) {
		// This reflects whether a player is tracked, not MediaPlayer.isPlaying; background entries
		// stay until they are stopped.
		return soundPool.containsKey(id);
	}

	/**
	 * Plays a resource with the specified delay.
	 * 
	 * @param id
	 *            the id of resource.
	 * @param delay
	 *            the duration of delay for playing.
	 */
	public void playResource(final int id, int delay) {
		// The delay is in milliseconds and runs on the calling thread's looper. A boolean second
		// argument selects the background overload instead of this one.
		Handler waitHandler = new Handler();
		waitHandler.postDelayed(new Runnable() {

			public void run() {
				playResource(id);
			}
		}, delay);
	}

	/**
	 * Plays a resource with the specified delay.
	 * 
	 * @param id
	 *            the id of resource.
	 * @param delay
	 *            the duration of delay for playing.
	 * @param complete
	 *            is executed right after the sound is started.
	 */
	public void playResource(final int id, int delay, final Complete complete) {
		Handler waitHandler = new Handler();
		waitHandler.postDelayed(new Runnable() {

			public void run() {
				// complete runs right after the sound starts, not when it ends.
				playResource(id);
				complete.onComplete();
			}
		}, delay);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the foreground releases all players, including background music, so it must be
		// started again after a restart.
		destroyPlayer(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (spinner != null && spinner.isShowing()) {
			// The spinner is dismissed so it does not stay attached to a destroyed activity.
			spinner.dismiss();
		}
	}
}
