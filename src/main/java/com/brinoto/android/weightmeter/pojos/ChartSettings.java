/*
 * Mutable bundle of chart options: integer type, subtype and x-scale count, a y-range and three
 * titles, which callers fill in through public fields and check with isValid.
 */
package com.brinoto.android.weightmeter.pojos;

public class ChartSettings {
    
    public int type;
    public int subType;
    public int scaleXNo;
    public double minY, maxY;
    public String titleChart;
    public String titleYScaleSingle;
    public String titleYScaleMulti;
    
    /**
     * Marks an integer setting that has not been chosen; isValid rejects type, subType or scaleXNo
     * while any of them equals it.
     */
    public static int UNSET = -1;
    
    public ChartSettings() {
        this.type = UNSET;
        this.subType = UNSET;
        this.scaleXNo = UNSET;
        // Starting minY at the largest double and maxY at Double.MIN_VALUE, the smallest positive
        // double, puts minY above maxY, so a fresh instance fails isValid until the range is set.
        this.minY = Double.MAX_VALUE;
        this.maxY = Double.MIN_VALUE;
        this.titleChart = "";
        this.titleYScaleSingle = "";
        this.titleYScaleMulti = "";
    }
    
    public ChartSettings(int type, int subType, int scaleXNo, String titleChart, String titleYScaleSingle, String titleYScaleMulti) {
        this.type = type;
        this.subType = subType;
        this.scaleXNo = scaleXNo;
        this.minY = Double.MAX_VALUE;
        this.maxY = Double.MIN_VALUE;
        this.titleChart = titleChart;
        this.titleYScaleSingle = titleYScaleSingle;
        this.titleYScaleMulti = titleYScaleMulti;
    }
    
    /**
     * True only when minY does not exceed maxY (equal bounds pass) and all three integer settings
     * differ from UNSET.
     */
    public boolean isValid() {
        if (minY > maxY) {
            return false;
        }
        if (type == UNSET || subType == UNSET || scaleXNo == UNSET) {
            return false;
        }
        return true;
    }
    
    @Override
    public String toString() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("type=").append(type).append(";");
        strBuf.append("subType=").append(subType).append(";");
        strBuf.append("scaleXNo=").append(scaleXNo).append(";");
        strBuf.append("minY=").append(minY).append(";");
        strBuf.append("maxY=").append(maxY).append(";");
        strBuf.append("titleChart=").append(titleChart).append(";");
        strBuf.append("titleYScaleSingle=").append(titleYScaleSingle).append(";");
        strBuf.append("titleYScaleMulti=").append(titleYScaleMulti).append(";");
        return strBuf.toString();
    }

}
