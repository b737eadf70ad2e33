/*
 * Builds a message dialog on a DialogInd of the message kind, with an optional title, an optional
 * message and up to two buttons chosen by a bit mask of DialogInd's DLG_BTN values. The static
 * factories make a fresh instance per dialog and resolve string resource ids first when given.
 * Button clicks go to the supplied listener. With no listener they dismiss the dialog, and if its
 * finish flag is set and the context is an Activity, they also finish that Activity. The instance
 * holds the dialog and buttons so the click handlers can reach them.
 */
package com.lorsatix.newcllay.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.log.Log;

public class DialogMessage {
	public interface OnDialogClickListener {
		public abstract void onDialogClick(DialogInterface dialog, int which);
	}

	// Attributes
	private DialogInd mDialogInd = null;

	private TextView mBtnOK = null;
	private TextView mBtnCancel = null;

	/**
	 * The left (OK) button is present when any bit of the top byte, the DLG_BTN_OK mask, is set;
	 * the right (Cancel) check below uses the lowest byte, DLG_BTN_CANCEL.
	 */
	private boolean hasLeftButton(long buttons) {
		if ((buttons & 0xff000000L) > 0) {
			return true;
		}
		return false;
	}

	private boolean hasRightButton(long buttons) {
		if ((buttons & 0x000000ffL) > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Any bit in the low 32 bits counts, so DLG_BTN_MIDDLE alone makes this true even though
	 * neither side button uses it.
	 */
	private boolean hasButtons(long buttons) {
		if ((buttons & 0xffffffffL) != 0) {
			return true;
		}
		return false;
	}

	private boolean hasTwoButtons(long buttons) {
		if ((buttons & 0xff0000ffL) > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Title and message ids are looked up as strings here, so both must be valid string resources.
	 */
	public static DialogInd createDialog(Context context, long buttons, int title, int message, OnDialogClickListener eventListener) {
		Resources resources = context.getResources();

		return new DialogMessage().createIndDialog(context, buttons, resources.getString(title), resources.getString(message), eventListener);
	}

	public static DialogInd createDialog(Context context, long buttons, String title, String message, OnDialogClickListener eventListener) {
		return new DialogMessage().createIndDialog(context, buttons, title, message, eventListener);
	}

	public DialogInd createIndDialog(final Context context, long buttons, String title, String message, final OnDialogClickListener eventListener) {

		DialogInd.Builder dlgBuilder = new DialogInd.Builder(context, DialogInd.ID_MESSAGE);
		mDialogInd = dlgBuilder.create();

		mBtnOK = (TextView) mDialogInd.findViewById(R.id.dialog_button1);
		mBtnCancel = (TextView) mDialogInd.findViewById(R.id.dialog_button2);

		TextView txtViewTitle = (TextView) mDialogInd.findViewById(R.id.dialog_title_txt);

		if (!TextUtils.isEmpty(title)) {
			txtViewTitle.setVisibility(View.VISIBLE);
			txtViewTitle.setText(title);
		} else {
			txtViewTitle.setVisibility(View.GONE);
		}

		TextView txtViewMessage = (TextView) mDialogInd.findViewById(R.id.dialog_message_txt);
		// An empty message hides its view; unlike the title, a non-empty message does not force
		// the view visible.
		if (txtViewMessage != null) {
			if (!TextUtils.isEmpty(message)) {
				txtViewMessage.setText(message);
			} else {
				txtViewMessage.setVisibility(View.GONE);
			}
		}

		mDialogInd.setCanceledOnTouchOutside(false);

		// These are default labels; callers can replace them afterwards through DialogInd's text
		// setters.
		mBtnOK.setText(R.string.btn_ok);
		mBtnCancel.setText(R.string.btn_cancel);

		// DO NOT SHOW ANY BUTTONS
		if (hasButtons(buttons) == false) {
			if (mBtnOK != null) {
				mBtnOK.setVisibility(View.GONE);
			}
			if (mBtnCancel != null) {
				mBtnCancel.setVisibility(View.GONE);
			}
		} else {
			// A side button not selected by the mask is hidden. For example, DLG_BTN_OK |
			// DLG_BTN_CANCEL shows both, DLG_BTN_OK alone hides Cancel, and DLG_BTN_MIDDLE alone
			// passes hasButtons yet hides both buttons.
			if (mBtnOK != null) {
				if (hasLeftButton(buttons)) {
					mBtnOK.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// With a listener, dismissing is left to it; otherwise the dialog is
							// dismissed before the Activity is finished. Any exception in the
							// handler is logged rather than thrown.
							try {
								if (eventListener != null) {
									eventListener.onDialogClick(mDialogInd, DialogInterface.BUTTON_POSITIVE);
								} else {
									if (mDialogInd.hasFinishActivity()) {
										mDialogInd.dismiss();
										if (context instanceof Activity) {
											((Activity) context).finish();
										}
									} else {
										mDialogInd.dismiss();
									}
								}
							} catch (Exception e) {
								Log.w("THINGTHING_TALK", "Exception=" + e.getMessage(), e);
							}
						}
					});
				} else {
					mBtnOK.setVisibility(View.GONE);
				}
			}
			if (mBtnCancel != null) {
				if (hasRightButton(buttons)) {
					mBtnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								if (eventListener != null) {
									eventListener.onDialogClick(mDialogInd, DialogInterface.BUTTON_NEGATIVE);
								} else {
									if (mDialogInd.hasFinishActivity()) {
										mDialogInd.dismiss();
										if (context instanceof Activity) {
											((Activity) context).finish();
										}
									} else {
										mDialogInd.dismiss();
									}
								}
							} catch (Exception e) {
								Log.w("THINGTHING_TALK", "Exception=" + e.getMessage(), e);
							}
						}
					});

				} else {
					mBtnCancel.setVisibility(View.GONE);
				}
			}
		}

		if (hasTwoButtons(buttons)) {

		} else {

		}

		return mDialogInd;
	}
}
