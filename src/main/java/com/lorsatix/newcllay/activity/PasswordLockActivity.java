/*
 * A four-digit passcode screen that runs in one of three modes chosen by the launching intent:
 * unlocking against the stored passcode, entering a new passcode, or re-entering it to confirm.
 * Each digit press goes through onClick to InputPassword, which advances mInputStep, stores the
 * digit in one of four slots and fills one more checkbox indicator. The fourth digit triggers
 * CheckPassword, which joins the slots and acts according to mMode. Confirm mode can switch back
 * to entry mode, and initText relabels the screen after each switch.
 */
package com.lorsatix.newcllay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.util.Util;

public class PasswordLockActivity extends Activity implements OnClickListener {
	private static final String TAG = "PasswordLockActivity";
	/**
	 * Intent extra key holding one of the three mode values below; onCreate falls back to lock
	 * mode when it is absent.
	 */
	public static final String MODE_PASSWORD = "mode_password";
	public static final int	MODE_PASSWORD_LOCK = 0x093401;
	public static final int MODE_PASSWORD_INPUT = 0x093402;	// Change Password Mode
	public static final int	MODE_PASSWORD_RE_INPUT = 0x093403;	// Change Password Mode

	private TextView mTitle;
	private TextView mSub;
	private CheckBox mCB01;
	private CheckBox mCB02;
	private CheckBox mCB03;
	private CheckBox mCB04;
	private Button mBtn1;
	private Button mBtn2;
	private Button mBtn3;
	private Button mBtn4;
	private Button mBtn5;
	private Button mBtn6;
	private Button mBtn7;
	private Button mBtn8;
	private Button mBtn9;
	private Button mBtn0;
	private Button mBtnCancle;
	private Button mBtnDelete;
	
	private int mMode = MODE_PASSWORD_LOCK;
	/**
	 * First passcode typed in entry mode, kept so the confirm step can compare against it.
	 */
	private String mNewPassword = null;
	/**
	 * Number of digits currently entered, from 0 to 4; it also tells which slot and how many
	 * indicators are filled.
	 */
	private int mInputStep = 0;

