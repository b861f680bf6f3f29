package com.obtevia.mcapp.Api;

/** Answer of POST /app/agree-push: status 200 when the server took the choice. */
public class AgreePushResponse {
    public int status;
}
