/*
 * Sets up the contact screen and sends the user's message by e-mail. onCreateView fills the topic
 * spinner from a string array, hands the send button to a SendMailClickListener built with this
 * fragment, and makes the follow-link text clickable. sendMessage reads the message field and the
 * selected topic from the fragment's view, so it only works after onCreateView has run. An empty
 * message shows a centred toast instead of sending.
 */
package com.brinoto.android.weightmeter;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.RelativeSizeSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brinoto.android.weightmeter.util.WeightMeterUtils;
import com.brinoto.android.weightmeter.widgets.NoteEditText;
import com.brinoto.android.weightmeterfree.R;

/**
 * This fragment implements the design of the contact screen allowing the user
 * to send a message by e-mail.
 * 
 */
public class ContactFragment extends Fragment {
	
	/**
	 * Arguments are set to an empty bundle, so getArguments() is non-null even though nothing is
	 * stored in it.
	 */
	public static ContactFragment newInstance() {
		final ContactFragment f = new ContactFragment();
		final Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	/**
	 * Writes the message (implicitly) using the fields defined in the
	 * layout.
	 */
	final void sendMessage() {
		// Both the message field and the topic spinner are looked up on getView(), which is null
		// before onCreateView has returned a view.
		final NoteEditText editMessage = (NoteEditText) getView().findViewById(
				R.id.about_view01_edittextMessage);

		// Only a zero-length message is rejected; a message of just spaces still counts as input
		// and is sent.
		if (editMessage.getText().toString().length() > 0) {
			final Resources resources = getActivity().getResources();

			final String body = editMessage.getText().toString();
			final String topic = ((Spinner) getView().findViewById(R.id.about_view01_spinnerEmailTopics))
					.getSelectedItem().toString();

			// The intent is given the recipient, subject and body directly, so the mail app opens
			// with all three fields filled in.
			final Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("plain/text");
			sendIntent.putExtra(Intent.EXTRA_EMAIL,
					new String[] { resources
							.getString(R.string.constant_emailErrorReport) });
			// The subject joins the app name and version with a space, then adds a comma and the
			// topic, e.g. "<name> <version>, <topic>".
			sendIntent.putExtra(
					Intent.EXTRA_SUBJECT,
					resources.getString(R.string.app_name) + " "
							+ resources.getString(R.string.app_version) + ", "
							+ topic);
			sendIntent.putExtra(Intent.EXTRA_TEXT, body);
			// A chooser is shown so the user picks which app sends the mail, under a title taken
			// from resources.
			startActivity(Intent.createChooser(sendIntent,
					resources.getString(R.string.general_textsendMail)));
		} else {
			// Toast.makeText accepts the string resource id directly, so no lookup through
			// Resources is needed here.
			final Toast toast = Toast.makeText(getActivity(),
					R.string.general_textNoMessageInput, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.ui_about_01contact,
				container, false);

		final Resources resources = getActivity().getResources();
		@SuppressWarnings("rawtypes")
		final ArrayAdapter spinnerAdapter;

		final Spinner spinner = (Spinner) view
				.findViewById(R.id.about_view01_spinnerEmailTopics);
		// The spinner entries come from the R.array.array_contactTopics resource, and sendMessage
		// later reads the selected entry's toString() as the topic.
		spinnerAdapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.array_contactTopics,
				android.R.layout.simple_spinner_item);
		spinnerAdapter
				.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerAdapter);
		
		// The listener to handle the send mail button press.
		final Button btnSendMail = (Button) view
				.findViewById(R.id.about_view01_buttonSendMail);
		btnSendMail.setOnClickListener(new SendMailClickListener(this));

		// LinkMovementMethod is what passes touches to the URLSpan; without it the link text shows
		// but cannot be tapped.
		final MovementMethod movementMethod = LinkMovementMethod.getInstance();

		final TextView followLinkText = (TextView) view
				.findViewById(R.id.about_view01_textviewTwitterFollowLink);
		// WeightMeterUtils.applyStyleSpans styles the description using the "##" marker, applying
		// 1.33x size spans and a URL span that points to the follow URL resource.
		final CharSequence linkSpan = WeightMeterUtils.applyStyleSpans(
				resources.getString(R.string.contact_descriptionTwitterFollowLink),
				"##", new RelativeSizeSpan(1.33f),
				new URLSpan(resources.getString(R.string.constant_twitterFollowUrl)),
				new RelativeSizeSpan(1.33f));
		followLinkText.setMovementMethod(movementMethod);
		followLinkText.setText(linkSpan);
		
		return view;
	}

}
