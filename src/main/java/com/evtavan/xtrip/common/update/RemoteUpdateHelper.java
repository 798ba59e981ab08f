/*
 * Compares the published update index with files on disk, so the updater knows what to download
 * and what to delete, and fills in sizes from local copies. findFile matches a local archive by
 * name and content checksum, and updateFileSizes uses it while also sizing each archive's unpacked
 * entries. collectModifiedFiles walks an unpacked plugin directory, adds changed or missing
 * entries to filesToAdd and stale files to filesToRemove, and lets processDirectory sweep up
 * unlisted leftovers. isInside keeps entry paths within their plugin directory. idModifiedJRE
 * reports whether the bundled JRE in use differs from the published one.
 */
package com.evtavan.xtrip.common.update;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.util.IoUtil;
import com.evtavan.xtrip.common.util.MiscUtil;
import com.evtavan.xtrip.common.util.TextUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.LoggerFactory;

public final class RemoteUpdateHelper {

    /**
     * Returns the first local file whose name matches via TextUtil.isSame and whose checksum
     * equals the remote one, or null. A name match with different content is skipped, not
     * returned. Any failure while checksumming is logged and also yields null, so callers cannot
     * tell "absent" from "unreadable".
     */
    public static File findFile(List<File> files, UpdateFile remoteFile) throws Exception {
        try {
            for (File file : files) {
                if (!TextUtil.isSame(remoteFile.getName(), file.getName())) {
                    continue;
                }
                if (MiscUtil.getCheckSum(IoUtil.file2url(file), true).equals(remoteFile.getCheckSum())) {
                    return file;
                }
            }
        }catch (Exception e){
            LoggerFactory.getLogger(RemoteUpdateHelper.class).error("unable to find local file corresponding to "+remoteFile.getName(), e);
        }
        return null;
    }

    public static void updateFileSizes(UpdateIndexFile updateFile, File localRepository) throws Exception {
        // The directory is listed once and the listing is shared by all three plugin groups.
        List<File> localFiles = Arrays.asList(localRepository.listFiles());
        updateFileSizes(updateFile.getCommonPlugins(), localRepository, localFiles);
        updateFileSizes(updateFile.getClientPlugins(), localRepository, localFiles);
        updateFileSizes(updateFile.getServerPlugins(), localRepository, localFiles);
    }

    private static void updateFileSizes(List<UpdateFile> filesMetadata, File localRepository, List<File> localFiles) throws Exception {
        for(UpdateFile fileMetadata:filesMetadata){
            if(fileMetadata.getEntries()!=null && !fileMetadata.getEntries().isEmpty()){
                // An archive named "foo.zip" is expected to be unpacked into the directory "foo"
                // beside it.
                File pluginDir = new File(localRepository, FilenameUtils.getBaseName(fileMetadata.getName()));
                for(UpdateEntry entry : fileMetadata.getEntries()){
                    File file = new File(pluginDir, entry.getName());
                    // Entries that resolve outside the plugin directory, or that are not on disk,
                    // keep the size they already had.
                    if(isInside(pluginDir, file) && file.exists()){
                        entry.setSize(file.length());
                    }
                }
            }
            File file = findFile(localFiles, fileMetadata);
            if(file==null){
                continue;
            }
            fileMetadata.setSize(file.length());
        }
    }

