/*
 * Binds GroupPost items to list rows in one of two layouts fixed at construction: a full post card
 * or a compact news item. getView inflates a row only when no recycled view is offered, caches its
 * child views in a ViewHolder stored as the row tag, and attaches the caller's click and
 * long-click listeners once. On every call it then rebinds that holder from getItem(position) and
 * tags the clickable views with the position. Post rows sort attachments by content type into a
 * file button, a single image or video thumbnail, or a horizontal gallery filled by
 * setGalleyImageView. Images load through the shared ImageLoader singleton.
 */
package com.lorsatix.newcllay.listadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.GroupPost;
import com.lorsatix.newcllay.net.ApiUrl;
import com.lorsatix.newcllay.util.Util;
import com.lorsatix.newcllay.view.window.popup.HashTagUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Items are supplied through the inherited ArrayAdapter storage; getView is overridden, so the
 * layout id given to super is not what draws rows.
 */
public class GroupPostAdapter  extends ArrayAdapter<GroupPost>{
	public static final String TAG = GroupPostAdapter.class.getSimpleName();
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	
	/**
	 * The two accepted values of mListType; each getView switch branches on them, and the
	 * inflation switch and the binding switch must agree on which holder fields exist.
	 */
	public static final int GROUP_POST_LIST_TYPE = 0x90301;
	public static final int GROUP_POST_NEWS_LIST_TYPE = 0x90302;
	private int mListType = GROUP_POST_LIST_TYPE;
	
	
	private OnClickListener mOnClickListener = null;
	private OnLongClickListener mOnLongClickListener = null;
	/**
	 * Placeholder on loading, empty uri and failure, with memory and disk caching and RGB_565
	 * bitmaps; only the single image and gallery thumbnails use it, while profile thumbnails load
	 * with the loader's defaults.
	 */
	private DisplayImageOptions mOptions = null;
	/**
	 * Passed unchanged to HashTagUtil.setTagText together with each row's body text.
	 */
	private String mGroupId = null;
	
	public GroupPostAdapter(Context context, String groupId, int listType, OnClickListener clickListener, 
			OnLongClickListener longClickListner) {
		super(context, R.layout.group_post_list_item);
		mContext = context;
		mGroupId = groupId;
		mListType = listType;
		
		mOnClickListener = clickListener;
		mOnLongClickListener = longClickListner;
		mInflater =(LayoutInflater) mContext
		          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mOptions = new DisplayImageOptions.Builder()
	    .showImageOnLoading(R.drawable.uni_background)
	    .showImageForEmptyUri(R.drawable.uni_background)
	    .showImageOnFail(R.drawable.uni_background).resetViewBeforeLoading(false)
	    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
	    .bitmapConfig(Bitmap.Config.RGB_565)
	    .build();
	}

