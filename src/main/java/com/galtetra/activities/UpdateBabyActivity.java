/*
 * Simulates a baby's needs one tick at a time and turns the results into mood, score, growth,
 * sickness and win or loss. scheduleUpdate() runs update() on a Handler every baby.updateInterval,
 * and update() reports outcomes through the abstract hooks, posting some of them to the UI thread.
 * predictUpdate() runs the same step on a given Baby, but for sleep, waking, toys, pacifier and
 * diapers it changes the Baby directly instead of calling hooks. Within a tick the helpers share
 * local bad, critical and broken counters, so a helper sees only what earlier steps have added.
 * Mood and sickness timing read a fast-forward clock that each tick moves on by one interval.
 */
package com.galtetra.activities;

import android.os.Handler;

import com.galtetra.CoreApplication;
import com.galtetra.controls.ResourceProgressBar;
import com.galtetra.entities.Baby;
import com.galtetra.enums.Age;
import com.galtetra.enums.ClothesType;
import com.galtetra.enums.Clothing;
import com.galtetra.enums.DiaperType;
import com.galtetra.enums.Food;
import com.galtetra.enums.Level;
import com.galtetra.enums.Mood;
import com.galtetra.enums.Toy;
import com.galtetra.utils.RandomUtils;
import com.pelvelix.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Subclasses supply the views (food, energy, comfort bars) and every reaction through the abstract
 * methods, and this class decides when each reaction fires.
 */
public abstract class UpdateBabyActivity extends CoreActivity {

    protected Baby baby;
    protected Handler updateHandler;
    protected Runnable updateRunnable;
    protected ResourceProgressBar food;
    protected ResourceProgressBar energy;
    protected ResourceProgressBar comfort;
    protected abstract void setBabyAge(Age newAge);
	protected abstract void showActionNotification(String actionText);
	protected abstract void showActionNotification(int resourceId);
	protected abstract void saveProgress(Baby baby);
	protected abstract void markBroken();
	protected abstract void defecate(Baby baby);
	protected abstract void markWon();
	protected abstract void setLocationBackground();
	protected abstract void urinate(Baby baby);
	protected abstract void babyDidGrow(Age age, Baby baby);
	protected abstract void onScoreChanged();
	public abstract void fallAsleep();
	public abstract void wakeUp();
	protected abstract void setMood(Baby baby, Mood mood, boolean predictUpdates);
	protected abstract void fallSick();
	protected abstract void fallSick(int messageId);
	protected abstract void giveUpPacifier();
	protected abstract void breakToy();
	protected abstract void updateAgeGraph();
	/**
	 * Last day or night state seen by update(); it starts false, so the first night tick also
	 * refreshes the background.
	 */
	private boolean isNight;
	/**
	 * Score added per tick, indexed by the mood's index; an index of 0 adds -2 and an index of 4
	 * adds 4, and any index outside 0..4 would throw.
	 */
	private static final int[] scoreList = {-2, -1, 1, 2, 4};
	/**
	 * Keys passed to runOnUiThread(String) to choose between fallAsleep() and wakeUp().
	 */
	private static final String FALL_ASLEEP = "fallAsleep";
	private static final String WAKE_UP = "wakeUp";

    /**
     * Each call creates a new Handler and runnable; the runnable posts itself again after every
     * update(), so a changed updateInterval takes effect from the next tick.
     */
    protected void scheduleUpdate() {
		updateHandler = new Handler();
	    updateRunnable = new Runnable() {
	
			@Override
			public void run() {
				update();
				updateHandler.postDelayed(this, baby.updateInterval);
			}   	
	    };
	    
	    updateHandler.postDelayed(updateRunnable, baby.updateInterval);
    }
    
