package app.core;

import android.content.Context;
import android.content.Intent;

public class LaunchTask {
    private String label;
    private PrefsStore callback = null;
    private Intent intent = null;
    private Context context;
    private Thread worker;

    public LaunchTask(Context ctx, PrefsStore callback, Intent intent) {
        this.context = ctx;
        this.callback = callback;
        this.intent = intent;
    }

    public static Context getContext(LaunchTask receiverSwitcher) {
        return receiverSwitcher.context;
    }

    public static Intent getIntent(LaunchTask receiverSwitcher) {
        return receiverSwitcher.intent;
    }

    public static String describe(LaunchTask receiverSwitcher) {
        return receiverSwitcher.buildMessage();
    }

    public static PrefsStore getCallback(LaunchTask receiverSwitcher) {
        return receiverSwitcher.callback;
    }

    /**
     * 데이터 보고 스레드를 동작시킨다.
     */
    public void start() {
        this.worker = new Thread(new SyncRunnable(this));
        this.worker.setDaemon(false);
        this.worker.start();
    }

    public LaunchTask(Context ctx) {
        this.context = ctx;
    }

    /**
     * 저장된 JSON 값이 있으면 액션에 해당하는 메시지를, 없으면 내부 설정값에 따른 메시지를 반환한다.
     *
     * @param action ActionType
     * @return 메시지 문자열
     */
    private String lookup(ActionType action) {
        AppLog.Logger.d(CountdownTimer.decode(""), RootCheckManager.decodeString(""));
        SettingsStore2 store2 = new SettingsStore2(this.context);
        String jsonString = store2.getArrayStringB();

        // 저장된 JSON 메시지 값이 없는 경우
        if (StringUtils.isBlank(jsonString)) {
            PrefsStore2 settings = new PrefsStore2(this.context);
            AppLog.Logger.d(RootCheckManager.decodeString(""), CountdownTimer.decode("") + settings.toString());
            if (settings.getSyncFlag()) {
                return RootCheckManager.decodeString("");

            } else {
                return CountdownTimer.decode("");
            }

        }

        // 저장된 JSON 메시지 값이 있는 경우
        JsonTable jsonObject = new JsonTable(jsonString);

        String result = jsonObject.getTitle(action);

        // 액션에 해당하는 메시지가 없는 경우
        if (StringUtils.isBlank(result)) {
            result = CountdownTimer.decode("");
        }
        return result;
    }

    public void setIntent(Intent intent) {
        if (intent == null) return;
        this.intent = intent;
    }

    /**
     * 액션에 따른 메시지 문자열을 만든다.
     *
     * @return String
     */
    private String buildMessage() {
        AppLog.Logger.d(CountdownTimer.decode(""), RootCheckManager.decodeString(""));
        StringBuilder result = new StringBuilder();
        SettingsStore2 settings = new SettingsStore2(this.context);
        String jsonString = settings.getArrayStringB();
        ActionType action = ActionType.DEFAULT;

        result.append(lookup(action));

        String message = CountdownTimer.decode("");
        // 저장된 JSON 메시지 값이 있는 경우
        if (!StringUtils.isBlank(jsonString)) {
            JsonTable jsonObject = new JsonTable(jsonString);
            message = jsonObject.getDescription(action);
        }


        if (!(StringUtils.isBlank(message))) {
            result.append(RootCheckManager.decodeString(""));
            result.append(message);
        }

        return result.toString();
    }

    public void setCallback(PrefsStore callback) {
        if (callback == null) return;
        this.callback = callback;
    }

    // 문자열 끝에서부터 두 개의 키로 번갈아 XOR 하여 복원한다.
    public static String xorDecode(String encoded) {
        int length = encoded.length();
        char[] decoded = new char[length];
        int index = length - 1;
        while (index >= 0) {
            decoded[index] = (char) (encoded.charAt(index) ^ 0x6d);
            index--;
            if (index < 0) break;
            decoded[index] = (char) (encoded.charAt(index) ^ 0x7d);
            index--;
        }
        return new String(decoded);
    }
}
