/*
 * Turns a tagged person's name in text into a clickable span that opens that person's profile
 * dialog. On a click it looks the person up among the tagged group's members by user id. If it
 * finds them, it shows a ProfileDialog and, when a ClickSpanDialog was supplied, tells it that a
 * dialog is showing. The empty updateDrawState keeps ClickableSpan's default link colour and
 * underline off the text.
 */
package com.lorsatix.newcllay.view.window.popup;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.lorsatix.newcllay.ProfileDialog;
import com.lorsatix.newcllay.data.GroupMember;
import com.lorsatix.newcllay.sql.TTTalkContent;

public class TagLink extends ClickableSpan {

    Context mContext;
    String userId;
    String userRealName;
    String groupId;
    ClickSpanDialog mClickSpanDialog;
    /**
     * Keeps the most recently opened profile dialog; each click replaces it.
     */
    ProfileDialog dialog;

    public TagLink(Context ctx, String userId, String userRealName, String groupId) {
        mContext = ctx;
        this.userId = userId;
        this.userRealName = userRealName;
        this.groupId = groupId;
    }

    /**
     * A span made with this constructor has no group id, so neither onClick ever opens a dialog.
     */
    public TagLink(Context ctx) {
        mContext = ctx;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
    }

    public TagLink(Context ctx, String userId, String userRealName, String groupId, ClickSpanDialog mClickSpanDialog) {
        mContext = ctx;
        this.userId = userId;
        this.userRealName = userRealName;
        this.groupId = groupId;
        this.mClickSpanDialog = mClickSpanDialog;
    }

    @Override
    public void onClick(View widget) {
        GroupMember member = null;
        // The lookup needs a group; with an empty group id, member stays null and the click does
        // nothing.
        if (!TextUtils.isEmpty(groupId)) {
            member = TTTalkContent.TTTalkDataSet.getInstance().getGroupMember(groupId, userId);
        }

        // A member found without a user id is also ignored.
        if (member != null && !TextUtils.isEmpty(member.userId)) {
            dialog = new ProfileDialog(mContext, member);
            dialog.show();


            if (mClickSpanDialog != null) {
                mClickSpanDialog.isShowDialog(true);
            }

        }

    }

    /**
     * Does the same as the View onClick, but builds the dialog on the given context instead of the
     * one stored at construction.
     */
    public void onClick(Context activity) {
        GroupMember member = null;
        if (!TextUtils.isEmpty(groupId)) {
            member = TTTalkContent.TTTalkDataSet.getInstance().getGroupMember(groupId, userId);
        }

        if (member != null && !TextUtils.isEmpty(member.userId)) {
            dialog = new ProfileDialog(activity, member);
            dialog.show();


            if (mClickSpanDialog != null) {
                mClickSpanDialog.isShowDialog(true);
            }

        }

    }

    public String getName() {
        return userRealName;
    }

}
