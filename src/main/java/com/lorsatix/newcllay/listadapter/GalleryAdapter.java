/*
 * Backs a photo grid in one of two modes fixed at construction. VIEW_GRID shows server Photo
 * thumbnails center-cropped. SELECT_GRID shows LocalImage files with a visible check box mirroring
 * each item's isChecked flag. Views are recycled through a ViewHolder stored as the row tag, and
 * every cell shares one layout-params object whose height setItemHeight can change. Images go
 * through the shared ImageLoader with one options set built in init, and thumbnail loads get a
 * listener that retries failures.
 */
package com.lorsatix.newcllay.listadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorsatix.newcllay.FadeBitmapDisplayer;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.LocalImage;
import com.lorsatix.newcllay.data.Photo;
import com.lorsatix.newcllay.net.ApiUrl;
import com.lorsatix.newcllay.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * T must match the mode: Photo items for VIEW_GRID and LocalImage items for SELECT_GRID, since
 * getView and CheckItem cast to those classes.
 */
public class GalleryAdapter<T> extends BaseAdapter {
	public static final String TAG = GalleryAdapter.class.getSimpleName();
	public static final int VIEW_GRID = 0x90101;
	public static final int SELECT_GRID = 0x90102;

	private LayoutInflater mInflater;
	private Context mContext;
	private RelativeLayout.LayoutParams mImageViewLayoutParams;
	private ArrayList<T> mPhotoList;
	/**
	 * Stays VIEW_GRID when the two-argument constructor is used.
	 */
	private int mListType = VIEW_GRID;
	/**
	 * Zero until setItemHeight is called; until then cells fill their parent in both directions.
	 */
	private int mItemHeight = 0;
	private boolean isResize = false;
	private DisplayImageOptions mOptions = null;

    public class ViewHolder {
        public ImageView Photo = null;
        public CheckBox cb = null;
    }
	

	public GalleryAdapter(Context context, ArrayList<T> photo){
		mContext = context;
		mPhotoList = photo;
		init();
	}

	public GalleryAdapter(Context context, ArrayList<T> photo, int type){
		mListType = type;
		mContext = context;
		mPhotoList = photo;
		init();
	}	
	
	/**
	 * Both constructors call this because it creates the inflater, default layout params and image
	 * options that getView needs. The same placeholder shows while loading, for an empty URI and
	 * on failure, and RGB_565 uses half the memory per pixel of ARGB_8888.
	 */
	public void init(){
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImageViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		mOptions = new DisplayImageOptions.Builder()
											.showImageOnLoading(R.drawable.photo)
											.showImageForEmptyUri(R.drawable.photo)
											.showImageOnFail(R.drawable.photo)
											.resetViewBeforeLoading(true)
											.cacheInMemory(true)
											.cacheOnDisk(true)
											.considerExifParams(true)
											.imageScaleType(ImageScaleType.EXACTLY)
											.bitmapConfig(Bitmap.Config.RGB_565)
											.displayer(new FadeBitmapDisplayer(300))
										    .build();
	}

	@Override
	public int getCount() {
		return mPhotoList.size();
	}

	@Override
	public T getItem(int item) {
		return mPhotoList.get(item);
	}

	@Override
	public long getItemId(int item) {
		return item;
	}
	
	/**
	 * The params are rebuilt and the grid redrawn only when the height actually changes. For
	 * example, setItemHeight(240) from 0 gives cells of MATCH_PARENT by 240 px, and a second call
	 * with 240 returns at once.
	 */
	public void setItemHeight(int height){
		if(mItemHeight == height){
			return;
		}
		mItemHeight = height;
		mImageViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
		notifyDataSetChanged();
	}
	

	/**
	 * The view must come from getView so its tag is a ViewHolder, and the adapter must be in
	 * SELECT_GRID mode so the item is a LocalImage. Both the box and the model flag are updated so
	 * that a later rebind draws the same state, and the box's resulting state is returned.
	 */
	public boolean CheckItem(View view, int position, boolean bChecked) {
		ViewHolder vh = (ViewHolder) view.getTag();
		vh.cb.setChecked(bChecked);
		((LocalImage)getItem(position)).isChecked = bChecked;
        return vh.cb.isChecked(); 
	}
	
	@SuppressWarnings("unchecked")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		
		if (convertView == null) {
			vh = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.gallery_item, parent, false);
			vh.Photo = (ImageView)convertView.findViewById(R.id.imageView);
			vh.cb = (CheckBox)convertView.findViewById(R.id.checkBox);
			convertView.setTag(vh);
			
			// The scale type is set only at inflation; because the mode never changes, recycled
			// views keep it.
			if(mListType==VIEW_GRID){		
				vh.Photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}		
		}else{
			vh = (ViewHolder)convertView.getTag();
		}


		// Applied on every bind so recycled cells pick up a height set after they were inflated.
		vh.Photo.setLayoutParams(mImageViewLayoutParams);
		
		
		if(mListType==SELECT_GRID) {
			vh.cb.setVisibility(View.VISIBLE);
			LocalImage photo = (LocalImage) getItem(position);
			vh.cb.setChecked(photo.isChecked);
			ImageLoader.getInstance().displayImage("file://" + photo.url, vh.Photo, mOptions);
		}else{
			Photo photo = (Photo) getItem(position);
			if(Util.isNull(photo.thumbnailUrl)) {
				// Clearing the tag makes a later bind with a real URL load it instead of being
				// skipped.
				vh.Photo.setTag(null);
				ImageLoader.getInstance().displayImage("", vh.Photo, mOptions);
			}else{
				String url = ApiUrl.getApiUrl(photo.thumbnailUrl);
				String urlTag = (String)vh.Photo.getTag();
				// Skip reloading when the view already shows this url
				if(urlTag == null || !url.equals(urlTag)) {
					vh.Photo.setTag(url);
					// Each request gets a new listener, so the retry budget is counted per load.
					ImageLoader.getInstance().displayImage(url, vh.Photo, mOptions, new ReTryImageLoadingListener());
				}
			}
		}

		
		return convertView;
    }
	
	// Retries a failed image load a limited number of times
	class ReTryImageLoadingListener implements ImageLoadingListener {
		
		/**
		 * The post-decrement lets failures one through three each start a retry and stops at the
		 * fourth, so a URL is tried at most four times in all.
		 */
		private int mTry = 3;
		public ReTryImageLoadingListener() {
		}
		@Override public void onLoadingCancelled(String line, View view) {
		}
		@Override public void onLoadingComplete(String line, View view, Bitmap bitmap) {
		}
		@Override public void onLoadingFailed(String line, View view, FailReason reason) {
			if(mTry-- > 0 && view != null) {
				// Passing itself back as the listener keeps the same counter falling across
				// retries.
				ImageLoader.getInstance().displayImage(line, (ImageView)view, mOptions, this);
			}
		}
		@Override public void onLoadingStarted(String line, View view) {
		}
	}
	
	public boolean isResize() {
		return isResize;
	}

	/**
	 * The flag is only stored and read back; nothing else in this adapter reads it.
	 */
	public void setResize(boolean isResize) {
		this.isResize = isResize;
	}
	
	/**
	 * Returns the adapter's own list field, so changes made through it show after
	 * notifyDataSetChanged.
	 */
	public ArrayList<T> getPhotoList(){
		return mPhotoList;
	}
}
