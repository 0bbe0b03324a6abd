/*
 * Home screen with a grid of six tiles, each opening another screen, plus a banner ad.
 * initialValues fills mGridItemList in tile order, and onItemClick maps each grid position to a
 * target activity by that same order, so the two must change together. Each tap logs an analytics
 * event naming the tile before the activity starts. The ad view is paused, resumed and destroyed
 * along with the activity.
 */
package com.dravoto.devweather;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravoto.devweather.base.SparksActivity;
import com.dravoto.devweather.model.GridItem;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends SparksActivity implements AdapterView.OnItemClickListener {
    //ui
    private GridView mGridView;
    private MyAdapter mAdapter;
    //list
    private List<GridItem> mGridItemList;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        setTitle(getString(R.string.app_name));

        initialValues();
        findViews();
        setListeners();
    }

    private void initialValues() {
        // Writes the defaults from R.xml.preference. With readAgain false they are applied only if
        // that has not been done before, so values the user changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preference, false);
        mGridItemList = new ArrayList<GridItem>();
        // The order here is the position order that onItemClick switches on: 0 radar, 1 satellite,
        // 2 UV index, 3 local and 4 world earthquakes, 5 settings.
        addGridItem(R.string.radar, R.drawable.b);
        addGridItem(R.string.satellite, R.drawable.a);
        addGridItem(R.string.uv_index, R.drawable.c);
        addGridItem(R.string.local_earthquake, R.drawable.d);
        addGridItem(R.string.world_earthquake, R.drawable.e);
        addGridItem(R.string.settings, R.drawable.g);
    }

    /**
     * title is a string resource id that is resolved to text at once; icon stays a drawable id.
     */
    private void addGridItem(int title, int icon) {
        GridItem item = new GridItem();
        item.title = getString(title);
        item.icon = icon;
        mGridItemList.add(item);
    }

    private void findViews() {
        mGridView = (GridView) findViewById(R.id.gridView);
        mAdapter = new MyAdapter();
        mGridView.setAdapter(mAdapter);
        mAdView = (AdView) this.findViewById(R.id.adView);
        // A plain request with no options, loaded as soon as the view is found.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void setListeners() {
        mGridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Only clicks from the grid are handled.
        if (adapterView.getId() == R.id.gridView) {
            Intent intent = new Intent();
            Map<String, String> params = new HashMap<String, String>();
            // The six tiles give positions 0 to 5 only. The default case would leave the intent
            // with no target class.
            switch (position) {
                case 0:
                    params.put("which", "radar");
                    intent.setClass(this, RadarActivity.class);
                    break;
                case 1:
                    params.put("which", "satellite");
                    intent.setClass(this, SatelliteActivity.class);
                    break;
                case 2:
                    params.put("which", "uv index");
                    intent.setClass(this, UvIndexActivity.class);
                    break;
                case 3:
                    params.put("which", "local earthquake");
                    intent.setClass(this, EarthquakeActivity.class);
                    // EarthquakeActivity requires this "mode" extra, either "local" or "world".
                    intent.putExtra("mode", "local");
                    break;
                case 4:
                    params.put("which", "world earthquake");
                    intent.setClass(this, EarthquakeActivity.class);
                    intent.putExtra("mode", "world");
                    break;
                case 5:
                    params.put("which", "settings");
                    intent.setClass(this, SettingsActivity.class);
                    break;
                default:
                    break;
            }
            // Logged once per tap, before the activity starts.
            FlurryAgent.logEvent("MainActivity", params);
            startActivity(intent);
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    protected void onDestroy() {
        // mAdView is set in findViews, and the check skips the call if it is not set.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /** Called when leaving the activity */
    @Override
    protected void onPause() {
        if (mAdView != null) {
            // The ad is paused before super.onPause and resumed after super.onResume, so it is
            // inactive while the activity is in the background.
            mAdView.pause();
        }
        super.onPause();
    }

    /** Called when re-entering the activity */
    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    class MyAdapter extends BaseAdapter {
        class ViewHolder {
            TextView textView;
            ImageView imageView;
        }

        private LayoutInflater inflater = LayoutInflater.from(MainActivity.this);

        @Override
        public int getCount() {
            // Reads the list built in initialValues. The list is not changed afterwards, so
            // notifyDataSetChanged is never needed.
            return mGridItemList.size();
        }

        @Override
        public Object getItem(int i) {
            return mGridItemList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is just the tile index.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A tile view is inflated only when no recycled view is given. The ViewHolder in its
            // tag avoids repeated lookups.
            if (view == null) {
                view = inflater.inflate(R.layout.grid_item, viewGroup, false);
                holder = new ViewHolder();
                holder.textView = (TextView) view.findViewById(R.id.textView);
                holder.imageView = (ImageView) view.findViewById(R.id.imageView);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.textView.setText(mGridItemList.get(i).title);
            holder.imageView.setImageResource(mGridItemList.get(i).icon);
            return view;
        }
    }
}
