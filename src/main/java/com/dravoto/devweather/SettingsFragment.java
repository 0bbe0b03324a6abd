/*
 * Builds the app's settings screen from a preference XML resource and keeps each entry's summary
 * line showing its stored value. Clicking an entry either opens an outside activity (email, a
 * store page, a web page), asks to delete the files in the app's external files directory, or
 * opens a numeric input dialog for one of three keys. Shared-preference changes are handled only
 * between onResume and onPause; each one is logged as an analytics event and refreshes the
 * matching summary. Values are read and written through Memory under the KEY_ constants, which
 * must match the keys in the preference XML.
 */
package com.dravoto.devweather;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.dravoto.devweather.base.SparksPreferenceFragment;
import com.dravoto.devweather.lib.Memory;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SettingsFragment extends SparksPreferenceFragment implements Preference.OnPreferenceClickListener,
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * These are looked up by key in findViews. Every click handler and summary updater assumes
	 * they are non-null, so the XML must define each key.
	 */
	private Preference mDurationPreference;
	private Preference mAmountPreference;
	private Preference mDeleteAllPreference;
	private Preference mRenewTimePreference;
	private ListPreference mDefaultZoomLevelList;
	private ListPreference mDefaultMapViewList;
	private Preference mAuthorPreference;
	private Preference mWebsitePreference;
	private Preference mVisitCwbPreference;

	/**
	 * These keys are shared by the preference XML, Memory storage and onSharedPreferenceChanged.
	 * KEY_TOPOGRAPHY is declared here but is not handled by this class.
	 */
	public static final String KEY_DURATION = "pref_duration";
	public static final String KEY_AMOUNT = "pref_amount";
	public static final String KEY_DELETE_ALL = "pref_delete_all";
	public static final String KEY_RENEW_TIME = "pref_renew_time";
	public static final String KEY_DEFAULT_ZOOM_LEVEL = "pref_default_zoom_level";
	public static final String KEY_DEFAULT_MAP_VIEW = "pref_default_map_view";
	public static final String KEY_TOPOGRAPHY = "pref_topography";
	public static final String KEY_AUTHOR = "pref_author";
	public static final String KEY_WEBSITE = "pref_website";
	public static final String KEY_VISIT_CWB = "pref_visit_cwb";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences must be inflated before findViews, because findPreference only returns
		// entries from this hierarchy.
		addPreferencesFromResource(R.xml.preference);
		findViews();
		setListeners();
		// Only the two list summaries are set here; onResume sets all five, including the
		// text-entry ones.
		updateZoomLevelSummary();
		updateMapDefaultViewSummary();
	}

	private void findViews() {
		mDurationPreference = findPreference(KEY_DURATION);
		mAmountPreference = findPreference(KEY_AMOUNT);
		mRenewTimePreference = findPreference(KEY_RENEW_TIME);
		mDefaultZoomLevelList = (ListPreference) findPreference(KEY_DEFAULT_ZOOM_LEVEL);
		mDefaultMapViewList = (ListPreference) findPreference(KEY_DEFAULT_MAP_VIEW);
		mDeleteAllPreference = findPreference(KEY_DELETE_ALL);
		mAuthorPreference = findPreference(KEY_AUTHOR);
		mWebsitePreference = findPreference(KEY_WEBSITE);
		mVisitCwbPreference = findPreference(KEY_VISIT_CWB);
	}

	private void setListeners() {
		mDurationPreference.setOnPreferenceClickListener(this);
		mAmountPreference.setOnPreferenceClickListener(this);
		mRenewTimePreference.setOnPreferenceClickListener(this);
		mDeleteAllPreference.setOnPreferenceClickListener(this);
		mAuthorPreference.setOnPreferenceClickListener(this);
		mWebsitePreference.setOnPreferenceClickListener(this);
		mVisitCwbPreference.setOnPreferenceClickListener(this);
	}

	private void updateDurationSummary() {
		mDurationPreference.setSummary(Memory.getString(getActivity(), KEY_DURATION, Constant.default_duration));
	}

	private void updateAmountSummary() {
		mAmountPreference.setSummary(Memory.getString(getActivity(), KEY_AMOUNT, Constant.default_amount));
	}

	private void updateElapsedRenewSummary() {
		// The stored hour count is followed by a space and the hours string, so a stored "6" shows
		// as 6 followed by that text.
		mRenewTimePreference.setSummary(Memory.getString(getActivity(), KEY_RENEW_TIME, Constant.default_renew_time) + " " + getString(R.string.hours));
	}

	private void updateZoomLevelSummary() {
		mDefaultZoomLevelList.setSummary(Memory.getString(getActivity(), KEY_DEFAULT_ZOOM_LEVEL, Constant.default_zoom_level));
	}

	private void updateMapDefaultViewSummary() {
		mDefaultMapViewList.setSummary(Memory.getString(getActivity(), KEY_DEFAULT_MAP_VIEW, Constant.default_map_view));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause means summaries only react to changes
		// while the screen is in front. That is why onResume re-reads every value, to pick up
		// anything that changed in the meantime.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		updateAmountSummary();
		updateDurationSummary();
		updateZoomLevelSummary();
		updateElapsedRenewSummary();
		updateMapDefaultViewSummary();
	}

	@Override
	public void onPause() {
		super.onPause();
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Entries are matched by object identity against the fields set in findViews.
		if (preference == mAuthorPreference) {
			FlurryAgent.logEvent("click author");
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType(Constant.EMAIL_TYPE);
			i.putExtra(Intent.EXTRA_EMAIL, new String[] { "contact@weatherapp.example" });
			i.putExtra(Intent.EXTRA_SUBJECT, Constant.EMAIL_SUBJECT);
			startActivity(Intent.createChooser(i, getString(R.string.send_email)));
		} else if (preference == mWebsitePreference) {
			FlurryAgent.logEvent("click more apps");
			// FLAG_ACTIVITY_NEW_TASK starts the target app in its own task rather than stacking it
			// on this one.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example%20Studio")).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if (preference == mVisitCwbPreference) {
			FlurryAgent.logEvent("visit cwb");
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.CWB_URL)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if (preference == mDeleteAllPreference) {
			FlurryAgent.logEvent("delete all pictures");
			deleteAllPictures();
		} else if (preference == mDurationPreference) {
			new SettingsDialog(R.string.duration_dialog_title, KEY_DURATION, Constant.default_duration).showSettingsDialog();
		} else if (preference == mAmountPreference) {
			new SettingsDialog(R.string.amount_dialog_title, KEY_AMOUNT, Constant.default_amount).showSettingsDialog();
		} else if (preference == mRenewTimePreference) {
			new SettingsDialog(R.string.renew_time_dialog_title, KEY_RENEW_TIME, Constant.default_renew_time).showSettingsDialog();
		}

		// Returning false tells the framework the click was not consumed, so any default
		// preference behaviour still runs.
		return false;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Each tracked key logs its new value under a single parameter name, then refreshes its
		// own summary. Any other key is ignored.
		if (key.equals(KEY_DURATION)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("duration", Memory.getString(getActivity(), KEY_DURATION, Constant.default_duration));
			FlurryAgent.logEvent("change duration", params);
			updateDurationSummary();
		} else if (key.equals(KEY_AMOUNT)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("amount", Memory.getString(getActivity(), KEY_AMOUNT, Constant.default_amount));
			FlurryAgent.logEvent("change amount", params);
			updateAmountSummary();
		} else if (key.equals(KEY_DEFAULT_ZOOM_LEVEL)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("zoom level", Memory.getString(getActivity(), KEY_DEFAULT_ZOOM_LEVEL, Constant.default_zoom_level));
			FlurryAgent.logEvent("change zoom level", params);
			updateZoomLevelSummary();
		} else if (key.equals(KEY_DEFAULT_MAP_VIEW)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("type", Memory.getString(getActivity(), KEY_DEFAULT_MAP_VIEW, Constant.default_map_view));
			FlurryAgent.logEvent("change map view", params);
			updateMapDefaultViewSummary();
		} else if (key.equals(KEY_RENEW_TIME)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("hour", Memory.getString(getActivity(), KEY_RENEW_TIME, Constant.default_renew_time));
			FlurryAgent.logEvent("change renew time", params);
			updateElapsedRenewSummary();
		}
	}

	private void deleteAllPictures() {
		// Deletion is offered only when external storage reports mounted. Otherwise a toast tells
		// the user and no file is touched.
		if (!Utils.externalStorageMounted(getActivity())) {
			Toast.makeText(getActivity(), R.string.sdcard_not_mounted, Toast.LENGTH_SHORT).show();
		} else {
			new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.delete_all_pictures)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Each top-level file in the app's external files directory is deleted, and
					// the completion toast shows once the loop ends.
					File[] files = getActivity().getExternalFilesDir("").listFiles();
					for (File file : files) {
						file.delete();
					}
					Toast.makeText(getActivity(), getString(R.string.delete_complete), Toast.LENGTH_SHORT).show();
				}
			}).setNegativeButton(getString(R.string.cancel), null).show();
		}
	}

	/**
	 * A numeric input dialog for one integer setting. onTextChanged parses each edit into
	 * inputValue and enables OK only when the value passes the key's range rule; pressing OK
	 * stores inputValue back under the key.
	 */
	class SettingsDialog implements View.OnFocusChangeListener, TextWatcher {

		private int title;
		private String key;
		private String defaultValue;
		private EditText editText;
		/**
		 * Holds the last parsed text, or 0 when the text is not an integer. This is what OK saves,
		 * so an entry of "007" is stored as "7".
		 */
		private int inputValue = 0;
		private AlertDialog alertDialog;

		public SettingsDialog(int title, String key, String defaultValue) {
			this.title = title;
			this.key = key;
			this.defaultValue = defaultValue;
		}

		public void showSettingsDialog() {
			editText = new EditText(getActivity());
			String value = Memory.getString(getActivity(), key, defaultValue);
			// The listener goes on before the text, so inputValue starts as the shown value.
			editText.addTextChangedListener(this);
			editText.setText(value);
			// Phone-class input brings up a numeric keypad. Text that still fails to parse only
			// disables OK.
			editText.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			editText.setOnFocusChangeListener(this);
			alertDialog = new AlertDialog.Builder(getActivity()).setView(editText).setTitle(getString(title)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Memory.setString(getActivity(), key, inputValue + "");
				}
			}).setNegativeButton(getString(R.string.cancel), null).show();
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// On focus, the cursor moves to the end of the prefilled value and the soft keyboard
			// is forced visible for the dialog window.
			if (hasFocus) {
				editText.setSelection(editText.getText().length());
				alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			setDialogPositiveButton(false);
			// Resetting first means a failed parse leaves 0 rather than the previous number. Empty
			// text also throws here, which keeps OK disabled.
			inputValue = 0;
			try {
				inputValue = Integer.parseInt(s.toString());
			} catch (NumberFormatException e) {
				return;
			}
			// Keys are compared by reference, so the constructor must receive the KEY_ constants
			// themselves. The range rules are: duration at least min_duration, amount from 1 to
			// max_amount, and renew time 0 or more. For example, an amount of "0" leaves OK
			// disabled.
			if (key == KEY_DURATION) {
				if (inputValue >= Constant.min_duration)
					setDialogPositiveButton(true);
			} else if (key == KEY_AMOUNT) {
				if (inputValue > 0 && inputValue <= Constant.max_amount)
					setDialogPositiveButton(true);
			} else if (key == KEY_RENEW_TIME) {
				if (inputValue >= 0)
					setDialogPositiveButton(true);
			}
		}

		private void setDialogPositiveButton(boolean isEnable) {
			// During setText in showSettingsDialog the dialog does not exist yet. This check lets
			// that first onTextChanged run without touching a button.
			if (alertDialog != null) {
				alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(isEnable);
			}
		}
	}
}
