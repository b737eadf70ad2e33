/*
 * Shows a title-less dialog with a transparent window from the push_popup layout, holding a title,
 * a message and up to two buttons. initView fills the views from the constructor values, using the
 * app name when no title is given and hiding any button whose label is null. A single listener, if
 * given, handles both buttons, so it must tell them apart by view id.
 */
package com.lorsatix.newcllay;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class PopUpDialog extends Dialog{

	Context context;
	private TextView tv_message;
	private TextView tv_title;
	private TextView btn_ok;
	private TextView btn_cancel;
	private String r_id_left;
	private String r_id_right;
	private String message;
	private String title;
	private View.OnClickListener listenter;

	public PopUpDialog(Context context,String title,String message,String r_id_left, String r_id_right, View.OnClickListener listenter) {
		super(context);
		this.context= context;
		this.title=title;
		this.message= message;
		this.r_id_left= r_id_left;
		this.r_id_right= r_id_right;
		this.listenter= listenter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.push_popup);
		initView();
	}

	public void initView(){
		tv_message= (TextView) findViewById(R.id.popup_msg_txt);
		tv_title= (TextView) findViewById(R.id.popup_title_txt);
		if(this.title!=null){
			tv_title.setText(this.title);
		}else{
			tv_title.setText(R.string.app_name);
		}
		if(this.message!=null){
			tv_message.setText(this.message);
		}
		btn_ok= (TextView) findViewById(R.id.popup_btn_ok);

		if(r_id_left!=null){
			btn_ok.setText(r_id_left);
		}else{
			btn_ok.setVisibility(View.GONE);
		}
		btn_cancel= (TextView) findViewById(R.id.popup_btn_cancel);

		if(r_id_right!=null){
			btn_cancel.setText(r_id_right);
		}else{
			btn_cancel.setVisibility(View.GONE);
		}
		// Without a listener the buttons do nothing, and the dialog closes only by other means,
		// such as back or an outside touch.
		if(listenter!=null) {
			btn_ok.setOnClickListener(listenter);
			btn_cancel.setOnClickListener(listenter);
		}
	}

}
