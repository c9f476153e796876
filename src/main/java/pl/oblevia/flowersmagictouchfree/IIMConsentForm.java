/*
 * Checks and stores the user's ad consent with the Google consent SDK, and builds ad requests that
 * respect the stored choice. verifyConsentStatus asks the SDK for the status of one publisher id.
 * A known status is saved at once. An UNKNOWN status in the EEA, or where the location is unknown,
 * opens the form through show(); the form loads asynchronously and shows itself once loaded. When
 * the form closes, the chosen status is saved before the optional listener is told.
 * createConsentedAdRequest later reads the saved value from the private "npa" preferences.
 */
package pl.oblevia.flowersmagictouchfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import java.net.MalformedURLException;
import java.net.URL;

public class IIMConsentForm {

    /**
     * Receives the SDK callbacks after this class has acted on them. Every forward checks for a
     * null listener, so a listener is optional.
     */
    public interface OnIIMConsentFormListener {
        void onConsentFormOpened();

        void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree);

        void onConsentFormError(String errorDescription);

        void onConsentInfoUpdated(ConsentStatus consentStatus, boolean userPrefersAdFree);

        void onFailedToUpdateConsentInfo(String errorDescription);
    }

    private Context context;
    private ConsentForm form;
    /**
     * Read only in createBuilder, so a setPrivacyURL call takes effect on the next show() or
     * showWithAdFreeOption().
     */
    String privacyURL;
    private OnIIMConsentFormListener onIIMConsentFormListener;

    public IIMConsentForm(Context context, String privacyURL) {
        this.context = context;
        this.privacyURL = privacyURL;
    }

    public IIMConsentForm(Context context, String privacyURL, OnIIMConsentFormListener onIIMConsentFormListener) {
        this.context = context;
        this.privacyURL = privacyURL;
        this.onIIMConsentFormListener = onIIMConsentFormListener;
    }

    public void setPrivacyURL(String privacyURL) {
        this.privacyURL = privacyURL;
    }

    public void setOnIIMConsentFormListener(OnIIMConsentFormListener onIIMConsentFormListener) {
        this.onIIMConsentFormListener = onIIMConsentFormListener;
    }

    /**
     * A malformed privacyURL only prints the stack trace, and url stays null when it is passed to
     * the builder. Both builder options are always added; showWithAdFreeOption adds a third.
     */
    private ConsentForm.Builder createBuilder() {
        URL url = null;
        try {
            url = new URL(privacyURL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return new ConsentForm.Builder(context, url).withListener(new ConsentFormListener() {
            @Override
            public void onConsentFormLoaded() {
                // Uses the form field, so show() and showWithAdFreeOption must assign the field
                // before calling load(), as they do.
                form.show();
            }

            @Override
            public void onConsentFormOpened() {
                if (onIIMConsentFormListener != null) {
                    onIIMConsentFormListener.onConsentFormOpened();
                }
            }

            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                // The status is stored before the listener runs, so a createConsentedAdRequest
                // call inside the listener already sees the new choice.
                optUseNonPersonalizedAds(consentStatus);
                if (onIIMConsentFormListener != null) {
                    onIIMConsentFormListener.onConsentFormClosed(consentStatus, userPrefersAdFree);
                }
            }

            @Override
            public void onConsentFormError(String errorDescription) {
                if (onIIMConsentFormListener != null) {
                    onIIMConsentFormListener.onConsentFormError(errorDescription);
                }
            }
        }).withPersonalizedAdsOption().withNonPersonalizedAdsOption();
    }

    // Shows a third, ad-free option on the form
    public void showWithAdFreeOption() {
        form = createBuilder()
                .withAdFreeOption()
                .build();
        // load() returns before the form appears; the form is shown from onConsentFormLoaded.
        form.load();
    }

    public void show() {
        form = createBuilder().build();
        form.load();
    }

    public void verifyConsentStatus(String publisherId) {
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {publisherId};
        // Asynchronous: the switch below runs in the SDK callback, not before verifyConsentStatus
        // returns.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // Becomes true only when this callback opens the form. It tells the listener that
                // a close or error callback from the form will follow.
                boolean userPrefersAdFree = false;
                switch (consentStatus) {
                    case PERSONALIZED:
                        // User prefers personalized
                        optUseNonPersonalizedAds(consentStatus);
                        break;
                    case NON_PERSONALIZED:
                        // User prefers non-personalized
                        optUseNonPersonalizedAds(consentStatus);
                        break;
                    // UNKNOWN is never stored, so the preferences keep any earlier choice. Outside
                    // the EEA no form opens and the flag stays false.
                    case UNKNOWN:
                        if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                            userPrefersAdFree = true;
                            show();
                        }
                        break;
                }

                if (onIIMConsentFormListener != null) {
                    onIIMConsentFormListener.onConsentInfoUpdated(consentStatus, userPrefersAdFree);
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update
                if (onIIMConsentFormListener != null) {
                    onIIMConsentFormListener.onFailedToUpdateConsentInfo(errorDescription);
                }
            }
        });
    }

    /**
     * Stores whatever status it is given, personalized ones included.
     */
    private void optUseNonPersonalizedAds(ConsentStatus consentStatus) {
        setConsentStatusSharedPrefValue(context, consentStatus);
    }

    private void setConsentStatusSharedPrefValue(Context context, ConsentStatus consentStatus) {
        SharedPreferences prefs = context.getSharedPreferences("npa", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // Stores the enum ordinal under a key from a string resource. The reader compares against
        // ordinals, so the ConsentStatus order must match between writing and reading.
        edit.putInt(context.getString(R.string.use_non_personalized_ads), consentStatus.ordinal());
        // commit() writes synchronously, so the value is persisted before the form listener is
        // called.
        edit.commit();
    }

    public static ConsentStatus getConsentStatusSharedPrefValue(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("npa", Context.MODE_PRIVATE);
        // With nothing stored, the default is UNKNOWN's ordinal. Any value that matches neither
        // branch below also maps to UNKNOWN.
        int statusValue = prefs.getInt(context.getString(R.string.use_non_personalized_ads), ConsentStatus.UNKNOWN.ordinal());
        if (statusValue == ConsentStatus.NON_PERSONALIZED.ordinal()) {
            return ConsentStatus.NON_PERSONALIZED;
        } else if (statusValue == ConsentStatus.PERSONALIZED.ordinal()) {
            return ConsentStatus.PERSONALIZED;
        } else {
            return ConsentStatus.UNKNOWN;
        }
    }

    public static AdRequest createConsentedAdRequest(Context context) {
        ConsentStatus consentStatus = getConsentStatusSharedPrefValue(context);
        AdRequest adRequest = null;
        // Only PERSONALIZED gives a plain request. For example, on a fresh install nothing is
        // stored, the status reads UNKNOWN, and the request carries the AdMob extra npa="1".
        switch (consentStatus) {
            case PERSONALIZED:
                adRequest = new AdRequest.Builder().build();
                break;
            case UNKNOWN:
            case NON_PERSONALIZED:
            default:
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                break;
        }
        return adRequest;
    }
}
