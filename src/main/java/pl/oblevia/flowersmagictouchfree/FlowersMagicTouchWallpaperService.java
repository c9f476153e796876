/*
 * Runs a live wallpaper that plays frame-by-frame flower animations decoded from JPEG files in the
 * app's private storage. On the first run the engine starts a ScaleAndCropTask with this service
 * as its callback; the service draws the task's progress as a percentage and, on success, clears
 * the firstrun flag, marks the files present and starts drawing. While visible, a Handler loop
 * paints the current bitmap, decodes the next frame and re-posts itself, so each cycle takes about
 * Consts.frameTime milliseconds. A tap inside the selected background's touch rectangle starts the
 * next animation once the current one has reached its last frame.
 */
package pl.oblevia.flowersmagictouchfree;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PorterDuff.Mode;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

import pl.oblevia.flowersmagictouchfree.scaleandcrop.ScaleAndCropTask;
import pl.oblevia.flowersmagictouchfree.scaleandcrop.ScaleAndCropTaskInterface;

public class FlowersMagicTouchWallpaperService extends WallpaperService implements ScaleAndCropTaskInterface {
    /**
     * Last engine created; the task callbacks below draw on and update only this one.
     */
    private FlowersMagicTouchWallpapperEngine _engine;

    public Engine onCreateEngine() {
        this._engine = new FlowersMagicTouchWallpapperEngine();
        return this._engine;
    }

    /**
     * Which edge of the text's measured bounds drawHvAlignedText places at the given y.
     */
    public enum TextVertAlign {
        Top,
        Middle,
        Baseline,
        Bottom
    }

    public class FlowersMagicTouchWallpapperEngine extends WallpaperService.Engine {

        private boolean visible = true;
        private final Handler handler = new Handler();
        private Paint paint = new Paint();
        /**
         * Frame decoded by prepareBitmap and painted on the next draw.
         */
        private Bitmap animationBitmap;
        private int width;
        private int height;
        private ScaleAndCropTask task;
        /**
         * Stays false until the files exist on the device; draw and drawRunner return at once
         * while it is false.
         */
        private boolean filesOnDevice = false;
        private int currentAnimation = 0;
        /**
         * Starts at 2, the last frame index, so the first tap can start an animation; each
         * animation runs frames 0, 1, 2.
         */
        private int currentFrame = 2;
        private int selectedBackground = 0;
        /**
         * Touch areas per background, indexed by selectedBackground and filled in
         * onSurfaceChanged.
         */
        private Rect[] rect = new Rect[3];

        public FlowersMagicTouchWallpapperEngine() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FlowersMagicTouchWallpaperService.this);

            try {
                // The preference stores the background index as a string; a missing or unparsable
                // value falls back to background 0.
                this.selectedBackground = Integer.parseInt(prefs.getString("background", "0"));
            } catch (Exception ex) {
                this.selectedBackground = 0;
            }

            paint.setAntiAlias(true);
            paint.setColor(Color.argb(128, 128, 255, 255));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(10f);

            Display disp = ((WindowManager) FlowersMagicTouchWallpaperService.this
                    .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // Initial size from the default display; onSurfaceChanged replaces it with the surface
            // size.
            width = disp.getWidth();
            height = disp.getHeight();
        }

        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            try {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FlowersMagicTouchWallpaperService.this);

                // firstrun stays true until scaleAndCropFinished succeeds, so an interrupted or
                // failed preparation starts again the next time an engine is created.
                boolean firstRun = preferences.getBoolean("firstrun", true);

