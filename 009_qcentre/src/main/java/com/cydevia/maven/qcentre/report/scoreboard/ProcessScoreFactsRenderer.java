/*
 * Builds links and header labels for score fact elements. Elements of type "Group" link to the
 * project's process quality page, with a target made from the initials of the element id, and
 * their header label puts those initials before the id. Every other element, and every content
 * label, falls back to the base renderer. register() installs one shared instance under the
 * "@Score" key, so it has to run before the factory is asked for that key.
 */
package com.cydevia.maven.qcentre.report.scoreboard;

import com.cydevia.qcentre.factbase.IBaseElement;
import com.cydevia.qcentre.factbase.tools.render.BasicElementRenderer;
import com.cydevia.qcentre.factbase.tools.render.ElementRendererFactory;

/**
 * Process score facts renderer to customize the item link.
 */
public class ProcessScoreFactsRenderer extends BasicElementRenderer {

    @Override
    public String getURL(IBaseElement baseElement) {
        if (baseElement.getType().equals("Group")) {
            // For artifact "core" and id "Code Review", this yields
            // "/cydevia/#/project/core/quality/process?target=CR".
            return "/cydevia/#/project/" + baseElement.getFactBase().getArtifactId() + "/quality/process?target="
                    + getShortName(baseElement.getId());
        }
        return super.getURL(baseElement);
    }

    @Override
    public String getPlainTextHeaderLabel(IBaseElement baseElem) {
        if (baseElem.getType().equals("Group")) {
            // For id "Code Review", the label is "CR-Code Review".
            return getShortName(baseElem.getId()) + "-" + baseElem.getId();
        }
        return super.getPlainTextHeaderLabel(baseElem);
    }

    @Override
    public String getPlainTextContentLabel(IBaseElement baseElem) {
        return super.getPlainTextContentLabel(baseElem);
    }

    public static void register() {
        ElementRendererFactory.registerRenderer("@Score", new ProcessScoreFactsRenderer());
    }

    /**
     * Joins the first character of each space-separated word, so "Code Review Rate" gives "CRR".
     * Each word must be non-empty for charAt(0) to work, so the name can't be empty or hold two
     * spaces in a row.
     */
    public static String getShortName(final String name) {
        String[] names = name.split(" ");
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < names.length; i++) {
            buffer.append(names[i].charAt(0));
        }
        return buffer.toString();
    }

}
