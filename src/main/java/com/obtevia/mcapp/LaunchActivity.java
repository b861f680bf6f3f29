/*
 * A splash activity that shows the splash image from its layout. It publishes itself through
 * static fields so other code can close it with finishLaunch. onCreate also sets Global's
 * first-main-loading flag to true before inflating the layout. loadBitmap fetches an image over
 * the network and decodes it. It returns null when the URL is malformed, the read fails or the
 * data cannot be decoded.
 */
package com.obtevia.mcapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.obtevia.mcapp.common.Global;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class LaunchActivity extends Activity {

    private ImageView splashImage = null;
    public static Activity launchActivity = null;
    public static LaunchActivity launchActivitys = null;


    /**
     * Blocks while connecting and reading, so it must run off the main thread. The finally block
     * closes the stream whether or not decoding succeeded.
     */
    public Bitmap loadBitmap(String url)
    {
        Bitmap bitmap = null;
        InputStream in = null;
        try
        {
            in = new URL(url).openConnection().getInputStream();
            bitmap = BitmapFactory.decodeStream(in);
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * If the activity has already registered itself, it finishes at once. Otherwise one retry runs
     * after 800 ms; it finishes the activity only if it has registered by then and is not already
     * finishing, and does nothing otherwise.
     */
    @SuppressLint("HandlerLeak")
    public static void finishLaunch() {
        if (launchActivitys != null)
        {
            launchActivitys.finish();
        }
        else
        {
            // The no-argument Handler binds to the calling thread's Looper, so finishLaunch must
            // be called from a looper thread such as the main thread.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if ((launchActivitys != null) && !launchActivitys.isFinishing())
                    {
                        launchActivitys .finish();
                    }
                }
            };
            handler.sendEmptyMessageDelayed(0, 800);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        System.currentTimeMillis();
        launchActivity = this;
        launchActivitys = this;
        Global.INSTANCE.setFirstMainLoadingFlag(true);
        setContentView(R.layout.activity_launch);

        splashImage = (ImageView) findViewById(R.id.splash);
        // Forces the splash image visible whatever visibility the layout gives it.
        splashImage.setVisibility(View.VISIBLE);

    }
}
