/*
 * A process-wide holder of one Context, which set and get read and write on the single eager
 * instance, with no synchronization and no clearing.
 */
package com.zenvidor.analysis;

import android.content.Context;

public class UpdataClass {
	private static UpdataClass updataclass = new UpdataClass();
	private Context acitvity;

	private UpdataClass() {
	}

	public static UpdataClass getInstance() {
		return updataclass;
	}

	public Context getAcitvity() {
		return acitvity;
	}

	public void setAcitvity(Context acitvity) {
		this.acitvity = acitvity;
	}

}
