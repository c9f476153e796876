/*
 * Startup screen: it starts Crashlytics and Mobile Ads, shows a transparent progress dialog, and
 * checks consent after 4000 ms. Each consent callback loads an interstitial with a consent-aware
 * request. Once loaded, the ad is shown. The ad closing or failing to load calls
 * launchApplication, which opens LauncherActivity, dismisses the dialog and finishes this screen.
 * When the check opens a form, loading waits until that form closes or reports an error.
 */
package pl.oblevia.flowersmagictouchfree;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import io.fabric.sdk.android.Fabric;

public class SplashActivity extends Activity {

	private InterstitialAd mInterstitialAd;

	/**
	 * Created at the end of onCreate. launchApplication dismisses it, and every path to that
	 * method starts from the delayed consent check, so the dialog exists by then.
	 */
	ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		LinearLayout splashLayout = findViewById(R.id.rlSplashActivity);

		Fabric.with(new Fabric.Builder(this).kits(new Crashlytics()).build());
		// Initialized before any ad load; the first load happens only after the delayed consent
		// check.
		MobileAds.initialize(this, getString(R.string.admob_appid));

        mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitialunitid));
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				switch(errorCode){
					case AdRequest.ERROR_CODE_INTERNAL_ERROR:
						Toast.makeText(SplashActivity.this, R.string.ToastInternalError, Toast.LENGTH_LONG).show();
						break;
					case AdRequest.ERROR_CODE_INVALID_REQUEST:
						Toast.makeText(SplashActivity.this, R.string.ToastInvalidRequest, Toast.LENGTH_LONG).show();
						break;
					case AdRequest.ERROR_CODE_NETWORK_ERROR:
						Toast.makeText(SplashActivity.this, R.string.ToastNetworkError, Toast.LENGTH_LONG).show();
						break;
					case AdRequest.ERROR_CODE_NO_FILL:
						Toast.makeText(SplashActivity.this, R.string.ToastNoFill, Toast.LENGTH_LONG).show();
						break;
				}

				// Runs after the toast, so a failed ad still moves the user on.
				launchApplication();
			}

			@Override
			public void onAdLoaded() {
                mInterstitialAd.show();
			}

			@Override
			public void onAdClosed() {
				launchApplication();
			}

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {
            }
        });

		// The interstitial is loaded after the form closes (the choice is stored first), at once
		// when no form is opened, or when the consent check or the form fails.
		final IIMConsentForm form = new IIMConsentForm(this, getString(R.string.iim_privacy_url), new IIMConsentForm.OnIIMConsentFormListener() {

			@Override
			public void onConsentFormOpened() {

			}

			@Override
			public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
				AdRequest adRequest = IIMConsentForm.createConsentedAdRequest(SplashActivity.this);
				mInterstitialAd.loadAd(adRequest);
			}

			@Override
			public void onConsentFormError(String errorDescription) {
				AdRequest adRequest = IIMConsentForm.createConsentedAdRequest(SplashActivity.this);
				mInterstitialAd.loadAd(adRequest);
			}

			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus, boolean userPrefersAdFree) {
				// True means the check opened a form. The load then comes from onConsentFormClosed
				// or onConsentFormError instead, so only one load starts.
				if(!userPrefersAdFree) {
					AdRequest adRequest = IIMConsentForm.createConsentedAdRequest(SplashActivity.this);
					mInterstitialAd.loadAd(adRequest);
				}
			}

			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription) {
				AdRequest adRequest = IIMConsentForm.createConsentedAdRequest(SplashActivity.this);
				mInterstitialAd.loadAd(adRequest);
			}
		});

		final Handler handler = new Handler();
		// The Handler is created on the main thread, so run() executes on the UI thread after 4000
		// ms.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				form.verifyConsentStatus(getString(R.string.admob_publisherid));
			}
		}, 4000);

		progressDialog = createProgressDialog(this);
		progressDialog.show();
	}

	private void launchApplication() {
		Intent intent = new Intent(SplashActivity.this, LauncherActivity.class);
		startActivity(intent);
		progressDialog.dismiss();
		// Finishing removes the splash screen, so Back from LauncherActivity does not return here.
		finish();
	}

	/**
	 * show() runs before setContentView because ProgressDialog sets its own layout on first show,
	 * and the custom layout set afterwards replaces it. Exceptions from show() are
	 * ignored.
	 */
	public static ProgressDialog createProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		try { dialog.show(); } catch (Exception e) { }
		// Back cannot close the dialog, so it stays until launchApplication dismisses it.
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.transparentprogressdialog);
		return dialog;
	}
}
