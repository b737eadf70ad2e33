/*
 * Builds the app's custom dialog window from one of three layout resources, whose ids also serve
 * as the dialog kinds. The constructor picks a theme from the id, sets that layout as content and
 * then resizes the root layout for the message and debug-input kinds. Builder keeps the context
 * and id in a Constructor holder, and create() passes them to the protected constructor. The flags
 * and the extra object are only stored here, for callers to set and read back.
 */
package com.lorsatix.newcllay.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.log.Config;
import com.lorsatix.newcllay.log.Log;

public class DialogInd extends Dialog {
	public static final int ID_MESSAGE = R.layout.dialog_message;
	public static final int ID_PROGRESS_PIE = R.layout.dialog_progress_pie;
	public static final int ID_INPUT_DEBUG = R.layout.dialog_input_debug;

	protected boolean eventAction = false;

	protected boolean finishActivity = false;

	protected Object putExtra = null;

	/**
	 * Button masks over the low 32 bits: OK uses the top byte, Cancel the lowest byte and Middle
	 * the two bytes between, so the values can be OR-ed together without overlapping.
	 */
	public static final long DLG_BTN_NONE = 0x00000000L;
	public static final long DLG_BTN_CANCEL = 0x000000ffL;
	public static final long DLG_BTN_OK = 0xff000000L;
	public static final long DLG_BTN_MIDDLE = 0x00ffff00L;

	protected DialogInd(Context context, int id) {
		super(context, getTheme(context, id));
		setContentView(id);

		int estimateWidth = 0;
		int minWidth = Config.getMeasuredWidth(context.getResources());
		int desireWidth = (int) context.getResources()
				.getDimension(R.dimen.dialig_box_width);
		int desireHeight = (int) context.getResources()
				.getDimension(R.dimen.dialig_box_height);
		int widthMargine = (int) context.getResources()
				.getDimension(R.dimen.dialig_box_margin);

		// Width is the smaller of the value from Config.getMeasuredWidth and the box dimension,
		// less a margin on each side. For example, a measured 720 with a desired 600 and margin 20
		// gives 600 - 40 = 560, while a measured 480 gives 480 - 40 = 440.
		if (minWidth < desireWidth) {
			estimateWidth = minWidth - widthMargine * 2;
		} else {
			estimateWidth = desireWidth - widthMargine * 2;
		}

		LinearLayout layoutDialogMessage = null;
		ViewGroup.LayoutParams params = null;
		// Message dialogs get the computed width and the fixed box height, and debug-input dialogs
		// get the width with wrap-content height. The progress pie and any other id keep the
		// layout's own sizes. Both resized kinds expect a LinearLayout with id dialog_layout in
		// their layout.
		switch (id) {
		case ID_MESSAGE: {

			layoutDialogMessage = (LinearLayout) findViewById(R.id.dialog_layout);
			params = layoutDialogMessage.getLayoutParams();
			params.width = estimateWidth;
			params.height = desireHeight;
			layoutDialogMessage.setLayoutParams(params);
		}
			break;
		case ID_INPUT_DEBUG: {

			layoutDialogMessage = (LinearLayout) findViewById(R.id.dialog_layout);
			params = layoutDialogMessage.getLayoutParams();
			params.width = estimateWidth;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			layoutDialogMessage.setLayoutParams(params);
		}
			break;
		case ID_PROGRESS_PIE: {

		}
			break;
		}

	}

	/**
	 * Must be static because it runs inside the super constructor call, before the instance
	 * exists; the progress pie gets Theme_DimDiable_Dialog and every other id
	 * Theme_DimEnable_Dialog.
	 */
	private final static int getTheme(Context context, int id) {
		if (id == ID_PROGRESS_PIE) {
			return R.style.Theme_DimDiable_Dialog;
		} else {
			return R.style.Theme_DimEnable_Dialog;
		}
	}

	public static class Constructor {
		public Context context = null;
		public int dialogId = ID_MESSAGE;

		public Constructor(Context context, int dialogId) {
			this.context = context;
			this.dialogId = dialogId;
		}
	}

	/**
	 * Each text setter finds its button by id and does nothing if the layout lacks it; button1 is
	 * treated as OK and button2 as Cancel.
	 */
	public void setOkButtonText(String str) {
		TextView buttonOK = (TextView) findViewById(R.id.dialog_button1);
		if (buttonOK != null) {
			buttonOK.setText(str);
		}
	}

	public void setCancelButtonText(String str) {
		TextView buttonOK = (TextView) findViewById(R.id.dialog_button2);
		if (buttonOK != null) {
			buttonOK.setText(str);
		}
	}

	public void setOkButtonText(int str) {
		TextView buttonOK = (TextView) findViewById(R.id.dialog_button1);
		if (buttonOK != null) {
			buttonOK.setText(str);
		}
	}

	public void setCancelButtonText(int str) {
		TextView buttonCancel = (TextView) findViewById(R.id.dialog_button2);
		if (buttonCancel != null) {
			buttonCancel.setText(str);
		}
	}

	public static class Builder {

		private Constructor constructor = null;

		public Builder(Context context, int dialogId) {
			constructor = new Constructor(context, dialogId);
		}

		public DialogInd create() {
			return new DialogInd(constructor.context, constructor.dialogId);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Exceptions from the platform dismiss are logged as warnings instead of propagating to the
	 * caller, such as a click handler.
	 */
	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			Log.w("THINGTHING_TALK", "Exception=" + e.getMessage(), e);
		}
	}

	public boolean hasEventAction() {
		return eventAction;
	}

	public void setEventAction(boolean eventAction) {
		this.eventAction = eventAction;
	}

	/**
	 * DialogMessage's default button handlers read this flag to finish the hosting Activity after
	 * dismissing.
	 */
	public void setFinishActivity(boolean value) {
		finishActivity = value;
	}

	public boolean hasFinishActivity() {
		return finishActivity;
	}

	public void putExtra(Object obj) {
		putExtra = obj;
	}

	public Object getExtra() {
		return putExtra;
	}

}
