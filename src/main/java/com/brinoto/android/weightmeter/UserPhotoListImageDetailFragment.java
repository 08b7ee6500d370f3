package com.brinoto.android.weightmeter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinoto.android.weightmeter.contentprovider.WeightMeterDataAccess;
import com.brinoto.android.weightmeter.pojos.PhotoRecord;
import com.brinoto.android.weightmeter.util.ImageLoader;
import com.brinoto.android.weightmeterfree.R;

/**
 * This fragment will populate the children of the ViewPager from
 * {@link UserPhotoListImageDetailActivity}.
 * 
 */
public class UserPhotoListImageDetailFragment extends Fragment {
	private static final String TAG = UserPhotoListImageDetailFragment.class.getSimpleName();

	/**
	 * Read from the "imageId" argument in onCreate; -1 when no arguments were set.
	 */
	private long imageId; // the id of the to be displayed image
	private ImageView imageView;
	private ImageLoader imageLoader;

	/**
	 * Factory method to generate a new instance of the fragment given an image
	 * number.
	 * 
	 * @param imageId the id of the image to show
	 * @return a new ImageDetailFragment instance
	 */
	public static UserPhotoListImageDetailFragment newInstance(final long imageId) {
		final UserPhotoListImageDetailFragment f = new UserPhotoListImageDetailFragment();
		// Supply image id input as an argument.
		final Bundle args = new Bundle();
		// The key must match the one read in onCreate.
		args.putLong("imageId", imageId);
		
		f.setArguments(args);

		return f;
	}
	
	/**
	 * Recycles the ImageView that is showing the image and sets the
	 * field to null.
	 */
	public void releaseImage() {
		// Expects onCreateView to have set the view. Afterwards the field is null.
		ImageLoader.cancelWork(imageView);
		imageView.setImageDrawable(null);
		imageView = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Only this host supplies the image loader. Under any other activity, the view stays
		// empty.
		if (UserPhotoListImageDetailActivity.class.isInstance(getActivity())) {
			imageLoader = ((UserPhotoListImageDetailActivity) getActivity()).getImageLoader();
			// Runs after onCreateView, so imageView is already set when the image is displayed.
			final PhotoRecord photoRecord = WeightMeterDataAccess.getInstance().getPhotoRecord(
					getActivity().getContentResolver(), imageId);
			imageLoader.loadImage(photoRecord.getPhotoUri(), imageView);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the id falls back to -1.
		imageId = getArguments() != null ? getArguments().getLong("imageId")
				: Long.valueOf(-1L);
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
		final View v = inflater.inflate(R.layout.ui_image_detail_fragment,
				container, false);
		// Kept so that onActivityCreated can display the image and releaseImage can free it.
		imageView = (ImageView) v.findViewById(R.id.imageDetailFragment_imageView);
		return v;
	}

}
