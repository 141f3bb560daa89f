/*
 * Exercises the stores that keep fact bases, collections, report resources and report files in a
 * reports repository folder under a temporary folder. One session over that folder is built once
 * before all tests and shared by them. Each test writes through one API, then checks the files
 * under the folder and what the reading API returns. Missing entries are expected to read back as
 * null or 0, and bad input is expected to throw.
 */
package com.cydevia.maven.qcentre;

import static org.junit.Assert.*;

import com.cydevia.alm.ws.client.types.projects.Project;
import com.cydevia.alm.ws.client.types.projects.ProjectGroup;
import com.cydevia.alm.ws.client.types.projects.User;
import com.cydevia.core.util.xml.DOMHelper;
import com.cydevia.maven.builder.MavenRun;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.qcentre.collectionstore.CollectionValue;
import com.cydevia.maven.qcentre.collectionstore.CollectionsStore;
import com.cydevia.maven.qcentre.collectionstore.ICollectionValue;
import com.cydevia.maven.qcentre.factbase.serializers.WSTypesSerializer;
import com.cydevia.maven.qcentre.internal.RRFactBaseRepository;
import com.cydevia.maven.qcentre.report.scoreboard.CopyResource;
import com.cydevia.maven.qcentre.util.ReportParseException;
import com.cydevia.maven.qcentre.util.ReportUtils;
import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.IValueFactElement;
import com.cydevia.qcentre.factbase.assemble.FactBaseFactory;
import com.cydevia.qcentre.factbase.serialization.FactBaseRepository;
import com.cydevia.subterra.base.SubterraURI;
import com.cydevia.subterra.base.location.ILocation;
import com.cydevia.subterra.base.location.Location;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.maven.execution.MavenSession;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * What 009 keeps in the reports repository: fact bases, collections and reports.
 */
public class RepositoryStoresTest {

	/**
	 * The class rule deletes the temporary folder only after all tests, so files written by one
	 * test are still there for later ones.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File rr;

	private static MavenSession session;

	/**
	 * Runs before any test, so rr and session are set when each test starts.
	 */
	@BeforeClass
	public static void createSession() throws IOException {
		rr = tmp.newFolder("rr");
		session = MavenRun.exampleServerSession(rr);
	}