	/**
	 * Recycled rows skip inflation and listener setup entirely, so everything that varies per item
	 * (text, visibility, backgrounds, position tags) must be set again below on every call, or a
	 * row would keep the previous item's state.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
    	ViewHolder holder = null;
    	if (rowView == null) {
    		holder = new ViewHolder();
    		// Which views are looked up and which get listeners depends on the list type, so
    		// holder fields not present in the chosen layout stay null.
    		switch (mListType) {
			case GROUP_POST_LIST_TYPE:
				rowView = mInflater.inflate(R.layout.group_post_list_item, parent, false);
				
				holder.postTitleLayout = (RelativeLayout) rowView.findViewById(R.id.group_post_title_lyt);
				holder.postProfileThumnail = (ImageView)rowView.findViewById(R.id.group_post_thumbnail);
				holder.postProfileName = (TextView)rowView.findViewById(R.id.group_post_real_name);
				holder.postProfilePubDate = (TextView)rowView.findViewById(R.id.group_post_pub_update_time);
				
				holder.postBodyLayout = (RelativeLayout)rowView.findViewById(R.id.group_post_lyt);
				holder.postBodyView = (TextView)rowView.findViewById(R.id.group_post_body);
				
				holder.postVoteButton = (RelativeLayout)rowView.findViewById(R.id.group_post_vote_button);
				holder.postVoteTitle = (TextView)rowView.findViewById(R.id.group_post_vote_title);
				holder.postVoteSubTitle = (TextView)rowView.findViewById(R.id.group_post_vote_subtitle);
				
				holder.postSingleImageLayout = (RelativeLayout)rowView.findViewById(R.id.group_post_single_image_lyt);
				holder.postSingleImage = (ImageView)rowView.findViewById(R.id.group_post_single_image);
				holder.postSingleImagePlayVideo = (ImageView)rowView.findViewById(R.id.group_post_single_image_movie_play);
				
				holder.postImageGallery = (HorizontalScrollView)rowView.findViewById(R.id.group_post_horizontal_image);
				holder.postImageGalleryLayout = (LinearLayout)rowView.findViewById(R.id.group_post_gallery);
				
				holder.postFileButton = (RelativeLayout)rowView.findViewById(R.id.group_post_file_button);
				holder.postFileTitle = (TextView)rowView.findViewById(R.id.group_post_file_title);
				holder.postFileSubTitle = (TextView)rowView.findViewById(R.id.group_post_file_subtitle);
				
				holder.postMapButton = (RelativeLayout)rowView.findViewById(R.id.group_post_map_button);
				holder.postMapTitle = (TextView)rowView.findViewById(R.id.group_post_map_title);
				holder.postMapSubTitle = (TextView)rowView.findViewById(R.id.group_post_map_subtitle);
				
				holder.postLikeButton = (RelativeLayout)rowView.findViewById(R.id.group_post_like_button);
				holder.postCommentButton = (RelativeLayout)rowView.findViewById(R.id.group_post_comment_button);
				holder.postLikeCountText = (TextView)rowView.findViewById(R.id.group_post_like_count_text);
				holder.postCommentCountText = (TextView)rowView.findViewById(R.id.group_post_reply_count_text);

				holder.postIsRead = (ImageView) rowView.findViewById(R.id.group_post_is_read);
				
				/*add on click listener*/
				holder.postProfileThumnail.setOnClickListener(mOnClickListener);
				holder.postTitleLayout.setOnClickListener(mOnClickListener);
				
				holder.postBodyView.setOnClickListener(mOnClickListener);
				holder.postBodyLayout.setOnClickListener(mOnClickListener);
				
				holder.postVoteButton.setOnClickListener(mOnClickListener);
				
				holder.postSingleImageLayout.setOnClickListener(mOnClickListener);
				holder.postImageGalleryLayout.setOnClickListener(mOnClickListener);
				
				holder.postFileButton.setOnClickListener(mOnClickListener);
				holder.postMapButton.setOnClickListener(mOnClickListener);
				
				// Long-click goes only to the content areas; the thumbnail, title, like and
				// comment buttons react to plain clicks only.
				holder.postBodyLayout.setOnLongClickListener(mOnLongClickListener);
				holder.postBodyView.setOnLongClickListener(mOnLongClickListener);
				holder.postVoteButton.setOnLongClickListener(mOnLongClickListener);
				holder.postSingleImageLayout.setOnLongClickListener(mOnLongClickListener);
				holder.postImageGalleryLayout.setOnLongClickListener(mOnLongClickListener);
				holder.postFileButton.setOnLongClickListener(mOnLongClickListener);
				holder.postMapButton.setOnLongClickListener(mOnLongClickListener);
				
				holder.postLikeButton.setOnClickListener(mOnClickListener);
				holder.postCommentButton.setOnClickListener(mOnClickListener);
				
				break;
				
			// News rows register only plain clicks, on the thumbnail, the body layout and the body
			// text; they have no long-click handling.
			case GROUP_POST_NEWS_LIST_TYPE:
				rowView = mInflater.inflate(R.layout.notice_list_item, parent, false);

				holder.postProfileThumnail = (ImageView)rowView.findViewById(R.id.group_news_thumbnail);
				holder.postProfileThumnail.setOnClickListener(mOnClickListener);
				
				holder.postProfileName = (TextView)rowView.findViewById(R.id.group_news_member_name);
				holder.postGroupName = (TextView)rowView.findViewById(R.id.group_news_group_name);
				holder.postProfilePubDate = (TextView)rowView.findViewById(R.id.group_news_time);
				holder.postBodyView = (TextView)rowView.findViewById(R.id.group_news_text);
				
				holder.postDownload = (ImageView) rowView.findViewById(R.id.group_news_download_btn);
				holder.mSubTitleLayout = (LinearLayout) rowView.findViewById(R.id.sub_title_layout);
				holder.postIsRead = (ImageView) rowView.findViewById(R.id.group_post_is_read);
				
