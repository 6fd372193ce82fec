package com.symerix.account.points;

import org.json.JSONObject;

/**
 * One row of the points history, built only from a JSON entry via generatePointsUpdate.
 */
public class PointsUpdate {

	private String date;
	private String description;
	private String orderId;
	private String value;
	private String balance;
	
	/**
	 * Protected, so instances come only from the factories (this one or a subclass's).
	 */
	protected PointsUpdate() {
		
	}
	
	// Metodo constructor
	public static PointsUpdate generatePointsUpdate(JSONObject jObject) {
		return fill(new PointsUpdate(), jObject);
	}

	protected static <T extends PointsUpdate> T fill(T nUpdate, JSONObject jObject) {
		nUpdate.setOrderId(jObject.optString("order_id"));
		nUpdate.setBalance(jObject.optString("balance"));
		nUpdate.setDate(jObject.optString("date"));
		nUpdate.setDescription(jObject.optString("description"));
		nUpdate.setValue(jObject.optString("value"));

		return nUpdate;
	}

	void setBalance(String balance) {

		this.balance = balance;
	}

	void setDate(String date) {

		this.date = date;
	}

	void setDescription(String description) {

		this.description = description;
	}

	void setOrderId(String orderId) {

		this.orderId = orderId;
	}

	void setValue(String value) {
		
		this.value = value;
	}

	/**
	 * 
	 * Retorna el saldo actual.
	 * 
	 * @return <code>String</code>
	 */
	public String getBalance() {
		
		return this.balance;
	}

	/**
	 * 
	 * Retorna la fecha.
	 * 
	 * @return <code>String</code>
	 */
	public String getDate() {

		return this.date;
	}

	/**
	 * 
	 * Retorna la descripcion.
	 * 
	 * @return <code>String</code>
	 */
	public String getDescription() {

		return this.description;
	}

	/**
	 * 
	 * Retorna el ID del pedido.
	 * 
	 * @return <code>String</code>
	 */
	public String getOrderId() {

		return this.orderId;
	}

	/**
	 * 
	 * Retorna el valor.
	 * 
	 * @return <code>String</code>
	 */
	public String getValue() {
		
		return this.value;
	}

}
