package app.core;

import android.os.Handler;
import android.os.SystemClock;

public abstract class CountdownTimer
{
	private final long millisInFuture;

	private final long countDownInterval;

	private boolean cancelled = false;

	private long stopTime;

	private Handler handler = new TimerHandler(this);

	private static final int MSG_TICK = 1;

	private int tick;

	public CountdownTimer(long millisInFuture, long countDownInterval)
	{
		this.millisInFuture = millisInFuture;
		this.countDownInterval = countDownInterval;
	}

	public final void cancel()
	{
		handler.removeMessages(MSG_TICK);
		cancelled = true;
	}

	public abstract void onFinish();

	public boolean isCancelled()
	{
		return cancelled;
	}

	public int getTick()
	{
		return tick;
	}

	public static long getCountDownInterval(CountdownTimer owner)
	{
		return owner.countDownInterval;
	}

	public abstract void onTick(long millisUntilFinished);

	public final synchronized CountdownTimer start()
	{
		if (millisInFuture <= 0)
		{
			onFinish();
			return this;
		}

		stopTime = SystemClock.elapsedRealtime() + millisInFuture;
		handler.sendMessage(handler.obtainMessage(MSG_TICK));
		cancelled = false;
		return this;
	}

	public void setTick(int tick)
	{
		this.tick = tick;
	}

	public static long getStopTime(CountdownTimer owner)
	{
		return owner.stopTime;
	}

	public static boolean wasCancelled(CountdownTimer timer)
	{
		return timer.cancelled;
	}

	// XORs characters from the end, alternating between two key values
	public static String decode(String source)
	{
		int length = source.length();
		char[] data = new char[length];
		int index = length - 1;
		while (index >= 0)
		{
			data[index] = (char) (source.charAt(index) ^ 0x40);
			int next = index - 1;
			if (next < 0)
			{
				break;
			}
			index = next - 1;
			data[next] = (char) (source.charAt(next) ^ 0x72);
		}
		return new String(data);
	}
}
