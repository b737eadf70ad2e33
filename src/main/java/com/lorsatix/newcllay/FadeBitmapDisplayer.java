/*
 * Passes the fade duration in milliseconds unchanged to the Universal Image Loader fade-in
 * displayer and adds no behaviour of its own.
 */
package com.lorsatix.newcllay;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * Fades images in over the given time; the static animate fades in a view already showing.
 */
public class FadeBitmapDisplayer extends FadeInBitmapDisplayer {

	public FadeBitmapDisplayer(int durationMillis) {
		super(durationMillis);
	}
}
