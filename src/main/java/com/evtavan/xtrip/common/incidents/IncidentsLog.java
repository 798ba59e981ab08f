/*
 * Sorts reported throwables among three SLF4J loggers, the class logger and ones named with an
 * "Admin" or "User" suffix, using per-class rules held in static maps. Each throwable is first
 * split by decompose, which recursively replaces a wrapper that has a registered decomposer with
 * its causes. It counts as ignored, admin or user only if every resulting leaf matches a rule of
 * that kind. Before logging, reportException prepends context frames to the trace: application,
 * revision, login, time and IncidentsContext entries. The reportStackTrace methods instead log the
 * calling thread's stack, the bus stack and the client stack as text.
 */
package com.evtavan.xtrip.common.incidents;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.gracefulstop.ShutdownStatus;
import com.evtavan.xtrip.common.ibus.LocalMessageContext;
import com.evtavan.xtrip.common.rpc.ServiceException;
import com.evtavan.xtrip.common.rpc.logging.ServiceInvocationLoggingHelper;
import com.evtavan.xtrip.common.user.UserData;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.stream.Stream;

import org.apache.commons.lang.time.FastDateFormat;
import org.jboss.remoting.CannotConnectException;
import org.jboss.remoting.transport.http.WebServerError;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p/>
 * Logger for incidents; exceptions are routed to admin, user or general logs according to registered rules<br>
 * </p>
 * 
 */
public class IncidentsLog
{

	private static final Map<Class<?>, ExceptionDecomposer> exceptionDecomposers = new HashMap<>();

	/**
	 * Returning null marks t as a leaf: decompose then falls through to Stream.of(t), so a wrapper
	 * without a cause is kept as itself.
	 */
	public static final ExceptionDecomposer STANDARD_EXCEPTION_DECOMPOSER = t -> {
		if (t.getCause() != null)
		{
			return Stream.of(t.getCause());
		}
		else
		{
			return null;
		}
	};

	static
	{
		registerExceptionDecomposer(ExecutionException.class, STANDARD_EXCEPTION_DECOMPOSER);
		registerExceptionDecomposer(UndeclaredThrowableException.class, STANDARD_EXCEPTION_DECOMPOSER);
		// isInstance also matches interfaces, so any exception implementing
		// IncidentsIgnorableException is unwrapped to its cause.
		registerExceptionDecomposer(IncidentsIgnorableException.class, STANDARD_EXCEPTION_DECOMPOSER);
	}

	public interface ExceptionDecomposer
	{
		Stream<Throwable> decompose(Throwable t);
	}

	public static void registerExceptionDecomposer(Class<?> cls, ExceptionDecomposer decomposer)
	{
		exceptionDecomposers.put(cls, decomposer);
	}

	/**
	 * Example: an ExecutionException wrapping an UndeclaredThrowableException wrapping an
	 * IOException yields just the IOException. When several registered classes match, the first in
	 * HashMap order with a non-null result wins.
	 */
	private static Stream<Throwable> decompose(Throwable t)
	{
		for (Map.Entry<Class<?>, ExceptionDecomposer> decomposerEntry : exceptionDecomposers.entrySet())
		{
			if (decomposerEntry.getKey().isInstance(t))
			{
				Stream<Throwable> s = decomposerEntry.getValue().decompose(t);
				if (s != null)
				{
					return s.flatMap(IncidentsLog::decompose);
				}
			}
		}
		return Stream.of(t);
	}

	public interface ExceptionRule
	{
		boolean matches(Throwable t);
	}

	public static final ExceptionRule SIMPLE_EXCEPTION_IGNORE_RULE = t -> true;

	private static final Map<Class<?>, ExceptionRule> exceptionIgnoreRules = new HashMap<>();

	private static final Set<Class<?>> unignorableExceptions = new HashSet<>();

	public static void registerUnignorableException(Class<?> cls)
	{
		unignorableExceptions.add(cls);
	}

