/*
 * Shows each attached file as one text row whose label joins original_file_name and file_ext. A
 * recycled convertView is reused, and the name view is looked up again on each bind.
 */
package com.lorsatix.newcllay.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.AttachFiles;

/**
 * Attachment rows of a detail screen. Rows take no click listeners of their own: the screen
 * reacts to the ListView item click, so the listener argument is not attached to any view.
 */
public class GroupPostDownloaderAdapter extends ArrayAdapter<AttachFiles> {

	public GroupPostDownloaderAdapter(Context context, View.OnClickListener clickListener) {
		super(context, R.layout.group_post_detail_downloader_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = LayoutInflater.from(getContext()).inflate(R.layout.group_post_detail_downloader_item, parent, false);
		}
		AttachFiles file = getItem(position);
		TextView name = (TextView) rowView.findViewById(R.id.group_post_detail_downloader_filename);
		// Plain concatenation, so file_ext must already contain any dot; for example "report" and
		// ".pdf" give "report.pdf", and a null part prints as "null".
		name.setText(file.original_file_name + file.file_ext);
		return rowView;
	}
}
