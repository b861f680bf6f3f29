package com.obtevia.mcapp.Api;

/** Answer of POST /app/logout: logoutYn 1 when the session ended. */
public class LogoutResponse {
    public int logoutYn;
}
