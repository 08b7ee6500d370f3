package com.brinoto.android.weightmeter;

import android.content.Context;
import android.view.LayoutInflater;

import com.brinoto.android.weightmeterfree.R;

/**
 * Pairs changelog headers (versions) and bodies by index, as LicenseAdapter does for licenses.
 */
class ChangelogAdapter extends LicenseAdapter {

	ChangelogAdapter(final ChangelogFragment outerFragment, final LayoutInflater inflater, final Context context) {
		super(null, inflater, context, R.array.array_changelog_headers, R.array.array_changelog_text);
	}
}
