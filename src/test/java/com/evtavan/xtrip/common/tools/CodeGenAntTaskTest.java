/*
 * Copies the example codegen project into a temporary folder. It then runs the model, REST and
 * export generators, in that order, through CodeGenAntTask, and opens one class loader over the
 * three jars they write. The static dir and loader are set once in generate and shared by every
 * test. Tests load generated classes by name through that loader and use them through the common
 * base types. One test reruns the model generator on the same folder, and two use folders of their
 * own.
 */
package com.evtavan.xtrip.common.tools;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.gen.export.ExportModelGenerator;
import com.evtavan.xtrip.common.gen.model.ModelCodeGen;
import com.evtavan.xtrip.common.gen.rest.RestCodeGen;
import com.evtavan.xtrip.common.json.IntrospectableEntityWrapper;
import com.evtavan.xtrip.common.json.JSONMarshaller;
import com.evtavan.xtrip.common.meta.MetaRegistry;
import com.evtavan.xtrip.common.meta.rest.RestMetaRegistry;
import com.evtavan.xtrip.common.model.BaseEntity;
import com.evtavan.xtrip.common.model.dict.DictionaryReference;
import com.evtavan.xtrip.common.model.export.BaseEntityExport;
import com.evtavan.xtrip.common.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.Path;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

/** Runs the generators in Ant on the example of examples/codegen, copied to a temporary folder. */
public class CodeGenAntTaskTest {

    /**
     * This relative path is resolved against the JVM's working directory.
     */
    static final File EXAMPLE = new File("examples/codegen");

    /**
     * As a class rule, the folder exists before generate runs and is deleted after close.
     */
    @ClassRule
    public static final TemporaryFolder TMP = new TemporaryFolder();

    private static File dir;
    private static URLClassLoader loader;

    @BeforeClass
    public static void generate() throws Exception {
        dir = TMP.newFolder("codegen");
        // The filter skips every file or folder named "out" at any depth, so each jar under
        // out/lib is written by these runs.
        FileUtils.copyDirectory(EXAMPLE, dir, f -> !f.getName().equals("out"));
        run(dir, ModelCodeGen.class.getName());
        run(dir, RestCodeGen.class.getName());
        run(dir, ExportModelGenerator.class.getName());
        // The parent is the test's own class loader, so generated classes see the same BaseEntity
        // and BaseEntityExport types the tests cast to.
        loader = new URLClassLoader(new URL[] {jar("travel-model").toURI().toURL(), jar("travel-rest").toURI().toURL(),
                jar("travel-export").toURI().toURL()}, CodeGenAntTaskTest.class.getClassLoader());
    }

    @AfterClass
    public static void close() throws Exception {
        // Closing releases the opened jar files; it runs before the class rule deletes the folder.
        loader.close();
    }

