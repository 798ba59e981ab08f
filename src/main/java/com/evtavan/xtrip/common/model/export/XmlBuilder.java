/*
 * Builds indented XML text in memory. The constructor writes the declaration, each code line is
 * indented by one tab per open tag, and beginTag pushes the matching closing tag, which endTag
 * later pops and writes. Every endTag needs an earlier beginTag, or the stack pop fails.
 */
package com.evtavan.xtrip.common.model.export;

import com.evtavan.xtrip.common.util.TextUtil;

import java.util.Stack;

public class XmlBuilder {

	private static final String NL = System.getProperty("line.separator");

	private final StringBuilder writer;

	private final Stack<String> blockStack = new Stack<String>();

	public XmlBuilder() {
		this.writer = new StringBuilder();
		writer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
	}

	public boolean isRoot() {
		return blockStack.size() == 0;
	}

	public void code(String codeLine, Object... args) {
		for (int i = 0; i < blockStack.size(); i++) {
			writer.append("\t");
		}
		// Every line goes through String.format, so a literal percent sign must be written as %%.
		writer.append(String.format(codeLine, args)).append(NL);
	}

	public void comment(String text, Object... args) {
		// The text is placed first and then formatted again with args, so placeholders in text
		// take args.
		code(String.format("<!-- %s -->", text), args);
	}

	public void blank() {
		writer.append(NL);
	}

	public void beginTag(String tag) {
		beginTag(tag, (String) null);
	}

	public void beginTag(String tag, String openingTagCode, Object... params) {
		// A custom opening line, such as one with attributes, replaces the plain opening tag,
		// while the closing tag is still built from tag.
		if (!TextUtil.isBlank(openingTagCode)) {
			code(openingTagCode, params);
		} else {
			code(String.format("<%s>", tag));
		}
		blockStack.push(String.format("</%s>", tag));
	}

	public void endTag() {
		String codeLine = blockStack.pop();
		code(codeLine);
	}

	public String getContent() {
		return writer.toString();
	}

}
