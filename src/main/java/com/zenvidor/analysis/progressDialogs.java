/*
 * Wraps one lazily created ProgressDialog, so repeated show and dismiss calls reuse the same
 * dialog and message.
 */
package com.zenvidor.analysis;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A modal spinner with a message; it may be shown again and closed any number of times.
 */
public class progressDialogs {
	private Context context;
	private String message;
	private ProgressDialog dialog;

	public progressDialogs(Context context, String message) {
		this.context = context;
		this.message = message;
	}

	public void progressbarLogin() {
		// The dialog is built only on the first show; later calls reuse it, and a message passed
		// to the constructor cannot change afterward.
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage(message);
			dialog.setIndeterminate(false);
			// Cancelable means the back key can also close the dialog, so callers should not
			// assume it is still showing.
			dialog.setCancelable(true);
		}
		// The check keeps a second show call from stacking another show on an open dialog.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void dismissthedialog() {
		// Calls before any show, or after the dialog is already closed, do nothing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void dismiss() {
		dismissthedialog();
	}

}
