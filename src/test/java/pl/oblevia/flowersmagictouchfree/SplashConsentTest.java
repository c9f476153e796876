package pl.oblevia.flowersmagictouchfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashConsentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void noFill() {
        InterstitialAd.fill = false;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String npa(AdRequest request) {
        Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
        return extras == null ? null : extras.getString("npa");
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The consent form's dialog: the newest alert that is not the progress dialog. */
    static AlertDialog consentForm() {
        AlertDialog form = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                form = (AlertDialog) dialog;
            }
        }
        return form;
    }

    private SplashActivity startSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.progressDialog.isShowing());
        idle(4000);
        return splash;
    }

    @Test
    public void firstStartAsksConsentThenOpensLauncher() {
        SplashActivity splash = startSplash();
        AlertDialog form = consentForm();
        assertTrue(form.isShowing());
        assertNull(nextStarted());

        form.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertEquals(ConsentStatus.NON_PERSONALIZED.ordinal(), app.getSharedPreferences("npa", 0)
                .getInt(app.getString(R.string.use_non_personalized_ads), -1));
        assertEquals("1", npa(InterstitialAd.lastRequest));

        assertEquals(app.getString(R.string.ToastNoFill), ShadowToast.getTextOfLatestToast());
        assertEquals(LauncherActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertFalse(splash.progressDialog.isShowing());
    }

    @Test
    public void knownChoiceOpensNoFormAndShowsTheAd() {
        startSplash();
        consentForm().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        nextStarted();
        ShadowDialog.reset();
        ShadowToast.reset();
        InterstitialAd.fill = true;

        SplashActivity splash = startSplash();
        assertNull(consentForm());
        assertNull(npa(InterstitialAd.lastRequest));
        idle(100);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(LauncherActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
