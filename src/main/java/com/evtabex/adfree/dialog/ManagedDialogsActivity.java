package com.evtabex.adfree.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.SparseArray;

/**
 * An activity that keeps its IDialogProtocol dialogs by id: showDialog(id) builds one with
 * create() and readies it with prepare().
 */
public abstract class ManagedDialogsActivity extends Activity implements IDialogFinishedCallBack {

    private final SparseArray<IDialogProtocol> mDialogs = new SparseArray<IDialogProtocol>();

    public void registerDialog(IDialogProtocol dialog) {
        mDialogs.put(dialog.getDialogId(), dialog);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        IDialogProtocol dialog = mDialogs.get(id);
        return dialog == null ? super.onCreateDialog(id) : dialog.create();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        IDialogProtocol managed = mDialogs.get(id);
        if (managed != null) managed.prepare(dialog);
    }
}
