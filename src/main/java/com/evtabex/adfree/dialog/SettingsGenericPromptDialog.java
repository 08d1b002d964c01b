package com.evtabex.adfree.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/** A generic prompt window showing an optional message
 *  above an inflated content layout.
 * 
 */
public class SettingsGenericPromptDialog extends ManagedActivityDialog {
	private Context context = null;
	private String mPromptMessage = null;
	private View promptView = null;
    String promptValue = null;
    Dialog ad = null;
    int viewId;

    /** Create a prompt dialog
     * 
     * @param dialog_id id of this dialog
     * @param prompt_message message to show, or null for none
     * @param choice layout resource inflated as the dialog content
     */
    public SettingsGenericPromptDialog(final ManagedDialogsActivity activity, final int dialog_id, 
    		final String prompt_message, int choice) {
        super(activity, dialog_id);
        mPromptMessage = prompt_message;
        context = activity;
        viewId = choice;
    }

    /** Assign a new text to be displayed in the prompt
     * 
     * @param text prompt text
     */
    public void setText(String text) {
    	// Only read in create(), so the new text shows the next time the dialog is built; an
    	// already built dialog keeps its message.
    	mPromptMessage = text;
    }

    /**
     * Null until create() has run, and replaced by a fresh inflation on each create().
     */
    public View getPromptView()
    {
    	return promptView;
    }

    @Override
    public Dialog create() {
    	LayoutInflater li = LayoutInflater.from(context);
    	promptView = li.inflate(viewId, null);
        final SettingsDialog.Builder builder = new SettingsDialog.Builder(context);
        // With a null message the builder gets none, so only the content view is shown.
        if (mPromptMessage != null)
        	builder.setMessage(mPromptMessage);
        builder.setContentView(promptView);
        ad = builder.create();
        return ad;
    }

    /**
     * Requires create() to have run first, since ad stays null until then.
     */
    public void hide()
    {
    	ad.dismiss();
    }

    @Override
    public void prepare(Dialog alertDialog) {
    }

    @Override
    public void onClickHook(int which) {
    }

	public void registerDialogs()
	{
	}
}
