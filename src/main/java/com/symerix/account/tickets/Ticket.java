/*
 * Holds one support ticket's fields as strings, built only by generateTicket from a JSON object.
 * The constructor is private and the setters are package-private, so code outside this package can
 * only read a ticket through its getters.
 */
package com.symerix.account.tickets;

import java.io.Serializable;

import org.json.JSONObject;

public class Ticket implements Serializable {

	private static final long	serialVersionUID	= 4778235806220379817L;
	private String				ticketId;
	private String				ticketNumber;
	private String				deptName;
	private String				topicName;
	private String				subject;
	private String				status;
	private String				date;


	/**
	 * Private so that instances come only from generateTicket.
	 */
	private Ticket() {
	}


	/**
	 * Each field uses optString, so a missing key gives an empty string, not null or an exception.
	 * A null argument throws on the first lookup. The "name" and "messages" keys of the same
	 * object are read by the caller, not here.
	 */
	public static Ticket generateTicket(JSONObject ticket) {
		Ticket ticketObj = new Ticket();
		ticketObj.setTicketId(ticket.optString("ticketid"));
		ticketObj.setTicketNumber(ticket.optString("ticketnumber"));
		ticketObj.setStatus(ticket.optString("status"));
		ticketObj.setDeptName(ticket.optString("dept_name"));
		ticketObj.setTopicName(ticket.optString("topic_name"));
		ticketObj.setSubject(ticket.optString("subject"));
		ticketObj.setDate(ticket.optString("date"));
		return ticketObj;
	}


	void setDate(String date) {
		this.date = date;
	}


	void setDeptName(String deptName) {
		this.deptName = deptName;
	}


	void setStatus(String status) {
		this.status = status;
	}


	void setSubject(String subject) {
		this.subject = subject;
	}


	void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}


	void setTicketNumber(String ticketNumber) {
		this.ticketNumber = ticketNumber;
	}


	void setTopicName(String topicName) {
		this.topicName = topicName;
	}


	public String getDate() {
		return date;
	}


	public String getDeptName() {
		return deptName;
	}


	public String getStatus() {
		return status;
	}


	public String getSubject() {
		return subject;
	}


	public String getTicketId() {
		return ticketId;
	}


	public String getTicketNumber() {
		return ticketNumber;
	}


	public String getTopicName() {
		return topicName;
	}

}
