/*
 * Describes one attached file (ids, type code, URLs, names, size, deleted flag and extension) and
 * converts between it and JSON. Instances come from the blank constructor or from a JSON object.
 * The static helpers turn one instance or a list back into JSON, writing only a subset of the
 * fields.
 */
package com.lorsatix.newcllay.data;

import com.lorsatix.newcllay.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachFiles {
    /**
     * content_type codes. The blank constructor uses 10, while a JSON object without content_type
     * yields 0, which matches none of them.
     */
    public static final int CONTENT_TYPE_FILE       = 10;
    public static final int CONTENT_TYPE_IMAGE      = 20;
    public static final int CONTENT_TYPE_MOVIE      = 30;
    public static final int CONTENT_TYPE_PROFILE    = 40;
    public static final int CONTENT_TYPE_GROUP_IMAGE= 50;
    /**
     * Keys used by the serializers. The JSON constructor spells most keys out literally and uses
     * only JSON_KEY_EXTENSION from this set.
     */
    public static final String JSON_KEY_FILE_ID                 = "file_id";
    public static final String JSON_KEY_FILE_SEQ                = "file_seq";
    public static final String JSON_KEY_CONTENT_TYPE            = "content_type";
    public static final String JSON_KEY_FILE_URL                = "file_url";
    public static final String JSON_KEY_FILE_NAME               = "file_name";
    public static final String JSON_KEY_FILE_SIZE               = "file_size";
    public static final String JSON_KEY_ORIGINAL_FILE_NAME      = "original_file_name";
    public static final String JSON_KEY_THUMBNAIL_URL           = "thumbnail_url";
    public static final String JSON_KEY_DELETED                 = "deleted";
    public static final String JSON_KEY_EXTENSION               = "file_ext";

    public int file_id;
    public int file_seq;
    public int content_type;
    public String file_url;
    public String file_name;
    public int file_size;
    public String original_file_name;
    public String thumbnail_url;
    /**
     * Not read from or written to JSON. Both constructors set it to an empty string, and only
     * other code can change it.
     */
    public String temp_url;
    public int deleted;
    public String file_ext;

    public AttachFiles(){
        file_id = 0;
        file_seq = 0;
        content_type = 10;
        file_url = "";
        file_name = "";
        file_size = 0;
        original_file_name = "";
        thumbnail_url = "";
        deleted = 0;
        temp_url = "";
        this.file_ext = "";
    }

    /**
     * Missing numeric keys default to 0. temp_url is not part of the JSON and starts empty.
     */
    public AttachFiles(JSONObject json){
        file_id = json.optInt("file_id", 0);
        file_seq = json.optInt("file_seq", 0);
        content_type = json.optInt("content_type", 0);
        file_url = Util.checkNull(json.optString("file_url"));
        file_name = Util.checkNull(json.optString("file_name"));
        file_size = json.optInt("file_size", 0);
        original_file_name = Util.checkNull(json.optString("original_file_name"));
        thumbnail_url = Util.checkNull(json.optString("thumbnail_url"));
        deleted = json.optInt("deleted", 0);
        temp_url = "";
        file_ext = Util.checkNull(json.optString(JSON_KEY_EXTENSION));
    }


    /**
     * A null list gives null, not an empty array. Otherwise the array holds one object per file in
     * list order, and a null element throws NullPointerException in attachFilesToJSONObject.
     */
    public static JSONArray attachFilesToJSONArray( ArrayList<AttachFiles> files ){
        JSONArray paramArray;
        if(files == null){
            paramArray = null;
        }
        else{
            paramArray = new JSONArray();
            for (int i = 0; i < files.size(); i++) {
                JSONObject paramObj = attachFilesToJSONObject(files.get(i));
                paramArray.put(paramObj);
            }
        }

        return paramArray;
    }


    /**
     * Writes six keys and leaves out file_id, both URLs and file_ext. original_file_name is filled
     * from file_name, so both keys carry the same value. putOpt skips null values, so a null
     * file_name drops both name keys.
     */
    public static JSONObject attachFilesToJSONObject( AttachFiles file ){
        JSONObject paramObj = new JSONObject();

        try {
            paramObj.putOpt(JSON_KEY_FILE_SEQ, file.file_seq);
            paramObj.putOpt(JSON_KEY_CONTENT_TYPE, file.content_type);
            paramObj.putOpt(JSON_KEY_FILE_NAME, file.file_name);
            paramObj.putOpt(JSON_KEY_FILE_SIZE, file.file_size);
            paramObj.putOpt(JSON_KEY_ORIGINAL_FILE_NAME, file.file_name);
            paramObj.putOpt(JSON_KEY_DELETED, file.deleted);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paramObj;
    }



    /**
     * A reduced form with only content_type and original_file_name, the latter again taken from
     * file_name. A null file throws NullPointerException.
     */
    public static JSONObject ToJSONObject2( AttachFiles file ){
        JSONObject paramObj = new JSONObject();

        try {
            paramObj.putOpt(JSON_KEY_CONTENT_TYPE, file.content_type);
            paramObj.putOpt(JSON_KEY_ORIGINAL_FILE_NAME, file.file_name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paramObj;
    }

    @Override
    public String toString() {
        // Lists every field, temp_url included, for logging.
        return "AttachFiles [file_id=" + file_id + ", file_seq=" + file_seq
                + ", content_type=" + content_type + ", file_url=" + file_url
                + ", file_name=" + file_name + ", file_size=" + file_size
                + ", original_file_name=" + original_file_name
                + ", thumbnail_url=" + thumbnail_url + ", temp_url=" + temp_url
                + ", deleted=" + deleted + ", file_ext=" + file_ext + "]";
    }
}
