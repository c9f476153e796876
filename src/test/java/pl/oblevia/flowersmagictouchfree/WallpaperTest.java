/*
 * Checks the live wallpaper. It covers the first-run task that scales and crops the frame images
 * into app files, the tap-driven animation cycle, the screen-size key and the pixel arithmetic of
 * ScaleAndCropImage. firstRun() sets up a ProgressNotingService engine on a 480x800 surface and
 * waits until the firstrun preference turns false, which marks the frames as written. The field
 * service keeps that instance so its progress and files can be read afterwards. Engine state is
 * read through private fields by name.
 */
package pl.oblevia.flowersmagictouchfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import pl.oblevia.flowersmagictouchfree.scaleandcrop.ScaleAndCropConsts;
import pl.oblevia.flowersmagictouchfree.scaleandcrop.ScaleAndCropImage;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

    /** The wallpaper service, noting the progress that the frame task reports. */
    public static class ProgressNotingService extends FlowersMagicTouchWallpaperService {
        /**
         * Synchronized so that reports can arrive while the test reads the list.
         */
        final List<Integer> progress = Collections.synchronizedList(new ArrayList<Integer>());

        @Override
        public void scaleAndCropProgress(Integer progress) {
            this.progress.add(progress);
            super.scaleAndCropProgress(progress);
        }
    }

    private ProgressNotingService service;

    private WallpaperService.Engine firstRun() throws Exception {
        service = Robolectric.setupService(ProgressNotingService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, 480, 800);
        engine.onVisibilityChanged(true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);
        // Blocks until the frame task has finished and cleared the flag.
        Wait.until(() -> !prefs.getBoolean("firstrun", true));
        return engine;
    }

    private static int field(WallpaperService.Engine engine, String name) {
        return ReflectionHelpers.<Integer>getField(engine, name);
    }

    private static void tap(WallpaperService.Engine engine, int x, int y) {
        engine.onCommand(WallpaperManager.COMMAND_TAP, x, y, 0, null, false);
    }

    private static void play(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void firstRunPreparesTheFramesOnce() throws Exception {
        // Frame names keep ASCII digits where the locale writes others.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        firstRun();
        String[] files = service.fileList();
        Arrays.sort(files);
        // One file for each entry of the name list, which holds 42 names.
        assertEquals(ScaleAndCropConsts.filesToScaleAndCrop.size(), files.length);
        assertEquals(42, files.length);
        // Progress is reported from 2 up to 100.
        assertEquals(2, (int) service.progress.get(0));
        assertEquals(100, (int) service.progress.get(service.progress.size() - 1));
        // The 200x320 placeholder is smaller than 800x1280: no cuts, 504x800 (the 480x800 key) by 200/800.
        Bitmap frame = BitmapFactory.decodeStream(service.openFileInput("tlo2_anim6_klatka3.jpg"));
        assertEquals(126, frame.getWidth());
        assertEquals(200, frame.getHeight());

        // A later engine finds the frames already written, so it starts no task and has a frame at
        // once.
        WallpaperService.Engine later = service.onCreateEngine();
        later.onCreate(later.getSurfaceHolder());
        assertNull(ReflectionHelpers.getField(later, "task"));
        assertNotNull(ReflectionHelpers.getField(later, "animationBitmap"));
    }

    @Test
    public void aFailedFirstRunIsReportedAndLeftForTheNextEngine() throws Exception {
        // Adds an extra name to the shared static list; the finally block removes it so later
        // tests still see 42 names.
        ScaleAndCropConsts.filesToScaleAndCrop.add("tlo4_anim1_klatka1.jpg");
        try {
            service = Robolectric.setupService(ProgressNotingService.class);
            WallpaperService.Engine engine = service.onCreateEngine();
            engine.onCreate(engine.getSurfaceHolder());
            AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(engine, "task");
            // Waits on the task itself, because firstrun is expected to stay true here.
            Wait.until(() -> task.getStatus() == AsyncTask.Status.FINISHED);
            // The toast names the file that failed, and firstrun stays true, so the work counts as
            // not done.
            assertTrue(ShadowToast.getTextOfLatestToast().contains("tlo4_anim1_klatka1.jpg"));
            assertTrue(PreferenceManager.getDefaultSharedPreferences(service).getBoolean("firstrun", true));
        } finally {
            ScaleAndCropConsts.filesToScaleAndCrop.remove("tlo4_anim1_klatka1.jpg");
        }
    }

    @Test
    public void tapsInTheAreaStartTheNextAnimationOnceTheLastEnded() throws Exception {
        WallpaperService.Engine engine = firstRun();
        assertEquals(0, field(engine, "currentAnimation"));
        // 240,400 is the centre of the 480x800 surface. The tap starts animation 1 at frame 0, and
        // a second tap while it runs changes nothing.
        tap(engine, 240, 400);
        assertEquals(1, field(engine, "currentAnimation"));
        assertEquals(0, field(engine, "currentFrame"));
        tap(engine, 240, 400);
        assertEquals(1, field(engine, "currentAnimation"));

        // One second of looper time moves the animation to frame 2.
        play(1000);
        assertEquals(2, field(engine, "currentFrame"));
        // The frame shown is tlo1_anim2_klatka3.jpg: its shape is yellow.
        Bitmap shown = ReflectionHelpers.getField(engine, "animationBitmap");
        // Sampled at mid-width and 150/320 of the height.
        int centre = shown.getPixel(shown.getWidth() / 2, shown.getHeight() * 150 / 320);
        assertTrue(Color.red(centre) > 200 && Color.green(centre) > 200 && Color.blue(centre) < 80);

        // A tap near the corner lies outside the area and changes nothing.
        tap(engine, 5, 5);
        assertEquals(1, field(engine, "currentAnimation"));
        // Each tap after an animation ends starts the next one: 2, 3, then back to 0.
        for (int expected : new int[] {2, 3, 0}) {
            tap(engine, 240, 400);
            play(1000);
            assertEquals(expected, field(engine, "currentAnimation"));
        }

        // A new background is picked up when the engine becomes visible again; "1" selects index
        // 1.
        PreferenceManager.getDefaultSharedPreferences(service).edit().putString("background", "1").commit();
        engine.onVisibilityChanged(true);
        assertEquals(1, field(engine, "selectedBackground"));
    }

    @Test
    public void sizeKeyFollowsTheScreen() {
        // In pixels, 720x1280 matches its own key, and 1080x1776 (592dp at 3x) gives 1080x1920.
        // Landscape 1280x720 gives the same key as portrait, and 300x300 at mdpi falls to 480x800.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
        assertEquals(new Point(720, 1280), ScaleAndCropConsts.getResSizePoint(RuntimeEnvironment.getApplication()));
        RuntimeEnvironment.setQualifiers("w360dp-h592dp-xxhdpi");
        assertEquals(new Point(1080, 1920), ScaleAndCropConsts.getResSizePoint(RuntimeEnvironment.getApplication()));
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land-xhdpi");
        assertEquals(new Point(720, 1280), ScaleAndCropConsts.getResSizePoint(RuntimeEnvironment.getApplication()));
        RuntimeEnvironment.setQualifiers("w300dp-h300dp-mdpi");
        assertEquals(new Point(480, 800), ScaleAndCropConsts.getResSizePoint(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void cutsAreInScaledPixelsForScaleAndCropAndInSourcePixelsForCropAndScale() {
        Bitmap source = Bitmap.createBitmap(800, 1280, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        source.setPixel(40, 8, Color.RED);
        ScaleAndCropImage image = ScaleAndCropImage.getInstance();

        // A height of 1280 needs no scaling, so the 800 width is cut by 40 on each side to 720,
        // and the red pixel at x 40 lands at x 0.
        Bitmap fitted = image.scaleAndCrop(source, ScaleAndCropConsts.resizeConsts.get(new Point(720, 1280)));
        assertEquals(720, fitted.getWidth());
        assertEquals(1280, fitted.getHeight());
        assertEquals(Color.RED, fitted.getPixel(0, 8));

        // Cuts 40 left, 8 top, 10 right and 20 bottom in source pixels: 800-40-10 = 750 wide and
        // 1280-8-20 = 1252 high, with the red pixel moved to 0,0.
        Bitmap cropped = image.crop(source, 40, 8, 10, 20);
        assertEquals(750, cropped.getWidth());
        assertEquals(1252, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(0, 0));

        // Cuts 40 and 360 source pixels from the sides, leaving 400, then scales to 200. At half
        // size the red pixel at 40,8 lands at 0,4.
        Bitmap halved = image.cropAndScale(source, 40, 0, 360, 0, 200, 640);
        assertEquals(200, halved.getWidth());
        assertEquals(Color.RED, halved.getPixel(0, 4));
        // Scales to 400 wide first, then cuts 50 and 250 scaled pixels: 400-50-250 = 100.
        assertEquals(100, image.scaleAndCrop(source, 400, 640, 50, 0, 250, 0).getWidth());
    }
}
