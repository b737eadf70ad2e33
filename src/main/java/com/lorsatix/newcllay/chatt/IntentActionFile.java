/*
 * Launches system chooser screens to pick images, a video or arbitrary files, or to take a camera
 * photo. Each launch is tagged with a request code so the calling activity can tell the results
 * apart in onActivityResult. Every method is static and needs the Activity that will receive the
 * result. The camera path also returns the Uri the camera is asked to write to.
 */
package com.lorsatix.newcllay.chatt;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.util.Util;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class IntentActionFile {
    /**
     * Request codes passed to startActivityForResult and echoed back to the activity's
     * onActivityResult.
     */
    public static final int PHOTO_PICKED_WITH_DATA = 10;
    public static final int PHOTO_MULTI_PICKED_WITH_DATA = 11;
    public static final int CAMERA_PICKED_WITH_DATA = 12;
    public static final int VIDEO_PICKED_WITH_DATA = 13;
    public static final int FILE_PICKED_WITH_DATA = 14;
    public static final int FILE_MULTI_PICKED_WITH_DATA = 15;



    public static void doPickPhotoFromGallery(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, false);
        // With multiple selection the result may carry several images, but it still arrives under
        // PHOTO_PICKED_WITH_DATA.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(Intent.createChooser(intent, activity.getText(R.string.attach_photo)), PHOTO_PICKED_WITH_DATA);
    }

    /**
     * The incoming mPhotoUri is replaced by a new file Uri. The picture is written to that
     * location instead of being returned as the result, so the caller must keep the returned
     * value.
     */
    public static Uri doPickPhotoFromCamera(Activity activity, Uri mPhotoUri) {
        try {
            String mPath  = Util.getCachePath(activity);

            // The file name is the current time to the second in the pattern yyyyMMdd_HHmmss plus
            // .jpg. Two captures within the same second would therefore share a name.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String file_name = formatter.format(new Date(System.currentTimeMillis())) + ".jpg";
            File photoFile = new File(mPath, file_name);

            // Assigned before launching. If no camera activity is found, the exception is
            // swallowed and the Uri of a file that was never written is still returned.
            mPhotoUri = Uri.fromFile(photoFile);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
            activity.startActivityForResult(Intent.createChooser(intent, activity.getText(R.string.attach_photo)), CAMERA_PICKED_WITH_DATA);
        }catch(ActivityNotFoundException e){}

        return mPhotoUri;
    }

    public static void doPickVideoFromGallery(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, false);
            activity.startActivityForResult(Intent.createChooser(intent, activity.getText(R.string.attach_video)), VIDEO_PICKED_WITH_DATA);
        }catch(ActivityNotFoundException e){}
    }

    /**
     * Accepts any MIME type and allows multiple selection. Results come back under
     * FILE_PICKED_WITH_DATA.
     */
    public static void doPickFileFrom(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, false);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(Intent.createChooser(intent, activity.getText(R.string.attach_file)), FILE_PICKED_WITH_DATA);
    }
}