	/**
	 * Returns true when a tick was applied and false when the baby is already broken or won, in
	 * which case pending ticks are removed.
	 */
	public boolean update() {
		
		boolean updated = false;
		// The notification flags are cleared first so that only flags set during this tick are
		// visible afterwards.
		baby.setShowSaveNotification(false);
		baby.setShowGrowNotification(false);
		
		if(!baby.isBroken() && !baby.isWon()) {
		
			// With a nanny hired, all needs are skipped but time, age, the win check and score
			// still advance below.
			if(!baby.isNannyHired()) {
				
				boolean isNight = baby.isNight();
				int bad = 0;
				int broken = 0;
				int critical = 0;
				
				if(isNight != this.isNight) {
					this.isNight = isNight;
					setLocationBackground();
				}
				
				updateHunger(baby, isNight);

				// Only while food is being given: hunger is clamped at 0, and the baby falls
				// asleep if the energy bar shows under 30.
				if(!(baby.getFood() == Food.NONE)) {
					if(baby.hungerAcc <= 0) {
						baby.hungerAcc = 0;
						if(energy.getProgress() < 30) {
							runOnUiThread(FALL_ASLEEP);
						}
					}
				}

				// These three start the counters at 1 rather than adding to them, because hunger
				// is the first check in the tick.
				if(baby.hungerBad()) {
					bad = 1;
				}
				if(baby.hungerCritical()) {
					critical = 1;
				}
				if(baby.hungerBroken()) {
					broken = 1;
				}
				
				// Tiredness sees only the hunger-based counters; later problems in this tick do
				// not affect it until the next tick.
				updateTired(baby, isNight, bad, critical);

				// tiredAcc is not capped at 100, so fallAsleep is requested again on every tick it
				// stays at or above 100.
				if(baby.tiredAcc >= 100) {
					runOnUiThread(FALL_ASLEEP);
				} else if(baby.tiredAcc <= 0) {
					baby.tiredAcc = 0;
				}
				
				updateSleep(baby, isNight, bad, critical);
				
				// A sick tick always counts as bad, and as critical below 50 health and broken
				// below 0; a healthy baby whose health drops below 0 only falls sick.
				if(baby.isSick()) {
					double percentRadius = 0;
					if(baby.isHigherRiskOfSickness()) {
						percentRadius = baby.percentRadiusWide;
					} else {
						percentRadius = baby.percentRadiusDefault;
					}
					double deltaHealth = RandomUtils.randomDoubleAround(baby.healthDeltaSick, percentRadius);
					baby.healthAcc -= deltaHealth;
					if(baby.healthAcc < 0) {
						broken++;
					}
					if(baby.healthAcc < 50) {
						critical++;
					}
					bad++;
				} else {
					double percentRadius = 0;
					if(baby.isHigherRiskOfSickness()) {
						percentRadius = baby.percentRadiusWide;
					} else {
						percentRadius = baby.percentRadiusDefault;
					}
					double deltaHealth = RandomUtils.randomDoubleAround(baby.healthDeltaHealthy, percentRadius);
					baby.healthAcc -= deltaHealth;
					if(baby.healthAcc < 0) {
						baby.fallSick();
					}
				}
				
				updateUrinate(baby, isNight);
				updateDefecate(baby, isNight);
				
				// An empty diaper resource counts as one bad reason on top of the comfort penalty
				// it also causes.
				if(baby.diaperResource == 0) {
					bad++;
				}
				
				// Comfort, hygiene, toy, pacifier and vanity run in this order, so the pacifier
				// sees bad reasons from comfort and hygiene but not from vanity.
				bad = updateComfort(baby, bad);
				
				updateHygiene(baby);
				
				if(baby.hygieneAcc <= 0) {
					bad++;
				}
				
				updateToy();
				
				updatePacifier(bad, critical);
				
				bad = updateVanity(baby, bad);
				
				// The food level comes from the bar, which updateProgress() refreshes only outside
				// fast-forward, so during fast-forward this reads the last shown value.
				if(getFoodLevel() < 30 || baby.getComfortRate() < 30) {
					critical++;
				}
				
				updateMood(baby, bad, critical, false);
				
				checkSickness(baby, false);
				
				checkBroken(broken);

			}
			
			// Time advances even with a nanny hired, so the game can still be won and the baby can
			// still grow.
			baby.timePlayed += baby.updateInterval;
			
			if(!baby.isUpdatesInFastForward()) {
				updateAgeGraph();
			}
			
			// After markWon() the next tick takes the else branch below and stops the handler.
			if(baby.timePlayed > baby.gameDuration) {
				markWon();
				showActionNotification(R.string.smell_of_victory);
			}
			
			// Example: gameDuration 4,000,000 and a last month of age 4 give a growth period of
			// 1,000,000; with an interval of 60,000, a tick ending at 1,020,000 leaves 20,000, so
			// it fires once.
			Age lastMonth = getBabyLastMonth();
			
			// A growth check fires in the tick in which timePlayed crosses a multiple of
			// gameDuration / lastMonth, whatever the interval. lastMonth's age must be non-zero or
			// the division throws.
			if(!baby.isWon() && ((baby.timePlayed % (baby.gameDuration / lastMonth.getAge())) < baby.updateInterval)) {
				// The time replay runs this in the background, so the views and the save dialog are
				// posted to the UI thread.
				if(baby.getAge().getAge() < lastMonth.getAge()) {
					// The age changes immediately on this thread while the views catch up later on
					// the UI thread, so a following tick already sees the new age.
					final Age newAge = Age.getNextAge(baby.getAge());
					baby.setAge(newAge);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							babyDidGrow(newAge, baby);
							setBabyAge(newAge);
						}
					});
				} else {
					// Once the last month is reached, each later growth point saves progress
					// instead of growing.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							saveProgress(baby);
						}
					});
				}
			}
			
			// The fast-forward clock is seeded with the current time on the first tick, and the
			// Date is then moved forward in place by one interval per tick.
			if(baby.isUpdatesInFastForward()) {
				if(baby.getDateDuringFastForward() == null) {
					Calendar cal = Calendar.getInstance();
					baby.setDateDuringFastForward(cal.getTime());
				} else {
					baby.getDateDuringFastForward().setTime((baby.getDateDuringFastForward().getTime() + baby.updateInterval));
				}
			}
			
			// The bars and the score display are refreshed only outside fast-forward; the score
			// itself still changes.
			if(!baby.isUpdatesInFastForward()) {
				updateProgress();
			}
	        // Example: a mood with index 4 adds 4 on every tick, and one with index 0 takes away
	        // 2.
	        baby.score += scoreList[baby.getMood().getIndex()];
	        // Hunger at the end of the tick is stored so that the next tick can compare against
	        // it.
	        baby.oldHungerAcc = baby.hungerAcc;
	        if(!baby.isUpdatesInFastForward()) {
	        	onScoreChanged();	
	        }
			
			updated = true;
			
		} else {
			// Reached only after a broken or won state; it removes both the stored runnable and
			// any other messages on this handler.
			updateHandler.removeCallbacks(updateRunnable);
			updateHandler.removeCallbacksAndMessages(null);
		}
		
		return updated;
		
	}

	/**
	 * Example: while bottle-feeding, a hungerAcc of 120 gives 120 * -0.025 = -3; below 100 the
	 * change is a fixed -2.5. Without a bottle, the random change is drawn around the night or day
	 * delta, with the narrower radius at night, plus the outside modifier.
	 */
	private void updateHunger(final Baby baby, final boolean isNight) {
		double deltaHunger;
		if(baby.getFood() == Food.BOTTLE) {
			if(baby.hungerAcc >= 100) {
				deltaHunger = baby.hungerAcc * -0.05 * 0.5;
			} else {
				deltaHunger = -2.5;
			}
		} else {
			double defaultHungerDeltaForTime;
			double percentRadius;
			if(isNight) {
				defaultHungerDeltaForTime = baby.hungerDeltaNight;
				percentRadius = baby.percentRadiusDefault;
			} else {
				defaultHungerDeltaForTime = baby.hungerDeltaDay;
				percentRadius = baby.percentRadiusWide;
			}
			deltaHunger = RandomUtils.randomDoubleAround(defaultHungerDeltaForTime, percentRadius);
			if(baby.isOutside()) {
				deltaHunger += baby.hungerDeltaModOutside;
			}
		}
		baby.hungerAcc += deltaHunger;
	}
	
	/**
	 * While asleep, tiredness changes by the negated random asleep delta; while awake, by the day
	 * or night delta plus the outside and toy modifiers, where a lullaby counts as no toy.
	 * Critical takes priority over bad, so their adjustments never add up.
	 */
	private void updateTired(final Baby baby, final boolean isNight, int bad, int critical) {
		double deltaTired;
		if(baby.isAsleep()) {
			deltaTired = -(RandomUtils.randomDoubleAround(baby.tiredDeltaAsleep, baby.percentRadiusWide));
			if(critical > 0) {
				deltaTired += 0.005;
			} else if(bad > 0) {
				deltaTired += 0.001;
			}
		} else {
			double defaultDeltaForTime;
			if(isNight) {
				defaultDeltaForTime = baby.tiredDeltaNight;
			} else {
				defaultDeltaForTime = baby.tiredDeltaDay;
			}
			deltaTired = RandomUtils.randomDoubleAround(defaultDeltaForTime, baby.percentRadiusWide);
			deltaTired += baby.isOutside() ? baby.tiredDeltaModOutside : 0;
			deltaTired += (baby.getToy() != Toy.NONE && !(baby.getToy() == Toy.LULLABY)) ? baby.tiredDeltaModToy : 0;
			if(critical > 0) {
				deltaTired -= 0.008;
			} else if(bad > 0) {
				deltaTired -= 0.004;
			}
		}
		// A sick sleeping baby skips the whole change if it would bring tiredAcc to 41 or below;
		// for example, 41.5 plus -1 gives 40.5, so tiredAcc stays at 41.5.
		if(!(baby.isAsleep() && baby.isSick() && (baby.tiredAcc + deltaTired <= 41))) {
			baby.tiredAcc += deltaTired;
		}
	}
	
	/**
	 * Runs only while asleep; wakeUp is requested on every tick that sleepAcc is at or above 100,
	 * because sleepAcc is not reset here.
	 */
	private void updateSleep(final Baby baby, final boolean isNight, int bad, int critical) {
		if(baby.isAsleep()) {
			setSleepAcc(baby, isNight, bad, critical);
			if(baby.sleepAcc >= 100) {
				runOnUiThread(WAKE_UP);
			}
		}
	}
	
	/**
	 * Shared by the live and the predicted sleep step; critical adds 0.005, or bad alone adds
	 * 0.001, to the random day or night sleep gain.
	 */
	private void setSleepAcc(final Baby baby, final boolean isNight, int bad, int critical) {
		double defaultSleepDeltaForTime;
		if(isNight) {
			defaultSleepDeltaForTime = baby.sleepDeltaNight;
		} else {
			defaultSleepDeltaForTime = baby.sleepDeltaDay;
		}
		double percentRadius = isNight ? baby.percentRadiusDefault : baby.percentRadiusWide;
		double deltaSleep = RandomUtils.randomDoubleAround(defaultSleepDeltaForTime, percentRadius);
		if(critical > 0) {
			deltaSleep += 0.005;
		} else if(bad > 0) {
			deltaSleep += 0.001;
		}
		baby.sleepAcc += deltaSleep;
	}
	
	/**
	 * A countdown that calls urinate() once it reaches 0; unlike predictUpdateUrinate, this method
	 * does not reset urinateAcc itself.
	 */
	private void updateUrinate(final Baby baby, final boolean isNight) {
		double defaultStartTicks = isNight ? baby.urinateDeltaNight : baby.urinateDeltaDay;
		double deltaTicks = RandomUtils.randomDoubleAround(defaultStartTicks, baby.percentRadiusDefault);
		baby.urinateAcc -= deltaTicks;
		if(baby.urinateAcc <= 0) {
			urinate(baby); 
		}
	}
	
	private void updateDefecate(final Baby baby, final boolean isNight) {
		double defaultStartTicks;
		if(isNight) {
			defaultStartTicks = baby.defecateDeltaNight;
		} else {
			defaultStartTicks = baby.defecateDeltaDay;
		}
		double deltaTicks = RandomUtils.randomDoubleAround(defaultStartTicks, baby.percentRadiusDefault);
		baby.defecateAcc -= deltaTicks;
		if(baby.defecateAcc <= 0) {
			defecate(baby);
		}
	}
	
	/**
	 * Clothes count as dirty more than 7,200,000 ms (two hours) after the last change, measured
	 * against the wall clock even in fast-forward. Comfort then drains by the sum of the active
	 * penalties. Example: clothed without powder and outside without outerwear gives 0.15, or 0.10
	 * with a premium diaper. A total of zero restores comfortAcc to 100, which includes a naked
	 * baby in a premium diaper (0.01 - 0.05 is clamped to 0).
	 */
	private int updateComfort(final Baby baby, int bad) {
	
		Date changeClothesTime = baby.getChangeClothesTime();
		if(changeClothesTime != null) {
			Calendar now = Calendar.getInstance();
			if((now.getTimeInMillis() - changeClothesTime.getTime()) > 7200000l) {
				baby.setDirtyClothes(true);	
			} else {
				baby.setDirtyClothes(false);
			}
		} else {
			baby.setDirtyClothes(false);
		}
		
		double deltaComfort = 0.0;
		if(baby.getClothing() == Clothing.NAKED) {
			deltaComfort = 0.01;
		}
		deltaComfort += ((baby.diaperResource == 0) && (!baby.usedWetWipe())) ? 0.1 : 0.0;
		deltaComfort += ((baby.getClothing() != Clothing.NAKED) && (!baby.usedDustingPowder())) ? 0.1 : 0.0;
		deltaComfort += (baby.isOutside() && (baby.getClothingType() != ClothesType.OUTERWEAR)) ? 0.05 : 0.0;
		deltaComfort += (baby.isDirtyClothes() ? 0.1 : 0.0);
		if(deltaComfort > 0.0) {
			if(baby.getDiaperType() == DiaperType.PREMIUM) {
				deltaComfort -= 0.05;
				if(deltaComfort < 0) {
					deltaComfort = 0;
				}
			}
		}
		
		if(deltaComfort != 0) {
			baby.comfortAcc = Math.max(baby.comfortAcc - deltaComfort, 0.0);
			if(baby.comfortAcc <= 0) {
				bad++;
			}
		} else {
			baby.comfortAcc = 100;
		}
		return bad;
	}
	
	/**
	 * Hygiene drains every tick with a floor of 0, plus the diaper modifier while the diaper is
	 * empty and no wet wipe has been used.
	 */
	private void updateHygiene(final Baby baby) {
		double deltaHygiene = RandomUtils.randomDoubleAround(baby.hygieneDelta, baby.percentRadiusDefault);
		deltaHygiene += ((baby.diaperResource == 0) && (!baby.usedWetWipe())) ? baby.hygeineDeltaModDiaper : 0.0;
		baby.hygieneAcc = Math.max(baby.hygieneAcc - deltaHygiene, 0.0);
	}
	
	/**
	 * Wears out any held toy with a floor of 0 and calls breakToy() on each tick that toyAcc is at
	 * 0.
	 */
	private void updateToy() {
		if(baby.getToy() != Toy.NONE) {
			double deltaToy = RandomUtils.randomDoubleAround(baby.toyDelta, baby.percentRadiusWide);
			baby.toyAcc= Math.max(baby.toyAcc - deltaToy, 0.0);
			if(baby.toyAcc <= 0) {
				breakToy();
			}
		}
	}
	
	/**
	 * A pacifier in use wears faster with bad (+0.1) and critical (+0.2), which can add up to
	 * +0.3, and is given up at 0; without one, pacifierAcc recovers up to a cap of 100.
	 */
	private void updatePacifier(int bad, int critical) {
		if(baby.hasPacifier()) {
			double deltaPacifier = RandomUtils.randomDoubleAround(baby.pacifierDelta, baby.percentRadiusWide);
			deltaPacifier += bad > 0 ? 0.1 : 0.0;
			deltaPacifier += critical > 0 ? 0.2 : 0.0;
			baby.pacifierAcc -= deltaPacifier;
			if(baby.pacifierAcc <= 0) {
				giveUpPacifier();
			}
		} else {
			if(baby.pacifierAcc < 100) {
				double deltaPacifier = RandomUtils.randomDoubleAround(baby.pacifierDelta, baby.percentRadiusWide);
				baby.pacifierAcc = Math.min(baby.pacifierAcc + deltaPacifier, 100.0);
			}
		}
	}
	
	/**
	 * Vanity builds only on ticks without other bad reasons. Once demanded, it adds a bad reason
	 * on each such tick, and any other bad reason cancels the demand without resetting vanityAcc.
	 */
	private int updateVanity(final Baby baby, int bad) {
		if(bad == 0) {
			if(!baby.isDemandsVanity()) {
				double deltaVanity = RandomUtils.randomDoubleAround(baby.vanityDelta, baby.percentRadiusWide);
				baby.vanityAcc += deltaVanity;
				if(baby.vanityAcc >= 100) {
					baby.setDemandsVanity(true);
				}
			} else {
				bad++;
			}
		} else {
			baby.setDemandsVanity(false);
		}
		return bad;
	}
	
	/**
	 * A sleeping baby keeps its mood. A toy tolerates one bad reason: with a toy and bad = 1, the
	 * baby is not sad and the toy alone gives HAPPY.
	 */
	private void updateMood(final Baby baby, int bad, int critical, boolean predict) {
		if(!baby.isAsleep()) {
			if(critical > 0) {
				setMood(baby, Mood.VERY_SAD, predict);
			} else if(bad > ((baby.getToy() != Toy.NONE) ? 1 : 0)) {
				setMood(baby, Mood.SAD, predict);
			} else {
				// Toy, being held, and a massage or kiss within the last 30 minutes each add to happiness
				int happyReasons = 0;
				happyReasons += (baby.getToy() != Toy.NONE) ? 1 : 0;
				happyReasons += baby.inArms() ? 1 : 0;
				// Until the tick sets the fast-forward clock, it reads as the current time.
				Date currentTime;
				if(baby.isUpdatesInFastForward() && baby.getDateDuringFastForward() != null) {
					currentTime = baby.getDateDuringFastForward();
				} else {
					currentTime = Calendar.getInstance().getTime();
				}
				// before() is strict, so the boost has ended at exactly 30 minutes after the
				// massage or kiss.
				if(baby.getMassageDate() != null) {
					Calendar massageEffectEnd = Calendar.getInstance();
					massageEffectEnd.setTimeInMillis(baby.getMassageDate().getTime() + 1800000l);
					happyReasons += currentTime.before(massageEffectEnd.getTime()) ? 1 : 0;
				}
				if(baby.getKissDate() != null) {
					Calendar kissEffectEnd = Calendar.getInstance();
					kissEffectEnd.setTimeInMillis(baby.getKissDate().getTime() + 1800000l);
					happyReasons += currentTime.before(kissEffectEnd.getTime()) ? 1 : 0;
				}
				if(happyReasons >= 2) {
					setMood(baby, Mood.VERY_HAPPY, predict);
				} else if(happyReasons == 1) {
					setMood(baby, Mood.HAPPY, predict);
				} else {
					setMood(baby, Mood.NORMAL, predict);
				}
			}	
		}	
	}
	
	/**
	 * When the hunger level itself caused the break, the hunger message is shown before the
	 * general one.
	 */
	private void checkBroken(int broken) {
		if(broken > 0) {
			markBroken();
			if(baby.hungerBroken()) {
				showActionNotification(R.string.so_hungry);
			}
			showActionNotification(R.string.dont_want_to_do);
		}
	}
	
	/**
	 * Reads the bar's progress rather than the Baby, so it lags during fast-forward.
	 */
	public int getFoodLevel() {
		return food.getProgress();
	}
	
	/**
	 * The casts truncate the rates, so 29.9 shows as 29.
	 */
	protected void updateProgress() {
		
		food.setProgress((int)baby.getFoodRate());
		energy.setProgress((int)baby.getEnergyRate());
		comfort.setProgress((int)baby.getComfortRate());
		
	}
	
	/**
	 * Acts only more than 7,200,000 ms (two hours) after the sick date, measured in simulated time
	 * during fast-forward, and repeats on every tick after that. The prediction path makes the
	 * baby sick directly, while the live path calls the hook only if the baby was sick before.
	 */
	private void checkSickness(Baby baby, boolean predict) {
		Date currentTime;
		if(baby.isUpdatesInFastForward() && baby.getDateDuringFastForward() != null) {
			currentTime = baby.getDateDuringFastForward();
		} else {
			currentTime = Calendar.getInstance().getTime();
		}
		if(baby.getSickDate() != null) {
			Calendar sickDateAddTwo = Calendar.getInstance();
			sickDateAddTwo.setTimeInMillis(baby.getSickDate().getTime() + 7200000l);
			if(currentTime.after(sickDateAddTwo.getTime())) {
				if(predict) {
					baby.fallSick();
				} else {
					if(baby.wasSickBefore()) {
						fallSick(R.string.baby_still_sick);
					}
				}
			}
		}
	}
	
	/**
	 * Repeats update() on the given baby without handler stopping or bar refresh. Sleep, waking,
	 * toys, pacifier and diapers are applied to the Baby directly instead of through UI hooks. The
	 * bar-based food and comfort critical check is absent, and growth and save hooks are called on
	 * the calling thread.
	 */
	protected void predictUpdate(Baby baby) {
	
		baby.setShowSaveNotification(false);
		baby.setShowGrowNotification(false);
		
		if(!baby.isBroken() && !baby.isWon()) {
		
			if(!baby.isNannyHired()) {
				
				boolean isNight = baby.isNight();
				int bad = 0;
				int broken = 0;
				int critical = 0;
				
				updateHunger(baby, isNight);
				
				if(!(baby.getFood() == Food.NONE)) {
					if(baby.hungerAcc <= 0) {
						baby.hungerAcc = 0;
						// Uses the Baby's own energy rate instead of the bar, and skips a baby
						// that is already asleep so that sleepAcc is not reset again.
						if((int)baby.getEnergyRate() < 30 && !baby.isAsleep()) {
							baby.sleepAcc = 0;
							baby.setAsleep(true);
						}
					}
				}

				if(baby.hungerBad()) {
					bad = 1;
				}
				if(baby.hungerCritical()) {
					critical = 1;
				}
				if(baby.hungerBroken()) {
					broken = 1;
				}
				
				updateTired(baby, isNight, bad, critical);

				// sleepAcc is reset when the baby falls asleep so that sleep builds from 0 towards
				// the waking point of 100.
				if(baby.tiredAcc >= 100 && !baby.isAsleep()) {
					baby.sleepAcc = 0;
					baby.setAsleep(true);
				} else if (baby.tiredAcc <= 0) {
					baby.tiredAcc = 0;
				}
				
				predictUpdateSleep(baby, isNight, bad, critical);
				
				if(baby.isSick()) {
					double percentRadius = 0;
					if(baby.isHigherRiskOfSickness()) {
						percentRadius = baby.percentRadiusWide;
					} else {
						percentRadius = baby.percentRadiusDefault;
					}
					double deltaHealth = RandomUtils.randomDoubleAround(baby.healthDeltaSick, percentRadius);
					baby.healthAcc -= deltaHealth;
					if(baby.healthAcc < 0) {
						broken++;
					}
					if(baby.healthAcc < 50) {
						critical++;
					}
					bad++;
				} else {
					double percentRadius = 0;
					if(baby.isHigherRiskOfSickness()) {
						percentRadius = baby.percentRadiusWide;
					} else {
						percentRadius = baby.percentRadiusDefault;
					}
					double deltaHealth = RandomUtils.randomDoubleAround(baby.healthDeltaHealthy, percentRadius);
					baby.healthAcc -= deltaHealth;
					if(baby.healthAcc < 0) {
						baby.fallSick();
					}
				}
				
				predictUpdateUrinate(baby, isNight);
				predictUpdateDefecate(baby, isNight);
				
				if(baby.diaperResource == 0) {
					bad++;
				}
				
				bad = updateComfort(baby, bad);
				
				updateHygiene(baby);
				
				if(baby.hygieneAcc <= 0) {
					bad++;
				}
				
				predictUpdateToy(baby);
				
				predictUpdatePacifier(baby, bad, critical);
				
				bad = updateVanity(baby, bad);
				
				updateMood(baby, bad, critical, true);
				
				checkSickness(baby, true);
				
				predictCheckBroken(baby, broken);
				
			}
			
			baby.timePlayed += baby.updateInterval;
			
			// The mood is set to VERY_HAPPY before marking the win, so this tick's score addition
			// uses it.
			if(baby.timePlayed > baby.gameDuration && !(baby.isWon())) {
				setMood(baby, Mood.VERY_HAPPY, true);
				baby.markWon();
			}
			
			Age lastMonth = getBabyLastMonth();
			
			// The same growth check as in update(), but babyDidGrow and saveProgress run on the
			// calling thread.
			if(!baby.isWon() && ((baby.timePlayed % (baby.gameDuration / lastMonth.getAge())) < baby.updateInterval)) {
				if(baby.getAge().getAge() < lastMonth.getAge()) {
					Age newAge = Age.getNextAge(baby.getAge());
					baby.setAge(newAge);
					babyDidGrow(newAge, baby);
				} else {
					saveProgress(baby);
				}
			}
			
			if(baby.isUpdatesInFastForward()) {
				if(baby.getDateDuringFastForward() == null) {
					Calendar cal = Calendar.getInstance();
					baby.setDateDuringFastForward(cal.getTime());
				} else {
					baby.getDateDuringFastForward().setTime((baby.getDateDuringFastForward().getTime() + baby.updateInterval));
				}
			}
			
	        baby.score += scoreList[baby.getMood().getIndex()];
	        baby.oldHungerAcc = baby.hungerAcc;

		}
		
	}
	
	/**
	 * Wakes the baby directly once sleepAcc reaches 100, which fallAsleep paths in predictUpdate
	 * pair with a reset to 0.
	 */
	private void predictUpdateSleep(final Baby baby, final boolean isNight, int bad, int critical) {
		if(baby.isAsleep()) {
			setSleepAcc(baby, isNight, bad, critical);
			if(baby.sleepAcc >= 100) {
				baby.setAsleep(false);
			}
		}
	}
	
	/**
	 * A worn-out toy is replaced with NONE, except a lullaby, which stays even at 0.
	 */
	private void predictUpdateToy(Baby baby) {
		if(baby.getToy() != Toy.NONE) {
			double deltaToy = RandomUtils.randomDoubleAround(baby.toyDelta, baby.percentRadiusWide);
			baby.toyAcc= Math.max(baby.toyAcc - deltaToy, 0.0);
			if(baby.toyAcc <= 0 && baby.getToy() != Toy.LULLABY) {
				baby.giveToy(Toy.NONE);
			}
		}
	}
	
	/**
	 * Same wear and recovery as updatePacifier, but the pacifier is removed directly instead of
	 * through giveUpPacifier().
	 */
	private void predictUpdatePacifier(Baby baby, int bad, int critical) {
		if(baby.hasPacifier()) {
			double deltaPacifier = RandomUtils.randomDoubleAround(baby.pacifierDelta, baby.percentRadiusWide);
			deltaPacifier += bad > 0 ? 0.1 : 0.0;
			deltaPacifier += critical > 0 ? 0.2 : 0.0;
			baby.pacifierAcc -= deltaPacifier;
			if(baby.pacifierAcc <= 0) {
				baby.setPacifier(false);
			}
		} else {
			if(baby.pacifierAcc < 100) {
				double deltaPacifier = RandomUtils.randomDoubleAround(baby.pacifierDelta, baby.percentRadiusWide);
				baby.pacifierAcc = Math.min(baby.pacifierAcc + deltaPacifier, 100.0);
			}
		}
	}
	
	/**
	 * Each urination resets the countdown to a random 100–200 and uses one diaper unit without
	 * going below 0; for example, 1 becomes 0 and 0 stays 0.
	 */
	private void predictUpdateUrinate(final Baby baby, final boolean isNight) {
		double defaultStartTicks = isNight ? baby.urinateDeltaNight : baby.urinateDeltaDay;
		double deltaTicks = RandomUtils.randomDoubleAround(defaultStartTicks, baby.percentRadiusDefault);
		baby.urinateAcc -= deltaTicks;
		if(baby.urinateAcc <= 0) {
			baby.urinateAcc = RandomUtils.randomDouble(100, 200);
			baby.diaperResource -= baby.diaperResource > 0 ? 1 : 0;
		}
	}
	
	/**
	 * Defecation resets both countdowns, empties the diaper and clears the wet wipe and dusting
	 * powder, so the comfort and hygiene penalties apply from the next steps on.
	 */
	private void predictUpdateDefecate(final Baby baby, final boolean isNight) {
		double defaultStartTicks;
		if(isNight) {
			defaultStartTicks = baby.defecateDeltaNight;
		} else {
			defaultStartTicks = baby.defecateDeltaDay;
		}
		double deltaTicks = RandomUtils.randomDoubleAround(defaultStartTicks, baby.percentRadiusDefault);
		baby.defecateAcc -= deltaTicks;
		if(baby.defecateAcc <= 0) {
			baby.urinateAcc = RandomUtils.randomDouble(100, 200);
			baby.defecateAcc = RandomUtils.randomDouble(100, 200);
			baby.diaperResource = 0;
			baby.setUsedWetWipe(false);
			baby.setUsedDustingPowder(false);
		}
	}
	
	/**
	 * The already-broken guard makes the sad mood and markBroken happen only once.
	 */
	private void predictCheckBroken(Baby baby, int broken) {
		if(broken > 0 && !(baby.isBroken())) {
			setMood(baby, Mood.VERY_SAD, true);
			baby.markBroken();
		}
	}
	
	/**
	 * The last month is four months, or six for level two or for level one when the paidLevelTwo
	 * preference is true; any other level keeps four.
	 */
	private Age getBabyLastMonth() {
		Age lastMonth = Age.FOUR_MONTHS;
		if (baby.getLevel() == Level.LEVEL_ONE) {
			boolean levelTwoPaid = CoreApplication.getPreferences().getBoolean("paidLevelTwo");
			if (levelTwoPaid) {
		        lastMonth = Age.SIX_MONTHS;
			}
		} else if (baby.getLevel() == Level.LEVEL_TWO) {
			lastMonth = Age.SIX_MONTHS;
		}
		return lastMonth;
	}
	
	/**
	 * Runs fallAsleep or wakeUp on the UI thread according to the key; any other string does
	 * nothing.
	 */
	private void runOnUiThread(final String name) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(FALL_ASLEEP.equals(name)) {
					fallAsleep();
				} else if(WAKE_UP.equals(name)) {
					wakeUp();
				}
			}
		});
	}
	
    /**
     * Removes the pending tick so it cannot run after the activity is destroyed; the null check
     * covers an activity where scheduleUpdate() never ran.
     */
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	if(updateHandler != null) {
    		updateHandler.removeCallbacks(updateRunnable);
    	}
    }

}
