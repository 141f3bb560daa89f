/*
 * Copies classpath resources into a report output directory: scripts, the stylesheet, chart files
 * and images. copy creates the target subfolders and decides which groups to copy.
 * copyResourceFromJar streams one resource into one file. The remaining constants name those
 * resources and are also read by HTMLUtility and GroupEntitiesQualityPart to build matching paths
 * in the generated HTML.
 */
package com.cydevia.maven.qcentre.report.scoreboard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CopyResource {

	/**
	 * GroupEntitiesQualityPart passes RIA_IMAGES as the image URL prefix, and HTMLUtility appends
	 * IMAGE_MINIMIZE to it.
	 */
	public final static String RIA_IMAGES = "/cydevia/ria/images/";

	public final static String RIA_CSS = "/cydevia/ria/css/";

	public final static String RIA_JS = "/cydevia/ria/javascript/pa/";

	protected static final String JAVASCRIPT_FOLDER = "js";

	public static final String IMAGE_FOLDER = "images";

	public static final String CSS_FOLDER = "css";

	public static final String CHARTS_FOLDER = "Charts";

	/**
	 * Because this name starts with "/", it is read from the classpath root and written into the
	 * css folder under its bare file name, processaudit.css.
	 */
	public static final String DEFAULT_CSS_FILE = RIA_CSS
			+ "processaudit.css";

	public static final String HIGH_LEVEL_IMAGE = "level_error.gif";

	public static final String NORMAL_LEVEL_IMAGE = "level_warning.gif";

	public static final String LOW_LEVEL_IMAGE = "file.gif";

	/**
	 * Relative names keep their sub-folder on output. For example, this one is written to
	 * images/control/toggle_minus.gif.
	 */
	public static final String IMAGE_MINUS = "control/toggle_minus.gif";

	public static final String IMAGE_PLUS = "control/toggle_plus.gif";

	public static final String IMAGE_HOW_TO_FIX = "howToFix.jpg";

	public static final String IMAGE_ERROR_LOG = "error_log.gif";

	public static final String IMAGE_MINIMIZE = "control/minimize_portlet.gif";

	public static final String IMAGE_MAXIMIZE = "control/mimaximize_portlet.gif";

	public static final String IMAGE_HELP = "control/help.gif";

	public static final String IMAGE_DOWN_ARROW = "down_arrow.jpg";

	public static final String IMAGE_ARTIFACT_COMPONENT = "artifact_component.gif";

	public static final String IMAGE_ARTIFACT_PACKAGE = "artifact_package.gif";

	public static final String IMAGE_ARTIFACT_TYPE = "artifact_type.gif";

	public static final String IMAGE_ARTIFACT_METHOD = "artifact_method.gif";

	public static final String IMAGE_VIOLATION = "Violation.gif";

	public static final String IMAGE_VIOLATION_LIST = "ViolationsList.gif";

	public static final String IMAGE_NO_VIOLATION = "NoViolation.gif";

	public static final String IMAGE_NO_VIOLATION_LIST = "NoViolationsList.gif";

	/**
	 * Copying is skipped for groups whose marker folder already exists. Scripts are copied only
	 * when the js folder is absent. The stylesheet, chart files and images are copied only when
	 * both the css and Charts folders are absent. For example, a run where css exists but Charts
	 * does not copies none of that second group.
	 */
	public static void copy(File destinationDir) throws Exception {
		File jsOutputDir = new File(destinationDir, JAVASCRIPT_FOLDER);
		File cssOutputDir = new File(destinationDir, CSS_FOLDER);
		File flashOutputDir = new File(destinationDir, CHARTS_FOLDER);
		File imagesDir = new File(destinationDir, IMAGE_FOLDER);
		if (!(imagesDir.exists())) {
			imagesDir.mkdirs();
		}
		if (!(jsOutputDir.exists())) {
			jsOutputDir.mkdirs();
			copyResourceFromJar("toggle.js", jsOutputDir);
			copyResourceFromJar("selection.js", jsOutputDir);
			copyResourceFromJar("resize.js", jsOutputDir);
			copyResourceFromJar("highlight.js", jsOutputDir);
		}
		if (!(cssOutputDir.exists()) && !(flashOutputDir.exists())) {
			destinationDir.mkdir();
			cssOutputDir.mkdir();
			copyResourceFromJar(DEFAULT_CSS_FILE, cssOutputDir);
			// The Charts folder is never made here explicitly; copyResourceFromJar creates it
			// through its own mkdirs before writing.
			copyResourceFromJar("FC_2_3_MSLine_2.swf", flashOutputDir);
			copyResourceFromJar("FC_2_3_Radar.swf", flashOutputDir);
			copyResourceFromJar("local_title.gif", imagesDir);
			copyResourceFromJar(HIGH_LEVEL_IMAGE, imagesDir);
			copyResourceFromJar(NORMAL_LEVEL_IMAGE, imagesDir);
			copyResourceFromJar(LOW_LEVEL_IMAGE, imagesDir);
			copyResourceFromJar(IMAGE_MINUS, imagesDir);
			copyResourceFromJar(IMAGE_PLUS, imagesDir);
			copyResourceFromJar(IMAGE_ERROR_LOG, imagesDir);
			copyResourceFromJar(IMAGE_HOW_TO_FIX, imagesDir);
			copyResourceFromJar(IMAGE_MINIMIZE, imagesDir);
			copyResourceFromJar(IMAGE_MAXIMIZE, imagesDir);
			copyResourceFromJar(IMAGE_HELP, imagesDir);
			copyResourceFromJar(IMAGE_DOWN_ARROW, imagesDir);
			copyResourceFromJar(IMAGE_ARTIFACT_PACKAGE, imagesDir);
			copyResourceFromJar(IMAGE_ARTIFACT_TYPE, imagesDir);
			copyResourceFromJar(IMAGE_ARTIFACT_METHOD, imagesDir);
			copyResourceFromJar(IMAGE_ARTIFACT_COMPONENT, imagesDir);
			copyResourceFromJar(IMAGE_VIOLATION, imagesDir);
			copyResourceFromJar(IMAGE_VIOLATION_LIST, imagesDir);
			copyResourceFromJar(IMAGE_NO_VIOLATION, imagesDir);
			copyResourceFromJar(IMAGE_NO_VIOLATION_LIST, imagesDir);
		}
	}

	/**
	 * Names without a leading slash resolve relative to this class's package and keep their
	 * sub-folders under the target directory; names starting with "/" resolve from the classpath
	 * root and land there by their file name alone. The target folders are created, and any
	 * existing file of that name is overwritten. A missing resource throws
	 * IllegalArgumentException before any output file is opened. Errors on close are ignored.
	 */
	private static void copyResourceFromJar(String resourceName, File directory)
			throws IOException {

		// The copy moves at most 1024 bytes per read, and each write covers only the count
		// actually read.
		byte[] buf = new byte[1024];
		InputStream in = null;
		FileOutputStream out = null;
		int n;

		// Creates the target directory up front, so callers need not create it first.
		directory.mkdirs();
		try {
			in = CopyResource.class.getResourceAsStream(resourceName);

			if (in == null) {
				throw new IllegalArgumentException("Resource " + resourceName
						+ " does not exist in this package.");
			}

			// For "/cydevia/ria/css/processaudit.css", lastIndexOf('/') + 1 strips everything up
			// to the last slash and leaves "processaudit.css". A name such as "control/help.gif"
			// is kept whole.
			File outFile = new File(directory, resourceName.startsWith("/")
					? resourceName.substring(resourceName.lastIndexOf('/') + 1) : resourceName);
			// This is needed for relative names with sub-folders, such as control/..., whose
			// parent lies below directory and may not exist yet.
			outFile.getParentFile().mkdirs();
			out = new FileOutputStream(outFile);
			// read returns -1 only at end of stream. A short read is written as is, so the output
			// matches the resource byte for byte.
			while ((n = in.read(buf, 0, buf.length)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// Closing input is no big deal
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignored on close
				}
			}
		}
	}

}
