/*
 * Holds the age-dependent rate constants that Baby inherits as public fields. init first assigns
 * shared defaults, then an age branch overrides sleep, hunger, day and night tiredness, and the
 * two percent radii. Urinate and vanity rates only distinguish ONE_MONTH from any other age. Until
 * init runs, every field is 0.
 */
package com.galtetra.entities;

import com.galtetra.enums.Age;

/**
 * Properties that depend on the age
 */
public class BabyParams {
    public double hungerDeltaNight;
    public double hungerDeltaDay;
    public double hungerDeltaModOutside;
    public double tiredDeltaAsleep;
    public double tiredDeltaAwake;
    public double tiredDeltaDay;
    public double tiredDeltaNight;
    public double tiredDeltaModOutside;
    public double tiredDeltaModToy;
    public double sleepDeltaDay;
    public double sleepDeltaNight;
    public double healthDeltaSick;
    public double healthDeltaHealthy;
    public double urinateDeltaNight;
    public double urinateDeltaDay;
    public double defecateDeltaNight;
    public double defecateDeltaDay;
    public double hygieneDelta;
    public double hygeineDeltaModDiaper;
    public double toyDelta;
    public double pacifierDelta;
    public double vanityDelta;

    public void init(Age age) {
        hungerDeltaNight = 0.009;
        hungerDeltaDay = 0.011;
        hungerDeltaModOutside = 0.00278;
        tiredDeltaAsleep = 0.027;
        tiredDeltaAwake = 0.011;
        tiredDeltaDay = 0.046;
        tiredDeltaNight = 0.093;
        tiredDeltaModOutside = 0.005;
        tiredDeltaModToy = 0.005;
        sleepDeltaNight = 0.008;
        sleepDeltaDay = 0.01;
        healthDeltaSick = 0.0046;
        healthDeltaHealthy = 0.0023;
        // ONE_MONTH urinates faster, for example 0.025 by day against 0.02381 for any other age,
        // null included.
        if (age == Age.ONE_MONTH) {
            urinateDeltaNight = 0.02;
            urinateDeltaDay = 0.025;
        } else {
            urinateDeltaNight = 0.0185;
            urinateDeltaDay = 0.02381;
        }

        defecateDeltaNight = 0.00556;
        defecateDeltaDay = 0.00690;
        hygieneDelta = 0.0046;
        hygeineDeltaModDiaper = 0.025; // by diaper

        toyDelta = 0.056;
        pacifierDelta = 0.056;
        if (age == Age.ONE_MONTH) {
            vanityDelta = 0.007;
        } else {
            vanityDelta = 0.0056;
        }

        // Set here too, so an age that matches no branch below still gets 10. percentRadiusWide
        // has no such default and keeps its previous value in that case, which is 0 on a new
        // object.
        percentRadiusDefault = 10;

        // ONE_MONTH repeats the shared sleep and tiredness values but lowers hunger to 0.007 at
        // night and 0.009 by day.
        if (age == Age.ONE_MONTH) {
            percentRadiusDefault = 10;
            percentRadiusWide = 15;
            sleepDeltaNight = 0.008;
            sleepDeltaDay = 0.01;
            hungerDeltaNight = 0.007;
            hungerDeltaDay = 0.009;
            tiredDeltaDay = 0.046;
            tiredDeltaNight = 0.093;
        } else if (age == Age.TWO_MONTHS) {
            percentRadiusDefault = 10;
            percentRadiusWide = 20;
            sleepDeltaNight = 0.007;
            sleepDeltaDay = 0.01;
            hungerDeltaNight = 0.007;
            hungerDeltaDay = 0.01;
            tiredDeltaDay = 0.035;
            tiredDeltaNight = 0.046;
        } else if (age == Age.THREE_MONTHS) {
            percentRadiusDefault = 15;
            percentRadiusWide = 25;
            sleepDeltaNight = 0.006;
            sleepDeltaDay = 0.011;
            hungerDeltaNight = 0.006;
            hungerDeltaDay = 0.009;
            tiredDeltaDay = 0.023;
            tiredDeltaNight = 0.035;
        } else if (age == Age.FOUR_MONTHS) {
            percentRadiusDefault = 15;
            percentRadiusWide = 25;
            sleepDeltaNight = 0.004;
            sleepDeltaDay = 0.014;
            hungerDeltaNight = 0.005;
            hungerDeltaDay = 0.007;
            tiredDeltaDay = 0.019;
            tiredDeltaNight = 0.056;
        } else if (age == Age.FIVE_MONTHS || age == Age.SIX_MONTHS) {
            percentRadiusDefault = 10;
            percentRadiusWide = 20;
            sleepDeltaNight = 0.007;
            sleepDeltaDay = 0.01;
            hungerDeltaNight = 0.007;
            hungerDeltaDay = 0.01;
            tiredDeltaDay = 0.035;
            tiredDeltaNight = 0.046;
        }
    }

    /**
     * These fields are declared after init but assigned by it like the others.
     */
    public double percentRadiusDefault;
    public double percentRadiusWide;
}
