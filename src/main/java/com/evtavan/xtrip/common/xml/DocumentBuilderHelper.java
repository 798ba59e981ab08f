/*
 * Parses XML or creates empty DOM documents using one DocumentBuilder per thread, with external
 * general and parameter entities switched off. Each public method takes the thread's builder, runs
 * one operation and resets it in finally, even when the operation throws. That reset also uses
 * reflection to swap a character buffer inside the parser for an empty array.
 */
package com.evtavan.xtrip.common.xml;

import com.evtavan.xtrip.common.util.function.ThrowingConsumer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@Deprecated
public class DocumentBuilderHelper {

	/**
	 * JAXP builders are not required to be thread-safe, so each thread lazily creates its own on
	 * its first get and reuses it afterwards.
	 */
	private static final ThreadLocal<DocumentBuilder> BUILDERS = new ThreadLocal<DocumentBuilder>() {
		@Override
		protected DocumentBuilder initialValue() {
			final ClassLoader cl = Thread.currentThread().getContextClassLoader();
			try {
				// DocumentBuilderFactory.newInstance looks up the implementation through the
				// context class loader, so that loader is pointed at this class's loader for the
				// lookup and restored in finally.
				Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
				final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// external entities are not resolved
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				return factory.newDocumentBuilder();
			} catch (final Exception e) {
				LoggerFactory.getLogger(XUtil.class).error("failed creating XML builder", e);
				// Surfaces from BUILDERS.get() in every helper on that thread; since no value gets
				// stored, the next get retries creation.
				throw new Error("failed creating XML builder", e);
			} finally {
				Thread.currentThread().setContextClassLoader(cl);
			}
		}
	};

	public static Document newDocument() {
		final DocumentBuilder db = BUILDERS.get();
		try {
			return db.newDocument();
		} finally {
			reset(db);
		}
	}

	public static Document parse(final File f) throws SAXException, IOException {
		final DocumentBuilder db = BUILDERS.get();
		try {
			return db.parse(f);
		} finally {
			reset(db);
		}
	}

	/**
	 * DocumentBuilder.parse(String) treats the argument as a URI to fetch, not as XML text.
	 */
	public static Document parse(final String s) throws SAXException, IOException {
		final DocumentBuilder db = BUILDERS.get();
		try {
			return db.parse(s);
		} finally {
			reset(db);
		}
	}

	public static Document parse(final InputSource is) throws SAXException, IOException {
		final DocumentBuilder db = BUILDERS.get();
		try {
			return db.parse(is);
		} finally {
			reset(db);
		}
	}

	public static Document parse(final InputStream is) throws SAXException, IOException {
		final DocumentBuilder db = BUILDERS.get();
		try {
			return db.parse(is);
		} finally {
			reset(db);
		}
	}

	private static void reset(final DocumentBuilder db) {
		db.reset();
		// replace the parser's internal content buffer with an empty one
		try {
			// Each level hands the named private field's value to the next; a missing field or any
			// other exception ends the chain and is dropped, leaving only the standard reset done.
			withPrivateField(db, "domParser", domParser -> 
				withPrivateField(domParser, "fDocumentSource", fDocumentSource -> 
					withPrivateField(fDocumentSource, "fContentBuffer", fContentBuffer -> {
						// getField finds public fields only, unlike the declared-field walk used
						// for the outer levels.
						final Field chField = fContentBuffer.getClass().getField("ch");
						chField.set(fContentBuffer, new char[0]);
		})));
		} catch (final Exception e) {
		}
	}

	/**
	 * The field is looked up among the declared fields of the class and its superclasses. A
	 * missing name throws NoSuchFieldException to the caller. The accessible flag is restored
	 * even if the consumer throws.
	 */
	private static void withPrivateField(final Object obj, final String fieldName, final ThrowingConsumer<Object, Exception> consumer) throws Exception {
		Class<?> cls = obj.getClass();
		while (cls.getSuperclass() != null && Arrays.stream(cls.getDeclaredFields()).noneMatch(f -> f.getName().equals(fieldName))) {
			cls = cls.getSuperclass();
		}
		final Field field = cls.getDeclaredField(fieldName);
		final boolean fieldAccessible = field.isAccessible();
		try {
			field.setAccessible(true);
			final Object fieldValue = field.get(obj);
			consumer.accept(fieldValue);
		} finally {
			field.setAccessible(fieldAccessible);
		}
	}

}
