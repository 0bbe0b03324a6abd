package com.dravoto.devweather;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.dravoto.devweather.base.SparksFragmentActivity;
import com.dravoto.devweather.callback.UvIndexCallback;
import com.dravoto.devweather.lib.ApiHelper;
import com.dravoto.devweather.model.UvIndexModel;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.sparkslab.dcardreader.photoview.HackViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Hosts four tabs whose order matches the pages built in initialFragments: a list of current
 * readings, then the current, maximum and forecast UV images. The list is sorted by distance only
 * when the location client is connected at build time.
 */
public class UvIndexActivity extends SparksFragmentActivity implements
		ActionBar.TabListener, ViewPager.OnPageChangeListener,
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener,
		SwipeRefreshLayout.OnRefreshListener {

    private HackViewPager mViewPager;
    private ActionBar mActionBar;
    private PagerAdapter mPagerAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private UvIndexModel mUvIndexModel;
    private List<Fragment> mFragments;
    private LocationClient mLocationClient;

    // current tab position
    private int position = 0;

    private Handler handler = new Handler();

    /**
     * Caps polling at 20 retries 250 ms apart, so the wait for a connection lasts about 5 seconds
     * before the data is loaded without a location.
     */
    private int mLocationRetryCount;
    /*
     * Define a request code to send to Google Play services This code is
     * returned in Activity.onActivityResult
     */
    private final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.uvindex_layout);
	setTitle(getString(R.string.uv_index));
	getActionBar().setDisplayHomeAsUpEnabled(true);
	initialValues();
	findViews();
	setListeners();

	// A restored model is reused without a network call. The swipe layout stays disabled because
	// it only serves as a progress indicator during loadData. A screen saved before its pages were
	// built holds no model and loads anew.
	if (savedInstanceState != null && savedInstanceState.containsKey("uvindex")) {
	    position = savedInstanceState.getInt("position");
	    mUvIndexModel = savedInstanceState.getParcelable("uvindex");
	    initialFragments();
	    mSwipeRefreshLayout.setEnabled(false);
	} else {
	    FlurryAgent.logEvent("get location uvindex", true);
	    mLocationRetryCount = 0;
	    // Posted rather than run directly, so the first check happens after onResume has started
	    // connecting the client.
	    handler.post(checkLocationRunnable);
	}
    }

    private void initialValues() {

	mLocationClient = new LocationClient(this, this, this);

	mFragments = new ArrayList<Fragment>();
	mUvIndexModel = new UvIndexModel();

	// Create the actionbar
	mActionBar = getActionBar();
	// Tab order must match the order in which initialFragments adds pages, because tab index and
	// page index are used interchangeably.
	mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

	// Tab
	mActionBar.addTab(mActionBar.newTab()
		.setText(R.string.uv_list).setTabListener(this));
	mActionBar.addTab(mActionBar.newTab()
		.setText(R.string.uv_current).setTabListener(this));
	mActionBar.addTab(mActionBar.newTab()
		.setText(R.string.uv_maximum).setTabListener(this));
	mActionBar.addTab(mActionBar.newTab()
		.setText(R.string.uv_forecast).setTabListener(this));
	// position is still 0 here; onCreate restores it only after this method returns.
	mActionBar.setSelectedNavigationItem(position);
    }

    private void findViews() {
	mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
	mSwipeRefreshLayout
		.setColorSchemeColors(0xFF03A9F4, 0xFFE91E63, 0xFFFFC107, 0xFF259B24);
	mViewPager = (HackViewPager) findViewById(R.id.pager);
	mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
	mViewPager.setAdapter(mPagerAdapter);
	// A limit of 4 keeps all four pages alive, so switching tabs never destroys a page.
	mViewPager.setOffscreenPageLimit(4);
    }

    private void setListeners() {
	mViewPager.setOnPageChangeListener(this);
	mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    private void loadData() {

	if (!Utils.isNetworkConnected(this)) {
	    Toast.makeText(this, getString(R.string.no_internet),
		    Toast.LENGTH_LONG).show();
	} else {
	    // Enabled only so the spinner can show; both callbacks turn it off and disable it again.
	    mSwipeRefreshLayout.setEnabled(true);
	    mSwipeRefreshLayout.setRefreshing(true);
	    ApiHelper.getUvIndex(this, new UvIndexCallback() {
		@Override
		public void onSuccess(UvIndexModel model) {
		    super.onSuccess(model);
		    mUvIndexModel = model;
		    initialFragments();
		    mSwipeRefreshLayout.setRefreshing(false);
		    mSwipeRefreshLayout.setEnabled(false);
		}

		@Override
		public void onFail(String message) {
		    super.onFail(message);
		    Toast.makeText(UvIndexActivity.this, message,
			    Toast.LENGTH_SHORT).show();
		    mSwipeRefreshLayout.setRefreshing(false);
		    mSwipeRefreshLayout.setEnabled(false);
		}
	    });

	}
    }

    private void initialFragments() {
	if (mFragments == null)
	    mFragments = new ArrayList<Fragment>();

	// Sorted by distance only when the client is connected; otherwise the list keeps the order of
	// uv_now_data.
	mFragments.add(UvNowFragment.newInstance(mLocationClient
		.isConnected() ? reorderByLatitude(mUvIndexModel.uv_now_data)
		: mUvIndexModel.uv_now_data));
	mFragments.add(PhotoFragment.newInstance(mUvIndexModel.uv_now_image,
		getString(R.string.uv_current) + " "
			+ getString(R.string.uv_index)));
	mFragments.add(PhotoFragment.newInstance(mUvIndexModel.uv_max_image,
		getString(R.string.uv_maximum) + " "
			+ getString(R.string.uv_index)));
	mFragments.add(PhotoFragment.newInstance(
		mUvIndexModel.uv_forecast_image,
		getString(R.string.uv_forecast) + " "
			+ getString(R.string.uv_index)));

	// The adapter count stays 0 until this call, so the pager shows nothing before data arrives.
	mPagerAdapter.notifyDataSetChanged();

	// Jumps without animation to the tab restored from saved state, or to 0.
	mViewPager.setCurrentItem(position, false);
    }

    /**
     * Sorts the list by distance from the last known location. The list is
     * returned unchanged when no location is available.
     */
    private List<UvIndexModel.UvNow> reorderByLatitude(List<UvIndexModel.UvNow> uvNowList) {

	// May be null even when connected; the list is then returned in its original order.
	Location currentLocation = mLocationClient.getLastLocation();

	if (currentLocation != null) {

	    FlurryAgent.setLocation((float) currentLocation.getLatitude(),
		    (float) currentLocation.getLongitude());

	    Map<Float, UvIndexModel.UvNow> maps = new TreeMap<Float, UvIndexModel.UvNow>();
	    for (UvIndexModel.UvNow model : uvNowList) {
		// The provider name is left empty; this Location only carries coordinates for distanceTo.
		Location location = new Location("");
		location.setLatitude(model.latitude);
		location.setLongitude(model.longitude);
		// distanceTo gives metres as a float, and TreeMap iterates keys ascending, so the nearest
		// station comes first. An equal distance takes the next float up, so no station is lost.
		float distance = currentLocation.distanceTo(location);
		while (maps.containsKey(distance))
		    distance = Math.nextUp(distance);
		maps.put(distance, model);
	    }

	    // Refills the caller's list in place, so uv_now_data itself ends up reordered and is saved
	    // that way in onSaveInstanceState.
	    uvNowList.clear();

	    Iterator<Map.Entry<Float, UvIndexModel.UvNow>> iterator = maps.entrySet().iterator();
	    while (iterator.hasNext()) {
		Map.Entry<Float, UvIndexModel.UvNow> pairs = iterator.next();
		uvNowList.add(pairs.getValue());
		iterator.remove(); // avoids a ConcurrentModificationException
	    }

	    return uvNowList;
	} else {
	    return uvNowList;
	}
    }

    /**
     * The client is connected in onResume and disconnected here, so it is only connected while the
     * activity is in the foreground.
     */
    @Override
    protected void onPause() {
	// Disconnecting the client invalidates it.
	mLocationClient.disconnect();
	super.onPause();
    }

    @Override
    protected void onResume() {
	super.onResume();

	mLocationClient.connect();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	// Saves the tab currently selected in the action bar, not the position field, which is only
	// updated on restore.
	outState.putInt("position", mActionBar.getSelectedNavigationIndex());
	if (mFragments.size() > 0)
	    outState.putParcelable("uvindex", mUvIndexModel);
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
	if (mViewPager != null) {
	    Map<String, String> params = new HashMap<String, String>();
	    params.put("which", "" + tab.getPosition());
	    FlurryAgent.logEvent("tab click uvindex");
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
	    Map<String, String> params = new HashMap<String, String>();
	    params.put("which", "" + position);
	    FlurryAgent.logEvent("viewpager scroll uvindex");
	    // The resulting onTabSelected asks for the page already shown, so tab and page stay in
	    // sync without looping.
	    mActionBar.setSelectedNavigationItem(position);
	}

	// Rebuilds the menu so share visibility follows the new page.
	invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	getMenuInflater().inflate(R.menu.menu_uv_index, menu);
	return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
	// Share is hidden on page 0, the list, and shown on the three image pages.
	menu.findItem(R.id.menu_share).setVisible(
		mViewPager.getCurrentItem() > 0);
	return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	boolean handled = true;
	switch (item.getItemId()) {
	case android.R.id.home:
	    finish();
	    break;
	default:
	    handled = super.onOptionsItemSelected(item);
	    break;
	}

	return handled;
    }

    /**
     * Serves pages straight from mFragments; getCount is 0 until initialFragments fills the list.
     */
    class PagerAdapter extends FragmentPagerAdapter {

	public PagerAdapter(FragmentManager fm) {
	    super(fm);
	}

	@Override
	public Fragment getItem(int position) {
	    return mFragments.get(position);
	}

	@Override
	public int getCount() {
	    return mFragments.size();
	}

    }

    @Override
    public void onRefresh() {
	// do nothing
    }

    // Connection Call backs
    @Override
    public void onConnected(Bundle connectionHint) {
    }

    @Override
    public void onDisconnected() {
    }

    // On Connection Failed
    /*
     * Google Play services can resolve some errors it detects. If the error has
     * a resolution, try sending an Intent to start a Google Play services
     * activity that can resolve error.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
	// The resolution activity reports back to onActivityResult with
	// CONNECTION_FAILURE_RESOLUTION_REQUEST.
	if (connectionResult.hasResolution()) {
	    try {
		// Start an Activity that tries to resolve the error
		connectionResult.startResolutionForResult(this,
			CONNECTION_FAILURE_RESOLUTION_REQUEST);
	    } catch (IntentSender.SendIntentException e) {
		// Log the error
		e.printStackTrace();
	    }
	} else {
	    // If no resolution is available, display a dialog to the user with
	    // the error.
	    Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(
		    connectionResult.getErrorCode(), this, 0);

	    // getErrorDialog returns null for error codes it has no dialog for; nothing is shown then.
	    if (errorDialog != null) {
		ErrorDialogFragment errorFragment = new ErrorDialogFragment();
		errorFragment.setDialog(errorDialog);
		errorFragment.show(getSupportFragmentManager(),
			"location updates");
	    }
	}
    }

    /**
     * Dialog to get error dialog to display the error dialog
     */
    public static class ErrorDialogFragment extends DialogFragment {
	private Dialog mDialog; // Global field to contain the error dialog

	/**
	 * Default constructor. Sets the dialog field to null
	 */
	public ErrorDialogFragment() {
	    super();
	    mDialog = null;
	}

	/**
	 * Set the dialog to display
	 * 
	 * @param dialog
	 *            An error dialog
	 */
	public void setDialog(Dialog dialog) {
	    mDialog = dialog;
	}

	/*
	 * This method must return a Dialog to the DialogFragment.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	    return mDialog;
	}
    }

    // Polls until the location client is connected, then loads the data; after the last retry it
    // loads them unsorted
    Runnable checkLocationRunnable = new Runnable() {
	@Override
	public void run() {
	    if (mLocationClient.isConnected()) {
		FlurryAgent.endTimedEvent("get location uvindex");
		loadData();
	    } else if (!mLocationClient.isConnected()
		    && mLocationRetryCount < 20) {
		mLocationRetryCount++;
		handler.postDelayed(checkLocationRunnable, 250);
	    } else {
		loadData();
	    }
	}
    };
}
