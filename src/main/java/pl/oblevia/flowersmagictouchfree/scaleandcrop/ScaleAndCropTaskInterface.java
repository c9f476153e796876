/*
 * Callbacks the task's context implements to receive progress, completion and error messages.
 */
package pl.oblevia.flowersmagictouchfree.scaleandcrop;

public interface ScaleAndCropTaskInterface {
	public void scaleAndCropFinished(Boolean finished);
	public void scaleAndCropError(String error);
	public void scaleAndCropProgress(Integer progress);
}
