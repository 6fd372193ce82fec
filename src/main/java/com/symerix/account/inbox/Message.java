package com.symerix.account.inbox;

/**
 * One inbox entry as listed by InboxActivity; the subject is shown as the row title.
 */
class Message {

	private final String id;
	private final String title;
	private final String date;
	private boolean read;

	Message(String id, String title, String date, boolean read) {
		this.id = id;
		this.title = title;
		this.date = date;
		this.read = read;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDate() {
		return date;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
