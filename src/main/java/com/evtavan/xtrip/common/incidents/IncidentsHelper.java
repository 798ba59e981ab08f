/*
 * Prepends pseudo frames that carry context to a throwable's stack trace, so the context is
 * printed wherever the trace is. Each frame uses "<<Context>>" as class, the key as method and the
 * value as file name. enrichStacktrace turns a map into such frames and passes them to
 * addStackTraceElement, which builds a longer array and sets it back on the throwable.
 */
package com.evtavan.xtrip.common.incidents;

import java.util.Map;
import java.util.Objects;

/**
 * <p/>
 * Helper methods for adding context elements to exception stack traces<br>
 * </p>
 * 
 */
public class IncidentsHelper
{

	private IncidentsHelper()
	{
		throw new RuntimeException("don't do this");
	}

	public static StackTraceElement getContextStackTraceElement(String name, String value)
	{
		// A negative line number makes the frame print as <<Context>>.key(value), with no line
		// suffix.
		return new StackTraceElement("<<Context>>", name, value, -1);
	}

	public static <E extends Throwable> E addStackTraceElement(E throwable, StackTraceElement... elements)
	{
		if (Objects.isNull(throwable))
		{
			return throwable;
		}
		StackTraceElement[] oldStackTrace = throwable.getStackTrace();
		StackTraceElement[] newStackTrace = addStackTraceElement(oldStackTrace, elements);
		// The array overload returns the same array when there is nothing to add, so the trace is
		// replaced only when it grew.
		if (oldStackTrace != newStackTrace)
		{
			throwable.setStackTrace(newStackTrace);
		}
		return throwable;
	}

	public static StackTraceElement[] addStackTraceElement(StackTraceElement[] oldStackTrace, StackTraceElement... elements)
	{
		if (Objects.isNull(oldStackTrace) || Objects.isNull(elements))
		{
			return oldStackTrace;
		}
		int elementsLength = elements.length;
		if (elementsLength == 0)
		{
			return oldStackTrace;
		}
		// Example: two elements and a five-frame trace give a seven-slot array, with the elements
		// at 0 and 1 and the old frames at 2 to 6.
		StackTraceElement[] newStackTrace = new StackTraceElement[oldStackTrace.length + elementsLength];
		for (int i = 0; i < elementsLength; i++)
		{
			newStackTrace[i] = elements[i];
		}
		System.arraycopy(oldStackTrace, 0, newStackTrace, elementsLength, oldStackTrace.length);
		return newStackTrace;
	}

	public static <T extends Exception> T findCause(Throwable throwable, Class<T> causeClass)
	{
		if (causeClass.isInstance(throwable))
		{
			return (T) throwable;
		}
		if (throwable.getCause() != null)
		{
			return findCause(throwable.getCause(), causeClass);
		}
		return null;
	}

	public static void enrichStacktrace(Exception e, Map<String, String> context)
	{
		if (Objects.isNull(e) || context == null || context.isEmpty())
		{
			return;
		}
		// String.valueOf writes a null key or value as "null".
		StackTraceElement[] stackTraceElements = context.entrySet()
				.stream()
				.filter(Objects::nonNull)
				.map(entryMap -> IncidentsHelper.getContextStackTraceElement(String.valueOf(entryMap.getKey()), String.valueOf(entryMap.getValue())))
				.toArray(StackTraceElement[]::new);
		addStackTraceElement(e, stackTraceElements);
	}

}
