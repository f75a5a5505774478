/*
 * Turns fitted quadratic coefficients (thetas) into a predicted time, a percentage of that time,
 * and a matching label. Coefficients come from a map keyed by addiction id and are used only when
 * a length-3 array exists for the tracked addiction.
 */
package com.dalrolio.android.imquit.addiction;

import android.content.Context;

import com.dalrolio.android.imquit.R;

import java.util.Map;

public class Predication {

    public static boolean hasEnoughData(int recordCount, double[] thetas) {
        // Needs more than 15 records, so 16 is the minimum.
        return recordCount > 15 && thetas != null;
    }

    public static int calculatePercent(long seconds, long predicatedTime) {
        if (predicatedTime == 0) return 0;
        // Multiplies before dividing, in long arithmetic. For example, 1800 s against a 3600 s
        // prediction gives 50, and any value at or beyond the prediction is capped at 99.
        return (int) Math.min(99, (100 * seconds / predicatedTime));
    }

    // Evaluates the quadratic thetas[0] + thetas[1] * x + thetas[2] * x^2
    public static long evaluateThetas(double[] thetas, int xValue) {
        return (long) (thetas[0] + (thetas[1] * xValue) + thetas[2] * Math.pow(xValue, 2));
    }

    public static String getPredicationLabel(Context context, int predicationPercent) {
        int stringRes;
        // Only a negative percent reaches the not-enough-data label, so a caller can pass -1 to
        // show it.
        if (predicationPercent > 70) {
            stringRes = R.string.predicationLikely;
        } else if (predicationPercent > 30) {
            stringRes = R.string.predicationMaybe;
        } else if (predicationPercent >= 0) {
            stringRes = R.string.predicationUnlikely;
        } else {
            stringRes = R.string.predicationNoEnoughData;
        }

        return context.getString(stringRes);
    }

    public static double[] getThetasForAddiction(Context context, Map<Integer, double[]> thetas) {
        // Integer.valueOf throws a NumberFormatException if the stored addiction id is not
        // numeric.
        Integer addictionId = Integer.valueOf(Prefs.getAddictionId(context));
        double[] result = thetas.get(addictionId);
        if (result != null && result.length == 3) {
            return result;
        } else {
            return null;
        }
    }
}
