/*
 * Shows which members have read a notice, identified by the push message id passed in the
 * launching intent. On each resume loadData clears both the adapter and TalkData's read-member
 * list, then asks the server for members with is_read "1". The success callback takes that list
 * back from TalkData, sorts it by real name and fills the adapter. A missing id ends the screen
 * right away, and the right title-bar text closes it.
 */
package com.lorsatix.newcllay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TalkActivity;
import com.lorsatix.newcllay.data.ChattMember;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.listadapter.ChattMemberListAdapter;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.net.ApiGetReadNoticeMember;
import com.lorsatix.newcllay.net.IServerResponseCallback;
import com.lorsatix.newcllay.net.ServerResult;
import com.lorsatix.newcllay.net.ServerTask;
import com.lorsatix.newcllay.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class NoticeReadMembeListActivity extends TalkActivity implements IServerResponseCallback {

    public static final String TAG = NoticeReadMembeListActivity.class.getSimpleName();

    private static Context mContext;
    private String mMessageId;
    private ArrayList<ChattMember> mReadMember;
    private ListView memberList;
    private ChattMemberListAdapter mNoticeReadMemberListAdapter;

    private static final String EXTRA_KEY_PUSH_MESSAGE_ID = "push_message_id";

    /**
     * Use this to open the screen, since onCreate finishes at once when the message id extra is
     * absent.
     */
    public static void startNoticeFromReadMember(final Context context, final String messageId) {
        Intent intent = new Intent(context, NoticeReadMembeListActivity.class);
        intent.putExtra(EXTRA_KEY_PUSH_MESSAGE_ID, messageId);
        context.startActivity(intent);
    }

    // Title Bar
    protected View mTitleBarLayout = null;
    protected TextView mTitleBarTitleName = null;
    protected Button mTitleBarLeftHomeButton = null;
    protected TextView mTitleBarRightText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // PUSH MESSAGE ID
        mMessageId = getIntent().getStringExtra(EXTRA_KEY_PUSH_MESSAGE_ID);
        // A null or empty id finishes before setContentView; Android then skips onResume, so
        // loadData never runs with the adapter unset.
        if(TextUtils.isEmpty(mMessageId)){
        	Log.e(TAG,"is not mMessageId");
        	finish();
        }else{
        	setTitleBarColorDefault();
        	
            setContentView(R.layout.chatt_zone_member_list_activity);
            
            mTitleBarLayout = findViewById(R.id.layout_title_bar);
            mTitleBarTitleName = (TextView) findViewById(R.id.text_title_name);
            mTitleBarLeftHomeButton = (Button) findViewById(R.id.btn_title_left_home);
            mTitleBarRightText = (TextView) findViewById(R.id.btn_title_right);
            
            // The home button is hidden and the right-hand text becomes a close label, handled by
            // mOnTitleBarListener.
            mTitleBarLeftHomeButton.setVisibility(View.GONE);
            mTitleBarRightText.setVisibility(View.VISIBLE);
            mTitleBarRightText.setOnClickListener(mOnTitleBarListener);
            
            mTitleBarLayout.setBackgroundColor(getGroupColor());
            setStatusBarColor(getGroupColor());
            
            mTitleBarTitleName.setText(R.string.chatt_zone_see_read_member);
            
             // View 초기화
            initView();
            mTitleBarRightText.setText(R.string.menu_close);
           
        }
    }

    private View.OnClickListener mOnTitleBarListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id==R.id.btn_title_right){
				finish();
			}
			
		}
	};
    
    @Override
    protected void onResume() {
    	super.onResume();
        // The read list is fetched again every time the screen comes back to the foreground, not
        // only on first creation.
        loadData();
    }

    @Override
    public void loadData() {
        // 목록을 초기화 한다.
        mNoticeReadMemberListAdapter.clear();
        TalkData.getInstance().getReadNoticeMember().clear();

        // 읽은 사람을 가져오기 위한 API 호출
        ApiGetReadNoticeMember api = new ApiGetReadNoticeMember(this);

        Map<String, String> Request = new HashMap<String, String>();
        Request.put("push_message_id", mMessageId); // push message id
        Request.put("is_read", "1"); // 1인경우 읽은 사람

        api.setRequest(Request);
        api.setCallback(this);
        TalkData.runOnForegroundThread(api);
        Util.ShowProgress(this);
    }

    private void initView() {
        mReadMember = new ArrayList<ChattMember>();
        memberList = (ListView) findViewById(R.id.chatt_zone_lv_memberlist);

        mNoticeReadMemberListAdapter = new ChattMemberListAdapter(this);
        mNoticeReadMemberListAdapter.setVisibleCheckBox(false);
        mNoticeReadMemberListAdapter.setShowbPhoto(true);
        memberList.setAdapter(mNoticeReadMemberListAdapter);
    }

    /**
     * Orders members by realName with String.compareTo, which is case-sensitive: "Zed" sorts
     * before "amy" because uppercase letters come first.
     */
    private static final Comparator<ChattMember> mChattMemberSort = new Comparator<ChattMember>() {
        @Override
        public int compare(ChattMember object1, ChattMember object2) {
            return object1.realName.compareTo(object2.realName);
        }
    };

    @Override
    public void onRequestSucceed(ServerTask parser, ServerResult result) {
        Util.HideProgress();
        if (parser.getApiId() == R.string.api_get_read_notice_member) {
            // 읽은 사람의 데이터를 가져와 리스트에 표시한다.
            mReadMember = TalkData.getInstance().getReadNoticeMember();
            Collections.sort(mReadMember, mChattMemberSort);

            mNoticeReadMemberListAdapter.addAll(mReadMember);
            mNoticeReadMemberListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestFailed(ServerTask parser, ServerResult result) {
        Util.HideProgress();
        // On failure the list stays empty from loadData and the server's message is shown as a
        // toast.
        Util.showToast(this, parser.getResponseMsg());
    }

	@Override
	public void onClick(View view) {
	}
}
