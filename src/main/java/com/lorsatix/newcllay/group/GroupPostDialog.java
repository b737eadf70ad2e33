/*
 * Builds a title-less dialog with a transparent window whose layout and clickable buttons depend
 * on the type given to the constructor, and closes itself on any wired button. The five remove
 * types share a confirm layout with delete and cancel. Every other type inflates one shared layout
 * and reveals a single section of it. Callers attach an item index with setArgsIndex and may hide
 * modify or delete before show().
 */
package com.lorsatix.newcllay.group;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.lorsatix.newcllay.R;

/**
 * Button menu for posts, comments, photos and attachments. The type picks the section shown; the
 * pressed button's code is stored before dismiss, so getSelect() is set when the dismiss listener
 * runs (0 after back or cancel).
 */
public class GroupPostDialog extends Dialog implements View.OnClickListener {

	/**
	 * Type codes only choose the layout branch in the constructor; TYPE_POST_LIST,
	 * TYPE_POST_DETAIL, TYPE_COMMENT and any unlisted value all reach the default branch.
	 */
	public static final int TYPE_POST_LIST = 0x99201;
	public static final int TYPE_POST_DETAIL = 0x99202;
	public static final int TYPE_COMMENT = 0x99203;
	public static final int TYPE_PHOTO_SOURCE = 0x99204;
	public static final int TYPE_REMOVE_PHOTO = 0x99205;
	public static final int TYPE_REMOVE_VIDEO = 0x99206;
	public static final int TYPE_REMOVE_FILE = 0x99207;
	public static final int TYPE_REMOVE_VOTE = 0x99208;
	public static final int TYPE_REMOVE_MAP = 0x99209;
	public static final int TYPE_GALLERY_PHOTO = 0x99210;
	public static final int TYPE_DOWNLOAD = 0x99211;

	/**
	 * Cancel buttons have no code of their own: they fall to the default case in onClick and
	 * report SELECT_NONE, the same as back or cancel.
	 */
	public static final int SELECT_NONE = 0;
	public static final int SELECT_ALBUM = 1;
	public static final int SELECT_CAMERA = 2;
	public static final int SELECT_DELETE = 3;
	public static final int SELECT_MODIFY = 4;
	public static final int SELECT_COPY = 5;
	public static final int SELECT_GOTO_POST = 6;
	public static final int SELECT_OPEN = 7;
	public static final int SELECT_DOWNLOAD = 8;

	private int mDialogType;
	private int mSelect = SELECT_NONE;
	/**
	 * Kept only for the caller, read back in its dismiss listener; -1 means setArgsIndex was never
	 * called.
	 */
	private int mArgsIndex = -1;
	/**
	 * Both stay null for types whose layout lacks that button, which is why setModifyDeleteLayout
	 * null-checks them.
	 */
	private View mModifyButton;
	private View mDeleteButton;

	public GroupPostDialog(Context context, int dialogType) {
		super(context);
		mDialogType = dialogType;
		// Must run before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		switch (dialogType) {
		case TYPE_REMOVE_PHOTO:
		case TYPE_REMOVE_VIDEO:
		case TYPE_REMOVE_FILE:
		case TYPE_REMOVE_VOTE:
		case TYPE_REMOVE_MAP:
			setContentView(R.layout.group_post_confirm_dialog);
			mDeleteButton = bind(R.id.group_post_confirm_dialog_delete);
			bind(R.id.group_post_confirm_dialog_cancel);
			break;
		case TYPE_PHOTO_SOURCE:
			setContentView(R.layout.group_post_dialog);
			// Only the section for this type is made visible; the other sections keep the
			// visibility the layout gives them.
			showSection(R.id.group_post_dialog_photo_lyt);
			bind(R.id.group_post_dialog_album);
			bind(R.id.group_post_dialog_camera);
			bind(R.id.group_post_dialog_photo_cancel);
			break;
		case TYPE_GALLERY_PHOTO:
			setContentView(R.layout.group_post_dialog);
			showSection(R.id.group_gallery_preview_lyt);
			bind(R.id.group_gallery_preview_goto_post);
			mDeleteButton = bind(R.id.group_gallery_preview_delete);
			bind(R.id.group_gallery_preview_cancel);
			break;
		case TYPE_DOWNLOAD:
			setContentView(R.layout.group_post_dialog);
			showSection(R.id.group_post_dialog_download_lyt);
			bind(R.id.group_post_dialog_open);
			// No cancel button is bound here, so leaving this menu is only by back or outside
			// touch, giving SELECT_NONE.
			bind(R.id.group_post_dialog_download);
			break;
		default:
			setContentView(R.layout.group_post_dialog);
			showSection(R.id.group_post_dialog_lyt);
			mModifyButton = bind(R.id.group_post_dialog_modify);
			bind(R.id.group_post_dialog_copy);
			mDeleteButton = bind(R.id.group_post_dialog_delete);
			bind(R.id.group_post_dialog_cancel);
			break;
		}
	}

	private void showSection(int id) {
		findViewById(id).setVisibility(View.VISIBLE);
	}

	/**
	 * The id must exist in the content view just set; otherwise findViewById returns null and
	 * setOnClickListener throws.
	 */
	private View bind(int id) {
		View v = findViewById(id);
		v.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		// Delete ids from three different layouts map to the same code, so the listener needs no
		// knowledge of which layout was shown.
		switch (v.getId()) {
		case R.id.group_post_dialog_album:
			mSelect = SELECT_ALBUM;
			break;
		case R.id.group_post_dialog_camera:
			mSelect = SELECT_CAMERA;
			break;
		case R.id.group_post_dialog_delete:
		case R.id.group_gallery_preview_delete:
		case R.id.group_post_confirm_dialog_delete:
			mSelect = SELECT_DELETE;
			break;
		case R.id.group_post_dialog_modify:
			mSelect = SELECT_MODIFY;
			break;
		case R.id.group_post_dialog_copy:
			mSelect = SELECT_COPY;
			break;
		case R.id.group_gallery_preview_goto_post:
			mSelect = SELECT_GOTO_POST;
			break;
		case R.id.group_post_dialog_open:
			mSelect = SELECT_OPEN;
			break;
		case R.id.group_post_dialog_download:
			mSelect = SELECT_DOWNLOAD;
			break;
		default:
			mSelect = SELECT_NONE;
			break;
		}
		// Runs after mSelect is assigned, so the dismiss listener reads the choice made by this
		// click.
		dismiss();
	}

	public int getSelect() {
		return mSelect;
	}

	public int getDialogType() {
		return mDialogType;
	}

	public void setArgsIndex(int index) {
		mArgsIndex = index;
	}

	public int getArgsIndex() {
		return mArgsIndex;
	}

	/**
	 * Hides the modify and/or delete button; types without such a button ignore the flag.
	 */
	public void setModifyDeleteLayout(boolean hideModify, boolean hideDelete) {
		if (mModifyButton != null) {
			mModifyButton.setVisibility(hideModify ? View.GONE : View.VISIBLE);
		}
		if (mDeleteButton != null) {
			mDeleteButton.setVisibility(hideDelete ? View.GONE : View.VISIBLE);
		}
	}
}
