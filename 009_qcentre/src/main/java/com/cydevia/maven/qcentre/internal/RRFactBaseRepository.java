/*
 * Stores and loads factbases as XML files in the reports repository, reaching every repository
 * call through the Maven session. Each public operation resolves the file location first through
 * the two getLocation overloads. A file is named xml/<id>[_<tag>].xml and is placed either under
 * the fixed /.reports/ root or under the reports folder of a project or group artifact. Storing
 * serializes the factbase to DOM and writes the bytes. Loading parses the file back in UTF-8,
 * deserializes it with the same serialization tool, and stamps it with the file's modification
 * time.
 */
package com.cydevia.maven.qcentre.internal;

import com.cydevia.core.util.xml.DOMHelper;
import com.cydevia.maven.builder.ReportsRepository;
import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.serialization.FactBaseSerializationTool;
import com.cydevia.qcentre.factbase.serialization.IFactBaseRepository;
import com.cydevia.subterra.base.location.ILocation;
import com.cydevia.subterra.base.location.Location;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.maven.execution.MavenSession;
import org.w3c.dom.Document;

public class RRFactBaseRepository implements IFactBaseRepository {
    /**
     * Passed to every ReportsRepository call, both to resolve an artifact's reports folder and to
     * read, write or check files.
     */
    private final MavenSession session;

    public RRFactBaseRepository(MavenSession session) {
        this.session = session;
    }

    /**
     * Maps the factbase to its RR location.
     * 
     * @param factBaseId
     *            factbase id
     * @param buildArtifactURI
     *            project or group id of the build artifact, may be empty
     * @param tag
     *            optional tag appended to the file name
     * @return the RR location of the factbase
     */
    private ILocation getLocation(String factBaseId, String buildArtifactURI,
            String tag) {
        // A blank tag such as "  " counts as no tag, so the name never ends in "_  ".
        if (tag != null && tag.trim().length() == 0) {
            tag = null;
        }
        // Id "metrics" with tag "r12" gives "xml/metrics_r12.xml", and with no tag gives
        // "xml/metrics.xml".
        String reportLocation = "xml/" + factBaseId
                + (tag != null ? "_" + tag : "") + ".xml";
        // A null or empty artifact URI puts the file under the shared root, for example
        // "/.reports/xml/metrics.xml".
        if (buildArtifactURI == null || buildArtifactURI.length() == 0) {
            return Location.getLocation("/.reports/" + reportLocation);
        } else {
            try {
                // The two elements of the returned id array are passed in order as the two ids of
                // the reports folder lookup.
                String[] artifactId = ReportsRepository.getArtifactIdForProjectOrGroupId(session, buildArtifactURI);
                ILocation baseLocation = ReportsRepository.getReportsFolderLocationObj(session, artifactId[0], artifactId[1], false);
                return baseLocation.append(reportLocation);
            } catch (IOException e) {
                // Resolution failures are rethrown unchecked because exists and
                // getLastModificationTime, which call this, declare no IOException.
                throw new RuntimeException(e.getLocalizedMessage(), e);
            }
        }
    }

    public boolean exists(String factBaseId, String buildArtifact, String tag,
            boolean snapshot) {
        if (snapshot) {
        	new RuntimeException("SNAPSHOT USED")
            .printStackTrace();
        	snapshot=false;
        }
        
        ILocation location = getLocation(factBaseId, buildArtifact, tag,
                snapshot);
        return ReportsRepository.exists(session, location);
    }

    public long getLastModificationTime(String factBaseId,
            String buildArtifact, String tag, boolean snapshot) {
    	if (snapshot) {
        	new RuntimeException("SNAPSHOT USED")
            .printStackTrace();
        	snapshot=false;
        }
        ILocation location = getLocation(factBaseId, buildArtifact, tag,
                snapshot);
        // The existence check lets a missing file yield 0 instead of asking the repository for the
        // time of a file that is not there.
        if (ReportsRepository.exists(session, location)) {
            return ReportsRepository.getLastModificationTime(session, location);
        }
        return 0;
    }

    public IFactBase loadFactBase(String factBaseId, String buildArtifact,
            String tag, boolean snapshot) throws IOException {
    	if (snapshot) {
        	new RuntimeException("SNAPSHOT USED")
            .printStackTrace();
        	snapshot=false;
        }
    	if (tag !=null) {
        	new RuntimeException("TAG USED")
            .printStackTrace();
        	tag=null;
        }
        ILocation location = getLocation(factBaseId, buildArtifact, tag,
                snapshot);
        // A missing file makes the method return null rather than throw, so callers must check the
        // result.
        if (ReportsRepository.exists(session, location)) {
            Document doc;
            try {
                InputStream in = ReportsRepository.readFile(session, location);
                doc = DOMHelper.parseDocument(in, "UTF-8");
            } catch (Exception e) {
                // Read and parse failures are wrapped with the file path so that the failing file
                // can be identified.
                throw new RuntimeException(
                        "Failed to read RR file: " + location.getLocationPath(),
                        e);
            }
            IFactBase factBase = FactBaseSerializationTool.getInstance().load(
                    doc);
            // The loaded factbase is stamped with the repository file's own modification time.
            factBase.setLastModificationTime(new Date(ReportsRepository
                    .getLastModificationTime(session, location)));
            return factBase;
        }
        return null;
    }

    /**
     * Resolves the location, using the "SNAPSHOT" tag instead of the given one for snapshots.
     */
    private ILocation getLocation(String factBaseId, String buildArtifact,
            String tag, boolean snapshot) {
        // A snapshot maps to the fixed tag "SNAPSHOT", for example "xml/metrics_SNAPSHOT.xml", and
        // any given tag is ignored.
        if (snapshot) {
            return getLocation(factBaseId, buildArtifact, "SNAPSHOT");
        }
        return getLocation(factBaseId, buildArtifact, tag);
    }

    public String[] getStoredTags(String factBaseId, String buildArtifact) {
        return null;
    }

    public void storeFactBase(IFactBase factBase, boolean appendTag, boolean makeSnapshot)
            throws IOException {
        if (makeSnapshot) {
        	new RuntimeException("MAKESNAPSHOT USED")
            .printStackTrace();
        	makeSnapshot=false;
        }	
    	if (appendTag) {
    		new RuntimeException("APPENDTAG USED")
            .printStackTrace();
        	appendTag=false;
        }	
        ILocation location = getLocation(factBase.getId(), factBase.getArtifactId(), appendTag ? factBase.getTag() : null);
        // The document is written to memory first, so a failure while writing it out happens
        // before anything reaches the repository, and the same bytes can be reused for each target
        // location.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document doc = FactBaseSerializationTool.getInstance().serialize(
                factBase);
        try {
            DOMHelper.writeDocument(doc, out);
            ReportsRepository.writeFile(session, location,
                    new ByteArrayInputStream(out.toByteArray()));
            if (makeSnapshot) {
                location = getLocation(factBase.getId(), factBase.getArtifactId(), "SNAPSHOT");
                ReportsRepository.writeFile(session, location,
                        new ByteArrayInputStream(out.toByteArray()));
            }

        } catch (Exception e) {
            // Any failure while writing or storing surfaces as a RuntimeException that wraps the
            // original cause.
            throw new RuntimeException(e);
        }
    }

}
