/*
 * Holds the result of a hashtag parse, meaning the tag items found and the string that was parsed.
 * The list stays null until it is set, and the string starts out empty.
 */
package com.lorsatix.newcllay.view.window.popup;

import java.util.ArrayList;

public class TagData {

    /**
     * 해쉬 태그중 찾아낸 아이템
     */
    private ArrayList<TagContent> tagcontent;

    /**
     * 최초의 String
     */
    private String parsingString = "";


    public TagData() {
    }

    public ArrayList<TagContent> getTagcontent() {
        return tagcontent;
    }

    public void setTagcontent(ArrayList<TagContent> tagcontent) {
        this.tagcontent = tagcontent;
    }

    public String getParsingString() {
        return parsingString;
    }

    public void setParsingString(String parsingString) {
        this.parsingString = parsingString;
    }

}
