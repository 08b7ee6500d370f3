package com.brinoto.android.weightmeter;

import android.view.View;

/**
 * Sends the message typed on the contact page.
 */
class SendMailClickListener implements View.OnClickListener {

    final ContactFragment fragment;

    SendMailClickListener(final ContactFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.sendMessage();
    }
}
