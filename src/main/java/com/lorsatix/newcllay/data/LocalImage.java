/*
 * Describes one image row from a media Cursor query, read from the "_id", "_data", "_display_name"
 * and "bucket_display_name" columns. isChecked tracks selection and starts as false.
 */
package com.lorsatix.newcllay.data;

import android.database.Cursor;

public class LocalImage {

    public String id = "";
    public String url = "";
    public String name = "";
    public String bucketName = "";
    public boolean isChecked = false;
    
    public LocalImage() {
        
    }
    
    /**
     * The cursor must already be positioned on a row and must include all four columns, since
     * getColumnIndex returns -1 for a missing one.
     */
    public LocalImage(Cursor cursor) {
        id = cursor.getString(cursor.getColumnIndex("_id"));
        url = cursor.getString(cursor.getColumnIndex("_data"));
        name = cursor.getString(cursor.getColumnIndex("_display_name"));
        bucketName = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
        isChecked = false;
    }

    @Override
    public String toString() {
        return "LocalImage [id=" + id + ", url=" + url + ", name=" + name + ", bucketName=" + bucketName + "]";
    }
    
}
