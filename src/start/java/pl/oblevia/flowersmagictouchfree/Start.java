/*
 * Drives the app under Robolectric for a set time and reports what it shows, asserting nothing.
 * start() chooses between a live wallpaper engine and an activity. It then alternates run() with
 * clicks: run() advances the main looper and turns each started intent into a new activity or a
 * printed hand-off, and each click is found by a depth-first search of the newest window. The
 * field engine doubles as the mode switch: when it is set, clicks become centre taps and screens()
 * also reports the engine's state and current frame. screens() comes last because it draws
 * whatever windows are still attached at that point.
 */
package pl.oblevia.flowersmagictouchfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pl.oblevia.flowersmagictouchfree.crosspromo.CrossPromoActivity;
import promoserver.PromoServer;

/**
 * The app's start: Robolectric hosts it as a phone would. It opens -Dscreen (splash, the
 * default; launcher, wall, settings or wallpaper) with the stub promo server up, runs the main
 * looper for -Dseconds (8), opening the app's own activities as they are started, and then, for
 * each text of -Dclick (comma-separated), clicks the view showing or described by it (on the wallpaper: taps its
 * centre) and runs again. It prints what the windows show and writes a PNG of each under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of every activity built here and not yet torn down; run() removes an entry once
     * its activity is finishing.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    /**
     * Set only in wallpaper mode; it stays null for every activity screen, and the click loop and
     * screens() test it to pick their behaviour.
     */
    private WallpaperService.Engine engine;

    @Test
    public void start() throws Exception {
        // Started before anything is built so that requests made during the first lifecycle calls
        // can reach it.
        PromoServer.start();
        String screen = System.getProperty("screen", "splash");
        if (screen.equals("wallpaper")) {
            WallpaperService service = Robolectric.setupService(FlowersMagicTouchWallpaperService.class);
            engine = service.onCreateEngine();
            // The calls follow the order the system uses: create, size the surface, then make it
            // visible.
            engine.onCreate(engine.getSurfaceHolder());
            DisplayMetrics screenSize = app.getResources().getDisplayMetrics();
            // The surface takes the display size; with the w360dp-h640dp-xhdpi qualifiers that is
            // 720x1280 pixels, twice the dp size.
            engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBX_8888, screenSize.widthPixels, screenSize.heightPixels);
            engine.onVisibilityChanged(true);
        } else {
            // Any value other than launcher, wall or settings, a misspelled one included, opens
            // SplashActivity.
            open(new Intent(app, screen.equals("launcher") ? LauncherActivity.class : screen.equals("wall")
                    ? CrossPromoActivity.class : screen.equals("settings")
                    ? FlowersMagicTouchPreferenceActivity.class : SplashActivity.class));
        }
        // One full run before any click lets the first screen load and its timers fire.
        run();
        // With no -Dclick the split gives one empty string, and doubled commas give empty ones
        // too; the check below skips them.
        for (String text : System.getProperty("click", "").split(",")) {
            if (text.isEmpty()) {
                continue;
            }
            System.out.println("> click: " + text);
            if (engine != null) {
                DisplayMetrics screenSize = app.getResources().getDisplayMetrics();
                // The text plays no part here: every click taps the same centre point, 360,640 on
                // a 720x1280 display.
                engine.onCommand(WallpaperManager.COMMAND_TAP, screenSize.widthPixels / 2, screenSize.heightPixels / 2, 0, null, false);
            } else if (!click(topWindow(), text)) {
                System.out.println("  nothing shows " + text);
            }
            run();
        }
        screens();
    }

    private void open(Intent intent) throws ClassNotFoundException {
        System.out.println("> opens " + intent.getComponent().getShortClassName());
        // The component's class must extend Activity, otherwise asSubclass throws and the whole
        // run stops.
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so it is visible before the
        // next tick.
        opened.add(Robolectric.buildActivity(activity, intent).setup());
    }

    /** Runs the main looper for -Dseconds, as the system opens and closes the app's activities. */
    private void run() throws Exception {
        // Each pass sleeps 100 ms of real time so background threads such as downloads can
        // progress, then advances the looper clock by the same amount; the default of 8 seconds
        // gives 80 passes.
        for (int tenth = 0; tenth < 10 * Integer.getInteger("seconds", 8); tenth++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Drains every intent started since the last pass. Explicit intents for this package
            // become activities, while implicit ones with no component and those for other
            // packages are only printed.
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
                    open(started);
                } else {
                    System.out.println("> hands to the system: " + started.getAction() + " " + started.getDataString());
                }
            }
            // Iterates over a copy because finished controllers are removed from opened inside the
            // loop.
            for (ActivityController<? extends Activity> controller : new ArrayList<>(opened)) {
                if (controller.get().isFinishing()) {
                    System.out.println("> closes " + controller.get().getLocalClassName());
                    // Runs the lifecycle the system runs after finish(): pause, stop, then
                    // destroy.
                    controller.pause().stop().destroy();
                    opened.remove(controller);
                }
            }
        }
    }

    private static View topWindow() {
        // Needs at least one attached window; the last root name is taken as the topmost one.
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        return WindowManagerGlobal.getInstance().getRootView(names[names.length - 1]);
    }

    /**
     * Searches depth first in child order and acts on the first shown view whose content
     * description or whole text equals text. Returns true as soon as a view matches, even when no
     * view up the chain handled the click.
     */
    private static boolean click(View view, String text) {
        if (view.isShown() && (text.equals(String.valueOf(view.getContentDescription()))
                || view instanceof TextView && text.contentEquals(((TextView) view).getText()))) {
            View row = view;
            // performClick() returns false when a view has no click listener, so the click climbs
            // to the parent until one takes it. A row inside an AdapterView is instead clicked
            // through the list, using its position.
            while (!row.performClick() && row.getParent() instanceof View) {
                if (row.getParent() instanceof android.widget.AdapterView) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
                    int position = list.getPositionForView(row);
                    return list.performItemClick(row, position, list.getItemIdAtPosition(position));
                }
                row = (View) row.getParent();
            }
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Appends, depth first, each shown TextView's non-empty text on its own indented line.
     */
    private static void texts(View view, StringBuilder out) {
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private void screens() throws Exception {
        // Relative to the working directory; mkdirs() does nothing if the folder already exists.
        File folder = new File("target/screens");
        folder.mkdirs();
        String[] names = WindowManagerGlobal.getInstance().getViewRootNames();
        for (int i = 0; i < names.length; i++) {
            View root = WindowManagerGlobal.getInstance().getRootView(names[i]);
            StringBuilder out = new StringBuilder("window " + i + ": " + names[i]);
            texts(root, out);
            System.out.println(out);
            // Windows not yet laid out have zero size and would make createBitmap throw, so they
            // are only listed.
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(picture));
                write(picture, new File(folder, "window-" + i + ".png"));
            }
        }
        if (engine != null) {
            // Reads the engine's private fields by name, and a renamed field makes getField throw.
            // firstrun reads as true when the preference was never written.
            System.out.println("wallpaper: firstrun " + PreferenceManager.getDefaultSharedPreferences(app).getBoolean("firstrun", true)
                    + ", " + app.fileList().length + " files, animation " + ReflectionHelpers.getField(engine, "currentAnimation")
                    + ", frame " + ReflectionHelpers.getField(engine, "currentFrame"));
            // Null until the engine has loaded a frame, in which case no picture is written.
            Bitmap frame = ReflectionHelpers.getField(engine, "animationBitmap");
            if (frame != null) {
                write(frame, new File(folder, "wallpaper-frame.png"));
            }
        }
        System.out.println("latest toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void write(Bitmap picture, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file.getPath());
    }
}
