/*
 * Records which list and detail screens are in the foreground so other code can ask, for example,
 * whether a given group's post list is showing. A single instance, created on the first
 * getInstance call, holds two plain flags for the main news and notice lists and two concurrent
 * maps, one for post screens and one for notice screens. Screens call a set method with true or
 * false, or a clear method to drop the entry. Queries return true only when an entry exists and
 * holds true. Each keyed method silently ignores null or empty arguments.
 */
package com.lorsatix.newcllay;

import android.text.TextUtils;

import com.lorsatix.newcllay.log.Log;

import java.util.concurrent.ConcurrentHashMap;

public class ShowViewState {

    public static interface OnShowViewSatateLisenter {
        void onShowViewStateChanged(boolean mIsMainTempBoxListActive);
    }

    private static final String TAG = "ShowViewState";

    private static ShowViewState THIS;

    /**
     * Post list keys have two parts and post detail keys three, and both kinds live in this map;
     * for example, list "news+7" and detail "news+7+42" stay separate as long as the ids contain
     * no '+'.
     */
    private ConcurrentHashMap<String, Boolean> mPostMap;
    private boolean mIsMainNewsListActive = false;
    /**
     * Notice list and notice detail both use the two-part key, so with the same serviceType and id
     * they read and write a single entry.
     */
    private ConcurrentHashMap<String, Boolean> mNoticeMap;
    private boolean mIsMainNoticeListActive = false;
    
    private ShowViewState () {
        this.mPostMap = new ConcurrentHashMap<String, Boolean>();
        this.mNoticeMap = new ConcurrentHashMap<String, Boolean>();
    }

    public static ShowViewState getInstance() {
        if(THIS == null) {
            THIS = new ShowViewState();
        }

        return THIS;
    }

    /**
     * Example: serviceType "A" and groupId "15" give the key "A+15".
     */
    private String makeHashKey (String serviceType, String groupId) {
        return String.format("%s+%s", serviceType, groupId);
    }

    // 게시물 상세화면을 위한 키값
    private String makeHashKey (String serviceType, String groupId, String postId) {
    	return String.format("%s+%s+%s", serviceType, groupId, postId);
    }
   
    /*
     * isMainNewsListActive() 의 setter
     */
    public void setMainNewsListActive (boolean isActive) {
        // The main-list flags take no group id and are kept apart from the maps.
        mIsMainNewsListActive = isActive;
    }
    
    public void setMainNoticeListActive (boolean isActive) {
        mIsMainNoticeListActive = isActive;
    }
    
    public boolean isMainNoticeListActive() {
        return mIsMainNoticeListActive;
    }

    public boolean isMainNewsListActive() {
        return mIsMainNewsListActive;
    }
    
    /*
     * 그룹별 게시물 목록 화면이  foreground 에 있는지 확인 하는 메서드
     */
    public void setPostListActive (String serviceType, String groupId, boolean isActive) {
        // Storing false keeps the key while clearPostListActive removes it; either way
        // isPostListActive then returns false.
        if (!TextUtils.isEmpty(serviceType) && !TextUtils.isEmpty(groupId)) {
            this.mPostMap.put(this.makeHashKey(serviceType, groupId), isActive);
        }
    }

    public void clearPostListActive (String serviceType, String groupId) {
        if (!TextUtils.isEmpty(serviceType) && !TextUtils.isEmpty(groupId)) {
            this.mPostMap.remove(this.makeHashKey(serviceType, groupId));
        }
    }

    public boolean isPostListActive (String serviceType, String groupId) {
        if (!TextUtils.isEmpty(serviceType) && !TextUtils.isEmpty(groupId)) {
            boolean isActive = false;
            // A missing entry and a stored false both lead to the final false.
            Boolean activeState = this.mPostMap.get(this.makeHashKey(serviceType, groupId));
            if (activeState != null) {
                if (Log.DEBUG) Log.d("THINGTHING_TALK", "isGroupPostActive - isActive=" + activeState);
                isActive = activeState.booleanValue();
                if (isActive) {
                    return true;
                }
            }
        }

        return false;
    }
    
    /*
     * 그룹별 게시물 상세 화면이 foreground 에 있는지 확인 하는 메서드
     */
    public void setPostDetailActive (String serviceType, String groupId, String listId, boolean isActive) {
        // Needs all three ids; with any of them empty nothing is stored.
        if (!TextUtils.isEmpty(serviceType) && !TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(listId)) {
        	if (Log.DEBUG) Log.i(TAG, "setPostDetailActive - key="+this.makeHashKey(serviceType, groupId, listId)+", isActive="+isActive);
            this.mPostMap.put(this.makeHashKey(serviceType, groupId, listId), isActive);
        }
    }

