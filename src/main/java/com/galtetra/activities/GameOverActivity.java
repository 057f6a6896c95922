/*
 * Ends a game for the abstract baby screen: once the baby is marked won or broken, it sends the
 * score, puts an Exit item on the baby layout and shows a dialog, and after a break it offers a
 * paid reanimation. markBroken and markWon change the state once and skip every follow-up step
 * while the baby is predicting. checkWinAndBroken either rearms the sound timer or runs the end
 * path. The reanimation result arrives in onReanimateAsyncTask, which starts a ReanimationHandler
 * that onReanimated later tears down. A four-month win without the paid level can go through the
 * shop with request code 3, and a purchase there sets a flag that the next checkWinAndBroken turns
 * into a level-two game.
 */
package com.galtetra.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import com.galtetra.CoreApplication;
import com.galtetra.annotations.PostExecute;
import com.galtetra.enums.Age;
import com.galtetra.enums.Level;
import com.galtetra.enums.Mood;
import com.galtetra.handlers.ExitChallenge;
import com.galtetra.handlers.ReanimationHandler;
import com.galtetra.interfaces.Closable;
import com.galtetra.interfaces.MultipleChoiceDialog;
import com.galtetra.service.entities.Goods;
import com.galtetra.service.entities.Response;
import com.galtetra.service.tasks.ReanimateBabyAsyncTask;
import com.galtetra.service.tasks.SendScoreAsyncTask;
import com.pelvelix.R;

public abstract class GameOverActivity extends BodyActivity
{
    /**
     * Set only while a reanimation is running; cleared in onReanimated and passed to destroy in
     * onDestroy.
     */
    private ReanimationHandler reanimateHandler;

    /**
     * True while the game-over dialog is on screen, so showGameOverDialog cannot stack a second
     * one.
     */
    private boolean gameOverDialog;

    /**
     * Set by onActivityResult after a level-two purchase in the shop, and consumed by the next
     * checkWinAndBroken.
     */
    private boolean unlockLevelTwo;

    /**
     * The Exit item on the baby layout, or null when none is shown.
     */
    private ExitChallenge exitChallenge;

    protected void initExitChallenge()
    {
        // A game left and shown again has its Exit item already; it is replaced, not added twice.
        destroyExitChallenge();
        final ViewGroup rootView = (ViewGroup) findViewById(R.id.baby_layout);
        // The Closable handed to the Exit item finishes this activity when it is closed.
        exitChallenge = new ExitChallenge(this, rootView, new Closable()
        {
            @Override
            public void close()
            {
                finish();
            }
        }, baby);
    }

    /**
     * Removes the Exit item and drops the reference, so a second call, or a call with nothing
     * shown, does nothing.
     */
    private void destroyExitChallenge()
    {
        if (exitChallenge != null)
        {
            exitChallenge.destroyExit();
            exitChallenge = null;
        }
    }

    /**
     * Runs the end-of-game step when the baby is won or broken, and otherwise schedules the next
     * check with startSoundTimer(1000). A broken baby also gets the game-over dialog, while a won
     * baby only gets the Exit item here, unless a pending level-two purchase turns the win into a
     * new level.
     */
    protected void checkWinAndBroken()
    {
        if (baby.isWon() || baby.isBroken())
        {
            updateProgress();
            if (unlockLevelTwo)
            {
                // Clear the flag and the won state first, so that the next check runs the
                // level-two game instead of the exit path again; the caller's tick loop carries on.
                unlockLevelTwo = false;
                baby.setWon(false);
                baby.setLevel(Level.LEVEL_TWO, true);
            }
            else
            {
                initExitChallenge();
                if (baby.isBroken())
                {
                    showGameOverDialog();
                }
            }
        }
        else
        {
            startSoundTimer(1000);
        }
    }

    /**
     * Subclasses schedule their next tick after the given delay; checkWinAndBroken passes 1000 on
     * every pass that finds neither a win nor a break.
     */
    protected abstract void startSoundTimer(int delay);

    /**
     * Sets the very sad mood and the broken state only once, so a repeated call does nothing.
     * While the baby is predicting, only the state changes: no score is sent and no dialog
     * appears.
     */
    @Override
    protected void markBroken()
    {
        if (!baby.isBroken())
        {
            setMood(baby, Mood.VERY_SAD, false);
            baby.markBroken();
            if (!baby.isPredicting())
            {
                babyDidBreak();
            }
        }
    }

