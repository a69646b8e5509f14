/*
 * Holds an access and refresh token pair and reads the email claim from the access token as a JWT.
 */
package com.raldaro.spotlightexpress.model;

import com.auth0.android.jwt.JWT;
import com.raldaro.spotlightexpress.util.StringUtils;

public class DibTokenModel {
    public String access_token;
    public String refresh_token;

    public String getEmail() {
        if (StringUtils.isNullOrEmpty(access_token)) {
            return null;
        }
        // Decodes the token's claims without checking its signature; a null or empty token returns
        // null first.
        JWT jwt = new JWT(access_token);
        return jwt.getClaim("email").asString();
    }
}
