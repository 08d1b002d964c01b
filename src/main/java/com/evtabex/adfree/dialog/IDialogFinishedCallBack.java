package com.evtabex.adfree.dialog;

/**
 * Simple interface for classes managing a series of dialogs. Their method is
 * called whenever a dialog was properly finished, that is, closed with one of
 * the two buttons.
 * 
 */
public interface IDialogFinishedCallBack {

	/**
	 * Match DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE, the which values Android passes
	 * to onClick.
	 */
	static final int OK_BUTTON = -1;
	static final int CANCEL_BUTTON = -2;

	public void dialogFinished(final ManagedActivityDialog dialog, final int buttonWhichID);
}
