/*
 * A title-less, transparent-backed dialog over the push_popup layout whose OK and cancel buttons
 * report back through a PopupMessage callback. The constructor used decides the mode: the URN
 * constructor leaves type at 0, so onCreate wires plain buttons with initView, while the type
 * constructor selects a relabelled OK/cancel pair through appOkCancel. setContet can refresh the
 * text only after onCreate has looked up the views.
 */
package com.lorsatix.newcllay.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.log.Log;

public class DisplayPopupDialog extends Dialog implements
        View.OnClickListener {
    public static final String TAG = DisplayPopupDialog.class.getSimpleName();
    public static final int TYPE_APP_UPGRADE = 10;
    public static final int TYPE_OK_CANCEL = 20;
    private TextView tv_message, btn_ok, btn_cancel;
    private View.OnClickListener listenter;
    private String message, appUrn;
    /**
     * 0 means a plain message popup, TYPE_APP_UPGRADE and TYPE_OK_CANCEL pick relabelled buttons,
     * and any other value leaves the views unwired.
     */
    private int type = 0;
    private Context context;
    private PopupMessage gcmDisplayPopupClick;

    public DisplayPopupDialog(Context context, int type, String message, PopupMessage gcmDisplayPopupClick) {
        super(context);
        this.context = context;
        this.message = message;
        this.gcmDisplayPopupClick = gcmDisplayPopupClick;
        this.type = type;
    }

    public DisplayPopupDialog(Context context, String message, String appUrn, PopupMessage gcmDisplayPopupClick) {
        super(context);
        this.context = context;
        this.message = message;
        this.appUrn = appUrn;
        this.gcmDisplayPopupClick = gcmDisplayPopupClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        setContentView(R.layout.push_popup);

        // Back presses and outside taps do not close it, so it ends only through a button or its
        // owner.
        setCancelable(false);

        switch (type) {
            case 0:
                initView();
                break;
            case TYPE_APP_UPGRADE: // app update
                appOkCancel(message, context.getResources().getString(R.string.dialog_app_update));
                break;
            case TYPE_OK_CANCEL:
                appOkCancel(message,
                        context.getResources().getString(R.string.dialog_app_yes),
                        context.getResources().getString(R.string.dialog_app_no));
                break;
        }
    }

    /**
     * Upgrade mode: the cancel button gets the standard cancel label.
     */
    public void appOkCancel(String message, String okText) {
        appOkCancel(message, okText, context.getResources().getString(R.string.btn_cancel));
    }

    public void appOkCancel(String message, String okText, String cancelText) {
        tv_message = (TextView) findViewById(R.id.popup_msg_txt);
        tv_message.setText(message);
        btn_ok = (TextView) findViewById(R.id.popup_btn_ok);
        btn_cancel = (TextView) findViewById(R.id.popup_btn_cancel);
        // The cancel button is forced visible here, while initView leaves its visibility as the
        // layout defines it.
        btn_cancel.setVisibility(TextView.VISIBLE);
        btn_ok.setText(okText);
        btn_cancel.setText(cancelText);
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        setCancelable(false);
    }

    /**
     * Stores the URN for the next OK click and replaces the shown text unless the message is null;
     * tv_message must already be set by onCreate.
     */
    public void setContet(String msg, String appUrn) {
        this.appUrn = appUrn;
        this.message = msg;

        Log.d(TAG, " 내용 " + msg);

        if (message != null) {
            tv_message.setText(message);
        }
    }

    public void initView() {
        tv_message = (TextView) findViewById(R.id.popup_msg_txt);


        if (message != null) {
            tv_message.setText(message);
        }
        btn_ok = (TextView) findViewById(R.id.popup_btn_ok);
        btn_cancel = (TextView) findViewById(R.id.popup_btn_cancel);
        setCancelable(false);
        // Onclickevent
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        if (listenter != null) {
            btn_ok.setOnClickListener(listenter);
            btn_cancel.setOnClickListener(listenter);
        }
    }

    @Override
    public void onClick(View v) {
        // The callback runs before dismiss; if it has already dismissed the dialog, as
        // DisplayPopup does, the isShowing check prevents a second dismiss.
        switch (v.getId()) {
            case R.id.popup_btn_ok:
                gcmDisplayPopupClick.ok(appUrn);
                if (isShowing()) {
                    dismiss();
                }
                break;
            case R.id.popup_btn_cancel:
                gcmDisplayPopupClick.close();
                if (isShowing()) {
                    dismiss();
                }
                break;
        }
    }
}
