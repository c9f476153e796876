/*
 * Holds the frame delay in milliseconds and animation counts per background.
 */
package pl.oblevia.flowersmagictouchfree;

public class Consts {
	public static int frameTime = 150;
	public static int[] maxAnimsForBackground = new int[] { 4, 6, 4 };
}