                if (firstRun) {
                    this.task = new ScaleAndCropTask();
                    this.task.connect(FlowersMagicTouchWallpaperService.this);
                    this.task.execute();
                } else {
                    this.filesOnDevice = true;

                    this.prepareBitmap();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        public void onDestroy() {
            // Stops a preparation still in progress when the engine goes away.
            if (this.task != null && !this.task.isCancelled() && this.task.isRunning())
                this.task.cancel(true);
            super.onDestroy();
        }

        private long prepareBitmap() throws IOException {
            // Приготвя нов bitmap за рисуване
            String fileName = "";
            InputStream stream = null;
            long startTime = Calendar.getInstance().getTimeInMillis();

            try {
                // Names are one-based: background 0, animation 1 and frame 2 give
                // tlo1_anim2_klatka3.jpg.
                fileName = String.format(Locale.US, "tlo%d_anim%d_klatka%d.jpg", selectedBackground + 1, currentAnimation + 1, currentFrame + 1);
                if (fileName == null || fileName.length() == 0)
                    return 0;

                // Read from the app's private storage; if the file cannot be opened the exception
                // is only logged and the previous bitmap stays in place.
                stream = FlowersMagicTouchWallpaperService.this.openFileInput(fileName);
                this.animationBitmap = BitmapFactory.decodeStream(stream);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if (stream != null)
                        stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Returns the milliseconds spent loading, which draw subtracts from the frame delay.
            return (Calendar.getInstance().getTimeInMillis() - startTime);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                // Заготовка на избрания фон
                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(FlowersMagicTouchWallpaperService.this);

                try {
                    // Read again on every show, so a background picked in the settings screen
                    // takes effect when the wallpaper comes back into view.
                    this.selectedBackground = Integer.parseInt(prefs.getString("background", "0"));
                } catch (Exception e) {
                    e.printStackTrace();
                    this.selectedBackground = 0;
                }

                // Starts the draw loop; when hidden the pending run is removed so nothing is drawn
                // while invisible.
                handler.post(drawRunner);
            } else {
                handler.removeCallbacks(drawRunner);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Clearing visible stops draw from re-posting itself after the surface is gone.
            this.visible = false;
            handler.removeCallbacks(drawRunner);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
                                     int height) {
            // Touch rectangles are fractions of the surface size: a 1080x1920 surface gives
            // background 1 the area from 43,480 to 1080,1344.
            this.width = width;
            this.height = height;

            // background 1 area of touch
            this.rect[0] = new Rect((int) (this.width * 0.04), (int) (this.height * 0.25), (int) (this.width * 1.0), (int) (this.height * 0.7));

            // background 2 area of touch
            this.rect[1] = new Rect((int) (this.width * 0.02), (int) (this.height * 0.11), (int) (this.width * 0.99), (int) (this.height * 0.65));

            // background 3 area of touch
            this.rect[2] = new Rect((int) (this.width * 0.04), (int) (this.height * 0.11), (int) (this.width * 0.99), (int) (this.height * 0.62));

            super.onSurfaceChanged(holder, format, width, height);
        }

        private void draw() {
            if (!this.filesOnDevice)
                return;

            SurfaceHolder holder = getSurfaceHolder();
            long time = 0;
            // Drops any pending run so that only the one posted at the end of this call stays
            // queued.
            handler.removeCallbacks(drawRunner);

            Canvas c = null;

            try {

                c = holder.lockCanvas();
                if (c != null) {
                    // Paints the bitmap decoded on the previous cycle, then loads the one for the
                    // next cycle.
                    drawPattern(c);
                }
                time = prepareBitmap();

                // Stops at frame 2, so a finished animation keeps redrawing its last frame until a
                // tap resets it.
                if (this.currentFrame < 2)
                    this.currentFrame++;
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (c != null)
                    holder.unlockCanvasAndPost(c);
            }

            if (visible) {
                // Subtracts load time from the frame delay: with frameTime 150 and a 40 ms load,
                // the next run comes 110 ms later; a load over 150 ms posts with no delay.
                handler.postDelayed(drawRunner, time <= Consts.frameTime ? Consts.frameTime - time : 0);
            }
        }

        private void drawPattern(Canvas c) {
            Rect includeArea = new Rect(0, 0, this.width, this.height);
            // A null source rectangle takes the whole bitmap, scaled to fill the surface.
            c.drawBitmap(this.animationBitmap, null, includeArea, null);
        }

        private void drawProgress(Object message, Integer percent) {
            // Disables touch events and cancels the draw loop while progress is on screen.
            setTouchEventsEnabled(false);
            SurfaceHolder holder = getSurfaceHolder();
            if (holder == null)
                return;

            handler.removeCallbacks(drawRunner);

            Canvas c = null;
            try {
                c = holder.lockCanvas();
                paint.setStyle(Paint.Style.FILL);
                paint.setAntiAlias(true);

                if (c != null) {
                    // Clears to transparent so the previous progress text does not remain.
                    c.drawColor(Color.TRANSPARENT, Mode.CLEAR);

                    String templateString = message.toString();

                    paint.setTextSize(100);

                    // The percentage is drawn large with its top at a quarter of the height; the
                    // message below is drawn with its bottom at half the height.
                    drawHvAlignedText(c, width / 2, height / 4, percent + "%", paint, Align.CENTER,
                            TextVertAlign.Top);

                    paint.setTextSize(20);

                    drawHvAlignedText(c, width / 2, height / 2, templateString, paint, Align.CENTER,
                            TextVertAlign.Bottom);
                }
            } finally {
                if (c != null)
                    holder.unlockCanvasAndPost(c);
            }
        }

        private final Runnable drawRunner = new Runnable() {
            @Override
            public void run() {
                // Checked here as well, so runs queued before the files exist do nothing.
                if (!filesOnDevice) {
                    return;
                }
                try {
                    draw();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        // A single tap inside the background's touch area starts the next animation once the current one has finished.
        private void proccessTap(int x, int y, int tapCount) {
            // The selected background picks the rectangle, so selectedBackground must be 0 to 2 to
            // match the three entries in rect.
            if (rect[this.selectedBackground].contains(x, y)) {
                if (1 == tapCount) {
                    // Taps before frame 2 are ignored. Example: on background 0, which has 4
                    // animations, a tap after animation 3 wraps back to animation 0.
                    if (this.currentFrame == 2) {
                        this.currentFrame = 0;
                        this.currentAnimation++;

                        int cntAnimations = Consts.maxAnimsForBackground[this.selectedBackground];
                        if (this.currentAnimation >= cntAnimations)
                            this.currentAnimation = 0;
                    }
                }
            }
        }

        @Override
        public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
            // Only wallpaper tap commands are handled here; every command is still passed on to
            // the superclass.
            if (action.equals(WallpaperManager.COMMAND_TAP)) {
                this.proccessTap(x, y, 1);
            }
            return super.onCommand(action, x, y, z, extras, resultRequested);
        }
    }

    /**
     * Task callback for errors, shown as a long toast.
     */
    public void scaleAndCropError(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * On success: shows 100%, loads the first frame, clears firstrun, enables drawing, and
     * restarts the loop through onVisibilityChanged(true), which also reads the background again.
     */
    public void scaleAndCropFinished(Boolean result) {
        if (result) {
            _engine.drawProgress(getString(R.string.app_files_scaleandcrop_finished), 100);
            try {
                this._engine.prepareBitmap();
            } catch (IOException e) {
                e.printStackTrace();
            }

            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("firstrun", false);
            editor.commit();

            _engine.filesOnDevice = true;

            _engine.onVisibilityChanged(true);
        } else {
            // On failure the number drawn is 999 and firstrun stays true, so preparation runs
            // again when the next engine is created.
            _engine.drawProgress(getString(R.string.app_files_scaleandcrop_problem), 999);
            Toast.makeText(getApplicationContext(),
                    getString(R.string.app_files_scaleandcrop_problem), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each progress update redraws the pending message with the task's percent.
     */
    public void scaleAndCropProgress(Integer progress) {
        _engine.drawProgress(getString(R.string.app_files_scaleandcrop_pending), progress);
    }

    /**
     * Shifts y so the chosen edge of the text's bounds lands on it; bounds are relative to the
     * baseline, so with a top of -70 and Top alignment the baseline is drawn at y + 70.
     */
    private static void drawHvAlignedText(Canvas c, float x, float y, String text, Paint p,
                                          Align a, TextVertAlign t) {
        p.setTextAlign(a);
        Rect b = new Rect();
        p.getTextBounds(text, 0, text.length(), b);
        switch (t) {
            case Top:
                y -= b.top;
                break;
            case Middle:
                y -= (b.top + (b.height() / 2));
                break;
            case Baseline:
                break;
            case Bottom:
                y -= (b.height() + b.top);
                break;
        }
        c.drawText(text, x, y, p);
    }
}
