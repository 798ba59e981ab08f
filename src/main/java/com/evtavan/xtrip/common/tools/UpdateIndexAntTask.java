/*
 * Builds an update index XML file from Ant file sets. The execute method checks the required
 * settings, deletes any existing index file, then adds the optional setup file, each client JRE
 * file and each plugin file to an UpdateIndexFile. Plugins are sorted into common, server or
 * client sections by file name, and with compact set each plugin zip also gets one entry per zip
 * member. Checksums are computed only after every file has been added; then a random comment is
 * set and the index is saved, and any failure is logged and raised as a build error.
 */
package com.evtavan.xtrip.common.tools;

import com.evtavan.xtrip.common.update.UpdateEntry;
import com.evtavan.xtrip.common.update.UpdateFile;
import com.evtavan.xtrip.common.update.UpdateIndexFile;
import com.evtavan.xtrip.common.util.RandomUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.util.FileUtils;

public class UpdateIndexAntTask extends Task {

      private boolean verbose;
      /**
       * Only one plugins file set is kept, so a second nested element replaces the first.
       */
      private FileSet pluginsFileSet;
      private File indexFile;
      private File setupFile;
      private final List<FileSet> clientJRE = new ArrayList<>();
      private boolean compact;

      public void setVerbose(boolean value) {
            this.verbose = value;
      }

      public void addPluginsFileSet(FileSet set) {
            this.pluginsFileSet = set;
      }

      public void setIndexFile(File value) {
            this.indexFile = value;
      }

      public void setSetupFile(File value) {
            this.setupFile = value;
      }

      public void addClientJRE(FileSet set) {
            clientJRE.add(set);
      }

      public void setCompact(boolean compact) {
            this.compact = compact;
      }

      @Override
      public void execute() throws BuildException {
            if (pluginsFileSet == null) {
                  throw new BuildException("Plugins files set required");
            }
            if (indexFile == null) {
                  throw new BuildException("Index file attribute required");
            }
            if (indexFile.isDirectory()) {
                  throw new BuildException("Index file attribute has to be a file rather than a directory " + indexFile);
            }

            if (setupFile != null && !setupFile.isFile()) {
                  throw new BuildException("Setupe file not found " + setupFile);
            }

            // The old index is removed before anything is built, so a failure later in execute
            // leaves no index file at all.
            if (indexFile.exists()) {
                  indexFile.delete();
                  if (verbose) {
                        log("Existing index file was deleted: " + indexFile.getName());
                  }
            }

            try {
                  UpdateIndexFile updateIndexFile = new UpdateIndexFile();

                  if (setupFile != null) {
                        updateIndexFile.setSetupFile(new UpdateFile(setupFile));
                  }

                  for (File file : collectFiles(clientJRE)) {
                        UpdateFile pf = new UpdateFile(file);
                        updateIndexFile.getClientJRE().add(pf);
                        if (verbose) {
                              log("Including file " + pf.getName() + " to \"jre/client\" section");
                        }
                  }

                  for (File file : collectFiles(pluginsFileSet)) {
                        String name = file.getName();
                        UpdateFile pf = new UpdateFile(file);

                        // The tests run in this order, so a name containing both .common and
                        // .client goes to common. A name that matches none of them goes to no
                        // section, but is still passed to processZip when compact is on.
                        if (name.contains(".common")) {
                              updateIndexFile.getCommonPlugins().add(pf);
                              if (verbose) {
                                    log("Including file " + pf.getName() + " to \"common\" section");
                              }
                        } else if (name.contains(".server")) {
                              updateIndexFile.getServerPlugins().add(pf);
                              if (verbose) {
                                    log("Including file " + pf.getName() + " to \"server\" section");
                              }
                        } else if (name.contains(".client")) {
                              updateIndexFile.getClientPlugins().add(pf);
                              if (verbose) {
                                    log("Including file " + pf.getName() + " to \"client\" section");
                              }
                        }

                        if (compact) {
                              processZip(pf, file);
                        }
                  }

                  // Runs after every file and zip entry has been added, so the checksums cover the
                  // complete content.
                  updateIndexFile.updateCheckSums();
                  updateIndexFile.setComment(RandomUtil.getRandomString(RandomUtil.Chars.LATIN_ALPHA_UPPER, 3, 20));
                  updateIndexFile.saveToXml(indexFile);

            } catch (Exception e) {
                  // The cause is logged at error level here because the build exception thrown
                  // next carries no message or cause.
                  log(e, Project.MSG_ERR);
                  throw new BuildException();
            }
            log("Index file was generated to " + indexFile.getName());
      }

      /**
       * Skips any file whose name doesn't end in .zip. Each non-directory member is passed to
       * UpdateEntry with its open stream, which is closed as soon as the constructor returns;
       * directory members get a null stream.
       */
      private void processZip(UpdateFile pf, File file) throws Exception {
            if (!file.getName().endsWith(".zip")) {
                  return;
            }
            try (ZipFile zipFile = new ZipFile(file)) {
                  Enumeration<? extends ZipEntry> entries = zipFile.entries();
                  while (entries.hasMoreElements()) {
                        ZipEntry zipEntry = entries.nextElement();
                        if (!zipEntry.isDirectory()) {
                              try (InputStream in = zipFile.getInputStream(zipEntry)) {
                                    pf.getEntries().add(new UpdateEntry(pf, zipEntry, in));
                              }
                        } else {
                              pf.getEntries().add(new UpdateEntry(pf, zipEntry, null));
                        }
                  }
            }
      }

      /**
       * Used for the single plugins file set; each included relative path is resolved against the
       * set's base directory.
       */
      private Collection<File> collectFiles(FileSet fileSet) {
            List<File> result = new ArrayList<>();
            for (String file : fileSet.getDirectoryScanner(this.getProject()).getIncludedFiles()) {
                  result.add(FileUtils.getFileUtils().resolveFile(fileSet.getDir(this.getProject()), file));
            }
            return result;
      }

      /**
       * Does the same resolution over a list of file sets and keeps list order.
       */
      private Collection<File> collectFiles(List<FileSet> fileSetList) {
            List<File> result = new ArrayList<>();
            for (FileSet fileSet : fileSetList) {
                  for (String file : fileSet.getDirectoryScanner(this.getProject()).getIncludedFiles()) {
                        result.add(FileUtils.getFileUtils().resolveFile(fileSet.getDir(this.getProject()), file));
                  }
            }
            return result;
      }

}
