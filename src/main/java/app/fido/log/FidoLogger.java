package app.fido.log;

/**
 * FIDO 내부 동작을 로그로 남기기 위한 클래스
 *
 * The messages are only built; nothing is written out.
 */
public class FidoLogger {
	public static void logTagged(final Class<?> caller, final String message) {
		new StringBuilder().append("[FClient][")
			.append(caller.getSimpleName()).append("] ")
			.append(message);
	}

	public static void logPlain(final String message) {
		new StringBuilder().append(" [FIDOClient] ")
			.append(message);
	}

	public static void requireNotNull(String param) {
		param.length();
	}
}
