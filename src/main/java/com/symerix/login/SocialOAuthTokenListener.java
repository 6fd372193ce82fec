package com.symerix.login;

/**
 * 
 *	Interface to recive the access tokens of social OAuth app connection
 */
public interface SocialOAuthTokenListener {

	/**
	 *  Token of access from Facebook API
	 *  
	 * @param token
	 */
	public void onFacebookToken(String token);
	
	/**
	 * Facebook account was unlinked
	 */
	public void onFacebookUnlink();
	
	/**
	 *  Token of access from Google API
	 *  
	 * @param token
	 */
	public void onGoogleToken(String token);
	
	/**
	 * Google account was unlinked
	 */
	public void onGoogleUnlink();
	
	/**
	 *  Data of access from Twitter API
	 *  
	 * @param token
	 * @param secret
	 * @param id 
	 * @param screenName
	 */
	public void onTwitterToken(String token, String secret, String id, String screenName);
	
	/**
	 * Twitter account was unlinked
	 */
	public void onTwitterUnlink();
	
}