				holder.newsListCommentLayout = (LinearLayout) rowView.findViewById(R.id.group_news_group_comment_layout);
				holder.newsListComment = (TextView) rowView.findViewById(R.id.group_news_group_comment);

				/*add listener to the view*/
				holder.postBodyLayout = (RelativeLayout)rowView.findViewById(R.id.group_news_lyt);
				holder.postBodyLayout.setOnClickListener(mOnClickListener);
				
				holder.postBodyView.setOnClickListener(mOnClickListener);
				
				
				break;

			default:
				break;
			}
    		// Font size is applied once per inflated row, not on rebinding, so a recycled row
    		// keeps the size it was inflated with.
    		Util.setTextFontSize(mContext, holder.postBodyView);
    		// The holder is stored as the row tag; the else branch reads it back instead of
    		// repeating the findViewById lookups.
    		rowView.setTag(holder);
    	} else {
    		holder = (ViewHolder) rowView.getTag();
    	}
    	
    	switch (mListType) {
		case GROUP_POST_LIST_TYPE:
			 GroupPost post = getItem(position);
			 /*tag the clickable views with the row position*/
			 holder.postProfileThumnail.setTag(Integer.valueOf(position));
			 
	    	 // Tags are rewritten on every bind because a recycled row would otherwise still carry
	    	 // the position of the item it showed before.
	    	 holder.postTitleLayout.setTag(Integer.valueOf(position));
			 holder.postBodyLayout.setTag(Integer.valueOf(position));

			 holder.postBodyView.setTag(Integer.valueOf(position));
			 holder.postVoteButton.setTag(Integer.valueOf(position));
			 holder.postSingleImageLayout.setTag(Integer.valueOf(position));
			 holder.postImageGalleryLayout.setTag(Integer.valueOf(position));
			 holder.postFileButton.setTag(Integer.valueOf(position));
			 holder.postMapButton.setTag(Integer.valueOf(position));
			 holder.postLikeButton.setTag(Integer.valueOf(position));
			 holder.postCommentButton.setTag(Integer.valueOf(position));
			 
			 // Only the value 1 counts as read; any other value shows the unread marker and the
			 // post_not_read background.
			 if (post.isRead == 1) {
				 holder.postIsRead.setVisibility(View.GONE);
				 holder.postBodyLayout.setBackgroundResource(R.color.bg_color);
			 } else {
				 holder.postIsRead.setVisibility(View.VISIBLE);
				 holder.postBodyLayout.setBackgroundResource(R.color.post_not_read);
			 }
			 
			 if (post.author != null) {
				 if (!Util.isNull(post.author.profileImageUrl)){
					 ImageLoader.getInstance().displayImage(ApiUrl.getApiUrl(post.author.profileImageUrl), holder.postProfileThumnail);
				 } else {
					 // Loading an empty uri still goes through the loader for this view, replacing
					 // whatever thumbnail a recycled row held.
					 ImageLoader.getInstance().displayImage("", holder.postProfileThumnail);
				 }
				 holder.postProfileName.setText(post.author.realName);
			 } else {
				 // Without an author the name line falls back to the group name, and the thumbnail
				 // is left untouched.
				 holder.postProfileName.setText(post.groupName);
			 }
			 // Post cards show pubDate, whereas news rows further down show pubUpdate.
			 holder.postProfilePubDate.setText(Util.getPostDisplayDate(mContext, post.pubDate, true));
			 
			 /*Set Post Body*/
			 if(!post.body.isEmpty()){
				 // Reached only for a non-empty body; the text and mGroupId go to
				 // HashTagUtil.setTagText, which fills postBodyView, and the layout is shown.
				 String body = "";
				 body += post.body;
				 HashTagUtil.setTagText(mContext, holder.postBodyView, body, mGroupId);
				 holder.postBodyLayout.setVisibility(View.VISIBLE);
			 }else {
				 holder.postBodyLayout.setVisibility(View.GONE);
			 }
			 
			 /*set vote*/
			 if (post.poll != null) {
				 // An is_end_voted value of 1 replaces the poll title with the group_post_vote_end
				 // string.
				 if (post.poll.is_end_voted == 1) {
					 holder.postVoteTitle.setText(mContext.getText(R.string.group_post_vote_end));
				 } else {
					 holder.postVoteTitle.setText(post.poll.title);
				 }
				 // The subtitle string gets two integers, poll.count plus
				 // remain_member.voter_count and then poll.count alone, and is parsed as HTML so
				 // markup in the resource renders.
				 Spanned html = Html.fromHtml(mContext.getString(R.string.group_post_vote_sub_title,
							post.poll.count + post.poll.remain_member.voter_count, post.poll.count));
				 holder.postVoteSubTitle.setText(html);
				 holder.postVoteButton.setVisibility(View.VISIBLE);
			 } else {
				 holder.postVoteButton.setVisibility(View.GONE);
			 }
			 
			 /*set file and image*/
			 if (post.files != null) {
				 // One pass over the files counts each kind and records which indexes feed the
				 // thumbnail area; videoIndex keeps the first video and fileName the first plain
				 // file.
				 int fileCnt = 0, imageCnt = 0, videoCnt = 0, videoIndex = 0;
				 ArrayList<Integer> imageIndex = new ArrayList<Integer>();
				 String fileName = "";
				 for (int k = 0; k < post.files.size(); k++) {
					 // content type: 10 = file, 20 = image, 30 = video
					 switch (post.files.get(k).content_type) {
					 case 10:
						 if (fileCnt == 0) {
							 fileName = post.files.get(k).original_file_name;
						 }
						 fileCnt++;
						 break;
						 
					 case 20:
						 // Images without a thumbnail_url are neither counted nor indexed, unlike
						 // videos, which are always added whatever their thumbnail.
						 if (!Util.isNull(post.files.get(k).thumbnail_url)) {
							 imageIndex.add(k);
							 imageCnt++;
						 }
						 break;
						 
					 case 30:
						 imageIndex.add(k);
						 if (videoCnt == 0) {
							 videoIndex = k;
						 }
						 videoCnt++;
						 imageCnt++;
						 break;
						 
					 default:
						 break;
					 }
				 }
				 /*set file */
				 if (fileCnt > 0) {
					 holder.postFileTitle.setText(mContext.getText(R.string.group_post_file_attach));
					 // With one file the subtitle is the count string alone; with three files it
					 // becomes the first file's name followed by group_file_with_count formatted
					 // with 2.
					 if (fileCnt == 1) {
						 holder.postFileSubTitle.setText(mContext.getString(R.string.group_file_count, fileCnt));
					 } else {
						 holder.postFileSubTitle.setText(fileName + 
								 mContext.getString(R.string.group_file_with_count, fileCnt - 1));
					 }
					 holder.postFileButton.setVisibility(View.VISIBLE);
				 } else {
					 holder.postFileButton.setVisibility(View.GONE);
				 }
				 /*set image */
				 if (imageCnt > 0) {
					 // Exactly one indexed entry gets the large single view; two or more go to the
					 // gallery, e.g. an image with a thumbnail plus a video gives imageIndex [0,
					 // 2] and imageCnt 2.
					 if (imageCnt == 1) {
						 // When imageCnt is 1 and a video was seen, that single entry is the
						 // video, so its thumbnail is shown with the play overlay.
						 if (videoCnt > 0) {
							 if (!Util.isNull(post.files.get(videoIndex).thumbnail_url)) {
								 holder.postSingleImagePlayVideo.setVisibility(View.VISIBLE);
								 holder.postSingleImageLayout.setVisibility(View.VISIBLE);
								 String imageUrl = ApiUrl.getApiUrl(post.files.get(videoIndex).thumbnail_url);
								 ImageLoader.getInstance().displayImage(imageUrl, holder.postSingleImage, mOptions);
							 } else {
								 holder.postSingleImageLayout.setVisibility(View.GONE);
							 }
						 } else {
							 holder.postSingleImagePlayVideo.setVisibility(View.GONE);
							 // Without a video the single entry is the image at imageIndex.get(0),
							 // which the counting loop only added when its thumbnail_url was set.
							 if (!Util.isNull(post.files.get(imageIndex.get(0)).thumbnail_url)) {
								 String imageUrl = ApiUrl.getApiUrl(post.files.get(imageIndex.get(0)).thumbnail_url);
								 ImageLoader.getInstance().displayImage(imageUrl, holder.postSingleImage, mOptions);
								 holder.postSingleImageLayout.setVisibility(View.VISIBLE);
							 } else {
								 holder.postSingleImageLayout.setVisibility(View.GONE);
							 }
						 }
						 holder.postImageGallery.setVisibility(View.GONE);
					 } else {
						 // The gallery is rebuilt from imageIndex on each bind, since its child
						 // views are created per item rather than cached in the holder.
						 setGalleyImageView(holder.postImageGalleryLayout, post, imageIndex);
						 holder.postSingleImageLayout.setVisibility(View.GONE);
						 holder.postImageGallery.setVisibility(View.VISIBLE);
					 }
				 } else {
					 holder.postSingleImageLayout.setVisibility(View.GONE);
					 holder.postImageGallery.setVisibility(View.GONE);
				 }
			 } else {
				 // With no file list all attachment views are hidden so a recycled row shows none
				 // of the previous post's attachments.
				 holder.postFileButton.setVisibility(View.GONE);
				 holder.postImageGallery.setVisibility(View.GONE);
				 holder.postSingleImageLayout.setVisibility(View.GONE);
			 }
			 
			 
			 /*set map*/
			 if (post.location != null) {
				 // The map button shows a fixed title with the location address as subtitle.
				 holder.postMapTitle.setText(mContext.getText(R.string.group_post_map_attach));
				 holder.postMapSubTitle.setText(post.location.address);
				 holder.postMapButton.setVisibility(View.VISIBLE);
			 } else {
				 holder.postMapButton.setVisibility(View.GONE);
			 }
			 /*set like and comment count*/
			 if (post.likeCount > 0) {
				 // Counts appear in parentheses only when positive, e.g. 5 becomes "(5)"; zero or
				 // less clears the text.
				 holder.postLikeCountText.setText("(" + post.likeCount + ")");
			 } else {
				 holder.postLikeCountText.setText("");
			 }
			 if (post.comentCount > 0) {
				 holder.postCommentCountText.setText("(" + post.comentCount + ")");
			 } else {
				 holder.postCommentCountText.setText("");
			 }
			 break;
			 
		case GROUP_POST_NEWS_LIST_TYPE:
			// News rows tag just the three views that received a click listener when inflated.
			GroupPost groupNews = getItem(position);
			/*tag the clickable views with the row position*/
			
			holder.postBodyLayout.setTag(Integer.valueOf(position));
			holder.postBodyView.setTag(Integer.valueOf(position));
			holder.postProfileThumnail.setTag(Integer.valueOf(position));
			
			 
	    	// Group Title .
			holder.mSubTitleLayout.setVisibility(View.GONE);

			// New Comment Count.
			if (groupNews.comentCount > 0) {
				// The comment badge shows the raw count as text and is hidden when the count is
				// zero or less.
				holder.newsListCommentLayout.setVisibility(View.VISIBLE);
				holder.newsListComment.setText(String.valueOf(groupNews.comentCount));
			} else {
				holder.newsListCommentLayout.setVisibility(View.GONE);
			}

			/*set is_read*/
			if (groupNews.isRead == 1) {
				holder.postIsRead.setVisibility(View.GONE);
				holder.postBodyLayout.setBackgroundResource(R.color.bg_color);
			} else {
				holder.postIsRead.setVisibility(View.VISIBLE);
				holder.postBodyLayout.setBackgroundResource(R.color.post_not_read);
			}
			
			/*set user's thumbnail and real name*/
			if (groupNews.author != null) {
				 // An empty url is still loaded so a recycled row drops the previous thumbnail.
				 if (!Util.isNull(groupNews.author.profileImageUrl)){
					 ImageLoader.getInstance().displayImage(ApiUrl.getApiUrl(groupNews.author.profileImageUrl), holder.postProfileThumnail);
				 } else {
					 ImageLoader.getInstance().displayImage("", holder.postProfileThumnail);
				 }
				 holder.postProfileName.setText(groupNews.author.realName);
			 } else {
				 holder.postProfileName.setText(groupNews.groupName);
			 }
			/*set group display name*/
			if(Util.isNull(groupNews.groupName)){
				// An empty group name clears the label so a recycled row drops the old one.
				holder.postGroupName.setText("");
			} else {
				holder.postGroupName.setText(groupNews.groupName);
				holder.mSubTitleLayout.setVisibility(View.VISIBLE);
			}
			// Whatever the branch above did, the sub-title layout ends up hidden for every news
			// row.
			holder.mSubTitleLayout.setVisibility(View.GONE);
			
			/*set update date*/
			holder.postProfilePubDate.setText(Util.getPostDisplayDate(mContext, groupNews.pubUpdate, true));
			
			// A null or empty body clears the text instead of leaving a recycled row's body in
			// place.
			if(!Util.isNull(groupNews.body))
				 HashTagUtil.setTagText(mContext, holder.postBodyView, groupNews.body, mGroupId);
			 else
				 holder.postBodyView.setText("");
			/*set display attach button*/
			if (groupNews.files != null) {
				// The download icon starts hidden and is shown once the first file with content
				// type 10 is found; the loop stops there.
				holder.postDownload.setVisibility(View.GONE);
				for (int k = 0; k < groupNews.files.size(); k++) {
					if (groupNews.files.get(k).content_type == 10) {
						holder.postDownload.setVisibility(View.VISIBLE);
						break;
					}
				}
			} else {
				holder.postDownload.setVisibility(View.GONE);
			}
			break;
			
		default:
			break;
		}
   	 
		return rowView;
	}
	
	
	/*
	 * Fills the gallery layout with one thumbnail per image or video file whose url is set.
	 */
	private void setGalleyImageView(LinearLayout galleyView, GroupPost post, ArrayList<Integer> index) {
		// Previous gallery children are removed first, since the same layout is reused across
		// recycled rows.
		galleyView.removeAllViews();
		ImageView imageView, imageVideoView;
		View rowView;
		String imageUrl = null;
		
		for (int i = 0; i < index.size(); i++) {
			// Entries are added only when file_url is set, so the gallery can show fewer
			// thumbnails than imageIndex holds.
			if (!Util.isNull(post.files.get(index.get(i)).file_url)) {
				// Inflated without a parent, so the layout parameters are supplied explicitly in
				// addView below.
				rowView = mInflater.inflate(R.layout.group_post_gallery_item, null);
				imageView = (ImageView)rowView.findViewById(R.id.group_post_gallery_image);
				imageVideoView = (ImageView)rowView.findViewById(R.id.group_post_gallery_image_movie_play);
				
				// An entry without a thumbnail_url shows the empty-uri image.
				imageUrl = "";
				// Video entries show the play overlay only when a thumbnail exists; image entries
				// hide it.
				if (post.files.get(index.get(i)).content_type == 30) {
					if (!Util.isNull(post.files.get(index.get(i)).thumbnail_url)) {
						imageUrl = ApiUrl.getApiUrl(post.files.get(index.get(i)).thumbnail_url);
						imageVideoView.setVisibility(View.VISIBLE);
					}
				} else {
					if (!Util.isNull(post.files.get(index.get(i)).thumbnail_url)) {
						imageUrl = ApiUrl.getApiUrl(post.files.get(index.get(i)).thumbnail_url);
						imageVideoView.setVisibility(View.GONE);
					}
				}
				
				// Every added entry is loaded with mOptions, so an empty imageUrl displays the
				// empty-uri placeholder.
				ImageLoader.getInstance().displayImage(imageUrl, imageView, mOptions);				
				galleyView.addView(rowView,
						new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}
        }
	}
	
	/**
	 * One holder type serves both layouts; fields belonging to the other layout are never assigned
	 * and stay null.
	 */
	public class ViewHolder {
		public ImageView postProfileThumnail = null, postDownload = null, postIsRead = null;
		public TextView postProfileName = null, postProfilePubDate = null, postBodyView = null;
		public RelativeLayout postTitleLayout = null, postBodyLayout = null, postVoteButton = null, postSingleImageLayout = null,
				postFileButton = null, postMapButton = null, postLikeButton = null, postCommentButton = null;
		public TextView postVoteTitle = null, postVoteSubTitle = null, postFileTitle = null, postFileSubTitle = null,
				postMapTitle = null, postMapSubTitle = null, postLikeCountText = null, postCommentCountText = null, postGroupName = null;
		public ImageView postSingleImage = null, postSingleImagePlayVideo = null;
		public HorizontalScrollView postImageGallery = null;
		public LinearLayout postImageGalleryLayout = null, mSubTitleLayout = null, newsListCommentLayout = null;
		public TextView newsListComment = null;
		
	}
}
