/*
 * Holds two mutable booleans; set replaces both at once, and copyFrom takes both from another
 * pair, which must not be null.
 */
package com.brinoto.android.weightmeter.pojos;

public class BooleanPair {
    private boolean first, second;
    
    public BooleanPair(boolean first, boolean second) {
        this.first = first;
        this.second = second;
    }
    
    public void copyFrom(BooleanPair src) {
        this.first = src.getFirst();
        this.second = src.getSecond();
    }
    
    public void set(boolean first, boolean second) {
        this.first = first;
        this.second = second;
    }
    
    public boolean getFirst() {
        return first;
    }
    
    public boolean getSecond() {
        return second;
    }
}
