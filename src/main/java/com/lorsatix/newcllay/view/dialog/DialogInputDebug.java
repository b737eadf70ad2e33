/*
 * Builds a debug text-input dialog on a DialogInd of the input-debug kind and reports button
 * presses together with the typed text. createDialog makes a fresh instance per dialog, and that
 * instance keeps the dialog, its EditText and the listener for the shared click handler to read
 * when OK or Cancel is pressed. Neither button dismisses the dialog itself, so the listener has to
 * do it.
 */
package com.lorsatix.newcllay.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsatix.newcllay.R;

public class DialogInputDebug {
	public interface OnDialogClickListener {
		public abstract void onDialogClick(DialogInterface dialog, int which, String input);
	}

	// Attributes
	private DialogInd mDialogInd = null;

	private EditText mEidtInput = null;

	private OnDialogClickListener mEventListener = null;

	public static DialogInd createDialog(Context context, String title, OnDialogClickListener listener) {
		return new DialogInputDebug().createIndDialog(context, title, listener);
	}

	public void setOnDialogClickListener(OnDialogClickListener listener){
		mEventListener = listener;
	}
	
	private DialogInd createIndDialog(Context context, String title, OnDialogClickListener listener) {
		DialogInd.Builder dlgBuilder = new DialogInd.Builder(context, DialogInd.ID_INPUT_DEBUG);
		mDialogInd = dlgBuilder.create();

		TextView btnOK = (TextView) mDialogInd.findViewById(R.id.dialog_button1);
		TextView btnCancel = (TextView) mDialogInd.findViewById(R.id.dialog_button2);

		TextView txtViewTitle = (TextView) mDialogInd.findViewById(R.id.dialog_title_txt);

		// An empty or null title hides the title view so it takes no space.
		if (!TextUtils.isEmpty(title)) {
			txtViewTitle.setVisibility(View.VISIBLE);
			txtViewTitle.setText(title);
		} else {
			txtViewTitle.setVisibility(View.GONE);
		}

		mEventListener = listener;
		mEidtInput = (EditText)mDialogInd.findViewById(R.id.dialog_input_eidttext);

		// Touching outside the dialog does not close it.
		mDialogInd.setCanceledOnTouchOutside(false);

		btnOK.setText(R.string.btn_ok);
		btnCancel.setText(R.string.btn_cancel);
		
		btnOK.setOnClickListener(mOnClickListener);
		btnCancel.setOnClickListener(mOnClickListener);
		
		
		return mDialogInd;
	}

	/**
	 * OK passes the EditText contents with BUTTON_POSITIVE, and Cancel passes null with
	 * BUTTON_NEGATIVE. With no listener set, a press does nothing.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_button1:
				if (mEventListener != null) {
					mEventListener.onDialogClick(mDialogInd, DialogInterface.BUTTON_POSITIVE, mEidtInput.getText().toString());
				}
				break;

			case R.id.dialog_button2:
				if (mEventListener != null) {
					mEventListener.onDialogClick(mDialogInd, DialogInterface.BUTTON_NEGATIVE, null);
				}
				break;
			}
		}
	};

}
