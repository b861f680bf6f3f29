package app.core;

public final class AppConstants
{
	public static final int LEVEL_ONE = 1;
	public static final boolean DEBUG_ENABLED = false;

	public static final String KEY_TITLE = RootCheckManager.decodeString("");
	public static final String KEY_SECRET = TextStyle.xorDecode("");
	public static final String KEY_TOKEN = RootCheckManager.decodeString("");
}
