/*
 * Measurement unit conversions for the report layout canvas. Plain Java, so the server can use
 * it too.
 */
package com.tordanor.vrsgwtp.client.reportlayout.view.canvas;

public class MUHelper {

	/**
	 * Points in an inch.
	 */
	private static final double POINTS_PER_INCH = 72.0;

	/**
	 * Converts a length in points to whole pixels at the given resolution; for example 76.5 pt at
	 * 96 dpi gives 102 px.
	 */
	public static int pointsToPixels(double points, int dpi) {
		return (int) Math.round(points * dpi / POINTS_PER_INCH);
	}
}
