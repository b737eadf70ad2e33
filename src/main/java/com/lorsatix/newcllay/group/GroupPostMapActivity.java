/*
 * Lets the user look up a place by name, pick one match, see it on a static map image and send it
 * back to the caller. A search starts from the keyboard's search key or the search button. A
 * worker thread calls the Geocoder and posts the list to showResults on the UI thread, and picking
 * a row goes to showPlace. mPlace holds the picked Address and is the only state the confirm
 * actions read. Every exit (cancel, back or confirm) goes through finishWithResult, which always
 * reports RESULT_OK, so the caller can tell a cancel from a place only by the address extra.
 */
package com.lorsatix.newcllay.group;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TalkActivity;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Finds a place by name with the platform Geocoder and returns the chosen one to the write
 * screen as address, country code and coordinates. Leaving without a place returns the exit
 * marker as address.
 */
public class GroupPostMapActivity extends TalkActivity {

	private static final String TAG = GroupPostMapActivity.class.getSimpleName();
	/**
	 * Upper bound handed to getFromLocationName; the geocoder may return fewer, and the result
	 * header shows the real count.
	 */
	private static final int MAX_RESULTS = 10;

	private EditText mSearchEdit;
	private View mResultLayout;
	private TextView mResultText;
	private ListView mResultList;
	private ArrayAdapter<Address> mResultAdapter;
	private ImageView mMapView;
	private View mMarker;
	private TextView mMarkerText;
	/**
	 * Null until a result row is picked. A new search does not reset it, so an earlier pick can
	 * still be confirmed while fresh results are listed.
	 */
	private Address mPlace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_post_map_activity);
		findViewById(R.id.layout_title_bar).setBackgroundColor(getGroupColor());
		setStatusBarColor(getGroupColor());
		((TextView) findViewById(R.id.text_title_name)).setText(R.string.group_post_map_search);
		TextView left = (TextView) findViewById(R.id.btn_title_left);
		TextView right = (TextView) findViewById(R.id.btn_title_right);
		left.setText(R.string.btn_cancel);
		right.setText(R.string.group_post_map_position_add);
		left.setOnClickListener(this);
		right.setOnClickListener(this);

		mSearchEdit = (EditText) findViewById(R.id.group_post_map_search_edittext);
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
		findViewById(R.id.group_post_map_search_button).setOnClickListener(this);
		findViewById(R.id.searchResultButton).setOnClickListener(this);
		mResultLayout = findViewById(R.id.searchResultLayout);
		mResultText = (TextView) findViewById(R.id.searchResult);
		mMapView = (ImageView) findViewById(R.id.group_post_map);
		mMarker = findViewById(R.id.group_post_map_marker);
		mMarker.setOnClickListener(this);
		mMarkerText = (TextView) findViewById(R.id.group_post_map_marker_text);

		mResultList = (ListView) findViewById(R.id.searchResultListView);
		// Rows are bound by hand so each shows addressText rather than the Address's toString(); a
		// recycled convertView is reused instead of inflating again.
		mResultAdapter = new ArrayAdapter<Address>(this, R.layout.map_list_row) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView != null ? convertView
						: LayoutInflater.from(getContext()).inflate(R.layout.map_list_row, parent, false);
				((TextView) row.findViewById(R.id.tv_title)).setText(addressText(getItem(position)));
				return row;
			}
		};
		mResultList.setAdapter(mResultAdapter);
		mResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showPlace(mResultAdapter.getItem(position));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finishWithResult(null);
			break;
		// The title confirm button and a tap on the map marker take the same path, and both refuse
		// to finish until a place is picked.
		case R.id.btn_title_right:
		case R.id.group_post_map_marker:
			if (mPlace == null) {
				Util.showToast(this, R.string.group_post_map_no_info);
			} else {
				finishWithResult(mPlace);
			}
			break;
		case R.id.group_post_map_search_button:
			search();
			break;
		case R.id.searchResultButton:
			// Shows or hides the result list so the user can uncover the map and bring the list
			// back without searching again.
			mResultList.setVisibility(mResultList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finishWithResult(null);
	}

	private void search() {
		// Trimmed, so whitespace-only input counts as empty and never reaches the geocoder.
		final String text = mSearchEdit.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			Util.showToast(this, R.string.group_post_map_no_search);
			return;
		}
		Util.hideKeyboard(mSearchEdit);
		Util.ShowProgress(this);
		// Geocoder blocks on the network, so the lookup runs off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Address> found = null;
				// An IOException leaves found null, which showResults reports as a network error,
				// apart from an empty list meaning no match.
				try {
					found = new Geocoder(GroupPostMapActivity.this, Locale.getDefault()).getFromLocationName(text, MAX_RESULTS);
				} catch (IOException e) {
					Log.e(TAG, "geocoder failed: " + e);
				}
				final List<Address> result = found;
				// View changes must happen on the main thread; the progress indicator is hidden
				// here in every outcome, including a failed lookup.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Util.HideProgress();
						showResults(result);
					}
				});
			}
		}).start();
	}

	private void showResults(List<Address> result) {
		// Cleared first so an error or empty result never leaves the previous search's rows. The
		// header text and visibility change only on success, so after a failed search they may
		// still show an empty list.
		mResultAdapter.clear();
		if (result == null) {
			Util.showToast(this, R.string.group_post_map_network_error);
			return;
		}
		if (result.isEmpty()) {
			Util.showToast(this, R.string.group_post_map_no_result);
			return;
		}
		mResultAdapter.addAll(result);
		mResultText.setText(getString(R.string.group_post_map_search_result, result.size()));
		mResultLayout.setVisibility(View.VISIBLE);
		mResultList.setVisibility(View.VISIBLE);
	}

	private void showPlace(Address place) {
		mPlace = place;
		mResultList.setVisibility(View.GONE);
		mMarkerText.setText(addressText(place));
		mMarker.setVisibility(View.VISIBLE);
		// Latitude and longitude joined as "lat,lng" serve as both map center and marker position;
		// for example 37.5 and 127.0 give "37.5,127.0".
		String center = place.getLatitude() + "," + place.getLongitude();
		// The image loader fetches a fixed-size, fixed-zoom static map picture into mMapView; the
		// map offers no interaction beyond this image.
		ImageLoader.getInstance().displayImage("http://maps.googleapis.com/maps/api/staticmap?center=" + center
				+ "&size=640x400&maptype=roadmap&zoom=15&markers=" + center, mMapView);
	}

	/**
	 * Prefers the first address line and falls back to the feature name run through Util.checkNull
	 * when the Address has no line at index 0.
	 */
	private static String addressText(Address place) {
		String line = place.getAddressLine(0);
		return line != null ? line : Util.checkNull(place.getFeatureName());
	}

	/**
	 * A null place writes only the exit marker as address, with no country or coordinates, so the
	 * caller must check the address before reading the other extras.
	 */
	private void finishWithResult(Address place) {
		Intent data = new Intent();
		if (place == null) {
			data.putExtra("post_map_result_address", "post_map_result_exit");
		} else {
			data.putExtra("post_map_result_address", addressText(place));
			data.putExtra("post_map_result_country", place.getCountryCode());
			data.putExtra("post_map_result_lati", place.getLatitude());
			data.putExtra("post_map_result_longi", place.getLongitude());
		}
		// RESULT_OK is used even for cancel, so the result code alone never tells the caller that
		// nothing was chosen.
		setResult(RESULT_OK, data);
		finish();
	}
}
