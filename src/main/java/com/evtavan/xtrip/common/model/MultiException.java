/*
 * Collects any number of throwables into one unchecked exception whose message lists each of them
 * with its stack trace. The message is built lazily and cached in a transient field. Every add
 * method clears that cache, so the next getMessage call rebuilds it. getExceptions returns a
 * read-only view of the same list.
 */
package com.evtavan.xtrip.common.model;

import com.evtavan.xtrip.common.util.TextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Этот вид исключений служит для группировки/отображения множественных исключений.
 */
public class MultiException extends RuntimeException{

	private static final long serialVersionUID = -516220091107671453L;

	public MultiException(){
	}

	public MultiException(Throwable t){
		exceptions.add(Objects.requireNonNull(t));
	}

	public MultiException(Collection<Throwable> list){
		exceptions.addAll(Objects.requireNonNull(list));
	}

	public MultiException(Throwable ...list){
		exceptions.addAll(Arrays.asList(list));
	}

	/**
	 * Matches the list block of a nested multi-exception inside a stack trace, from the begin
	 * marker through the last end marker, since DOTALL lets the greedy match span lines.
	 */
	private static final Pattern PATTERN = Pattern.compile("\n-BEGIN OF THE LIST-.*-END OF THE LIST-", Pattern.DOTALL);

	private transient volatile String message;
	
	@Override
	public String getMessage(){
		if(message != null){
			return message;
		}

		StringBuilder sb = new StringBuilder();
		int size = exceptions.size();
		if(exceptions.size() == 0){
			sb.append("no errors has occurred.");
		} else {
			if(1 == size){
				sb.append(String.format("an error has occurred %d", size));
			} else {
				sb.append(String.format("%d errors have occurred", size));
			}
			sb.append(":");
			
			int i = 1;
			sb.append("\n").append("-BEGIN OF THE LIST-");
			for(Throwable ex:exceptions){
				sb.append("\n").append(i++).append(": ");
				try {
					String str = TextUtil.getExceptionStackTraceRegular(ex);
					Matcher matcher = PATTERN.matcher(str);
					int p = 0;
					// Each matched block has every line break replaced by a line break plus a tab,
					// so a nested list is indented one level inside this one. Text between and
					// after the matches is copied unchanged.
					while(matcher.find()){
						sb.append(str.substring(p, matcher.start()));
						sb.append(matcher.group().replace("\n", "\n\t"));
						p = matcher.end();
					}
					sb.append(str.substring(p));
				} catch(Throwable e){
					sb.append(ex.toString());
					sb.append("\nUNABLE TO GET STACK TRACE BECAUSE AN EXCEPTION HAS OCCURRED: " + e.getMessage());
				}
			}
			sb.append("\n").append("-END OF THE LIST-");
		}
		return message = sb.toString();
	}

	private final List<Throwable> exceptions = new ArrayList<>();

	public void addException(Throwable t){
		exceptions.add(Objects.requireNonNull(t));
		message = null;
	}

	public List<Throwable> getExceptions(){
		return Collections.unmodifiableList(exceptions);
	}

	public void addExceptions(Collection<Throwable> list){
		exceptions.addAll(Objects.requireNonNull(list));
		message = null;
	}

	public void addExceptions(Throwable ...list){
		exceptions.addAll(Arrays.asList(list));
		message = null;
	}
}
