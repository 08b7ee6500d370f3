/*
 * Keeps per-attribute running sums and counts in two parallel arrays indexed by attribute number
 * and turns them into averages on request; callers add to sums[i] and counts[i] directly, and
 * toString reports indices 0 to 3.
 */
package com.brinoto.android.weightmeter.pojos;

import java.util.Arrays;

public final class AverageStats {
    
    public double sums[];
    public int counts[];

    public AverageStats(int len) {
        sums = new double[len];
        counts = new int[len];
        Arrays.fill(sums, 0);
        Arrays.fill(counts, 0);
    }
    
    public double getAverage(int targetAttribute) {
        double optimalAvg = 0;
        // Attributes 1 to 3 report 0 when nothing was counted or the index is out of range, while
        // any other index reports -1 in those cases; for example sums[1] = 50 with counts[1] = 2
        // gives 25.
        switch (targetAttribute) {
        case 1: // BMI
        case 2: // estimated body fat
        case 3: // body fat
            if (sums != null && targetAttribute >= 0 && targetAttribute < sums.length) {
                optimalAvg = (counts[targetAttribute] > 0 ? (sums[targetAttribute] / (double)counts[targetAttribute]) : 0);
            }
            break;
        default:
            optimalAvg = (sums != null 
                    && targetAttribute >= 0 
                    && targetAttribute < sums.length ? 
                            (counts[targetAttribute] > 0 ? (sums[targetAttribute] / (double)counts[targetAttribute]) : -1) 
                                    : -1);
            break;
        }
        return optimalAvg;
    }
    
    @Override
    public String toString() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("weightAvg=").append(getAverage(0)).append(";");
        strBuf.append("bmiAvg=").append(getAverage(1)).append(";");
        strBuf.append("bodyFatEstimatedAvgAvg=").append(getAverage(2)).append(";");
        strBuf.append("bodyFatAvg=").append(getAverage(3));
        return strBuf.toString();
    }
}
