/*
 * Lets a list entry report whether it is a section rather than a plain item.
 */
package com.lorsatix.newcllay.listadapter.item;

public interface Item {
	

	public boolean isSection();

}
