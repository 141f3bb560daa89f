/*
 * Maps Maven artifacts to folders of a reports repository on the local file system and copies
 * generated reports there. Lookups read a properties file named by a session setting. It is loaded
 * once per MavenSession and kept in a weak map. Keys are a prefix such as type:, project_id:,
 * project:, rrMapping:, group_id: or artifact_id: followed by ids. deployReport finds the target
 * folder through rrMapping, copies the report's file or directory beneath the repository root, and
 * can add an entry to that folder's reports.xml index.
 */
package com.cydevia.maven.builder;

import com.cydevia.core.util.FileHelper;
import com.cydevia.subterra.base.location.ILocation;
import com.cydevia.subterra.base.location.Location;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.logging.Log;
import org.codehaus.plexus.util.FileUtils;
import org.codehaus.plexus.util.IOUtil;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.codehaus.plexus.util.xml.Xpp3DomBuilder;
import org.codehaus.plexus.util.xml.Xpp3DomWriter;

public class ReportsRepository {

	private ReportsRepository() {
	}

	/**
	 * Sessions are held weakly, so a session's loaded properties can be collected once nothing
	 * else refers to that session.
	 */
	private final static Map<MavenSession, Properties> calcSupportPropsMap = Collections
			.synchronizedMap(new WeakHashMap<MavenSession, Properties>());

	private static Properties getCalcSupportProps(MavenSession session) throws IOException {
		// A cached entry is returned as it is, so the file is read only on the first lookup for a
		// session, and later edits to it are not seen in that session.
		if (calcSupportPropsMap.containsKey(session)) {
			return calcSupportPropsMap.get(session);
		}
		// An unset setting gives a null path and the File constructor throws NullPointerException.
		// A missing file throws FileNotFoundException. In both cases nothing is cached.
		File calcSupportFile = new File(PropertyHelper.getProperty(session, "cydevia.build.calc.support.file"));
		Properties props = new Properties();
		InputStream is = new FileInputStream(calcSupportFile);
		try {
			props.load(is);
		} finally {
			IOUtil.close(is);
		}
		calcSupportPropsMap.put(session, props);
		return props;
	}
	
	/**
	 * These are the values of type:<groupId>:<artifactId> entries that mark an artifact as a
	 * project or as a project group.
	 */
	public static String TYPE_PROJECT = "project";
	public static String TYPE_PROJECT_GROUP = "group";
	
	public static String getArtifactType(MavenSession session, String groupId, String artifactId) throws IOException {
		Properties calcSupportProps = getCalcSupportProps(session);
		// For example, groupId org.x and artifactId app read the key type:org.x:app. An absent key
		// gives null, which matches neither type test below.
		return calcSupportProps.getProperty("type:" + groupId + ":" + artifactId);
	}
	
	public static boolean isProjectGroupArtifact(MavenSession session, String groupId, String artifactId) throws IOException {
		return TYPE_PROJECT_GROUP.equals(getArtifactType(session, groupId, artifactId));

	}
	
	public static boolean isProjectArtifact(MavenSession session, String groupId, String artifactId) throws IOException {
		return TYPE_PROJECT.equals(getArtifactType(session, groupId, artifactId));
	}
	
	public static boolean isArtificialArtifact(MavenSession session, String groupId, String artifactId) throws IOException {
		String type = getArtifactType(session, groupId, artifactId);
		return TYPE_PROJECT.equals(type) || TYPE_PROJECT_GROUP.equals(type);
	}

	public static String getGroupEntityURI(MavenSession session, String groupId, String artifactId) throws IOException {
		Properties calcSupportProps = getCalcSupportProps(session);
		return calcSupportProps.getProperty("group_entity_uri:" + groupId + ":" + artifactId);
	}

	/**
	 * The artifact's own project_id entry is tried first. Otherwise the "project:g:a" entry gives
	 * an owning "groupId:artifactId" selector, whose project_id is used. Without either, null.
	 */
	public static String getProjectId(MavenSession session, String groupId, String artifactId) throws IOException {
		String projectId = getProjectIdForArtifact(session, groupId, artifactId);
		if (projectId==null) {
			String selectorStr = getProjectArtifactSelector(session, groupId, artifactId);
			if (selectorStr!=null) {
				// Building the selector throws IllegalArgumentException if the project: entry does
				// not split into exactly two parts.
				BuildArtifactSelector selector = new BuildArtifactSelector(selectorStr);
				projectId = getProjectIdForArtifact(session, selector.getGroupId(), selector.getArtifactId());
			}
		}
		System.out.println("Project id for artifact "+groupId+":"+artifactId+" is "+projectId);
		return projectId;
	}
	
	private static String getProjectIdForArtifact(MavenSession session, String groupId, String artifactId) throws IOException {
		Properties calcSupportProps = getCalcSupportProps(session);
		return calcSupportProps.getProperty("project_id:" + groupId + ":" + artifactId);
	}
	
