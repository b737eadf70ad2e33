/*
 * Models a poll with its settings, end time, remaining-member data and list of subjects, read from
 * JSON and written back through pollToJSONObject. Both directions use the same JSON_KEY constants,
 * but the writer emits a subset: count, poll_id, is_voted and remain_member are read yet never
 * written.
 */
package com.lorsatix.newcllay.data;

import com.lorsatix.newcllay.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Poll {
    public int count = 0;
    public int poll_id = 0;
    public int is_anonymous = 0;
    public int is_multiple_voted = 0;
    public int is_subject_addible = 0;
    public int is_voted = 0;
    public int is_end_voted = 0;
    public long end_voted_at = 0;
    public String title = "";
    public String poll_description = "";
    public RemainMember remain_member = new RemainMember();
    /**
     * subjects starts as an empty list and the JSON constructor replaces it with a new list, so it
     * is non-null after both constructors, which pollToJSONObject relies on when it calls size().
     */
    public ArrayList<Subjects> subjects = new ArrayList<Subjects>();
    public int deleted = 0;

    public static final String JSON_KEY_COUNT = "count";
    public static final String JSON_KEY_POLL_ID = "poll_id";
    public static final String JSON_KEY_IS_ANONYMOUS = "is_anonymous";
    public static final String JSON_KEY_IS_MULTIPLE_VOTED = "is_multiple_voted";
    public static final String JSON_KEY_IS_SUBJECT_ADDIBLE = "is_subject_addible";
    public static final String JSON_KEY_IS_VOTED = "is_voted";
    public static final String JSON_KEY_IS_END_VOTED = "is_end_voted";
    public static final String JSON_KEY_END_VOTED_AT = "end_voted_at";
    public static final String JSON_KEY_REMAIN_MEMBER = "remain_member";
    public static final String JSON_KEY_TITLE = "title";
    public static final String JSON_KEY_POLL_DESCRIPTION = "poll_description";
    public static final String JSON_KEY_SUBJECTS = "subjects";
    public static final String JSON_KEY_DELETED = "deleted";

    public Poll() {
    }

    public Poll(JSONObject obj) {
        count = obj.optInt(JSON_KEY_COUNT, 0);
        poll_id = obj.optInt(JSON_KEY_POLL_ID, 0);
        is_anonymous = obj.optInt(JSON_KEY_IS_ANONYMOUS, 0);
        is_multiple_voted = obj.optInt(JSON_KEY_IS_MULTIPLE_VOTED, 0);
        is_subject_addible = obj.optInt(JSON_KEY_IS_SUBJECT_ADDIBLE, 0);
        is_voted = obj.optInt(JSON_KEY_IS_VOTED, 0);
        is_end_voted = obj.optInt(JSON_KEY_IS_END_VOTED, 0);
        end_voted_at = obj.optLong(JSON_KEY_END_VOTED_AT, 0);
        // optJSONObject gives null when remain_member is absent or not an object, and that null is
        // passed to the RemainMember constructor as is.
        remain_member = new RemainMember(obj.optJSONObject(JSON_KEY_REMAIN_MEMBER));
        title = Util.checkNull(obj.optString(JSON_KEY_TITLE));
        poll_description = Util.checkNull(obj.optString(JSON_KEY_POLL_DESCRIPTION));
        subjects = new ArrayList<Subjects>();
        deleted = obj.optInt(JSON_KEY_DELETED, 0);

        JSONArray subjectsJsonArray = obj.optJSONArray(JSON_KEY_SUBJECTS);

        // Each subject entry is read with getJSONObject; an entry that is not an object throws, is
        // printed and skipped, so the list keeps only the readable entries, in their original
        // order.
        if (subjectsJsonArray != null) {
            for (int i = 0; i < subjectsJsonArray.length(); i++) {
                try {
                    JSONObject Obj = subjectsJsonArray.getJSONObject(i);
                    Subjects subject = new Subjects(Obj);

                    if (subject != null) {
                        subjects.add(subject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null for a null poll; otherwise builds a new object, and if a JSONException is
     * thrown partway the partly filled object is still returned.
     */
    public static JSONObject pollToJSONObject(Poll poll) {

        JSONObject paramObj = null;
        if (poll == null) {
            return null;
        }

        paramObj = new JSONObject();
        try {
            paramObj.putOpt(JSON_KEY_IS_ANONYMOUS, poll.is_anonymous);
            paramObj.putOpt(JSON_KEY_IS_MULTIPLE_VOTED, poll.is_multiple_voted);
            paramObj.putOpt(JSON_KEY_IS_SUBJECT_ADDIBLE, poll.is_subject_addible);
            paramObj.putOpt(JSON_KEY_IS_END_VOTED, poll.is_end_voted);
            paramObj.putOpt(JSON_KEY_END_VOTED_AT, poll.end_voted_at);
            paramObj.putOpt(JSON_KEY_TITLE, poll.title);
            paramObj.putOpt(JSON_KEY_POLL_DESCRIPTION, poll.poll_description);
            // deleted is written as a string, so 1 becomes "1" while the other flags stay numbers.
            paramObj.putOpt(JSON_KEY_DELETED, "" + poll.deleted);

            // The subjects key is added only when the list is non-empty; an empty list leaves the
            // key out entirely instead of writing an empty array.
            if (poll.subjects.size() > 0) {
                JSONArray paramArray = new JSONArray();
                for (int i = 0; i < poll.subjects.size(); i++) {
                    JSONObject obj = Subjects.subjectsToJSONObject(poll.subjects.get(i));
                    paramArray.put(obj);
                }
                paramObj.putOpt(JSON_KEY_SUBJECTS, paramArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paramObj;
    }
}
