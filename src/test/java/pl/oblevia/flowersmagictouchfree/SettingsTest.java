/*
 * Checks the settings screen: its row order, the background choice and its summary, the ad shown
 * on back, and link rows built both in code and from compiled XML. Before each test the promo
 * server is started and the CrossPromoLogic singleton cleared, so the screen is built from the
 * bundled set for "wp-flowerstouch". The AppLovin fill flag is reset after each test. open()
 * builds the activity and idles the looper so posted work is done, while row() and clicked() do
 * what the list would do with a row: build its view or click it.
 */
package pl.oblevia.flowersmagictouchfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.XmlBlock;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.applovin.sdk.AppLovinAdService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.util.zip.ZipFile;

import pl.oblevia.flowersmagictouchfree.crosspromo.CrossPromoActivity;
import pl.oblevia.flowersmagictouchfree.crosspromo.CrossPromoLogic;
import pl.oblevia.flowersmagictouchfree.crosspromo.CrossPromoSet;
import promoserver.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() throws Exception {
        PromoServer.start();
        // Cleared by reflection so each test starts from a fresh singleton.
        ReflectionHelpers.setStaticField(CrossPromoLogic.class, "instance", null);
    }

    @After
    public void noFill() {
        // Static flag shared by all tests; reset so that only a test which sets it gets an ad.
        AppLovinAdService.fill = false;
    }

    private static FlowersMagicTouchPreferenceActivity open() {
        FlowersMagicTouchPreferenceActivity settings =
                Robolectric.buildActivity(FlowersMagicTouchPreferenceActivity.class).setup().get();
        // Runs work posted during creation before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private static View row(FlowersMagicTouchPreferenceActivity settings, Preference preference) {
        // Builds the row as the list would, with no view to reuse, so its custom layout can be
        // inspected.
        return preference.getView(null, settings.getListView());
    }

    private Intent clicked(FlowersMagicTouchPreferenceActivity settings, Preference preference) {
        // The preference-screen click path; the started intent, or null, is read right after it.
        preference.performClick(settings.getPreferenceScreen());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void screenListsBackgroundsLinksAndTrademark() {
        FlowersMagicTouchPreferenceActivity settings = open();
        PreferenceScreen screen = settings.getPreferenceScreen();
        ListPreference background = (ListPreference) screen.findPreference("background");
        // Stored values count from zero while the names count from one, so "0" is Background 1.
        assertEquals("0", background.getValue());
        assertEquals("Background 1", background.getSummary());

        // Row 0 is the background list and row 1 the recommended-apps row that opens the wall.
        Preference recommended = screen.getPreference(1);
        View recommendedRow = row(settings, recommended);
        assertNotNull(((ImageView) recommendedRow.findViewById(R.id.iconPrefer)).getDrawable());
        assertNotNull(((ImageView) recommendedRow.findViewById(R.id.markerAd)).getDrawable());
        assertEquals(CrossPromoActivity.class.getName(), clicked(settings, recommended).getComponent().getClassName());

        CrossPromoSet set = CrossPromoSet.initial("wp-flowerstouch");
        // Two fixed rows, one link for each entry of the bundled settings list, then the developer
        // and trademark rows; 3 links would give 7 rows.
        assertEquals(2 + set.settings.size() + 2, screen.getPreferenceCount());
        for (int i = 0; i < set.settings.size(); i++) {
            View link = row(settings, screen.getPreference(2 + i));
            assertEquals(set.settings.get(i).title, ((TextView) link.findViewById(R.id.txvLinkDescription)).getText());
            assertNotNull(((ImageView) link.findViewById(R.id.linkPreferenceIcon)).getDrawable());
            // Clicking the row view itself, not the preference, starts the link's url.
            link.performClick();
            assertEquals(set.settings.get(i).url, shadowOf(app).getNextStartedActivity().getDataString());
        }

        // The second-to-last row is the developer page and the last row the trademark text.
        Intent developer = clicked(settings, screen.getPreference(screen.getPreferenceCount() - 2));
        assertTrue(developer.getDataString().startsWith("https://play.google.com/store/apps/developer"));
        assertEquals(app.getString(R.string.trade_mark), screen.getPreference(screen.getPreferenceCount() - 1).getTitle());
    }

    @Test
    public void choosingABackgroundStoresItsValueAndNamesIt() {
        FlowersMagicTouchPreferenceActivity settings = open();
        ListPreference background = (ListPreference) settings.getPreferenceScreen().findPreference("background");
        // What the list dialog does with the row picked.
        if (background.getOnPreferenceChangeListener().onPreferenceChange(background, "2")) {
            // The value is stored only if the listener accepts it; "2" is the third entry, hence
            // Background 3.
            background.setValue("2");
        }
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app).getString("background", null));
        assertEquals("Background 3", background.getSummary());
    }

    @Test
    public void backShowsTheReceivedAdThenCloses() {
        FlowersMagicTouchPreferenceActivity plain = open();
        plain.onBackPressed();
        assertTrue(plain.isFinishing());

        // With fill on, open() receives an ad into _currentAd, and back must still finish the
        // activity.
        AppLovinAdService.fill = true;
        FlowersMagicTouchPreferenceActivity withAd = open();
        assertNotNull(ReflectionHelpers.getField(withAd, "_currentAd"));
        withAd.onBackPressed();
        assertTrue(withAd.isFinishing());
    }

    @Test
    public void linkRowFromXmlOpensItsUrlAndAnEmptyUrlNothing() throws Exception {
        FlowersMagicTouchPreferenceActivity settings = open();
        byte[] xml;
        // The XML comes from an APK in the test resources because XmlBlock reads compiled binary
        // XML, not plain text.
        try (ZipFile apk = new ZipFile(getClass().getResource("/link.apk").getFile())) {
            xml = apk.getInputStream(apk.getEntry("res/xml/link.xml")).readAllBytes();
        }
        XmlResourceParser parser = new XmlBlock(xml).newParser();
        // Skips ahead to the first start tag, where the preference's attributes are.
        while (parser.next() != XmlPullParser.START_TAG) {
        }
        LinkPreference fromXml = new LinkPreference(settings, parser);
        View link = row(settings, fromXml);
        assertEquals("An app", ((TextView) link.findViewById(R.id.txvLinkDescription)).getText());
        assertNotNull(((ImageView) link.findViewById(R.id.linkPreferenceIcon)).getDrawable());
        link.performClick();
        assertEquals("https://example.com/app", shadowOf(app).getNextStartedActivity().getDataString());

        // Built in code with no url, so a click on its row starts nothing and leaves the activity
        // open.
        LinkPreference empty = new LinkPreference(settings);
        empty.setLabel("No link");
        row(settings, empty).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(settings.isFinishing());
    }
}
