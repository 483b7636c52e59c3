package fendelor.u.calorie;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shared.onyx.geo.Coordinate;
import shared.onyx.track.TrackSource;

/**
 * The walking and running calculators, made by CalculatorFactory from a made-up profile, are fed
 * a straight climb: 20 fixes 0.001 degrees of latitude apart (111 m whole, as the app measures
 * one degree: 60 nm x 1.1515 mi x 1609.344 m), 6 m higher each, 30 s apart. Energy counts from the
 * 11th fix on (10 warm-up samples), starting from -1. The expected values come from the
 * formulas themselves, worked out here.
 */
@RunWith(RobolectricTestRunner.class)
public class CalorieCalculatorTest {

    private static final int FIXES = 20;
    private static final int STEP = (int) (0.001 * 60 * 1.1515 * 1609.344); // 111 m
    private static final double SLOPE = 6.0 / STEP; // metres up per metre along

    private static int feed(TrackSource calc) {
        long t0 = 1000000000L;
        for (int i = 0; i < FIXES; i++) {
            calc.addPoint(t0 + 30000L * i, new Coordinate(47.0 + 0.001 * i, 11.0, 500 + 6 * i));
        }
        return calc.count();
    }

    @Test
    public void speedWalkingUphillFollowsTheGradeTable() {
        UserProfile p = new UserProfile();
        p.type = 1;     // walking
        p.height = 1;   // walking style: speed walking, factor 1.04
        p.weight = 80;
        // Band 0..10 %: kcal = ((0.05 * grade% + 0.95) * kg + 0.84) * factor * metres / 1000
        double gradePercent = SLOPE * 100;
        double perStep = ((0.05 * gradePercent + 0.95) * 80 + 0.84) * 1.04 * STEP / 1000;
        int expected = (int) (-1 + (FIXES - 10) * perStep); // 112

        assertEquals(expected, feed(CalculatorFactory.createCalculator(p)));
    }

    @Test
    public void runningUphillFollowsTheMetabolicFormula() {
        UserProfile p = new UserProfile();
        p.type = 0;     // running
        p.age = 0;      // sex choice: male, 3.5 ml O2 per kg
        p.weight = 80;
        // Speed from the distance of the first 10 fixes: 9 x 111 m in 270 s = 3.7 m/s = 222 m/min.
        double mPerMin = 9.0 * STEP / 270 * 60;
        double met = (0.175 * mPerMin + 0.9 * mPerMin * SLOPE) / 3.5;
        double perStep = 0.5 /* min */ * (met * 3.5 * 80) / 200;
        int expected = (int) (-1 + (FIXES - 10) * perStep); // 98

        assertEquals(expected, feed(CalculatorFactory.createCalculator(p)));
    }

    @Test
    public void noEnergyDuringWarmUp() {
        UserProfile p = new UserProfile();
        p.type = 1;
        p.weight = 80;
        TrackSource calc = CalculatorFactory.createCalculator(p);
        for (int i = 0; i < 10; i++) {
            calc.addPoint(1000000000L + 30000L * i, new Coordinate(47.0 + 0.001 * i, 11.0, 500));
        }
        assertEquals(-1, calc.count());
    }
}
