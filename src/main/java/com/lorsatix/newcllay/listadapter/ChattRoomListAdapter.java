/*
 * Renders a chat-room list that mixes section headers with room rows. getView looks up the Item at
 * the position. When isSection() is true it inflates a section layout showing the title. Otherwise
 * it casts the item to ChattRoom and fills a room row with the last message, time, unread badge,
 * member count, name and icon. Icons come through the shared ImageLoader, either from group_icon
 * via ApiUrl or from a bundled drawable chosen by room type.
 */
package com.lorsatix.newcllay.listadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.ChattRoom;
import com.lorsatix.newcllay.listadapter.item.Item;
import com.lorsatix.newcllay.listadapter.item.SectionItem;
import com.lorsatix.newcllay.net.ApiUrl;
import com.lorsatix.newcllay.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ChattRoomListAdapter extends ArrayAdapter<Item>{
    public static final String TAG = ChattRoomListAdapter.class.getSimpleName();
	private Context mContext = null;
	/**
	 * The same list handed to the ArrayAdapter superclass, so getView reads exactly the items the
	 * adapter counts.
	 */
	private ArrayList<Item> items;
	private LayoutInflater vi;
	
	public ChattRoomListAdapter(Context context, ArrayList<Item> items) {
		// The resource id 0 is passed because getView inflates its own layouts and never uses
		// ArrayAdapter's default row.
		super(context, 0, items);
		mContext = context;
		this.items = items;
		vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		Item i = items.get(position);
		        
		// A null entry skips all inflation and returns convertView unchanged, which may itself be
		// null.
		if (i != null) {
			// Section and room rows use different layouts, and each row is inflated anew here, so
			// the returned view always matches the item's kind whatever convertView held.
			if(i.isSection()){
				SectionItem si = (SectionItem)i;
				v = vi.inflate(R.layout.chatt_room_list_section, null);

				TextView sectionView = (TextView) v.findViewById(R.id.list_item_section_text);
				sectionView.setText(si.getTitle());
			}else{
				ChattRoom room = (ChattRoom)i;
				v = vi.inflate(R.layout.chatt_room_list_item, null);
				
				final ImageView mProfileImageView = (ImageView) v.findViewById(R.id.room_list_thumbnail);
				final TextView mRoomName = (TextView) v.findViewById(R.id.room_list_room_name);
				TextView mBodyView = (TextView) v.findViewById(R.id.room_list_body);
				Util.setTextFontSize(mContext, mBodyView);
				final TextView mLastTime = (TextView) v.findViewById(R.id.room_list_last_date);
				TextView mPeoPleCount = (TextView) v.findViewById(R.id.room_list_count);
				View roomListCount = (View) v.findViewById(R.id.room_list_count_layout);
				TextView mNewChattCount = (TextView) v.findViewById(R.id.room_list_new_count);
		
				if(mRoomName != null) {
					mBodyView.setText(room.last_content);
				    // Room type 20 hides the member-count block; every other type shows it.
				    if(room.chatt_room_type == 20){
				    	roomListCount.setVisibility(View.GONE);
					}else{
						roomListCount.setVisibility(View.VISIBLE);
					}
					
					// Body and time are cleared first and refilled only when last_time is
					// non-empty, so a room without a last time shows neither text.
					mBodyView.setText("");
					mLastTime.setText("");
					
					if(!TextUtils.isEmpty(room.last_time)) {
						mBodyView.setText(room.last_content);			
					}
					
					if(!TextUtils.isEmpty(room.last_time)) {
						mLastTime.setText(room.last_time);			
					}
					
					// At zero the badge is INVISIBLE rather than GONE, so it keeps its space in
					// the row.
					if(room.unread_count > 0){
                        mNewChattCount.setVisibility(View.VISIBLE);					
                        mNewChattCount.setText(Util.getCheckCount(room.unread_count));
					}else{
					    mNewChattCount.setVisibility(View.INVISIBLE);
					}
	
					final String roomName = Util.getTrimmedRoomName(mContext, room.chatt_room_name);
					mRoomName.setText(roomName);					
					
					mPeoPleCount.setText(room.join_cnt+"");
					
					if(room == null || Util.isNull(room.group_icon) || mProfileImageView == null || mProfileImageView.equals("null")) {
					    // No room icon: fall back to a built-in icon per room type
					    switch(room.chatt_room_type){
                        case 10:
                        	ImageLoader.getInstance().displayImage("drawable://" + R.drawable.profile_group, mProfileImageView);
                        	break;
                        case 20:
                        	ImageLoader.getInstance().displayImage("drawable://" + R.drawable.profile_one, mProfileImageView);
                        	break;
                        case 30:
                        	ImageLoader.getInstance().displayImage("drawable://" + R.drawable.profile_multi, mProfileImageView);
                        	break;
                        default:
                        	ImageLoader.getInstance().displayImage("", mProfileImageView);
                        }
					}else{
						// Here group_icon is turned into the request URL by ApiUrl.getApiUrl
						// before loading.
						ImageLoader.getInstance().displayImage(ApiUrl.getApiUrl(room.group_icon), mProfileImageView);
					}
				}	
			}
		}
		return v;
	}
}
