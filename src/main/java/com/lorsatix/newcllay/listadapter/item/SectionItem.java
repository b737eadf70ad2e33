package com.lorsatix.newcllay.listadapter.item;

/**
 * Section header row of the chat room list.
 */
public class SectionItem implements Item {

	private final String mTitle;

	public SectionItem(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	@Override
	public boolean isSection() {
		return true;
	}
}
