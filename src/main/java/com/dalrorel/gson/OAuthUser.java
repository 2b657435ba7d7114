/*
 * Holds a user token response with access and refresh tokens, token type and expires_in, plus
 * error and message strings. Every value is read-only.
 */
package com.dalrorel.gson;

public class OAuthUser {
    private String token_type ;
    private int expires_in ;
    /**
     * Starts as empty rather than null, so getToken returns a non-null value when nothing sets
     * this field.
     */
    private String access_token = "" ;
    private String refresh_token ;

    private String error ;
    private String message ;

    public OAuthUser() {}

    public String getTokenType() {return token_type ;}
    public int getExpiresIn() {return expires_in ;}
    public String getToken() {return access_token ;}
    public String getRefreshToken() {return refresh_token ;}

    public String getError() {return error ;}
    public String getMessage() {return message ;}
}
