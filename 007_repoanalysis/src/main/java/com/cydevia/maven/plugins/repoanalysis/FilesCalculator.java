/*
 * Counts the files under an SVN location by walking its directories recursively at the location's
 * revision, skipping folders with certain names.
 */
package com.cydevia.maven.plugins.repoanalysis;

import com.cydevia.maven.builder.SVNClientHelper;
import com.cydevia.subterra.base.location.ILocation;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.io.SVNRepository;

public class FilesCalculator {

  /**
   * Matched against the entry name at every depth, so any folder called .cydevia, branches or tags
   * is skipped together with all its contents, not only at the top level.
   */
  private static Collection<String> IGNORED_FOLDERS = Arrays.asList(".cydevia", "branches", "tags");

  public FilesCalculator() {
  }

  /**
   * Every non-directory entry counts as one: a folder holding a.txt, src/ with two files and tags/
   * with five files gives 1 + 2 = 3.
   */
  public int getNumberOfFiles(SVNRepository repo, ILocation path) throws SVNException {
    int count = 0;

    String pathStr = SVNClientHelper.getPath(path);
    long revision = SVNClientHelper.getRevision(path);
    final Collection<?> dirEntries = repo.getDir(pathStr, revision, null, (Collection) null);
    for (Iterator<?> iter = dirEntries.iterator(); iter.hasNext();) {
      final SVNDirEntry dirEntry = (SVNDirEntry) iter.next();
      String folderName = dirEntry.getName();
      if (SVNNodeKind.DIR.equals(dirEntry.getKind())) {
        if (!IGNORED_FOLDERS.contains(folderName)) {
          count += getNumberOfFiles(repo, path.append(folderName));
        }
      } else {
        count++;
      }
    }
    return count;
  }
}
