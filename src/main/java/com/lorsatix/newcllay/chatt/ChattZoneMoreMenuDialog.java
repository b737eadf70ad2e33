/*
 * Shows a full-screen, untitled chat-room menu of six text buttons and records which one was
 * tapped. Before showing the dialog, the caller hides or shows buttons and sets the alarm label
 * through the setters. Each tap stores one SELECT_ code and then dismisses the dialog, so
 * getSelect() read after dismissal returns the choice.
 */
package com.lorsatix.newcllay.chatt;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorsatix.newcllay.R;

public class ChattZoneMoreMenuDialog extends Dialog implements View.OnClickListener {

    /**
     * Result codes returned by getSelect(). The value 0, which mSelect starts with, matches none
     * of them.
     */
    public static final int SELECT_ADD_MEMBER = 1;
    public static final int SELECT_CANCEL = 2;
    public static final int SELECT_DELETE_MESSAGE = 3;
    public static final int SELECT_EXIT_ROOM = 4;
    public static final int SELECT_SEE_MEMBER = 5;
    public static final int SELECT_OFF_ALARM = 6;


    /**
     * Only setDismissSelect changes this value. It stays 0 when the dialog closes without a button
     * tap, such as by the back key. It is never reset, so a reused instance keeps the previous
     * choice.
     */
    private int mSelect = 0;

    private DialogInterface.OnDismissListener mDismissListener = null;
    /**
     * Kept for the string resource lookups in setAlarm.
     */
    private Context mContext;
    private TextView mBtnAddMember;
    private TextView mBtnDeleteMessage;
    private TextView mBtnCancel;
    private TextView mBtnAddExitRoom;
    private TextView mBtnSeeMember;
    private TextView mBtnOffAlarm;

    /**
     * 生成器，初始化对话框
     */
    public ChattZoneMoreMenuDialog(Context context) {
        super(context);
        mContext = context;
        // Color 0 is fully transparent, so only the layout's own backgrounds show.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // Must run before setContentView, because the window rejects feature requests once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);	//ダイアログにタイトルを付けない
        setContentView(R.layout.chatt_zone_dialog_moremenu);

        //　画面の少しの隙間も許されないように指定
        WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
        // Copies the current attributes first so that only size and dimming change, with every
        // other window setting kept. The dim amount is on the 0 to 1 scale.
        attributes.copyFrom(getWindow().getAttributes());
        attributes.width = ActionBar.LayoutParams.MATCH_PARENT;
        attributes.height = ActionBar.LayoutParams.MATCH_PARENT;
        attributes.dimAmount = 0.8f;	//背景の暗さ
        getWindow().setAttributes(attributes);


        // Each id must exist in chatt_zone_dialog_moremenu. Otherwise findViewById returns null
        // and the listener setup below throws.
        mBtnAddMember = (TextView) findViewById(R.id.chatt_zone_dialog_add_member);
        mBtnDeleteMessage = (TextView) findViewById(R.id.chatt_zone_dialog_delete_message);
        mBtnCancel = (TextView) findViewById(R.id.chatt_zone_dialog_cancel);
        mBtnAddExitRoom = (TextView) findViewById(R.id.chatt_zone_dialog_exit_room);
        mBtnSeeMember = (TextView) findViewById(R.id.chatt_zone_dialog_see_member);
        mBtnOffAlarm = (TextView) findViewById(R.id.chatt_zone_dialog_off_alarm);

        mBtnAddMember.setOnClickListener(this);
        mBtnDeleteMessage.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnAddExitRoom.setOnClickListener(this);
        mBtnSeeMember.setOnClickListener(this);
        mBtnOffAlarm.setOnClickListener(this);
    }


    public void setHideInviteUser(){
        mBtnAddMember.setVisibility(View.GONE);
    }


    /**
     * The only setter that makes a button visible. The exit button's starting visibility comes
     * from the layout.
     */
    public void setShowExit(){
        mBtnAddExitRoom.setVisibility(View.VISIBLE);
    }

    public void setHideDeleteMessage(){
        mBtnDeleteMessage.setVisibility(View.GONE);
    }

    public void setHideMember(){
        mBtnSeeMember.setVisibility(View.GONE);
    }

    public void setHideExit(){
        mBtnAddExitRoom.setVisibility(View.GONE);
    }

    public void setHideAlarm(){
        mBtnOffAlarm.setVisibility(View.GONE);
    }

    /**
     * true shows the chatt_zone_off_alarm text and false shows chatt_zone_on_alarm. Either way a
     * tap returns SELECT_OFF_ALARM, so the caller must know the current state to decide what to
     * do.
     */
    public void setAlarm(boolean isOnAlarm){
        if(isOnAlarm){
            mBtnOffAlarm.setText(mContext.getResources().getString(R.string.chatt_zone_off_alarm));
        }
        else{
            mBtnOffAlarm.setText(mContext.getResources().getString(R.string.chatt_zone_on_alarm));
        }
    }

    /**
     * 選択内容を取得
     */
    public int getSelect(){
        return mSelect;
    }



    /**
     * 選択状態を設定して、Dialogを閉じる
     */
    private void setDismissSelect(int select){
        // Stored before dismiss() so that any dismiss callback registered on the dialog already
        // sees the new choice through getSelect().
        mSelect = select;

        if(mDismissListener != null)
            mDismissListener.onDismiss(ChattZoneMoreMenuDialog.this);

        dismiss();
    }


    @Override
    public void onClick(View v) {
        // A view id not listed here leaves both mSelect and the dialog unchanged.
        switch (v.getId()) {
            case R.id.chatt_zone_dialog_add_member:
                setDismissSelect(SELECT_ADD_MEMBER);
                break;
            case R.id.chatt_zone_dialog_delete_message:
                setDismissSelect(SELECT_DELETE_MESSAGE);
                break;
            case R.id.chatt_zone_dialog_exit_room:
                setDismissSelect(SELECT_EXIT_ROOM);
                break;
            case R.id.chatt_zone_dialog_see_member:
                setDismissSelect(SELECT_SEE_MEMBER);
                break;
            case R.id.chatt_zone_dialog_off_alarm:
                setDismissSelect(SELECT_OFF_ALARM);
                break;
            case R.id.chatt_zone_dialog_cancel:
                setDismissSelect(SELECT_CANCEL);
                break;
        }
    }
}
