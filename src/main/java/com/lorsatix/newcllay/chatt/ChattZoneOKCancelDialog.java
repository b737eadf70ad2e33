/*
 * Shows a full-screen, untitled two-button dialog and maps OK to SELECT_FAILMSG_RESEND and cancel
 * to SELECT_FAILMSG_DELETE. The window setup matches the more-menu dialog. A tap stores the code
 * and then dismisses, so getSelect() called afterwards reports it.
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

public class ChattZoneOKCancelDialog extends Dialog implements View.OnClickListener {

    /**
     * Values 7 and 8 do not collide with the codes 1 to 6 of ChattZoneMoreMenuDialog. A result of
     * 0 means the dialog closed without a button tap.
     */
    public static final int SELECT_FAILMSG_RESEND = 7;
    public static final int SELECT_FAILMSG_DELETE = 8;

    private int mSelect = 0;

    private DialogInterface.OnDismissListener mDismissListener = null;
    private Context mContext;
    private TextView okButton;
    private TextView cancelButton;

    /**
     * 生成器，初始化对话框
     */
    public ChattZoneOKCancelDialog(Context context) {

        super(context);
        mContext = context;
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        requestWindowFeature(Window.FEATURE_NO_TITLE);	//ダイアログにタイトルを付けない
        setContentView(R.layout.chatt_zone_dialog_ok_cancel);


        //　画面の少しの隙間も許されないように指定
        WindowManager.LayoutParams attributes = new WindowManager.LayoutParams();
        attributes.copyFrom(getWindow().getAttributes());
        attributes.width = ActionBar.LayoutParams.MATCH_PARENT;
        attributes.height = ActionBar.LayoutParams.MATCH_PARENT;
        attributes.dimAmount = 0.8f;	//背景の暗さ
        getWindow().setAttributes(attributes);


        okButton = (TextView) findViewById(R.id.dialog_button_ok);
        cancelButton = (TextView) findViewById(R.id.dialog_button_cancel);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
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
        // Set before dismiss() so that dismiss callbacks can already read the choice.
        mSelect = select;

        if(mDismissListener != null)
            mDismissListener.onDismiss(ChattZoneOKCancelDialog.this);

        dismiss();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The cancel button selects delete rather than a plain close. Only closing the dialog
            // some other way leaves mSelect at 0.
            case R.id.dialog_button_ok:
                setDismissSelect(SELECT_FAILMSG_RESEND);
                break;

            case R.id.dialog_button_cancel:
                setDismissSelect(SELECT_FAILMSG_DELETE);
                break;
        }
    }
}
