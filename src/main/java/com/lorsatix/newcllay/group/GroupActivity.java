package com.lorsatix.newcllay.group;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.OnTitleBarActionListener;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.ShowViewState;
import com.lorsatix.newcllay.TTTalkApplication;
import com.lorsatix.newcllay.TalkActivity;
import com.lorsatix.newcllay.chatt.ChattRoomState;
import com.lorsatix.newcllay.chatt.FragmentGroupChatt;
import com.lorsatix.newcllay.data.Group;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.net.ApiGetPostNewsCount;
import com.lorsatix.newcllay.net.IServerResponseCallback;
import com.lorsatix.newcllay.net.ServerResult;
import com.lorsatix.newcllay.net.ServerTask;
import com.lorsatix.newcllay.setting.GroupAlarmDetailActivity;
import com.lorsatix.newcllay.util.Util;
import com.lorsatix.newcllay.view.slidingtab.SlidingTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 그룹에 대한 기본 액티비티
 */
public class GroupActivity extends TalkActivity implements IServerResponseCallback {
    
    public final static String TAG = "GroupActivity";
    
    // 내부적으로 사용하는 액션 값들
    public static final String EXTRA_CHANGE_SCREEN = "com.lorsatix.newcllay.extra.CHANGE_SCREEN";
    
    
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private Context mContext = null;
    
    // 타이틀 바
    private View mTitleBarLayout = null;
    private TextView mTitleNameText = null;
    private Button mTitleLeftHomeButton = null;
    private Button mTitleRightSearchButton = null;   // 검색
    private Button mTitleRightMoreButton = null;   // 추가
    private Button mTitleRightSettingButton = null;  // 세팅
    private Group mGroup;
    
    private ImageView mAlertCountIcon = null;
    private ImageView mPostCountIcon = null; 

    
    // 탭화면을 구성하는 데이터 리스트
    private List<PagerItem> mTabs = new ArrayList<PagerItem>();

    // 탭의 전체 개수
    public final static int PAGE_COUNT = 5;
    
    /** 그룹내 공지사항 Fragment 의 페이지 번호 */
    public final static int PAGE_GROUP_NOTICE  = 0;
    /** 그룹내 게시판 Fragment 의 페이지 번호 */
    public final static int PAGE_GROUP_POST   = 1;
    /** 그룹내 포토 Fragment 의 페이지 번호 */
    public final static int PAGE_GROUP_PHOTO   = 2;
    /** 그룹내 채팅 Fragment 의 페이지 번호 */
    public final static int PAGE_GROUP_CHAT   = 3;
    /** 그룹내 멤버 Fragment 의 페이지 번호 */
    public final static int PAGE_GROUP_MEMBER  = 4;
    
    
    /**
     * 그룹 액티비티를 게시판 탭으로 띄운다. 이미 최상위에 있으면 새로 만들지 않는다.
     *
     * @param context Context
     */
    public static void startFromNotificationToPost(Context context) {
        Intent intent = new Intent(context, GroupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_CHANGE_SCREEN, PAGE_GROUP_POST);
        context.startActivity(intent);
    }
    
