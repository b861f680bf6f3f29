package com.obtevia.mcapp.Api;

/** The customer's login state (GET /app/logincheck; the app keeps it in PreferFactory.loginStatus). Flags are 1 for yes. */
public class LoginStatus {
    public String custNo;
    public String custName;
    public int loginYn;
    public int iAutoLogin;
    public int snsInfoYn;
}
