/*
 * Carries an oldest and a newest weight; the no-argument constructor sets both to -1, and
 * WeightGoal.findNearestParcelIndex uses a range only when both are zero or more.
 */
package com.brinoto.android.weightmeter.pojos;

public class WeightRange {
    
    public double oldestWeight;
    public double newestWeight;
    
    public WeightRange() {
        this.oldestWeight = -1;
        this.newestWeight = -1;
    }
    
    public WeightRange(double oldestWeight, double newestWeight) {
        this.oldestWeight = oldestWeight;
        this.newestWeight = newestWeight;
    }
    
    @Override
    public String toString() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("oldestWeight=").append(oldestWeight).append(";");
        strBuf.append("newestWeight=").append(newestWeight).append(";");
        return strBuf.toString();
    }

}
