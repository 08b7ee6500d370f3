package com.brinoto.android.weightmeter.pojos;

import java.io.Serializable;

/**
 * Serializable, but only the photo URI is stored. All three IDs are transient and come back as 0
 * after deserialization.
 */
public class PhotoRecord
implements Serializable {

	private static final long serialVersionUID = 318299982105163581L;
	private transient long photoRecordId;
	private transient long weightRecordId;
	private transient long userId;
	private String photoUri;
	
	
	/** Photo record without any content */
	public PhotoRecord() {
		
		this.photoRecordId = -1;
		this.weightRecordId = -1;
		this.userId = -1;
		// An empty record uses an empty URI. The URI constructors keep whatever is passed, null
		// included.
		this.photoUri = "";
	}
	
	/** Photo record with only the given photo URI */
	public PhotoRecord(String photoUri) {
		
		this.photoRecordId = -1;
		this.weightRecordId = -1;
		this.userId = -1;
		this.photoUri = photoUri;
	}
	
	/**
	 * Photo record with the given photo URI and references to the user
	 * and the weight record which the photo belongs to
	 */
	public PhotoRecord(long weightRecordId, long userId, String photoUri) {
		
		// -1 marks a record that is not stored yet.
		this.photoRecordId = -1;
		this.weightRecordId = weightRecordId;
		this.userId = userId;
		this.photoUri = photoUri;
	}
	
	public PhotoRecord(long photoRecordId, long weightRecordId, long userId, String photoUri) {
		
		this.photoRecordId = photoRecordId;
		this.weightRecordId = weightRecordId;
		this.userId = userId;
		this.photoUri = photoUri;
	}
	
	
	public long getPhotoRecordId() { return photoRecordId; }
	
	public String getPhotoUri() { return photoUri; }
	
	@Override
	public String toString() {
		
		StringBuffer stringBuffer = new StringBuffer();
		
		stringBuffer.append("id=").append(photoRecordId);
		stringBuffer.append(";weightRecordId=").append(weightRecordId);
		stringBuffer.append(";userId=").append(userId);
		stringBuffer.append(";photoUri=").append(photoUri);
		
		return stringBuffer.toString();
	}
}