	public static String[] getArtifactIdForProjectOrGroupId(MavenSession session, String projectOrGroupId) throws IOException {
		Properties calcSupportProps = getCalcSupportProps(session);
		// The two lookups are independent, so either element of the pair may be null while the
		// other is set. Index 0 is the groupId and index 1 the artifactId.
		String groupId = calcSupportProps.getProperty("group_id:" + projectOrGroupId);
		String artifactId = calcSupportProps.getProperty("artifact_id:" + projectOrGroupId);
		return new String[] {groupId, artifactId};
	}
	
	public static String getReportsFolderLocation(MavenSession session, String groupId, String artifactId, boolean isProjectReport) throws IOException {
		Properties calcSupportProps = getCalcSupportProps(session);
		String keySuffix = groupId+":"+artifactId;
		// Project reports are filed under the owning project's folder. If project:org.x:app holds
		// org.x:parent, the key becomes rrMapping:org.x:parent. If that entry is missing, the key
		// becomes rrMapping:null.
		if (isProjectReport) {
			keySuffix = getProjectArtifactSelector(session, groupId, artifactId);
		}
		String key = "rrMapping:"+keySuffix;
		return calcSupportProps.getProperty(key);
	}
	
	private static String getProjectArtifactSelector(MavenSession session, String groupId, String artifactId) throws IOException {
		Properties calcSupportProps = getCalcSupportProps(session);
		String keySuffix = groupId+":"+artifactId;
		return calcSupportProps.getProperty("project:" + keySuffix);
	}
	
	public static ILocation getReportsFolderLocationObj(MavenSession session, String groupId, String artifactId, boolean isProjectReport) throws IOException {
		return Location.getLocation(getReportsFolderLocation(session, groupId, artifactId, isProjectReport));
	}
	
	public static String getReportsFolderLocation(MavenSession session, IReport report) throws IOException {
		return getReportsFolderLocation(session, report.getGroupId(), report.getArtifactId(), report.isProjectReport());
	}
	
	private static File getRootRRFolder(MavenSession session) {
		return new File(PropertyHelper.getProperty(session, "cydevia.reports.repository"));
	}
	
	public static File getRRFolder(MavenSession session, String loc) {
		return getLocalFile(session, loc);
	}

    public static File getLocalFile(MavenSession session, String loc) {
		// A location such as reports/app becomes reports\app on Windows, joined to the root
		// folder. An unset root setting makes the File constructor throw NullPointerException.
		return new File(getRootRRFolder(session), loc.replace('/', File.separatorChar));
    }
    
    public static File getLocalFile(MavenSession session, ILocation loc) {
		return getLocalFile(session, loc.getLocationPath());
    }

	public static boolean exists(MavenSession session, ILocation loc) {
		return getRRFolder(session, loc.getLocationPath()).exists();
	}

	public static long getLastModificationTime(MavenSession session, ILocation loc) {
		return getRRFolder(session, loc.getLocationPath()).lastModified();
	}

	public static InputStream readFile(MavenSession session, ILocation loc) throws IOException {
		File file = getRRFolder(session, loc.getLocationPath());
		return new FileInputStream(file);
	}

	public static void writeFile(MavenSession session, ILocation loc, InputStream is) throws IOException {
		File file = getLocalFile(session, loc);
		// Missing parent folders are created before the stream is copied.
		file.getParentFile().mkdirs();
		FileHelper.copyStreamToFile(is, file);
	}
	
	private static class BuildArtifactSelector {
		private String groupId;
		private String artifactId;
		
		public BuildArtifactSelector(String selector) {
			// split drops trailing empty parts, so org.x:app gives org.x and app. But app, a: and
			// a:b:c all throw.
			String[] parts = selector.split(":");
			if(parts.length!=2) throw new IllegalArgumentException("invalid selector: "+selector);
			this.groupId = parts[0];
			this.artifactId = parts[1];
		}
		
		public String getGroupId() {
			return groupId;
		}
		
		public String getArtifactId() {
			return artifactId;
		}
		
	}

	/**
	 * Describes one report to deploy. The artifact coordinates pick the repository folder,
	 * getSourceFolder is the file or directory copied, getTargetName is its name there, and the
	 * id, name and description go into reports.xml.
	 */
	public static interface IReport {
		
		public boolean isProjectReport();

		public String getGroupId();

		public String getArtifactId();

		public String getId();

		public String getName();

		public String getDescription();

		public File getSourceFolder();

		public String getTargetName();

	}

