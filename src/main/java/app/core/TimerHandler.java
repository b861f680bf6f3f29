package app.core;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public class TimerHandler extends Handler {
    public final CountdownTimer timer;

    public TimerHandler(CountdownTimer countDownTimer) {
        this.timer = countDownTimer;
    }

    @Override
    public void handleMessage(Message msg) {
        synchronized (this.timer) {
            long millisLeft = CountdownTimer.getStopTime(this.timer) - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                this.timer.onFinish();
            } else if (millisLeft < CountdownTimer.getCountDownInterval(this.timer)) {

                sendMessageDelayed(obtainMessage(1), millisLeft);
            } else {
                long lastTickStart = SystemClock.elapsedRealtime();
                this.timer.onTick(millisLeft);

                long delay = (lastTickStart + CountdownTimer.getCountDownInterval(this.timer)) - SystemClock.elapsedRealtime();
                while (delay < 0) delay += CountdownTimer.getCountDownInterval(this.timer);
                if (!CountdownTimer.wasCancelled(this.timer)) sendMessageDelayed(obtainMessage(1), delay);
            }
        }
    }
}
