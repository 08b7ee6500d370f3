// Stand-in for Play Services' AccountPicker (obfuscated a): an Intent for AccountPickerActivity.
package com.google.android.gms.common;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class AccountPicker {

	public static Intent a(Account selected, ArrayList<Account> allowable, String[] allowableTypes, boolean alwaysPrompt,
			String description, String authTokenType, String[] features, Bundle options, boolean setGmsCoreAccount,
			int overrideTheme, int overrideCustomTheme) {
		// Every argument but allowableTypes is ignored, unlike Play services, which passes them
		// all to its chooser.
		return new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT").putExtra("allowableAccountTypes", allowableTypes);
	}
}