    /**
     * Uses the same three-part key as setPostDetailActive, so it removes only the detail entry and
     * leaves the list entry for that group.
     */
    public void clearPostDetailActive (String serviceType, String groupId, String listId) {
        if (!TextUtils.isEmpty(serviceType) && !TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(listId)) {
            this.mPostMap.remove(this.makeHashKey(serviceType, groupId, listId));
        }
    }

    public boolean isPostDetailActive (String serviceType, String groupId, String listId) {
        if (!TextUtils.isEmpty(serviceType) && !TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(listId)) {
            boolean isActive = false;
            // Same lookup rule as the list query: true only for a present entry holding true.
            Boolean activeState = this.mPostMap.get(this.makeHashKey(serviceType, groupId, listId));
            if (activeState != null) {
            	if (Log.DEBUG) Log.i(TAG, "isPostDetailActive - key="+this.makeHashKey(serviceType, groupId, listId)+", isActive="+activeState);
                isActive = activeState.booleanValue();
                if (isActive) {
                    return true;
                }
            }
        }

        return false;
    }

    
    /*
     * 공지목록 화면이 foreground 에 있는지 확인 하는 메서드
     */
    public void setNoticeListActive (String serviceType, String noticeId, boolean isActive) {
        if (!TextUtils.isEmpty(serviceType) && !TextUtils.isEmpty(noticeId)) {
            // The second argument is named noticeId here, but it fills the same key slot that
            // groupId fills in the post methods.
            this.mNoticeMap.put(this.makeHashKey(serviceType, noticeId), isActive);
        }
    }

    public void clearNoticeListActive (String serviceType, String noticeId) {
        if (!TextUtils.isEmpty(serviceType) && !TextUtils.isEmpty(noticeId)) {
            this.mNoticeMap.remove(this.makeHashKey(serviceType, noticeId));
        }
    }

    public boolean isNoticeListActive (String serviceType, String noticeId) {
        if (!TextUtils.isEmpty(serviceType) && !TextUtils.isEmpty(noticeId)) {
            boolean isActive = false;
            // A missing entry, a stored false or an empty argument all give false.
            Boolean activeState = this.mNoticeMap.get(this.makeHashKey(serviceType, noticeId));
            if (activeState != null) {
                if (Log.DEBUG) Log.d("THINGTHING_TALK", "isGroupNoticeActive - isActive=" + activeState);
                isActive = activeState.booleanValue();
                if (isActive) {
                    return true;
                }
            }
        }

        return false;
    }
    
    /*
     * 공지상세 화면이 foreground 에 있는지 확인 하는 메서드
     */
    public void setNoticeDetailActive (String serviceType, String NoticeId, boolean isActive) {
        if (!TextUtils.isEmpty(serviceType) && !TextUtils.isEmpty(NoticeId)) {
        	if (Log.DEBUG) Log.i(TAG, "setNoticeDetailActive - key="+this.makeHashKey(serviceType, NoticeId)+", isActive="+isActive);
            // Writes the same key as setNoticeListActive for equal arguments, so it replaces that
            // list state.
            this.mNoticeMap.put(this.makeHashKey(serviceType, NoticeId), isActive);
        }
    }

    public void clearNoticeDetailActive (String serviceType, String NoticeId) {
        if (!TextUtils.isEmpty(serviceType) && !TextUtils.isEmpty(NoticeId)) {
            // Removes the shared entry, which also clears what isNoticeListActive reports for the
            // same arguments.
            this.mNoticeMap.remove(this.makeHashKey(serviceType, NoticeId));
        }
    }

    public boolean isNoticeDetailActive (String serviceType, String NoticeId) {
        if (!TextUtils.isEmpty(serviceType) && !TextUtils.isEmpty(NoticeId)) {
            boolean isActive = false;
            // Reads the same entry as isNoticeListActive when the arguments are equal.
            Boolean activeState = this.mNoticeMap.get(this.makeHashKey(serviceType, NoticeId));
            if (activeState != null) {
            	if (Log.DEBUG) Log.i(TAG, "isNoticeDetailActive - key="+this.makeHashKey(serviceType, NoticeId)+", isActive="+activeState);
                isActive = activeState.booleanValue();
                if (isActive) {
                    return true;
                }
            }
        }

        return false;
    }
}
