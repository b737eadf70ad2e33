/*
 * Handles several device and group settings calls through one task, choosing the branch by the API
 * id given to the constructor. After a JSON POST and an error-free CheckError, each branch reads
 * its own top-level key. It then stores values on the task for the getters, writes them to
 * AppData, updates cached Group objects in TalkData, or saves GroupAlarm rows in TTTalkContent.
 * setWriteDb must be called before parseResponse runs to send the group alarm list to the database
 * instead of the cache. getJSONObject and getJSONArray throw when a key is missing, so that case
 * ends in the catch with error result 0.
 */
package com.lorsatix.newcllay.net;

import android.content.Context;
import android.text.TextUtils;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.data.Group;
import com.lorsatix.newcllay.engine.TalkData;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.sql.TTTalkContent;
import com.lorsatix.newcllay.util.Util;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiSetting extends ServerTask
{
	public static final String TAG = ApiSetting.class.getSimpleName();
	
	/** getSettingAccessTimeDevice **/
	public static final String JSON_KEY_GET_ACCESS_TIME = "getSettingAccessTimeDevice";
	public static final String JSON_KEY_GET_ACCESS_TIME_VALUE = "access_time"; //마지막 동기화 

	/** getSettingAlarmBlockDevice **/	
	public static final String JSON_KEY_GET_ALARM_BLOCKDEVICE = "getSettingAlarmBlockDevice"; //방해금지, 푸시상태이외의 알람값들
	public static final String JSON_KEY_GET_ALARM_BLOCKDEVICE_ON = "is_daily_block_on"; //반복여부
	public static final String JSON_KEY_GET_ALARM_BLOCKDEVICE_START = "block_start_at"; //시작시간
	public static final String JSON_KEY_GET_ALARM_BLOCKDEVICE_END = "block_end_at"; //끝시간

	/** getSettingAlarmGroup **/	
	public static final String JSON_KEY_GET_ALARM_GROUP = "getSettingAlarmGroup";

	/** getGroupSettingAlarmListDevice **/	
	public static final String JSON_KEY_GET_GROUP_ALARM_LIST = "getGroupSettingAlarmListDevice";
	public static final String JSON_KEY_GET_GROUP_ALARM_LIST_POST = "post";
	public static final String JSON_KEY_GET_GROUP_ALARM_LIST_COMMENT = "comment";
	public static final String JSON_KEY_GET_GROUP_ALARM_LIST_CHAT = "chat";
	
	/** getSetting/modifySettingGroupLeader **/
	public static final String JSON_KEY_GET_LEADER_OPTION = "getSettingGroupLeader";
	public static final String JSON_KEY_SET_LEADER_OPTION = "modifySettingGroupLeader";
	public static final String JSON_KEY_GET_LEADER_OPTION_BIRTHDAY = "openBirthday";
	public static final String JSON_KEY_GET_LEADER_OPTION_CELLPHONE = "openCellPhone";
	public static final String JSON_KEY_SET_LEADER_OPTION_BIRTHDAY = "open_birthday";
	public static final String JSON_KEY_SET_LEADER_OPTION_CELLPHONE = "open_cell_phone";
		
	public int apiId = -1;
	
	/**
	 * Set only by the access-time branch. It stays 0 if that call fails or the reply omits
	 * "access_time".
	 */
	private long mAccessTime = 0;
	
	private boolean isOpenBirthday = false;
	private boolean isOpenCellPhone = false;
	
	/**
	 * Read only by the group alarm list branch. True writes each group's flags to its stored
	 * GroupAlarm row. False updates cached Group objects and collects them for TalkData.
	 */
	private boolean writeDb = false;
	
	public ApiSetting(Context context, int apiId)
	{
		super(context);
		this.apiId = apiId;
	}
	
	public void setWriteDb(boolean b)
	{
		writeDb = b;
	}

	@Override
	public ServerResult parseResponse(IServerResponseCallback iServerResponseCallback,
			Map<String, String> mParams)
	{
		JSONObject paramObj = MapToJson(mParams);
		JSONObject root = RequestPostHttp.execute(
				ApiUrl.getApiUrl(getApiUrl()), paramObj);
		ServerResult serverResult = CheckError(root);
		Log.d(TAG, root.toString());
		if (!serverResult.isError())
		{
			try
			{
				switch(getApiId())
				{
				case R.string.api_get_setting_access_time_device:
					// getJSONObject throws JSONException when the key is absent, so missing data
					// reaches the catch as error result 0, not the else branch.
					JSONObject jsonObject = root.getJSONObject(JSON_KEY_GET_ACCESS_TIME);
					if(jsonObject != null)
					{
						mAccessTime = jsonObject.optLong(JSON_KEY_GET_ACCESS_TIME_VALUE, 0);
						serverResult = ServerResult.createNormalResult();
					}
					else
					{
						serverResult = ServerResult.createErrorResult(0);
					}
					break;
				case R.string.api_get_setting_alarm_blockdevice:
					jsonObject = root.getJSONObject(JSON_KEY_GET_ALARM_BLOCKDEVICE);
					if(jsonObject != null)
					{
						String OnOff = jsonObject.optString(JSON_KEY_GET_ALARM_BLOCKDEVICE_ON);
						boolean bOnOff = false;
						long start = jsonObject.optLong(JSON_KEY_GET_ALARM_BLOCKDEVICE_START, 0);
						long end = jsonObject.optLong(JSON_KEY_GET_ALARM_BLOCKDEVICE_END, 0);
						
						// Only the exact string "1" turns daily blocking on. "0", "true", or a
						// missing key (optString gives "") all leave it false.
						if(OnOff.equals("1"))
							bOnOff = true;
						
						AppData.setNotDisturbRepeat(mContext, bOnOff);
						// Start and end are stored as the raw longs from the reply, each
						// defaulting to 0 when absent.
						AppData.setNotDisturbRepeatStart(mContext, start);
						AppData.setNotDisturbRepeatEnd(mContext, end);
						
						serverResult = ServerResult.createNormalResult();
					}
					else
					{
						serverResult = ServerResult.createErrorResult(0);
					}
					break;
				case R.string.api_get_setting_alarm_group:
					jsonObject = root.getJSONObject(JSON_KEY_GET_ALARM_GROUP);
					if(jsonObject != null)
					{
						int id = jsonObject.optInt("group_id", 0);
						// A missing or zero group_id, or a group not in the TalkData cache, still
						// reports success with nothing changed.
						if(id != 0)
						{
							Group group = TalkData.getInstance().getGroup(id);
							if(group != null)
							{
								// A missing flag defaults to "1", as in the group alarm list.
								group.newAlarm = Integer.parseInt(jsonObject.optString(JSON_KEY_GET_GROUP_ALARM_LIST_POST, "1"));
								group.commentAlarm = Integer.parseInt(jsonObject.optString(JSON_KEY_GET_GROUP_ALARM_LIST_COMMENT, "1"));
								group.chatAlarm = Integer.parseInt(jsonObject.optString(JSON_KEY_GET_GROUP_ALARM_LIST_CHAT, "1"));
							}
						}
						
						serverResult = ServerResult.createNormalResult();
					}
					else
					{
						serverResult = ServerResult.createErrorResult(0);
					}
					break;
				case R.string.api_set_setting_alarm_group://셋팅하는 데이터는 없다
					// Reads the request parameters, not the reply. Once the server accepts the
					// change, the flags just sent are written to the local GroupAlarm row, with
					// each missing flag defaulting to 1.
					String groupID = paramObj.optString("group_id");
					if(!TextUtils.isEmpty(groupID))
					{
						TTTalkContent.GroupAlarm ga = TTTalkContent.TTTalkDataSet.getInstance().getGroupAlarm(groupID);
						if(ga != null)
						{
							ga.mNewPostAlarm = paramObj.optInt(JSON_KEY_GET_GROUP_ALARM_LIST_POST, 1);
							ga.mReplyAlarm = paramObj.optInt(JSON_KEY_GET_GROUP_ALARM_LIST_COMMENT, 1);
							ga.mChattAlarm = paramObj.optInt(JSON_KEY_GET_GROUP_ALARM_LIST_CHAT, 1);
							if(!ga.isSaved())
								ga.save(mContext);
							else
								ga.update(mContext, ga.toContentValues());
						}
						serverResult = ServerResult.createNormalResult();
					}
					else
					{
						serverResult = ServerResult.createErrorResult(0);
					}
					
					break;
				case R.string.api_get_group_alarm_list_device:
					// Each element carries one group's post, comment and chat flags. Entries whose
					// group_id is missing or 0 are skipped.
					JSONArray jsonArray = root.getJSONArray(JSON_KEY_GET_GROUP_ALARM_LIST);
					if(jsonArray != null)
					{
						int cnt = jsonArray.length();
						LogE(TAG, "Group cnt : " + cnt);
						JSONObject object = null;
						int id = 0;
						
						ArrayList<Group> groupList = new ArrayList<Group>();
						TTTalkContent.GroupAlarm ga = null;
						for(int i = 0;i < cnt;i++)
						{
							object = jsonArray.getJSONObject(i);
							id = object.optInt("group_id", 0);
							if(id != 0)
							{
								if(writeDb)
								{
									// This lookup passes the group id as an int, whereas the
									// set-alarm branch passes it as a string.
									ga = TTTalkContent.TTTalkDataSet.getInstance().getGroupAlarm(id);
									ga.mNewPostAlarm = Integer.parseInt(object.optString(JSON_KEY_GET_GROUP_ALARM_LIST_POST, "1"));
									ga.mReplyAlarm = Integer.parseInt(object.optString(JSON_KEY_GET_GROUP_ALARM_LIST_COMMENT, "1"));
									ga.mChattAlarm = Integer.parseInt(object.optString(JSON_KEY_GET_GROUP_ALARM_LIST_CHAT, "1"));
									if(!ga.isSaved())
										ga.save(mContext);
									else
										ga.update(mContext, ga.toContentValues());
								}
								else
								{
									Group group = TalkData.getInstance().getGroup(id);
									if(group != null)
									{
										group.newAlarm = Integer.parseInt(object.optString(JSON_KEY_GET_GROUP_ALARM_LIST_POST, "1"));
										group.commentAlarm = Integer.parseInt(object.optString(JSON_KEY_GET_GROUP_ALARM_LIST_COMMENT, "1"));
										group.chatAlarm = Integer.parseInt(object.optString(JSON_KEY_GET_GROUP_ALARM_LIST_CHAT, "1"));
										
										groupList.add(group);
									}
								}
							}
						}
						// Runs after the loop in both modes. When writeDb is true nothing is added
						// to groupList, so an empty list is passed.
						TalkData.getInstance().setSettingGroupList(groupList);
						serverResult = ServerResult.createNormalResult();
						
					}
					else
					{
						serverResult = ServerResult.createErrorResult(0);
					}
					break;
				case R.string.api_get_setting_group_leader:
					//getSettingGroupLeader
					jsonObject = root.getJSONObject(ApiSetting.JSON_KEY_GET_LEADER_OPTION);
					if(jsonObject != null)
					{
						// The flags arrive as strings and go through Util.strToBool; a missing key
						// is passed as "0".
						isOpenBirthday = Util.strToBool(jsonObject.optString(ApiSetting.JSON_KEY_GET_LEADER_OPTION_BIRTHDAY, "0"));
						isOpenCellPhone = Util.strToBool(jsonObject.optString(ApiSetting.JSON_KEY_GET_LEADER_OPTION_CELLPHONE, "0"));
			
						serverResult = ServerResult.createNormalResult();
					}
					else
					{
						serverResult = ServerResult.createErrorResult(0);
					}
					break;
				case R.string.api_set_setting_group_leader:
					// The modify reply only needs an object under its key; its contents are not
					// read.
					jsonObject = root.getJSONObject(ApiSetting.JSON_KEY_SET_LEADER_OPTION);
					if(jsonObject != null)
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
			} catch (JSONException e) 
			{
				e.printStackTrace();
				serverResult = ServerResult.createErrorResult(0);
			}
			
		}

		return serverResult;
	}
	
	/**
	 * Set only by a successful getSettingGroupLeader parse; otherwise it stays false.
	 */
	public boolean IsOpenBirthday()
	{
		return isOpenBirthday;
	}
	
	public boolean IsOpenCellPhone()
	{
		return isOpenCellPhone;
	}
	
	public long getAccessTime()
	{
		return mAccessTime;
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
