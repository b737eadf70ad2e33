/*
 * Shows chat photos in a full-screen pager that is inflated once into the activity's content view
 * and reused between openings. One shared instance holds the activity, the layout and the photo
 * list. setActivity must come before openPhoto, because createLayout reads the activity; switching
 * activity tears down the old layout. openPhoto filters the list to PhotoEntity items, shows the
 * caption for the tapped one and fades the layout in. closePhoto fades it out and detaches the
 * adapter, and destroyPhotoViewer removes the layout from the activity.
 */
package com.lorsatix.newcllay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsatix.newcllay.net.ApiUrl;
import com.lorsatix.newcllay.sql.TTTalkContent;
import com.lorsatix.newcllay.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * Full-screen viewer for the photos of a chat room, laid over the given activity's content.
 * Pages through every photo message of the list, starting at the tapped one.
 */
public class PhotoViewer {
    private static final String TAG = "PhotoViewer";
    /**
     * Length of the fade in and fade out, in milliseconds.
     */
    private static final int FADE_DURATION = 200;

    private static PhotoViewer sInstance = null;

    private Activity mActivity = null;
    private ViewGroup mContainer = null;
    private View mLayout = null;
    private ViewPager mPager;
    private TextView mUserName;
    private TextView mPhotoDate;
    private ImageView mProfileImage;
    private ArrayList<PhotoEntity> mPhotos = new ArrayList<PhotoEntity>();
    private PhotoEntity mCurrent;
    private Bitmap mThumbnail;
    /**
     * Set when openPhoto fades in and cleared at the start of closePhoto, before the fade ends, so
     * a second close does nothing.
     */
    private boolean mIsVisible = false;

    /**
     * A message that can be shown in the viewer.
     */
    public interface PhotoEntity {
        long getDateTime();

        String getSenderId();

        String getSenderName();

        String getProfileImage();

        String getFilePath();

        String getFileName();
    }

    /**
     * The screen's thumbnail view and bitmap of a photo, or null when it is not on screen.
     */
    public interface PhotoViewerInterface {
        ImageView getPhotoImageView(PhotoEntity photo);

        Bitmap getPhotoBitmap(PhotoEntity photo);
    }

    public static synchronized PhotoViewer getInstance() {
        if (sInstance == null)
            sInstance = new PhotoViewer();
        return sInstance;
    }

    public void setActivity(Activity activity) {
        // The same activity keeps the layout. Another activity destroys it first, because the
        // layout is attached to the old activity's content view.
        if (mActivity != activity) {
            destroyPhotoViewer();
            mActivity = activity;
        }
    }

    /**
     * The tapped thumbnail is shown on its page until the full image has loaded.
     */
    public void openPhoto(ImageView thumbView, Bitmap thumbnail, ArrayList<? extends TTTalkContent.Chatt> list,
                          PhotoEntity current, PhotoViewerInterface callback) {
        // Keeps only the chat items that implement PhotoEntity, in list order.
        mPhotos.clear();
        for (TTTalkContent.Chatt chatt : list) {
            if (chatt instanceof PhotoEntity)
                mPhotos.add((PhotoEntity) chatt);
        }
        // Position of the tapped photo in the filtered list, used for the first page and its
        // caption.
        int index = mPhotos.indexOf(current);
        mCurrent = current;
        // Kept for the adapter, which shows it as the loading image of the current photo's page
        // only.
        mThumbnail = thumbnail;

        // The layout is inflated once per activity and reused. mActivity must already be set,
        // because createLayout reads it.
        if (mLayout == null)
            createLayout();

        // A new adapter each time, so the pager builds its pages from the refilled list;
        // hideLayout set the previous one to null.
        mPager.setAdapter(new PhotoPagerAdapter());
        mPager.setCurrentItem(index, false);
        // Called directly because the page listener is not called when the first page is 0.
        showInfo(index);

        // Stops any fade still running before starting from fully transparent.
        mLayout.animate().cancel();
        mLayout.setAlpha(0f);
        mLayout.setVisibility(View.VISIBLE);
        mLayout.animate().alpha(1f).setDuration(FADE_DURATION);
        mIsVisible = true;
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    public void closePhoto(boolean animated) {
        // The flag is cleared before the fade, so isVisible reports false at once.
        if (!mIsVisible)
            return;
        mIsVisible = false;
        mLayout.animate().cancel();
        if (animated) {
            // The layout is hidden and the adapter dropped only after the fade-out ends.
            mLayout.animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    hideLayout();
                }
            });
        } else {
            hideLayout();
        }
    }

    /**
     * Removes the viewer from the activity and forgets it.
     */
    public void destroyPhotoViewer() {
        // Closes without animation so that hideLayout runs at once, before the layout is removed.
        closePhoto(false);
        if (mLayout != null) {
            mLayout.animate().cancel();
            // mContainer is always set together with mLayout in createLayout.
            mContainer.removeView(mLayout);
        }
        mLayout = null;
        mContainer = null;
        mActivity = null;
        mPhotos.clear();
        mCurrent = null;
        mThumbnail = null;
    }

    private void createLayout() {
        // Inflated with attach false and then added, so the viewer sits on top of the content
        // frame's existing children.
        mContainer = (ViewGroup) mActivity.findViewById(android.R.id.content);
        mLayout = mActivity.getLayoutInflater().inflate(R.layout.photo_viewer, mContainer, false);
        mPager = (ViewPager) mLayout.findViewById(R.id.pager);
        mUserName = (TextView) mLayout.findViewById(R.id.text_user_name);
        mPhotoDate = (TextView) mLayout.findViewById(R.id.text_photo_date);
        mProfileImage = (ImageView) mLayout.findViewById(R.id.user_profile_image);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showInfo(position);
            }
        });
        mContainer.addView(mLayout);
    }

    private void hideLayout() {
        if (mLayout != null) {
            mLayout.setVisibility(View.GONE);
            // Detaching the adapter removes the pages through destroyItem, so the next open builds
            // new ones.
            mPager.setAdapter(null);
        }
    }

    private void showInfo(int position) {
        PhotoEntity photo = mPhotos.get(position);
        mUserName.setText(photo.getSenderName());
        mPhotoDate.setText(Util.DATE_PARSE.format(photo.getDateTime()));
        String profile = photo.getProfileImage();
        // A missing or empty profile path is not passed to ApiUrl.getApiUrl; the loader gets an
        // empty URI instead.
        ImageLoader.getInstance().displayImage(TextUtils.isEmpty(profile) ? "" : ApiUrl.getApiUrl(profile), mProfileImage);
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mPhotos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each position gets a new PhotoView, which adds pinch zoom to the page.
            PhotoView photoView = new PhotoView(container.getContext());
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            PhotoEntity photo = mPhotos.get(position);
            DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.photo)
                    .showImageForEmptyUri(R.drawable.photo)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565);
            // Identity comparison: only the page of the entity passed to openPhoto shows the
            // tapped thumbnail while loading, and the others show the placeholder.
            if (photo == mCurrent) {
                options.showImageOnLoading(new BitmapDrawable(container.getResources(), mThumbnail));
            } else {
                options.showImageOnLoading(R.drawable.photo);
            }
            ImageLoader.getInstance().displayImage(photo.getFilePath(), photoView, options.build());
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