    /**
     * 그룹 액티비티를 공지사항 탭으로 띄운다. 이미 최상위에 있으면 새로 만들지 않는다.
     *
     * @param context Context
     */
    public static void startFromNotificationToAlert(Context context) {
        Intent intent = new Intent(context, GroupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_CHANGE_SCREEN, PAGE_GROUP_NOTICE);
        context.startActivity(intent);
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate - create GroupActivity");
        super.onCreate(savedInstanceState);
        
        mContext = this;
        setTitleBarColorDefault();
        setContentView(R.layout.group_activity);
        
        

        int changeView = getIntent().getIntExtra(EXTRA_CHANGE_SCREEN, 0);
        
        mTitleBarLayout = (View)findViewById(R.id.layout_title_bar);
        mTitleNameText  = (TextView)findViewById(R.id.text_title_name);
        mTitleLeftHomeButton = (Button)findViewById(R.id.btn_title_left_home);
        mTitleRightSearchButton = (Button)findViewById(R.id.btn_title_right_search);
        mTitleRightMoreButton = (Button)findViewById(R.id.btn_title_right_more);
        mTitleRightSettingButton = (Button)findViewById(R.id.btn_title_right_setting);
        mAlertCountIcon = (ImageView)findViewById(R.id.group_alert_count_icon);
        mPostCountIcon = (ImageView)findViewById(R.id.group_post_count_icon); 
        
        mTitleLeftHomeButton.setVisibility(View.VISIBLE);
        mTitleRightSearchButton.setVisibility(View.VISIBLE);
        mTitleRightMoreButton.setVisibility(View.GONE);
        mTitleRightSettingButton.setVisibility(View.VISIBLE);
        
        mTitleLeftHomeButton.setOnClickListener(mOnTitleClickListener);
        mTitleRightSearchButton.setOnClickListener(mOnTitleClickListener);
        mTitleRightMoreButton.setOnClickListener(mOnTitleClickListener);
        mTitleRightSettingButton.setOnClickListener(mOnTitleClickListener);
        
        setGroupTitleBar();
        
        // 탭 이름과 클릭 후 백그라운드 색상 설정
        Locale l = Locale.getDefault();
        mTabs.add(new PagerItem(PAGE_GROUP_NOTICE, getString(R.string.group_tab_notice).toUpperCase(l), getGroupColor(), Color.WHITE));
        mTabs.add(new PagerItem(PAGE_GROUP_POST, getString(R.string.group_tab_board).toUpperCase(l), getGroupColor(), Color.WHITE));
        mTabs.add(new PagerItem(PAGE_GROUP_PHOTO, getString(R.string.group_tab_photo).toUpperCase(l), getGroupColor(), Color.WHITE));
        mTabs.add(new PagerItem(PAGE_GROUP_CHAT, getString(R.string.group_tab_chat).toUpperCase(l), getGroupColor(), Color.WHITE));
        mTabs.add(new PagerItem(PAGE_GROUP_MEMBER, getString(R.string.group_tab_member).toUpperCase(l), getGroupColor(), Color.WHITE));
        
        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), mTabs);
        
        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setOffscreenPageLimit(PAGE_COUNT -2);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.setCurrentItem(0);
        
        ShowViewState stateInstance = ShowViewState.getInstance();
        stateInstance.setPostListActive("20",String.valueOf(AppData.getCurrentGroupId(this)),true);
        
        SlidingTabLayout mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.tabs);
        mSlidingTabLayout.setBackgroundColor(Color.WHITE);
        mSlidingTabLayout.setViewPager(mViewPager);
        
        mSlidingTabLayout.setOnPageChangeListener(mOnPageChangeListener);
        
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            
            @Override
            public int getIndicatorColor(int position) {
                return mTabs.get(position).getIndicatorColor();
            }
            
            @Override
            public int getDividerColor(int position) {
                return mTabs.get(position).getDividerColor();
            }
        });
        
        
        mViewPager.setCurrentItem(changeView);
    }

    // SINGLE_TOP 로 다시 띄워지면 요청한 탭으로 옮긴다.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mViewPager.setCurrentItem(intent.getIntExtra(EXTRA_CHANGE_SCREEN, 0));
    }

    
    /**
     * 그룹 타이틀 바에 그룹명을 설정한다.
     */
    public void setGroupTitleBar() {
        Log.d(TAG, "setGroupTitleBar");

        mGroup = TalkData.getInstance().getCurrentGroup(this);
        if (mGroup != null) {
            Util.getColorList(this);
            
            if (mGroup != null && mGroup.lowerColorId > 1) {
                if (mGroup.lowerColorId > 13) { 
                    GROUP_COLOR = Util.getColorList(this)[0];
                } else {
                    GROUP_COLOR = Util.getColorList(this)[mGroup.lowerColorId - 1];
                }
            }

            mTitleBarLayout.setBackgroundColor(GROUP_COLOR);
            setStatusBarColor(GROUP_COLOR);
            mTitleNameText.setText(mGroup.name);
            
            getIntent().putExtra("extra_key_group_id", mGroup.id);
            AppData.setCurrentGroupId(this, mGroup.id);
            AppData.setCurrentGroupName(this, mGroup.name);
            AppData.setCurrentGroupColor(this, mGroup.lowerColorId);
            setStatusBarColor(GROUP_COLOR);
        }
    }

    
    public int getCurrentFragmentPage() {
        return mViewPager.getCurrentItem();
    }
    
    
    /**
     * 그룹에서 보여주는 화면에 해당하는 Fragment 를 구분하기 위해서 사용한다.
     */
    private class PagerItem {
        private final CharSequence mTitle;
        private final int mPosition;
        private final int mIndicatorColor;
        private final int mDividerColor;
        private Fragment[] mListFragments;

        public PagerItem(int position, CharSequence title, int indicatorColor, int dividerColor) {
           mTitle = title;
           mPosition = position;
           mIndicatorColor = indicatorColor;
           mDividerColor = dividerColor;
           mListFragments = new Fragment[PAGE_COUNT];
           mListFragments[PAGE_GROUP_NOTICE] = GroupPostFragment.newInstance(590594);
           mListFragments[PAGE_GROUP_POST] = GroupPostFragment.newInstance(590593);
           mListFragments[PAGE_GROUP_PHOTO] = FragmentGroupGallery.newInstance();
           mListFragments[PAGE_GROUP_CHAT] = FragmentGroupChatt.newInstance();
           mListFragments[PAGE_GROUP_MEMBER]= FragmentGroupMember.newInstance();
        }

        /**
         * Return the {@link android.support.v4.app.Fragment} to be displayed.
         */
        public Fragment createFragment() {
            if (Log.DEBUG) {
                Log.d(TAG, "createFragment - mPosition=" + mPosition);
            }
            return mListFragments[mPosition];
        }

        public CharSequence getTitle() {
            return mTitle;
        }

        public int getIndicatorColor() {
           return mIndicatorColor;
        }

        public int getDividerColor() {
           return mDividerColor;
        }
     }
    
    
    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

    private List<PagerItem> mTabs;
    
    public SectionsPagerAdapter(FragmentManager fm, List<PagerItem> tabs) {
        super(fm);
        mTabs = tabs;
    }

        @Override
        public Fragment getItem(int position) {
            if (Log.DEBUG) {
                Log.d(TAG, "getItem - position=" + position);
            }

            return mTabs.get(position).createFragment();
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position).getTitle();
        }
  }

  
    /**
     * 그룹 타이틀 바에서 사용될 온 클릭 처리 리스너
     */
    private View.OnClickListener mOnTitleClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_title_left_home:
                finish();
                break;
            case R.id.btn_title_right_search:
                int position = mViewPager.getCurrentItem();
                OnTitleBarActionListener titleBarActionListener = (OnTitleBarActionListener) mSectionsPagerAdapter
                        .getItem(position);
                if (titleBarActionListener != null) {
                    titleBarActionListener.onTitleBarItemSelected(GroupActivity.this,
                            0);
                }
                break;
            case R.id.btn_title_right_more:
                int currentPosition = mViewPager.getCurrentItem();
                OnTitleBarActionListener titleBarActionListener2 = (OnTitleBarActionListener) mSectionsPagerAdapter.getItem(currentPosition);
                if (titleBarActionListener2 != null) {
                    titleBarActionListener2.onTitleBarItemSelected(GroupActivity.this, 1);
                }
                break;
                
            case R.id.btn_title_right_setting:
                Group  group = TalkData.getInstance().getCurrentGroup(GroupActivity.this);
                Bundle bundlet = new Bundle();
                bundlet.putInt("EXTRA_KEY_mode_on_start", 9646594);
                bundlet.putInt("extra_key_group_id", group.id);
                
                Util.GoToActivity(GroupActivity.this, GroupAlarmDetailActivity.class, bundlet);  
                break;
            default:
                break;
            }
        }
    };
  
    /**
     * ViewPage 의 화면 전환을 리스너
     * = Fragment 들간의 전환 설정
     */
  private ViewPager.SimpleOnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
    
      
      @Override
     public void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);
     }
      
      @Override
     public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
     }
      
      @Override
     public void onPageSelected(int position) {
        setShowViewStateActive(position);
        setChattRoomStateActive(position);
        
        View v = findViewById(R.id.chatt_zone_et_message);
        if (v != null && v.getVisibility() == View.VISIBLE) {
            Util.hideKeyboard(v);
        }
        
        switch (position) {
        case PAGE_GROUP_NOTICE:
            mTitleRightSearchButton.setVisibility(View.VISIBLE);
            mTitleRightMoreButton.setVisibility(View.GONE);
            
            GroupPostFragment notiListFragment = (GroupPostFragment)mSectionsPagerAdapter.getItem(position);
            if (notiListFragment != null) {
                notiListFragment.notifyDataSetChanged(); 
            }
            break;
            
        case PAGE_GROUP_POST:
            mTitleRightSearchButton.setVisibility(View.VISIBLE);
            mTitleRightMoreButton.setVisibility(View.GONE);
            break;
            
        case PAGE_GROUP_PHOTO:
            mTitleRightSearchButton.setVisibility(View.GONE);
            mTitleRightMoreButton.setVisibility(View.GONE);
            
            if (TalkData.getInstance().getPhotoList().isEmpty()) {
                FragmentGroupGallery fragmentGroupGallery = (FragmentGroupGallery)mSectionsPagerAdapter.getItem(position);
                if (fragmentGroupGallery != null) {
                    fragmentGroupGallery.resetLoadPhotoList();
                }
            }
            break;
            
        case PAGE_GROUP_CHAT:
            mTitleRightSearchButton.setVisibility(View.GONE);
            mTitleRightMoreButton.setVisibility(View.VISIBLE);
            
            FragmentGroupChatt fragmentGroupChatt = (FragmentGroupChatt)mSectionsPagerAdapter.getItem(position);
            if (fragmentGroupChatt != null) {
                fragmentGroupChatt.initData(); 
            }
            break;
            
        case PAGE_GROUP_MEMBER:
            mTitleRightSearchButton.setVisibility(View.GONE);
            mTitleRightMoreButton.setVisibility(View.GONE);
            
            break;

        default:
            break;
        }
    }
  };




    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onContentChanged() {
        super.onContentChanged();

    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.w(TAG, "onLowMemory");
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Log.d(TAG, "onPostCreate");
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.w(TAG, "onTrimMemory - level=" + level);
    }


    @Override
    protected void onResume() {
        setChattRoomStateActive(mViewPager.getCurrentItem());
        setShowViewStateActive(mViewPager.getCurrentItem());
        
        super.onResume();
        if (Log.DEBUG) {
            Log.d(TAG, "onResume - groupActivity");
        }
        
        setGroupTitleBar();
        
        loadCount();
    }
    
    
    
    private void loadCount() {
        if( mGroup == null || TextUtils.isEmpty(mGroup.IdToString())  ) {
            return; 
        }
        
        ApiGetPostNewsCount api = new ApiGetPostNewsCount(mContext);
        Map<String, String> Request = new HashMap<String, String>();
        Request.put("user_id", TTTalkApplication.getUserId_2());
        Request.put("group_id", mGroup.IdToString() );
        api.setRequest(Request);
        api.setCallback(this);
        TalkData.runOnForegroundThread(api);
        Util.ShowProgress(mContext);
    }
    
    

    @Override
    protected void onPause() {
        setChattRoomStateDeActive();
        setShowViewStateDeActive();
        
        super.onPause();
        if (Log.DEBUG) {
            Log.d(TAG, "onPause - groupActivity");
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    private void setShowViewStateActive(int position){
    	if(position == PAGE_GROUP_NOTICE || position == PAGE_GROUP_POST){
    		//자유 게시판 리스트 및 공지사항 게시판 리스트
    		ShowViewState.OnShowViewSatateLisenter listener = (ShowViewState.OnShowViewSatateLisenter) mSectionsPagerAdapter.getItem(position);
        	if(listener != null){
                listener.onShowViewStateChanged(true); 
            }
        	
        	if(position == PAGE_GROUP_NOTICE){
        	    //한쪽이 열리면 한쪽은 닫는다. 
        		ShowViewState.OnShowViewSatateLisenter postListener = (ShowViewState.OnShowViewSatateLisenter) mSectionsPagerAdapter.getItem(PAGE_GROUP_POST);
            	if(postListener != null){
                    postListener.onShowViewStateChanged(false); 
                }
        	}else{
        		//한쪽이 열리면 한쪽은 닫는다. 
        		ShowViewState.OnShowViewSatateLisenter notiListener = (ShowViewState.OnShowViewSatateLisenter) mSectionsPagerAdapter.getItem(PAGE_GROUP_NOTICE);
            	if(notiListener != null){
                    notiListener.onShowViewStateChanged(false); 
                }
        	}
    	}else{
    		ShowViewState.OnShowViewSatateLisenter postListener = (ShowViewState.OnShowViewSatateLisenter) mSectionsPagerAdapter.getItem(PAGE_GROUP_POST);
        	if(postListener != null){
                postListener.onShowViewStateChanged(false); 
            }
        	ShowViewState.OnShowViewSatateLisenter notiListener = (ShowViewState.OnShowViewSatateLisenter) mSectionsPagerAdapter.getItem(PAGE_GROUP_NOTICE);
        	if(notiListener != null){
                notiListener.onShowViewStateChanged(false); 
            }
    	}
    }
    private void setShowViewStateDeActive(){
    	ShowViewState.OnShowViewSatateLisenter postListener = (ShowViewState.OnShowViewSatateLisenter) mSectionsPagerAdapter.getItem(PAGE_GROUP_POST);
    	if(postListener != null){
            postListener.onShowViewStateChanged(false); 
        }
    	ShowViewState.OnShowViewSatateLisenter notiListener = (ShowViewState.OnShowViewSatateLisenter) mSectionsPagerAdapter.getItem(PAGE_GROUP_NOTICE);
    	if(notiListener != null){
            notiListener.onShowViewStateChanged(false); 
        }
    }
    private void setChattRoomStateActive(int position){
    	if(position == PAGE_GROUP_CHAT ){
    		// 채팅방 화면 활성화
    		ChattRoomState.OnChattRoomSatateLisenter listener = (ChattRoomState.OnChattRoomSatateLisenter) mSectionsPagerAdapter.getItem(position);
        	if(listener != null){
                listener.onChattRoomChanged(true); 
            }
    	}else{
    		ChattRoomState.OnChattRoomSatateLisenter postListener = (ChattRoomState.OnChattRoomSatateLisenter) mSectionsPagerAdapter.getItem(PAGE_GROUP_CHAT);
        	if(postListener != null){
                postListener.onChattRoomChanged(false); 
            }
    	}
    }
    private void setChattRoomStateDeActive(){
    	ChattRoomState.OnChattRoomSatateLisenter postListener = (ChattRoomState.OnChattRoomSatateLisenter) mSectionsPagerAdapter.getItem(PAGE_GROUP_CHAT);
    	if(postListener != null){
            postListener.onChattRoomChanged(false); 
        }
    }
    
    public void setPostCount(int count) {
        if(count > 0) {
            mPostCountIcon.setVisibility(View.VISIBLE);
        } else {
            mPostCountIcon.setVisibility(View.GONE);    
        }
        
    }
    
    
    public void setAlertCount(int count) {
        if(count > 0) {
            mAlertCountIcon.setVisibility(View.VISIBLE);
        } else {
            mAlertCountIcon.setVisibility(View.GONE);    
        }
    }
    
    @Override
    public void onClick(View v) {
        
    }


    public interface onKeyBackPressedListener {        void onBack();      }
    private onKeyBackPressedListener mOnKeyBackPressedListener;
    public void setOnKeyBackPressedListener(onKeyBackPressedListener listener) {
        mOnKeyBackPressedListener = listener;
    }
    
    @Override
    public void onBackPressed() {
        if(mViewPager != null && mViewPager.getCurrentItem()==PAGE_GROUP_CHAT ) {
            if(mOnKeyBackPressedListener!=null) {
                mOnKeyBackPressedListener.onBack();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }



    @Override
    public void onRequestSucceed(ServerTask parser, ServerResult result) {
        Util.HideProgress();
        
        if( parser.getApiId() == R.string.api_get_news_count ) {
            setAlertCount(TalkData.getInstance().getAlertCount());  
            setPostCount(TalkData.getInstance().getPostCount()); 
        }
        
    }


    @Override
    public void onRequestFailed(ServerTask parser, ServerResult result) {
        Util.HideProgress();  
    }
    
}
