/*
 * Checks how RemoteUpdateHelper.collectModifiedFiles compares an installed plugin folder with a
 * plugin entry from a remote index. The server side is a client zip indexed with the shared
 * helpers. The installed side holds one file equal to its zip entry, one with different content,
 * and one that is not in the zip.
 */
package com.evtavan.xtrip.common.update;

import com.evtavan.xtrip.common.tools.UpdateIndexAntTaskTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;

public class RemoteUpdateHelperTest {

    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void collectsChangedAndRemovedFilesOfInstalledPlugin() throws Exception {
        File server = tmp.newFolder("server");
        UpdateIndexAntTaskTest.zip(new File(server, "app.client.zip"), "same.txt", "same", "changed.txt", "new", "added.txt", "added");
        UpdateIndexAntTaskTest.writeIndex(server, new File(server, "index.xml"));
        UpdateIndexFile remote = new UpdateIndexFile();
        remote.readFromXml(new File(server, "index.xml").toURI().toURL());
        File installed = tmp.newFolder("client", "app.client");
        for (String[] file : new String[][] {{"same.txt", "same"}, {"changed.txt", "old"}, {"stale.txt", "stale"}}) {
            Files.write(new File(installed, file[0]).toPath(), file[1].getBytes(StandardCharsets.UTF_8));
        }

        List<UpdateItem> toAdd = new ArrayList<>();
        List<File> toRemove = new ArrayList<>();
        // The list passed in is the content of the client folder, which here is only the
        // app.client folder.
        RemoteUpdateHelper.collectModifiedFiles(Arrays.asList(installed.getParentFile().listFiles()),
                remote.getClientPlugins().get(0), toAdd, toRemove);
        Set<String> added = new HashSet<>();
        for (UpdateItem item : toAdd) {
            added.add(item.getName());
        }
        // Changed and new entries are to be fetched. The changed file and the file absent from the
        // zip are both to be removed, and same.txt is in neither list.
        assertEquals(new HashSet<>(Arrays.asList("changed.txt", "added.txt")), added);
        assertEquals(new HashSet<>(Arrays.asList(new File(installed, "changed.txt"), new File(installed, "stale.txt"))),
                new HashSet<>(toRemove));
    }
}
