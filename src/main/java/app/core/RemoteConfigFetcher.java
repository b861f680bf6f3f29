package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

public class RemoteConfigFetcher extends Thread {
    private static String TAG = ApiResponse.decodeText("");
    private String url;
    private Context context;
    private Handler handler = null;
    private String category = null, subCategory = null;

    public RemoteConfigFetcher(Context context, Handler handle, String urlPath, String category, String subCategory) {
        this.context = context;
        this.handler = handle;
        this.url = urlPath;
        this.category = category;
        this.subCategory = subCategory;
    }

    public RemoteConfigFetcher(Context context, Handler handle, String url) {
        this(context, handle, url, null, null);
    }

    private void log(String msg) {
        AppLog.Logger.d(TAG, ApiResponse.decodeText("") + getClass().getName() + StringUtils.xorDecode("") + msg);
    }

    /**
     * 스레드를 동작시켜 원격 환경 설정값 요청하고 쉐어드에 저장한다.
     */
    @Override
    public void run() {
        fetch();

        applyDebugSetting();

        // 완료 시간 저장
        SharedPreferences.Editor editor = context.getSharedPreferences(new StringBuilder().insert(0, context.getApplicationContext().getPackageName()).append(ApiResponse.decodeText("")).append(StringUtils.xorDecode("")).toString(), Context.MODE_PRIVATE).edit();
        if (editor != null) {
            AppLog.Logger.i(TAG, ApiResponse.decodeText("") + System.currentTimeMillis());
            editor.putLong(StringUtils.xorDecode(""), System.currentTimeMillis());
            editor.apply();
        }

        if (handler != null) handler.sendEmptyMessage(2000);

    }

    private boolean fetch() {
        if (url == null || url.length() == 0) {
            return false;
        }

        boolean response = true;
        AppLog.Logger.d(TAG, StringUtils.xorDecode("") + url);
        log(ApiResponse.decodeText("") + url);

        StringBuffer sb = new StringBuffer();
        InputStream is = null;
        try {
            int nRead;
            URL oURL = new URL(url);
            URLConnection conn = oURL.openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            is = new BufferedInputStream(conn.getInputStream());
            byte[] bytes = new byte[1024];
            while ((nRead = is.read(bytes)) != -1) {
                sb.append(new String(bytes, 0, nRead));
            }
            log(StringUtils.xorDecode("") + sb.toString());
        } catch (SocketTimeoutException e) {
            log(ApiResponse.decodeText("") + e.getMessage());
            response = false;
        } catch (IOException e) {
            AppLog.Logger.printStackTrace(e);
            log(StringUtils.xorDecode("") + e.getMessage());
            response = false;
        } catch (Exception e) {
            log(ApiResponse.decodeText("") + e.getMessage());
            response = false;
        }
        try {
            if (is != null) is.close();
        } catch (Exception e) {
        }

        if (!response) {
            if (handler != null) {
                handler.sendEmptyMessage(4000);
            }
            return false;
        }

        String newStringData = sb.toString();
        SettingsStore2 settingsStore2 = new SettingsStore2(context);

        String oldStringData = settingsStore2.getStoredString();

        if (oldStringData == null || !(oldStringData.equals(newStringData))) {
            AppLog.Logger.d(TAG, StringUtils.xorDecode(""));
            settingsStore2.saveRawString(newStringData);
        }

        if (!StringUtils.isBlank(category) && !StringUtils.isBlank(subCategory)) {
            SettingsStore2 categoryStore = new SettingsStore2(context);
            categoryStore.setConfigValue(category);
            categoryStore.setValueString(subCategory);
            categoryStore.saveConfig();
        }

        AppLog.Logger.d(TAG, ApiResponse.decodeText("") + settingsStore2.getDecryptedValue());
        AppLog.Logger.d(TAG, StringUtils.xorDecode("") + settingsStore2.getSecureValue());

        return true;

    }

    private void applyDebugSetting() {
        SettingsStore2 store2 = new SettingsStore2(context);
        AppLog.Logger.debugOn(store2.isEnabled());
    }
}
