package app.core;

public class SyncRunnable implements Runnable {
    public final LaunchTask owner;

    public SyncRunnable(LaunchTask launchTask) {
        this.owner = launchTask;
    }

    /**
     * 컨텍스트, 콜백, 인텐트가 없거나 기기 등록 상태가 완료되지 않은 상태이면 종료한다.
     * 인텐트의 종류를 판별하여 보고 파라미터를 생성하고, 생성되면 서버에 요청한다.
     */
    @Override
    public void run() {
        if (LaunchTask.getContext(this.owner) == null) return;
        if (LaunchTask.getCallback(this.owner) == null) return;
        if (LaunchTask.getIntent(this.owner) == null) return;

        String strReportUrl = LaunchTask.describe(this.owner);
        if (StringUtils.isBlank(strReportUrl)) return;

        // 장치 상태 로드
        DeviceStateStore deviceStateStore = new DeviceStateStore(LaunchTask.getContext(this.owner));
        if (!deviceStateStore.isComplete()) return;

        String strParam = null;
        LaunchResult status;

        ClientConfig defaultConfig = ClientConfig.DEFAULT;

        PushIntentParser pushIntentParser = new PushIntentParser(LaunchTask.getIntent(this.owner));
        status = pushIntentParser.process();
        if (status == LaunchResult.SUCCESS) {
            strParam = ReportBuilder.sendDeviceReport(defaultConfig, pushIntentParser.getState(), deviceStateStore, LaunchTask.getCallback(this.owner));
        }

        else {
            IntentParser intentReceiver = new IntentParser(LaunchTask.getIntent(this.owner));
            BundleKind type = intentReceiver.parseIntent();
            if (type == BundleKind.ORDER) {
                strParam = ReportBuilder.sendOrderReport(defaultConfig, intentReceiver, deviceStateStore, LaunchTask.getCallback(this.owner));
            }
            else {
                IntentPayload payload = new IntentPayload(LaunchTask.getIntent(this.owner));

                if (payload.parseIntent() == ExtraKind.MERCHANT)
                    strParam = ReportBuilder.sendMerchantReport(defaultConfig, payload, deviceStateStore, LaunchTask.getCallback(this.owner));
            }
        }

        if (StringUtils.isBlank(strParam)) return;

        HttpPoster poster = new HttpPoster();
        Object response;
        response = poster.requestAndParse(strReportUrl, strParam, defaultConfig, ByNameComparator.decode(""));

        if (response == null) return;

        String msg = poster.getMessage();
        if (LaunchResult.SUCCESS.getCode().equals(msg)) {
            return;
        }

        return;
    }
}
