/*
 * Holds the whole state of one simulated baby: need counters in the public *Acc fields, enums for
 * place, clothing, level and age, flags, timestamps and logs. The age-dependent rates are
 * inherited from BabyParams and are filled only when setAge runs, directly or through setLevel, so
 * a new Baby has them all at zero. Most members are plain accessors. The ones with logic derive
 * rates from counters, move the baby between sick and healthy, or reset counters when a nanny
 * takes over. isNight and fallSick read dateDuringFastForward instead of the clock while
 * predicting or updatesInFastForward is set; the lullaby check always reads the clock.
 */
package com.galtetra.entities;

import com.galtetra.enums.Age;
import com.galtetra.enums.ClothesType;
import com.galtetra.enums.Clothing;
import com.galtetra.enums.DiaperType;
import com.galtetra.enums.Food;
import com.galtetra.enums.Gender;
import com.galtetra.enums.Level;
import com.galtetra.enums.Location;
import com.galtetra.enums.Mood;
import com.galtetra.enums.Race;
import com.galtetra.enums.Toy;
import com.galtetra.utils.RandomUtils;
import com.pelvelix.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Properties and actions of a Baby
 *
 */
public class Baby extends BabyParams implements Serializable {
    /**
     * Kept fixed so Java serialization accepts previously written instances. Only fields declared
     * in this class are written: BabyParams does not implement Serializable, so its rates come
     * back as zero after deserialization until setAge runs again. Wear, BabyLog and the map are
     * written along with it, so they must be serializable for writing to succeed.
     */
    private static final long serialVersionUID = 162501321263566443L;
    // logs of the baby
    private List<BabyLog> logs;

    /**
     * Need counters are public and read and written directly by other code; only some have getters
     * and setters. The constructor starts hygiene, pacifier, urinate and defecate at 100, and
     * vanity and toy at 0.
     */
    public double vanityAcc;
    public double hungerAcc;
    public double oldHungerAcc;
    public double tiredAcc;
    public double toyAcc;
    public double hygieneAcc;
    public double pacifierAcc;
    public double urinateAcc;
    public double defecateAcc;
    public double comfortAcc;

    public int score;
    public double sleepAcc;

    private Location location;
    private Location previousLocation;
    private Clothing clothing;
    private ClothesType clothingType;
    private Race race;
    private Gender gender;
    private Age age;
    private Level level;
    private DiaperType diaperType;
    private boolean inArms;
    private boolean asleep;
    private boolean justAte;
    private boolean sick;
    private boolean usedWetWipe;
    private boolean usedDustingPowder;
    /**
     * When true, isNight reads dateDuringFastForward instead of the clock.
     */
    private boolean predicting;
    /**
     * When true, fallSick stamps sickDate with dateDuringFastForward instead of the clock.
     */
    private boolean updatesInFastForward;
    private Date dateDuringFastForward;
    private Date lastLullabyDate;
    private Date massageDate;
    private Date kissDate;
    /**
     * Chooses which tiredness cap giveMedicine applies. The first dose sets it to true; after that
     * only its setter changes it.
     */
    private boolean wasSickBefore;

    private boolean hasPacifier;
    private Food food;
    public int gameDuration;
    /**
     * Starts at 3 and is put back to 3 by setPropertiesForNanny.
     */
    public int diaperResource;
    private boolean demandsVanity;
    private boolean higherRiskOfSickness;
    public double healthAcc;
    public int timePlayed;
    private boolean isNannyHired;
    private boolean broken;
    private boolean won;
    private Toy toy;
    private Mood mood;
    private String name;
    private Date freezeDate;
    private Wear wear;
    private boolean logsSaved;
    private boolean showSaveNotification;
    private boolean showGrowNotification;
    private boolean dirtyClothes;
    private Date sickDate;
    /**
     * Cleared to 0 by setNannyHired(false); otherwise it changes only through its setter.
     */
    private long nannyLeaveTime;
    private Date startGameTime;
    private Date nannyReminderTime;
    private Date clothesReminderTime;
    private Date changeClothesTime;

    private boolean feeding;

    /**
     * Starts at 1000, but setLevel computes gameDuration with a literal 1000, not with this field.
     */
    public int updateInterval;

    private int parkLocationCounter;
    /**
     * Dates keyed by string. putTraceLocation overwrites an existing key, and getTraceLocation
     * returns null for a key that is absent.
     */
    private Map<String, Date> locationTraceMap;

