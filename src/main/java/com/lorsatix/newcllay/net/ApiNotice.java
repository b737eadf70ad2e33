/*
 * Fetches either the notice list or one notice's detail over a JSON POST, chosen by the API id
 * passed to the constructor. The parsed result stays on the task, and the caller reads it through
 * getNoticeList or getDetailNotice after parseResponse returns. A reply that CheckError flags as
 * an error is returned unchanged. Otherwise the result is rebuilt by the branch for the id, and
 * any other id gives error result 0. The detail path also copies the fetched data into the
 * matching notice held by the TalkData singleton.
 */
package com.lorsatix.newcllay.net;

import android.content.Context;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.Notice;
import com.lorsatix.newcllay.engine.TalkData;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiNotice extends ServerTask
{
	public static final String TAG = ApiNotice.class.getSimpleName();

	public static final String JSON_KEY_COMMENTS = "comments";
	

	public static final String JSON_KEY_DATA_GET_NOTICE_LIST = "getNoticeList";
	public static final String JSON_KEY_DATA_GET_NOTICE_DETAIL = "getNoticeDetail";
	public static final String JSON_KEY_SUB_DATA_NOTICE = "notice";
	public static final String JSON_KEY_SUB_DATA_COMMENT = "comment";

	public static final String JSON_KEY_NOTICE_ID = "push_message_id";
	public static final String JSON_KEY_NOTICE_TITLE = "push_title";
	public static final String JSON_KEY_MESSAGE_CONTENT = "message_content";
	public static final String JSON_KEY_IS_READ = "is_read";
	public static final String JSON_KEY_SEND_AT = "send_at";
	public static final String JSON_KEY_IS_COMMENT = "is_comment";

	/**
	 * getApiId returns this value, so it selects the parse branch in parseResponse.
	 */
	public int apiId = -1;
	
	/**
	 * Created empty in the constructor, so getNoticeList never returns null. It holds the last
	 * non-empty list parsed.
	 */
	private ArrayList<Notice> mNoticeList = null;
	private Notice mDetailNotice = null;
	
	public ApiNotice(Context context, int apiId)
	{
		super(context);
		mNoticeList = new ArrayList<Notice>();
		this.apiId = apiId;
	}

	@Override
	public ServerResult parseResponse(IServerResponseCallback iServerResponseCallback,
			Map<String, String> mParams)
	{
		JSONObject paramObj = MapToJson(mParams);
		JSONObject root = RequestPostHttp.execute(
				ApiUrl.getApiUrl(getApiUrl()), paramObj);
		ServerResult serverResult = CheckError(root);
		LogE(TAG, "serverResult.isError() " + serverResult.isError());
		
		if(!serverResult.isError())
		{
			try
			{
				JSONArray jsonArray = null;
				JSONObject jsonObject = null;
				int cnt = 0;
				Notice notice = null;
				switch(getApiId())
				{
				case R.string.api_get_notice_list:
					if(root.has(JSON_KEY_DATA_GET_NOTICE_LIST))
					{
						jsonArray = root.optJSONArray(JSON_KEY_DATA_GET_NOTICE_LIST);
						if(jsonArray != null)
						{
							cnt = jsonArray.length();
							// The clear only runs when cnt > 0, so an empty array leaves the
							// earlier list in place yet still counts as success. For example, a
							// reply of 3 notices followed by a reply of 0 still leaves all 3.
							if(cnt > 0)
							{
								mNoticeList.clear();
								JSONObject object = null;
								for(int i = 0;i < cnt;i++)
								{
									// getJSONObject throws JSONException on a non-object element.
									// The catch below turns that into error result 0, leaving the
									// list only partly rebuilt.
									object = jsonArray.getJSONObject(i);
									notice = new Notice(object);
									if(notice != null)
										mNoticeList.add(notice);
								}
							}
							
							serverResult = ServerResult.createNormalResult();
						}
						else
						{
							serverResult = ServerResult.createErrorResult(0);
						}
					}
					else
					{
						serverResult = ServerResult.createErrorResult(0);
					}
					break;
				case R.string.api_get_notice_detail:
					if(root.has(JSON_KEY_DATA_GET_NOTICE_DETAIL))
					{
						jsonObject = root.optJSONObject(JSON_KEY_DATA_GET_NOTICE_DETAIL);
						if(jsonObject != null)
						{
							// The detail payload nests the notice under "notice" and its comments
							// under "comment". Without the notice object the call fails even when
							// comments are present.
							JSONObject noticeObject = jsonObject.optJSONObject(JSON_KEY_SUB_DATA_NOTICE);
							if(noticeObject != null)
							{
								mDetailNotice = new Notice(noticeObject);
								if(mDetailNotice != null)
								{
									jsonArray = jsonObject.optJSONArray(JSON_KEY_SUB_DATA_COMMENT);
									// jsonArray is null when the reply has no comment array, and
									// it is passed on as it stands.
									mDetailNotice.setComment(jsonArray);
									
									// Updates the cached notice with the same pushId in place, so
									// other holders of that object see the detail. If no notice is
									// cached, only mDetailNotice carries the data.
									Notice orgNotice = TalkData.getInstance().getNotice(mDetailNotice.pushId);
									if(orgNotice != null)
										orgNotice.update(mDetailNotice);
								}
								serverResult = ServerResult.createNormalResult();
							}
							else
							{
								serverResult = ServerResult.createErrorResult(0);
							}
							
						}
						else
						{
							serverResult = ServerResult.createErrorResult(0);
						}
					}
					else
					{
						serverResult = ServerResult.createErrorResult(0);
					}
					break;
				default:
					serverResult = ServerResult.createErrorResult(0);
					break;
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
				serverResult = ServerResult.createErrorResult(0);
			}
		}

		return serverResult;
	}

	public Notice getDetailNotice()
	{
		return mDetailNotice;
	}
	
	public ArrayList<Notice> getNoticeList()
	{
		return mNoticeList;
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute()
	{
		super.onPostExecute();
	}

	@Override
	public int getApiId()
	{
		return apiId;
	}
}