    /** Runs CodeGenAntTask with one generator on the folder's codegen.xml; returns the Ant log. */
    static String run(File settingsDir, String generator) {
        // Both logger streams write into one buffer at INFO level, so messages such as "no code
        // generation required" appear in the returned text.
        Project project = new Project();
        project.init();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        DefaultLogger logger = new DefaultLogger();
        logger.setMessageOutputLevel(Project.MSG_INFO);
        logger.setOutputPrintStream(new PrintStream(log, true));
        logger.setErrorPrintStream(new PrintStream(log, true));
        project.addBuildListener(logger);
        // The work folder lives under the settings folder's out, next to the out/lib the jars are
        // read from.
        File work = new File(settingsDir, "out/work");
        work.mkdirs();
        CodeGenAntTask task = new CodeGenAntTask();
        task.setProject(project);
        task.setTaskName("codegen");
        task.setWorkdir(work);
        FileSet settings = new FileSet();
        settings.setDir(settingsDir);
        // Only the top-level codegen.xml of the folder is picked up.
        settings.setIncludes("codegen.xml");
        task.addCodeGenFileset(settings);
        GeneratorNestedElement gen = new GeneratorNestedElement();
        gen.addText(generator);
        task.addConfiguredGenerator(gen);
        // Generated sources compile against the test JVM's own class path.
        task.createJavac().setClasspath(new Path(project, System.getProperty("java.class.path")));
        // A BuildException from execute is not caught here but reaches the caller, as the
        // unknown-meta test expects.
        task.execute();
        return new String(log.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Valid only after generate has set dir.
     */
    static File jar(String name) {
        return new File(dir, "out/lib/" + name + ".jar");
    }

    /**
     * Returns the root element of the UTF-8 XML text; the tests use it both as input and as an
     * empty target.
     */
    static Element parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }

    @Test
    public void modelJarHoldsCompiledClassesAndItsEntityReadsAndWritesXml() throws Exception {
        try (JarFile jar = new JarFile(jar("travel-model"))) {
            // Besides the compiled classes, the model jar must carry a META-INF/checksum entry.
            Assert.assertNotNull(jar.getEntry("META-INF/checksum"));
            Assert.assertNotNull(jar.getEntry("example/travel/idx/TripIndex.class"));
        }
        BaseEntity trip = (BaseEntity) loader.loadClass("example.travel.Trip").getDeclaredConstructor().newInstance();
        trip.fromXML(parse("<trip><title>Rome</title><status>BOOKED</status><currency caption=\"Euro\">EUR</currency>"
                + "<price>12.50</price><departure>2024-05-01 10:00:00.000+0200</departure></trip>"));
        // The status text must come back as an enum constant and the currency as a dictionary
        // reference with its code.
        Assert.assertEquals("BOOKED", ((Enum<?>) trip.getValue("status")).name());
        Assert.assertEquals("EUR", ((DictionaryReference<?>) trip.getValue("currency")).getCode());
        Element out = parse("<trip/>");
        // Writing into an empty trip element must keep the currency caption attribute, the scale
        // of "12.50" and the departure text exactly as read.
        trip.toXML(out);
        Assert.assertEquals("Rome", XmlUtil.getValue(out, "title"));
        Assert.assertEquals("Euro", XmlUtil.getValue(out, "currency@caption"));
        Assert.assertEquals("12.50", XmlUtil.getValue(out, "price"));
        Assert.assertEquals("2024-05-01 10:00:00.000+0200", XmlUtil.getValue(out, "departure"));
    }

    @Test
    public void generatedEntityGoesToJsonAndBackAndIsDescribed() throws Exception {
        // A MetaRegistry loaded from the copied travel.meta.xml and an empty RestMetaRegistry are
        // published before JSONMarshaller and IntrospectableEntityWrapper are used.
        Environment.initTest();
        MetaRegistry meta = new MetaRegistry();
        meta.register(new File(dir, "meta/travel.meta.xml").toURI().toURL());
        Environment.publishOrReplace(meta);
        Environment.publishOrReplace(new RestMetaRegistry());
        Class<?> tripClass = loader.loadClass("example.travel.Trip");
        BaseEntity trip = (BaseEntity) tripClass.getDeclaredConstructor().newInstance();
        trip.setValue("title", "Rome");
        trip.setValue("price", new BigDecimal("12.50"));
        JSONObject json = (JSONObject) JSONMarshaller.marshal(trip);
        Assert.assertEquals("Rome", json.getString("title"));
        // Reparsing json.toString() makes unmarshal read from serialized text, not from the same
        // object.
        BaseEntity back = (BaseEntity) JSONMarshaller.unmarshal(new JSONObject(json.toString()), tripClass);
        // BigDecimal.equals also compares scale, so the value must come back as 12.50, not 12.5.
        Assert.assertEquals(new BigDecimal("12.50"), back.getValue("price"));
        IntrospectableEntityWrapper wrapper = IntrospectableEntityWrapper.create("example.travel.Trip");
        // These index checks depend on the order of properties and collections in the generated
        // description: the third property is the currency reference and the first collection is
        // segments.
        Assert.assertEquals("example.travel.CurrencyReference", wrapper.properties.get(2).typeForIntrospection);
        Assert.assertEquals("segments", wrapper.collections.get(0).id);
    }

    @Test
    public void restDtoSetterStripsScript() throws Exception {
        Object dto = loader.loadClass("example.travel.rest.TripDto").getDeclaredConstructor().newInstance();
        // The DTO is only on the generated jars' loader, so its accessors are called by
        // reflection; the script element and its content must vanish, leaving "Rome".
        dto.getClass().getMethod("setTitle", String.class).invoke(dto, "Rome<script>alert(1)</script>");
        Assert.assertEquals("Rome", dto.getClass().getMethod("getTitle").invoke(dto));
    }

    @Test
    public void exportJarHoldsTheExportClasses() throws Exception {
        BaseEntityExport export = (BaseEntityExport) loader.loadClass("example.travel.export.TripsExport")
                .getDeclaredConstructor().newInstance();
        export.setValue("title", "Rome");
        Assert.assertEquals("Rome", export.getValue("title"));
        // The segment export class is checked only for its base type.
        Assert.assertTrue(BaseEntityExport.class.isAssignableFrom(loader.loadClass("example.travel.export.SegmentExport")));
    }

    @Test
    public void secondRunWithUnchangedMetaLeavesTheJar() throws Exception {
        // The jar bytes are read before a second model run on the same unchanged folder; the run
        // must log the skip and leave every byte of the jar as it was.
        byte[] before = Files.readAllBytes(jar("travel-model").toPath());
        String log = run(dir, ModelCodeGen.class.getName());
        Assert.assertTrue(log, log.contains("no code generation required for library travel-model.jar"));
        Assert.assertArrayEquals(before, Files.readAllBytes(jar("travel-model").toPath()));
    }

    @Test
    public void synchronizeCopiesAFileThatDiffersPastTheFirstChunk() throws Exception {
        // The two files are equal except at offset 4500, so the copy is needed only if the
        // comparison reads past the start of the file.
        File src = TMP.newFolder("sync-src"), dest = TMP.newFolder("sync-dest");
        byte[] content = new byte[5000];
        Files.write(new File(dest, "A.java").toPath(), content);
        content[4500] = 1;
        Files.write(new File(src, "A.java").toPath(), content);
        new CodeGenAntTask().synchronizeFolders(src, dest);
        Assert.assertArrayEquals(content, Files.readAllBytes(new File(dest, "A.java").toPath()));
    }

    @Test
    public void unknownMetaIdFailsTheBuildNamingIt() throws Exception {
        // A fresh folder gets the meta files and a codegen.xml whose meta attribute names an id
        // that does not exist.
        File other = TMP.newFolder("unknown");
        FileUtils.copyDirectory(new File(EXAMPLE, "meta"), new File(other, "meta"));
        String settings = FileUtils.readFileToString(new File(EXAMPLE, "codegen.xml"), StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(other, "codegen.xml"), settings.replace("meta=\"travel\"", "meta=\"no-such-meta\""),
                StandardCharsets.UTF_8);
        try {
            run(other, ModelCodeGen.class.getName());
            // Assert.fail throws AssertionError, which the BuildException catch does not swallow,
            // so a run that does not fail still fails the test.
            Assert.fail();
        } catch (BuildException e) {
            Assert.assertTrue(e.getMessage(), e.getMessage().contains("no-such-meta"));
        }
    }
}
