package app.core;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Base64;

import applog.Logger;
import applog.ResourceLookup;

import com.pririra.launcher.CallQuestServiceInfo;
import com.pririra.launcher.LauncherServiceListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class ServerConnection extends Thread {

    private static final int defaultPort = 33100;
    private static final int bufferSize = 1024;

    private static final String decodedConstant = StringUtils.xorDecode("");
    private static final String serviceConstant = CallQuestServiceInfo.m("");
    private static final String decodedValue = StringUtils.xorDecode("");
    private static final String serviceValue = CallQuestServiceInfo.m("");

    private String serviceName = null;
    private String resourceValue = null;
    private Handler handler = null;
    private Context context = null;
    private int attemptCount = 0;
    private int port;
    private int retryCount = 0;
    private Vector<FrameReader> receivedFrames = null;
    private Notifier callback;
    private Vector<String> pendingIds = null;
    private Socket socket = null;
    private SSLContext sslContext = null;
    private InputStream inputStream;
    private OutputStream outputStream;
    private int retryLimit;
    private RequestBuilder messageBuilder = null;
    private String userName = null;
    private String secret = null;
    private String phoneNumber = null;
    private Intent intent = null;
    private int closeReason = -1;
    private String pendingMessage;
    private boolean busy = false;
    private String host;
    private boolean parsing;
    private boolean registered;
    private int readTimeout;
    private int callRetryLimit;
    private boolean active;
    private int maxAttempts;
    private boolean resendPending;
    private String path;
    private TelephonyCallback2 callStateCallback = null;
    private ConnectionState state;
    private int retryDelay;
    private TelephonyManager telephonyManager;
    public PhoneStateListener phoneStateListener = new PhoneListener(this);
    private String token;

    public ServerConnection(Handler uiHandler, Context context, String host, String portValue, String path, String username, String passcode, String contact, Intent intent, Notifier notifier) {
        try {
            this.port = Integer.parseInt(portValue);
        } catch (NumberFormatException ignored) {
            this.port = defaultPort;
        }
        this.handler = uiHandler;
        this.context = context;
        this.host = host;
        this.path = path;
        if (!StringUtils.isBlank(username)) {
            this.userName = username;
        }
        if (!StringUtils.isBlank(passcode)) {
            this.secret = passcode;
        }
        if (!StringUtils.isBlank(contact)) {
            this.phoneNumber = contact;
        }
        this.intent = intent;
        this.callback = notifier;
        initialize();
    }

    private void scheduleRetry() {
        Logger.info(StringUtils.xorDecode(""), CallQuestServiceInfo.m("") + retryCount);
        if (retryCount >= retryLimit) {
            recoverConnection();
            return;
        }
        sendRequest(RequestType.PING);
        retryCount++;
    }

    private void sendFailureNotice() {
        PrefsStore prefsStore = new PrefsStore(context, CallQuestServiceInfo.m(""), StringUtils.xorDecode(""));
        LaunchTask launchTask = new LaunchTask(context, prefsStore, intent);
        launchTask.start();
    }


    public static boolean setActive(ServerConnection connection, boolean activeFlag) {
        connection.active = activeFlag;
        return activeFlag;
    }

    private void initialize() {
        SettingsStore2 settings = new SettingsStore2(this.context);

        this.retryLimit = settings.getMaxRetries();
        this.readTimeout = settings.getReadTimeoutMillis();
        this.callRetryLimit = settings.getRetryCount();
        this.maxAttempts = settings.getMaxAttempts();
        this.retryDelay = settings.getTimeoutMillis();

        if (context != null) {
            int serviceNameResId = ResourceLookup.getIdentifier(this.context, CallQuestServiceInfo.m(""), StringUtils.xorDecode(""));
            int resourceResId = ResourceLookup.getIdentifier(this.context, CallQuestServiceInfo.m(""), StringUtils.xorDecode(""));
            this.serviceName = context.getResources().getString(serviceNameResId);
            this.resourceValue = context.getResources().getString(resourceResId);
        }

        if (receivedFrames == null) {
            receivedFrames = new Vector<>();
        } else {
            receivedFrames.clear();
        }

        if (pendingIds == null) {
            pendingIds = new Vector<>();
        } else {
            pendingIds.clear();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            callStateCallback = new TelephonyCallback2(this);
        }

        parsing = false;
        attemptCount = 0;
        state = ConnectionState.CONNECTING;
        retryCount = 0;

        this.telephonyManager = (TelephonyManager) context.getSystemService(CallQuestServiceInfo.m(""));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            telephonyManager.registerTelephonyCallback(context.getMainExecutor(), callStateCallback);
        } else {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        DeviceStateStore deviceStateStore = new DeviceStateStore(context);
        if (!deviceStateStore.isComplete()) {
            return;
        }

        this.pendingMessage = null;
        registered = false;
        messageBuilder = new RequestBuilder(deviceStateStore, path);
        resendPending = false;
    }

    private boolean reconnect(boolean reset) {
        Logger.debug(CallQuestServiceInfo.m(""), StringUtils.xorDecode("") + reset + CallQuestServiceInfo.m("") + attemptCount);
        if (attemptCount >= maxAttempts) {
            state = ConnectionState.ERROR;
            return false;
        }
        Logger.debug(StringUtils.xorDecode(""), CallQuestServiceInfo.m("") + host + StringUtils.xorDecode("") + port);
        try {
            if (reset) {
                retryCount = 0;
                if (receivedFrames != null) {
                    receivedFrames.clear();
                }
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
                if (outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
                try {
                    Thread.sleep(retryDelay);
                } catch (InterruptedException e) {
                    Logger.printStackTrace(e);
                    return false;
                }
            }
            socket = openSocket(true, this.host, this.port);
            if (socket == null) {
                state = ConnectionState.ERROR;
                return false;
            }
            Logger.debug(CallQuestServiceInfo.m(""), StringUtils.xorDecode("") + socket.isConnected());
            if (!socket.isConnected()) {
                inputStream = null;
                outputStream = null;
                attemptCount++;
                state = ConnectionState.ERROR;
                return false;
            }
            socket.setSoTimeout(this.readTimeout);
            socket.setTcpNoDelay(true);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            if (inputStream == null || outputStream == null) {
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
                return false;
            }
            return true;
        } catch (IOException e) {
            Logger.debug(CallQuestServiceInfo.m(""), StringUtils.xorDecode(""));
            Logger.printStackTrace(e);
            attemptCount++;
            state = ConnectionState.ERROR;
            return false;
        }
    }

    @Override
    public void run() {
        Logger.info(CallQuestServiceInfo.m(""), StringUtils.xorDecode(""));
        Logger.debug(CallQuestServiceInfo.m(""), StringUtils.xorDecode("") + state.name());
        if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE &&
                state == ConnectionState.CONNECTING) {
            return;
        }
        if (state == ConnectionState.CONNECTING) {
            attemptCount = 0;
            while (attemptCount < maxAttempts) {
                if (reconnect(false)) {
                    break;
                }
                try {
                    Thread.sleep(retryDelay);
                } catch (InterruptedException e) {
                    Logger.debug(CallQuestServiceInfo.m(""), StringUtils.xorDecode(""));
                    Logger.printStackTrace(e);
                }
                attemptCount++;
            }
            Logger.debug(CallQuestServiceInfo.m(""), StringUtils.xorDecode("") + registered + CallQuestServiceInfo.m("") + attemptCount);
            if (!registered && attemptCount == maxAttempts) {
                sendFailureNotice();
                queueMessage(this.resourceValue);
            }
        }
        while (state != ConnectionState.DISCONNECTED && state != ConnectionState.ERROR) {
            try {
                if (socket.isConnected()) {
                    if (state == ConnectionState.CONNECTING) {
                        sendRequest(RequestType.LOGIN);
                    }
                    if (state == ConnectionState.CONNECTED) {
                        sendRequest(RequestType.RESUME);
                    }
                    if (state == ConnectionState.DISCONNECTING && resendPending) {
                        sendRequest(RequestType.STOP);
                        resendPending = false;
                    }
                    byte[] incomingBuffer = new byte[bufferSize];
                    int bytesRead = inputStream.read(incomingBuffer, 0, bufferSize);
                    while (bytesRead != -1) {
                        if (bytesRead > 0) {
                            Logger.info(StringUtils.xorDecode(""), CallQuestServiceInfo.m("") + bytesRead);
                            byte[] dataBuffer = new byte[bytesRead];
                            System.arraycopy(incomingBuffer, 0, dataBuffer, 0, bytesRead);
                            processIncoming(dataBuffer);
                        }
                        if (!socket.isInputShutdown() && !socket.isClosed()) {
                            if (state != ConnectionState.DISCONNECTED) {
                                if (!parsing) {
                                    Logger.debug(StringUtils.xorDecode(""), CallQuestServiceInfo.m(""));
                                    bytesRead = inputStream.read(incomingBuffer, 0, bufferSize);
                                    if (bytesRead == -1 && state != ConnectionState.DISCONNECTED) {
                                        Logger.debug(StringUtils.xorDecode(""), CallQuestServiceInfo.m(""));
                                        recoverConnection();
                                    }
                                } else {
                                    bytesRead = 0;
                                }
                            } else {
                                Logger.debug(StringUtils.xorDecode(""), CallQuestServiceInfo.m(""));
                                bytesRead = -1;
                            }
                        } else {
                            Logger.debug(StringUtils.xorDecode(""), CallQuestServiceInfo.m("") + state.name());
                            if (state != ConnectionState.DISCONNECTED) {
                                Logger.debug(StringUtils.xorDecode(""), CallQuestServiceInfo.m(""));
                                recoverConnection();
                                bytesRead = 0;
                            } else {
                                Logger.debug(StringUtils.xorDecode(""), CallQuestServiceInfo.m(""));
                                bytesRead = -1;
                            }
                        }
                        Logger.debug(StringUtils.xorDecode(""), CallQuestServiceInfo.m("") + bytesRead + StringUtils.xorDecode("") + state.name());
                    }
                    if (state == ConnectionState.DISCONNECTING) {
                        state = ConnectionState.DISCONNECTED;
                    }
                } else {
                    break;
                }
            } catch (SocketTimeoutException e) {
                Logger.info(CallQuestServiceInfo.m(""), StringUtils.xorDecode("") + state.name());
                Logger.printStackTrace(e);
                if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK) {
                    Logger.debug(CallQuestServiceInfo.m(""), StringUtils.xorDecode(""));
                    if (state != ConnectionState.DISCONNECTING) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            telephonyManager.unregisterTelephonyCallback(callStateCallback);
                        } else {
                            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                        }
                        state = ConnectionState.DISCONNECTING;
                        sendRequest(RequestType.STOP);
                    }
                } else if (state == ConnectionState.CONNECTING || state == ConnectionState.CONNECTED) {
                    if (attemptCount < callRetryLimit) {
                        attemptCount++;
                    } else {
                        sendFailureNotice();
                        state = ConnectionState.DISCONNECTED;
                    }
                } else if (state == ConnectionState.DISCONNECTING || state == ConnectionState.DISCONNECTED) {
                    state = ConnectionState.DISCONNECTED;
                } else {
                    scheduleRetry();
                }
            } catch (IOException e) {
                Logger.info(CallQuestServiceInfo.m(""), StringUtils.xorDecode(""));
                Logger.printStackTrace(e);
                if (state == ConnectionState.DISCONNECTING || state == ConnectionState.DISCONNECTED) {
                    state = ConnectionState.DISCONNECTED;
                } else {
                    recoverConnection();
                }
            } catch (Exception e) {
                Logger.info(CallQuestServiceInfo.m(""), StringUtils.xorDecode(""));
                Logger.printStackTrace(e);
                if (state == ConnectionState.DISCONNECTING) {
                    state = ConnectionState.DISCONNECTED;
                }
            }
        }
        Logger.debug(CallQuestServiceInfo.m(""), StringUtils.xorDecode(""));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            telephonyManager.unregisterTelephonyCallback(callStateCallback);
        } else {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            if (socket != null) {
                socket.close();
            }
            inputStream = null;
            outputStream = null;
            socket = null;
            state = ConnectionState.DISCONNECTED;
            this.closeReason = 3;
            dispatchResponse((ParamHolder[]) null);
        } catch (IOException e) {
            Logger.printStackTrace(e);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        this.callback.onEvent();
    }

    public void closeConnection() {
        Logger.info(CallQuestServiceInfo.m(""), StringUtils.xorDecode(""));
        if (socket != null) {
            if (socket.isInputShutdown() || socket.isClosed()) {
                return;
            }
            if (state != ConnectionState.AWAITING) {
                return;
            }

            closeReason = 3;
            dispatchResponse((ParamHolder[]) null);

            state = ConnectionState.DISCONNECTING;
            resendPending = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                telephonyManager.unregisterTelephonyCallback(callStateCallback);
            } else {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        }
    }

    private void processIncoming(byte[] rawBytes) {
        parsing = true;
        bufferFrames(rawBytes);
        if (receivedFrames.isEmpty()) {
            parsing = false;
            return;
        }

        int present = -1;
        int max = receivedFrames.size();
        Vector<ApiResponse> rawLogin = new Vector<>();

        for (int i = 0; i < max; i++) {
            FrameReader current = receivedFrames.get(0);
            if (current.getFrameLength() < 9 || current.getExcess() > 0) {
                break;
            }

            receivedFrames.remove(0);
            try {
                ApiResponse response = new ApiResponse(new String(current.getPayload(), StringUtils.xorDecode("")), false);
                // only the latest REQUEST of a batch is kept
                if (parseCommand(response.getStatus()) == RequestType.REQUEST) {
                    if (present < 0) {
                        rawLogin.add(response);
                        present = i;
                    } else {
                        rawLogin.set(present, response);
                    }
                } else {
                    rawLogin.add(response);
                }
            } catch (UnsupportedEncodingException ALERT) {

            }
        }

        for (int i = 0; i < rawLogin.size(); i++) {
            ApiResponse command = rawLogin.get(i);
            handleMessage(command);
        }
        rawLogin.clear();
        parsing = false;
    }

    public ServerConnection(Handler uiHandler, Context context, String host, int port, String path, String username, String passcode, String contact, Intent intent, Notifier notifier) {
        this.handler = uiHandler;
        this.context = context;
        this.host = host;
        this.port = port;
        this.path = path;

        if (!StringUtils.isBlank(username)) {
            this.userName = username;
        }
        if (!StringUtils.isBlank(passcode)) {
            this.secret = passcode;
        }
        if (!StringUtils.isBlank(contact)) {
            this.phoneNumber = contact;
        }
        this.intent = intent;
        this.callback = notifier;
        initialize();
    }

    private boolean removePending(String identifier) {
        if (identifier == null || identifier.length() == 0) {
            return false;
        }
        int count = pendingIds.size();
        if (count == 0) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            String entry = pendingIds.get(i);
            if (identifier.equals(entry)) {
                pendingIds.remove(i);
                return true;
            }
        }
        return false;
    }

    // Splits incoming bytes into frames with a 9-byte header, first completing an unfinished last frame.
    private void bufferFrames(byte[] rawBytes) {
        int processed;
        int remaining;
        if (rawBytes == null) {
            Logger.debug(CallQuestServiceInfo.m(""), StringUtils.xorDecode(""));
            return;
        }

        processed = 0;
        remaining = rawBytes.length;
        int tailIndex = receivedFrames.size() - 1;

        Logger.debug(CallQuestServiceInfo.m(""), StringUtils.xorDecode("") + new String(rawBytes));

        if (!receivedFrames.isEmpty()) {
            FrameReader tail = receivedFrames.get(tailIndex);

            if (tail.getFrameLength() < 9) {
                byte[] existing = tail.getRawBytes();
                int missing = 9 - existing.length;
                if (remaining >= missing) {
                    byte[] header = new byte[9];
                    System.arraycopy(existing, 0, header, 0, existing.length);
                    System.arraycopy(rawBytes, 0, header, existing.length, missing);

                    FrameReader updated = new FrameReader();
                    updated.setRawBytes(header);
                    int expected = updated.parseDeclaredLength();
                    if (expected > bufferSize - missing) {
                        expected = bufferSize - missing;
                    }
                    if (expected > remaining - missing) {
                        expected = remaining - missing;
                    }
                    byte[] expectedBuffer = new byte[expected];
                    System.arraycopy(rawBytes, missing, expectedBuffer, 0, expectedBuffer.length);
                    updated.setPayload(expectedBuffer);
                    processed += missing + expected;
                    receivedFrames.remove(tailIndex);
                    receivedFrames.addElement(updated);
                } else {
                    byte[] partial = new byte[existing.length + remaining];
                    System.arraycopy(existing, 0, partial, 0, existing.length);
                    System.arraycopy(rawBytes, 0, partial, existing.length, remaining);

                    FrameReader updated = new FrameReader();
                    updated.setRawBytes(partial);
                    receivedFrames.remove(tailIndex);
                    receivedFrames.addElement(updated);
                    processed += remaining;
                }
            } else if (tail.getExcess() > 0) {
                byte[] previous = tail.getPayload();
                int excess = tail.getExcess();
                if (excess > bufferSize) {
                    excess = bufferSize;
                }
                if (excess > remaining) {
                    excess = remaining;
                }
                byte[] buffer = new byte[previous.length + excess];
                System.arraycopy(previous, 0, buffer, 0, previous.length);
                System.arraycopy(rawBytes, 0, buffer, previous.length, buffer.length - previous.length);

                FrameReader updated = new FrameReader();
                updated.setRawBytes(tail.getRawBytes());
                updated.setPayload(buffer);
                receivedFrames.remove(tailIndex);
                receivedFrames.addElement(updated);
                processed += excess;
            }
        }

        FrameReader segment;
        while (processed < remaining) {
            segment = new FrameReader();
            if (remaining - processed < 9) {
                byte[] trailing = new byte[remaining - processed];
                System.arraycopy(rawBytes, processed, trailing, 0, trailing.length);
                segment.setRawBytes(trailing);
                receivedFrames.addElement(segment);
                break;
            }

            byte[] headerBytes = new byte[9];
            System.arraycopy(rawBytes, processed, headerBytes, 0, headerBytes.length);
            processed += headerBytes.length;
            segment.setRawBytes(headerBytes);

            int length = segment.parseDeclaredLength();

            if (processed + length > remaining) {
                length = remaining - processed;
            }
            byte[] payloadBytes = new byte[length];
            System.arraycopy(rawBytes, processed, payloadBytes, 0, payloadBytes.length);
            processed += payloadBytes.length;

            segment.setPayload(payloadBytes);
            receivedFrames.addElement(segment);
        }
    }

    public static int getMaxAttempts(ServerConnection connection) {
        return connection.maxAttempts;
    }

    public static int setAttemptCount(ServerConnection connection, int attemptsValue) {
        connection.attemptCount = attemptsValue;
        return attemptsValue;
    }

    public static Context getContext(ServerConnection connection) {
        return connection.context;
    }

    public static Intent getIntent(ServerConnection connection) {
        return connection.intent;
    }

    public static String setPendingMessage(ServerConnection connection, String pendingValue) {
        connection.pendingMessage = pendingValue;
        return pendingValue;
    }

    public static boolean isActive(ServerConnection connection) {
        return connection.active;
    }

    public static boolean setRegistered(ServerConnection connection, boolean registeredValue) {
        connection.registered = registeredValue;
        return registeredValue;
    }

    private SSLSocketFactory createSslFactory() {
        try {
            if (sslContext != null) {
                return sslContext.getSocketFactory();
            }
            String passkey;
            InputStream keyStream;
            TrustManagerFactory trustManagerFactory;
            TrustManager[] trustManagers;
            KeyManagerFactory keyManagerFactory;
            KeyStore localStore;
            int resId;

            try {
                byte[] buffer = new byte[32];
                resId = ResourceLookup.getIdentifier(context, StringUtils.xorDecode(""), CallQuestServiceInfo.m(""));
                keyStream = context.getResources().openRawResource(resId);
                resId = keyStream.read(buffer);

                if (resId <= 0) {
                    return null;
                }
                Cipher decryptor = Cipher.getInstance(StringUtils.xorDecode(""));
                byte[] encoded = Base64.decode(buffer, 0);
                byte[] keyMaterial = new byte[16];
                byte[] identifierBytes = CallQuestServiceInfo.m("").getBytes(StringUtils.xorDecode(""));

                System.arraycopy(identifierBytes, 0, keyMaterial, 0, identifierBytes.length <= 16 ? identifierBytes.length : 16);

                SecretKeySpec keySpec = new SecretKeySpec(keyMaterial, CallQuestServiceInfo.m(""));
                decryptor.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(keyMaterial));

                passkey = new String(decryptor.doFinal(encoded), StringUtils.xorDecode(""));
            } catch (Exception ALERT) {
                Logger.printStackTrace(ALERT);
                return null;
            }

            if (StringUtils.isBlank(passkey)) {
                return null;
            }
            localStore = KeyStore.getInstance(CallQuestServiceInfo.m(""));
            resId = ResourceLookup.getIdentifier(context, StringUtils.xorDecode(""), CallQuestServiceInfo.m(""));
            keyStream = context.getResources().openRawResource(resId);
            localStore.load(keyStream, passkey.toCharArray());

            keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(localStore, passkey.toCharArray());

            trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(localStore);

            sslContext = SSLContext.getInstance(StringUtils.xorDecode(""));
            trustManagers = trustManagerFactory.getTrustManagers();
            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagers, null);

            return sslContext.getSocketFactory();
        } catch (Exception ALERT) {
            sslContext = null;
            Logger.info(CallQuestServiceInfo.m(""), StringUtils.xorDecode(""));
            Logger.printStackTrace(ALERT);
        }
        return null;
    }

    private void handleMessage(ApiResponse response) {
        RequestType status = parseCommand(response.getStatus());
        String kind = response.getEmail();
        int level = Integer.valueOf(response.getType());
        String operation = response.getPhone();

        if (!kind.equalsIgnoreCase(StringUtils.xorDecode(""))) {
            return;
        }

        if (level > 5) {
            return;
        }

        String detail = response.getCity();

        switch (status) {
            case LOOKUP: {
                if (this.state != ConnectionState.AWAITING) {
                    return;
                }
                if (!operation.equalsIgnoreCase(CallQuestServiceInfo.m(""))) {
                    return;
                }
                this.closeReason = 4;
                ParamHolder param = new ParamHolder();
                param.setConfig(response);
                dispatchResponse(param);

                messageBuilder.setToken(response.getAddress());
                messageBuilder.setSessionId(response.getZip());
                sendCommandWith(status, false);
            }
            break;
            case LOGIN:
            case RESUME: {
                if (StringUtils.isBlank(detail) || !detail.equalsIgnoreCase(ExtraKind.CODE.getValue())) {
                    Logger.info(CallQuestServiceInfo.m(""), StringUtils.xorDecode(""));
                    this.state = ConnectionState.DISCONNECTED;
                    break;
                }
                if (!operation.equalsIgnoreCase(CallQuestServiceInfo.m(""))) {
                    return;
                }
                if (!removePending(response.getAddress())) {
                    return;
                }
                state = ConnectionState.AWAITING;
                attemptCount = 0;
                if (status == RequestType.RESUME) {
                    return;
                }
                LauncherServiceListener listenerRef = CallQuestLauncher.getServiceListener();
                if (listenerRef != null) {
                    CallQuestServiceInfo info = new CallQuestServiceInfo();
                    info.setServiceCode(5000);
                    listenerRef.onService(info);
                }
                PrefsStore prefsStore = new PrefsStore(context);
                prefsStore.setSessionToken(StringUtils.xorDecode(""));
                prefsStore.setServerHost(CallQuestServiceInfo.m(""));

                LaunchTask launchTask = new LaunchTask(context, prefsStore, intent);
                launchTask.start();

                Logger.debug(StringUtils.xorDecode(""), CallQuestServiceInfo.m("") + response.toString());
            }
            break;
            case STATUS: {
                if (this.state != ConnectionState.AWAITING) {
                    return;
                }
                if (!operation.equalsIgnoreCase(StringUtils.xorDecode(""))) {
                    return;
                }
                this.closeReason = 5;
                ParamHolder statusParam = new ParamHolder();
                statusParam.setConfig(response);
                dispatchResponse(statusParam);

                messageBuilder.setToken(response.getAddress());
                messageBuilder.setSessionId(response.getZip());
                sendCommandWith(status, false);
            }
            break;
            case PING: {
                if (!operation.equalsIgnoreCase(CallQuestServiceInfo.m(""))) {
                    return;
                }
                if (!removePending(response.getAddress())) {
                    return;
                }
                if (detail.equalsIgnoreCase(ExtraKind.CODE.getValue())) {
                    retryCount = 0;
                }
            }
            break;
            case STOP: {
                if (!operation.equalsIgnoreCase(StringUtils.xorDecode(""))) {
                    return;
                }
                if (!removePending(response.getAddress())) {
                    return;
                }
                if (detail.equalsIgnoreCase(ExtraKind.CODE.getValue())) {
                    state = ConnectionState.DISCONNECTED;
                }
            }
            break;
            case REQUEST: {
                if (this.state != ConnectionState.AWAITING) {
                    return;
                }
                if (!operation.equalsIgnoreCase(StringUtils.xorDecode(""))) {
                    return;
                }
                this.closeReason = 2;
                ParamHolder payload = new ParamHolder();
                payload.setConfig(response);
                dispatchResponse(payload);

                messageBuilder.setToken(response.getAddress());
                messageBuilder.setSessionId(response.getZip());
                sendCommandWith(status, false);
            }
            break;
            case DISCONNECT: {
                if (!operation.equalsIgnoreCase(CallQuestServiceInfo.m(""))) {
                    return;
                }
                if (busy) {
                    messageBuilder.setToken(response.getAddress());
                    messageBuilder.setSessionId(response.getZip());

                    messageBuilder.setCallbackUrl(StringUtils.xorDecode(""));
                    sendCommand(RequestType.DISCONNECT, false, CallQuestServiceInfo.m(""));
                } else {
                    closeReason = 3;
                    dispatchResponse((ParamHolder[]) null);

                    messageBuilder.setToken(response.getAddress());
                    messageBuilder.setSessionId(response.getZip());
                    sendCommandWith(status, false);
                    state = ConnectionState.DISCONNECTING;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        telephonyManager.unregisterTelephonyCallback(callStateCallback);
                    } else {
                        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    private Socket openSocket(boolean secure, String hostName, int portNumber) {
        try {
            if (!secure) {
                return new Socket(hostName, portNumber);
            }
            Logger.debug(CallQuestServiceInfo.m(""), StringUtils.xorDecode(""));
            SSLSocketFactory factory = createSslFactory();
            if (factory == null) {
                Logger.debug(CallQuestServiceInfo.m(""), StringUtils.xorDecode(""));
                return null;
            }

            SSLSocket sslSocket = (SSLSocket) factory.createSocket();
            sslSocket.connect(new InetSocketAddress(hostName, portNumber), 5000);
            sslSocket.setSoTimeout(5000);
            sslSocket.startHandshake();

            return sslSocket;
        } catch (UnknownHostException e) {
            Logger.debug(CallQuestServiceInfo.m(""), StringUtils.xorDecode(""));
            Logger.printStackTrace(e);
        } catch (IOException e) {
            Logger.debug(CallQuestServiceInfo.m(""), StringUtils.xorDecode(""));
            Logger.printStackTrace(e);
        } catch (Exception e) {
            Logger.debug(CallQuestServiceInfo.m(""), StringUtils.xorDecode(""));
            Logger.printStackTrace(e);
        }
        return null;
    }

    private void sendCommand(RequestType action, boolean includePending, String data) {
        if (socket.isClosed() || socket.isOutputShutdown()) {
            recoverConnection();
            return;
        }
        String stamp = currentTimestamp();
        if (includePending) {
            messageBuilder.setToken(stamp);
            if (action == RequestType.LOGIN) {
                if (!StringUtils.isBlank(userName)) {
                    messageBuilder.setSessionId(userName);
                }
                if (!StringUtils.isBlank(secret)) {
                    messageBuilder.setDeviceId(secret);
                }
            }
        }
        String payload = messageBuilder.buildSigned(action, includePending, data);
        if (payload == null || payload.length() == 0) {
            return;
        }
        Logger.debug(CallQuestServiceInfo.m(""), StringUtils.xorDecode("") + payload);
        try {
            if (includePending) {
                pendingIds.addElement(stamp);
            }
            byte[] bytes = payload.getBytes(CallQuestServiceInfo.m(""));
            outputStream.write(bytes);
            outputStream.flush();
        } catch (UnsupportedEncodingException e) {
            Logger.debug(StringUtils.xorDecode(""), CallQuestServiceInfo.m(""));
            Logger.printStackTrace(e);
        } catch (IOException e) {
            Logger.debug(StringUtils.xorDecode(""), CallQuestServiceInfo.m(""));
            Logger.printStackTrace(e);
            recoverConnection();
        } catch (Exception e) {
            Logger.debug(StringUtils.xorDecode(""), CallQuestServiceInfo.m(""));
            Logger.printStackTrace(e);
            closeConnection();
        }
    }

    private void sendCommandWith(RequestType action, boolean includePending) {
        sendCommand(action, includePending, StringUtils.xorDecode(""));
    }

    private void postCode(int resultCode) {
        postMessage(resultCode, null);
    }

    private void sendRequest(RequestType action) {
        sendCommandWith(action, true);
    }

    private void dispatchResponse(ParamHolder... config) {
        if (closeReason < 0) {
            return;
        }

        if (config == null || config[0] == null) {
            if (pendingMessage != null && callback != null) {
                callback.notifyMessage(pendingMessage);
                pendingMessage = null;
                return;
            }
            if (closeReason == 3) {
                postCode(3);
            }
            return;
        }
        postMessage(closeReason, config[0]);
    }

    private RequestType parseCommand(String label) {
        if (label.equalsIgnoreCase(CallQuestServiceInfo.m(""))) {
            return RequestType.LOGIN;
        } else if (label.equalsIgnoreCase(StringUtils.xorDecode(""))) {
            return RequestType.REQUEST;
        } else if (label.equalsIgnoreCase(CallQuestServiceInfo.m(""))) {
            return RequestType.STOP;
        } else if (label.equalsIgnoreCase(StringUtils.xorDecode(""))) {
            return RequestType.PING;
        } else if (label.equalsIgnoreCase(CallQuestServiceInfo.m(""))) {
            return RequestType.RESUME;
        } else if (label.equalsIgnoreCase(StringUtils.xorDecode(""))) {
            return RequestType.DISCONNECT;
        } else if (label.equalsIgnoreCase(CallQuestServiceInfo.m(""))) {
            return RequestType.STATUS;
        } else if (label.equalsIgnoreCase(StringUtils.xorDecode(""))) {
            return RequestType.LOOKUP;
        } else {
            return RequestType.UNKNOWN;
        }
    }

    private void queueMessage(String payload) {
        if (StringUtils.isBlank(payload)) {
            return;
        }
        closeReason = 3;
        pendingMessage = payload;
        dispatchResponse((ParamHolder[]) null);
    }

    public void setBusy(Boolean flag) {
        this.busy = flag;
    }

    private void recoverConnection() {
        Logger.info(CallQuestServiceInfo.m(""), StringUtils.xorDecode("") + state.name());
        if (state == ConnectionState.DISCONNECTING) {
            return;
        }
        attemptCount = 0;
        while (attemptCount < maxAttempts) {
            if (reconnect(true)) {
                state = ConnectionState.CONNECTED;
                return;
            }
            attemptCount++;
        }
        state = ConnectionState.DISCONNECTED;
        queueMessage(resourceValue);
    }

    private void postMessage(int messageCode, Object payload) {
        Logger.info(CallQuestServiceInfo.m(""), StringUtils.xorDecode("") + handler);
        if (handler == null) {
            return;
        }
        Message message = Message.obtain(handler, messageCode, payload);
        handler.sendMessage(message);
    }

    private String currentTimestamp() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(CallQuestServiceInfo.m(""));
        return dateFormat.format(new Date());
    }

}
