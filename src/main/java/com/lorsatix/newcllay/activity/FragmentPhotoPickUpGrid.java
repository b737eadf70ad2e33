/*
 * Shows the images of the album chosen in the host PhotoPickUp activity as a three-column grid,
 * and lets the user toggle up to MAX_SELECT of them. initView gets the album from the host, feeds
 * its images to a GalleryAdapter, toggles selection on each tap, and once after the first layout
 * sets the item height to the column width. The host reads the picks through
 * getSelectedPickupList. An empty album list sends the host home instead of building the grid.
 */
package com.lorsatix.newcllay.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TalkActivity;
import com.lorsatix.newcllay.data.LocalImage;
import com.lorsatix.newcllay.data.Photo;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.listadapter.GalleryAdapter;
import com.lorsatix.newcllay.log.Config;
import com.lorsatix.newcllay.log.Log;

import java.util.ArrayList;

public class FragmentPhotoPickUpGrid extends Fragment{
	
	public static final String TAG = "FragmentPhotoPickUpGrid";
	public static final int COLUMNS_COUNT = 3;
	public static final int DEFAULT_MAX_SELECT = 10;// 기본 최대선택수.. 10 이다.

	private GalleryAdapter<LocalImage> mGalleryAdapter;
	private GridView mGridView;
	/**
	 * Returned directly by getSelectedPickupList, so the host sees the live selection.
	 */
	private ArrayList<LocalImage> mSelectPickUpList = new ArrayList<LocalImage>();
	
	/**
	 * Public and changeable, starting at 10; taps beyond this count add nothing.
	 */
	public int MAX_SELECT = DEFAULT_MAX_SELECT;

	public static FragmentPhotoPickUpGrid newInstance() {
		FragmentPhotoPickUpGrid f = new FragmentPhotoPickUpGrid();
		return f;
	}
	
	public ArrayList<LocalImage> getSelectedPickupList(){
		return mSelectPickUpList;
	}
	
	/**
	 * Compares by id rather than by reference, so another LocalImage object with the same id
	 * counts as selected.
	 */
	private boolean isContainPickup(LocalImage imageLocal){
		for(LocalImage image : mSelectPickUpList){
			if(image.id.equals(imageLocal.id))
				return true;
		}
		return false;
	}
	
	public void initView(View rootView){
		
		ArrayList<LocalImage> localIamgeList = null;

		// The cast requires the host activity to be a PhotoPickUp.
		ArrayList<Photo> list = ((PhotoPickUp)getActivity()).getPhotoList(); // 홀더 액티비티

		// When the list is null, localIamgeList stays null and the adapter is built with null.
		if ( list != null) {
			if (list.isEmpty()){
				((PhotoPickUp)getActivity()).GotoHome();
				return ;
			}
			// Takes the album at the position the host marks as selected.
			localIamgeList = list.get(((PhotoPickUp)getActivity()).getSelectedPhotoListPosition()).localIamgeList;

		}

		mGridView = ((GridView) rootView.findViewById(R.id.gallery_grid));
		mGridView.setNumColumns(COLUMNS_COUNT);// GridView 의 열 갯수

		mGalleryAdapter = new GalleryAdapter<LocalImage>(getActivity(),
				localIamgeList, 590082);
		mGridView.setAdapter(mGalleryAdapter);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				LocalImage imageLocal = (LocalImage) mGalleryAdapter.getItem(position);

				// A new image is added only below the limit, e.g. with 10 picked an 11th tap does
				// nothing. An already picked image is removed and unchecked even at the limit.
				if (!isContainPickup(imageLocal) && mSelectPickUpList.size() < MAX_SELECT) {
					mSelectPickUpList.add(imageLocal);
					mGalleryAdapter.CheckItem(view,position,true);
				} else if(isContainPickup(imageLocal)) {
					mSelectPickUpList.remove(imageLocal);
					mGalleryAdapter.CheckItem(view,position,false);
				}

				
			}
		});
		mGridView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						// Global layout fires many times; the isResize flag makes sure the height
						// is set only once.
						if (mGalleryAdapter.isResize() == false) {

							final int columnWidth = getColumnWidth(mGridView);
							mGalleryAdapter.setResize(true);
							mGalleryAdapter.setItemHeight(columnWidth);// 항목 높이를 열 너비에 맞춘다
						}
					}
				});
	
	}

	public GalleryAdapter<LocalImage> getGalleryAdapter(){
		return mGalleryAdapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Log.DEBUG) Log.d(TAG, "onCreate - create FragmentPhotoPickUpGrid fragment");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.picker_gallery,
				container, false);
		 
		// When no current group is set, the host loads temporary group info before the grid is
		// built.
		if(TalkData.getInstance().getCurrentGroup(getActivity()) == null){
			Log.w(TAG, "Current group is null.. ");
			if(getActivity() != null)
				((TalkActivity)getActivity()).loadTempGroupInfo();
		}
			
		
		initView(rootView);
		return rootView;
	}

	private int getColumnWidth(GridView gridView) {
		return Config.getColumnWidth(gridView);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