	/**
	 * One digit per slot, filled in order by InputPassword and cleared by DeletePassword or a
	 * reset.
	 */
	private String mPass01;
	private String mPass02;
	private String mPass03;
	private String mPass04;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Log.DEBUG) Log.d(TAG, "onCreate - create LockActivity");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.password_lock_activity);

		mInputStep = 0;
		Intent intent = getIntent();
		mMode = intent.getIntExtra(MODE_PASSWORD, MODE_PASSWORD_LOCK);
		initView();
		initText();
	}

	public void initView() {
		mTitle = (TextView) findViewById(R.id.titleText);
		mSub = (TextView) findViewById(R.id.subText);
		mCB01 = (CheckBox) findViewById(R.id.cb01);
		mCB02 = (CheckBox) findViewById(R.id.cb02);
		mCB03 = (CheckBox) findViewById(R.id.cb03);
		mCB04 = (CheckBox) findViewById(R.id.cb04);

		mBtn1 = (Button) findViewById(R.id.btn1);
		mBtn2 = (Button) findViewById(R.id.btn2);
		mBtn3 = (Button) findViewById(R.id.btn3);
		mBtn4 = (Button) findViewById(R.id.btn4);
		mBtn5 = (Button) findViewById(R.id.btn5);
		mBtn6 = (Button) findViewById(R.id.btn6);
		mBtn7 = (Button) findViewById(R.id.btn7);
		mBtn8 = (Button) findViewById(R.id.btn8);
		mBtn9 = (Button) findViewById(R.id.btn9);
		mBtn0 = (Button) findViewById(R.id.btn0);

		mBtnCancle = (Button) findViewById(R.id.btnCancel);
		mBtnDelete = (Button) findViewById(R.id.btnDel);

		mBtn1.setOnClickListener(this);
		mBtn2.setOnClickListener(this);
		mBtn3.setOnClickListener(this);
		mBtn4.setOnClickListener(this);
		mBtn5.setOnClickListener(this);
		mBtn6.setOnClickListener(this);
		mBtn7.setOnClickListener(this);
		mBtn8.setOnClickListener(this);
		mBtn9.setOnClickListener(this);
		mBtn0.setOnClickListener(this);

		mBtnCancle.setOnClickListener(this);
		mBtnDelete.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (Log.DEBUG) Log.d(TAG, "onDestroy - destroy LockActivity");
	}

	private void closeActivity() {
		if (Log.DEBUG) Log.d(TAG, "closeActivity - close LockActivity");
		finish();
	}

	/**
	 * Sets the labels for the current mode; it must be called again after mMode changes so the
	 * screen matches the new step.
	 */
	public void initText() {
		switch(mMode)
		{
		case MODE_PASSWORD_LOCK:
			mTitle.setText(R.string.password_lock_title);
			mSub.setText(R.string.password_lock_p_sub);
			// In lock mode the cancel key is blanked and disabled, so only back can leave the
			// screen.
			mBtnCancle.setText("");
			mBtnCancle.setEnabled(false);
			break;

		case MODE_PASSWORD_INPUT:
			mTitle.setText(R.string.password_lock_title);
			mSub.setText(R.string.password_lock_sub);
			mBtnCancle.setText(R.string.password_lock_cancel);
			mBtnCancle.setEnabled(true);
			break;

		case MODE_PASSWORD_RE_INPUT:
			mTitle.setText(R.string.password_lock_r_title);
			mSub.setText(R.string.password_lock_r_sub);
			mBtnCancle.setText(R.string.password_lock_cancel);
			mBtnCancle.setEnabled(true);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// In lock mode, backing out exits the application rather than revealing the screen
		// underneath; otherwise only this screen closes.
		if(mMode == MODE_PASSWORD_LOCK) {
			Util.ApplicationExit(PasswordLockActivity.this);
		} else {
			closeActivity();
		}
		super.onBackPressed();
	}

	/**
	 * Runs only from InputPassword once the fourth digit is stored. For example, pressing 1, 2, 3,
	 * 4 gives inputPass "1234".
	 */
	public void CheckPassword() {
		String inputPass = mPass01+mPass02+mPass03+mPass04;
		switch(mMode)
		{
		case MODE_PASSWORD_LOCK:
			{
				// The stored passcode is trimmed before the comparison, so surrounding whitespace
				// in storage does not cause a mismatch.
				String password = AppData.getPassLockStr(PasswordLockActivity.this).trim();
				if(password.equals(inputPass)) {
					AppData.setPassLockClear(PasswordLockActivity.this, true);
					closeActivity();
				} else {
					mSub.setText(R.string.password_lock_w_sub);
					// Called here while mInputStep is 4, InputPassword("") raises the step to 5,
					// which falls into its default branch and clears all slots and indicators.
					// mSub was set just before this and is left untouched by the reset, so the
					// wrong-passcode message stays visible.
					InputPassword("");
				}
			}
			break;
		case MODE_PASSWORD_INPUT:
			// Keeps the first entry, clears the digits and moves to confirm mode.
			mNewPassword = inputPass;
			InputPassword("");
			mMode = MODE_PASSWORD_RE_INPUT;
			initText();
			break;
		case MODE_PASSWORD_RE_INPUT:
			// Only on a match are the passcode and the enabled flag saved, and the lock is also
			// marked cleared so this session is not locked again straight away.
			if(mNewPassword != null && mNewPassword.equals(inputPass)) {
				AppData.setPassLock(PasswordLockActivity.this, true);
				AppData.setPassLockStr(PasswordLockActivity.this, inputPass);
				AppData.setPassLockClear(PasswordLockActivity.this, true);
				closeActivity();
			} else {
				InputPassword("");
				mMode = MODE_PASSWORD_INPUT;
				initText();
				// Set after initText, because initText would otherwise replace this mismatch
				// message with the normal entry prompt.
				mSub.setText(R.string.password_lock_w2_sub);
			}
			break;
		}
	}

	/**
	 * Removes the most recent digit: it clears the slot at the current step, leaves step-1
	 * indicators checked and then steps back. At step 0 nothing changes, so repeated deletes are
	 * harmless.
	 */
	public void DeletePassword() {
		switch(mInputStep)
		{
		case 1:
			mPass01 = "";
			mCB01.setChecked(false);
			mCB02.setChecked(false);
			mCB03.setChecked(false);
			mCB04.setChecked(false);
			break;
		case 2:
			mPass02 = "";
			mCB01.setChecked(true);
			mCB02.setChecked(false);
			mCB03.setChecked(false);
			mCB04.setChecked(false);
			break;
		case 3:
			mPass03 = "";
			mCB01.setChecked(true);
			mCB02.setChecked(true);
			mCB03.setChecked(false);
			mCB04.setChecked(false);
			break;
		case 4:
			mPass04 = "";
			mCB01.setChecked(true);
			mCB02.setChecked(true);
			mCB03.setChecked(true);
			mCB04.setChecked(false);
			break;
		default:
			break;
		}
		
		if(mInputStep > 0) {
			mInputStep--;
		}
	}

	/**
	 * The step is incremented before the switch, so the new value chooses the slot. A call made at
	 * step 4 lands in the default branch, which callers use as a full reset.
	 */
	public void InputPassword(String pass) {
		mInputStep++;
		switch(mInputStep)
		{
		case 1:
			mPass01 = pass;
			mCB01.setChecked(true);
			mCB02.setChecked(false);
			mCB03.setChecked(false);
			mCB04.setChecked(false);
			break;
		case 2:
			mPass02 = pass;
			mCB01.setChecked(true);
			mCB02.setChecked(true);
			mCB03.setChecked(false);
			mCB04.setChecked(false);
			break;
		case 3:
			mPass03 = pass;
			mCB01.setChecked(true);
			mCB02.setChecked(true);
			mCB03.setChecked(true);
			mCB04.setChecked(false);
			break;
		case 4:
			mPass04 = pass;
			mCB01.setChecked(true);
			mCB02.setChecked(true);
			mCB03.setChecked(true);
			mCB04.setChecked(true);
			CheckPassword();
			break;
		default:
			mInputStep = 0;
			mPass01 = "";
			mPass02 = "";
			mPass03 = "";
			mPass04 = "";
			mCB01.setChecked(false);
			mCB02.setChecked(false);
			mCB03.setChecked(false);
			mCB04.setChecked(false);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			// Cancel behaves like back: exit the application in lock mode, otherwise close only
			// this screen.
			case R.id.btnCancel:
				if (mMode == MODE_PASSWORD_LOCK) {
					Util.ApplicationExit(PasswordLockActivity.this);
				} else {
					closeActivity();
				}
				break;
	
			case R.id.btn1:
				// Each digit key sends its own label text, so the characters that make up the
				// passcode come from the layout's button labels.
				InputPassword(mBtn1.getText().toString());
				break;
			case R.id.btn2:
				InputPassword(mBtn2.getText().toString());
				break;
			case R.id.btn3:
				InputPassword(mBtn3.getText().toString());
				break;
			case R.id.btn4:
				InputPassword(mBtn4.getText().toString());
				break;
			case R.id.btn5:
				InputPassword(mBtn5.getText().toString());
				break;
			case R.id.btn6:
				InputPassword(mBtn6.getText().toString());
				break;
			case R.id.btn7:
				InputPassword(mBtn7.getText().toString());
				break;
			case R.id.btn8:
				InputPassword(mBtn8.getText().toString());
				break;
			case R.id.btn9:
				InputPassword(mBtn9.getText().toString());
				break;
			case R.id.btn0:
				InputPassword(mBtn0.getText().toString());
				break;
	
			case R.id.btnDel:
				DeletePassword();
				break;
		}
	}
}
