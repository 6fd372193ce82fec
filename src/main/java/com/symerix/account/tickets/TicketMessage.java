package com.symerix.account.tickets;

/**
 * One line of a ticket conversation, written either by the user or by an agent.
 */
class TicketMessage {
	/**
	 * Origin values. 0 (user) is also the default of the int field, so a message built with the
	 * no-argument constructor counts as the user's.
	 */
	public static final int	TICKET_MESSAGE_ORIGIN_USER	= 0;
	public static final int	TICKET_MESSAGE_ORIGIN_AGENT	= 1;

	private String			name;
	private String			text;
	private String			date;
	private int				origin;


	public TicketMessage() {
	}


	/**
	 * @return the date
	 */
	public String getDate() {
		return date;
	}


	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}


	/**
	 * @return the origin
	 */
	public int getOrigin() {
		return origin;
	}


	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}


	/**
	 * @param date
	 *        the date to set
	 */
	public void setDate(String date) {
		this.date = date;
	}


	/**
	 * @param name
	 *        the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}


	/**
	 * @param origin
	 *        the origin to set
	 */
	public void setOrigin(int origin) {
		this.origin = origin;
	}


	/**
	 * @param text
	 *        the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}


	public TicketMessage(String name, String text, String date, int origin) {
		this.name = name;
		this.text = text;
		this.date = date;
		this.origin = origin;
	}
}