    /**
     * Level, age, race, gender and name start unset. Health gets a random start, and clothingType
     * UNDERWEAR matches the type passed to the default Wear.
     */
    public Baby() {
        this.vanityAcc = 0;
        this.hygieneAcc = 100;
        this.pacifierAcc = 100;
        this.urinateAcc = 100;
        this.defecateAcc = 100;
        this.toyAcc = 0;
        this.score = 0;

        this.logs = new ArrayList<>();
        this.diaperResource = 3;
        updateInterval = 1000;
        this.location = Location.ROOM;
        this.clothing = Clothing.WEAR;
        this.diaperType = DiaperType.ORDINARY;
        this.usedWetWipe = true;
        this.usedDustingPowder = true;
        this.toy = Toy.NONE;
        this.mood = Mood.NORMAL;
        this.wear = new Wear(R.drawable.clothing_baby_sim_suite_asian_back, R.drawable.clothing_baby_sim_suite_asian_front,
                ClothesType.UNDERWEAR, 1100, Gender.BOY, false, R.string.baby_sim_suit);
        randomizeHealth();
        clothingType = ClothesType.UNDERWEAR;
        food = Food.NONE;
        locationTraceMap = new HashMap<>();
    }

    /**
     * Establishes the level and initializes other values
     *
     * @param level             The level
     * @param availableLevelTwo whether level two is available, which gives level one the longer duration
     */
    public void setLevel(Level level, boolean availableLevelTwo) {
        // LEVEL_ONE pairs with ONE_MONTH and LEVEL_TWO with FIVE_MONTHS. Any other level leaves
        // gameDuration as it was and levelAge null.
        this.level = level;
        Age levelAge = null;
        if (level == Level.LEVEL_ONE) {
            levelAge = Age.ONE_MONTH;
            if (availableLevelTwo) {
                // Durations are tick counts at the normal interval of 1000 ms, whatever the
                // speed now: 518400 ticks give 518,400,000, which is 6 days in milliseconds, and
                // 345600 ticks give 4 days.
                gameDuration = 518400 * 1000;
            } else {
                gameDuration = 345600 * 1000;
            }
        } else if (level == Level.LEVEL_TWO) {
            levelAge = Age.FIVE_MONTHS;
            gameDuration = 518400 * 1000;
        }

        // The level's age applies only when no age is set yet, so a baby that already has an age
        // keeps it and its rates. With an unmatched level and no age, this calls setAge(null).
        if (this.age == null) {
            setAge(levelAge);
        }
    }

