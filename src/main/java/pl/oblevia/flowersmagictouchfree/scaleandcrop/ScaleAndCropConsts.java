/*
 * Holds the fixed data for fitting background frames to the screen: the size that source images
 * are made for, a table mapping supported portrait screen sizes to scale-and-crop steps, and the
 * asset names to process. The static initializer fills both collections when the class loads, so
 * no setup call is needed. getResSizePoint picks the table key that matches the current display,
 * and the task applies that key's parameters to every listed file.
 */
package pl.oblevia.flowersmagictouchfree.scaleandcrop;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Hashtable;

public class ScaleAndCropConsts {
	
	// Obraz przeznaczony do ciecia dla kazdej rozdzielczosci
	public static Point sourceSizePoint = new Point(800, 1280); 
	
	// Dla kazdej rozdzielczosci ekranu wskazuje, co nalezy zrobic z obrazem (SourceSize) aby dopasowac
	// go rozmiarem do danego obszaru i wyciac
	public static Hashtable<Point, ScaleAndCropParams> resizeConsts;
	
	// Lista nazw plikow do przeskalowania i wyciecia
	public static ArrayList<String> filesToScaleAndCrop;
	
	static {
		prepareResizeConstsInfo();
		prepareFilesInfo();
	}
	
	/**
	 * Tworzy tablicę wskazując co należy zrobić z sourceSize żeby scale&crop
	 */
	private static void prepareResizeConstsInfo() {
		resizeConsts = new Hashtable<Point, ScaleAndCropParams>();
		
		// Note: wszystkie wymiary "cut" są w stosunku do rozmiaru po przeskalowaniu!
		
		resizeConsts.put(new Point(1080, 1920), new ScaleAndCropParams(800, 1280, 40, 40, 0, 0));
		// Example: on a 720x1280 screen the source is scaled to 800x1280, then 40 px are cut from
		// the left and from the right (the argument order is left, right, top, bottom), giving
		// 720x1280.
		resizeConsts.put(new Point(720, 1280), new ScaleAndCropParams(800, 1280, 40, 40, 0, 0));
		resizeConsts.put(new Point(720, 1184), new ScaleAndCropParams(800, 1184, 40, 40, 8, 8));
		resizeConsts.put(new Point(600, 1024), new ScaleAndCropParams(640, 1024, 20, 20, 0, 0));
		resizeConsts.put(new Point(540, 960), new ScaleAndCropParams(600, 960, 30, 30, 0, 0));
		resizeConsts.put(new Point(480, 854), new ScaleAndCropParams(536, 854, 28, 28, 0, 4));
		resizeConsts.put(new Point(480, 800), new ScaleAndCropParams(504, 800, 12, 12, 0, 6));
		resizeConsts.put(new Point(320, 480), new ScaleAndCropParams(320, 512, 0, 0, 16, 16));
		resizeConsts.put(new Point(240, 400), new ScaleAndCropParams(256, 400, 8, 8, 0, 10));
		resizeConsts.put(new Point(240, 320), new ScaleAndCropParams(240, 384, 0, 0, 20, 44));
	}
	
	/**
	 * Prepares information about files
	 */
	private static void prepareFilesInfo() {
		filesToScaleAndCrop = new ArrayList<String>();
		
		int imageSetId = 1;
		int imageAnimId = 1;
		int imageAnimFrameId = 1;
		
		// Sets 1 and 3 get four animations and set 2 gets six, each with frames 1 to 3, so the
		// list holds 42 names such as tlo2_anim6_klatka3.jpg.
		for (imageSetId = 1; imageSetId <= 3; imageSetId++) {
			switch (imageSetId) {
			case 2:
				imageAnimId = 1;
				while (imageAnimId <= 6) {
					imageAnimFrameId = 1;
					while (imageAnimFrameId < 4) {
						filesToScaleAndCrop.add("tlo" + imageSetId + "_"
								+ "anim" + imageAnimId + "_" + "klatka"
								+ imageAnimFrameId + ".jpg");
						imageAnimFrameId++;
					}
					imageAnimId++;
				}
				break;
				
			default:
				imageAnimId = 1;
				while (imageAnimId <= 4) {
					imageAnimFrameId = 1;
					while (imageAnimFrameId < 4) {
						filesToScaleAndCrop.add("tlo" + imageSetId + "_"
								+ "anim" + imageAnimId + "_" + "klatka"
								+ imageAnimFrameId + ".jpg");
						imageAnimFrameId++;
					}
					imageAnimId++;
				}
				break;
			}
		}
	}
	
	public static Point getResSizePoint(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		
		boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		final float scale = context.getResources().getDisplayMetrics().density;
		// This is 48 dp in pixels (96 at density 2.0); it is added to the reported size when the
		// size alone is not a table key.
		int barSize = (int) (48 * scale);
		
		Point pt;
		
		// Every key has the short side as x, so landscape swaps width and height. For example, a
		// portrait report of 720x1088 at density 2.0 misses, and then 720x1184 matches.
		if (!isLandscape) {
			pt = new Point(width, height);
			if (resizeConsts.containsKey(pt))
				return pt;
			
			pt = new Point(width, height + barSize);
			if (resizeConsts.containsKey(pt))
				return pt;
		} else {
			pt = new Point(height, width);
			if (resizeConsts.containsKey(pt))
				return pt;
			
			pt = new Point(height + barSize, width);
			if (resizeConsts.containsKey(pt))
				return pt;
		}
		
		// Unmatched sizes fall back to an existing key, so the task's lookup always finds
		// parameters.
		return new Point(480, 800); // Defaults
	}
	
}
