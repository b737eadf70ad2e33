/*
 * Builds the album list for the hosting PhotoPickUp activity. Before binding, it asks the activity
 * to load the image URIs, then shows the activity's photo list through PhotoPickUpAdapter. A tap
 * stores the album position on the activity and asks it to switch to the grid, so the fragment
 * keeps no state of its own.
 */
package com.lorsatix.newcllay.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.listadapter.PhotoPickUpAdapter;

/**
 * Album list of the PhotoPickUp host activity; tapping an album opens its image grid.
 */
public class FragmentPhotoPickUp extends Fragment {

	public static final String TAG = "FragmentPhotoPickUp";

	public static FragmentPhotoPickUp newInstance() {
		return new FragmentPhotoPickUp();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.photo_pick_up_list, container, false);
		// The cast fails unless the host activity is PhotoPickUp.
		final PhotoPickUp activity = (PhotoPickUp) getActivity(); // 홀더 액티비티
		// Runs every time the view is created, before the adapter reads the list.
		activity.LoadImageUri();

		ListView listView = (ListView) rootView.findViewById(R.id.listview);
		listView.setAdapter(new PhotoPickUpAdapter(activity, activity.getPhotoList()));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid reads the selected album, so it is set first.
				activity.setSelectedPhotoListPosition(position);
				activity.GotoGrid();
			}
		});
		return rootView;
	}
}
