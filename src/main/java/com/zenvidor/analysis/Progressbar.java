/*
 * Holds a ProgressDialog in a Serializable object that exposes it through a public field.
 */
package com.zenvidor.analysis;

import android.app.ProgressDialog;

import java.io.Serializable;

public class Progressbar implements Serializable {
	private static final long serialVersionUID = 1L;
	public ProgressDialog dialogs;
	
	public Progressbar(ProgressDialog dialogs) {
		this.dialogs = dialogs;
	}
}
