/*
 * Mutable holder for one tag. The offsets are fixed at construction, and the user id and name are
 * filled in later by setters.
 */
package com.lorsatix.newcllay.view.window.popup;

/**
 * One parsed member tag: user id, name and the range of the whole markup in the raw text.
 */
public class TagContent {

    /**
     * Stays null until setUserId is called.
     */
    private String userId;
    private String userName;
    /**
     * Stored exactly as given; the class checks neither their order nor their range against the
     * text.
     */
    private int tagStart;
    private int tagEnd;

    public TagContent(int tagStart, int tagEnd) {
        this.tagStart = tagStart;
        this.tagEnd = tagEnd;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getTagStart() {
        return tagStart;
    }

    public void setTagStart(int tagStart) {
        this.tagStart = tagStart;
    }

    public int getTagEnd() {
        return tagEnd;
    }

    public void setTagEnd(int tagEnd) {
        this.tagEnd = tagEnd;
    }
}