	/**
	 * Only the exact class is checked, so registerUnignorableException must run before this call
	 * to block it. Subclasses of an unignorable class can still get rules, and a rule already
	 * present stays.
	 */
	public static void registerExceptionIgnoreRule(Class<?> cls, ExceptionRule rule)
	{
		if (!unignorableExceptions.contains(cls))
			exceptionIgnoreRules.put(cls, rule);
	}

	public static void unregisterExceptionIgnoreRule(Class<?> cls)
	{
		exceptionIgnoreRules.remove(cls);
	}

	public static boolean isIgnore(Throwable t)
	{
		// allMatch means one non-matching leaf keeps the throwable from being ignored, while an
		// empty decomposition counts as ignored.
		return decompose(t).allMatch(IncidentsLog::isIgnoreCause);
	}

	private static boolean isIgnoreCause(Throwable t)
	{
		// A class match alone is not enough: the rule's predicate must also accept the throwable.
		for (Map.Entry<Class<?>, ExceptionRule> ruleEntry : exceptionIgnoreRules.entrySet())
		{
			if (ruleEntry.getKey().isInstance(t) && ruleEntry.getValue().matches(t))
			{
				return true;
			}
		}
		return false;
	}

	private static final Map<Class<?>, ExceptionRule> exceptionAdminRules = new HashMap<>();

	public static void registerExceptionAdminRule(Class<?> cls, ExceptionRule rule)
	{
		exceptionAdminRules.put(cls, rule);
	}

	public static boolean isAdmin(Throwable t)
	{
		return decompose(t).allMatch(IncidentsLog::isAdminCause);
	}

	private static boolean isAdminCause(Throwable t)
	{
		for (Map.Entry<Class<?>, ExceptionRule> ruleEntry : exceptionAdminRules.entrySet())
		{
			if (ruleEntry.getKey().isInstance(t) && ruleEntry.getValue().matches(t))
			{
				return true;
			}
		}
		return false;
	}

	private static final Map<Class<?>, ExceptionRule> exceptionUserRules = new HashMap<>();

	public static void registerExceptionUserRule(Class<?> cls, ExceptionRule rule)
	{
		exceptionUserRules.put(cls, rule);
	}

	public static boolean isUser(Throwable t)
	{
		return decompose(t).allMatch(IncidentsLog::isUserCause);
	}

	private static boolean isUserCause(Throwable t)
	{
		for (Map.Entry<Class<?>, ExceptionRule> ruleEntry : exceptionUserRules.entrySet())
		{
			if (ruleEntry.getKey().isInstance(t) && ruleEntry.getValue().matches(t))
				return true;
		}
		return false;
	}

	private static final Logger logger = LoggerFactory.getLogger(IncidentsLog.class);
	/**
	 * Logger names are the class name plus a suffix, so logging configuration can route admin and
	 * user incidents separately.
	 */
	private static final Logger adminLogger = LoggerFactory.getLogger(IncidentsLog.class.getName().concat("Admin"));
	private static final Logger userLogger = LoggerFactory.getLogger(IncidentsLog.class.getName().concat("User"));

	static
	{
		registerExceptionIgnoreRule(WebServerError.class, SIMPLE_EXCEPTION_IGNORE_RULE);
		registerExceptionIgnoreRule(CannotConnectException.class, SIMPLE_EXCEPTION_IGNORE_RULE);
		registerExceptionIgnoreRule(IncidentsIgnorableException.class, t -> ((IncidentsIgnorableException) t).isIgnoreIncidents());
		// With these defaults a ServiceException meant for the user is ignored, so in
		// reportException such leaves never reach the user check. userLogger gets them there only
		// through other user rules or after this ignore rule is unregistered.
		registerExceptionIgnoreRule(ServiceException.class, e -> ((ServiceException) e).isForUser());
		registerExceptionAdminRule(ServiceException.class, e -> ((ServiceException) e).isForAdmin());
		registerExceptionUserRule(ServiceException.class, e -> ((ServiceException) e).isForUser());
	}

