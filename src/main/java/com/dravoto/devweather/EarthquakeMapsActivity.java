/*
 * Shows earthquakes passed in the intent as markers on a Google map. initialValues first reads the
 * map type and zoom level from stored preferences and logs them. It then reads the "earthquake"
 * list and the comma-separated "position" string of indices into that list, adding one marker per
 * index and centering the camera on the first. mMapType holds the current type so the menu item
 * can toggle between satellite and normal views.
 */
package com.dravoto.devweather;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dravoto.devweather.base.SparksActivity;
import com.dravoto.devweather.lib.Memory;
import com.dravoto.devweather.model.EarthquakeModel;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EarthquakeMapsActivity extends SparksActivity {
    private GoogleMap mGoogleMap;
    /**
     * Holds a GoogleMap map-type constant. It stays 0 when the stored preference is neither
     * "Satellite" nor "Map".
     */
    private int mMapType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.earthquake);
        setContentView(R.layout.earthquake_map_layout);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        initialValues();
    }

    private void initialValues() {
        // getMap() is called once here, and every later use goes through mGoogleMap.
        mGoogleMap = ((MapFragment) getFragmentManager().findFragmentById(
				R.id.map)).getMap();
        //set map type
        String mapType = Memory.getString(this, "pref_default_map_view", Constant.default_map_view);
        if (mapType.equals("Satellite")) {
            mMapType = GoogleMap.MAP_TYPE_SATELLITE;
        } else if(mapType.equals("Map")){
            mMapType = GoogleMap.MAP_TYPE_NORMAL;
        }
        mGoogleMap.setMapType(mMapType);
        //set zoom level
        int zoomLevel = Integer.parseInt(Memory.getString(this, "pref_default_zoom_level", Constant.default_zoom_level));
        Map<String, String> params = new HashMap<String, String>();
        params.put("maptype", mapType);
        params.put("zoom level", zoomLevel + "");
        FlurryAgent.logEvent("maps", params);

        mGoogleMap.setMyLocationEnabled(true);
        Bundle bundle = getIntent().getExtras();
        String position = bundle.getString("position");
        List<EarthquakeModel> earthquakeList = bundle.getParcelableArrayList("earthquake");
        // With no indices or no quakes, the map is shown with no markers and the camera is not
        // moved.
        if (position == null || position.length() <= 0 || earthquakeList == null || earthquakeList.size() <= 0) {
            return;
        }
        // For "0,1,2," split gives "0", "1" and "2", because String.split drops the trailing empty
        // piece. Each index must lie within the list.
        String[] pos = position.split(",");
        for (int i = 0; i < pos.length; i++){
            int which = Integer.parseInt(pos[i]);
            LatLng latLng = new LatLng(earthquakeList.get(which).latitude, earthquakeList.get(which).longitude);
            // The marker title is the scale with one decimal in brackets followed by the location,
            // such as "[5.4]  " plus the place. The snippet is the date.
            mGoogleMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(String.format("[%.1f]  %s", earthquakeList.get(which).scale, earthquakeList.get(which).location))
                    .snippet(earthquakeList.get(which).date)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.earthquake)));
            // Only the first index sets the camera, using the preferred zoom level.
            if (i == 0) {
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_maps, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.change_maptype:
                // Swaps satellite and normal. If mMapType is neither, both tests fail and the same
                // type is set again.
                if (mMapType == GoogleMap.MAP_TYPE_SATELLITE) {
                    mMapType = GoogleMap.MAP_TYPE_NORMAL;
                } else if (mMapType == GoogleMap.MAP_TYPE_NORMAL) {
                    mMapType = GoogleMap.MAP_TYPE_SATELLITE;
                }
                mGoogleMap.setMapType(mMapType);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
