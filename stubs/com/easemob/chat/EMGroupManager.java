// Stand-in for the Easemob chat SDK: the local chat service has no groups.
package com.easemob.chat;

public class EMGroupManager {
	private static EMGroupManager instance;

	public static synchronized EMGroupManager getInstance() {
		if (instance == null) {
			instance = new EMGroupManager();
		}
		return instance;
	}

	/** There are no groups to load. */
	public void loadAllGroups() {
	}
}
