/*
 * Runs the Swagger generation Ant task end to end and checks the YAML it writes. An Ant project is
 * set up, the task is pointed at a temporary output folder with a file prefix and a language, and
 * it is given the example codegen.xml and the REST generator class. The assertions check the
 * server URL, the path with its POST operation, and that the description comes right before the
 * operationId.
 */
package com.evtavan.xtrip.common.tools;

import com.evtavan.xtrip.common.gen.rest.RestCodeGen;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SwaggerGenAntTaskTest {

    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesTheServiceYamlWithItsPathAndOperation() throws Exception {
        Project project = new Project();
        project.init();
        SwaggerGenAntTask task = new SwaggerGenAntTask();
        task.setProject(project);
        task.setDir(tmp.getRoot());
        task.setPrefix("api-");
        task.setLang("en");
        FileSet settings = new FileSet();
        settings.setDir(CodeGenAntTaskTest.EXAMPLE);
        settings.setIncludes("codegen.xml");
        task.addCodeGenFileset(settings);
        GeneratorNestedElement gen = new GeneratorNestedElement();
        gen.addText(RestCodeGen.class.getName());
        task.addConfiguredGenerator(gen);
        task.execute();
        // The file is found under the prefix "api-" joined with the service name, here
        // api-trips/trips.yaml in the temporary root.
        String yaml = new String(Files.readAllBytes(new File(tmp.getRoot(), "api-trips/trips.yaml").toPath()), StandardCharsets.UTF_8);
        Assert.assertTrue(yaml, yaml.contains("url: \"https://localhost:9090/trips\""));
        Assert.assertTrue(yaml, yaml.contains("  /get:\n    post:"));
        Assert.assertTrue(yaml, yaml.contains("operationId: \"getTrip\""));
        Assert.assertTrue(yaml, yaml.contains("description: \"Returns one trip by its id.\"\n      operationId: \"getTrip\""));
    }
}
