/*
 * Exercises the credit shop, video rewards, baby shop and fitting room through their screens,
 * starting from a signed-in menu given by LoginJobsTest.signedIn. PaidStore is primed with product
 * ids to own, price or sell before a flow runs. The tests then read the balance, product ids and
 * paid flags back from the user profile and preferences. A game started by game keeps its
 * ActivityController in gameController, so the fitting-room test can drive the baby screen's
 * lifecycle by hand when the wardrobe result comes back.
 */
package com.galtetra.activities;

import static com.galtetra.Host.start;
import static com.galtetra.Host.follow;
import static com.galtetra.Host.click;
import static com.galtetra.Host.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.util.PaidStore;
import com.galtetra.CoreApplication;
import com.galtetra.Host;
import com.galtetra.adapters.ClothesSlotAdapter;
import com.galtetra.entities.UserProfile;
import com.galtetra.entities.Wear;
import com.galtetra.enums.ClothesType;
import com.pelvelix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

/**
 * The shops' jobs (issue I): the shop with the billing stand-in, credits by video, the baby shop
 * and the fitting room, reached from the main menu and the baby screen with the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    /**
     * Set only by game; the fitting-room test uses it to stop, restart and resume the baby screen
     * around delivering a result.
     */
    private ActivityController<BabyActivity> gameController;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    private static CoreApplication app() {
        return (CoreApplication) RuntimeEnvironment.getApplication();
    }

    private static UserProfile user() {
        return app().getUserProfile();
    }

    private static void tap(View view) {
        view.performClick();
        Host.settle();
    }

    private static String text(View view, int id) {
        TextView text = view.findViewById(id);
        // Returns null for a view that is not visible, so assertNull on it means the label is
        // hidden.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static ShopActivity shop(GameMenuActivity menu) {
        click(menu, R.id.menu_shop);
        return follow(menu, ShopActivity.class);
    }

    /** A new game from the menu: a one-month-old baby named Tom. */
    private BabyActivity game(GameMenuActivity menu) {
        click(menu, R.id.menu_new_game);
        GameSettingsActivity settings = follow(menu, GameSettingsActivity.class);
        ((TextView) settings.findViewById(R.id.baby_name)).setText("Tom");
        click(settings, R.id.continue_btn);
        // The baby screen is built from the intent that the settings screen started, and its
        // controller is kept for later lifecycle steps.
        gameController = Robolectric.buildActivity(BabyActivity.class, shadowOf(settings).getNextStartedActivity());
        BabyActivity game = gameController.setup().get();
        Host.settle();
        return game;
    }

    /** Opens the baby screen's store overlay and taps one of its buttons. */
    private static void store(BabyActivity game, int button) {
        click(game, R.id.menu_store);
        click(game, button);
    }

    /** Taps a shelf item and the buy button of the popup that it opens. */
    private static void buy(BabyShopActivity shop, View item) {
        tap(item);
        // The buy button lives in the popup window that tapping the item opened, found as the
        // latest popup.
        tap(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.buy));
    }

    @Test
    public void shopShowsBalanceAndPricesAndTheUnpaidStoreGrantsNothing() {
        // Only the five-credit pack gets a price, so the other price labels must show "-".
        PaidStore.price("buy5credits", "$0.99", "$");
        ShopActivity shop = shop(LoginJobsTest.signedIn());

        assertEquals("Balance: 3", text(shop, R.id.balance_label));
        assertEquals("$0.99", text(shop, R.id.five_credits_price));
        assertEquals("-", text(shop, R.id.ten_credits_price));
        assertEquals("-", text(shop, R.id.remove_ads_price));
        // Without a purchase queued for sale, remove-ads must fail, and balance, paid flags and
        // the remove-ads block stay as they were.
        click(shop, R.id.remove_ads_btn);
        assertEquals(shop.getString(R.string.purchase_error), dialog());
        assertEquals(3, user().getBalance());
        assertFalse(CoreApplication.getPreferences().getBoolean("paidRemoveAds"));
        assertFalse(CoreApplication.getPreferences().getBoolean("paidFastForward"));
        assertFalse(CoreApplication.getPreferences().getBoolean("paidLevelTwo"));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.remove_ads_container).getVisibility());
    }

    @Test
    public void paidStoreUnlocksAndCreditsAValidatedPack() {
        BabyActivity game = game(LoginJobsTest.signedIn());
        store(game, R.id.store_button);
        ShopActivity shop = follow(game, ShopActivity.class);

        // willSell queues a successful purchase of that id; level two then sets paidLevelTwo and
        // hides its own container.
        PaidStore.willSell("unlock_level_two");
        click(shop, R.id.unlock_level_two_btn);
        assertEquals(shop.getString(R.string.purchase_success), dialog());
        assertTrue(CoreApplication.getPreferences().getBoolean("paidLevelTwo"));
        assertEquals(View.GONE, shop.findViewById(R.id.unlock_level_two_container).getVisibility());

        PaidStore.willSell("buy10credits");
        click(shop, R.id.ten_credits_btn);
        // The ten-credit pack gives 3 + 10 = 13 and must be consumed so the store no longer holds
        // it.
        assertEquals("Balance: 13", text(shop, R.id.balance_label));
        assertEquals(13, user().getBalance());
        assertFalse(PaidStore.holds("buy10credits"));
    }

    @Test
    public void earnsACreditPerVideoUpToThreeADay() {
        GameMenuActivity menu = LoginJobsTest.signedIn();
        ShopActivity shop = shop(menu);
        click(shop, R.id.earn_credits_btn);
        // The shop's button pays at once: 3 + 1 = 4.
        assertEquals("+1 credits", dialog());
        assertEquals("Balance: 4", text(shop, R.id.balance_label));

        BabyActivity game = game(menu);
        click(game, R.id.watch_video);
        assertEquals(game.getString(R.string.watch_video_dialog), dialog());
        // The first video in the game asks for confirmation; the second click pays without a
        // prompt, giving 6.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("+1 credits", dialog());
        click(game, R.id.watch_video);
        assertEquals(6, user().getBalance());

        // That is three videos today, so a fourth is refused with the limit message and the
        // balance stays at 6.
        click(game, R.id.watch_video);
        assertEquals(game.getString(R.string.rewards_limit), dialog());
        assertEquals(6, user().getBalance());
    }

    @Test
    public void yesterdaysVideosDoNotCountToday() {
        ShopActivity shop = shop(LoginJobsTest.signedIn());
        user().setRewardsCount(3);
        // The last reward is dated a day earlier, so today's count starts over: it becomes 1 and
        // the balance becomes 3 + 1 = 4.
        user().setRewardsDate(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));

        click(shop, R.id.earn_credits_btn);

        assertEquals("+1 credits", dialog());
        assertEquals(4, user().getBalance());
        assertEquals(1, user().getRewardsCount());
    }

    @Test
    public void babyShopSellsOnCreditsAndMarksWhatIsOwned() {
        // The owned 50-credit pack gives 53 credits once the menu syncs.
        PaidStore.own("buy50credits");
        BabyActivity game = game(LoginJobsTest.signedIn());
        store(game, R.id.baby_shop_button);
        BabyShopActivity shop = follow(game, BabyShopActivity.class);
        ViewGroup shelf = shop.findViewById(R.id.shelf_one);
        View diaper = shelf.getChildAt(0);
        View oil = shelf.getChildAt(1);
        assertEquals("10", text(diaper, R.id.price));
        assertEquals("0", text(diaper, R.id.product_count));
        assertEquals("7", text(oil, R.id.price));

        buy(shop, oil);
        assertEquals("You bought Baby oil.", dialog());
        assertFalse(shadowOf(app()).getLatestPopupWindow().isShowing());
        // Oil costs 7, so 53 - 7 = 46; a bought one-off item loses its price, shows the paid badge
        // and stops taking clicks.
        assertEquals(46, user().getBalance());
        assertTrue(user().getProductIds().contains(3301));
        assertNull(text(oil, R.id.price));
        assertEquals(R.drawable.price_paid,
                shadowOf(((ImageView) oil.findViewById(R.id.price_bg)).getDrawable()).getCreatedFromResId());
        assertFalse(oil.hasOnClickListeners());

        // The diaper is a countable item, so buying raises its count from 0 to 1 and costs 10,
        // giving 46 - 10 = 36.
        buy(shop, diaper);
        assertEquals("1", text(diaper, R.id.product_count));
        assertEquals(36, user().getBalance());
    }

    @Test
    public void babyShopShelvesFollowTheBabysAge() {
        LoginJobsTest.signedIn();
        BabyShopActivity young = start(BabyShopActivity.class,
                new Intent(app(), BabyShopActivity.class).putExtra(StoreActivity.AGE, 1));
        ViewGroup foods = young.findViewById(R.id.shelf_four);
        assertEquals(View.VISIBLE, foods.getChildAt(2).getVisibility());
        assertNull(text(foods.getChildAt(0), R.id.price));
        tap(foods.getChildAt(0));
        assertEquals(young.getString(R.string.juice_puree_not_available), dialog());

        BabyShopActivity older = start(BabyShopActivity.class,
                new Intent(app(), BabyShopActivity.class).putExtra(StoreActivity.AGE, 5));
        foods = older.findViewById(R.id.shelf_four);
        assertEquals(View.GONE, foods.getChildAt(2).getVisibility());
        // At age 5 the third item is hidden and the first is sold; buying raises its count from 2
        // to 3 and leaves 3 - 1 = 2 credits.
        assertEquals("2", text(foods.getChildAt(0), R.id.product_count));
        buy(older, foods.getChildAt(0));
        assertEquals("3", text(foods.getChildAt(0), R.id.product_count));
        assertEquals(2, user().getBalance());
    }

    @Test
    public void fittingRoomTriesOnBuysAndDressesTheBaby() {
        PaidStore.own("buy50credits");
        BabyActivity game = game(LoginJobsTest.signedIn());
        store(game, R.id.wardrobe_button);
        // The wardrobe opens for a result, so the request intent is kept to deliver the reply
        // later.
        ShadowActivity.IntentForResult wardrobe = shadowOf(game).getNextStartedActivityForResult();
        FittingRoomActivity room = start(FittingRoomActivity.class, wardrobe.intent);
        RadioGroup categories = room.findViewById(R.id.clothes_container);
        assertEquals(4, categories.getChildCount());
        assertTrue(((RadioButton) categories.getChildAt(0)).isChecked());

        tap(categories.getChildAt(1));
        RecyclerView clothes = room.findViewById(R.id.clothing);
        View piece = null;
        // Scans slots from the first until one shows the star; the loop has no other exit.
        for (int i = 0; piece == null; i++) {
            View slot = clothes.getChildAt(i);
            piece = slot.findViewById(R.id.clothes_star).getVisibility() == View.VISIBLE ? slot : null;
        }
        tap(piece);
        Wear tried = ((ClothesSlotAdapter) clothes.getAdapter()).getSelectedItem();
        // Trying a piece on must show its back image on the mannequin and offer a price.
        assertEquals(tried.back, shadowOf(room.findViewById(R.id.clothing_back).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, room.findViewById(R.id.buy_container).getVisibility());
        assertTrue(text(room, R.id.buy_wear).startsWith("Buy for "));

        click(room, R.id.buy);
        assertEquals(room.getString(R.string.item_purchased_success, room.getString(tried.titleId)), dialog());
        // The balance after buying is 53 minus the piece's catalogue price, and the window title
        // shows it too.
        int balance = 53 - app().getGoods().getProductPrice(tried.productId);
        assertEquals(balance, user().getBalance());
        assertEquals("Balance: " + balance, room.getTitle().toString());
        assertTrue(text(room, R.id.apply_wear).startsWith("Put on "));

        click(room, R.id.apply_wear);
        assertTrue(room.isFinishing());
        // Put on finishes the room with the worn piece as a serializable wear extra, which must be
        // outerwear from the chosen category.
        Intent result = shadowOf(room).getResultIntent();
        Wear wear = (Wear) result.getSerializableExtra("wear");
        assertEquals(tried, wear);
        assertEquals(ClothesType.OUTERWEAR, wear.type);
        assertTrue(user().getProductIds().contains(wear.productId));

        // The baby screen is stopped, restarted and started before receiveResult and resumed after
        // it, the order in which a real return from the room runs.
        gameController.pause().stop();
        gameController.restart().start();
        shadowOf(game).receiveResult(wardrobe.intent, shadowOf(room).getResultCode(), result);
        gameController.resume();
        Host.settle();
        assertEquals(wear, game.baby.getWear());
        ImageView clothing = game.findViewById(R.id.clothing_back);
        assertEquals(View.VISIBLE, clothing.getVisibility());
        assertEquals(wear.back, shadowOf(clothing.getBackground()).getCreatedFromResId());
        // Dressed in outerwear, the baby shows the clothing image and hides the diaper.
        assertEquals(View.GONE, game.findViewById(R.id.diaper).getVisibility());
    }

    @Test
    public void shortBalanceBuysNothingInBabyShopOrFittingRoom() {
        BabyActivity game = game(LoginJobsTest.signedIn());
        store(game, R.id.baby_shop_button);
        BabyShopActivity shop = follow(game, BabyShopActivity.class);
        View oil = ((ViewGroup) shop.findViewById(R.id.shelf_one)).getChildAt(1);
        buy(shop, oil);
        // With only 3 credits, oil stays at price 7, and the dialog's negative button leads to the
        // credit shop.
        assertEquals(shop.getString(R.string.no_credits), dialog());
        assertEquals("7", text(oil, R.id.price));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(ShopActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());

        store(game, R.id.wardrobe_button);
        FittingRoomActivity room = start(FittingRoomActivity.class, shadowOf(game).getNextStartedActivity());
        // The fourth category is chosen before trying to buy; the refused buy keeps the buy block
        // visible, the balance at 3 and no product ids.
        tap(((RadioGroup) room.findViewById(R.id.clothes_container)).getChildAt(3));
        click(room, R.id.buy);
        assertEquals(room.getString(R.string.no_credits), dialog());
        assertEquals(View.VISIBLE, room.findViewById(R.id.buy_container).getVisibility());
        assertEquals(3, user().getBalance());
        assertTrue(user().getProductIds().isEmpty());
    }
}
