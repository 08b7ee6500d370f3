/*
 * Serializable pairing of a widget id with a user id that cannot change after construction; unlike
 * WeightGoal and WeightRecord, both fields are non-transient and so survive serialization.
 */
package com.brinoto.android.weightmeter.pojos;

import java.io.Serializable;

/**
 * This POJO class holds the updated/saved widget settings of the selected widget.
 */
public class WidgetSetting implements Serializable {
    
    private static final long serialVersionUID = 4340372256766195179L;
    
    private int widgetId;
    private long userId;
    
    /**
     * Defaults are widget id 0 and user id -1, the same -1 the other types in this package use for
     * an unset id.
     */
    public WidgetSetting() {
        this.widgetId = 0;
        this.userId = -1;
    }
    
    public WidgetSetting(int widgetId, long userId) {
        this.widgetId = widgetId;
        this.userId = userId;
    }
    
    public int getWidgetId() {
        return widgetId;
    }
    
    public long getUserId() {
        return userId;
    }
    
    @Override
    public String toString() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("widgetId=");
        strBuf.append(widgetId);
        strBuf.append(";userId=");
        strBuf.append(userId);
        return strBuf.toString();
    }

}
