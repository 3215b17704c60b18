// Stand-in for the Easemob EaseUI kit: one-time set-up of the local chat service.
package com.easemob.easeui.controller;

import android.content.Context;

import com.easemob.easeui.model.EaseNotifier;

public class EaseUI {
	private static EaseUI instance;
	private boolean initialized;
	private final EaseNotifier notifier = new EaseNotifier();

	public static synchronized EaseUI getInstance() {
		if (instance == null) {
			instance = new EaseUI();
		}
		return instance;
	}

	/** True the first time only. */
	public synchronized boolean init(Context context) {
		if (initialized) {
			return false;
		}
		initialized = true;
		return true;
	}

	public EaseNotifier getNotifier() {
		return notifier;
	}
}
