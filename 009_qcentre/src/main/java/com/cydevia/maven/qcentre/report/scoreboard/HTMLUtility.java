/*
 * Produces the HTML pieces for a collapsible report panel, and reads the default stylesheet from
 * the classpath. getPortletTable and getPaneDiv are paired by the same divId: the title table's
 * toggleMinMax call and image id are built from that divId, and getPaneDiv names the pane after
 * it. Callers write the title table first, then the pane div, then their content, then the closing
 * tag.
 */
package com.cydevia.maven.qcentre.report.scoreboard;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class HTMLUtility {

	/**
	 * Reads the default stylesheet from the classpath, decoding it with the platform default
	 * charset. A missing resource throws IllegalArgumentException.
	 */
	public static String getCssAsStream() throws IOException {
		StringBuffer buf = new StringBuffer();
		InputStream in = null;
		try {
			in = HTMLUtility.class
					.getResourceAsStream(CopyResource.DEFAULT_CSS_FILE);
			if (in == null) {
				throw new IllegalArgumentException("Resource "
						+ CopyResource.DEFAULT_CSS_FILE
						+ " does not exist in this package.");
			}

			// Reads at most 2048 chars per call, appending only the count actually read.
			final int DATA_BLOCK_SIZE = 2048;
			char[] b = new char[DATA_BLOCK_SIZE];
			int n;
			InputStreamReader reader = new InputStreamReader(in);
			while ((n = reader.read(b, 0, DATA_BLOCK_SIZE)) != -1) {
				buf.append(b, 0, n);
			}

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// Closing input is no big deal
				}
			}
		}
		return buf.toString();

	}

	/**
	 * For divId "Projects" and imgPath "/cydevia/ria/images/", the image id is "Projects.img" and
	 * its source is /cydevia/ria/images/control/minimize_portlet.gif. imgPath is also passed to
	 * toggleMinMax, and title is inserted as given.
	 */
	public static String getPortletTable(String divId, String title,
			String imgPath) {
		StringBuffer res = new StringBuffer();
		String imgId = divId + '.' + "img";
		res
				.append("<table class=\"valueListTitle\" ondblclick=\"toggleMinMax('"
						+ divId
						+ "','"
						+ imgPath
						+ "')\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\">\n");
		res.append("	<tbody>\n");
		res.append("		<tr>\n");
		res.append("			<td class=\"pl\" width=\"100%\">" + title
				+ "</td>\n");
		res.append("			<td class=\"pl pr0\" nowrap=\"nowrap\">\n");
		res.append("<a href=\"javascript:toggleMinMax('" + divId + "','"
				+ imgPath + "')\">");
		res.append("<img title=\"Minimize\" id=\"" + imgId + "\" src=\""
				+ imgPath + CopyResource.IMAGE_MINIMIZE
				+ "\" alt=\"Minimize\" align=\"absmiddle\" border=\"0\">");
		res.append("</a>\n");
		res.append("			</td>\n");
		res.append("		</tr>\n");
		res.append("	</tbody>\n");
		res.append("</table>\n");
		return res.toString();
	}

	/**
	 * Returns only the opening tag, for example id "Projects.pane"; the caller must write the
	 * matching "</div>".
	 */
	public static String getPaneDiv(String divId) {
		String paneId = divId + '.' + "pane";
		return "<div id=\"" + paneId
				+ "\" width=\"100%\" style=\"height: 100%; width: 100%; display: block;\">";
	}

}
