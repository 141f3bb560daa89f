/*
 * Builds in-app route strings for the quality views, mostly per project. The per-project forms all
 * start from getBaseProjectURL, which puts the project id in verbatim and ends with a slash. Each
 * argument is concatenated as given, with no encoding.
 */
package com.cydevia.maven.qcentre;

public class QCentreConstants
{
    public static final String SOURCECODE_QUALITY = "sourcecode_quality";
    public static final String QUALITY_CENTRE = "quality";

    public static final String GAUGE_CATEGORY_WORKITEMS = "WorkItems";

    public static String getBaseProjectURL(String projectId)
    {
        // The trailing slash means callers append segments without a leading one.
        return "/cydevia/#/project/" + projectId + "/";
    }

    public static String getProjectQCentreURL(String project)
    {
        return getBaseProjectURL(project) + QUALITY_CENTRE;
    }

    public static String getProjectGroupQCentreURL(String projectGroup)
    {
        return "/cydevia/#/quality";
    }

    public static String getProjectSourceCodeQCentreURL(String project)
    {
        return getBaseProjectURL(project) + QUALITY_CENTRE + "/" + SOURCECODE_QUALITY;
    }

    public static String getProjectSourceCodeQCentreURL(String project, String tab)
    {
        // Example: project "p", tab "t" gives
        // "/cydevia/#/project/p/quality/sourcecode_quality?tab=t".
        return getProjectSourceCodeQCentreURL(project) + "?tab=" + tab;
    }

    public static String getProjectSourceCodeQCentreURL(String project, String tab, String path)
    {
        // Example: project "p", path "a/b", tab null gives
        // "/cydevia/#/project/p//source_code//a//b/quality/sourcecode_quality"; a null tab omits
        // the query.
        return getBaseProjectURL(project) + "/source_code//" + path.replaceAll("/", "//") + "/" + QUALITY_CENTRE + "/"
                + SOURCECODE_QUALITY + (tab != null ? "?tab=" + tab : "");
    }
}
