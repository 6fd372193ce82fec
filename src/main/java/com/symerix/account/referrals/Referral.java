package com.symerix.account.referrals;

import org.json.JSONObject;

/**
 * 
 * Clase utilizada para guardar los referidos
 *
 */
public class Referral {

	private String firstName;
	private String image;
	private String id;
	private String lastName;
	private boolean available;
	private boolean hasOrders;
	/**
	 * Strings come from optString, so they are "" when missing. The flags default to false.
	 */
	public static Referral generateReferral(JSONObject item) {
		Referral referral = new Referral();
		referral.setId(item.optString("customer_id"));
		referral.setFirstName(item.optString("name"));
		referral.setLastName(item.optString("lastname"));
		referral.setImage(item.optString("profile_image"));
		referral.setAvailable(item.optBoolean("available"));
		// This key is camelCase, unlike the others; it must match the JSON exactly.
		referral.setHasOrders(item.optBoolean("hasOrders"));

		return referral;
	}
	/**
	 * @return Obtener el nombre
	 */
	public String getFirstName() {
		return firstName;
	}
	/**
	 * @return Obtener la id del referido
	 */
	public String getId() {
		return id;
	}
	/**
	 * @return Obtener la imagen de perfil del referido
	 */
	public String getImage() {
		return image;
	}
	/**
	 * @return Obtener el apellido del referido
	 */
	public String getLastName() {
		return lastName;
	}
	/**
	 * @return Verdadero si el referido tiene estado disponible
	 */
	public boolean isAvailable() {
		return available;
	}
	/**
	 *
	 * @return Verdadero si el referido tiene pedidos
	 */
	public boolean isHasOrders() {
		return hasOrders;
	}
	/**
	 * @param available Disponible Verdadero/Falso
	 */
	public void setAvailable(boolean available) {
		this.available = available;
	}
	/**
	 * Asignar un nombre al referido
	 * @param firstName Nombre
	 */
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	/**
	 * @param hasOrders Verdadero si el referido tiene pedidos
	 */
	public void setHasOrders(boolean hasOrders) {
		this.hasOrders = hasOrders;
	}
	/**
	 * Asignar una id del referido
	 * @param id ID del referido
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * Asignar una imagen del referido
	 * @param image Imagen de perfil
	 */
	public void setImage(String image) {
		this.image = image;
	}
	/**
	 * @param lastName Apellido del referido
	 */
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
}
