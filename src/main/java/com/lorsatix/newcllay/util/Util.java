/*
 * Gathers the app's shared UI, navigation, device, identifier and text helpers as static methods.
 * Helpers that touch views go through runOnMain. The single progress spinner lives in sProgress,
 * which is only read or written on the main thread. Message ids and topics both come from
 * uniqueMillis, whose last value is shared by every caller under the class lock. The static date
 * formatters are locked where this class uses them.
 */
package com.lorsatix.newcllay.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsatix.newcllay.AndroidRunOnUIthread;
import com.lorsatix.newcllay.AppData;
import com.lorsatix.newcllay.R;
import com.lorsatix.newcllay.TTTalkApplication;
import com.lorsatix.newcllay.activity.ExitActivity;
import com.lorsatix.newcllay.log.Log;
import com.lorsatix.newcllay.net.ApiFileUpload;
import com.lorsatix.newcllay.view.dialog.DialogInd;
import com.lorsatix.newcllay.view.dialog.DialogMessage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers shared by every screen. UI calls may come from worker threads; they run on the
 * main looper.
 */
public final class Util {
	/**
	 * Also names the preferences file that holds the device id.
	 */
	private static final String TAG = "Util";

	public static final SimpleDateFormat DATE_PARSE = new SimpleDateFormat("yyyy.MM.dd a hh:mm");
	public static final SimpleDateFormat DATE_PARSE_TIME = new SimpleDateFormat("a hh:mm");
	public static final SimpleDateFormat DATE_PARSE_YEAR = new SimpleDateFormat("yyyy.MM.dd (E)");
	public static final SimpleDateFormat DATE_PARSE_CHATT_12HOUR = new SimpleDateFormat("a h:mm");
	public static final SimpleDateFormat DATE_PARSE_CHATT_24HOUR = new SimpleDateFormat("HH:mm");
	private static final SimpleDateFormat SERVER_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Only touched inside runOnMain, so the main thread owns it.
	 */
	private static Dialog sProgress;
	/**
	 * Last value handed out by uniqueMillis, kept so values never repeat.
	 */
	private static long sLastUniqueMillis;

	private Util() {
	}

