/*
 * Runs as an Ant task that reads code-gen XML descriptor files, collects the metadata, library and
 * generator declarations they list, and runs the Swagger code generator once for each selected
 * library. The execute method fills a CodeGenSettings from every file in the code-gen file sets
 * and gathers the libraries named by the configured generators. It orders those libraries so each
 * comes after the libraries it requires, then calls generate for each one. CodeGenSettings owns
 * the shared registries and the id-to-file maps: its add method fills them and its lookup methods
 * read them. LibFile and GenSource are immutable pairs stored in those maps.
 */
package com.evtavan.xtrip.common.tools;

import com.evtavan.xtrip.common.gen.GenerationContext;
import com.evtavan.xtrip.common.gen.swagger.SwaggerCodeGen;
import com.evtavan.xtrip.common.meta.MetaRegistry;
import com.evtavan.xtrip.common.meta.export.ExportMetaRegistry;
import com.evtavan.xtrip.common.meta.export.parser.ExportedObjectsMetadataXmlParser;
import com.evtavan.xtrip.common.meta.rest.RestMetaRegistry;
import com.evtavan.xtrip.common.meta.ui.UiMetaRegistry;
import com.evtavan.xtrip.common.util.IoUtil;
import com.evtavan.xtrip.common.util.XmlUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.util.FileUtils;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Code generator ANT task.
 *
 */
public class SwaggerGenAntTask extends Task {

    /**
     * When set, execute and generate also log each registered file and each library step, in
     * addition to the lines they always log.
     */
    boolean verbose;

    private final ArrayList<FileSet> codeGenFileSets = new ArrayList<>();//codegen-файлы
    private final ArrayList<FileSet> codeFileSets = new ArrayList<>();
    private final List<String> generators = new ArrayList<>();//список генераторов
    /**
     * One generator instance is reused for every library processed by a single execute call.
     */
    private final SwaggerCodeGen swaggerCodeGen = new SwaggerCodeGen();
    /**
     * Output folder passed to every generation context.
     */
    private File dir;
    private String prefix;
    private String lang;

    public void setVerbose(boolean value) {
        this.verbose = value;
    }

    public void addCodeGenFileset(FileSet set) {
        codeGenFileSets.add(set);
    }

    public void addCodeFileset(FileSet set) {
        codeFileSets.add(set);
    }

    /**
     * Ant calls this after the nested element is configured, so its text is already set; an
     * element without text adds no generator.
     */
    public void addConfiguredGenerator(GeneratorNestedElement value) {
        if (value != null && value.getGeneratorClassName() != null) {
            generators.add(value.getGeneratorClassName());
        }
    }