	private static void registerReport(MavenSession session, IReport report, String reportsFolderLocation) throws Exception {
		// The index sits in the artifact's reports folder, next to the report folders deployed
		// into it.
		File reportsXML = new File(getRRFolder(session, reportsFolderLocation), "reports.xml");
		Xpp3Dom xml;
		if(!reportsXML.exists()) {
			xml = new Xpp3Dom("reports");
		} else {
			xml = Xpp3DomBuilder.build(new InputStreamReader(new FileInputStream(reportsXML), "UTF-8"));
		}
		// The link starts with the last name of the reports folder. For a folder ending in app and
		// target name overview, the link is app/overview.
		String link = reportsXML.getParentFile().getName()+"/"+report.getTargetName();
		// remove obsolete entries
		for(int i=0; i<xml.getChildCount(); ) {
			Xpp3Dom reportElem = xml.getChild(i);
			// An entry that matches either the id or the link is dropped, so deploying again
			// replaces an entry rather than adding a duplicate. The index only advances when
			// nothing is removed, because removeChild shifts the later children down.
			if(report.getId().equals(reportElem.getAttribute("id")) || link.equals(reportElem.getAttribute("link"))) {
				xml.removeChild(i);
			} else {
				i++;
			}
		}
		// add new entry
		Xpp3Dom newReportElem = new Xpp3Dom("report");
		newReportElem.setAttribute("id", report.getId());
		newReportElem.setAttribute("name", report.getName());
		newReportElem.setAttribute("link", link);
		// A null description leaves out the desc attribute instead of writing an empty one.
		if(report.getDescription()!=null) newReportElem.setAttribute("desc", report.getDescription());
		xml.addChild(newReportElem);
		// write registry file
		Writer w = new OutputStreamWriter(new FileOutputStream(reportsXML), "UTF-8");
		try {
			// The whole index is rewritten from the in-memory tree, so entries for other reports
			// are kept.
			Xpp3DomWriter.write(w, xml);
		} finally {
			IOUtil.close(w);
		}
	}
	
	public static void deployReport(MavenSession session, Log log, IReport report, boolean withRegistration) throws Exception {
		if(log.isDebugEnabled()) log.debug("deployReport: report.id="+report.getId()+", report.name="+report.getName()+", report.description="+report.getDescription()+", report.groupId="+report.getGroupId()+", report.artifactId="+report.getArtifactId()+", report.sourceFolder="+report.getSourceFolder()+", report.targetName="+report.getTargetName()+", report.projectReport="+report.isProjectReport()+", withRegistration="+withRegistration);
		// A null mapping means the artifact has no rrMapping entry. The report is then skipped
		// without error, and this shows only at debug level.
		String reportsFolderLocation = getReportsFolderLocation(session, report);
		if(reportsFolderLocation==null) {
			if(log.isDebugEnabled()) log.debug("Unknown artifact: "+report.getGroupId()+":"+report.getArtifactId());
			return;
		}
		// For example, folder location reports/app and target name overview give
		// reports/app/overview.
		String reportFolderLocation = reportsFolderLocation+"/"+report.getTargetName();
		if(log.isInfoEnabled()) log.info("Deploying generated report from "+report.getSourceFolder()+" into RR as "+reportFolderLocation+"::"+getRRFolder(session, reportFolderLocation));
		// A directory source has its whole tree copied into the target folder and merged with what
		// is already there. A single file is copied to the target path itself, so it takes the
		// target name.
		if(report.getSourceFolder().isDirectory()) {
			FileUtils.copyDirectoryStructure(report.getSourceFolder(), getRRFolder(session, reportFolderLocation));
		} else {
			FileUtils.copyFile(report.getSourceFolder(), getRRFolder(session, reportFolderLocation));
		}
		if(withRegistration) {
			if(log.isInfoEnabled()) log.info("Registering report with id "+report.getId()+" (named "+report.getName()+") located in "+reportFolderLocation);
			// Registration runs only after the copy, so a failed copy leaves the index unchanged.
			registerReport(session, report, reportsFolderLocation);
		}
	}
	
	public static void copyToLocalFile(MavenSession session, String loc, File destFile) throws IOException {
		// Copies a repository location, whether a file or a whole directory tree, to a local path.
		copyToLocalFile(getRRFolder(session, loc), destFile);
	}
	
	private static void copyToLocalFile(File srcFile, File destFile) throws IOException {
	
		if (srcFile == null) {
			throw new IllegalArgumentException("srcFile is null");
		}
	
		if (srcFile.isDirectory()) {
			// Directories are copied recursively, one child at a time, and each destination
			// directory is created first. listFiles returns null on an I/O error, and the copied
			// directory then stays empty.
			destFile.mkdirs();
			File files[] = srcFile.listFiles();
	
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					File subSrcFile = files[i];
					copyToLocalFile(subSrcFile, new File(destFile, subSrcFile.getName()));
				}
			}
		} else {
			FileUtils.copyFile(srcFile, destFile);
		}
		// keep the source modification time on the copy
		destFile.setLastModified(srcFile.lastModified());
	}

}