	private static void runOnMain(Runnable r) {
		// On the main thread the work runs at once, so it finishes before the caller's next step.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			AndroidRunOnUIthread.RunOnUIThread(r);
		}
	}

	private static void startActivity(Context ctx, Intent intent) {
		// Starting an activity from a context that is not an activity needs
		// FLAG_ACTIVITY_NEW_TASK, or the system throws.
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	/*========================
	 * Progress / dialogs / toasts
	 *========================*/
	public static void ShowProgress(final Context ctx) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				// A dialog needs a live activity window; any other context, or a finishing
				// activity, gets no spinner.
				if (!(ctx instanceof Activity) || ((Activity) ctx).isFinishing()) return;
				// Closes any earlier spinner first, so only one is open and sProgress never loses
				// track of a shown dialog.
				HideProgress();
				Dialog dialog = new Dialog(ctx);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.progress_circle);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.setCancelable(false);
				dialog.show();
				sProgress = dialog;
			}
		});
	}

	public static void HideProgress() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (sProgress == null) return;
				try {
					sProgress.dismiss();
				} catch (Exception e) {
					// Its activity is already gone.
					Log.w(TAG, "HideProgress - Exception=" + e.getMessage());
				}
				// Cleared even when dismiss failed, so the next ShowProgress starts fresh.
				sProgress = null;
			}
		});
	}

	/**
	 * Shown at once; the caller sets max/progress on R.id.progressBar and dismisses it.
	 */
	public static ProgressDialog ShowProgressPie(Context ctx) {
		ProgressDialog dialog = new ProgressDialog(ctx);
		dialog.setCancelable(false);
		dialog.show();
		// Set after show, because the dialog builds its own content when first shown and would
		// replace a layout set earlier.
		dialog.setContentView(R.layout.progress_pie);
		return dialog;
	}

	public static void showToast(Context ctx, int resId) {
		showToast(ctx, ctx.getString(resId));
	}

	public static void showToast(final Context ctx, final String text) {
		// Null or empty text shows nothing.
		if (TextUtils.isEmpty(text)) return;
		runOnMain(new Runnable() {
			@Override
			public void run() {
				// The application context lets the toast outlive the activity that asked for it.
				Toast.makeText(ctx.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Confirm dialog: OK ends the app, Cancel closes the dialog.
	 */
	public static void showDialog(final Context ctx, int messageResId) {
		// Hides the spinner first, so it does not stay over the dialog.
		HideProgress();
		DialogMessage.createDialog(ctx, DialogInd.DLG_BTN_OK | DialogInd.DLG_BTN_CANCEL, null,
				ctx.getString(messageResId), new DialogMessage.OnDialogClickListener() {
			@Override
			public void onDialogClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (which == DialogInterface.BUTTON_POSITIVE) ApplicationExit(ctx);
			}
		}).show();
	}

	public static void showDatePickerDialog(Context ctx, DatePickerDialog.OnDateSetListener l) {
		Calendar now = Calendar.getInstance();
		// Calendar months are 0-based, so the +1 here and the -1 below cancel out: March is 2 in
		// Calendar, passed as 3, and given to the picker as 2.
		showDatePickerDialog(ctx, now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH), l);
	}

	/**
	 * month is 1-based.
	 */
	public static void showDatePickerDialog(Context ctx, int year, int month, int day, DatePickerDialog.OnDateSetListener l) {
		new DatePickerDialog(ctx, l, year, month - 1, day).show();
	}

	public static void showTimePickerDialog(Context ctx, TimePickerDialog.OnTimeSetListener l) {
		Calendar now = Calendar.getInstance();
		new TimePickerDialog(ctx, l, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
				android.text.format.DateFormat.is24HourFormat(ctx)).show();
	}

	/*========================
	 * Navigation / system actions
	 *========================*/
	public static void GoToActivity(Context ctx, Class<?> cls) {
		startActivity(ctx, new Intent(ctx, cls));
	}

	public static void GoToActivity(Context ctx, Class<?> cls, Bundle extras) {
		startActivity(ctx, new Intent(ctx, cls).putExtras(extras));
	}

	/**
	 * ExitActivity stops the worker threads and clears the login flag.
	 */
	public static void ApplicationExit(Context ctx) {
		Intent intent = new Intent(ctx, ExitActivity.class);
		// NEW_TASK with CLEAR_TASK removes the task's activities before ExitActivity starts;
		// finishing the caller below ends it as well.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		ctx.startActivity(intent);
		if (ctx instanceof Activity) ((Activity) ctx).finish();
	}

	public static void Call(Context ctx, String phone) {
		// ACTION_DIAL only fills in the dialer; the user still places the call.
		startActivity(ctx, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	public static void SMS(Context ctx, String phone) {
		startActivity(ctx, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone)));
	}

	/**
	 * Opens the contacts app's insert screen filled with the given data.
	 */
	public static void addContact(Context ctx, String name, String phone, String email) {
		Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
		intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
		intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
		intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
		startActivity(ctx, intent);
	}

	public static void setTextClipBoard(Context ctx, String text) {
		ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	public static void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static boolean CheckNetwork(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False when there is no active network, or when it is not yet connected.
		return info != null && info.isConnected();
	}

	public static boolean isAppScreenOn(Context ctx) {
		return ((PowerManager) ctx.getSystemService(Context.POWER_SERVICE)).isInteractive();
	}

	/*========================
	 * Files / images
	 *========================*/
	public static String getCachePath(Context ctx) {
		return FileLoader.getCacheTempPath(ctx);
	}

	public static void CleanCache(Context ctx) {
		FileLoader.cleanCacheTempFiles(ctx);
	}

	/**
	 * Local file path of a content or file Uri; a Uri without scheme is a plain path.
	 */
	public static String getPath(Context ctx, Uri uri) {
		// uri.getPath is the fallback both for a Uri without scheme and when FileLoader finds no
		// real path.
		String path = uri.getScheme() == null ? null : FileLoader.getRealPath(uri);
		return path != null ? path : uri.getPath();
	}

	public static String getDownloadPathName(Context ctx) {
		// Returns the standard folder name only, not a full path.
		return Environment.DIRECTORY_DOWNLOADS;
	}

	/**
	 * Writes a scaled JPEG copy into the cache temp folder; on failure the original path.
	 */
	public static String reSizeImagePath(Context ctx, String path, ApiFileUpload.IMAGE_TYPE type) {
		// Bounding box in px, max by max, for each upload type; unlisted types return the path
		// unchanged, with no copy made.
		float max;
		switch (type) {
		case POST:
		case GALLERY:
			max = AppData.getPicSizePx(ctx);
			break;
		case PROFILE:
			max = 200;
			break;
		case COMMENT:
			max = 1280;
			break;
		case GROUP:
			max = 500;
			break;
		default:
			return path;
		}
		try {
			Bitmap bitmap = FileLoader.loadBitmap(path, null, max, max, true);
			// The low quality setting gives JPEG quality 60; every other setting gives 90.
			int quality = AppData.getPicQuality(ctx) == AppData.PICTURE_QUALITY_LOW ? 60 : 90;
			File out = FileLoader.createUniqueFile(FileLoader.getCacheTempDir(ctx), new File(path).getName());
			FileLoader.FileImage image = FileLoader.scaleImageToFile(out, bitmap, max, max, quality, 0, 0);
			if (image != null) return image.mFilePath;
		} catch (Throwable e) {
			Log.w(TAG, "reSizeImagePath - Exception=" + e.getMessage(), e);
		}
		return path;
	}

	/**
	 * Drops drawables of a view tree being destroyed.
	 */
	public static void recursiveRecycle(View root) {
		if (root == null) return;
		// Depth first, every view in the tree loses its background, and image views lose their
		// image as well.
		root.setBackground(null);
		if (root instanceof ImageView) {
			((ImageView) root).setImageDrawable(null);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				recursiveRecycle(group.getChildAt(i));
			}
		}
	}

	public static void setTextFontSize(Context ctx, TextView v) {
		// The size from AppData is applied as raw pixels, with no density scaling here.
		v.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppData.getFontSizePx(ctx));
	}

	public static void setEditTextFontSize(Context ctx, EditText v) {
		setTextFontSize(ctx, v);
	}

	/*========================
	 * Identity / device / app
	 *========================*/
	/**
	 * A random id made once per install.
	 */
	public static synchronized String getDeviceID(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		String id = prefs.getString("device_id", "");
		// The method is synchronized, so two first calls cannot create and store different ids.
		if (id.length() == 0) {
			id = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is stored before it is returned.
			prefs.edit().putString("device_id", id).commit();
		}
		return id;
	}

	public static String getDeviceModel(Context ctx) {
		return Build.MODEL;
	}

	public static String getAppVersion(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Empty when the package info cannot be read.
			return "";
		}
	}

	public static int getAppVersionCode(Context ctx) {
		return TTTalkApplication.getAppVersion();
	}

	public static String getLocale(Context ctx) {
		return Locale.getDefault().toString();
	}

	public static String getUserLocale(Context ctx) {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * First ringtone as "base uri/id" (the form the ringtone picker builds), "" if none.
	 */
	public static String getFirstRingtone(Context ctx) {
		Cursor cursor = null;
		try {
			RingtoneManager manager = new RingtoneManager(ctx);
			manager.setType(RingtoneManager.TYPE_RINGTONE);
			cursor = manager.getCursor();
			if (cursor.moveToFirst()) {
				// Column 2 is the base uri and column 0 the id, matching RingtoneManager's
				// URI_COLUMN_INDEX and ID_COLUMN_INDEX.
				return cursor.getString(2) + "/" + cursor.getString(0);
			}
		} catch (Throwable e) {
			Log.w(TAG, "getFirstRingtone - Exception=" + e.getMessage());
		} finally {
			if (cursor != null) cursor.close();
		}
		// Also reached when there is no ringtone or the query fails.
		return "";
	}

	/*========================
	 * Identifiers
	 *========================*/
	private static synchronized long uniqueMillis() {
		// Strictly increasing, even within one millisecond or when the clock moves back. With last
		// 1000 and now 1000 the result is 1001; a second call still at 1000 gives 1002.
		sLastUniqueMillis = Math.max(System.currentTimeMillis(), sLastUniqueMillis + 1);
		return sLastUniqueMillis;
	}

	public static String generateMsgId(String userId) {
		// Never repeats within this process, e.g. "u1_1001".
		return userId + "_" + uniqueMillis();
	}

	public static String genFileKey() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * Three segments: two-segment topics are group rooms (/chat/groupId).
	 */
	public static String getTopic(Context ctx) {
		// E.g. "/room/u1/1002"; it shares the counter with message ids, so no topic and id ever
		// get the same number.
		return "/room/" + AppData.getUserID(ctx) + "/" + uniqueMillis();
	}

	/*========================
	 * String / number helpers
	 *========================*/
	public static boolean isNull(String s) {
		// The literal text "null" also counts as empty.
		return s == null || s.length() == 0 || "null".equals(s);
	}

	public static String checkNull(String s) {
		// Unlike isNull, an empty string is returned as is.
		return s == null || "null".equals(s) ? "" : s;
	}

	public static String getTrimmedString(String s) {
		// \p{Z} adds Unicode spaces such as the no-break space, which Java's \s does not cover;
		// inner spaces are kept.
		return s == null ? "" : s.replaceAll("^[\\s\\p{Z}]+|[\\s\\p{Z}]+$", "");
	}

	/**
	 * Trims each comma-joined member name and drops empty ones.
	 */
	public static String getTrimmedRoomName(Context ctx, String name) {
		StringBuilder sb = new StringBuilder();
		// E.g. " a , ,b " gives "a,b", and null gives "".
		for (String part : checkNull(name).split(",")) {
			part = getTrimmedString(part);
			if (part.length() == 0) continue;
			if (sb.length() > 0) sb.append(",");
			sb.append(part);
		}
		return sb.toString();
	}

	public static String getCheckCount(int count) {
		// 100 or more is shown as "99+".
		return count > 99 ? "99+" : String.valueOf(count);
	}

	public static boolean isNumber(String s) {
		try {
			// parseInt rejects null and overflow such as "2147483648". isDigitsOnly then rejects
			// signs, so "-5" and "+5" are false.
			Integer.parseInt(s);
			return TextUtils.isDigitsOnly(s);
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean strToBool(String s) {
		// Anything else, null included, is false.
		return "1".equals(s) || "true".equalsIgnoreCase(s) || "Y".equalsIgnoreCase(s);
	}

	public static String boolToString(boolean b) {
		return b ? "1" : "0";
	}

	public static int boolToInt(boolean b) {
		return b ? 1 : 0;
	}

	/**
	 * Server date text ("yyyy-MM-dd HH:mm:ss"); null if empty or unreadable.
	 */
	public static Date strToDate(String s) {
		if (isNull(s)) return null;
		try {
			// SimpleDateFormat keeps state while parsing, so shared use is serialised on the
			// formatter.
			synchronized (SERVER_DATE) {
				return SERVER_DATE.parse(s);
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Relative time under a day ("now", minutes, hours), else the date.
	 */
	public static String getPostDisplayDate(Context ctx, long millis, boolean flag) {
		long diff = System.currentTimeMillis() - millis;
		// A time in the future gives a negative diff and so shows "now".
		if (diff < 60 * 1000L) return ctx.getString(R.string.pub_now);
		// Whole minutes, truncated: a diff of 90 s gives 1.
		if (diff < 60 * 60 * 1000L) return String.format(ctx.getString(R.string.pub_before_minute), diff / (60 * 1000L));
		if (diff < 24 * 60 * 60 * 1000L) return String.format(ctx.getString(R.string.pub_before_hour), diff / (60 * 60 * 1000L));
		// Locked for the same reason as in strToDate.
		synchronized (DATE_PARSE_YEAR) {
			return DATE_PARSE_YEAR.format(new Date(millis));
		}
	}

	/*========================
	 * Colours / icons
	 *========================*/
	public static int[] getColorList(Context ctx) {
		TypedArray array = ctx.getResources().obtainTypedArray(R.array.tttColorList);
		int[] colors = new int[array.length()];
		for (int i = 0; i < colors.length; i++) {
			// Entries that are not colours give 0.
			colors[i] = array.getColor(i, 0);
		}
		// A TypedArray must be recycled after use.
		array.recycle();
		return colors;
	}

	/**
	 * Preset group icons; Group.iconId is 1-based into this.
	 */
	public static int[] getGroupIconList() {
		return new int[] { R.drawable.icon01, R.drawable.icon02, R.drawable.icon03, R.drawable.icon04,
				R.drawable.icon05, R.drawable.icon06, R.drawable.icon07, R.drawable.icon08, R.drawable.icon09,
				R.drawable.icon10, R.drawable.icon11, R.drawable.icon12, R.drawable.icon13, R.drawable.icon14,
				R.drawable.icon15, R.drawable.icon16, R.drawable.icon17, R.drawable.icon18 };
	}
}
