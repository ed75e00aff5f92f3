/*
 * Wraps a raw JWT string and lazily decodes its middle, Base64url-encoded segment into a Gson map,
 * from which single claims and the expiry date are read.
 */
package com.galvotro.gesundheitsappsdk.registration;

import android.util.Base64;

import com.google.gson.Gson;

import java.util.Date;
import java.util.Map;

public class Jwt {
    
    private static final String EXPIRATION = "exp";

    private String token;
    
    private Map claims;
    
    public Jwt(final String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public Map getClaims() {
        // Claims are decoded once and cached; a token without exactly three dot-separated parts
        // leaves them null, so it is split again on every call.
        if (claims == null) {
            final String[] parts = token.split("[.]");

            try {
                if (parts.length == 3) {
                    final String claimsString = new String(Base64.decode(parts[1], Base64.URL_SAFE), "UTF-8");
                    claims = new Gson().fromJson(claimsString, Map.class);
                }
            } catch (Exception e) {
                throw new IllegalArgumentException("Could not decode JWT", e);
            }
        }

        return claims;
    }


    public Object getClaim(final String whichClaim) {
        if (getClaims() != null && getClaims().containsKey(whichClaim)) {
            return getClaims().get(whichClaim);
        }
        
        return "";
    }
    
    public Date getExpiration() {
        final Object expiration = getClaim(EXPIRATION);
        // Gson reads JSON numbers as Double, and a missing claim comes back as an empty string,
        // which is not a Number.
        if (!(expiration instanceof Number)) {
            return null;
        }
        return new Date(((Number) expiration).longValue() * 1000);
    }
    
}
