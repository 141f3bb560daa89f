/*
 * Stores report files and DOM documents in the reports repository and reads them back, using the
 * Maven session to reach ReportsRepository. A stored report lives at a location made by appending
 * a report id to a path; the writers join the two only at the InputStream level, so file trees map
 * to nested locations. getReport parses stored bytes as UTF-8 XML and returns null when nothing is
 * stored. getGroupEntityForFactbaseArtifactId resolves an artifact id to its project or project
 * group through the client.
 */
package com.cydevia.maven.qcentre.util;

import com.cydevia.core.util.xml.DOMHelper;
import com.cydevia.maven.builder.ReportsRepository;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.subterra.base.location.ILocation;
import com.cydevia.subterra.base.location.Location;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.rpc.ServiceException;
import javax.xml.transform.TransformerException;

import org.apache.maven.execution.MavenSession;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ReportUtils {

	private ReportUtils() {
	}
	
	/**
	 * A missing local directory is skipped silently. Only files accepted by the filter are stored,
	 * each under path plus file name. Subdirectories are found with a separate directory-only
	 * listing so the filter cannot hide them, and each extends the path by its directory name.
	 */
	public static void setReports(MavenSession session, ILocation path, File localDir, boolean recurse, FileFilter filter) throws Exception {
		if (!localDir.exists()) { 
			return;
		}
		File[] files = localDir.listFiles(filter);
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			if (file.isFile()) {
				setReport(session, file, path, Location.getLocation(file.getName()));	
			}
		}
		if (recurse) {
			File[] subdirs = localDir.listFiles(new FileFilter() {
				@Override
				public boolean accept(File file) {
					return file.isDirectory();
				}				
			});
			for (int i = 0; i < subdirs.length; i++) {
				File subdir = subdirs[i];
				setReports(session, path.append(subdir.getName()), subdir, recurse, filter);
			}
		}
		
	}
	
	
	/**
	 * A directory becomes nested locations: a file "b.xml" in directory "a" given location L is
	 * stored at L/b.xml, and deeper directories repeat this. Unlike setReports, no filter applies
	 * and every file is written.
	 */
	public static void setReport(MavenSession session, File file, ILocation location) throws ReportsException, FileNotFoundException {
		if (!file.exists()) {
			throw new FileNotFoundException(file.getAbsolutePath());
		}
		if (file.isFile()) {
			setReport(session, new FileInputStream(file), location);
		} else {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				File subfile = files[i];
				ILocation subreportId = location.append(subfile.getName());
				setReport(session, subfile, subreportId);
			}
		}
	}
	
	/**
	 * Same traversal as the previous overload, but only reportId grows while path stays fixed; the
	 * two are joined when the stream is written.
	 */
	public static void setReport(MavenSession session, File file, ILocation path, ILocation reportId) throws ReportsException, FileNotFoundException {
		if (!file.exists()) {
			throw new FileNotFoundException(file.getAbsolutePath());
		}
		if (file.isFile()) {
			setReport(session, new FileInputStream(file), path, reportId);
		} else {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				File subfile = files[i];
				ILocation subreportId = reportId.append(subfile.getName());
				setReport(session, subfile, path, subreportId);
			}
		}
		
	}
	
	public static void setReport(MavenSession session, InputStream is, ILocation path, ILocation reportId) throws ReportsException {
		setReport(session, is, path.append(reportId));
	}
	
	public static void setReport(MavenSession session, InputStream is, ILocation location) throws ReportsException {
		try {
			ReportsRepository.writeFile(session, location, is);
		} catch (IOException e) {
			throw new ReportsException(e);
		}		
	}
	
	/**
	 * The document is serialized fully into memory first, so a serialization error is thrown
	 * before anything reaches the repository.
	 */
	public static void setReport(MavenSession session, Document report, ILocation path, ILocation reportId) throws ReportsException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			DOMHelper.writeDocument(report, baos);
		} catch (IOException e) {
			throw new ReportsException(e);
		} catch (TransformerException e) {
			throw new ReportsException(e);
		}
		InputStream is = new ByteArrayInputStream(baos.toByteArray());
		setReport(session, is, path, reportId);
	}	
	
	public static Document getReport(MavenSession session, ILocation path, String reportId) throws ReportsException {
		return getReport(session, path, Location.getLocation(reportId));
	}
	
	/**
	 * Returns null when nothing is stored at path plus reportId. Read and parse failures are
	 * thrown as ReportParseException naming both parts of the location.
	 */
	public static Document getReport(MavenSession session, ILocation path, ILocation reportId) throws ReportsException {
		ILocation reportLocation = path.append(reportId);
		if (!ReportsRepository.exists(session, reportLocation)) {
			return null;
		}
		try {
			return DOMHelper.parseDocument(ReportsRepository.readFile(session, reportLocation), "UTF-8");
		} catch (IOException e) {
			throw new ReportParseException(path, reportId, e);
		} catch (ParserConfigurationException e) {
			throw new ReportParseException(path, reportId, e);
		} catch (SAXException e) {
			throw new ReportParseException(path, reportId, e);
		}
	}
	
	/**
	 * Returns null when nothing is stored; otherwise the repository's modification time is passed
	 * to Date as milliseconds.
	 */
	public static Date getTimestamp(MavenSession session, ILocation path, ILocation reportId) throws ReportsException {
		if (!ReportsRepository.exists(session, path.append(reportId))) {
			return null;
		}
		return new Date(ReportsRepository.getLastModificationTime(session, path.append(reportId)));
	}

	/**
	 * Resolves the artifact id to a pair whose first two elements feed the type and URI lookups. A
	 * type that is neither project nor project group gives null, as does the service when it finds
	 * nothing.
	 */
	public static Object getGroupEntityForFactbaseArtifactId(WSClientHelper.IWSClient client, MavenSession session, String fbArtifactId) throws IOException, ServiceException {
		// check if factbase id is project or project group id
		String[] id = ReportsRepository.getArtifactIdForProjectOrGroupId(session, fbArtifactId);
		final String type = ReportsRepository.getArtifactType(session, id[0], id[1]);
		final String uri = ReportsRepository.getGroupEntityURI(session, id[0], id[1]);
		if (ReportsRepository.TYPE_PROJECT.equals(type)) {
			// project
			return client.getProjectService().getProjectByURI(uri);
		} else if (ReportsRepository.TYPE_PROJECT_GROUP.equals(type)) {
			// project group
			return client.getProjectService().getProjectGroup(uri);
		}
		return null;
	}

	
}
