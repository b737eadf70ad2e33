/*
 * Fills one grid cell per AttachFiles with the image at its temp_url, using a photo placeholder,
 * memory caching and EXIF orientation. The click listener is attached once when a cell is
 * inflated. The position tag is rewritten on every bind, so the screen's click handler always gets
 * the current index.
 */
package com.lorsatix.newcllay.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.AttachFiles;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Photo grid of the write screen. Each cell shows the photo's temp_url and carries its index as
 * tag for the screen's click listener.
 */
public class GroupPostWritePhotoAdapter extends ArrayAdapter<AttachFiles> {

	private View.OnClickListener mOnClickListener;
	private DisplayImageOptions mOptions;

	public GroupPostWritePhotoAdapter(Context context, View.OnClickListener clickListener) {
		super(context, R.layout.group_post_write_photo_item);
		mOnClickListener = clickListener;
		// No disk caching is asked for here; considerExifParams lets the loader apply the
		// picture's EXIF orientation.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.photo)
				.showImageForEmptyUri(R.drawable.photo)
				.showImageOnFail(R.drawable.photo)
				.cacheInMemory(true).considerExifParams(true).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = LayoutInflater.from(getContext()).inflate(R.layout.group_post_write_photo_item, parent, false);
			rowView.findViewById(R.id.group_post_write_photo_view).setOnClickListener(mOnClickListener);
		}
		ImageView photo = (ImageView) rowView.findViewById(R.id.group_post_write_photo_view);
		photo.setTag(Integer.valueOf(position));
		String url = getItem(position).temp_url;
		// Picked files may come as plain paths, which the image loader needs as file:// URIs.
		if (url.startsWith("/")) {
			url = "file://" + url;
		}
		ImageLoader.getInstance().displayImage(url, photo, mOptions);
		return rowView;
	}
}
