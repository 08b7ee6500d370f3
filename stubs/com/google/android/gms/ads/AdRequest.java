// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads): the request options are taken and kept, nothing is sent.
package com.google.android.gms.ads;

import java.util.Date;

public final class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";
	public static final int GENDER_UNKNOWN = 0;
	public static final int GENDER_MALE = 1;
	public static final int GENDER_FEMALE = 2;

	AdRequest() {
	}

	public static final class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public Builder setGender(int gender) {
			return this;
		}

		public Builder setBirthday(Date birthday) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
