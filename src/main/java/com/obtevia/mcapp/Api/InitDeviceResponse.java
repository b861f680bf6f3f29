package com.obtevia.mcapp.Api;

/** Answer of POST /app/initdevice; nothing in the app reads its fields. */
public class InitDeviceResponse {
}
