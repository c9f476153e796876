/*
 * Checks the cross-promotion lists against the local promo server. It covers the bundled set shown
 * offline, its replacement by the downloaded set, item and button clicks, storage across a
 * simulated restart, renewal after a day and a failed download. Each test starts with
 * newProcess(), which clears the CrossPromoLogic singleton and the image loader while stored files
 * remain, so later reads come from storage. downloadedLauncher() blocks until the launcher list
 * shows the downloaded set, and most tests build on it.
 */
package pl.oblevia.flowersmagictouchfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

import pl.oblevia.flowersmagictouchfree.crosspromo.CrossPromoActivity;
import pl.oblevia.flowersmagictouchfree.crosspromo.CrossPromoConsts;
import pl.oblevia.flowersmagictouchfree.crosspromo.CrossPromoItem;
import pl.oblevia.flowersmagictouchfree.crosspromo.CrossPromoLogic;
import pl.oblevia.flowersmagictouchfree.crosspromo.CrossPromoService;
import pl.oblevia.flowersmagictouchfree.crosspromo.CrossPromoSet;
import promoserver.PromoServer;
import retrofit.RestAdapter;

@RunWith(RobolectricTestRunner.class)
public class CrossPromoTest {
    /**
     * First launcher item of the downloaded set; seeing it shows that the download replaced the
     * bundled set.
     */
    private static final String TULIPS = "Tulips Live Wallpaper";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        PromoServer.start();
        newProcess();
    }

    @After
    public void noFill() {
        // fill is static and shared by all tests, so it goes back to false after each one.
        InterstitialAd.fill = false;
    }

    /** A new process: the singleton and the image loader are gone, the app's files stay. */
    private static void newProcess() {
        // Clearing the field makes the next getInstance() build a fresh object, as a new process
        // would.
        ReflectionHelpers.setStaticField(CrossPromoLogic.class, "instance", null);
        // Destroyed only when initialised, so whoever uses it next must initialise it again.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    private static CrossPromoLogic logic() {
        return CrossPromoLogic.getInstance();
    }

    private static String firstTitle(ListView list) {
        // Assumes the adapter holds CrossPromoItem objects and is not empty.
        return ((CrossPromoItem) list.getAdapter().getItem(0)).title;
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private LauncherActivity downloadedLauncher() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ListView list = launcher.findViewById(R.id.list);
        // Polls for up to 60 seconds while the download runs in the background.
        Wait.until(() -> TULIPS.equals(firstTitle(list)));
        return launcher;
    }

    @Test
    public void launcherShowsInitialSetUntilTheDownloadArrives() throws Exception {
        // With the proxy port at 1 the launcher's download fails, which leaves the bundled set: 10
        // items and no download date.
        System.setProperty("http.proxyPort", "1");
        LauncherActivity offline = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Real time lets the failing background request end, then idling the looper delivers its
        // result.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        ListView offlineList = offline.findViewById(R.id.list);
        assertEquals("Rose Magic Touch!", firstTitle(offlineList));
        assertEquals(10, offlineList.getAdapter().getCount());
        assertNull(logic().getCrossPromoSet().downloadDate);

        // Started again before the second launcher so that its download can succeed.
        PromoServer.start();
        ListView list = downloadedLauncher().findViewById(R.id.list);
        // The downloaded set's launcher list has 2 items, against 10 in the bundled one.
        assertEquals(2, list.getAdapter().getCount());
        CrossPromoItem tulips = (CrossPromoItem) list.getAdapter().getItem(0);
        // Waits until the first item's icon is in the image loader's disk cache.
        Wait.until(() -> DiskCacheUtils.findInCache(tulips.ico_url, ImageLoader.getInstance().getDiskCache()) != null);

        // The first item opens its url with ACTION_VIEW; the second starts no activity at all.
        list.performItemClick(null, 0, 0);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(tulips.url, view.getDataString());
        list.performItemClick(null, 1, 1);
        assertNull(nextStarted());
    }

    @Test
    public void wallListsTheSetAndCloses() throws Exception {
        LauncherActivity launcher = downloadedLauncher();
        launcher.findViewById(R.id.btnViewMyOtherApps).performClick();
        Intent wallIntent = nextStarted();
        assertEquals(CrossPromoActivity.class.getName(), wallIntent.getComponent().getClassName());

        // The date is taken before the restart so the assertions can show the wall read the stored
        // set rather than downloading again.
        Date downloaded = logic().getCrossPromoSet().downloadDate;
        newProcess();
        CrossPromoActivity wall = Robolectric.buildActivity(CrossPromoActivity.class, wallIntent).setup().get();
        ListView list = wall.getListView();
        assertEquals(downloaded, logic().getCrossPromoSet().downloadDate);
        assertEquals(logic().getCrossPromoSet().wall.size(), list.getAdapter().getCount());
        // Position 2 must open the url of the third entry of the wall set.
        list.performItemClick(null, 2, 2);
        assertEquals(logic().getCrossPromoSet().wall.get(2).url, nextStarted().getDataString());

        wall.findViewById(R.id.btnClose).performClick();
        assertTrue(wall.isFinishing());
    }

    @Test
    public void setWallpaperOpensTheChooserOncePerPress() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Runs once with no ad and once with an ad filled; in both cases one press starts exactly
        // one chooser intent.
        for (boolean fill : new boolean[] {false, true}) {
            InterstitialAd.fill = fill;
            launcher.findViewById(R.id.btnSetWallpaper).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, nextStarted().getAction());
            assertNull(nextStarted());
        }
    }

    @Test
    public void downloadedSetSurvivesRestartAndIsRenewedAfterADay() throws Exception {
        downloadedLauncher();
        newProcess();
        logic().initialize(CrossPromoConsts.appId, app);
        assertEquals(TULIPS, logic().getCrossPromoSet().launcher.get(0).title);
        // A set downloaded just now counts as fresh, so no new download is due.
        assertFalse(logic().ifDownloadNewData());

        CrossPromoSet old = logic().getCrossPromoSet();
        // 25 hours before now is more than a day, so after the restart a download is due.
        old.downloadDate = new Date(System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        logic().saveCrossPromoSet(old);
        newProcess();
        logic().initialize(CrossPromoConsts.appId, app);
        assertTrue(logic().ifDownloadNewData());
    }

    @Test
    public void failedDownloadKeepsTheStoredSet() throws Exception {
        downloadedLauncher();
        CrossPromoSet stored = logic().getCrossPromoSet();
        // An unknown app id makes the request fail; the stored set's date and items must stay as
        // they were.
        logic().initialize("no-such-app", app);
        logic().downloadData();
        // Real time for the request, then idling so any result reaches the main thread.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(stored.downloadDate, logic().getCrossPromoSet().downloadDate);
        assertEquals(TULIPS, logic().getCrossPromoSet().launcher.get(0).title);
    }

    @Test
    public void syncCallFetchesTheSet() {
        // Builds a Retrofit client directly on the endpoint and calls it synchronously on the test
        // thread, without CrossPromoLogic.
        CrossPromoService service = new RestAdapter.Builder().setEndpoint(CrossPromoConsts.endpointUrl).build()
                .create(CrossPromoService.class);
        assertEquals(TULIPS, service.crossPromoSync(CrossPromoConsts.appId).wall.get(0).title);
    }
}
