/*
 * Shows six radar images (Taiwan, north and south, each with and without topography) as action-bar
 * tabs kept in step with a swipeable pager. onCreate builds the tabs, then a pager over an empty
 * fragment list, then the listeners, and then starts loadData. A successful ApiHelper.getRadar
 * callback stores the RadarModel and fills the list with one DevWeatherFragment per image. The
 * swipe-refresh layout serves only as a loading spinner: it is enabled while the request runs and
 * disabled afterwards. Tab index and page index must match, and every page change and onPause tell
 * all pages to stopThreads.
 */
package com.dravoto.devweather;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.dravoto.devweather.base.SparksFragmentActivity;
import com.dravoto.devweather.callback.RadarCallback;
import com.dravoto.devweather.lib.ApiHelper;
import com.dravoto.devweather.model.RadarModel;
import com.flurry.android.FlurryAgent;
import com.sparkslab.dcardreader.photoview.HackViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RadarActivity extends SparksFragmentActivity implements
		ViewPager.OnPageChangeListener, ActionBar.TabListener,
		SwipeRefreshLayout.OnRefreshListener {

	private SwipeRefreshLayout mSwipeRefreshLayout;
	private HackViewPager mViewPager;
	private PagerAdapter mPagerAdapter;
	/**
	 * Backs the pager adapter and stays empty until a load succeeds.
	 */
	private List<Fragment> mFragments;
	private ActionBar mActionBar;

	/**
	 * Starts as a blank model, and the success callback replaces it.
	 */
	private RadarModel mRadarModel;

	@Override
	protected void onCreate(Bundle savedInstanceBundle) {
		super.onCreate(savedInstanceBundle);
		setTitle(getString(R.string.radar));
		setContentView(R.layout.radar_layout);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		initialValues();
		findViews();
		setListeners();
		loadData();
	}

	private void initialValues() {
		mRadarModel = new RadarModel();
		mFragments = new ArrayList<Fragment>();

		mActionBar = getActionBar();
		// Tabs are added in the same order that initialFragments adds pages, so tab i always maps
		// to page i.
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		mActionBar.addTab(mActionBar.newTab().setText(R.string.taiwan)
				.setTabListener(this));
		mActionBar.addTab(mActionBar.newTab().setText(R.string.north)
				.setTabListener(this));
		mActionBar.addTab(mActionBar.newTab().setText(R.string.south)
				.setTabListener(this));
		mActionBar.addTab(mActionBar.newTab()
				.setText(
						String.format("%s %s", getString(R.string.taiwan),
								getString(R.string.nontopography)))
				.setTabListener(this));
		mActionBar.addTab(mActionBar.newTab()
				.setText(
						String.format("%s %s", getString(R.string.north),
								getString(R.string.nontopography)))
				.setTabListener(this));
		mActionBar.addTab(mActionBar.newTab()
				.setText(
						String.format("%s %s", getString(R.string.south),
								getString(R.string.nontopography)))
				.setTabListener(this));
	}

	private void findViews() {
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		// The four ARGB colours the spinner cycles through while loading.
		mSwipeRefreshLayout.setColorSchemeColors(0xff03a9f4, 0xffe91e63,
				0xffffc107, 0xff259b24);

		mViewPager = (HackViewPager) findViewById(R.id.pager);
		mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);
		// A limit of 6 keeps all six pages alive while the user swipes between them.
		mViewPager.setOffscreenPageLimit(6);
	}

	/**
	 * Appends six pages in tab order to the list rather than replacing it. Each page gets a model
	 * URL field, a display title and a key string.
	 */
	private void initialFragments() {
		if (mFragments == null) {
			mFragments = new ArrayList<Fragment>();
		}
		mFragments.add(DevWeatherFragment.newInstance(
				mRadarModel.taiwan_topography,
				String.format("%s %s", getString(R.string.taiwan), getString(R.string.radar)),
				"radar_taiwan_topography"));
		mFragments.add(DevWeatherFragment.newInstance(
				mRadarModel.north_taiwan_topography,
				String.format("%s %s", getString(R.string.north), getString(R.string.radar)),
				"radar_north_topography"));
		mFragments.add(DevWeatherFragment.newInstance(
				mRadarModel.south_taiwan_topography,
				String.format("%s %s", getString(R.string.south), getString(R.string.radar)),
				"radar_south_topography"));
		mFragments.add(DevWeatherFragment.newInstance(
				mRadarModel.taiwan_notopography,
				String.format("%s %s %s", getString(R.string.taiwan),
						getString(R.string.nontopography), getString(R.string.radar)),
				"radar_taiwan_notopography"));
		mFragments.add(DevWeatherFragment.newInstance(
				mRadarModel.north_taiwan_notopography,
				String.format("%s %s %s", getString(R.string.north),
						getString(R.string.nontopography), getString(R.string.radar)),
				"radar_north_notopography"));
		mFragments.add(DevWeatherFragment.newInstance(
				mRadarModel.south_taiwan_notopography,
				String.format("%s %s %s", getString(R.string.south),
						getString(R.string.nontopography), getString(R.string.radar)),
				"radar_south_notopography"));
		// Makes the pager reread getCount, which goes from 0 to 6 here.
		mPagerAdapter.notifyDataSetChanged();
	}

	private void setListeners() {
		mViewPager.setOnPageChangeListener(this);
		mSwipeRefreshLayout.setOnRefreshListener(this);
	}

	private void loadData() {
		// Offline, only a toast is shown. The pager stays empty and the spinner never appears.
		if (!Utils.isNetworkConnected(this)) {
			Toast.makeText(this, getString(R.string.no_internet),
					Toast.LENGTH_LONG).show();
		} else {
			// The layout is enabled first, so the spinner can be shown during the request.
			mSwipeRefreshLayout.setEnabled(true);
			mSwipeRefreshLayout.setRefreshing(true);
			ApiHelper.getRadar(this, new RadarCallback() {
				@Override
				public void onSuccess(RadarModel radar) {
					super.onSuccess(radar);
					// The model must be stored before initialFragments, which reads its fields.
					mRadarModel = radar;
					initialFragments();
					mSwipeRefreshLayout.setRefreshing(false);
					// Disabled again so a pull gesture cannot start the empty onRefresh.
					mSwipeRefreshLayout.setEnabled(false);
				}

				@Override
				public void onFail(final String message) {
					super.onFail(message);
					Toast.makeText(RadarActivity.this, message,
							Toast.LENGTH_SHORT).show();
					// After a failure the pager stays empty, and the only way to retry is to
					// reopen the activity.
					mSwipeRefreshLayout.setRefreshing(false);
					mSwipeRefreshLayout.setEnabled(false);
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_radar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			// Only home is handled here. Any other item returns false and goes on to normal
			// dispatch.
			return false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The cast assumes every page is a DevWeatherFragment, which holds because only
		// initialFragments fills the list.
		for (int i = 0; i < mFragments.size(); i++) {
			((DevWeatherFragment) (mFragments.get(i))).stopThreads();
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The guard is needed because tabs are added in initialValues before findViews creates the
		// pager, and adding the first tab can select it.
		if (mViewPager != null) {
			Map<String, String> param=new HashMap<String, String>();
			// The tab index is logged as a string, for example "3".
			param.put("which", "" + tab.getPosition());
			FlurryAgent.logEvent("tab click radar", param);
			mViewPager.setCurrentItem(tab.getPosition());
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if (mActionBar != null) {
			Map<String, String> param=new HashMap<String, String>();
			param.put("which", "" + position);
			FlurryAgent.logEvent("viewpager scroll radar", param);
			// Selecting the tab also runs onTabSelected with the same position. That moves the
			// pager to the page it is already on and logs the tab event as well.
			mActionBar.setSelectedNavigationItem(position);
		}
		// Stops threads on every page, the newly selected one included.
		for(int i=0;i<mFragments.size();i++){
			((DevWeatherFragment) (mFragments.get(i))).stopThreads();
		}
	}

	/**
	 * Reads mFragments live, so the list must change only before notifyDataSetChanged is called.
	 */
	class PagerAdapter extends FragmentPagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only for positions that have no fragment in the
			// manager yet.
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

	}

}
