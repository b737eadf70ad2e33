/*
 * Handles four comment calls on a notice (list, add, modify and remove) in one task, picked by the
 * API id given to the constructor. Each call posts its parameters as JSON. If CheckError reports
 * no error, success then depends on the reply key named for that call. Only the list call parses a
 * body, filling the list that getCommentList returns. Any other id gives error result 0.
 */
package com.lorsatix.newcllay.net;

import android.content.Context;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.PostComment;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiNoticeComment extends ServerTask
{
	public static final String TAG = ApiNoticeComment.class.getSimpleName();

	public static final String JSON_KEY_DATA_GET = "getNoticeCommentList";
	public static final String JSON_KEY_DATA_ADD = "addNoticeCommentDetail";
	public static final String JSON_KEY_DATA_SET = "modifyNoticeCommentDetail";
	public static final String JSON_KEY_DATA_DEL = "removeNoticeCommentDetail";
	
	public static final String JSON_KEY_COMMENT = "comment";
	public static final String JSON_KEY_COMMENTS = "comments";

	public int apiId = -1;
	
	/**
	 * Never null. It is cleared at the start of each list parse that finds its key, so it reflects
	 * only the latest such reply.
	 */
	private ArrayList<PostComment> mCommentList = null;
	
	public ApiNoticeComment(Context context, int apiId)
	{
		super(context);
		mCommentList = new ArrayList<PostComment>();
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

		if (!serverResult.isError())
		{
			switch(getApiId())
			{
			case R.string.api_get_notice_comment_list:
				if (root.has(JSON_KEY_DATA_GET))
				{
					// The clear happens before the payload is checked. A reply with the key but no
					// "comment" array therefore empties the list and also reports an error. An
					// empty array gives an empty list and success.
					mCommentList.clear();
					JSONObject data = root.optJSONObject(JSON_KEY_DATA_GET);
					if (data != null)
					{
						JSONArray jsonArray = data.optJSONArray(JSON_KEY_COMMENT);
						if (jsonArray != null)
						{
							int cnt = jsonArray.length();
							if (cnt > 0)
							{
								JSONObject object = null;
								for (int i = 0; i < cnt; i++)
								{
									// optJSONObject returns null for a non-object element instead
									// of throwing, and that null is handed to the PostComment
									// constructor.
									object = jsonArray.optJSONObject(i);
									
									PostComment comment = new PostComment(object);
									if(comment != null)
										mCommentList.add(comment);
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
				}
				else
				{
					serverResult = ServerResult.createErrorResult(0);
				}
				break;
			case R.string.api_add_notice_comment_detail:
				// Add, modify and remove read nothing from the body. Success only means their
				// named key is present, whatever value it holds.
				if (root.has(JSON_KEY_DATA_ADD))
				{
					serverResult = ServerResult.createNormalResult();
				}
				else
				{
					serverResult = ServerResult.createErrorResult(0);
				}
				break;
			case R.string.api_set_notice_comment_detail:
				if (root.has(JSON_KEY_DATA_SET))
				{
					serverResult = ServerResult.createNormalResult();
				}
				else
				{
					serverResult = ServerResult.createErrorResult(0);
				}
				break;
			case R.string.api_del_notice_comment_detail:
				if (root.has(JSON_KEY_DATA_DEL))
				{
					serverResult = ServerResult.createNormalResult();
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
		}

		return serverResult;
	}

	public ArrayList<PostComment> getCommentList()
	{
		return mCommentList;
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
