// Stand-in for the Easemob chat SDK: a text message of the local chat service.
package com.easemob.chat;

public class EMMessage {
	private final String from;
	private final String text;
	private final long time;

	public EMMessage(String from, String text) {
		this.from = from;
		this.text = text;
		this.time = System.currentTimeMillis();
	}

	public String getFrom() {
		return from;
	}

	public String getText() {
		return text;
	}

	public long getTime() {
		return time;
	}
}
