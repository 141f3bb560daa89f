/*
 * Builds the work items overview page for one project. It loads the project's "workitems-data"
 * fact base and reads the report layout XML from the project's repository configuration. The
 * layout is parsed into a tree of sections, groups and items. Each section is rendered by a
 * SectionPart into an in-memory UTF-8 buffer. The buffer is then written to
 * html/workitems-qc-overview.html in the project's reports folder.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis.report;

import com.cydevia.core.util.xml.DOMHelper;
import com.cydevia.maven.builder.ReportsRepository;
import com.cydevia.maven.builder.RepositoryConfigHelper;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.qcentre.report.scoreboard.BasicReport;
import com.cydevia.maven.qcentre.util.ProjectUtils;
import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.serialization.FactBaseRepository;
import com.cydevia.subterra.base.location.ILocation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.rpc.ServiceException;

import org.apache.maven.execution.MavenSession;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class WorkitemsReport
{

    public void render(MavenSession session, SVNRepository repository, WSClientHelper.IWSClient client, String groupId, String artifactId) throws IOException, ServiceException,
            SVNException, ParserConfigurationException, SAXException
    {

        String projectId = ReportsRepository.getProjectId(session, groupId, artifactId);

        IFactBase factBase = null;
        try
        {
            // If the fact base cannot be loaded, the stack trace is printed and nothing is
            // rendered or written.
            factBase = FactBaseRepository.getFactBaseRepository().loadFactBase("workitems-data", projectId,
                    null, false);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return;
        }
        ILocation location = ReportsRepository.getReportsFolderLocationObj(session, groupId, artifactId, false);

        // The project for the configuration lookup is resolved from the fact base's artifact id,
        // not from the artifactId argument.
        Document doc = RepositoryConfigHelper.readConfiguration(session, repository, client, ProjectUtils.getProject(client, factBase.getArtifactId()),
                ".cydevia/reports/workitem-quality-report.xml", true);

        ByteArrayOutputStream workitemsQCOverview = new ByteArrayOutputStream();
        // Output goes to a byte buffer first; the buffer is read only after execute has run every
        // part.
        BasicReport basicReport = new BasicReport(new PrintWriter(new OutputStreamWriter(workitemsQCOverview, "UTF-8")), "Work Items");
        Report report = parse(doc);
        // Sections become parts in document order, so the page keeps the configured order.
        for (Iterator sections = report.sections.iterator(); sections.hasNext();)
        {
            Section section = (Section) sections.next();
            basicReport.addPart(new SectionPart(section, factBase));
        }
        basicReport.execute();

        try
        {
            ReportsRepository.writeFile(session, location.append("html/workitems-qc-overview.html"), new ByteArrayInputStream(workitemsQCOverview.toByteArray()));
        }
        catch (IOException e)
        {
            // A failed write is rethrown unchecked, whereas IOExceptions from the earlier steps
            // propagate as declared.
            throw new RuntimeException(e);
        }
    }

    public static class Report
    {
        /**
         * Each list holds Section objects, or Group and Item objects in the order they appear in
         * the XML; SectionPart relies on these types when it walks the tree.
         */
        public List sections = new ArrayList();
    }

    public static class Section
    {
        public String id;
        public List children = new ArrayList();
    }

    public static class Group
    {
        public String name;
        public boolean colapsed = false;
        public List children = new ArrayList();
    }

    public static class Item
    {
        public String label;
        public String description;
        public String key;
        public boolean multi;
    }

    /**
     * Only "section" elements directly under the document root are read; the contents of each are
     * parsed by the recursive overload.
     */
    public Report parse(Document doc)
    {
        Report report = new Report();
        for (Iterator sectionEls = DOMHelper.getContainedElements(doc.getDocumentElement(), "section").iterator(); sectionEls.hasNext();)
        {
            Element sectionEl = (Element) sectionEls.next();
            Section section = new Section();
            section.id = sectionEl.getAttribute("id");
            report.sections.add(section);
            parse(sectionEl, section.children);
        }
        return report;
    }

    /**
     * Handles "group" elements recursively and "item" elements as leaves; any other child element
     * is ignored.
     */
    private void parse(Element el, Collection children)
    {
        for (Iterator childElements = DOMHelper.getContainedElements(el).iterator(); childElements.hasNext();)
        {
            Element child = (Element) childElements.next();
            if (child.getNodeName().equals("group"))
            {
                Group group = new Group();
                children.add(group);
                group.name = child.getAttribute("name");
                // Collapsed and multi are true only for the exact attribute value "true"; a
                // missing attribute gives false.
                group.colapsed = "true".equals(child.getAttribute("colapsed")) ? true : false;
                parse(child, group.children);
            }
            else if (child.getNodeName().equals("item"))
            {
                Item item = new Item();
                children.add(item);
                item.key = child.getAttribute("key");
                item.label = child.getAttribute("label");
                item.multi = "true".equals(child.getAttribute("multi")) ? true : false;
                // The description is set only when a nested description element exists; otherwise
                // it stays null.
                Element desEl = DOMHelper.getContainedElement(child, "description");
                if (desEl != null)
                {
                    item.description = DOMHelper.getContainedText(desEl);
                }
            }
        }
    }

}
