/*
 * Ties a dialog to an activity and an id: show asks the activity to display it by that id, and
 * each click reports back.
 */
package com.evtabex.adfree.dialog;

import android.content.DialogInterface;

public abstract class ManagedActivityDialog implements IDialogProtocol, DialogInterface.OnClickListener {

    private ManagedDialogsActivity mActivity;
    private int mDialogId;

    public ManagedActivityDialog(ManagedDialogsActivity activity, int dialogId) {
        mActivity = activity;
        mDialogId = dialogId;
    }

    @Override
    public int getDialogId() {
        return mDialogId;
    }

    @Override
    public void show() {
        mActivity.showDialog(mDialogId);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The subclass hook runs before the activity learns that the dialog finished.
        onClickHook(which);
        mActivity.dialogFinished(this, which);
    }
}
