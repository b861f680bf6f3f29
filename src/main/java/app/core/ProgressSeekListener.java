package app.core;

import android.widget.SeekBar;

import com.pririra.launcher.visualars.VARSTopLayout;

public class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final VARSTopLayout layout;

    public ProgressSeekListener(VARSTopLayout tiViewLayout) {
        this.layout = tiViewLayout;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        VARSTopLayout.dispatchValue(this.layout, 40002, Float.valueOf(progress / 100.0f));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