    public void setDir(File dir) {
        this.dir = dir;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    @Override
    public void execute() throws BuildException {
        // Set for the whole JVM before CodeGenSettings creates its registries, and never cleared,
        // so it stays in effect for anything else running later in the same Ant JVM.
        System.setProperty("metaregistry.skip-renamers-registration", "true");

        //проверки
        if (generators.isEmpty()) {
            // Checked before any file is read, so an empty generator list fails with no parsing
            // done.
            throw new BuildException("at least one generator must be specified");
        }
        try {
            //получаем список CodeGen файлов
            CodeGenSettings settings = new CodeGenSettings();
            // Files are registered in fileset order, and a failure on any one of them stops the
            // whole task with a message naming that file.
            for (File file : collectFiles(codeGenFileSets)) {
                try {
                    settings.add(file);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new BuildException("failed registering code-gen file " + file, e);
                }
                if (verbose) {
                    log("registered code-gen file " + file);
                }
            }

            //обработка по всему пулу
            List<Map.Entry<String, LibFile>> libs = new ArrayList<>();
            for (String generator : generators) {
                // Each generator's list is unique by library id, but a library named by two
                // generators is added once per generator here.
                libs.addAll(settings.getLibs(generator));
            }
            // Must run after all libraries are gathered: it places every library after the
            // libraries it requires, directly or through others, so those are generated first.
            settings.sortLibs(libs);
            for (Map.Entry<String, LibFile> entry : libs) {
                //извлекаем наборы либ и меты для обработки
                File lib = entry.getValue().file;
                log(String.format("processing library %s (%s)", lib, entry.getKey()));
                // Meta files for this library are merged across all generators into one set, so a
                // file named by two generators appears once.
                Set<File> meta = new HashSet<>();
                for (String generator : generators) {
                    meta.addAll(settings.getMeta(generator, entry.getKey()));
                }
                //генерируем
                generate(settings, meta, lib, entry.getValue().plugin);
                //общие сообщения
                if (verbose) {
                    log("code compilled for library " + lib);
                }
                log("generated library " + lib.getName());
            }
        } catch (BuildException be) {
            // Build exceptions raised inside, such as a bad code-gen file, are passed on
            // unchanged; any other exception is wrapped with the generator list in the message.
            be.printStackTrace();
            throw be;
        } catch (Exception e) {
            e.printStackTrace();
            throw new BuildException(
                    String.format("failed generating with %s, error: %s", generators, e),
                    e);
        }
    }

    //<editor-fold defaultstate="collapsed" desc="---- основная обработка ----">

    private void generate(CodeGenSettings settings, Set<File> meta,
                          File lib, File plugin) throws Exception {
        //формируем контест и запускаем генератор
        GenerationContext ctx = new GenerationContext();
        // The context is filled from the settings' shared registries, which hold the meta and
        // rest-meta files from every code-gen file, not only those tied to lib.
        ctx.setOutFolder(dir);
        ctx.setMetaRegistry(settings.getRegistry());
        ctx.setRestMetaRegistry(settings.getRestMetaRegistry());

        // The same prefix and lang are used for every library.
        swaggerCodeGen.generate(ctx, prefix, lang);
        if (verbose) {
            log("code generated for library " + lib);
        }
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="---- вспомогательные утилитки ----">

    private Collection<File> collectFiles(ArrayList<? extends FileSet> fileSets) {
        List<File> result = new ArrayList<>();
        for (FileSet fs : fileSets) {
            // Each included path is relative to the fileset's base directory and is resolved
            // against it; the results keep fileset order first, then the order the scanner
            // returns.
            for (String file : fs.getDirectoryScanner(this.getProject()).getIncludedFiles()) {
                result.add(FileUtils.getFileUtils().resolveFile(fs.getDir(this.getProject()), file));
            }
        }
        return result;
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="---- CodeGenSettings ----">

    private static class CodeGenSettings {

        /**
         * Loaded once when the class initializes. It is null if the resource can't be read, and
         * then the resolver below serves no DTD.
         */
        static final String DTD_1_0 = loadDtd("1_0");

        /**
         * Reads the codegen_<version>.dtd resource that sits next to this class as UTF-8, in
         * 64-char chunks; an IO error is logged and returned as null instead of thrown.
         */
        private static String loadDtd(String version) {
            try {
                Reader in = new InputStreamReader(
                        IoUtil.getResourceInputStream(CodeGenSettings.class.getResource("codegen_" + version + ".dtd")), "UTF-8");
                try {
                    StringBuilder sBuf = new StringBuilder();
                    char[] cBuf = new char[64];
                    int read;
                    while ((read = in.read(cBuf)) != -1) {
                        sBuf.append(cBuf, 0, read);
                    }
                    return sBuf.toString();
                } finally {
                    in.close();
                }
            } catch (IOException ioe) {
                LoggerFactory.getLogger(CodeGenSettings.class).error("can't read codegen DTD file of version " + version, ioe);
                return null;
            }
        }

        //аккумулятор метаданных - рабочий
        private final MetaRegistry registry = new MetaRegistry();

        /**
         * This registry and the next two collect export, REST and UI metadata from every added
         * file; only the REST one is put into the generation context.
         */
        private final ExportMetaRegistry exportMetaRegistry = new ExportMetaRegistry();

        private final RestMetaRegistry restRegistry = new RestMetaRegistry();

        private final UiMetaRegistry uiRegistry = new UiMetaRegistry();

        //хранилище соответствий
        private final Map<String, Set<File>> id2meta = new HashMap<>();

        /**
         * Like id2meta, each of these maps an element id to its resolved location files, and
         * getMeta searches all four.
         */
        private final Map<String, Set<File>> id2exportMeta = new HashMap<>();

        private final Map<String, Set<File>> id2restMeta = new HashMap<>();

        private final Map<String, Set<File>> id2uiMeta = new HashMap<>();

        /**
         * Maps a library id to its files; a later code-gen file with the same lib id replaces the
         * earlier entry.
         */
        private final Map<String, LibFile> id2lib = new HashMap<>();
        /**
         * Maps a library id to the ids named in its requires elements; sortLibs reads it
         * recursively.
         */
        final Map<String, Set<String>> lib2libs = new HashMap<>();
        /**
         * Maps a generator class name to its source entries, appended across all code-gen files in
         * the order add is called.
         */
        private final Map<String, List<GenSource>> gen2source = new HashMap<>();

        /**
         * One parser is reused for every add call, and the constructor installs the DTD resolver
         * on it before any parse.
         */
        private final DocumentBuilder docBuilder = DocumentBuilderFactory.newInstance()
                .newDocumentBuilder();

        CodeGenSettings() throws Exception {
            // Only the public identifier is matched. For any other identifier, or when the DTD
            // failed to load, returning null lets the parser resolve the entity in its default
            // way.
            docBuilder.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    if (publicId == null) {
                        return null;
                    }
                    if (publicId.equals("-//xTrip//CodeGen 1.0") && DTD_1_0 != null) {
                        return new InputSource(new StringReader(DTD_1_0));
                    }
                    return null;
                }
            });
        }

        /**
         * Parses one code-gen XML file and merges its declarations into the shared maps and
         * registries. Every location is resolved against the folder holding this file, so for
         * /p/gen/codegen.xml a location of meta/a.xml becomes /p/gen/meta/a.xml.
         */
        void add(File file) throws Exception {
            //формируем структуры
            File folder = file.getParentFile();
            Element root = docBuilder.parse(file).getDocumentElement();

            //метаданные
            for (Element elm : XmlUtil.getElements(root, "meta")) {
                // Under DOM a missing id attribute reads as an empty string, so all such elements
                // share the empty key.
                String id = elm.getAttribute("id");
                File loc = new File(folder, elm.getAttribute("location"));
                // Registration happens before the id map is updated, so if registration fails the
                // id is not mapped for this element.
                registry.register(IoUtil.file2url(loc));
                Set<File> set = id2meta.get(id);
                if (set == null) {
                    set = new HashSet<>();
                    id2meta.put(id, set);
                }
                set.add(loc);
            }

            //экспортные метаданные
            for (Element elm : XmlUtil.getElements(root, "export-meta")) {
                String id = elm.getAttribute("id");
                File loc = new File(folder, elm.getAttribute("location"));
                ExportedObjectsMetadataXmlParser.updateRegistry(exportMetaRegistry, IoUtil.file2url(loc));
                Set<File> set = id2exportMeta.get(id);
                if (set == null) {
                    set = new HashSet<>();
                    id2exportMeta.put(id, set);
                }
                set.add(loc);
            }

            //rest-метаданные
            for (Element elm : XmlUtil.getElements(root, "rest-meta")) {
                String id = elm.getAttribute("id");
                File loc = new File(folder, elm.getAttribute("location"));
                restRegistry.register(IoUtil.file2url(loc));
                Set<File> set = id2restMeta.get(id);
                if (set == null) {
                    set = new HashSet<>();
                    id2restMeta.put(id, set);
                }
                set.add(loc);
            }

            //ui-метаданные
            for (Element elm : XmlUtil.getElements(root, "ui-meta")) {
                String id = elm.getAttribute("id");
                File loc = new File(folder, elm.getAttribute("location"));
                uiRegistry.register(IoUtil.file2url(loc));
                Set<File> set = id2uiMeta.get(id);
                if (set == null) {
                    set = new HashSet<>();
                    id2uiMeta.put(id, set);
                }
                set.add(loc);
            }

            //каталоги
            for (Element elm : XmlUtil.getElements(root, "lib")) {
                String id = elm.getAttribute("id");
                // The plugin part gets the code-gen file's folder, not a file inside it.
                id2lib.put(id, new LibFile(folder, new File(folder, elm.getAttribute("location"))));

                //каталоги-зависимости
                for (Element requiresElm : XmlUtil.getElements(elm, "requires")) {
                    // Requires elements add to this library's dependency set, merging with sets
                    // added under the same id by earlier files.
                    Set<String> set = lib2libs.get(id);
                    if (set == null) {
                        set = new HashSet<>();
                        lib2libs.put(id, set);
                    }
                    set.add(requiresElm.getAttribute("lib"));
                }

            }

            //генераторы
            for (Element elm : XmlUtil.getElements(root, "generator")) {
                String className = elm.getAttribute("class");
                // Lists for the same class from several files are joined, and a generator with no
                // source children still gets an empty list.
                List<GenSource> list = gen2source.get(className);
                if (list == null) {
                    list = new ArrayList<>();
                    gen2source.put(className, list);
                }
                for (Element sourceElm : XmlUtil.getElements(elm, "source")) {
                    list.add(new GenSource(sourceElm.getAttribute("lib"), sourceElm.getAttribute("meta")));
                }
            }
        }

        MetaRegistry getRegistry() {
            return registry;
        }

        ExportMetaRegistry getExportMetaRegistry() {
            return exportMetaRegistry;
        }

        RestMetaRegistry getRestMetaRegistry() {
            return restRegistry;
        }

        UiMetaRegistry getUiMetaRegistry() {
            return uiRegistry;
        }

        void sortLibs(List<Map.Entry<String, LibFile>> resultList) {
            sort(resultList, new Comparator<Map.Entry<String, LibFile>>() {
                public int compare(Map.Entry<String, LibFile> libE1, Map.Entry<String, LibFile> libE2) {
                    String lib1 = libE1.getKey();
                    String lib2 = libE2.getKey();
                    // Example: if A requires B and B requires C, getDeps(A) is {B, C}, so
                    // compare(A, C) returns 1 and the sort moves C ahead of A.
                    Set<String> set = getDeps(lib1);
                    if (set != null && set.contains(lib2)) {
                        return 1;
                    } else {
                        set = getDeps(lib2);
                        if (set != null && set.contains(lib1)) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                }

                // Collects dependencies transitively by recursing into each explicit dependency; a
                // library with no requires entries yields an empty set, never null.
                private Set<String> getDeps(String lib) {
                    Set<String> deps = new HashSet<>();
                    Set<String> explicit = lib2libs.get(lib);
                    if (explicit != null) {
                        deps.addAll(explicit);
                        for (String dep : explicit) {
                            deps.addAll(getDeps(dep));
                        }
                    }
                    return deps;
                }
            });
        }

        Collection<Map.Entry<String, LibFile>> getLibs(String generator) throws Exception {
            List<GenSource> sources = gen2source.get(generator);
            // An unknown generator class yields an empty result, so that generator adds no
            // libraries.
            if (sources == null) {
                return Collections.emptySet();
            }

            Map<String, LibFile> result = new HashMap<>();
            for (GenSource source : sources) {
                // Several sources can name the same library with different meta ids, and only the
                // first lookup for each lib id is needed.
                if (result.containsKey(source.lib)) {
                    continue;
                }
                LibFile file = id2lib.get(source.lib);
                if (file == null) {
                    // A source naming a library that no code-gen file declared stops the task.
                    throw new Exception("no library found for ID " + source.lib);
                }
                result.put(source.lib, file);
            }
            // Backed by a HashMap, so the order is arbitrary until sortLibs runs.
            return result.entrySet();
        }

        /**
         * For each position i, scans the later positions and swaps in the first element that
         * position i compares greater than, then rescans after every swap until no swap happens.
         * Position i then holds an element that compares greater than none of the later ones.
         * Example: with [A, B] where A requires B, compare(A, B) = 1 swaps the list to [B, A], and
         * the rescan gets compare(B, A) = -1, which ends the pass.
         */
        private <T> void sort(List<T> list, Comparator<T> comparator) {
            for (int i = 0; i < list.size() - 1; i++) {
                boolean changed = true;
                while (changed) {
                    changed = false;

                    //цикл перестановок
                    for (int j = i + 1; j < list.size(); j++) {
                        if (comparator.compare(list.get(i), list.get(j)) > 0) {
                            changed = true;

                            T holder = list.get(j); //перестановка
                            list.set(j, list.get(i));
                            list.set(i, holder);

                            break;
                        }
                    }
                }
            }
        }

        /**
         * Collects the location files of every meta id that this generator's sources name for the
         * given library.
         */
        Set<File> getMeta(String generator, String lib) throws Exception {
            List<GenSource> sources = gen2source.get(generator);
            if (sources == null) {
                return Collections.emptySet();
            }

            Set<File> result = new HashSet<>();
            for (GenSource source : sources) {
                if (lib.equals(source.lib)) {
                    // Ids are tried against meta, export-meta, rest-meta and then ui-meta. The
                    // first kind that has the id wins, so an id reused across kinds resolves only
                    // to the earlier kind.
                    Set<File> set = id2meta.get(source.meta);
                    if (set == null) {
                        set = id2exportMeta.get(source.meta);
                    }
                    if (set == null) {
                        set = id2restMeta.get(source.meta);
                    }
                    if (set == null) {
                        set = id2uiMeta.get(source.meta);
                    }
                    if (set == null) {
                        // A matching source whose meta id no kind declares stops the task.
                        throw new Exception("no meta found for ID " + source.meta);
                    }
                    result.addAll(set);
                }
            }
            return result;
        }

    }

    /**
     * Pairs the code-gen file's folder, stored as plugin, with the library location resolved
     * against that folder.
     */
    static final class LibFile {

        final File plugin;
        final File file;

        LibFile(File plugin, File file) {
            this.plugin = plugin;
            this.file = file;
        }

    }

    /**
     * Holds the lib id and meta id from one source element of a generator; either is an empty
     * string when its attribute is absent.
     */
    static final class GenSource {

        final String lib;
        final String meta;

        GenSource(String libId, String metaId) {
            this.lib = libId;
            this.meta = metaId;
        }

    }

    //</editor-fold>

}
