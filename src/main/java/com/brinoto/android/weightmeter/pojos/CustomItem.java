/*
 * Holds one user-defined item: a name plus int type, subtype and remember-last codes, with its own
 * ID and its owner's user ID. Both IDs are transient, so Java serialization carries only the name
 * and the three codes. isSameAs compares exactly those four fields, so a deserialized or unsaved
 * copy can match a stored item.
 */
package com.brinoto.android.weightmeter.pojos;

import com.brinoto.android.weightmeter.util.WeightMeterUtils;

import java.io.Serializable;

public class CustomItem
implements Serializable {

	private static final long serialVersionUID = 1316996248821452796L;
	/**
	 * Transient IDs come back as 0 after deserialization, not the -1 that the empty constructor
	 * uses for unset. setUserId lets the caller attach an owner again.
	 */
	private transient long customItemId;
	private transient long userId;
	private String name;
	private int type;
	private int subtype;
	private int rememberLast;
	
	/** Empty custom item without IDs */
	public CustomItem() {
		
		this.customItemId = -1;
		this.userId = -1;
		this.name = "";
		this.type = 0;
		this.subtype = 0;
		this.rememberLast = 0;
	}
	
	/** Custom item of the given IDs, name, type, sub type and remember last
	 * status. */
	public CustomItem(long customItemId, long userId, String name, int type, int subtype, int rememberLast) {
		
		this.customItemId = customItemId;
		this.userId = userId;
		this.name = name;
		this.type = type;
		this.subtype = subtype;
		this.rememberLast = rememberLast;
	}
	
	public long getCustomItemId() { return customItemId; }
	
	public void setUserId(long userId) {
		
		this.userId = userId;
	}
	
	/**
	 * A null argument gives false, and the same reference gives true without comparing fields. The
	 * name comparison goes through WeightMeterUtils.equalsNullSafe.
	 */
	public boolean isSameAs(CustomItem other) {
		
		if (other == null) {
			
			return false;
			
		} else if (other == this) {
			
			return true;
			
		} else {
			
			return ( (other.getType() == this.getType())
				&&   (other.getSubtype() == this.getSubtype())
				&&   (other.getRememberLast() == this.getRememberLast())
				&&   (WeightMeterUtils.equalsNullSafe(other.getName(), this.getName()))
			);
		}
	}

	
	public long getUserId() { return userId; }
	
	public String getName() { return name; }
	
	public int getType() { return type; }
	
	public int getSubtype() { return subtype; }
	
	public int getRememberLast() { return rememberLast; }
	
	@Override
	public String toString() {
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("id=").append(customItemId);
		sb.append(";userId=").append(userId);
		sb.append(";name=").append(name);
		sb.append(";type=").append(type);
		sb.append(";subtype=").append(subtype);
		sb.append(";rememberLast=").append(rememberLast);
		
		return sb.toString();
	}
}