    public Level getLevel() {
        return level;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Establishes a new location and saves the previous as well
     */
    public void setLocation(Location location) {
        // This is saved even when the new location equals the current one, so setting the same
        // place twice makes previousLocation equal to location.
        this.previousLocation = this.location;
        this.location = location;
    }

    public Location getPreviousLocation() {
        return previousLocation;
    }

    public Clothing getClothing() {
        return clothing;
    }

    public void setClothing(Clothing clothing, ClothesType type) {
        this.clothing = clothing;
        this.clothingType = type;
    }

    public ClothesType getClothingType() {
        return clothingType;
    }

    public Race getRace() {
        return race;
    }

    public void setRace(Race race) {
        this.race = race;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public Age getAge() {
        return age;
    }

    /**
     * Establish an age and initializes other values related to it
     *
     * @param age
     */
    public void setAge(Age age) {
        // Reassigns the rates through init, so direct edits to those public BabyParams fields are
        // lost.
        this.age = age;
        // set behavior/contribution factors for above
        init(age);
    }

    public boolean inArms() {
        return inArms;
    }

    public void setInArms(boolean inArms) {
        this.inArms = inArms;
    }

    public void setAsleep(boolean asleep) {
        this.asleep = asleep;
    }

    public boolean isAsleep() {
        return asleep;
    }

    public boolean justAte() {
        return justAte;
    }

    public void setJustAte(boolean justAte) {
        this.justAte = justAte;
    }

    public boolean isSick() {
        return sick;
    }

    public void setSick(boolean sick) {
        this.sick = sick;
    }

    public boolean usedWetWipe() {
        return usedWetWipe;
    }

    public void setUsedWetWipe(boolean usedWetWipe) {
        this.usedWetWipe = usedWetWipe;
    }

    public boolean usedDustingPowder() {
        return usedDustingPowder;
    }

    public void setUsedDustingPowder(boolean usedDustingPowder) {
        this.usedDustingPowder = usedDustingPowder;
    }

    public boolean isPredicting() {
        return predicting;
    }

    public void setPredicting(boolean predicting) {
        this.predicting = predicting;
    }

    public boolean isUpdatesInFastForward() {
        return updatesInFastForward;
    }

    public void setUpdatesInFastForward(boolean updatesInFastForward) {
        this.updatesInFastForward = updatesInFastForward;
    }

    public Date getDateDuringFastForward() {
        return dateDuringFastForward;
    }

    public void setDateDuringFastForward(Date dateDuringFastForward) {
        this.dateDuringFastForward = dateDuringFastForward;
    }

    public Date getLastLullabyDate() {
        return lastLullabyDate;
    }

    public void setLastLullabyDate(Date lastLullabyDate) {
        this.lastLullabyDate = lastLullabyDate;
    }

    public DiaperType getDiaperType() {
        return diaperType;
    }

    public void setDiaperType(DiaperType diaperType) {
        this.diaperType = diaperType;
    }

    /**
     * Calculates the penalty based on reduced times between lullaby plays
     */
    public double getLullabyDiminishingReturn() {
        // Returns 1 when no lullaby is recorded or more than 1800 s have passed. Within 1800 s the
        // value grows linearly with elapsed seconds: 0 s gives 0, and 1350 s gives 1 - 450/1800 =
        // 0.75.
        double diminishingReturn = 1;

        Date lastLullabyDate = this.getLastLullabyDate();
        if (lastLullabyDate != null) {
            Calendar c = Calendar.getInstance();
            Date currentDate = c.getTime();
            // Elapsed milliseconds are truncated to whole seconds, and the real clock is used even
            // during fast forward.
            int timeSinceLastLullaby = (int) ((currentDate.getTime() - lastLullabyDate.getTime()) / 1000);
            if (timeSinceLastLullaby <= 1800) {
                // e.g. 1/2
                diminishingReturn = 1 - ((1800 - timeSinceLastLullaby) / 1800.0);
            }
        }
        return diminishingReturn;
    }

    public void randomizeHealth() {
        // Passes the bounds 100 and 500 to RandomUtils. fallSick later drops health to 100, and
        // setPropertiesForNanny sets it to 500.
        healthAcc = RandomUtils.randomDouble(500 - 400, 500);
    }

    public boolean hasPacifier() {
        return hasPacifier;
    }

    public void setPacifier(boolean hasPacifier) {
        this.hasPacifier = hasPacifier;
    }

    public double getVanityAcc() {
        return vanityAcc;
    }

    public void setVanityAcc(double vanityAcc) {
        this.vanityAcc = vanityAcc;
    }

    public double getHungerAcc() {
        return hungerAcc;
    }

    public void setHungerAcc(double hungerAcc) {
        this.hungerAcc = hungerAcc;
    }

    public boolean isDemandsVanity() {
        return demandsVanity;
    }

    public void setDemandsVanity(boolean demandsVanity) {
        this.demandsVanity = demandsVanity;
        // vanityAcc jumps to 100 when vanity is demanded and to 0 otherwise, so any partial value
        // is discarded.
        this.vanityAcc = (demandsVanity ? 100 : 0);
    }

    public void increaseRiskOfSickness() {
        higherRiskOfSickness = true;
    }

    public void decreaseRiskOfSickness() {
        higherRiskOfSickness = false;
    }

    public boolean isHigherRiskOfSickness() {
        return higherRiskOfSickness;
    }

    public boolean isNannyHired() {
        return isNannyHired;
    }

    /**
     * Set the nanny as hired and reset the nannyLeaveTime if leaving
     */
    public void setNannyHired(boolean isNannyHired) {
        this.isNannyHired = isNannyHired;
        // Hiring keeps any existing leave time; only dismissal clears it to 0.
        if (!isNannyHired){
            this.nannyLeaveTime = 0;
        }
    }

    public void setFood(Food food) {
        this.food = food;
    }

    public Food getFood() {
        return food;
    }

    /**
     * Calculate the food rate from the hunger level
     */
    public double getFoodRate() {
        double foodRate;
        // The rate is piecewise in hungerAcc and continuous at 100. Below 100 it falls from 100 at
        // hunger 0 toward 30, so 50 gives 30 + 70*0.5 = 65. From 100 it falls linearly to 0 at
        // 320, so 210 gives 30*110/220 = 15. Above 320 it turns negative.
        if (hungerAcc < 100) {
            foodRate = 30 + 70 * (1 - hungerAcc / 100.0);
        } else {
            foodRate = 30 * ((320 - hungerAcc) / 220.0);
        }
        return foodRate;
    }

    /**
     * Calculate the energy rate from the tired level
     */
    public double getEnergyRate() {
        // A tiredAcc of 30 gives 70; 100 or more gives 0.
        return Math.max(100 - tiredAcc, 0);
    }

    /**
     * Calculate the comfort rate, never below zero
     */
    public double getComfortRate() {
        return Math.max(comfortAcc, 0);
    }

    /**
     * Determine if its night (22 - 6)
     */
    public boolean isNight() {
        // Side effect: a null dateDuringFastForward is filled with the current time even when not
        // predicting, so later readers of that field, fallSick included, may see the date set
        // here.
        if (dateDuringFastForward == null) {
            dateDuringFastForward = Calendar.getInstance().getTime();
        }
        final Date curDate = predicting ? dateDuringFastForward : Calendar.getInstance().getTime();
        final Calendar cal = Calendar.getInstance();
        cal.setTime(curDate);
        final int hours = cal.get(Calendar.HOUR_OF_DAY);
        // Hours come from Calendar in the default time zone. 22:00 through 05:59 count as night,
        // and 06:00 is day.
        return (hours >= 22 || hours < 6);
    }

    public Date getMassageDate() {
        return massageDate;
    }

    public void setMassageDate(Date massageDate) {
        this.massageDate = massageDate;
    }

    public Date getKissDate() {
        return kissDate;
    }

    public void setKissDate(Date kissDate) {
        this.kissDate = kissDate;
    }

    public boolean isOutside() {
        // Every location other than ROOM and CRADLE counts as outside.
        return location != Location.ROOM && location != Location.CRADLE;
    }

    public void markBroken() {
        // Only ever sets the flag. In this class only setPropertiesForNanny clears it.
        this.broken = true;
    }

    public boolean isBroken() {
        return broken;
    }

    public void markWon() {
        this.won = true;
    }

    public boolean isWon() {
        return won;
    }

    public void setWon(boolean won) {
        this.won = won;
    }

    // hunger thresholds
    public boolean hungerBad() {
        // The thresholds are nested (100 bad, 160 critical, 320 broken), so critical implies bad.
        // At 320 getFoodRate also reaches 0.
        return hungerAcc >= 100;
    }

    public boolean hungerCritical() {
        return hungerAcc >= 160;
    }

    public boolean hungerBroken() {
        return hungerAcc >= 320;
    }

    public Toy getToy() {
        return toy;
    }

    public Mood getMood() {
        return mood;
    }

    public void setMood(Mood mood) {
        this.mood = mood;
    }

    public void giveToy(Toy toy) {
        // Giving the toy already held does nothing, so toyAcc is not refilled. Any other toy
        // refills toyAcc to 100. NONE clears the toy but leaves toyAcc as it is.
        if (this.toy == toy) {
            return;
        }
        if (toy != Toy.NONE) {
            toyAcc = 100;
        }
        this.toy = toy;
    }

    /**
     * Makes the baby sick
     */
    public void fallSick() {
        // If the baby is already sick nothing changes, so the first sickDate is kept.
        if (sick) {
            return;
        }
        setSick(true);
        healthAcc = 100;
        // Health drops to 100, and tiredAcc is raised to at least 75 but never lowered.
        tiredAcc = Math.max(tiredAcc, 100 - 25);
        // While updatesInFastForward is set, dateDuringFastForward is stored as it is; otherwise
        // the clock is used.
        sickDate = updatesInFastForward ? dateDuringFastForward : Calendar.getInstance().getTime();
    }

    /**
     * Removes the sick condition according if it had been sick before
     */
    public void giveMedicine() {
        // The first dose clears sickDate and caps tiredAcc at 25. Later doses keep sickDate and
        // cap it at 41. The caps only lower the value: a tiredAcc of 60 becomes 25 the first time
        // and 41 afterwards.
        if (!wasSickBefore) {
            sickDate = null;
            tiredAcc = Math.min(tiredAcc, 100 - 75);
        } else {
            tiredAcc = Math.min(tiredAcc, 100 - 59);
        }
        // This is set after the branch, so the first call still takes the first-dose path.
        setWasSickBefore(true);
        setSick(false);
        decreaseRiskOfSickness();
        randomizeHealth();
    }

    /**
     * Recovers from the sick condition
     */
    public void recoverFromSickness() {
        // Unlike giveMedicine, this always clears sickDate and sets tiredAcc to 0. It leaves
        // wasSickBefore as it is.
        setSick(false);
        sickDate = null;
        decreaseRiskOfSickness();
        randomizeHealth();
        tiredAcc = 0;
    }

    public boolean wasSickBefore() {
        return wasSickBefore;
    }

    public void setWasSickBefore(boolean wasSickBefore) {
        this.wasSickBefore = wasSickBefore;
    }

    public Date getSickDate() {
        return sickDate;
    }

    public List<BabyLog> getLogs() {
        // Returns the live list, not a copy, so changes by callers alter this baby's logs.
        return logs;
    }

    public void addLog(BabyLog babyLog) {
        logs.add(babyLog);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getFreezeDate() {
        return freezeDate;
    }

    public void setFreezeDate(Date freezeDate) {
        this.freezeDate = freezeDate;
    }

    public Wear getWear() {
        return wear;
    }

    public void setWear(Wear wear) {
        this.wear = wear;
    }

    public long getNannyLeaveTime() {
        return nannyLeaveTime;
    }

    public void setNannyLeaveTime(long nannyLeaveTime) {
        this.nannyLeaveTime = nannyLeaveTime;
    }

    public boolean isLogsSaved() {
        return logsSaved;
    }

    public void setLogsSaved(boolean logsSaved) {
        this.logsSaved = logsSaved;
    }

    public boolean isShowSaveNotification() {
        return showSaveNotification;
    }

    public void setShowSaveNotification(boolean showSaveNotification) {
        this.showSaveNotification = showSaveNotification;
    }

    public boolean isShowGrowNotification() {
        return showGrowNotification;
    }

    public void setShowGrowNotification(boolean showGrowNotification) {
        this.showGrowNotification = showGrowNotification;
    }

    public boolean isDirtyClothes() {
        return dirtyClothes;
    }

    public void setDirtyClothes(boolean dirtyClothes) {
        this.dirtyClothes = dirtyClothes;
    }

    public Date getStartGameTime() {
        return startGameTime;
    }

    public void setStartGameTime(Date startGameTime) {
        this.startGameTime = startGameTime;
    }

    public Date getNannyReminderTime() {
        return nannyReminderTime;
    }

    public void setNannyReminderTime(Date nannyReminderTime) {
        this.nannyReminderTime = nannyReminderTime;
    }

    public Date getClothesReminderTime() {
        return clothesReminderTime;
    }

    public void setClothesReminderTime(Date clothesReminderTime) {
        this.clothesReminderTime = clothesReminderTime;
    }

    public Date getChangeClothesTime() {
        return changeClothesTime;
    }

    public void setChangeClothesTime(Date changeClothesTime) {
        this.changeClothesTime = changeClothesTime;
    }

    public int getParkLocationCounter() {
        return parkLocationCounter;
    }

    public void setParkLocationCounter(int parkLocationCounter) {
        this.parkLocationCounter = parkLocationCounter;
    }

    public void putTraceLocation(String key, Date value) {
        locationTraceMap.put(key, value);
    }

    public Date getTraceLocation(String key) {
        return locationTraceMap.get(key);
    }

    public void removeTraceLocation(String key) {
        locationTraceMap.remove(key);
    }

    public boolean isFeeding() {
        return feeding;
    }

    public void setFeeding(boolean feeding) {
        this.feeding = feeding;
    }

    /**
     * Initializes key properties related with the nanny hiring
     */
    public void setPropertiesForNanny(){
        // Puts every need counter at a calm value: hunger, tiredness, sleep, toy and vanity at 0,
        // the others at 100, and health at the upper bound passed by randomizeHealth. Location,
        // age, level, clothing, mood, usedWetWipe, logs, wasSickBefore and sickDate are left as
        // they are.
        hungerAcc = 0;
        oldHungerAcc = 0;
        tiredAcc = 0;
        sleepAcc = 0;
        toyAcc = 0;
        pacifierAcc = 100;
        vanityAcc = 0;
        defecateAcc = 100;
        urinateAcc = 100;
        comfortAcc = 100;
        healthAcc = 500;
        hygieneAcc = 100;
        broken = false;
        won = false;
        // Only clears the flag; unlike recoverFromSickness, it does not clear sickDate.
        setSick(false);
        diaperResource = 3;
        setUsedDustingPowder(true);
        // Sets vanityAcc to 0 again. giveToy(NONE) then clears the toy without touching toyAcc,
        // which is already 0.
        setDemandsVanity(false);
        giveToy(Toy.NONE);
        setFood(Food.NONE);
        setPredicting(false);
        setUpdatesInFastForward(false);
        setDirtyClothes(false);
    }

}
