/*
 * Background task that rebuilds the app's private image cache. It first deletes every file in the
 * app's files directory. Then, for each listed asset, it decodes the asset, scales and crops it
 * with the parameters for the current screen size, and writes the result under the same name.
 * Progress, completion and errors reach the context only when it implements
 * ScaleAndCropTaskInterface.
 */
package pl.oblevia.flowersmagictouchfree.scaleandcrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.github.ignition.core.tasks.IgnitedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ScaleAndCropTask extends IgnitedAsyncTask<Context, Void, Integer, Boolean> {
	Context context;
	
	@Override
	protected Boolean run(Void... args) throws Exception {
		// Any exception from preparing images is printed here and passed on to onError.
		try {
			context = getContext();
			
			prepareImagesCache();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		
		// onCompleted does not read this value and always reports true.
		return false;
	}
	
	@Override
	protected void onCompleted(Context context, Boolean resize) {
		if (context instanceof ScaleAndCropTaskInterface) {
			((ScaleAndCropTaskInterface)context).scaleAndCropFinished(true);
		}
	}
	
	@Override
	protected void onError(Context context, Exception error) {
		error.printStackTrace();
		if (context instanceof ScaleAndCropTaskInterface) {
			((ScaleAndCropTaskInterface)context).scaleAndCropError(error.getMessage());
		}
		
	}
	
	@Override
	protected void onProgress(Context context, Integer... progress) {
		super.onProgress(context, progress);
		
		if (context instanceof ScaleAndCropTaskInterface) {
			((ScaleAndCropTaskInterface)context).scaleAndCropProgress(progress[0]);
		}
	}
	
	
	
	
	/**
	 * Scale and save frames
	 * @throws IOException 
	 */
	private void prepareFrames() throws IOException {
		Bitmap bmp;
		Bitmap scaledBmp;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		int filesNumber = ScaleAndCropConsts.filesToScaleAndCrop.size();
		String fileName;
		
		// One parameter set is looked up for the whole run; getResSizePoint always returns a key
		// of the table.
		Point pt = ScaleAndCropConsts.getResSizePoint(context);
		ScaleAndCropParams scParams = ScaleAndCropConsts.resizeConsts.get(pt);
		
		for (int i = 0; i < filesNumber; i++) {
			fileName = ScaleAndCropConsts.filesToScaleAndCrop.get(i);
			
			InputStream asset = context.getAssets().open(fileName);
			bmp = BitmapFactory.decodeStream(asset, null, opt);
			asset.close();
			
			ScaleAndCropParams fileScParams = new ScaleAndCropParams(scParams);
			
			// Smaller source images get no cuts and a proportionally reduced scale
			if (bmp.getWidth() < ScaleAndCropConsts.sourceSizePoint.x 
				&& bmp.getHeight() < ScaleAndCropConsts.sourceSizePoint.y
			) {
				fileScParams.zeroCuts();
				// Both axes use the width ratio. A 400-wide asset against the 720x1280 entry gives
				// a ratio of 0.5, so it becomes 400x640 with no cuts.
				fileScParams.scaleX *= (float)bmp.getWidth() / (float)ScaleAndCropConsts.sourceSizePoint.x;
				fileScParams.scaleY *= (float)bmp.getWidth() / (float)ScaleAndCropConsts.sourceSizePoint.x;
			}
			
			scaledBmp = ScaleAndCropImage.getInstance().scaleAndCrop(bmp, fileScParams);
			
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			
			if (getFileExt(fileName).equalsIgnoreCase("jpg")) {
				// Quality 90 is given for JPEG; any other extension is written as PNG.
				scaledBmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			} else {
				scaledBmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
			}
			fos.close();
			
			// Integer percentage: with 42 files the first step reports 2 and the last reports 100.
			// An empty list skips the loop, so there is no division by zero.
			onProgressUpdate((i + 1) * 100 / filesNumber);
		}
	}
	
	/**
	 * @throws IOException
	 */
	private void prepareImagesCache() throws IOException {
		removeAllFiles();
		prepareFrames();
	}
	
	/**
	 * Removes all files
	 */
	private void removeAllFiles() {
		File filesDir = context.getFilesDir();
		String fileNames[] = context.fileList();
		
		for (int i = 0; i < fileNames.length; i++) {
			String fileName = fileNames[i];
			File imgFile = new File(filesDir, fileName);
			if (imgFile.exists())
				imgFile.delete();
		}
	}
	
	/**
	 * Returns file extension
	 */
	public String getFileExt(String file) {
		// Returns the text after the last dot; a name with no dot is returned whole, since
		// lastIndexOf gives -1.
		return file.substring(file.lastIndexOf(".") + 1, file.length());
	}
}
