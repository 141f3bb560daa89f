/*
 * Follows tracker links one step at a time. For a given work item it gathers the URIs reached
 * through its own outgoing links and through back-links fetched from the tracker service, keeping
 * only links whose role id passes the configured RegexLinkFilter, and then resolves them through
 * the shared TraceabilityCache. The filter and the coverage query are read once from the
 * configuration element in the constructor and do not change afterwards. RegexLinkFilter matches
 * role ids against whole-string regexes, and two filters are equal when they hold the same sets of
 * pattern source strings.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges;

import com.cydevia.alm.ws.client.types.tracker.EnumOptionId;
import com.cydevia.alm.ws.client.types.tracker.LinkedWorkItem;
import com.cydevia.alm.ws.client.types.tracker.WorkItem;
import com.cydevia.core.util.xml.DOMHelper;
import com.cydevia.maven.builder.WSClientHelper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

public class Traceability {
    private static final Logger log = Logger.getLogger(Traceability.class);

    /**
     * Passed as the field list to queryWorkItems in TraceabilityCache.getWorkItems, so items
     * fetched there come back with the linked work items that getNextLevel reads.
     */
    public static final String[] FIELDS = { "linkedWorkItems" };

    /**
     * Configuration keyword that getCoverageQuery replaces with a tracker query on linked
     * revisions.
     */
    private static final String REVISIONS_QUERY_VALUE = "has-linked-revisions";

    protected static final String EL_LINK = "link";
    protected static final String AT_LINK_ID = "id";
    protected static final String AT_BACKLINK = "backLink";
    protected static final String TRUE = "true";

    private static final String EL_LINKS = "links";

    private static final String EL_COVERAGE_QUERY = "coverageQuery";

    private WSClientHelper.IWSClient wsClient;

    private String coverageQuery;

    private ILinkFilter linkFilter;

    private TraceabilityCache cache;

    /**
     * Both settings come from child elements of cfgEl. If there is no links element, the filter
     * accepts no link in either direction, so getNextLevel returns nothing.
     */
    public Traceability(WSClientHelper.IWSClient wsClient, TraceabilityCache cache, Element cfgEl) {
        this.wsClient = wsClient;
        this.cache = cache;

        Element coverageQueryEl = DOMHelper.getContainedElement(cfgEl, EL_COVERAGE_QUERY);
        String coverageQuery = DOMHelper.getContainedText(coverageQueryEl);

        Element linksEl = DOMHelper.getContainedElement(cfgEl, EL_LINKS);
        ILinkFilter linkFilter = readLinks(linksEl);

        this.coverageQuery = coverageQuery;
        this.linkFilter = linkFilter;
    }

    /**
     * Outgoing links are read from the item itself, but back-links need a remote call on every
     * invocation. The accepted URIs are resolved in a single cache call, and the result comes back
     * in no particular order.
     */
    public WorkItem[] getNextLevel(WorkItem item) throws Exception {
        if (log.isDebugEnabled()) log.debug("getNextLevel: " + item.getUri());

        // The set merges a URI reached by several links, for example an outgoing link and a
        // back-link to the same item, so each target is looked up once.
        Set<String> resultUris = new HashSet<String>();

        LinkedWorkItem[] linkedItems = item.getLinkedWorkItems();
        if (linkedItems != null) {
            for (LinkedWorkItem link : linkedItems) {
                EnumOptionId role = link.getRole();
                if (this.linkFilter.acceptLink(role)) {
                    resultUris.add(link.getWorkItemURI());
                }
            }
        }

        // Back-links are not carried on the item, so the tracker service is asked for the items
        // that link to this URI.
        linkedItems = this.wsClient.getTrackerService().getBackLinkedWorkitems(item.getUri());
        if (linkedItems != null) {
            for (LinkedWorkItem link : linkedItems) {
                EnumOptionId role = link.getRole();
                if (this.linkFilter.acceptBackLink(role)) {
                    resultUris.add(link.getWorkItemURI());
                }
            }
        }

        // Returning early skips the cache lookup entirely when no link passed the filter.
        if (resultUris.isEmpty()) return new WorkItem[0];
        if (log.isDebugEnabled()) {
            log.debug("found " + resultUris.size());
        }

        WorkItem[] workItems = this.cache.getWorkItems(resultUris);

        log.debug("found " + workItems.length + " linked work items");
        return workItems;

    }

    public String getCoverageQuery() {
        // The configured 'has-linked-revisions' value is translated into the
        // tracker query 'HAS_VALUE:linkedRevisions'
        if (REVISIONS_QUERY_VALUE.equals(this.coverageQuery)) {
            return "HAS_VALUE:linkedRevisions";
        }

        // Any other configured text is passed through unchanged as the query.
        return this.coverageQuery;
    }

    /**
     * Each link element gives one regex on the role id; backLink="true", in any letter case, files
     * it under back-links, and any other value or no attribute files it under outgoing links.
     * With no links element the filter has no patterns and accepts no link.
     */
    private static ILinkFilter readLinks(Element linksEl) {
        if (linksEl == null) return new RegexLinkFilter(new Pattern[0], new Pattern[0]);

        // Pattern keeps identity equality, so two link elements with the same regex both stay in
        // the set; matching is not affected.
        Set links = new HashSet();
        Set backlinks = new HashSet();
        List linkEls = DOMHelper.getContainedElements(linksEl, EL_LINK);
        Iterator iter = linkEls.iterator();
        while (iter.hasNext()) {
            Element linkEl = (Element) iter.next();

            String backLinkAttr = DOMHelper.getAttributeValue(linkEl, AT_BACKLINK);

            boolean backlink = TRUE.equalsIgnoreCase(backLinkAttr);

            String regex = DOMHelper.getAttributeValue(linkEl, AT_LINK_ID);
            // A malformed regex makes Pattern.compile throw PatternSyntaxException, which aborts
            // construction of the Traceability.
            Pattern pattern = Pattern.compile(regex);

            if (backlink) {
                backlinks.add(pattern);
            } else {
                links.add(pattern);
            }
        }

        Pattern[] linkPatterns = (Pattern[]) links.toArray(new Pattern[links.size()]);
        Pattern[] backlinkPatterns = (Pattern[]) backlinks.toArray(new Pattern[backlinks.size()]);

        return new RegexLinkFilter(linkPatterns, backlinkPatterns);
    }

    /**
     * Outgoing links and back-links are judged separately, so a role can be followed in one
     * direction but not the other.
     */
    public interface ILinkFilter {
        boolean acceptLink(EnumOptionId role);

        boolean acceptBackLink(EnumOptionId role);
    }

    public static class RegexLinkFilter implements ILinkFilter {
        private Pattern[] linkPatterns;
        private Pattern[] backlinkPatterns;

        /**
         * Source strings of the patterns, used only by equals, because Pattern itself has no value
         * equality.
         */
        private Set links = new HashSet();
        private Set backLinks = new HashSet();

        public RegexLinkFilter(Pattern[] linkPatterns, Pattern[] backlinkPatterns) {
            super();
            this.linkPatterns = linkPatterns;
            this.backlinkPatterns = backlinkPatterns;

            for (int i = 0; i < linkPatterns.length; i++) {
                links.add(linkPatterns[i].pattern());
            }
            for (int i = 0; i < backlinkPatterns.length; i++) {
                backLinks.add(backlinkPatterns[i].pattern());
            }
        }

        public boolean acceptBackLink(EnumOptionId role) {
            String id = (role != null ? role.getId() : null);

            return matchesOneOf(id, this.backlinkPatterns);
        }

        public boolean acceptLink(EnumOptionId role) {
            String id = (role != null ? role.getId() : null);

            return matchesOneOf(id, this.linkPatterns);
        }

        /**
         * matches() requires the whole id to match: "depends.*" accepts "depends_on" but "depends"
         * does not. An empty pattern array, or a role with no id, accepts nothing.
         */
        private boolean matchesOneOf(String s, Pattern[] patterns) {
            if (patterns != null && s != null) {
                for (int i = 0; i < patterns.length; i++) {
                    if (patterns[i].matcher(s).matches()) return true;
                }
            }
            return false;
        }

        /**
         * Folds each pattern's source hash into the total, multiplying by 7 at every step and
         * taking outgoing patterns first. For example, link "a" (hash 97) with back-link "b" (hash
         * 98) gives 97*7+98 = 777.
         */
        public int hashCode() {
            int hash = 0;

            for (int i = 0; i < this.linkPatterns.length; i++) {
                hash = hash * 7 + this.linkPatterns[i].pattern().hashCode();
            }
            for (int i = 0; i < this.backlinkPatterns.length; i++) {
                hash = hash * 7 + this.backlinkPatterns[i].pattern().hashCode();
            }

            return hash;
        }

        /**
         * Equal when both filters hold the same sets of outgoing and back-link pattern strings,
         * regardless of their order in the arrays.
         */
        public boolean equals(Object obj) {
            if (obj == this) return true;
            if (! (obj instanceof RegexLinkFilter)) return false;

            RegexLinkFilter lf = (RegexLinkFilter) obj;

            return this.links.equals(lf.links) && this.backLinks.equals(lf.backLinks);
        }
    }
}
