/*
 * Shows the baby figure in a fitting room where the user picks clothes from a horizontal strip,
 * with category radio buttons that swap which list the strip shows. In each list, items the user
 * owns or that are free are sorted to the front. Tapping an item previews it on the figure and
 * switches the bottom button between a put-on label and a buy label with the price. Tapping that
 * button either returns the item to the caller as the "wear" extra with RESULT_OK, or starts a
 * BuyProductAsyncTask. The onClothingBought handler then reads the item back from the wear field,
 * so that field must be set before the task runs.
 */
package com.galtetra.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.galtetra.CoreApplication;
import com.galtetra.adapters.ClothesSlotAdapter;
import com.galtetra.adapters.DividerItemDecoration;
import com.galtetra.annotations.PostExecute;
import com.galtetra.config.Clothes;
import com.galtetra.controls.Spinner;
import com.galtetra.entities.Baby;
import com.galtetra.entities.UserProfile;
import com.galtetra.entities.Wear;
import com.galtetra.enums.Age;
import com.galtetra.enums.ClothesType;
import com.galtetra.enums.Location;
import com.galtetra.enums.Mood;
import com.galtetra.interfaces.WearSelectable;
import com.galtetra.listeners.CollapseButtonListener;
import com.galtetra.service.ReflectionHandler;
import com.galtetra.service.entities.Goods;
import com.galtetra.service.entities.Response;
import com.galtetra.service.tasks.BuyProductAsyncTask;
import com.galtetra.utils.BabyUtils;
import com.pelvelix.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FittingRoomActivity extends CoreActivity implements ReflectionHandler, WearSelectable {

    /**
     * Kept so the category listener can scroll the strip back to its first slot when the list
     * changes.
     */
    private LinearLayoutManager manager;
    /**
     * Taken from the "baby" intent extra; its gender selects every clothes list and its race and
     * age pick the face drawables.
     */
    private Baby baby;
    /**
     * Set by ApplyWearListener just before a purchase starts, and read again when the purchase
     * result arrives.
     */
    private Wear wear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby);
        spinner = new Spinner(this);

        RelativeLayout root = RelativeLayout.class.cast(findViewById(R.id.baby_layout));
        final View fittingRoom = getLayoutInflater().inflate(R.layout.fitting_room, root, false);
        root.addView(fittingRoom);

        // The intent must carry a Serializable "baby" extra; without it the gender lookup on the
        // next line throws.
        baby = (Baby) getIntent().getSerializableExtra("baby");

        // Underwear is the starting list; get(0) below requires it to be non-empty.
        List<Wear> wearList = Clothes.getWear(ClothesType.UNDERWEAR, baby.getGender());
        Collections.sort(wearList, new WearComparator());
        initRecyclerView(fittingRoom, wearList);
        setApplyWearText(wearList.get(0));

        // Must come before initView, which draws whatever baby.getWear() returns, so the figure
        // opens wearing the first sorted item.
        baby.setWear(wearList.get(0));
        baby.setMood(Mood.VERY_HAPPY);

        TextView applyWear = TextView.class.cast(findViewById(R.id.apply_wear));
        View buy = findViewById(R.id.buy);
        applyWear.setOnClickListener(new ApplyWearListener());
        // Both views share one listener, which decides between returning and buying by ownership.
        buy.setOnClickListener(new ApplyWearListener());

        UserProfile user = ((CoreApplication) getApplication()).getUserProfile();
        setTitle(getString(R.string.balance, user.getBalance()));

        initView(baby);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Checking the first category fires CategoryCheckedChangeListener if that button was not
        // already checked, replacing the strip's data. It therefore needs manager and the adapter
        // from initRecyclerView to exist first.
        initCategories();
        // Heights are only known after layout, so the suit container is sized in a one-shot
        // listener that unregisters itself. For example, a 400 px wardrobe gives a 120 px suit
        // container (30%).
        fittingRoom.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver viewTreeObserver = fittingRoom.getViewTreeObserver();
                viewTreeObserver.removeGlobalOnLayoutListener(this);
                View wardrobe = fittingRoom.findViewById(R.id.wardrobe_container);
                int height = wardrobe.getHeight();
                LinearLayout suitContainer = LinearLayout.class.cast(findViewById(R.id.suit_container));
                ViewGroup.LayoutParams params = suitContainer.getLayoutParams();
                params.height = (int) (height * 0.3);
                suitContainer.setLayoutParams(params);
            }
        });
    }

    @Override
    public void onItemClick(Wear wear) {
        RecyclerView recyclerView = RecyclerView.class.cast(findViewById(R.id.clothing));
        ClothesSlotAdapter adapter = ClothesSlotAdapter.class.cast(recyclerView.getAdapter());
        adapter.setSelectedItem(wear);

        setApplyWearText(wear);
        putWear(wear);
    }

    @Override
    public boolean hasClothes(Wear wear) {
        UserProfile user = CoreApplication.class.cast(getApplication()).getUserProfile();
        return (!wear.paid || user.getProductIds().contains(wear.productId));
    }

    private void setApplyWearText(Wear wear) {
        UserProfile user = CoreApplication.class.cast(getApplication()).getUserProfile();
        TextView applyWearView = TextView.class.cast(findViewById(R.id.apply_wear));
        TextView buyWearView = TextView.class.cast(findViewById(R.id.buy_wear));
        View buyContainer = findViewById(R.id.buy_container);

        // Only a non-null, paid, unowned item shows the buy container. Any other case shows the
        // apply view, and a null item sets its text to null.
        boolean paid = (wear != null && wear.paid && !user.getProductIds().contains(wear.productId));
        buyContainer.setVisibility(paid ? View.VISIBLE : View.GONE);
        applyWearView.setVisibility(!paid ? View.VISIBLE : View.GONE);

        if (paid) {
            Goods goods = CoreApplication.class.cast(getApplication()).getGoods();
            // The price comes from the app's Goods catalogue, keyed by the item's productId.
            int price = goods.getProductPrice(wear.productId);
            String text = getString(R.string.buy_clothing, price);
            buyWearView.setText(text);
        } else {
            String text = (wear == null ? null : getString(R.string.put_on_clothing, getString(wear.titleId)));
            applyWearView.setText(text);
        }
    }

    private void initRecyclerView(View view, List<Wear> wearList) {
        // The view is looked up under the inflated fitting-room layout, which is added to the root
        // before this runs.
        RecyclerView recyclerView = RecyclerView.class.cast(view.findViewById(R.id.clothing));
        manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);

        ClothesSlotAdapter adapter = new ClothesSlotAdapter(wearList, this);
        Drawable divider = ResourcesCompat.getDrawable(getResources(), R.drawable.clothes_devider, null);
        // The divider is tied to Location.CHANGING_TABLE, and the adapter gets this activity as
        // its WearSelectable callback.
        recyclerView.addItemDecoration(new DividerItemDecoration(divider, Location.CHANGING_TABLE));
        recyclerView.setAdapter(adapter);
        
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        ImageView collapseWordrobe = ImageView.class.cast(findViewById(R.id.toggle_wardrobe));
        // The toggle collapses or expands the strip, swapping between the up and down arrow
        // drawables.
        collapseWordrobe.setOnClickListener(new CollapseButtonListener(recyclerView, R.drawable.collaps_up, R.drawable.collaps_down));
    }

    private void initCategories() {
        RadioGroup categories = RadioGroup.class.cast(findViewById(R.id.clothes_container));
        int count = categories.getChildCount();
        // Every child is cast to AppCompatRadioButton, so any other view type in this group
        // throws. Each button's tag names its ClothesType.
        for (int i = 0; i < count; i++) {
            AppCompatRadioButton child = AppCompatRadioButton.class.cast(categories.getChildAt(i));
            child.setOnCheckedChangeListener(new CategoryCheckedChangeListener());

            if (i == 0) {
                child.setChecked(true);
            }
        }
    }

    private void initView(Baby baby) {
        // The shared baby layout also carries care-screen widgets; here only the body, face,
        // clothes and eyes stay visible.
        ImageView bodyBack = (ImageView) findViewById(R.id.body_back);
        ImageView bodyFront = (ImageView) findViewById(R.id.body_front);
        ImageView locationBg = (ImageView) findViewById(R.id.location_bg);
        View information = findViewById(R.id.info_container);

        bodyBack.setBackgroundResource(baby.getRace().getBodyBack());
        bodyFront.setBackgroundResource(baby.getRace().getBodyFront());

        putWear(baby.getWear());
        setFace(baby);
        setLocationBackground();

        ImageView diaper = ImageView.class.cast(findViewById(R.id.diaper));
        diaper.setVisibility(View.GONE);

        TableLayout progressContainer = (TableLayout) findViewById(R.id.progress_container);
        ImageView pacifier = (ImageView) findViewById(R.id.pacifier);
        ImageView age = (ImageView) findViewById(R.id.baby_age);

        age.setVisibility(View.GONE);
        pacifier.setVisibility(View.GONE);
        progressContainer.setVisibility(View.GONE);
        locationBg.setVisibility(View.GONE);
        information.setVisibility(View.GONE);
    }

    protected void setLocationBackground() {
        RelativeLayout babyLayout = (RelativeLayout) findViewById(R.id.baby_layout);
        ImageView babyCover = (ImageView) findViewById(R.id.baby_cover);

        // Replaces any location background with the fitting-room one and clears the cover image.
        babyLayout.setBackgroundResource(R.drawable.location_fitting_room_back);
        babyCover.setBackgroundResource(R.drawable.transparent_bg);
    }

    @SuppressLint("DefaultLocale")
    private void setFace(Baby baby) {
        // Drawable names are built from lower-cased enum names, with the mood fixed at VERY_HAPPY.
        // getIdentifier returns 0 when no drawable has that name, which leaves that view without a
        // background.
        String race = baby.getRace().name().toLowerCase();
        String mood = Mood.VERY_HAPPY.toString().toLowerCase();
        String gender = baby.getGender().name().toLowerCase();
        ImageView faceView = (ImageView) findViewById(R.id.face);
        ImageView emotionView = (ImageView) findViewById(R.id.emotion);
        ImageView haircutView = (ImageView) findViewById(R.id.haircut);

        String age = BabyUtils.getAgeRange(baby);
        String face = String.format("face_%s_%s", race, age);
        String emotion = String.format("emotion_%s_%s_%s", race, mood, age);
        // The haircut name uses the numeric age rather than the age range, giving the pattern
        // haircut_<race>_<gender>_age_<n>.
        String haircut = String.format("haircut_%s_%s_age_%s", race, gender, baby.getAge().getAge());

        faceView.setBackgroundResource(getResources().getIdentifier(face, "drawable", getPackageName()));
        emotionView.setBackgroundResource(getResources().getIdentifier(emotion, "drawable", getPackageName()));
        haircutView.setBackgroundResource(getResources().getIdentifier(haircut, "drawable", getPackageName()));

        blinkEyes(baby);
    }

    @SuppressLint("DefaultLocale")
    protected void blinkEyes(Baby baby) {
        ImageView eyes = (ImageView) findViewById(R.id.eyes);
        String mood = Mood.VERY_HAPPY.toString().toLowerCase();

        String resourceOpen;
        String resourceClose;

        // Babies up to FOUR_MONTHS use eye drawables without a mood segment; older ones add the
        // mood segment.
        if (baby.getAge().getAge() <= Age.FOUR_MONTHS.getAge()) {
            resourceOpen = String.format("eyes_%s_open_%s", baby.getRace().name().toLowerCase(), BabyUtils.getAgeRange(baby));
            resourceClose = String.format("eyes_%s_closed_%s", baby.getRace().name().toLowerCase(), BabyUtils.getAgeRange(baby));
        } else {
            resourceOpen = String.format("eyes_%s_%s_open_%s", baby.getRace().name().toLowerCase(), mood, BabyUtils.getAgeRange(baby));
            resourceClose = String.format("eyes_%s_%s_closed_%s", baby.getRace().name().toLowerCase(), mood, BabyUtils.getAgeRange(baby));
        }

        int resourceIdOpen = getResources().getIdentifier(resourceOpen, "drawable", getPackageName());
        int resourceIdClose = getResources().getIdentifier(resourceClose, "drawable", getPackageName());

        final AnimationDrawable animationList = new AnimationDrawable();
        // Both names must resolve to existing drawables, since ContextCompat.getDrawable throws
        // Resources.NotFoundException for an id that has no drawable.
        Drawable frame1 = ContextCompat.getDrawable(getActivity(), resourceIdOpen);
        Drawable frame2 = ContextCompat.getDrawable(getActivity(), resourceIdClose);

        // Eyes stay open for 1500 ms, then close for 200 ms, and the cycle repeats.
        addFrames(animationList, frame1, frame2,
                1500, 200
        );

        eyes.setBackgroundDrawable(animationList);

        final AnimationDrawable animation = (AnimationDrawable) eyes.getBackground();
        Handler handler = new Handler();
        // A Handler created here posts to the current thread's looper; the loop starts 100 ms
        // later and repeats because one-shot is turned off.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animation.setOneShot(false);
                animation.start();
            }
        }, 100);
    }

    protected void addFrames(final AnimationDrawable animation, Drawable drawable1, Drawable drawable2, int... time) {
        // Even-indexed durations use drawable1 and odd-indexed ones use drawable2. For example,
        // (1500, 200) adds open for 1500 ms, then closed for 200 ms; four values would alternate
        // twice.
        for (int i = 0; i < time.length; i++) {
            animation.addFrame((i % 2 == 0 ? drawable1 : drawable2), time[i]);
        }
    }

    protected void putWear(Wear wear) {
        ImageView clothingBack = (ImageView) findViewById(R.id.clothing_back);
        ImageView clothingFront = (ImageView) findViewById(R.id.clothing_front);
        ImageView hat = (ImageView) findViewById(R.id.hat);

        // A null item hides both clothing layers and leaves the hair shown.
        clothingBack.setVisibility(wear != null ? View.VISIBLE : View.GONE);
        clothingFront.setVisibility(wear != null ? View.VISIBLE : View.GONE);

        // A non-zero hat resource shows the hat and hides the haircut, so the two never overlap.
        hat.setVisibility((wear != null && wear.hat != 0 ? View.VISIBLE : View.GONE));
        View hair = findViewById(R.id.haircut);
        hair.setVisibility((wear != null && wear.hat != 0 ? View.GONE : View.VISIBLE));

        if (wear != null) {
            clothingBack.setBackgroundResource(wear.back);
            clothingFront.setBackgroundResource(wear.front);
            hat.setBackgroundResource(wear.hat);

        }
    }

    /**
     * Reads the adapter's current selection into the wear field; when nothing is selected, the tap
     * does nothing.
     */
    class ApplyWearListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            RecyclerView recyclerView = RecyclerView.class.cast(findViewById(R.id.clothing));
            ClothesSlotAdapter adapter = ClothesSlotAdapter.class.cast(recyclerView.getAdapter());
            wear = adapter.getSelectedItem();
            if (wear != null) {
                if (hasClothes(wear)) {
                    finishWardrobe(wear);
                } else {
                    // The spinner stays up until onClothingBought dismisses it.
                    spinner.show();
                    new BuyProductAsyncTask(FittingRoomActivity.this, true).execute(wear.productId);
                }
            }
        }
    }

    /**
     * Puts owned or free items before unowned paid ones. Because Collections.sort is stable, items
     * within each group keep their catalogue order.
     */
    class WearComparator implements Comparator<Wear> {
        @Override
        public int compare(Wear w1, Wear w2) {

            boolean hasWear1 = hasClothes(w1);
            boolean hasWear2 = hasClothes(w2);

            // Equal ownership gives 0. Owned versus unowned gives -1, so the owned item sorts
            // first; the reverse case gives 1.
            return (hasWear1 && hasWear2 || !hasWear1 && !hasWear2) ? 0 : (hasWear1 && !hasWear2) ? -1 : 1;

        }
    }

    class CategoryCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton checkbox, boolean checked) {
            // Unchecking events are ignored, so only the newly checked button reloads the list.
            if (checked) {
                playSoundEffect(SoundEffectConstants.CLICK);

                String tag = checkbox.getTag().toString();
                ClothesType clotheType = ClothesType.getType(tag);

                // Scrolls back to the start so the new list is not shown from the old scroll
                // offset.
                manager.scrollToPosition(0);

                List<Wear> wearList = Clothes.getWear(clotheType, baby.getGender());
                Collections.sort(wearList, new WearComparator());
                RecyclerView recyclerView = RecyclerView.class.cast(findViewById(R.id.clothing));
                ClothesSlotAdapter adapter = ClothesSlotAdapter.class.cast(recyclerView.getAdapter());
                adapter.setData(wearList);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.fitting_room_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The more item opens the shop; all other items go to the default handling.
            case R.id.more:
                startShopActivity();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void startShopActivity() {
        Intent intent = new Intent(this, ShopActivity.class);
        startActivity(intent);
    }

    @PostExecute(executeClass = BuyProductAsyncTask.class)
    public void onClothingBought(BuyProductAsyncTask asyncTask) {
        spinner.dismiss();
        Response response = asyncTask.getResult();
        if (response != null) {
            // A non-null type means the purchase failed. A "balance_error" type shows the local
            // no-credits text; any other type shows the response's own message in the credits
            // dialog.
            if (response.getType() != null) {
                String message = ("balance_error".equals(response.getType()) ? getString(R.string.no_credits) : response.getMessage());
                showCreditsDialog(message);
            } else {
                // On success, the purchase is recorded using the item's title for both name
                // arguments. The button and balance title are then refreshed; the screen stays
                // open, so a second tap applies the item.
                String productName = getString(wear.titleId);
                acceptPurchase(wear.productId, response, productName, productName);
                setApplyWearText(wear);
                UserProfile user = CoreApplication.class.cast(getApplication()).getUserProfile();
                setTitle(getString(R.string.balance, user.getBalance()));
            }
        }
    }

    private void finishWardrobe(Wear wear) {
        // The caller receives the chosen item under the "wear" key with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("wear", wear);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