	/**
	 * Parent folders are created first so that nested paths such as sub/b.xml can be written;
	 * FileWriter uses the platform's default charset.
	 */
	private static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
	}

	@Test
	public void factBaseIsStoredAtItsMappedPathAndLoadedAgain() throws Exception {
		// Both init calls come before the factory is used; the file check below shows the store
		// then writes into rr.
		FactBaseRepository.init(null);
		QCentreStartup.init(session);
		FactBaseFactory factory = FactBaseFactory.getInstance();
		IFactBase fb = factory.createFactBase("repo-analysis", "P1", "2024-05-02");
		// NOF sits under the root and MAD/target under NOF, so the stored file holds a nested
		// fact, with an Integer in one fact and a User in the other.
		IValueFactElement nof = factory.createValueFactElement("NOF", "repo-statistics", "NOF", fb.getTag(), fb.getRootElement());
		nof.setValue(new Integer(2));
		IValueFactElement mad = factory.createValueFactElement("MAD/target", "repo-statistics", "MAD", fb.getTag(), nof);
		mad.setValue(new User("subterra:data-service:objects:{User}alice", "Alice", false));
		FactBaseRepository.getFactBaseRepository().storeFactBase(fb, false, false);

		// The stored file lies under the group and project folders, Groups/G1/P1, in rr.
		File file = new File(rr, "Groups/G1/P1/reports/xml/repo-analysis.xml");
		assertTrue(file.isFile());
		RRFactBaseRepository repository = new RRFactBaseRepository(session);
		assertTrue(repository.exists("repo-analysis", "P1", null, false));
		IFactBase loaded = repository.loadFactBase("repo-analysis", "P1", null, false);
		assertEquals("2024-05-02", loaded.getTag());
		assertEquals(new Integer(2), ((IValueFactElement) loaded.findElement("NOF")).getValue());
		Object user = ((IValueFactElement) loaded.findElement("MAD/target")).getValue();
		// The loaded User serializes to its object id with the prefix left off.
		assertEquals("{User}alice", new WSTypesSerializer().serialize(user));
		// The reported modification time is the stored file's own timestamp.
		assertEquals(file.lastModified(), repository.getLastModificationTime("repo-analysis", "P1", null, false));

		// A fact base that was never stored loads as null and reports time 0.
		assertNull(repository.loadFactBase("repo-trend", "P1", null, false));
		assertEquals(0, repository.getLastModificationTime("repo-trend", "P1", null, false));
	}

	@Test
	public void factBaseArtifactIdsLeadToTheirProjectOrGroup() throws Exception {
		WSClientHelper.IWSClient client = WSClientHelper.createWSClient(session, true);
		// An artifact id maps to either a Project or a ProjectGroup, so the cast depends on the
		// id; an unmapped id gives null.
		assertEquals("P1", ((Project) ReportUtils.getGroupEntityForFactbaseArtifactId(client, session, "P1")).getId());
		assertEquals("Group 1", ((ProjectGroup) ReportUtils.getGroupEntityForFactbaseArtifactId(client, session, "G1")).getName());
		assertNull(ReportUtils.getGroupEntityForFactbaseArtifactId(client, session, "unmapped"));
	}

	@Test
	public void collectionIsStoredAndReadAgain() throws Exception {
		// This location names the repository 'default'; the file check below finds it under
		// rr/default, with the collection stored as type-name.xml under .reports/xml/collections.
		ILocation repoPath = Location.getLocation("default", "/Groups/G1/P1", null);
		String uri = "subterra:data-service:objects:P1/{WorkItem}P1-1";
		CollectionsStore.getInstance().store(session, new CollectionValue("WorkItem", "traced",
				Arrays.asList(SubterraURI.getSubterraURI(uri)), DOMHelper.parseElement("<links role=\"parent\"/>")), repoPath);
		assertTrue(new File(rr, "default/Groups/G1/P1/.reports/xml/collections/WorkItem-traced.xml").isFile());

		// read fills the caller's list and returns a value that holds that very list; the extra
		// element comes back with its attribute.
		ArrayList read = new ArrayList();
		ICollectionValue value = CollectionsStore.getInstance().read(session, "WorkItem", "traced", repoPath, read);
		assertSame(read, value.getCollection());
		assertEquals("parent", value.getExtraData().getAttribute("role"));
		assertEquals(uri, read.get(0).toString());
		// A collection name that was never stored reads as null.
		assertNull(CollectionsStore.getInstance().read(session, "WorkItem", "missing", repoPath, read));
		try {
			// Items must be SubterraURI objects, so a plain string fails with ClassCastException
			// while storing.
			CollectionsStore.getInstance().store(session, new CollectionValue("WorkItem", "bad", Arrays.asList("P1-1"), null), repoPath);
			fail();
		} catch (ClassCastException e) {
			// an item that is no URI
		}
	}

	@Test
	public void reportResourcesAreCopiedIntoTheirFolders() throws Exception {
		// CopyResource loaded anew, where each resource holds its own classpath name.
		ClassLoader loader = new URLClassLoader(new URL[] { CopyResource.class.getProtectionDomain().getCodeSource().getLocation() }, null) {
			// With a null parent, classes load only from CopyResource's code source, so the
			// reloaded class asks this override for every resource; getBytes uses the default
			// charset.
			public InputStream getResourceAsStream(String name) {
				return new ByteArrayInputStream(name.getBytes());
			}
		};
		File out = tmp.newFolder("resources");
		// The static copy(File) is called by reflection because the reloaded class is not the
		// CopyResource the test was compiled against.
		loader.loadClass(CopyResource.class.getName()).getMethod("copy", File.class).invoke(null, out);
		// The css is read from cydevia/ria and the help image from the scoreboard control package,
		// yet both land under short paths in out.
		assertEquals("cydevia/ria/css/processaudit.css", new String(Files.readAllBytes(new File(out, "css/processaudit.css").toPath())));
		assertEquals("com/cydevia/maven/qcentre/report/scoreboard/control/help.gif",
				new String(Files.readAllBytes(new File(out, "images/control/help.gif").toPath())));
		// The chart and script files are only checked to exist.
		assertTrue(new File(out, "Charts/FC_2_3_Radar.swf").isFile());
		assertTrue(new File(out, "js/toggle.js").isFile());
	}

	@Test
	public void reportsMirrorTheLocalTree() throws Exception {
		// The local tree holds three XML files (one nested, one malformed) and a text file the
		// filter will skip.
		File local = tmp.newFolder("local");
		write(new File(local, "a.xml"), "<a/>");
		write(new File(local, "sub/b.xml"), "<b/>");
		write(new File(local, "c.txt"), "c");
		write(new File(local, "bad.xml"), "<bad");
		ILocation path = Location.getLocation("Groups/G1/reports");
		// The filter admits names ending in .xml; the checks show sub/b.xml still arrives and
		// c.txt does not.
		ReportUtils.setReports(session, path, local, true, new FileFilter() {
			public boolean accept(File file) {
				return file.getName().endsWith(".xml");
			}
		});
		// A second call with a missing local folder and no filter leaves the copied reports in
		// place, as the reads below show.
		ReportUtils.setReports(session, path, new File(local, "missing"), true, null);

		assertFalse(new File(rr, "Groups/G1/reports/c.txt").exists());
		assertEquals("b", ReportUtils.getReport(session, path, "sub/b.xml").getDocumentElement().getTagName());
		// The timestamp of a report is the modification time of its copied file.
		assertEquals(new File(rr, "Groups/G1/reports/a.xml").lastModified(),
				ReportUtils.getTimestamp(session, path, Location.getLocation("a.xml")).getTime());
		// A report that was not copied reads as null and has no timestamp.
		assertNull(ReportUtils.getReport(session, path, "c.txt"));
		assertNull(ReportUtils.getTimestamp(session, path, Location.getLocation("c.txt")));
		try {
			// bad.xml was copied because its name passes the filter, but parsing it throws
			// ReportParseException.
			ReportUtils.getReport(session, path, "bad.xml");
			fail();
		} catch (ReportParseException e) {
			// malformed XML
		}
	}
}
