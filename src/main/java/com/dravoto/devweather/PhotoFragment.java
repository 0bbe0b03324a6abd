/*
 * Shows one image, loaded from a URL, in a PhotoView that is also the fragment's whole view. The
 * URL and title come from the arguments bundle that newInstance fills. The share menu item logs a
 * Flurry event tagged with the title, then passes a filename, subject and body built from that
 * title, along with the URL, to Utils.shareImage.
 */
package com.dravoto.devweather;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dravoto.devweather.base.SparksFragment;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sparkslab.dcardreader.photoview.PhotoView;

import java.util.HashMap;
import java.util.Map;

public class PhotoFragment extends SparksFragment {

	private PhotoView mPhotoView;
	private String mTitle;
	private String mImageUrl;

	private ImageLoader mImageLoader;
	private DisplayImageOptions mDisplayImageOptions;

	/**
	 * Stores the inputs as arguments, which the framework keeps when it recreates the fragment,
	 * rather than in fields.
	 */
	public static PhotoFragment newInstance(String url, String title) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("title", title);
		PhotoFragment fragment = new PhotoFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * The framework needs a public no-argument constructor to recreate the fragment.
	 */
	public PhotoFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, the fragment's onOptionsItemSelected is not called, and share would do
		// nothing.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is rebuilt and the image requested again on every onCreateView.
		initialValues();
		return mPhotoView;
	}

	private void initialValues() {
		mImageLoader = Utils.getDefaultImageLoader(getActivity());
		mDisplayImageOptions = Utils.getDefaultDisplayImageOptions();
		
		// Wipes the loader's disk cache before each display, so the image is not served from a
		// cached file on disk.
		mImageLoader.clearDiskCache();
		
		mPhotoView = new PhotoView(getActivity());
		// getArguments is only set through newInstance. A fragment made with the bare constructor
		// has no arguments here.
		Bundle bundle = getArguments();
		mImageUrl = bundle.getString("url");
		mTitle = bundle.getString("title");
		
		mImageLoader.displayImage(mImageUrl, mPhotoView, mDisplayImageOptions);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_share:
			Map<String, String> param=new HashMap<String, String>();
			param.put("type", mTitle);
			FlurryAgent.logEvent("share image", param);
			
			// Spaces become underscores. For example, "Taiwan Radar" gives "Taiwan_Radar.jpg".
			String filename = mTitle.replace(" ", "_") + ".jpg";
			String emailSubject = "DevWeather - " + mTitle;
			String emailBody = "\n\n\n"
					+ "https://play.google.com/store/apps/details?id=com.dravoto.devweather";
			Utils.shareImage(getActivity(), filename, mImageUrl,
					emailSubject, emailBody);
			break;
		}
		// Reports every item as handled, not only share.
		return true;
	}

}
