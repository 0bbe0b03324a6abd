/*
 * Lists recent earthquakes in a pull-to-refresh list, for one of two modes chosen by the "mode"
 * extra. onCreate sets up state, then views, then listeners. It then either restores the list and
 * scroll row from the saved bundle or fetches them through ApiHelper.getEarthquake. The shared
 * mEarthquakeList backs the adapter, both map launches, the report viewer and sharing, so each
 * reads whatever the last load or restore put there. Tapping a row opens a three-choice dialog,
 * and the map menu item shows every quake on one map.
 */
package com.dravoto.devweather;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravoto.devweather.base.SparksActivity;
import com.dravoto.devweather.callback.EarthquakeCallback;
import com.dravoto.devweather.lib.ApiHelper;
import com.dravoto.devweather.model.EarthquakeModel;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EarthquakeActivity extends SparksActivity implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Selects which feed ApiHelper.getEarthquake fetches, and which title, share file name and
     * analytics label are used.
     */
    public enum EARTHQUAKE_MODE {LOCAL, WORLD}

    /**
     * Set once in initialValues and not changed afterwards.
     */
    private EARTHQUAKE_MODE mode;
    /**
     * Created as an ArrayList in initialValues, and onSaveInstanceState and both map launches cast
     * it to ArrayList, so it must stay that type. Loads clear and refill it in place, so the
     * adapter keeps reading the same object.
     */
    private List<EarthquakeModel> mEarthquakeList;
    //ui
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mListView;
    private MyAdapter mAdapter;
    /**
     * Row to scroll to after a load. It is only set from a restored bundle, so it is 0 on a fresh
     * start and later refreshes return to the restored row.
     */
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.earthquake_layout);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // initialValues must run first because it creates the list used by the adapter and the
        // restore step. findViews must run before the restore because it creates mAdapter.
        initialValues();
        findViews();
        setListeners();
        // A restore reuses the saved list instead of fetching again, so rotating the screen makes
        // no network call.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("position");
            mEarthquakeList.addAll(savedInstanceState.<EarthquakeModel>getParcelableArrayList("list"));
            mAdapter.notifyDataSetChanged();
        } else {
            loadData();
        }
    }

    private void initialValues() {
        // getExtras() is null when the intent has no extras, and getString is null when the key is
        // missing; either way this line fails, so the "mode" extra is required. "world" selects
        // WORLD and any other value selects LOCAL.
        if (getIntent().getExtras().getString("mode").equals("world")) {
            mode = EARTHQUAKE_MODE.WORLD;
            setTitle(R.string.world_earthquake);
        } else {
            mode = EARTHQUAKE_MODE.LOCAL;
            setTitle(R.string.local_earthquake);
        }
        mEarthquakeList = new ArrayList<>();
    }

    private void findViews(){
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setColorSchemeColors(0xff03a9f4,0xffe91e63,0xffffc107,0xff259b24);
        mListView = (ListView) findViewById(R.id.listView);
        //set animation
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.list_item_anim);
        mListView.setLayoutAnimation(controller);
        mAdapter = new MyAdapter();
        mListView.setAdapter(mAdapter);
    }

    private void setListeners() {
        // The activity itself handles both pull refreshes and row taps.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onRefresh() {
        // A pull refresh runs the same load as the first start.
        loadData();
    }

    private void loadData(){
        // With no connection this stops the spinner that a pull turned on and returns; the current
        // list is left unchanged.
        if (!Utils.isNetworkConnected(this)) {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        // Turned on here too, so the spinner also shows on the first load, which no pull started.
        mSwipeRefreshLayout.setRefreshing(true);
        ApiHelper.getEarthquake(this, mode, new EarthquakeCallback() {
            @Override
            public void onSuccess(List<EarthquakeModel> earthquakeList) {
                super.onSuccess(earthquakeList);
                // The list is cleared only after a successful response, so a failed load keeps the
                // rows already shown.
                mEarthquakeList.clear();
                mEarthquakeList.addAll(earthquakeList);
                mAdapter.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(false);
                // Scrolls to the row held in position, which is 0 unless the activity was
                // restored.
                mListView.setSelection(position);
            }

            @Override
            public void onFail(String message) {
                // On failure the message is shown as a toast and the spinner stops, leaving the
                // list untouched.
                super.onFail(message);
                Toast.makeText(EarthquakeActivity.this, message, Toast.LENGTH_SHORT).show();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Builds a share title and text from the row at position and passes them to Utils.shareImage,
     * along with a per-mode file name and the row's map_image. The text is the date line, then
     * scale, depth in KM and location each on its own line, then three blank lines and a fixed
     * trailing line.
     */
    private void shareImage(int position) {
        String filename = "";
        String title = "DevWeather - ";
        if (mode == EARTHQUAKE_MODE.LOCAL) {
            filename = "taiwan_earthquake.jpg";
            title += getString(R.string.local_earthquake);
        } else if (mode == EARTHQUAKE_MODE.WORLD) {
            filename = "world_earthquake.jpg";
            title += getString(R.string.world_earthquake);
        }
        String content = "";
        content += mEarthquakeList.get(position).date + "\n";
        content += getString(R.string.scale) + "  " + mEarthquakeList.get(position).scale + "\n";
        content += getString(R.string.depth) + ":  " + mEarthquakeList.get(position).depth + " KM" + "\n";
        content += getString(R.string.position) + ":  " + mEarthquakeList.get(position).location + "\n";
        content += "\n\n\n" + "https://play.google.com/store/apps/details?id=com.dravoto.devweather";
        Utils.shareImage(this, filename, mEarthquakeList.get(position).map_image, title, content);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the first visible row; onCreate restores it into position.
        outState.putInt("position", mListView.getFirstVisiblePosition());
        // The raw ArrayList cast relies on the list type created in initialValues.
        outState.putParcelableArrayList("list", (ArrayList) mEarthquakeList);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_earthquake, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.map:
                // With no connection the map item does nothing and shows no message.
                if (!Utils.isNetworkConnected(this)) {
                    break;
                }
                // An empty list also opens nothing.
                if (mEarthquakeList.size() > 0) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("type", (mode == EARTHQUAKE_MODE.LOCAL ? "local" : "world") + " all");
                    FlurryAgent.logEvent("earthquake map", params);

                    // Builds one index per quake, each followed by a comma. For three quakes this
                    // gives "0,1,2,", which EarthquakeMapsActivity splits back into 0, 1 and 2.
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < mEarthquakeList.size(); i++) {
                        builder.append(i + ",");
                    }
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("earthquake", (ArrayList<? extends android.os.Parcelable>) mEarthquakeList);
                    bundle.putString("position", builder.toString());
                    startActivity(new Intent(this, EarthquakeMapsActivity.class).putExtras(bundle));
                }
                break;
            default:
                break;
        }
        // Every case, including home, still falls through to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if (parent == mListView) {
            // The order of these three labels must match cases 0, 1 and 2 in the listener below.
            String[] items = {getString(R.string.maps), getString(R.string.detail), getString(R.string.share)};
            // Shared by whichever choice the user makes; each case overwrites "type" before
            // logging.
            final Map<String, String> params = new HashMap<String, String>();
            new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Bundle bundle;
                    Intent intent;
                    switch (which) {
                        case 0:
                            params.put("type", (mode == EARTHQUAKE_MODE.LOCAL ? "local" : "world") + " one");
                            FlurryAgent.logEvent("earthquake map", params);

                            bundle = new Bundle();
                            bundle.putParcelableArrayList("earthquake", (ArrayList<? extends android.os.Parcelable>) mEarthquakeList);
                            // A single index with a trailing comma, such as "4,", so the map shows
                            // only the tapped quake and centers on it.
                            bundle.putString("position", position + ",");
                            intent = new Intent(EarthquakeActivity.this, EarthquakeMapsActivity.class).putExtras(bundle);
                            startActivity(intent);
                            break;
                        case 1:
                            params.put("type", (mode == EARTHQUAKE_MODE.LOCAL ? "local" : "world"));
                            FlurryAgent.logEvent("earthquake report", params);

                            bundle = new Bundle();
                            // Opens PhotoActivity with the row's map_image as its only URL.
                            bundle.putStringArray("urls", new String[]{mEarthquakeList.get(position).map_image});
                            bundle.putInt("position", 1);
                            intent = new Intent(EarthquakeActivity.this, PhotoActivity.class).putExtras(bundle);
                            startActivity(intent);
                            break;
                        case 2:
                            params.put("type", (mode == EARTHQUAKE_MODE.LOCAL ? "local" : "world"));
                            FlurryAgent.logEvent("share image", params);

                            shareImage(position);
                            break;
                        default:
                            break;
                    }
                }
            }).show();
        }
    }

    class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater.from(EarthquakeActivity.this);

        @Override
        public int getCount() {
            // Reads the shared list directly, so every change to the list must be followed by
            // notifyDataSetChanged, as loadData and onCreate do.
            return mEarthquakeList.size();
        }

        @Override
        public Object getItem(int i) {
            return mEarthquakeList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is just the row index.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A row view is inflated only when the list has none to recycle. The ViewHolder kept
            // in the view's tag saves the findViewById lookups when a view is reused.
            if (view == null) {
                view = inflater.inflate(R.layout.earthquake_item, viewGroup, false);
                holder = new ViewHolder();
                holder.textView_scale = (TextView) view.findViewById(R.id.textView_scale);
                holder.textView_scale_fraction = (TextView) view.findViewById(R.id.textView_scale_fraction);
                holder.textView_date = (TextView) view.findViewById(R.id.textView_date);
                holder.textView_position = (TextView) view.findViewById(R.id.textView_position);
                holder.textView_depth = (TextView) view.findViewById(R.id.textView_depth);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.textView_date.setText(mEarthquakeList.get(position).date);
            
            // Splits the scale into a whole part and one decimal digit. For 5.4: remainder is about
            // 0.4, first is 5, and remainder*10 rounds to 4, giving "5" and ".4".
            float remainder = mEarthquakeList.get(position).scale % 1;
            float first = mEarthquakeList.get(position).scale - remainder;
            remainder = remainder * 10;
            holder.textView_scale.setText((int) first +"");
            holder.textView_scale_fraction.setText("." + Math.round(remainder));
            

            // Picks the scale text color from the whole part: 0–3, 4–7 and 8–10 each get one of
            // three colors. Other values leave the color as it was.
            switch ((int) first) {
                case 0:
                case 1:
                case 2:
                case 3:
                    holder.textView_scale.setTextColor(0xffffa726);
                    holder.textView_scale_fraction.setTextColor(0xffffa726);
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    holder.textView_scale.setTextColor(0xfffb8c00);
                    holder.textView_scale_fraction.setTextColor(0xfffb8c00);
                    break;
                case 8:
                case 9:
                case 10:
                    holder.textView_scale.setTextColor(0xffe65100);
                    holder.textView_scale_fraction.setTextColor(0xffe65100);
                    break;
                default:
                    break;

            }

            // Depth is shown with one decimal after the localized label, so 10 becomes "10.0 KM".
            holder.textView_depth.setText(String.format("%s:  %.1f KM", getString(R.string.depth), mEarthquakeList.get(position).depth));
            holder.textView_position.setText(String.format("%s:  %s", getString(R.string.location), mEarthquakeList.get(position).location));
            return view;
        }


        /**
         * Cached child views of one row, stored as the row view's tag.
         */
        private class ViewHolder {
            TextView textView_scale;
            TextView textView_scale_fraction;
            TextView textView_date;
            TextView textView_position;
            TextView textView_depth;
        }
    }
}
