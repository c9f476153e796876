/*
 * Mutable target scale size and per-edge cuts in pixels, stored as floats so the task can multiply
 * the scale by a ratio before it is truncated.
 */
package pl.oblevia.flowersmagictouchfree.scaleandcrop;

public class ScaleAndCropParams {
	public float scaleX;
	public float scaleY;
	public float cutBottom;
	public float cutLeft;
	public float cutRight;
	public float cutTop;
	
	/**
	 * The task uses this copy so that per-file changes leave the shared table entry untouched.
	 */
	public ScaleAndCropParams(ScaleAndCropParams scp) {
		scaleX = scp.scaleX;
		scaleY = scp.scaleY;
		cutBottom = scp.cutBottom;
		cutLeft = scp.cutLeft;
		cutRight = scp.cutRight;
		cutTop = scp.cutTop;
	}
	
	/**
	 * Arguments run left, right, top, bottom, unlike the field order.
	 */
	public ScaleAndCropParams(int scX, int scY, int cutL, int cutR, int cutT, int cutB) {
		scaleX = scX;
		scaleY = scY;
		cutBottom = cutB;
		cutLeft = cutL;
		cutRight = cutR;
		cutTop = cutT;
	}
	
	public void zeroCuts() {
		cutBottom = 0;
		cutLeft = 0;
		cutRight = 0;
		cutTop = 0;
	}
	
	@Override
	public String toString() {
		return "[ W: " + scaleX + " H: " + scaleY + " L: " + cutLeft + " R: " + cutRight + " T: " + cutTop + " B: " + cutBottom + " ]";
	}
}
