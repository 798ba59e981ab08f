/*
 * Checks that the update index Ant task writes an XML index that UpdateIndexFile can read back.
 * Two static helpers are shared with other tests: writeIndex runs the task in compact mode over
 * every file of a folder, and zip builds an archive from alternating name and content strings. The
 * test adds jars and a zip whose names carry a common, server or client part, plus a text file
 * with none. It then checks the grouping, the checksums and per-entry data, and the group
 * checksums that are read back.
 */
package com.evtavan.xtrip.common.tools;

import com.evtavan.xtrip.common.update.UpdateEntry;
import com.evtavan.xtrip.common.update.UpdateFile;
import com.evtavan.xtrip.common.update.UpdateIndexFile;
import com.evtavan.xtrip.common.util.MiscUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UpdateIndexAntTaskTest {

    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    /** Runs the task over a folder, as the Ant element updateindex with compact="true". */
    public static void writeIndex(File plugins, File indexFile) {
        Project project = new Project();
        project.init();
        UpdateIndexAntTask task = new UpdateIndexAntTask();
        task.setProject(project);
        task.setIndexFile(indexFile);
        task.setCompact(true);
        FileSet files = new FileSet();
        files.setDir(plugins);
        task.addPluginsFileSet(files);
        task.execute();
    }

    /** Writes a zip of name/content pairs; a name ending in "/" is a folder. */
    public static void zip(File file, String... entries) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // Entries come in name and content pairs, so i steps by two; with an odd count the
            // last name has no content and entries[i + 1] throws.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                // A folder entry is given the empty string, so no bytes are written under it.
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    @Test
    public void writesIndexThatUpdateIndexFileReadsBack() throws Exception {
        File plugins = tmp.newFolder("plugins");
        Files.write(new File(plugins, "a.common.jar").toPath(), "common".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(plugins, "b.server.jar").toPath(), "server".getBytes(StandardCharsets.UTF_8));
        // notes.txt has no section part in its name, and the total of three checked below shows it
        // ends up in no group.
        Files.write(new File(plugins, "notes.txt").toPath(), "no section".getBytes(StandardCharsets.UTF_8));
        zip(new File(plugins, "c.client.zip"), "classes/", "", "plugin.xml", "<plugin/>");
        File indexFile = new File(tmp.getRoot(), "index.xml");
        writeIndex(plugins, indexFile);

        UpdateIndexFile index = new UpdateIndexFile();
        assertTrue(index.readFromXml(indexFile.toURI().toURL()));
        assertEquals("a.common.jar", index.getCommonPlugins().get(0).getName());
        assertEquals(MiscUtil.getCheckSum("server".getBytes(StandardCharsets.UTF_8)), index.getServerPlugins().get(0).getCheckSum());
        UpdateFile client = index.getClientPlugins().get(0);
        List<String> entries = new ArrayList<>();
        for (UpdateEntry entry : client.getEntries()) {
            entries.add(entry.getName() + " " + entry.getCheckSum() + " " + entry.getSize());
        }
        // The folder entry has no checksum and size 0, while plugin.xml has the checksum of its
        // bytes and size 9, the UTF-8 length of "<plugin/>".
        assertEquals(Arrays.asList("classes/ null 0",
                "plugin.xml " + MiscUtil.getCheckSum("<plugin/>".getBytes(StandardCharsets.UTF_8)) + " 9"), entries);
        assertEquals(3, index.getCommonPlugins().size() + index.getServerPlugins().size() + index.getClientPlugins().size());
        // the stored group checksums are those of the files read back
        List<String> stored = Arrays.asList(index.getCheckSumCommonPlugins(), index.getCheckSumServerPlugins(),
                index.getCheckSumClientPlugins(), index.getCheckSum());
        // Recomputing the checksums from the loaded entries must give back exactly the values
        // stored in the file.
        index.updateCheckSums();
        assertEquals(stored, Arrays.asList(index.getCheckSumCommonPlugins(), index.getCheckSumServerPlugins(),
                index.getCheckSumClientPlugins(), index.getCheckSum()));

        // A read that fails returns false and leaves the index empty with no overall checksum,
        // even though it held data before.
        assertFalse(index.readFromXml(new File(tmp.getRoot(), "missing.xml").toURI().toURL()));
        assertTrue(index.getCommonPlugins().isEmpty() && index.getClientPlugins().isEmpty());
        assertNull(index.getCheckSum());
    }
}