    private RemoteUpdateHelper() {
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. With base
     * "/repo/plugin", the entry "../other/x" becomes "/repo/other/x" and gives false. The appended
     * separator also rejects "/repo/plugin2/x", which a bare prefix test would accept.
     */
    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.equals(basePath) || path.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    public static void collectModifiedFiles(List<File> localFileList, UpdateFile remoteFile, List<UpdateItem> filesToAdd, List<File> filesToRemove) throws Exception {
        // The unpacked directory name is the archive's base name, as in updateFileSizes.
        String remoteDirectory = FilenameUtils.getBaseName(remoteFile.getName());
        for (File file : localFileList) {
            if (!TextUtil.isSame(remoteDirectory, file.getName())) {
                continue;
            }
            // A plain file occupies the directory's name, so the whole archive is scheduled for
            // download and nothing is compared.
            if (!file.isDirectory()) {
                for (UpdateEntry entry : remoteFile.getEntries()) {
                    filesToAdd.add(entry);
                }
                return;
            }
            // The directory is still wanted, so it is taken back out of the removal list if the
            // caller put it there.
            filesToRemove.remove(file);
            Collection<File> entryFiles = new ArrayList<File>();
            for (UpdateEntry entry : remoteFile.getEntries()) {
                File entryFile = new File(file, entry.getName());
                if (!isInside(file, entryFile)) {
                    continue;
                }
                // Every in-bounds entry is recorded, whatever its state, so processDirectory keeps
                // it instead of sweeping it away.
                entryFiles.add(entryFile);
                if (!entryFile.exists()) {
                    filesToAdd.add(entry);
                    continue;
                }
                if (entry.isDirectory()) {
                    // A plain file sitting where a directory entry belongs is deleted and the
                    // directory is recreated.
                    if (!entryFile.isDirectory()) {
                        filesToRemove.add(entryFile);
                        filesToAdd.add(entry);
                    }
                    continue;
                }
                // For a regular entry, only a checksum mismatch triggers replacement. Size and
                // date are not compared.
                if (!MiscUtil.getCheckSum(IoUtil.file2url(entryFile), true).equals(entry.getCheckSum())) {
                    filesToRemove.add(entryFile);
                    filesToAdd.add(entry);
                }
            }
            processDirectory(file, entryFiles, filesToRemove);
            return;
        }
        // With no matching local directory, every entry of the archive must be fetched.
        for (UpdateEntry entry : remoteFile.getEntries()) {
            filesToAdd.add(entry);
        }
    }

    /**
     * Recurses only into directories that are listed entries or contain listed entries. Other
     * directories are removed as a whole.
     */
    private static void processDirectory(File file, Collection<File> entryFiles, List<File> filesToRemove) {
        for (File item : file.listFiles()) {
            if (!entryFiles.contains(item) && !(item.isDirectory() && containsEntry(item, entryFiles))) {
                filesToRemove.add(item);
                continue;
            }
            if (item.isDirectory()) {
                processDirectory(item, entryFiles, filesToRemove);
            }
        }
    }

    /**
     * True when dir is an ancestor of any entry file, found by climbing each entry's parent chain.
     * The File.equals comparison works here because all paths are built from the same base.
     */
    private static boolean containsEntry(File dir, Collection<File> entryFiles) {
        for (File entryFile : entryFiles) {
            for (File parent = entryFile.getParentFile(); parent != null; parent = parent.getParentFile()) {
                if (parent.equals(dir)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only a JRE that runs from "jre" under the root folder counts. Otherwise the result is false.
     * The result is true when the remote index lists a client JRE and the local index lists none,
     * or when the checksums of the first listed JREs differ.
     */
    public static boolean idModifiedJRE(UpdateIndexFile remoteIndexFile, UpdateIndexFile localIndexFile) throws IOException {
        File home = new File(System.getProperty("java.home"));
        if (!new File(Environment.getRootFolder(), "jre").getCanonicalFile().equals(home.getCanonicalFile())) {
            return false;
        }
        if (remoteIndexFile.getClientJRE() == null || remoteIndexFile.getClientJRE().size() < 1) {
            return false;
        }
        if (localIndexFile.getClientJRE() == null || localIndexFile.getClientJRE().size() < 1) {
            return true;
        }
        if (!MiscUtil.equals(localIndexFile.getClientJRE().get(0).getCheckSum(), remoteIndexFile.getClientJRE().get(0).getCheckSum())) {
            return true;
        }
        return false;
    }
}
