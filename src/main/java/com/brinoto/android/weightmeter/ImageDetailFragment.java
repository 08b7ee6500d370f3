/*
 * Shows one image, picked by a resource id, inside a fragment. The id passes through the argument
 * bundle and is read in onCreate. The ImageView is bound in onCreateView. The image is loaded in
 * onActivityCreated through the ImageLoader owned by the hosting ImageDetailActivity. Fragment
 * lifecycle order guarantees that resId and imageView are both set before the load. releaseImage
 * undoes the load when the image is no longer needed.
 */
package com.brinoto.android.weightmeter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinoto.android.weightmeter.util.ImageLoader;
import com.brinoto.android.weightmeterfree.R;

public class ImageDetailFragment extends Fragment {
  private static final String TAG = ImageDetailFragment.class.getSimpleName();
  private static final String IMAGE_RESID = "resId";
  /**
   * Holds -1 when the fragment was created without arguments.
   */
  private int resId;
  private ImageView imageView;
  private ImageLoader imageLoader;

  public static ImageDetailFragment newInstance(final int imageResId) {
    final ImageDetailFragment localImageFragment = new ImageDetailFragment();
    final Bundle localArgBundle = new Bundle();
    localArgBundle.putInt(IMAGE_RESID, imageResId);
    localImageFragment.setArguments(localArgBundle);
    return localImageFragment;
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    
    // Loading happens only inside ImageDetailActivity, since the loader comes from that activity;
    // any other host shows an empty ImageView.
    if (ImageDetailActivity.class.isInstance( getActivity() )) {
      imageLoader = ((ImageDetailActivity) getActivity()).getImageSource();
      imageLoader.loadImage(resId, imageView);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    resId = (getArguments() != null) ? getArguments().getInt(IMAGE_RESID) : -1;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View localView = inflater.inflate(R.layout.ui_image_detail_fragment, container, false);
    imageView = (ImageView) localView.findViewById(R.id.imageDetailFragment_imageView);
    return localView;
  }

  /**
   * Cancels any pending load for the view, drops its drawable, then forgets the view; it relies on
   * onCreateView having run first.
   */
  public void releaseImage() {
    ImageLoader.cancelWork(imageView);
    imageView.setImageDrawable(null);
    imageView = null;
  }
}
