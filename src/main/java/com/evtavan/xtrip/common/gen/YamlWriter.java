/*
 * Writes a YAML file line by line with two spaces of indentation per open level. idents holds, for
 * each level opened by list, object or key, the list flag of the enclosing level, and end pops it
 * to restore that flag. Inside a list, first marks that the next line starts a new element and
 * gets a "- " marker in place of one indent.
 */
package com.evtavan.xtrip.common.gen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Stack;

/**
 * yaml code writer.
 *
 */
public class YamlWriter {

    private static final String NL = System.getProperty("line.separator");

    private Writer writer;
    private Stack<Boolean> idents = new Stack<>();
    private boolean list;
    private boolean first;

    /**
     * Opens the file in UTF-8, overwriting any existing one, resets the nesting and writes the
     * comment header.
     */
    public void beginFile(File file) throws IOException {
        writer = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
        list=false;
        idents.clear();
        header();
    }

    public void endFile() throws IOException {
        if (writer == null) {
            throw new IllegalStateException("no compilation unit started");
        }
        writer.close();
        writer = null;
    }

    /**
     * Example: after object("a") and list("b") depth is 2; property("x", "1") writes one indent,
     * then the marker and x: "1", and the next property gets both indents, aligning under x.
     */
    private void addIdents() throws IOException {
        int count=idents.size();
        if (list && first){
            count--;
        }
        for (int i = 0; i < count; i++) {
            writer.append("  ");
        }
        if (list && first){
            writer.append("- ");
            first=false;
        }
    }

    public void list(String name) throws IOException {
        addIdents();
        writer.append(name).append(":").append(NL);
        idents.push(list);
        list=true;
        first=true;
    }

    /**
     * Call before each further list element so its first line gets the "- " marker.
     */
    public void item(){
        first=true;
    }

    /**
     * Writes the inline [] form and opens no level, so no end call follows it.
     */
    public void emptyList(String name) throws IOException {
        addIdents();
        writer.append(name).append(": []").append(NL);
    }

    public void end(){
        list=idents.pop();
    }

    public void object(String name) throws IOException {
        addIdents();
        writer.append(name).append(":").append(NL);
        idents.push(list);
        list=false;
    }

    /**
     * Works like object, but the name is written double-quoted.
     */
    public void key(String name) throws IOException {
        addIdents();
        writer.append("\"").append(name).append("\":").append(NL);
        idents.push(list);
        list=false;
    }

    public void property(String name, String value) throws IOException {
        addIdents();
        writer.append(name).append(": \"").append(value).append("\"").append(NL);
    }

    public void property(String name, boolean value) throws IOException {
        addIdents();
        writer.append(name).append(": ").append(Boolean.toString(value)).append(NL);
    }

    /**
     * The number is written quoted, as a string, while the boolean overload writes an unquoted
     * true or false.
     */
    public void property(String name, int value) throws IOException {
        addIdents();
        writer.append(name).append(": \"").append(Integer.toString(value)).append("\"").append(NL);
    }

    public void property(String value) throws IOException {
        addIdents();
        writer.append("\"").append(value).append("\"").append(NL);
    }

    public void comment(String text) throws IOException {
        writer.append("# ").append(text);
    }


    private void header() throws IOException {
        writer.append("##########################################################").append(NL);
        writer.append("# Example Vendor http://www.vendor.example").append(NL);
        writer.append("# This is automatically generated file.").append(NL);
        writer.append("# Don't change it manually to avoid losing modifications.").append(NL);
        writer.append("##########################################################").append(NL);
        writer.append(NL);
    }

}
