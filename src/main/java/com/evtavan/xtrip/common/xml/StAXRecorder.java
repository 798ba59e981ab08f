/*
 * Records XMLStreamWriter calls as an ordered list of events and replays them, in the same order,
 * to a real writer through writeTo. Each writing or namespace-setting method appends one Event
 * naming the overload called and its arguments. writeTo switches on that type and calls the same
 * overload with the same arguments. Nothing is checked while recording, so malformed sequences and
 * most nulls fail only at replay, in the target writer. Recordings can be concatenated with
 * write(StAXRecorder), and namespace-state queries are unsupported because none is kept.
 */
package com.evtavan.xtrip.common.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class StAXRecorder implements XMLStreamWriter {

	/**
	 * The number tells overloads of one writer method apart and is not an argument count:
	 * ATTRIBUTE1 records two arguments, START_DOCUMENT1 none.
	 */
	protected enum EventType {
		START_ELEMENT1,
		START_ELEMENT2,
		START_ELEMENT3,
		EMPTY_ELEMENT1,
		EMPTY_ELEMENT2,
		EMPTY_ELEMENT3,
		END_ELEMENT,
		END_DOCUMENT,
		ATTRIBUTE1,
		ATTRIBUTE2,
		ATTRIBUTE3,
		DEFAULT_NAMESPACE,
		NAMESPACE,
		COMMENT,
		PROCESSING_INSTRUCTION1,
		PROCESSING_INSTRUCTION2,
		CDATA,
		DTD,
		ENTITY_REF,
		START_DOCUMENT1,
		START_DOCUMENT2,
		START_DOCUMENT3,
		CHARACTERS,
		SET_PREFIX,
		SET_DEFAULT_NAMESPACE,
	}

	/**
	 * Arguments go into first to fourth in the recorded method's parameter order, and unused slots
	 * stay null; each case in writeTo must read the slots in that same order.
	 */
	protected static class Event {
		EventType type;
		String first;
		String second;
		String third;
		String fourth;
	}

	/**
	 * List order is replay order; every recording method and write(StAXRecorder) append at the
	 * end.
	 */
	private final List<Event> events = new ArrayList<>();

	public void clear() {
		events.clear();
	}

	public boolean isEmpty() {
		return events.isEmpty();
	}

	/**
	 * Appends the other recorder's events after this one's, sharing the Event objects rather than
	 * copying them; the other recorder is left unchanged.
	 */
	public void write(final StAXRecorder recorder) {
		events.addAll(recorder.events);
	}

	/**
	 * Does not clear the list, so one recording can be replayed to several writers; an exception
	 * from the target stops the replay with only the earlier events written.
	 */
	public void writeTo(final XMLStreamWriter writer) throws XMLStreamException {
		for(final Event event: events) {
			switch (event.type) {
			case START_ELEMENT1:
				writer.writeStartElement(event.first);
				break;
			case START_ELEMENT2:
				writer.writeStartElement(event.first, event.second);
				break;
			case START_ELEMENT3:
				writer.writeStartElement(event.first, event.second, event.third);
				break;
			case EMPTY_ELEMENT1:
				writer.writeEmptyElement(event.first);
				break;
			case EMPTY_ELEMENT2:
				writer.writeEmptyElement(event.first, event.second);
				break;
			case EMPTY_ELEMENT3:
				writer.writeEmptyElement(event.first, event.second, event.third);
				break;
			case END_ELEMENT:
				writer.writeEndElement();
				break;
			case END_DOCUMENT:
				writer.writeEndDocument();
				break;
			case ATTRIBUTE1:
				writer.writeAttribute(event.first, event.second);
				break;
			case ATTRIBUTE2:
				writer.writeAttribute(event.first, event.second, event.third);
				break;
			case ATTRIBUTE3:
				writer.writeAttribute(event.first, event.second, event.third, event.fourth);
				break;
			case DEFAULT_NAMESPACE:
				writer.writeDefaultNamespace(event.first);
				break;
			case NAMESPACE:
				writer.writeNamespace(event.first, event.second);
				break;
			case COMMENT:
				writer.writeComment(event.first);
				break;
			case PROCESSING_INSTRUCTION1:
				writer.writeProcessingInstruction(event.first);
				break;
			case PROCESSING_INSTRUCTION2:
				writer.writeProcessingInstruction(event.first, event.second);
				break;
			case CDATA:
				writer.writeCData(event.first);
				break;
			case DTD:
				writer.writeDTD(event.first);
				break;
			case ENTITY_REF:
				writer.writeEntityRef(event.first);
				break;
			case START_DOCUMENT1:
				writer.writeStartDocument();
				break;
			case START_DOCUMENT2:
				writer.writeStartDocument(event.first);
				break;
			case START_DOCUMENT3:
				writer.writeStartDocument(event.first, event.second);
				break;
			case CHARACTERS:
				writer.writeCharacters(event.first);
				break;
			case SET_PREFIX:
				writer.setPrefix(event.first, event.second);
				break;
			case SET_DEFAULT_NAMESPACE:
				writer.setDefaultNamespace(event.first);
				break;
			// Not reached with the current constants; a new EventType lacking a case here throws
			// instead of being skipped.
			default:
				throw new UnsupportedOperationException(event.type.name());
			}
		}
	}

	@Override
	public void writeStartElement(final String localName) {
		final Event event = new Event();
		event.type = EventType.START_ELEMENT1;
		event.first = localName;
		events.add(event);
	}

	@Override
	public void writeStartElement(final String namespaceURI, final String localName) {
		final Event event = new Event();
		event.type = EventType.START_ELEMENT2;
		event.first = namespaceURI;
		event.second = localName;
		events.add(event);
	}

	/**
	 * Slots keep the StAX order prefix, localName, namespaceURI, unlike the two-argument form,
	 * which stores namespaceURI before localName.
	 */
	@Override
	public void writeStartElement(final String prefix, final String localName, final String namespaceURI) {
		final Event event = new Event();
		event.type = EventType.START_ELEMENT3;
		event.first = prefix;
		event.second = localName;
		event.third = namespaceURI;
		events.add(event);
	}

	/**
	 * At replay, attribute and namespace events recorded right after this attach to the empty
	 * element, as they would on a direct writer.
	 */
	@Override
	public void writeEmptyElement(final String localName) {
		final Event event = new Event();
		event.type = EventType.EMPTY_ELEMENT1;
		event.first = localName;
		events.add(event);
	}

	@Override
	public void writeEmptyElement(final String namespaceURI, final String localName) {
		final Event event = new Event();
		event.type = EventType.EMPTY_ELEMENT2;
		event.first = namespaceURI;
		event.second = localName;
		events.add(event);
	}

	@Override
	public void writeEmptyElement(final String prefix, final String localName, final String namespaceURI) {
		final Event event = new Event();
		event.type = EventType.EMPTY_ELEMENT3;
		event.first = prefix;
		event.second = localName;
		event.third = namespaceURI;
		events.add(event);
	}

	/**
	 * No element name is stored: at replay the target closes whatever element it has open then, so
	 * a recording with one END_ELEMENT and no start closes one of the target's own elements.
	 */
	@Override
	public void writeEndElement() {
		final Event event = new Event();
		event.type = EventType.END_ELEMENT;
		events.add(event);
	}

	/**
	 * Per StAX, the target closes any start tags still open when this event is replayed.
	 */
	@Override
	public void writeEndDocument() {
		final Event event = new Event();
		event.type = EventType.END_DOCUMENT;
		events.add(event);
	}

	/**
	 * Discards the recorded events instead of closing anything; the recorder stays usable and
	 * starts empty.
	 */
	@Override
	public void close() {
		clear();
	}
	
	@Override
	public void flush() {
		// nothing to do here
	}

	/**
	 * Only this overload rejects null at record time; the others store nulls and leave the target
	 * writer to react at replay.
	 */
	@Override
	public void writeAttribute(final String localName, final String value) {
		if (null == localName || null == value) {
			throw new NullPointerException();
		} else {
			final Event event = new Event();
			event.type = EventType.ATTRIBUTE1;
			event.first = localName;
			event.second = value;
			events.add(event);
		}
	}

	@Override
	public void writeAttribute(final String namespaceURI, final String localName, final String value) {
		final Event event = new Event();
		event.type = EventType.ATTRIBUTE2;
		event.first = namespaceURI;
		event.second = localName;
		event.third = value;
		events.add(event);
	}

	/**
	 * Slots hold prefix, namespaceURI, localName and value in that order, matching the
	 * four-argument replay call.
	 */
	@Override
	public void writeAttribute(final String prefix, final String namespaceURI, final String localName, final String value) {
		final Event event = new Event();
		event.type = EventType.ATTRIBUTE3;
		event.first = prefix;
		event.second = namespaceURI;
		event.third = localName;
		event.fourth = value;
		events.add(event);
	}

	@Override
	public void writeDefaultNamespace(final String namespaceURI) {
		final Event event = new Event();
		event.type = EventType.DEFAULT_NAMESPACE;
		event.first = namespaceURI;
		events.add(event);
	}

	@Override
	public void writeNamespace(final String prefix, final String namespaceURI) {
		final Event event = new Event();
		event.type = EventType.NAMESPACE;
		event.first = prefix;
		event.second = namespaceURI;
		events.add(event);
	}

	@Override
	public void writeComment(final String data) {
		final Event event = new Event();
		event.type = EventType.COMMENT;
		event.first = data;
		events.add(event);
	}

	@Override
	public void writeProcessingInstruction(final String target) {
		final Event event = new Event();
		event.type = EventType.PROCESSING_INSTRUCTION1;
		event.first = target;
		events.add(event);
	}

	@Override
	public void writeProcessingInstruction(final String target, final String data) {
		final Event event = new Event();
		event.type = EventType.PROCESSING_INSTRUCTION2;
		event.first = target;
		event.second = data;
		events.add(event);
	}

	@Override
	public void writeCData(final String data) {
		final Event event = new Event();
		event.type = EventType.CDATA;
		event.first = data;
		events.add(event);
	}

	@Override
	public void writeDTD(final String dtd) {
		final Event event = new Event();
		event.type = EventType.DTD;
		event.first = dtd;
		events.add(event);
	}

	@Override
	public void writeEntityRef(final String name) {
		final Event event = new Event();
		event.type = EventType.ENTITY_REF;
		event.first = name;
		events.add(event);
	}

	@Override
	public void writeStartDocument() {
		final Event event = new Event();
		event.type = EventType.START_DOCUMENT1;
		events.add(event);
	}

	@Override
	public void writeStartDocument(final String version) {
		final Event event = new Event();
		event.type = EventType.START_DOCUMENT2;
		event.first = version;
		events.add(event);
	}

	/**
	 * first holds the encoding and second the version, the same order writeTo passes back.
	 */
	@Override
	public void writeStartDocument(final String encoding, final String version) {
		final Event event = new Event();
		event.type = EventType.START_DOCUMENT3;
		event.first = encoding;
		event.second = version;
		events.add(event);
	}

	@Override
	public void writeCharacters(final String text) {
		final Event event = new Event();
		event.type = EventType.CHARACTERS;
		event.first = text;
		events.add(event);
	}

	/**
	 * The range is copied into a String now, so the caller may reuse the array afterwards and
	 * replay uses the String overload; a bad range, such as start 3 with len 5 on a six-char
	 * array, throws immediately.
	 */
	@Override
	public void writeCharacters(final char[] text, final int start, final int len) {
		final Event event = new Event();
		event.type = EventType.CHARACTERS;
		event.first = new String(text, start, len);
		events.add(event);
	}

	/**
	 * No prefix bindings are tracked, so setPrefix and setDefaultNamespace are only stored and
	 * take effect on the target at their place in the replay.
	 */
	@Override
	public String getPrefix(final String uri) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setPrefix(final String prefix, final String uri) {
		final Event event = new Event();
		event.type = EventType.SET_PREFIX;
		event.first = prefix;
		event.second = uri;
		events.add(event);
	}

	@Override
	public void setDefaultNamespace(final String uri) {
		final Event event = new Event();
		event.type = EventType.SET_DEFAULT_NAMESPACE;
		event.first = uri;
		events.add(event);
	}

	/**
	 * With this recorder, a namespace context can be set only on the target writer.
	 */
	@Override
	public void setNamespaceContext(final NamespaceContext context) {
		throw new UnsupportedOperationException();
	}

	@Override
	public NamespaceContext getNamespaceContext() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Every name, known or not, throws UnsupportedOperationException rather than the declared
	 * IllegalArgumentException.
	 */
	@Override
	public Object getProperty(final String name) throws IllegalArgumentException {
		throw new UnsupportedOperationException();
	}

}
