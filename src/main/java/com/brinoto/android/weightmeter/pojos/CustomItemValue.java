/*
 * Stores one number entered for a custom item, linked by customItemId to that item and by the
 * three other IDs to its own row, a weight record and a user. Only customItemId and value are
 * serialized, since the other IDs are transient. isSameAs compares exactly those two fields.
 */
package com.brinoto.android.weightmeter.pojos;

import java.io.Serializable;

public class CustomItemValue
implements Serializable {

	private static final long serialVersionUID = -4562220256117230781L;
	/**
	 * These three read as 0 after deserialization. The constructors other than the full one set
	 * them to -1 as unset.
	 */
	private transient long valueId;
	private transient long weightRecordId;
	private transient long userId;
	private long customItemId;
	private double value;
	
	/** Empty value */
	public CustomItemValue() {
		
		this.valueId = -1;
		this.weightRecordId = -1;
		this.userId = -1;
		this.customItemId = -1;
		this.value = -1;
	}
	
	/**
	 * Pair of custom item ID and a value;
	 * value ID, weight record ID and user ID stay unset (-1)
	 */
	public CustomItemValue(long customItemId, double value) {
		
		this.valueId = -1;
		this.weightRecordId = -1;
		this.userId = -1;
		this.customItemId = customItemId;
		this.value = value;
	}
	
	/** Full value constructor */
	public CustomItemValue(long valueId, long weightRecordId, long userId, long customItemId, double value) {
		
		this.valueId = valueId;
		this.weightRecordId = weightRecordId;
		this.userId = userId;
		this.customItemId = customItemId;
		this.value = value;
	}
	
	
	public long getValueId() { return valueId; }
	
	public void setCustomItemId(long customItemId) {
		
		this.customItemId = customItemId;
	}
	
	public boolean isSameAs(CustomItemValue other) {
		
		if (other == null) {
			
			return false;
			
		} else if (other == this) {
			
			return true;
			
		} else {
			
			// Doubles are compared with ==, so 0.0 and -0.0 count as equal, and a NaN value never
			// matches a separate object holding NaN. The three transient IDs play no part.
			return ( (other.getCustomItemId() == this.getCustomItemId())
				&&   (other.getValue() == this.getValue())
			);
		}
	}
	
	public long getWeightRecordId() { return weightRecordId; }
	
	public long getUserId() { return userId; }
	
	public long getCustomItemId() { return customItemId; }
	
	public double getValue() { return value; }
	
	@Override
	public String toString() {
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("id=").append(valueId);
		sb.append(";weightRecordId=").append(weightRecordId);
		sb.append(";userId=").append(userId);
		sb.append(";customItemId=").append(customItemId);
		sb.append(";value=").append(value);
		
		return sb.toString();
	}
}
