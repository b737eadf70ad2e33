/*
 * Describes one media item (id, type code, URL, pixel size, name, thumbnail URL) parsed from a
 * JSON object, with the key names held in public constants that other code can reference.
 */
package com.lorsatix.newcllay.data;

import com.lorsatix.newcllay.util.Util;

import org.json.JSONObject;

public class MultiMedia {
    public String image_id = "";
    public int content_type = 0;
    public String image_url = "";
    public int width = 0;
    public int height = 0;
    public String image_name = "";
    public String thumbnail_url = "";

    static public final String JSON_KEY_IMAGE_ID = "image_id";
    static public final String JSON_KEY_CONTENT_TYPE = "content_type";
    static public final String JSON_KEY_IMAGE_URL = "image_url";
    static public final String JSON_KEY_WIDTH = "width";
    static public final String JSON_KEY_HEIGHT = "height";
    static public final String JSON_KEY_IMAGE_NAME = "image_name";
    static public final String JSON_KEY_THUMBNAIL_URL = "thumbnail_url";

    public MultiMedia() {
    }

    public MultiMedia(JSONObject obj) {
        image_id = Util.checkNull(obj.optString(JSON_KEY_IMAGE_ID));
        // Numeric fields fall back to 0 when the key is missing or the value cannot be read as a
        // number; string fields get "" from optString before Util.checkNull.
        content_type = obj.optInt(JSON_KEY_CONTENT_TYPE, 0);
        image_url = Util.checkNull(obj.optString(JSON_KEY_IMAGE_URL));
        width = obj.optInt(JSON_KEY_WIDTH, 0);
        height = obj.optInt(JSON_KEY_HEIGHT, 0);
        image_name = Util.checkNull(obj.optString(JSON_KEY_IMAGE_NAME));
        thumbnail_url = Util.checkNull(obj.optString(JSON_KEY_THUMBNAIL_URL));
    }
}
