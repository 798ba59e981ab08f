/*
 * Shared helpers for REST model code generation: inheritance checks over the REST meta registry, a
 * serial version number derived from an entity's members, lookups, and Javadoc text for generated
 * types. The registry walks follow extendsId links upward. generateTypeDoc builds one HTML string
 * and then hands it to the writer.
 */
package com.evtavan.xtrip.common.gen.rest;

import com.evtavan.xtrip.common.gen.GenUtil;
import com.evtavan.xtrip.common.gen.GenerationContext;
import com.evtavan.xtrip.common.gen.JavaWriter;
import com.evtavan.xtrip.common.meta.BaseMetaElement;
import com.evtavan.xtrip.common.meta.rest.BaseRestMetaElement;
import com.evtavan.xtrip.common.meta.rest.RestCollection;
import com.evtavan.xtrip.common.meta.rest.RestEntityType;
import com.evtavan.xtrip.common.meta.rest.RestMap;
import com.evtavan.xtrip.common.meta.rest.RestMetaRegistry;
import com.evtavan.xtrip.common.meta.rest.RestMetaRegistryHelper;
import com.evtavan.xtrip.common.meta.rest.RestProperty;
import com.evtavan.xtrip.common.meta.rest.RestStringWithLang;
import com.evtavan.xtrip.common.util.TextUtil;

import java.io.IOException;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Collectors;

public final class RestCodeGenHelper {

	/**
	 * True if the type or any ancestor reached through extendsId is marked validatable; a missing
	 * extends id, or an id absent from the registry, ends the walk with false.
	 */
	public static boolean isValidatable(final RestEntityType type, final RestMetaRegistry registry) {
		if (type.isValidatable()) {
			return true;
		}
		if (type.getExtendsId() == null) {
			return false;
		}
		RestEntityType parent = registry.getEntities().get(type.getExtendsId());
		if (parent == null) {
			return false;
		}
		return isValidatable(parent, registry);
	}

	/**
	 * Looks only at ancestors, never at the type itself: for A extends B extends C it returns true
	 * when B or C carries messages.
	 */
	static boolean isParentWithMessages(final RestEntityType type, final RestMetaRegistry registry) {
		if (type.getExtendsId() == null) {
			return false;
		}
		final RestEntityType parent = (RestEntityType) registry.getEntities().get(type.getExtendsId());
		if (parent == null) {
			return false;
		}
		if (parent.isWithMessages()) {
			return true;
		}
		return isParentWithMessages(parent, registry);
	}

	/**
	 * Members are read through TreeMap copies, so the sum depends on keys and not on map iteration
	 * order; the products wrap around silently in long arithmetic.
	 */
	static long generateSerialVersionUID(RestEntityType ett) {
		long result = 65881L * ett.getId().hashCode();
		for (RestProperty prop : new TreeMap<>(ett.getProperties()).values()) {
			result += 35731L * prop.getId().hashCode() * prop.getType().hashCode();
		}
		for (RestCollection coll : new TreeMap<>(ett.getCollections()).values()) {
			result += 597419L * coll.getId().hashCode() * coll.getElementType().hashCode();
		}
		for (RestMap coll : new TreeMap<>(ett.getMaps()).values()) {
			result += 3579119L * coll.getId().hashCode() * coll.getKeyType().hashCode()
					* coll.getValueType().hashCode();
		}
		return result;
	}

	static RestEntityType getEntityType(final GenerationContext ctx, final String id) {
		return ctx.getRestMetaRegistry().getEntities().get(id);
	}

	static void maybeDeprecated(final BaseMetaElement meta, final JavaWriter writer) throws IOException {
		if (meta.isDeprecated()) {
			writer.code("@Deprecated");
		}
	}

	/**
	 * Appends the ValidationContext suffix to GenUtil's simple name for the id.
	 */
	static String genValidationContextClassName(final String mainClassId) {
		return GenUtil.getSimpleClassName(mainClassId) + "ValidationContext";
	}

	static void generateTypeDoc(final JavaWriter writer, final GenerationContext ctx, final BaseRestMetaElement type,
			final String typeName, List<RestStringWithLang> documentation) throws IOException {
		final StringBuilder buf = new StringBuilder();
		// The entity's documentation lines in the configured doc language, joined with HTML
		// breaks; left out when blank.
		String doc = RestMetaRegistryHelper.joinStrings("<br>", documentation, ctx.getDocLang());
		if (!TextUtil.isBlank(doc)) {
			buf.append(doc).append("<br><br>");
		}

		buf.append(typeName).append(" generated from REST metadata.\n");
		buf.append("<dl>\n");
		buf.append("<dt>ID</dt><dd>").append(type.getId()).append("</dd>\n");
		buf.append("<dt>sources</dt><dd>").append(
				ctx.getRestMetaRegistry().getSources(type).stream().map(url -> {
					final String result = url.toExternalForm();
					// Shortens each source URL to start at plugins/, e.g.
					// file:/x/plugins/a/rest.xml becomes plugins/a/rest.xml; URLs without that
					// segment stay whole.
					final int p = result.indexOf("plugins/");
					return p == -1 ? result : result.substring(p);
				}).collect(Collectors.joining("<br>"))).append("</dd>\n");
		buf.append("</dl>");
		if (!type.getAttrubutes().isEmpty()) {
			buf.append("\nAttributes:\n");
			buf.append("<table border=1 cellspacing=0 cellpadding=5>\n");
			buf.append("<tr><th>Name</th><th>Value</th></tr>\n");
			type.getAttrubutes().entrySet().forEach(attributeEntry -> {
				final String key = attributeEntry.getKey();
				// One table row per attribute value, so a key with three values repeats in three
				// rows.
				attributeEntry.getValue().forEach((value) -> {
					buf.append("<tr><td>").append(key).append("</td><td>").append(value).append("</td></tr>\n");
				});
			});
			buf.append("</table>");
		}
		writer.doc(buf.toString());
	}

	private RestCodeGenHelper() {
	}
}
