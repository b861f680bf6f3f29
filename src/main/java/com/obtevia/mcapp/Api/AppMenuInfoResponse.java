package com.obtevia.mcapp.Api;

/** Answer of GET /app/selectTapInfo; nothing in the app reads its fields. */
public class AppMenuInfoResponse {
}
