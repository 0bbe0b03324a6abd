/*
 * Shows the UV readings handed in as a parcelable list argument in a list built in code, and
 * offers to open or share the tapped row's detail image. newInstance stores the list in the
 * fragment's arguments; onCreateView copies it into mUvNowList and builds the list view, whose
 * adapter reads that field. The click handler looks up the tapped row in the same field, so the
 * adapter and the click handler always see the same order.
 */
package com.dravoto.devweather;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravoto.devweather.base.SparksFragment;
import com.dravoto.devweather.model.UvIndexModel;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UvNowFragment extends SparksFragment implements
	AdapterView.OnItemClickListener {

    private ListView mListView;
    private List<UvIndexModel.UvNow> mUvNowList;

    private MyAdapter mAdapter;

    public static UvNowFragment newInstance(List<UvIndexModel.UvNow> uvNowList) {

	UvNowFragment fragment = new UvNowFragment();

	Bundle bundle = new Bundle();
	// The cast needs the caller's list to really be an ArrayList; any other List type fails here
	// with a ClassCastException.
	bundle.putParcelableArrayList("uv", (ArrayList<UvIndexModel.UvNow>) uvNowList);

	fragment.setArguments(bundle);

	return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	// The order matters: initialValues must create the list before getBundles fills it, and
	// findViews builds the adapter that reads it. Each call makes a new list, so a rebuilt view
	// does not show duplicate rows.
	initialValues();
	getBundles();
	findViews();
	setListeners();
	return mListView;
    }

    private void initialValues() {
	mUvNowList = new ArrayList<UvIndexModel.UvNow>();
    }

    private void getBundles() {
	List<UvIndexModel.UvNow> uvNowList = getArguments().getParcelableArrayList("uv");
	// This relies on newInstance having set the arguments; if the "uv" entry is missing, addAll
	// gets null and throws a NullPointerException.
	mUvNowList.addAll(uvNowList);
    }

    private void findViews() {
	// The bare ListView is itself the fragment's root view; no layout file is inflated for it.
	mListView = new ListView(getActivity());
	mListView.setBackgroundResource(R.drawable.bg_main);
	mAdapter = new MyAdapter();
	mListView.setAdapter(mAdapter);

	LayoutAnimationController controller = AnimationUtils
		.loadLayoutAnimation(getActivity(), R.anim.list_item_anim);
	mListView.setLayoutAnimation(controller);
    }

    private void setListeners() {
	mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position,
	    long id) {
	// The order of these options fixes the meaning of which in the switch below: 0 opens the
	// graph, 1 shares.
	String[] options = new String[] { getString(R.string.uv_index_graph),
	getString(R.string.share) };
	new AlertDialog.Builder(getActivity()).setItems(options,
		new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
			    FlurryAgent.logEvent("index graph uvindex");
			    Bundle bundle = new Bundle();
			    // Only the tapped row's detail_image is passed on, as a one-element array.
			    bundle.putStringArray(
				    "urls",
				    new String[] { mUvNowList.get(position).detail_image });
			    bundle.putInt("position", 1);

			    Intent intent = new Intent(getActivity(),
				    PhotoActivity.class).putExtras(bundle);
			    startActivity(intent);
			    break;

			case 1:
			    Map<String, String> params = new HashMap<String, String>();
			    params.put("type", "uvindex");
			    FlurryAgent.logEvent("share image", params);
			    shareImage(position);
			    break;

			default:
			    break;
			}
		    }
		}).show();

    }

    private void shareImage(int position) {
	String filename = "uv_now.jpg";
	// The row's location fills the %s in the subject, and the body is the row's text followed by a
	// store link.
	String emailSubject = String.format("DevWeather - %s UV index",
		mUvNowList.get(position).location);
	String emailBody = mUvNowList.get(position).text
		+ "\n\n\nhttps://play.google.com/store/apps/details?id=com.dravoto.devweather";

	Utils.shareImage(getActivity(), filename,
		mUvNowList.get(position).detail_image, emailSubject, emailBody);
    }

    class MyAdapter extends BaseAdapter {
	LayoutInflater inflater;

	public MyAdapter() {
	    inflater = LayoutInflater.from(getActivity());
	}

	@Override
	public int getCount() {
	    return mUvNowList.size();
	}

	@Override
	public Object getItem(int position) {
	    return mUvNowList.get(position);
	}

	@Override
	public long getItemId(int position) {
	    // Row position serves as the item id, so ids follow the current list order.
	    return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder = null;
	    // A recycled row reuses the child views cached in its tag; only a new row runs
	    // findViewById.
	    if (convertView == null) {
		convertView = inflater.inflate(R.layout.uvindex_item,
			parent, false);

		holder = new ViewHolder();
		holder.imageView_index = (ImageView) convertView
			.findViewById(R.id.imageView_index);

		holder.textView_location = (TextView) convertView
			.findViewById(R.id.textView_location);

		holder.textView_index = (TextView) convertView
			.findViewById(R.id.textView_index);

		holder.textView_grade = (TextView) convertView
			.findViewById(R.id.textView_grade);
		convertView.setTag(holder);
	    } else {
		holder = (ViewHolder) convertView.getTag();
	    }

	    // The icon and both text colours follow the same index bands: 0–2, 3–5, 6–7, 8–10 and 11
	    // or more.
	    int index = mUvNowList.get(position).index;

	    holder.imageView_index.setImageResource(getIndexIcon(index));
	    holder.textView_location.setText(mUvNowList.get(position).location);
	    holder.textView_index
		    .setText(addSpaceToText(mUvNowList.get(position).index));
	    holder.textView_index.setTextColor(getResources().getColor(
		    getTextColor(index)));
	    holder.textView_grade.setText(getUVGrade(index));
	    holder.textView_grade.setTextColor(getResources().getColor(
		    getTextColor(index)));

	    return convertView;
	}

	/**
	 * Example: 7 falls in the 6–7 band and gives sun_v3, and 9 gives sun_v4. A negative index
	 * reaches the final else and gets sun_v1.
	 */
	private int getIndexIcon(int index) {
	    int id;
	    if (index >= 0 && index <= 2) {
		id = R.drawable.sun_v1;
	    } else if (index >= 3 && index <= 5) {
		id = R.drawable.sun_v2;
	    } else if (index >= 6 && index <= 7) {
		id = R.drawable.sun_v3;
	    } else if (index >= 8 && index <= 10) {
		id = R.drawable.sun_v4;
	    } else if (index >= 11) {
		id = R.drawable.sun_v5;
	    } else {
		id = R.drawable.sun_v1;
	    }

	    return id;
	}

	private int getTextColor(int index) {
	    // This returns a colour resource id, not a colour value; getView resolves it through
	    // getResources().getColor.
	    int color = 0;
	    if (index >= 0 && index <= 2) {
		color = R.color.uv_v1;
	    } else if (index >= 3 && index <= 5) {
		color = R.color.uv_v2;
	    } else if (index >= 6 && index <= 7) {
		color = R.color.uv_v3;
	    } else if (index >= 8 && index <= 10) {
		color = R.color.uv_v4;
	    } else if (index >= 11) {
		color = R.color.uv_v5;
	    } else {
		color = R.color.uv_v1;
	    }

	    return color;
	}

	private String addSpaceToText(int index) {
	    // One-digit values get two trailing spaces, so 7 becomes "7  ", while 12 stays "12".
	    return index < 10 ? index + "  " : index + "";
	}

	private String getUVGrade(int index) {
	    // Every int falls into one of the branches below, so id is never left at 0 when it reaches
	    // getString.
	    int id = 0;
	    // An index of 0 or less gets its own grade, although icon and colour treat it like 1–2.
	    if (index <= 0) {
		id = R.string.uv_none;
	    } else if (index > 0 && index <= 2) {
		id = R.string.uv_low;
	    } else if (index >= 3 && index <= 5) {
		id = R.string.uv_moderate;
	    } else if (index >= 6 && index <= 7) {
		id = R.string.uv_high;
	    } else if (index >= 8 && index <= 10) {
		id = R.string.uv_very_high;
	    } else if (index >= 11) {
		id = R.string.uv_extreme;
	    }

	    return getString(id);
	}

	/**
	 * Holds the four child views of one row, found once when the row is inflated and kept as the
	 * row's tag.
	 */
	class ViewHolder {
	    ImageView imageView_index;
	    TextView textView_location;
	    TextView textView_index;
	    TextView textView_grade;
	}
    }
}
