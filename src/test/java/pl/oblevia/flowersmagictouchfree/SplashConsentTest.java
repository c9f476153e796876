/*
 * Checks the consent and ad flow of the splash and launcher screens and of IIMConsentForm. It
 * covers when the form shows, what each button stores, whether ad requests carry the
 * non-personalized extra, which toasts appear and that the launcher follows. The SDK classes
 * expose static hooks that tests set and read: InterstitialAd.lastRequest and fill, and
 * ConsentForm.loadError. These are cleared before or after each test so that no state carries into
 * the next. consentForm() finds the form among the shown dialogs, and npa() reads the extra from a
 * request.
 */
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

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import promoserver.PromoServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashConsentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        PromoServer.start();
        // Cleared so that a request left by an earlier test cannot break the null checks in
        // startSplash().
        InterstitialAd.lastRequest = null;
    }

    @After
    public void noFill() {
        InterstitialAd.fill = false;
        // Reset so later tests load the form without an error.
        ConsentForm.loadError = null;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String npa(AdRequest request) {
        Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
        // Null means a request with no AdMob extras, a personalized one; "1" marks a
        // non-personalized request.
        return extras == null ? null : extras.getString("npa");
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The consent form's dialog: the newest alert that is not the progress dialog. */
    static AlertDialog consentForm() {
        AlertDialog form = null;
        // Shown dialogs are walked in order and the last match kept. ProgressDialog extends
        // AlertDialog, so it must be ruled out, and the result is null when no form is shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                form = (AlertDialog) dialog;
            }
        }
        return form;
    }

    private SplashActivity startSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The progress dialog is up as soon as the activity is set up.
        assertTrue(splash.progressDialog.isShowing());
        // At 3900 ms neither the form nor an ad request exists yet; the next 100 ms reach 4000 ms,
        // when they appear.
        idle(3900);
        assertNull(consentForm());
        assertNull(InterstitialAd.lastRequest);
        idle(100);
        return splash;
    }

    @Test
    public void firstStartAsksConsentThenOpensLauncher() {
        SplashActivity splash = startSplash();
        AlertDialog form = consentForm();
        assertTrue(form.isShowing());
        assertNull(nextStarted());

        // Negative is the non-personalized choice: its ordinal is stored in the "npa" preferences
        // and the ad request carries npa "1".
        form.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertEquals(ConsentStatus.NON_PERSONALIZED.ordinal(), app.getSharedPreferences("npa", 0)
                .getInt(app.getString(R.string.use_non_personalized_ads), -1));
        assertEquals("1", npa(InterstitialAd.lastRequest));

        // fill is false, so no ad is filled. A no-fill toast appears, the launcher starts, and the
        // splash finishes with its progress dialog closed.
        assertEquals(app.getString(R.string.ToastNoFill), ShadowToast.getTextOfLatestToast());
        assertEquals(LauncherActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertFalse(splash.progressDialog.isShowing());
    }

    @Test
    public void aFormThatFailsToLoadStillOpensTheLauncher() {
        // The form fails to load, so no choice is stored and the request stays non-personalized.
        ConsentForm.loadError = "offline";
        SplashActivity splash = startSplash();
        idle(100);
        assertNull(consentForm());
        assertEquals("1", npa(InterstitialAd.lastRequest));
        assertEquals(LauncherActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void knownChoiceOpensNoFormAndShowsTheAd() {
        startSplash();
        // The first start stores a personalized choice. The intent, request, dialogs and toasts it
        // left are cleared, and fill is turned on before the second start.
        consentForm().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        nextStarted();
        InterstitialAd.lastRequest = null;
        ShadowDialog.reset();
        ShadowToast.reset();
        InterstitialAd.fill = true;

        SplashActivity splash = startSplash();
        assertNull(consentForm());
        // With a stored personalized choice the request has no npa extra, and a filled ad leaves
        // no toast.
        assertNull(npa(InterstitialAd.lastRequest));
        idle(100);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(LauncherActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void errorCodesToastThenTheLauncherOpens() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The listener is read from private fields so failures can be fed in directly; each code
        // gives its own toast and a new launcher intent.
        AdListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(splash, "mInterstitialAd"), "adListener");
        int[] codes = {AdRequest.ERROR_CODE_INTERNAL_ERROR, AdRequest.ERROR_CODE_INVALID_REQUEST, AdRequest.ERROR_CODE_NETWORK_ERROR};
        int[] toasts = {R.string.ToastInternalError, R.string.ToastInvalidRequest, R.string.ToastNetworkError};
        for (int i = 0; i < codes.length; i++) {
            listener.onAdFailedToLoad(codes[i]);
            assertEquals(app.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            assertEquals(LauncherActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
        assertTrue(splash.isFinishing());
    }

    @Test
    public void launcherConsentIconAsksAgainAndTheBannerFollowsTheChoice() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // With no choice stored, the banner's request is non-personalized.
        assertEquals("1", npa(((AdView) launcher.findViewById(R.id.adView)).getAdRequest()));
        launcher.findViewById(R.id.imgVwConsentForm).performClick();
        consentForm().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // The positive button stored PERSONALIZED, so the next launcher's banner request is plain.
        assertEquals(ConsentStatus.PERSONALIZED, IIMConsentForm.getConsentStatusSharedPrefValue(app));

        LauncherActivity next = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertNull(npa(((AdView) next.findViewById(R.id.adView)).getAdRequest()));
    }

    @Test
    public void adFreeChoiceAndFailedUpdateReachTheListener() {
        List<String> heard = new ArrayList<>();
        IIMConsentForm form = new IIMConsentForm(Robolectric.buildActivity(LauncherActivity.class).setup().get(),
                app.getString(R.string.iim_privacy_url), new IIMConsentForm.OnIIMConsentFormListener() {
            public void onConsentFormOpened() {
                heard.add("opened");
            }

            public void onConsentFormClosed(ConsentStatus status, Boolean userPrefersAdFree) {
                heard.add("closed " + userPrefersAdFree);
            }

            public void onConsentFormError(String error) {
                heard.add("error");
            }

            public void onConsentInfoUpdated(ConsentStatus status, boolean userPrefersAdFree) {
                heard.add("updated");
            }

            public void onFailedToUpdateConsentInfo(String error) {
                heard.add("failed");
            }
        });
        // The neutral button is the ad-free choice, reported as closed true. verifyConsentStatus
        // with an empty string reports a failed update, and an invalid privacy URL makes show()
        // report an error. The asserted list also fixes the order of these callbacks.
        form.showWithAdFreeOption();
        consentForm().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(100);
        form.verifyConsentStatus("");
        idle(100);
        form.setPrivacyURL("not a url");
        form.show();
        assertEquals(Arrays.asList("opened", "closed true", "failed", "error"), heard);
    }

    @Test
    public void onlyAStoredPersonalizedChoiceGivesAPlainRequest() {
        String key = app.getString(R.string.use_non_personalized_ads);
        // 7 is not a valid ordinal; like UNKNOWN and NON_PERSONALIZED it yields npa "1", and only
        // PERSONALIZED gives a plain request.
        int[] stored = {ConsentStatus.PERSONALIZED.ordinal(), ConsentStatus.NON_PERSONALIZED.ordinal(), ConsentStatus.UNKNOWN.ordinal(), 7};
        String[] expected = {null, "1", "1", "1"};
        for (int i = 0; i < stored.length; i++) {
            app.getSharedPreferences("npa", 0).edit().putInt(key, stored[i]).commit();
            assertEquals(expected[i], npa(IIMConsentForm.createConsentedAdRequest(app)));
        }
        // The last value stored was 7, which reads back as UNKNOWN.
        assertEquals(ConsentStatus.UNKNOWN, IIMConsentForm.getConsentStatusSharedPrefValue(app));
    }
}
