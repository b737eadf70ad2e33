/*
 * Backs a list of Group entries in one of two modes fixed by the constructor's listType. Main-grid
 * mode draws each group as a two-tone tile with a bundled or server-loaded icon, plus a badge when
 * TalkData reports unread posts. In that mode the constructor fills missing colors and icons at
 * random. Alarm-list mode shows each group's name with a comma-joined summary of its alarm
 * settings built from string resources. Views are recycled through a ViewHolder kept as the row
 * tag, and both layout and binding in getView branch on the same mode.
 */
package com.lorsatix.newcllay.listadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.Group;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.net.ApiUrl;
import com.lorsatix.newcllay.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class GroupAdapter extends BaseAdapter {
	public static final String TAG = GroupAdapter.class.getSimpleName();
	public static final int GROUP_TYPE_MAIN_GRID = 0x90101;
	public static final int GROUP_TYPE_ALARM_LIST = 0x90102;
	
	private Context mContext = null;
	private ArrayList<Group> mGroupList;
	private LayoutInflater mInflater;
	private int mListType = GROUP_TYPE_MAIN_GRID;
	private String mNewAlarmSubText = null;
	private String[] mNewCommentAlarmSubList = null;
	private String[] mNewChatAlarmSubList = null;
	private int[] mColorList = null;
	private int[] mIconList = null;
	private DisplayImageOptions mOptions = null;
	private TalkData mTalkData = TalkData.getInstance();
	
    public class ViewHolder {
        public String groupId = null;
	    public TextView groupName = null;
	    public TextView alarmText = null;
	    public ImageView groupImageView = null;
	    public ImageView TopIV = null;
	    public GradientDrawable iconTop= null;
	    public GradientDrawable iconBottom = null;
	    public TextView badgeNewText = null;
	}
	
	public GroupAdapter(Context context, int listType, ArrayList<Group> group){
		mContext = context;
		mGroupList = group;

		mListType = listType;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Only the chosen mode's resources are loaded: alarm strings for the alarm list, and
		// color, icon and image-option tables for the grid. Each getView branch relies on its own
		// set being non-null.
		if(mListType == GROUP_TYPE_ALARM_LIST){
			mNewAlarmSubText = mContext.getString(R.string.group_alarm_new_on_sub);
			mNewCommentAlarmSubList = mContext.getResources().getStringArray(R.array.group_alarm_comment_sub_list);
			mNewChatAlarmSubList = mContext.getResources().getStringArray(R.array.group_alarm_chat_sub_list);
		}else if(mListType == GROUP_TYPE_MAIN_GRID){
			mColorList = Util.getColorList(context);
			mIconList = Util.getGroupIconList();
			// Runs after the color and icon tables exist, because it sizes its random picks from
			// them. A list supplied later through setGroupList does not pass through it.
			SetRandomGroupColor();
			int corner = mContext.getResources().getDimensionPixelSize(R.dimen.group_icon_corner);
			// A rounded-corner displayer is sized from group_icon_corner, and the previous image
			// stays while loading since resetViewBeforeLoading is false.
			mOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.uni_background)
			.showImageForEmptyUri(R.drawable.uni_background)
			.showImageOnFail(R.drawable.photo)
			.resetViewBeforeLoading(false)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(corner)).build();
		}
	}
	
	
	
	public void setGroupList(ArrayList<Group> GroupList){
		// Only the reference is replaced; observers are not notified, so a redraw waits for
		// notifyDataSetChanged.
		mGroupList = GroupList;
	}

	@Override
	public int getCount() {
		return mGroupList.size();
	}

	@Override
	public Group getItem(int item) {
		return mGroupList.get(item);
	}

	@Override
	public long getItemId(int item) {
		// The position doubles as the id, so ids do not follow a group when the list changes.
		return item;
	}

	

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder vh = null;
		if (convertView == null) {
		    vh = new ViewHolder(); 
		    
			// Inflation follows the mode, so a recycled view already has the layout and holder
			// fields that the binding switch below reads.
			switch(mListType){
			case GROUP_TYPE_MAIN_GRID:
			    convertView = mInflater.inflate(R.layout.group_icon_item, parent, false);
			    vh.groupImageView = (ImageView)convertView.findViewById(R.id.group_image);
				vh.groupName = (TextView)convertView.findViewById(R.id.group_name);
				vh.TopIV = (ImageView)convertView.findViewById(R.id.icon_image);
				// The tile halves are GradientDrawables taken from the layout, and their colors
				// are set on every bind.
				vh.iconTop = (GradientDrawable)((ImageView)convertView.findViewById(R.id.icon_top)).getDrawable();
				vh.iconBottom = (GradientDrawable)((ImageView)convertView.findViewById(R.id.icon_bottom)).getDrawable();
				vh.badgeNewText = (TextView)convertView.findViewById(R.id.group_new_bagde);
				break;
			case GROUP_TYPE_ALARM_LIST:
			    convertView = mInflater.inflate(R.layout.group_alarm_list_item, parent, false);
				vh.groupName = (TextView)convertView.findViewById(R.id.group_name);
				vh.alarmText = (TextView)convertView.findViewById(R.id.alarm_text);
				break;
			}
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder)convertView.getTag();
		}

		Group group = getItem(position);
		
		switch(mListType){
		case GROUP_TYPE_MAIN_GRID:
		    vh.groupId = group.IdToString();
		    vh.groupName.setText(group.name);
		    vh.groupImageView.setVisibility(View.VISIBLE);
		    vh.TopIV.setVisibility(View.GONE);
		    // The top half is reset to light grey on each bind, because a custom-icon bind makes
		    // it transparent and a recycled view would otherwise keep that.
		    vh.iconTop.setColor(Color.parseColor("#dcdcdc"));
			// A lowerColorId of 2 through 13 picks mColorList[id-1], so 5 gives index 4. Values of
			// 1 or less and values above 13 all use index 0.
			if(group != null && group.lowerColorId > 1) {
				if(group.lowerColorId > 13){
			        vh.iconBottom.setColor(mColorList[0]);
				}else{
				    vh.iconBottom.setColor(mColorList[group.lowerColorId-1]);
				}
			}else{
				vh.iconBottom.setColor(mColorList[0]);
			}
			
			// Ids 1 through the icon count pick a bundled icon, and 0 switches to a server image
			// in the overlay view. Any other value leaves the image view with the resource it
			// already had.
			if(group.iconId > 0 && group.iconId <= mIconList.length){
				vh.groupImageView.setImageResource(mIconList[group.iconId-1]);
			}else if(group.iconId == 0){
				// Custom group icon loaded from the server
				vh.groupImageView.setVisibility(View.INVISIBLE);
				vh.iconTop.setColor(mContext.getResources().getColor(R.color.TRANSPARENT));
				vh.TopIV.setVisibility(View.VISIBLE);
				// An empty iconUrl shows the bundled photo drawable; otherwise the server image
				// loads with retries.
				if(Util.isNull(group.iconUrl))
					ImageLoader.getInstance().displayImage("drawable://" + R.drawable.photo, vh.TopIV, mOptions);
				else
					ImageLoader.getInstance().displayImage(ApiUrl.getApiUrl(group.iconUrl), vh.TopIV, mOptions, new ReTryImageLoadingListener());
			}
			{
        	  	// Only the badge's visibility changes; its text stays as the layout sets it.
        	  	int count = mTalkData.getPosttUnread(group.IdToString());
            	if(count > 0) {
                    vh.badgeNewText.setVisibility(View.VISIBLE);

            	}else{
                    vh.badgeNewText.setVisibility(View.GONE);
            	}
			}
			break;
		case GROUP_TYPE_ALARM_LIST:
		    vh.groupName.setText(group.name);
		    boolean nFlag = false;
		    String text = "";
		    // Each non-zero setting appends a phrase, and nFlag records that a phrase is already
		    // there so a comma separator comes first. For newAlarm 1, commentAlarm 2 and chatAlarm
		    // 0, the text is the new-alarm phrase, a comma, then the second comment phrase.
		    switch(group.newAlarm){
		    case 0:
		    default:
		    	break;
		    case 1:
		    	text = mNewAlarmSubText;
		    	nFlag = true;
		    	break;
		    }
		    switch(group.commentAlarm){
		    case 0:
		    default:
		    	break;
		    case 1:
		    case 2:
		    	if(nFlag){
		    		text += ", ";
		    	}
		    	// commentAlarm 1 or 2 selects entry 0 or 1 of the comment array, so that array
		    	// needs at least two entries; the chat array below is indexed the same way.
		    	text += mNewCommentAlarmSubList[group.commentAlarm - 1];
		    	nFlag = true;
		    	break;
		    }
		    switch(group.chatAlarm){
		    case 0:
		    default:
		    	break;
		    case 1:
		    case 2:
		    	if(nFlag){
		    		text += ", ";
		    	}
		    	text += mNewChatAlarmSubList[group.chatAlarm - 1];
		    	break;
		    }
		    vh.alarmText.setText(text);
			break;
		}
		
        return convertView;
    }
	
	/**
	 * Math.random() times Max lies from 0 up to but below Max, so the cast plus one gives 1
	 * through Max; with 13 colors, a missing color id becomes 1 to 13. Only the sentinels are
	 * replaced, -1 for colors and -2 for icons, and the picks are written onto the Group objects
	 * so later binds reuse them.
	 */
	public void SetRandomGroupColor(){
		int MaxColor = mColorList.length;
		int MaxIcon  = mIconList.length;
		int cnt = mGroupList.size();
		for (int i = 0; i < cnt; i++) {
			Group group = (Group) mGroupList.get(i);
			if (group.upperColorId == -1) {
			    group.upperColorId = (int) (Math.random() * MaxColor) + 1;
			}
			if (group.lowerColorId == -1) {
			    group.lowerColorId = (int) (Math.random() * MaxColor) + 1;
			}	
			if (group.iconId == -2) {
				group.iconId  = (int) (Math.random() * MaxIcon) + 1;
			}
		}
	}
	
	// Retries a failed image load a limited number of times
	class ReTryImageLoadingListener implements ImageLoadingListener {
		/**
		 * Failures one through three each retry through the same listener, and the fourth stops,
		 * giving at most four attempts. The retries use the grid-mode mOptions.
		 */
		private int mTry = 3;

		public ReTryImageLoadingListener() {
		}

		@Override
		public void onLoadingCancelled(String line, View view) {
		}

		@Override
		public void onLoadingComplete(String line, View view, Bitmap bitmap) {
		}

		@Override
		public void onLoadingFailed(String line, View view, FailReason reason) {
			if (mTry-- > 0 && view != null) {
				ImageLoader.getInstance().displayImage(line, (ImageView) view,
						mOptions, this);
			}
		}

		@Override
		public void onLoadingStarted(String line, View view) {
		}
	}
}
