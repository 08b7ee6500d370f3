/*
 * Plain mutable pair of an integer id and a double value; the no-argument constructor sets both to
 * -1.
 */
package com.brinoto.android.weightmeter.pojos;

public class IdValuePair {
    
    public int id;
    public double value;

    public IdValuePair() {
        this.id = -1;
        this.value = -1;
    }
    
    public IdValuePair(int id, double value) {
        this.id = id;
        this.value = value;
    }
    
    @Override
    public String toString() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("id=").append(id).append(";");
        strBuf.append("value=").append(value).append(";");
        return strBuf.toString();
    }

}
