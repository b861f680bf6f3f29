package kr.co.solveza.ionepass.verification.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import app.auth.verify2.PinLockGuard;
import kr.co.solveza.ionepass.lib.R;

/**
 * Shown over the verification screen while too many failures lock it: counts down to
 * failDate + lockTimeMinutes once a second, then hides itself and calls enable().
 */
public class LockView extends LinearLayout {

    public interface OnAuthLockViewListener {
        void cancel();

        void enable();
    }

    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable lockRunnable;
    public OnAuthLockViewListener listener;
    public PinLockGuard checkLock;
    public TextView messageView;
    public TextView timerView;

    public LockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_auth_lock, this, true);
        messageView = findViewById(R.id.message);
        timerView = findViewById(R.id.timer);
        setOnClickListener(v -> {
            if (listener != null) listener.cancel();
        });
        lockRunnable = new Runnable() {
            @Override
            public void run() {
                tick();
            }
        };
    }

    public void setListener(OnAuthLockViewListener listener) {
        this.listener = listener;
    }

    public void setCheckLock(PinLockGuard checkLock) {
        this.checkLock = checkLock;
        messageView.setText("인증을 " + checkLock.maxFailCount + "회 이상 실패하여 " + checkLock.lockTimeMinutes + "분동안 인증을 사용하실 수 없습니다.");
        setVisibility(VISIBLE);
        handler.removeCallbacks(lockRunnable);
        tick();
    }

    public long getUnlockTime() {
        return checkLock.getFailDate() + checkLock.lockTimeMinutes * 60 * 1000L;
    }

    public void tick() {
        long left = getUnlockTime() - System.currentTimeMillis();
        if (left <= 0) {
            setVisibility(GONE);
            if (listener != null) listener.enable();
            return;
        }
        long sec = (left + 999) / 1000;
        timerView.setText(String.format(Locale.US, "%02d:%02d", sec / 60, sec % 60));
        if (handler != null) handler.postDelayed(lockRunnable, 1000);
    }
}