    private void babyDidBreak()
    {
        // The Exit item, the score upload and the dialog are posted to the UI thread, so these
        // view and dialog steps run there whatever thread markBroken ran on.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                initExitChallenge();
                sendScore();
                showGameOverDialog();
            }
        });
    }

    protected void showGameOverDialog()
    {
        // With the flag already set, the call does nothing; both buttons and a dismissal by the
        // back key or an outside touch clear it again.
        if (!gameOverDialog)
        {
            // The reanimation price from the loaded goods is filled into the positive button's
            // label.
            final Goods goods = ((CoreApplication) getApplication()).getGoods();

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.game_over);
            alertDialog.setMessage(R.string.call_ambulance_alert);
            alertDialog.setPositiveButton(getString(R.string.call_ambulance, goods.getReanimateBaby()), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    // The positive button clears the flag, shows the spinner and starts the
                    // reanimation purchase, whose result comes back in onReanimateAsyncTask.
                    dialog.cancel();
                    gameOverDialog = false;
                    spinner.show();
                    new ReanimateBabyAsyncTask(GameOverActivity.this, true).execute();
                }
            });
            alertDialog.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                    gameOverDialog = false;
                }
            });

            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                public void onCancel(DialogInterface dialog)
                {
                    gameOverDialog = false;
                }
            });

            gameOverDialog = true;
            alertDialog.show();
        }
    }

    /**
     * A non-null response type means failure: "balance_error" shows the no-credits text, and any
     * other type shows the server's message. On success, the new balance and the reanimation cost
     * go to updateUserProfile, a heartbeat plays, and the back key stays locked until onReanimated
     * unlocks it.
     */
    @PostExecute(executeClass = ReanimateBabyAsyncTask.class)
    public void onReanimateAsyncTask(ReanimateBabyAsyncTask asyncTask)
    {
        spinner.dismiss();

        final Response response = asyncTask.getResult();
        if (response.getType() != null)
        {
            String message = "balance_error".equals(response.getType()) ? getString(R.string.no_credits) : response.getMessage();
            showNotificationDialog(message, R.string.app_name, R.string.ok);
        }
        else
        {
            final Goods goods = ((CoreApplication) getApplication()).getGoods();
            updateUserProfile(response.getBalance(), null, null, null, goods.getReanimateBaby(), "api/product/reanimateBaby");

            final ViewGroup rootView = (ViewGroup) findViewById(R.id.baby_layout);
            playResource(R.raw.heartbeat);
            reanimateHandler = new ReanimationHandler(rootView, this);
            lockBack(true);
        }
    }

    /**
     * Unlocks back, releases the handler, shows a completion notice, applies the baby's nanny
     * properties and removes the Exit item, so the finished-game exit no longer appears.
     */
    @Override
    public void onReanimated()
    {
        lockBack(false);
        reanimateHandler.destroy();
        reanimateHandler = null;

        showActionNotification(R.string.reanimation_completed);
        baby.setPropertiesForNanny();
        destroyExitChallenge();
    }

    /**
     * Sets the very happy mood and the won state only once. When not predicting, it stores
     * levelTwoUnlocked and, for a four-month baby without the paid level, offers the shop.
     * Declining runs babyDidWin, while accepting opens the shop with request code 3 and skips the
     * win message.
     */
    @Override
    protected void markWon()
    {
        if (!baby.isWon())
        {
            setMood(baby, Mood.VERY_HAPPY, false);
            baby.markWon();
            if (!baby.isPredicting())
            {
                CoreApplication.getPreferences().setBoolean("levelTwoUnlocked", true);
                boolean levelTwo = CoreApplication.getPreferences().getBoolean("paidLevelTwo");
                if (!levelTwo && baby.getAge() == Age.FOUR_MONTHS)
                {
                    final MultipleChoiceDialog dialog = new MultipleChoiceDialog()
                    {
                        @Override
                        public void onPositiveChoice()
                        {
                            final Intent intent = new Intent(GameOverActivity.this, ShopActivity.class);
                            startActivityForResult(intent, 3);
                        }

                        @Override
                        public void onNegativeChoice()
                        {
                            babyDidWin();
                        }
                    };

                    final String message = getString(R.string.next_level_message, baby.getName());
                    // The choice dialog is posted to the UI thread, as on the break path.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showMultipleChoiceDialog(R.string.you_win, message, R.string.unlock, R.string.cancel, dialog);
                        }
                    });
                }
                else
                {
                    babyDidWin();
                }
            }
        }
    }

    /**
     * Only the shop request (code 3) is handled. The purchase is read from the paidLevelTwo
     * preference rather than from resultCode, so leaving the shop without buying leaves the flag
     * false.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3)
        {
            boolean levelTwo = CoreApplication.getPreferences().getBoolean("paidLevelTwo");
            if (levelTwo)
            {
                unlockLevelTwo = true;
            }
        }
    }

    /**
     * Marks the baby broken without the mood change or the game-over dialog; when not predicting,
     * it adds the Exit item and sends the score.
     */
    protected void giveUp()
    {
        if (!baby.isBroken())
        {
            baby.markBroken();
            if (!baby.isPredicting())
            {
                initExitChallenge();
                sendScore();
            }
        }
    }

    private void babyDidWin()
    {
        initExitChallenge();
        sendScore();
        showNotificationDialog(R.string.win_message, R.string.you_win, R.string.ok, baby.getName());
    }

    /**
     * Uploads the baby's current score in the background.
     */
    private void sendScore()
    {
        new SendScoreAsyncTask(this, true).execute(baby.score);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Passes the reanimation handler, which is null unless a reanimation is still running, to
        // destroy.
        destroy(reanimateHandler);
    }
}
