/*
 * Builds the wallpaper's settings screen from the preferences XML, then appends cross-promotion
 * links, an entry that opens the developer's store page, and a trademark category. The background
 * list keeps its summary in step with the chosen entry through backgroundCheckListener. An
 * interstitial ad is requested as the screen opens. If one has arrived by the time Back is pressed
 * it is shown, and hiding it finishes the activity; otherwise Back finishes at once. The
 * cross-promotion set is seeded with an initial set when none is stored, and a download is started
 * when the promo logic reports new data is wanted.
 */
package pl.oblevia.flowersmagictouchfree;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

import pl.oblevia.flowersmagictouchfree.crosspromo.CrossPromoItem;
import pl.oblevia.flowersmagictouchfree.crosspromo.CrossPromoLogic;
import pl.oblevia.flowersmagictouchfree.crosspromo.CrossPromoSet;

public class FlowersMagicTouchPreferenceActivity extends PreferenceActivity {
	
	/**
	 * Shown from onBackPressed once _currentAd is set; its display listener closes the activity
	 * when the ad is hidden.
	 */
	private AppLovinInterstitialAdDialog _interstitial;
	/**
	 * Set only by the load callback; while it is null, Back closes the screen without an ad.
	 */
	private AppLovinAd _currentAd;
	private IconPreference _recommendedApps;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        ListPreference listBgPreference = (ListPreference) getPreferenceScreen().findPreference("background");
        // A null value means nothing is stored yet; selecting index 0 makes the first entry the
        // default, so getEntry below has a label to show.
        if (listBgPreference.getValue() == null) {
            listBgPreference.setValueIndex(0);
        }
        listBgPreference.setSummary(listBgPreference.getEntry());
        listBgPreference.setOnPreferenceChangeListener(backgroundCheckListener);
        
        _recommendedApps = (IconPreference) getPreferenceScreen().findPreference("recommendedApps");
		_recommendedApps.setIconPref(getResources().getDrawable(R.drawable.en_generic_rgb_wo_60), getResources().getDrawable(R.drawable.marker_ad));		
		
		if (listBgPreference.getValue() == null) {
			listBgPreference.setValueIndex(0);
		}
		listBgPreference.setSummary(listBgPreference.getEntry());
		listBgPreference.setOnPreferenceChangeListener(backgroundCheckListener);
        
		// The SDK is initialized before the interstitial dialog is created and before the next
		// interstitial ad is requested.
		AppLovinSdk.initializeSdk(this);
		_interstitial = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(this), this);
		AppLovinSdk.getInstance(this.getApplicationContext()).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
			
			@Override
			public void failedToReceiveAd(int errorCode) {
			}
			
			@Override
			public void adReceived(AppLovinAd ad) {
				// Keeps the loaded ad for onBackPressed; on failure nothing is stored, so Back
				// just closes the screen.
				_currentAd = ad;
			}
		});
		_interstitial.setAdDisplayListener(new AppLovinAdDisplayListener() {	
			@Override
			public void adHidden(AppLovinAd ad) {
				// The ad replaces the Back action, so closing the ad closes the settings screen as
				// well.
				FlowersMagicTouchPreferenceActivity.this.finish();
			}
			
			@Override
			public void adDisplayed(AppLovinAd ad) {
			}
		});
		
		CrossPromoLogic crossPromoLogic = CrossPromoLogic.getInstance();
		crossPromoLogic.initialize("wp-flowerstouch", this);		
		// Seeds a default set so the loop below has a stored set to read on first launch.
		if (crossPromoLogic.getCrossPromoSet() == null)
			crossPromoLogic.saveCrossPromoSet(CrossPromoSet.initial("wp-flowerstouch"));
		
		if (crossPromoLogic.ifDownloadNewData())
			crossPromoLogic.downloadData();
		
		// Each promo item becomes a link preference appended after the XML-defined entries,
		// carrying its local icon id, icon URL, title and target URL.
		for(CrossPromoItem item : crossPromoLogic.getCrossPromoSet().settings)
		{				
			LinkPreference linkpreference = new LinkPreference(this);
			linkpreference.setIconId(item.ico_local);
			linkpreference.setIconUrl(item.ico_url);
			linkpreference.setLabel(item.title);
			linkpreference.setUrl(item.url);
			
			this.getPreferenceScreen().addPreference(linkpreference);
		}
		
		// Added after the promo links, so it appears below them; a click is handled by
		// otherFunnyClick.
		IconPreference otherFunnyApps = new IconPreference(this.getApplicationContext());
		otherFunnyApps.setSummary(R.string.download_for_free);
		otherFunnyApps.setTitle(R.string.view_other_apps);
		otherFunnyApps.setKey("otherFunnyApps");
		otherFunnyApps.setIconPref(getResources().getDrawable(R.drawable.en_generic_rgb_wo_60), getResources().getDrawable(R.drawable.marker_ad));
		otherFunnyApps.setOnPreferenceClickListener(otherFunnyClick);
		
		this.getPreferenceScreen().addPreference(otherFunnyApps);
		
		// Added last, so the trademark text sits at the bottom of the screen, drawn with a custom
		// text layout.
		PreferenceCategory trademarkCategory = new PreferenceCategory(this.getApplicationContext());
		trademarkCategory.setKey("trademark");
		trademarkCategory.setLayoutResource(R.layout.textview_preferencecategory);
		trademarkCategory.setTitle(R.string.trade_mark);
		
		this.getPreferenceScreen().addPreference(trademarkCategory);
    }
    
    private Preference.OnPreferenceClickListener otherFunnyClick = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			// ACTION_VIEW on the store URL lets the system choose an app to open it; returning
			// true marks the click as handled.
			Intent developerPageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));			
	        FlowersMagicTouchPreferenceActivity.this.startActivity(developerPageIntent);
			return true;
		}		
	};
	
	@Override
    public void onBackPressed(){
		if (_currentAd != null)
		{
			_interstitial.showAndRender(_currentAd);
		}
		else
		{
			finish();
		}
    }
    
    private Preference.OnPreferenceChangeListener backgroundCheckListener = new Preference.OnPreferenceChangeListener()
	{
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue)
		{
			ListPreference listBgPreference = (ListPreference) preference;
			String summary = "";
			
			// Compares the new value with the first three entry values, ignoring case, and uses
			// the matching entry's label: a value equal to entryValues[1] gives entries[1]. The
			// list needs at least three entries, and an unmatched value leaves an empty summary.
			if (listBgPreference.getEntryValues()[0].toString().equalsIgnoreCase(newValue.toString()))
			{
				summary = listBgPreference.getEntries()[0].toString();
			}
			
			if (listBgPreference.getEntryValues()[1].toString().equalsIgnoreCase(newValue.toString()))
				summary = listBgPreference.getEntries()[1].toString();
				
			if (listBgPreference.getEntryValues()[2].toString().equalsIgnoreCase(newValue.toString()))
				summary = listBgPreference.getEntries()[2].toString();
			
			preference.setSummary(summary);
			// Returning true lets the preference store the new value.
			return true;
		}
		
	};
}
