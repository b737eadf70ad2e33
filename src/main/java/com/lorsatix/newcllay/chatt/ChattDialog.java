/*
 * A full-screen, title-less action dialog that shows up to four text buttons (modify, copy,
 * delete, cancel), picked by bit flags passed to the constructor. A button click stores a SELECT_
 * code, calls the listener given to setOnDismissListener, and then dismisses. The listener can
 * read the choice through getSelect. The listener is stored only in this class, so it is called
 * only on a button click; other ways of closing leave it uncalled and leave getSelect at 0.
 */
package com.lorsatix.newcllay.chatt;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsatix.newcllay.R;

public class ChattDialog extends Dialog implements android.view.View.OnClickListener {
	/**
	 * Each type is a separate bit, so they can be OR-ed: COPY|CANCEL = 1|2 = 3 shows just those
	 * two buttons, and adding DELETE (4) gives 7.
	 */
	public static final int CHATT_DIALOG_CANCEL_TYPE = 1 << 1;
	public static final int CHATT_DIALOG_COPY_TYPE = 1 << 0;
	public static final int CHATT_DIALOG_DELETE_TYPE = 1 << 2;
	public static final int CHATT_DIALOG_MODITY_TYPE = 1 << 3;
	
	/**
	 * Result codes are kept apart from the flag bits; 0 is not among them, so a getSelect of 0
	 * means no button was clicked.
	 */
	public static final int SELECT_CANCEL = -1;	
	public static final int SELECT_COPY = 1;
	public static final int SELECT_DELETE = 2;
	public static final int SELECT_MODIFY = 3;	
	
	private int mSelect = 0; 
	/**
	 * The constructor always overwrites this default with its argument.
	 */
	private int mPostDialogType = CHATT_DIALOG_COPY_TYPE | CHATT_DIALOG_CANCEL_TYPE;
	
	private TextView mCopyButton = null;
	private TextView mCancelButton = null;
	private TextView mDeleteButton = null;
	private TextView mModifyButton = null;
	
	private DialogInterface.OnDismissListener mDismissListener = null;

	public ChattDialog(Context context, int PostDialogType) {
		super(context);
		
        mPostDialogType = PostDialogType;        
        // ColorDrawable(0) is a fully transparent color, so only the layout's own views are drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Window features must be requested before setContentView, otherwise Android throws an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chatt_dialog);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // The current window attributes are copied first, so only the size and dim amount change.
        lp.copyFrom(dialogWindow.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.dimAmount = 0.8f;// 背景变暗
        dialogWindow.setAttributes(lp);
        
        LinearLayout dialog_layout = (LinearLayout) findViewById(R.id.chatt_dialog_lyt);
        dialog_layout.setVisibility(View.VISIBLE);
        // 根据id在布局中找到控件对象
        
        mModifyButton = (TextView) findViewById(R.id.chatt_dialog_modify);
        mCopyButton = (TextView) findViewById(R.id.chatt_dialog_copy);
        mDeleteButton = (TextView) findViewById(R.id.chatt_dialog_delete);
        mCancelButton = (TextView) findViewById(R.id.chatt_dialog_cancel);

        // 为按钮绑定点击事件监听器
        mModifyButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
        mCopyButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);

        // GONE rather than INVISIBLE, so hidden buttons take no room in the layout.
        if (hasDeleteButton()) {
        	mDeleteButton.setVisibility(View.VISIBLE);
        }
        else {
        	mDeleteButton.setVisibility(View.GONE);
        }
        
        if (hasModifyButton()) {
        	mModifyButton.setVisibility(View.VISIBLE);
        }
        else {
        	mModifyButton.setVisibility(View.GONE);
        }
        
        if (hasCopyButton()) {
        	mCopyButton.setVisibility(View.VISIBLE);
        }
        else {
        	mCopyButton.setVisibility(View.GONE);
        }
        
        if (hasCancelButton()) {
        	mCancelButton.setVisibility(View.VISIBLE);
        }
        else {
        	mCancelButton.setVisibility(View.GONE);
        }
	}

	private boolean hasCopyButton() {
        // Example: with type 3, 3 & COPY(1) = 1 is non-zero, so the copy button is shown, while 3
        // & DELETE(4) = 0 hides delete.
        return (mPostDialogType & CHATT_DIALOG_COPY_TYPE) != 0;
	}
	
	private boolean hasCancelButton() {
        return (mPostDialogType & CHATT_DIALOG_CANCEL_TYPE) != 0;
	}
	
	private boolean hasDeleteButton() {
        return (mPostDialogType & CHATT_DIALOG_DELETE_TYPE) != 0;
	}
 
	private boolean hasModifyButton() {
        return (mPostDialogType & CHATT_DIALOG_MODITY_TYPE) != 0;
	}
	
	@Override
	public void onClick(View view) {
        int id = view.getId();
        // Clicks from any other view id fall through and are ignored.
        switch (id) {
        case R.id.chatt_dialog_modify:
 			setDismissSelect(SELECT_MODIFY);
        	break;
        case R.id.chatt_dialog_copy:
 			setDismissSelect(SELECT_COPY);
        	break;
        case R.id.chatt_dialog_delete:
 			setDismissSelect(SELECT_DELETE);
        	break;
        case R.id.chatt_dialog_cancel:
 			setDismissSelect(SELECT_CANCEL);
        	break;
        }
	}

	public int getSelect() {
		return mSelect;
	}
	
	/**
	 * mSelect is set before the listener runs so that getSelect already returns the choice inside
	 * onDismiss, and the listener is called before the dialog closes.
	 */
	private void setDismissSelect(int select) {
		mSelect = select;
		
		if (mDismissListener != null) {
			mDismissListener.onDismiss(this);
		}
		dismiss();
	}
	
	/**
	 * super is not called, so the base Dialog never gets this listener; it is only invoked from
	 * setDismissSelect.
	 */
	@Override
	public void setOnDismissListener(android.content.DialogInterface.OnDismissListener listener) {
		mDismissListener = listener;
	}
}