	/**
	 * Checks run in the order ignore, admin, user, general. During shutdown the general case is
	 * logged at warn instead of error.
	 */
	public static void reportException(String message, Throwable t)
	{
		if (!isIgnore(t))
		{
			// The trace of t is changed in place, so each report of the same throwable prepends
			// one more set of context frames.
			IncidentsHelper.addStackTraceElement(t, modifyStackTrace());
			if (isAdmin(t))
			{
				adminLogger.error(message, t);
			}
			else if (isUser(t))
			{
				userLogger.error(message, t);
			}
			else
			{
				if (ShutdownStatus.isShutdown())
				{
					logger.warn(message, t);
				}
				else
				{
					logger.error(message, t);
				}
			}
		}
	}

	private static String enrichMessage(String message)
	{
		StackTraceElement[] threadStackTrace = Thread.currentThread().getStackTrace();
		// The first two frames, Thread.getStackTrace and this method, are dropped before the
		// context frames go in front.
		StackTraceElement[] stackTrace = IncidentsHelper.addStackTraceElement(Arrays.copyOfRange(threadStackTrace, 2, threadStackTrace.length), modifyStackTrace());
		StringBuilder sb = new StringBuilder();
		sb.append(message);
		for (int i = 0; i < stackTrace.length; i++)
		{
			sb.append("\n\tat ").append(stackTrace[i].toString());
		}
		// The bus stack is added only when the current thread has set a LocalMessageContext
		// source.
		LocalMessageContext.Source ibus = LocalMessageContext.getLocalMessageContext();
		if (ibus != null)
		{
			StackTraceElement[] ibusStackTrace = ibus.getStackTrace();
			sb.append("\nbus:");
			for (StackTraceElement stackTraceElement : ibusStackTrace)
			{
				sb.append("\n\tat ").append(stackTraceElement.toString());
			}
		}
		// The client trace is already text and is appended unchanged.
		String clientStacktrace = ServiceInvocationLoggingHelper.getThreadLocalClientStacktrace();
		if (clientStacktrace != null)
			sb.append("\nclient:\n").append(clientStacktrace);
		return sb.toString();
	}

	/**
	 * No throwable is attached; the message carries the stack built by enrichMessage.
	 */
	public static void reportStackTrace(String message)
	{
		message = enrichMessage(message);
		if (ShutdownStatus.isShutdown())
		{
			logger.warn(message);
		}
		else
		{
			logger.error(message);
		}
	}

	public static void reportAdminStackTrace(String message)
	{
		message = enrichMessage(message);
		adminLogger.error(message);
	}

	public static void reportUserStackTrace(String message)
	{
		message = enrichMessage(message);
		userLogger.error(message);
	}

	private static StackTraceElement[] modifyStackTrace()
	{
		// Four fixed frames come first, in the order ApplicationId, GitRevision, Login, Date,
		// followed by the current thread's IncidentsContext entries in map order.
		return Stream
				.concat(Stream.of(IncidentsHelper.getContextStackTraceElement("ApplicationId", Environment.getApplicationId()), IncidentsHelper
						.getContextStackTraceElement("GitRevision", Environment.getGitRevision()), IncidentsHelper.getContextStackTraceElement("Login", UserData.get().getCurrentUser()), IncidentsHelper.getContextStackTraceElement("Date", DATE_FORMAT.format(new Date()))), IncidentsContext.getContext().entrySet().stream().map(entry -> IncidentsHelper.getContextStackTraceElement(entry.getKey(), entry.getValue())))
				.toArray(StackTraceElement[]::new);
	};

	/**
	 * Declared after the static blocks but read only in modifyStackTrace, which they do not call.
	 * FastDateFormat instances can be shared across threads.
	 */
	private static final org.apache.commons.lang.time.FastDateFormat DATE_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss:SSS");
}
