/*
 * Callback through which an implementer is told to show or hide a dialog.
 */
package com.lorsatix.newcllay.view.window.popup;

interface ClickSpanDialog {

	public abstract void isShowDialog(boolean isShow);

}
