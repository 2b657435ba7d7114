/*
 * Holds a token response with a token type, an expires_in value and an access token, exposed
 * through read-only getters.
 */
package com.dalrorel.gson;

public class OAuthClient {

    private String token_type ;
    private int expires_in ;
    private String access_token ;


    public OAuthClient() {}

    public String getTokenType() {return token_type ;}
    public int getExpiresIn() {return expires_in ;}
    public String getToken() {return access_token ;}

}
