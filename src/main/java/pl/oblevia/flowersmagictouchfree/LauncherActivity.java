/*
 * Main screen: a list of cross-promo links from CrossPromoLogic's stored set, plus buttons for the
 * live-wallpaper chooser, other apps and the consent form. The wallpaper button starts an
 * interstitial load and raises showWallpapers. The ad listener shows the ad once it loads, and
 * opens the chooser after the ad closes or fails to load. Both the banner and the interstitial
 * requests come from IIMConsentForm.createConsentedAdRequest, so they follow the stored consent.
 */
package pl.oblevia.flowersmagictouchfree;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

import pl.oblevia.flowersmagictouchfree.crosspromo.CrossPromoActivity;
import pl.oblevia.flowersmagictouchfree.crosspromo.CrossPromoItem;
import pl.oblevia.flowersmagictouchfree.crosspromo.CrossPromoListViewAdapter;
import pl.oblevia.flowersmagictouchfree.crosspromo.CrossPromoLogic;
import pl.oblevia.flowersmagictouchfree.crosspromo.CrossPromoRefreshable;
import pl.oblevia.flowersmagictouchfree.crosspromo.CrossPromoSet;

public class LauncherActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, CrossPromoRefreshable {

	private ListView listView;
	private Button btnSetWallpaper;
	private Button btnViewMyOtherApps;
	private ImageView imgVwConsentForm;

	private InterstitialAd mInterstitialAd;
	/**
	 * Set only by the wallpaper button. It makes the ad callbacks open the chooser once and clear
	 * the flag. Two quick presses still open the chooser only once.
	 */
	private boolean showWallpapers = false;
	private AdView mAdView;
	/**
	 * Assigned in showAds at the end of onCreate, before any click can arrive.
	 */
	IIMConsentForm form;

	private List<CrossPromoItem> rowItems;
	private CrossPromoLogic crossPromoLogic;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launcher_activity);
        

		listView = findViewById(R.id.list);

		btnSetWallpaper = findViewById(R.id.btnSetWallpaper);
		btnViewMyOtherApps = findViewById(R.id.btnViewMyOtherApps);
		imgVwConsentForm = findViewById(R.id.imgVwConsentForm);

		crossPromoLogic = CrossPromoLogic.getInstance();
        crossPromoLogic.initialize("wp-flowerstouch", this);
        // Seeds an initial set under the same id when none is stored, before launcher is read
        // below.
        if (crossPromoLogic.getCrossPromoSet() == null) {
            crossPromoLogic.saveCrossPromoSet(CrossPromoSet.initial("wp-flowerstouch"));
        }

		// New data is fetched only when the logic asks for it. The list below is built from the
		// set stored at this moment; refreshData rebuilds it later.
		if (crossPromoLogic.ifDownloadNewData()) {
        	crossPromoLogic.downloadData();
		}

		rowItems = crossPromoLogic.getCrossPromoSet().launcher;
		CrossPromoListViewAdapter adapter = new CrossPromoListViewAdapter(this, R.layout.custom_list_item, rowItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		btnSetWallpaper.setOnClickListener(this);
		btnViewMyOtherApps.setOnClickListener(this);
		imgVwConsentForm.setOnClickListener(this);

		showAds();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
	    final int position, final long id) {
		// A null or empty url makes the click do nothing.
		if(rowItems.get(position).url != null && rowItems.get(position).url.length() > 0) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(rowItems.get(position).url));
			startActivity(i);
		}
	}

	@Override
	public void refreshData() {
		// rowItems may now refer to a different list, so a new adapter is set instead of notifying
		// the old one.
		rowItems = crossPromoLogic.getCrossPromoSet().launcher;
		CrossPromoListViewAdapter adapter = new CrossPromoListViewAdapter(this, R.layout.custom_list_item, rowItems);
		listView.setAdapter(adapter);
	}
	
	private void showLiveWallpapers(){	
		Intent intent = new Intent();
		intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		startActivity(intent);
	}

	private void viewMyOtherApps(){	
		Intent intent = new Intent(LauncherActivity.this, CrossPromoActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.imgVwConsentForm:
				if (form != null) {
					// Opens the form without the ad-free option. The choice is stored when the
					// form closes and applies to ad requests built afterwards.
					form.show();
				}
				break;
			case R.id.btnSetWallpaper:
				// Loading is asynchronous; the chooser opens from onAdClosed or onAdFailedToLoad
				// once the flag is set.
				mInterstitialAd.loadAd(IIMConsentForm.createConsentedAdRequest(this));
				showWallpapers = true;
				break;
			case R.id.btnViewMyOtherApps:
				viewMyOtherApps();
				break;
			default:
				break;
		}
	}

	private void showAds(){
        mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitialunitid));
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Error codes outside these four show no toast, but the chooser still opens below.
				switch(errorCode){
					case AdRequest.ERROR_CODE_INTERNAL_ERROR:
						Toast.makeText(LauncherActivity.this, R.string.ToastInternalError, Toast.LENGTH_LONG).show();
						break;
					case AdRequest.ERROR_CODE_INVALID_REQUEST: 
						Toast.makeText(LauncherActivity.this, R.string.ToastInvalidRequest, Toast.LENGTH_LONG).show();
						break;
					case AdRequest.ERROR_CODE_NETWORK_ERROR:
						Toast.makeText(LauncherActivity.this, R.string.ToastNetworkError, Toast.LENGTH_LONG).show();
						break;
					case AdRequest.ERROR_CODE_NO_FILL:
						Toast.makeText(LauncherActivity.this, R.string.ToastNoFill, Toast.LENGTH_LONG).show();
					break;
				}

				// Without this, a failed load would leave the user without the chooser they asked
				// for.
				if(showWallpapers){
					showWallpapers = !showWallpapers;
					showLiveWallpapers();
				}
			}

			@Override
			public void onAdLoaded() {
				// A loaded interstitial is shown at once, so each wallpaper press displays the ad
				// it loaded.
				mInterstitialAd.show();
			}

			@Override
			public void onAdClosed() {
			    if (showWallpapers) {
			        showWallpapers = !showWallpapers;
					showLiveWallpapers();
                }
			}

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {
            }
        });

		// No listener is given, so closing this form only stores the status.
		form = new IIMConsentForm(this, getString(R.string.iim_privacy_url));

		mAdView = findViewById(R.id.adView);
		// The banner uses the consent stored now; a later change in the form does not reload it.
		AdRequest adRequest = IIMConsentForm.createConsentedAdRequest(this);
		mAdView.loadAd(adRequest);
    }
}
