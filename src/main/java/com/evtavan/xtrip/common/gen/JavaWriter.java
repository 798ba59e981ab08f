/*
 * Writes generated Java source files one at a time. beginCompilationUnit opens the file for a
 * fully qualified class name and writes the header and package line; code, comment, doc and the
 * block methods append indented lines, and endCompilationUnit closes open blocks and the file.
 * blockStack holds the closing text of each open block, and its depth sets every line's
 * indentation.
 */
package com.evtavan.xtrip.common.gen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Stack;

/**
 * java code writer.
 *
 */
public class JavaWriter {

    private static final String NL = System.getProperty("line.separator");

    private String compilationUnit;
    private Writer writer;
    private final Stack<String> blockStack = new Stack<String>();

    /**
     * For "a.b.C" under base the file is base/a/b/C.java in UTF-8; missing folders are created,
     * and an existing file is overwritten.
     */
    public void beginCompilationUnit(File baseFolder, String fullName) throws IOException {
        this.compilationUnit = fullName;
        String packageName = GenUtil.getPackageName(compilationUnit);
        File folder = packageName == null ? baseFolder : new File(baseFolder, packageName.replace(".", File.separator));
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("failed creating folder " + folder);
        }
        File file = new File(folder, GenUtil.getSimpleClassName(compilationUnit) + ".java");
        writer = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
        header();
    }

    public void endCompilationUnit() throws IOException {
        if (writer == null) {
            throw new IllegalStateException("no compilation unit started");
        }
        while (!blockStack.isEmpty()) {
            code(blockStack.pop());
        }
        writer.close();
        writer = null;
        compilationUnit = null;
    }

    /**
     * Indents four spaces per open block; String.format runs only when args are given, so a % in a
     * line without args is written literally.
     */
    public void code(String codeLine, Object... args) throws IOException {
        for (int i = 0; i < blockStack.size(); i++) {
            writer.append("    ");
        }
        writer.append(args == null || args.length == 0 ? codeLine : String.format(codeLine, args)).append(NL);
    }

    public void comment(String text, Object... args) throws IOException {
        code("// " + text, args);
    }

    public void doc(String text, Object... args) throws IOException {
        code("/** " + text + " */", args);
    }

    public void blank() throws IOException {
        writer.append(NL);
    }

    public void beginBlock() throws IOException {
        code("{");
        blockStack.push("}");
    }

    public void beginBlock(String code, Object... args) throws IOException {
        code(code + " {", args);
        blockStack.push("}");
    }

    /**
     * The pop happens before code computes the indent, so at depth 1 restartBlock("else") writes
     * "} else {" at depth 0 and then reopens the block.
     */
    public void restartBlock(String code, Object... args) throws IOException {
        code(blockStack.pop() + ' ' + code + " {", args);
        blockStack.push("}");
    }

    public void endBlock() throws IOException {
        endBlock(null);
    }

    /**
     * The closer is popped first, so it lines up with the line that opened the block; a suffix
     * such as ";" follows it, and since only "}" is ever pushed, a blank line always comes after.
     */
    public void endBlock(String suffix) throws IOException {
        String codeLine = blockStack.pop();
        code(codeLine + (suffix == null ? "" : suffix));
        if (!codeLine.endsWith(";")) {
            writer.append(NL);
        }
    }

    private void header() throws IOException {
        code("/*********************************************************");
        code(" * Example Vendor http://www.vendor.example");
        code(" * This is automatically generated file.");
        code(" * Don't change it manually to avoid losing modifications.");
        code(" ********************************************************/");
        String packageName = GenUtil.getPackageName(compilationUnit);
        if (packageName != null) {
            code("package %s;", packageName);
        }
        writer.append(NL);
    }
}
