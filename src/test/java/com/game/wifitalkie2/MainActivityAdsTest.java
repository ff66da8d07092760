package com.game.wifitalkie2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Message;

import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.internal.ads.ka;

import adinit.InitTask;
import interstitial.AdLoadedResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityAdsTest {
    @After
    public void plainAds() {
        // AdLoadedResult.answer is static and outlives a test, so it goes back to 0 for the tests
        // that follow.
        AdLoadedResult.answer = 0;
    }

    private static Message message(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        return msg;
    }

    @Test
    public void adsStartLoadAndFailThroughCallback() {
        // Clears the singleton and the test devices, so creating the activity initializes again
        // and the counts below start from zero.
        InitTask.instance = null;
        AdSettings.testDevices.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        InitTask task = InitTask.getInstance();
        assertTrue(task.initialized);
        assertSame(Thread.currentThread(), task.initThread);
        assertNotNull(task.settingManager.listener);
        assertNotNull(task.settingManager.adapterFactory);
        // The sizes are exactly what one activity start registers.
        assertEquals(5, AdSettings.testDevices.size());
        assertEquals(10, MobileAds.config.testDeviceIds.size());

        // With answer 1 the load yields an interstitial. After message 5 the ad field is cleared
        // and no activity is started.
        AdLoadedResult.answer = 1;
        activity.handleMessage(message(4));
        ka ad = (ka) activity.interstitialAd;
        assertNotNull(ad.c.contentCallback);
        activity.handleMessage(message(5));
        assertNull(activity.interstitialAd);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.interstitialAd = ad;
        // With answer 2 the load fails, and the callback clears the ad field.
        AdLoadedResult.answer = 2;
        AdLoadedResult.load(activity, "unit", null, activity.adCallback);
        assertNull(activity.interstitialAd);
    }
}
