/*
 * Lets the user pick one of the device's ringtones and hands the choice back to the caller.
 * onCreate reads title resource ids and the current ringtone URI from the starting intent.
 * initData then fills mRingtonList from the RingtoneManager cursor and preselects the row whose
 * URI matches. listAdapter draws each row from mRingtonList, bolding and checking the row at
 * mSelectedPosition. A row tap updates that position and mSelectedUri, redraws the list and
 * previews the sound, while Back or the left title text returns mSelectedUri as a RESULT_OK result
 * and finishes.
 */
package com.lorsatix.newcllay.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TalkActivity;
import com.lorsatix.newcllay.log.Log;

import java.util.ArrayList;

public class RingtonePickerActivity extends TalkActivity {

	private static final String TAG = "RingtonePickerActivity";

	/**
	 * Intent extra keys: the two title keys carry string resource ids, and -1 or an absent extra
	 * leaves that text empty. RINGTONE_URI_KEY carries the current URI on entry and the chosen URI
	 * in the result.
	 */
	public final static String ACTIVITY_TITLE_KEY = "activity_title_key";
	public final static String ACTIVITY_HOME_TITLE_KEY = "activity_home_title_key";
	public final static String RINGTONE_URI_KEY = "ringtone_uri_key";

	private View mTitleBarLayout;
	private TextView mTitleBarTitleName = null;
	private TextView mTitleBarLeftText = null;
	private ListView mlistView;

	private String mTitle = "";
	private String mHomeTitle = "";
	private String mSelectedUri;
	private listAdapter mListAdapter;
	/**
	 * -1 means no row is drawn as selected, which stays so when the incoming URI matches no listed
	 * ringtone.
	 */
	private int mSelectedPosition = -1;
	private ArrayList<ringtone> mRingtonList;
	/**
	 * The preview now playing, kept so it can be stopped before the next preview and in onDestroy.
	 */
	private Ringtone mRingtone;

	private void setInitDefaultTtitleBar() {
		mTitleBarLayout = findViewById(R.id.layout_title_bar);
		mTitleBarTitleName = (TextView)findViewById(R.id.text_title_name);
		mTitleBarLeftText = (TextView)findViewById(R.id.btn_title_left);
		mTitleBarLeftText.setVisibility(View.VISIBLE);	
		mTitleBarLeftText.setOnClickListener(mOnTitleBarListener);
	}

	/**
	 * Tapping the left title text returns the selection the same way Back does.
	 */
	private View.OnClickListener mOnTitleBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {		
			if(v.getId()== R.id.btn_title_left){
				setRingtoneUri();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(Log.DEBUG) Log.d(TAG, "onCreate ");

		Intent i = getIntent();
		if(i != null){
			int titleId = i.getIntExtra(ACTIVITY_TITLE_KEY, -1);
			int homeTitleId = i.getIntExtra(ACTIVITY_HOME_TITLE_KEY, -1);
			if (titleId != -1)
				mTitle = getString(titleId);
			if (homeTitleId != -1)
				mHomeTitle = getString(homeTitleId);
			
			mSelectedUri = i.getStringExtra(RINGTONE_URI_KEY);
			if (mSelectedUri == null)
				mSelectedUri = "";
		}
		// The layout must be set before the title bar and list views are looked up, and initData
		// needs mlistView, so these steps must stay in this order.
		setContentView(R.layout.listview_layout);
		setInitDefaultTtitleBar();
		mTitleBarLayout.setBackgroundColor(getGroupColor());
		setStatusBarColor(getGroupColor());
		mTitleBarTitleName.setText(mTitle);
		mTitleBarLeftText.setText(mHomeTitle);
		
	    mlistView = (ListView) findViewById(R.id.list);
	    mlistView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

	    initData();
	}

	@Override
	public void initData() {
		super.initData();

		mRingtonList = new ArrayList<ringtone>(); 
		RingtoneManager manager = new RingtoneManager(this);
		manager.setType(RingtoneManager.TYPE_RINGTONE);
		Cursor cursor = manager.getCursor();
		while(cursor.moveToNext()){			
			String title = cursor.getString(1);
			String uri = cursor.getString(2) + "/" + cursor.getString(0);
			ringtone r = new ringtone(title, uri);
			mRingtonList.add(r);
			if (mSelectedUri.equals(uri)) {
				mSelectedPosition = mRingtonList.indexOf(r);
			}
		}
		if(cursor!=null){
			cursor.close();
		}
		mListAdapter = new listAdapter(this);
		mlistView.setAdapter(mListAdapter);

		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the position and URI change here; notifyDataSetChanged makes getView redraw
				// the visible rows so the old check mark clears.
				mSelectedPosition = position;
				mSelectedUri = mRingtonList.get(position).uri;
				mListAdapter.notifyDataSetChanged();
				PlayOnce();
			}
		});
	}  

	protected void PlayOnce() {
		// Stopping the previous preview first keeps at most one preview sound playing.
		if (mRingtone != null) mRingtone.stop();
		Uri uri = Uri.parse(mSelectedUri);
		Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), uri);
		mRingtone = r;

		// null when the sound cannot be opened
		if (r != null) r.play();
	}
	
	@Override
	public void onBackPressed() {
		setRingtoneUri();
		super.onBackPressed();
	}
	
	/**
	 * If the user tapped nothing, mSelectedUri is still the incoming URI, so the caller gets back
	 * what it sent.
	 */
	public void setRingtoneUri() {
		Intent i = new Intent();
		i.putExtra(RINGTONE_URI_KEY, mSelectedUri);
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops any preview still playing so it does not keep sounding after the screen is gone.
		if (mRingtone != null) mRingtone.stop();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Holds a row's views in the row's tag so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public TextView name = null; 			
		public RadioButton check = null;
	}

	public class listAdapter extends BaseAdapter {		

		private Context mContext;
		private LayoutInflater mInflater;

		public listAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {		
			return mRingtonList.size();
		}

		@Override
		public Object getItem(int index) {
			return mRingtonList.get(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh;

			if (convertView==null) {
				vh = new ViewHolder();			
				convertView = mInflater.inflate(R.layout.ringtone_list_item, parent, false);
				vh.name = (TextView)convertView.findViewById(R.id.ring_name);
				vh.check = (RadioButton)convertView.findViewById(R.id.ring_check);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			ringtone r = (ringtone)mRingtonList.get(position);

			vh.name.setText(r.name);

			// Both branches must set the style and check state, because a recycled row may still
			// show the state of another position.
			if (mSelectedPosition == position) {
				vh.name.setTypeface(null, Typeface.BOLD);
				vh.check.setChecked(true);
			} else {
				vh.name.setTypeface(null, Typeface.NORMAL);
				vh.check.setChecked(false);
			}

			return convertView;
		}
	}

	/**
	 * One list entry: the cursor title shown in the row and the URI string that is returned and
	 * compared against mSelectedUri.
	 */
	public class ringtone {
		public String name;
		public String uri;
		private ringtone(String n, String u){
			name = n;
			uri = u;
		}
	}
}
