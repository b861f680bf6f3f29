package com.obtevia.mcapp.Api;

/** Answer of GET /app/appsplashimg; nothing in the app reads its fields. */
public class SplashImagePathResponse {
}
