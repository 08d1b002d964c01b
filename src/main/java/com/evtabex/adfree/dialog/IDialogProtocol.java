package com.evtabex.adfree.dialog;

import android.app.Dialog;

/**
 * Protocol for dialog wrappers used by ManagedDialogsActivity. If passed
 * distinct dialogIDs you can receive callbacks which you can use to show and
 * hide the dialog.
 * 
 */
public interface IDialogProtocol {

	public int getDialogId();

	public Dialog create();

	public void show();

	public void prepare(Dialog alertDialog);

	/**
	 * Called with the button's which value before the activity's dialogFinished runs.
	 */
	public void onClickHook(int which);
}
