// Stand-in for the Easemob chat SDK: global settings of the local chat service.
package com.easemob.chat;

public class EMChat {
	private static EMChat instance;
	private boolean debugMode;

	public static synchronized EMChat getInstance() {
		if (instance == null) {
			instance = new EMChat();
		}
		return instance;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}
}
