/*
 * Plain holder for cloud access and refresh tokens and two integer expiry values.
 */
package com.raldaro.spotlightexpress.model;

public class SpotlightCloudTokenModel {

	public String sc_access_token;
	public String sc_refresh_token;
	public int refresh_expires_in_sec;
	public int expires_in_sec;
}
