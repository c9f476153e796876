/*
 * Stateless bitmap helper reached through a lazily created singleton, combining
 * Bitmap.createScaledBitmap and Bitmap.createBitmap into scale, crop and the two combined orders.
 */
package pl.oblevia.flowersmagictouchfree.scaleandcrop;

import android.graphics.Bitmap;

public class ScaleAndCropImage {
	private static volatile ScaleAndCropImage instance = null;
	
	/**
	 * Returns instance of class in singleton way
	 */
	public static ScaleAndCropImage getInstance() {
		// Double-checked locking; the volatile field makes the instance visible to other threads
		// once it is assigned.
		if (instance == null) {
			synchronized (ScaleAndCropImage.class) {
				if (instance == null) {
					instance = new ScaleAndCropImage();
				}
			}
		}
	
		return instance;
	}
	
	/**
	 * Private constructor
	 */
	private ScaleAndCropImage() {
		
	}
	
	public Bitmap crop(Bitmap srcBmp, int cutLeft, int cutTop, int cutRight, int cutBottom) {
		// The kept area starts at (cutLeft, cutTop) and is the source size minus both cuts on each
		// axis; for example, 800x1280 with cuts 40/40/0/0 yields 720x1280.
		Bitmap rBitmap = Bitmap.createBitmap(
				srcBmp,
				cutLeft,
				cutTop,
				srcBmp.getWidth() - cutLeft - cutRight,
				srcBmp.getHeight() - cutTop - cutBottom 
				);
		
		return rBitmap;
	}
	
	public Bitmap scale(Bitmap srcBmp, int width, int height) {
		// Passing false skips bilinear filtering when resampling.
		return Bitmap.createScaledBitmap(srcBmp, width, height, false);
	}
	
	public Bitmap scaleAndCrop(Bitmap srcBmp, int scaleW, int scaleH, int cutLeft, int cutTop, int cutRight, int cutBottom) {
		Bitmap rBitmap = scale(srcBmp, scaleW, scaleH);
		rBitmap = crop(rBitmap, cutLeft, cutTop, cutRight, cutBottom);
		
		return rBitmap;
	}
	
	public Bitmap scaleAndCrop(Bitmap srcBmp, ScaleAndCropParams params) {
		// The float fields are truncated to int, and because scaling runs first, the cuts are
		// measured on the scaled bitmap.
		Bitmap rBitmap = scaleAndCrop(srcBmp, (int)params.scaleX, (int)params.scaleY, (int)params.cutLeft, (int)params.cutTop, (int)params.cutRight, (int)params.cutBottom);
		return rBitmap;
	}
	
	public Bitmap cropAndScale(Bitmap srcBmp, int cutLeft, int cutTop, int cutRight, int cutBottom, int scaleW, int scaleH) {
		Bitmap rBitmap = crop(srcBmp, cutLeft, cutTop, cutRight, cutBottom);
		rBitmap = scale(rBitmap, scaleW, scaleH);
		
		return rBitmap;
	}
}
