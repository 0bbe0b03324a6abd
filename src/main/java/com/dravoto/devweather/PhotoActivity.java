/*
 * Shows a full-screen, swipeable gallery of the image URLs passed in the launching intent, opened
 * at the requested image. The pager has one extra blank page at index 0, and page i (i ≥ 1) shows
 * urlsArray[i - 1]. Swiping back onto that blank page finishes the activity, so dragging past the
 * first image closes the viewer. Opening and every finish play the photo animations.
 */
package com.dravoto.devweather;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravoto.devweather.base.SparksActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sparkslab.dcardreader.photoview.HackViewPager;

public class PhotoActivity extends SparksActivity {

	private HackViewPager pager;
	private int pos;
	private String[] urlsArray;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mDisplayImageOptions;
	private MyPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.photo_in, R.anim.photo_out);
		// getBundle must run before findViews, because the adapter built there reads urlsArray for
		// its page count.
		getBundle();
		initialValues();
		findViews();
	}

	/**
	 * Requires intent extras holding "position" (an index into "urls") and "urls". Without extras,
	 * getExtras returns null and this throws.
	 */
	private void getBundle() {
		Bundle bundle = getIntent().getExtras();
		pos = bundle.getInt("position");
		urlsArray = bundle.getStringArray("urls");
	}

	private void initialValues() {
		mImageLoader = Utils.getDefaultImageLoader(this);
		mDisplayImageOptions = Utils.getDefaultDisplayImageOptions();
	}

	private void findViews() {
		pager = new HackViewPager(this);
		setContentView(pager);
		adapter = new MyPagerAdapter(this);
		pager.setAdapter(adapter);
		// Page 0 is the blank placeholder, so reaching it ends the viewer.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					finish();
					break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});

		// Posted so the jump runs after the pager is attached. The +1 skips the blank page: pos 2
		// opens page 3, which shows urlsArray[2].
		pager.post(new Runnable() {
			@Override
			public void run() {
				pager.setCurrentItem(pos + 1, false);
			}
		});
	}

	/**
	 * Overridden so every exit uses the back animations, whether it comes from the home button or
	 * from swiping to page 0.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.photo_back_in, R.anim.photo_back_out);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Has urlsArray.length + 1 pages. For example, 3 URLs give pages 0–3, where page 0 is blank.
	 */
	class MyPagerAdapter extends PagerAdapter {

		private LayoutInflater inflater = getLayoutInflater();
		/**
		 * Holds only the most recently inflated page. Each instantiateItem overwrites it.
		 */
		private View parent_view;
		private ImageView image;

		public MyPagerAdapter(Context context) {

		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			// instantiateItem returns the page view itself as the key, so identity with the view
			// is the match.
			return view.equals(o);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (position == 0) {
				return new View(PhotoActivity.this);
			} else {
				parent_view = inflater.inflate(R.layout.photo_item, container,
						false);
				image = (ImageView) parent_view.findViewById(R.id.photoView_main);

				mImageLoader.displayImage(urlsArray[position - 1], image,
						mDisplayImageOptions);

				// The pager receives the view here. destroyItem removes the same object later.
				container.addView(parent_view, 0);
				return parent_view;
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);

		}

		@Override
		public int getCount() {
			return urlsArray.length + 1;
		}

		@Override
		public int getItemPosition(Object object) {
			// Makes the pager rebuild every page whenever the adapter reports a data change.
			return PagerAdapter.POSITION_NONE;
		}

	}
}
