// Stand-in for Play Services' account chooser screen: offers the accounts Android's AccountManager
// holds (of the allowed types) and returns the one picked as "authAccount".
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccountPickerActivity extends ListActivity {
	private final List<Account> accounts = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Choose an account");
		String[] types = getIntent().getStringArrayExtra("allowableAccountTypes");
		List<String> names = new ArrayList<>();
		// Only the accounts AccountManager already holds are listed; there is no entry for adding
		// a new account, as Play services' chooser offers.
		for (Account account : AccountManager.get(this).getAccounts()) {
			if (types == null || Arrays.asList(types).contains(account.type)) {
				accounts.add(account);
				names.add(account.name);
			}
		}
		setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Account account = accounts.get(position);
		setResult(RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
				.putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type));
		finish();
	}
}
