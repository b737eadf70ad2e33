/*
 * Handles member tags written into message text as thing:refs markup that carries a user id and a
 * display name. getSpans finds each tag with its id, name and character range. setTagText and
 * setTagTextNoLink lay spans over those ranges so a TextView shows only the names, with or without
 * a TagLink. getText strips the markup down to plain names.
 */
package com.lorsatix.newcllay.view.window.popup;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HashTagUtil {
	/**
	 * The format arguments are the user id and then the display name; a trailing space follows the
	 * inserted tag.
	 */
	public static final String TagInsertFormat="<thing:refs user_id=\"%s\">%s</thing:refs> ";
	/**
	 * Returns null when the body has no tag marker or no complete tag; otherwise each match keeps
	 * its id, name and offsets into body. For "hi " followed by a 40-character tag with id 7 and
	 * name Kim, start is 3 and end is 43.
	 */
	public static TagData getSpans(String body) {
	     if(body.indexOf("<thing:refs")!=-1){
	    	 TagData data = new TagData();
	    	 String tempStr = body;
	    	 // Non-greedy groups keep two adjacent tags from merging into one match.
	    	 Pattern pattern = Pattern.compile("<thing:refs user_id=\"(.*?)\">(.*?)</thing:refs>");
	         Matcher matcher = pattern.matcher(tempStr);
	         String[] str = new String[3];
	         ArrayList<TagContent> tagCotents = new ArrayList<TagContent>();
	         while (matcher.find()) {
	        	 TagContent content = new TagContent(matcher.start(),matcher.end());
	             for (int i = 1; i <= matcher.groupCount(); i++) {
	                 str[i] = matcher.group(i);
	                 if(i ==1 ){
	                	 content.setUserId(matcher.group(i).toString());
	                 }else if(i ==2){
	                	 content.setUserName(matcher.group(i).toString());
	                 }
	               }
	             int start = content.getTagStart();
	             int end = content.getTagEnd();
	             content.setTagStart(start);
	             content.setTagEnd(end);
	                tagCotents.add(content);
	         }
	        if(tagCotents != null && tagCotents.size() >= 1){
	        	data.setTagcontent(tagCotents);
	        	return data;
	        }else{
	        	return null;
	        }
	     }
		return null;
	 }

	public static void setTagTextNoLink(Context context, TextView textView,String content,String groupId) {
		TagData tagData = getSpans(content);
		if (tagData != null) {
			// Each ReplaceSpan covers the whole tag markup and draws only the name, in the
			// highlighted input style.
			SpannableString mSpannableString = new SpannableString(content);
			for (TagContent tagContent : tagData.getTagcontent()) {
				ReplaceSpan span = new ReplaceSpan(tagContent.getUserName(),tagContent.getUserId(), true);
				mSpannableString.setSpan(span, tagContent.getTagStart(), tagContent.getTagEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			textView.setText(mSpannableString);
		}else{
			textView.setText(content);
		}
	}


	public static void setTagText(Context context, TextView textView,String content,String groupId) {
		TagData tagData = getSpans(content);
		if (tagData != null) {
			SpannableString mSpannableString = new SpannableString(content);
			for (TagContent tagContent : tagData.getTagcontent()) {
				TagLink linkTag = new TagLink(context,tagContent.getUserId(), tagContent.getUserName(),groupId);
				// A TagLink and a ReplaceSpan cover the same range: the link takes the taps while
				// the replacement draws the name.
				mSpannableString.setSpan(linkTag, tagContent.getTagStart(), tagContent.getTagEnd(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

				ReplaceSpan span = new ReplaceSpan(tagContent.getUserName(),tagContent.getUserId());
				mSpannableString.setSpan(span, tagContent.getTagStart(), tagContent.getTagEnd(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			textView.setText(mSpannableString);
		}else{
			textView.setText(content);
		}
	}

	/**
	 * Returns body unchanged when getSpans finds no tag; otherwise each tag is replaced by its
	 * name, so "hi " plus a tag named Kim becomes "hi Kim".
	 */
	public static String getText(String body) {
	     TagData result= getSpans(body);
	    if(result == null){
	    	return body;
	    }else{
	    	String text = body;
	    	 Pattern pattern = Pattern.compile("<thing:refs user_id=\"(.*?)\">(.*?)</thing:refs>");
	    	  Matcher matcher = pattern.matcher(body);
			while (matcher.find()) {
				StringBuffer traBuffer =new StringBuffer();
				traBuffer.append(matcher.group(0).toString());
				// literal replacement: tag text may contain regex metacharacters
				text = text.replace(traBuffer.toString(),matcher.group(2).toString());
			}
			return text;
	    }
	}

}
