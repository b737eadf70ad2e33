/*
 * Shows a picker list of photo albums, each row with a name, a count and a cover image read from
 * local storage. The adapter reads straight from the caller's list, which getData hands back, so
 * edits to that list show once notifyDataSetChanged is called. Every image goes through the shared
 * ImageLoader with the one set of options built in the constructor.
 */
package com.lorsatix.newcllay.listadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsatix.newcllay.FadeBitmapDisplayer;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.Photo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class PhotoPickUpAdapter extends BaseAdapter {

	public static final String TAG = PhotoPickUpAdapter.class.getSimpleName();
	public class ViewHolder {
		public TextView Name = null;
		public TextView Cnt = null;
		public ImageView Image = null;
	}

	private ArrayList<Photo> mPhotoList = null;
	private Context mContext = null;	
	private LayoutInflater mInflater = null;
	private DisplayImageOptions mOptions = null;
	
	public PhotoPickUpAdapter(Context context, ArrayList<Photo> source) {
		mContext = context;
		// The list is kept by reference, not copied.
		mPhotoList = source;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The photo drawable is shown while loading, for an empty URI and on failure.
		// resetViewBeforeLoading clears a recycled view first, and RGB_565 uses two bytes per
		// pixel instead of ARGB_8888's four.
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

	public ArrayList<Photo> getData() {
		return mPhotoList;
	}

	@Override
	public int getCount() {
		return mPhotoList.size();
	}

	@Override
	public Photo getItem(int index) {
		return mPhotoList.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		Photo photo = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.photo_pickup_list_item,
					parent, false);
			holder.Name = (TextView) convertView.findViewById(R.id.album_name);
			holder.Cnt = (TextView) convertView.findViewById(R.id.album_cnt);
			holder.Image = (ImageView) convertView.findViewById(R.id.imageView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		photo = mPhotoList.get(position); 
		holder.Name.setText(photo.name);
		// String.valueOf makes a numeric count display as digits rather than go to the
		// setText(int) resource overload.
		holder.Cnt.setText(String.valueOf(photo.cnt)); 
		Uri url = Uri.parse(photo.Url);
		ImageLoader.getInstance().displayImage("file://" + url.getPath(), holder.Image ,mOptions);
		return convertView;
	}

}
