/*
 * Lets the player name a baby, pick a baby set and choose a level before a new game. The two level
 * images work as a toggle: each click sets the level on the BabySetLayout and swaps the selected
 * and unselected pictures. Level two can only be chosen once the paidLevelTwo preference is true;
 * otherwise a dialog offers the shop. The start button passes the name and the chosen set to
 * BabyActivity and closes this screen.
 */
package com.galtetra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtetra.CoreApplication;
import com.galtetra.controls.BabySetLayout;
import com.galtetra.enums.BabySet;
import com.galtetra.enums.Level;
import com.galtetra.interfaces.ChoiceDialog;
import com.galtetra.utils.StringUtils;
import com.pelvelix.R;

public class GameSettingsActivity extends CoreActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_settings);

        Button start = (Button) findViewById(R.id.continue_btn);
        start.setOnClickListener(new StartGameClickListener());

        ImageView levelOne = (ImageView) findViewById(R.id.level_one);
        ImageView levelTwo = (ImageView) findViewById(R.id.level_two);

        // Both images share one listener class, which tells them apart by view id.
        levelOne.setOnClickListener(new LevelClickListener());
        levelTwo.setOnClickListener(new LevelClickListener());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Refreshed in onResume so that a purchase made in the shop hides the paid badge on
        // return; INVISIBLE keeps its space in the layout.
        ImageView paidLogo = (ImageView) findViewById(R.id.level_two_paid);
        boolean levelTwo = CoreApplication.getPreferences().getBoolean("paidLevelTwo");
        paidLogo.setVisibility(levelTwo ? View.INVISIBLE : View.VISIBLE);
    }

    class LevelClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            ImageView levelOne = (ImageView) findViewById(R.id.level_one);
            ImageView levelTwo = (ImageView) findViewById(R.id.level_two);

            if (view.getId() == levelOne.getId())
            {
                BabySetLayout babySetLayout = (BabySetLayout) findViewById(R.id.baby_set_layout);
                babySetLayout.setLevel(Level.LEVEL_ONE);
                levelOne.setImageResource(R.drawable.month_1_4_selected);
                levelTwo.setImageResource(R.drawable.month_5_6_unselected);
            }
            else if (view.getId() == levelTwo.getId())
            {
                // The preference is read on every click, so a purchase made through the shop takes
                // effect without recreating the screen.
                boolean levelTwoUnlocked = CoreApplication.getPreferences().getBoolean("paidLevelTwo");
                if (levelTwoUnlocked)
                {
                    BabySetLayout babySetLayout = (BabySetLayout) findViewById(R.id.baby_set_layout);
                    babySetLayout.setLevel(Level.LEVEL_TWO);
                    levelOne.setImageResource(R.drawable.month_1_4_unselected);
                    levelTwo.setImageResource(R.drawable.month_5_6_selected);
                }
                else
                {
                    ChoiceDialog dialog = getChoiceDialog();
                    showChoiceDialog(R.string.app_name, R.string.unlock_level_description, R.string.buy, R.string.cancel, dialog);
                }
            }
        }

        /**
         * The positive choice opens the shop with a plain startActivity and no result is awaited;
         * onResume then updates the badge.
         */
        private ChoiceDialog getChoiceDialog()
        {
            return new ChoiceDialog()
            {
                @Override
                public void onPositiveChoice()
                {
                    Intent intent = new Intent(GameSettingsActivity.this, ShopActivity.class);
                    startActivity(intent);
                }
            };
        }
    }

    /**
     * A name made only of whitespace is empty after trim and triggers a warning instead of
     * starting the game.
     */
    class StartGameClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            TextView nameField = (TextView) findViewById(R.id.baby_name);
            String name = nameField.getText().toString().trim();
            if (StringUtils.isEmpty(name))
            {
                showNotificationDialog(R.string.enter_baby_name, R.string.warning, R.string.ok);
            }
            else
            {
                BabySetLayout babySetLayout = (BabySetLayout) findViewById(R.id.baby_set_layout);
                final BabySet babySet = babySetLayout.getBabySet();

                final Intent intent = new Intent(GameSettingsActivity.this, BabyActivity.class);
                // These three extras, with "game" set to "newGame", are what BabyActivity receives
                // for a fresh game.
                intent.putExtra("game", "newGame");
                intent.putExtra("babySet", babySet);
                intent.putExtra("babyName", nameField.getText().toString().trim());

                // The analytics label joins the gender and race enum names with a comma.
                String label = String.format("%s,%s", babySet.getGender().name(), babySet.getRace().name());
                trackEvent("Game", "New Game", label);

                startActivity(intent);
                // Finishing here means going back from the game does not return to the settings
                // screen.
                finish();
            }
        }
    }
}
