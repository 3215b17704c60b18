// Stand-in for the Easemob chat SDK: a local, in-process chat service.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

import android.text.TextUtils;

import com.easemob.EMCallBack;

public class EMChatManager {
	private static EMChatManager instance;
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private String currentUser;

	public static synchronized EMChatManager getInstance() {
		if (instance == null) {
			instance = new EMChatManager();
		}
		return instance;
	}

	/** Answers on the caller's thread. */
	public void login(String user, String password, EMCallBack callback) {
		if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password)) {
			callback.onError(1, "用户名或密码为空");
			return;
		}
		currentUser = user;
		callback.onSuccess();
	}

	public void logout(EMCallBack callback) {
		currentUser = null;
		callback.onSuccess();
	}

	public String getCurrentUser() {
		return currentUser;
	}

	/** Conversations live in memory only, so there is nothing to load. */
	public void loadAllConversations() {
	}

	public synchronized EMConversation getConversation(String userName) {
		EMConversation conversation = conversations.get(userName);
		if (conversation == null) {
			conversation = new EMConversation(userName);
			conversations.put(userName, conversation);
		}
		return conversation;
	}
}
