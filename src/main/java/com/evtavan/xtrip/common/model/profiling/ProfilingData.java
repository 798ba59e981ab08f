/*
 * Keeps one ProfiledEntry per timing key in a concurrent map and applies timing updates to them,
 * each under that entry's own lock. start() records the profiling start time, which every update
 * and flush passes on to the entry; dispose() flushes all entries and then rejects further updates
 * until start() is called again. The clock is transient and reset to the system clock after Java
 * deserialization, and the entries can also round-trip through XML.
 */
package com.evtavan.xtrip.common.model.profiling;

import com.evtavan.xtrip.common.TimeService;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.util.XSerializable;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;

public class ProfilingData implements Serializable, XSerializable {

	private static final long serialVersionUID = -707636862730754620L;

	private final ConcurrentHashMap<String, ProfiledEntry> entries = new ConcurrentHashMap<>();

	private transient long profilingStartTime;

	/**
	 * Set by dispose() and cleared by start(); while set, updateTiming does nothing.
	 */
	private boolean disposing;

	public void setTimeService(TimeService timeServiceValue) {
		timeService = timeServiceValue;
	}

	private static final TimeService SYSTEM_TIME_SERVICE = new TimeService() {
		@Override
		public Date currentDate() {
			return new Date();
		}

		@Override
		public long currentTimeMillis() {
			return System.currentTimeMillis();
		}
	};

	private transient TimeService timeService = SYSTEM_TIME_SERVICE;

	/**
	 * The transient clock is null after default deserialization, so the system clock is
	 * reinstalled.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		timeService = SYSTEM_TIME_SERVICE;
	}


	void reset() {
		synchronized (entries) {
			entries.clear();
			start();
		}
	}

	
	void start() {
		// Entries receive this value with each update and flush; dispose() sets it back to 0.
		profilingStartTime=timeService.currentTimeMillis();
		disposing=false;
	}
	
	
	void updateTiming(String key, long timing, long moment, String details) {
		if(disposing)
			return;
		// The key is checked against the configuration in force when the worker applies the
		// update, which may differ from the one seen when it was queued.
		if(!ProfilingConfiguration.get().isProfilingEnabled(key))
			return;
		ProfiledEntry entry = getEntry(key);
		synchronized (entry) {
			entry.update( timing, moment, profilingStartTime, details);
		}

	}

	void dispose() {
		disposing = true;
		long currentTime = timeService.currentTimeMillis();
		for (String entryKey : getAllEntriesKeys()) {
			ProfiledEntry entry = entries.get(entryKey);
			if (entry == null)
				continue;
			synchronized (entry) {
				entry.prepareDataForRetrieval(currentTime, profilingStartTime);
			}
		}
		profilingStartTime = 0l;
	}

	void prepareDataForRetrieval() {
		long currentTime = timeService.currentTimeMillis();
		for (String entryKey : getAllEntriesKeys()) {
			ProfiledEntry entry = entries.get(entryKey);
			if (entry == null)
				continue;
			synchronized (entry) {
				entry.prepareDataForRetrieval(currentTime, profilingStartTime);
			}
		}
	}

	ProfiledEntry findEntry(String key) {
		return entries.get(key);
	}

	
	/**
	 * Concurrent first updates for one key may each build an entry, but putIfAbsent keeps only the
	 * first and every caller gets that one, so no update lands in a discarded entry.
	 */
	private ProfiledEntry getEntry(String key) {
		ProfiledEntry result = entries.get(key);
		if (result != null)
			return result;
		ProfiledEntry newEntry = new ProfiledEntry();
		newEntry.setId(key);
		result = entries.putIfAbsent(key, newEntry);
		return result != null ? result : newEntry;
	}

	Collection<String> getAllEntriesKeys() {
		synchronized (this) {
			// The view is backed by the live key set, so keys added later appear in it; callers
			// re-fetch each entry and skip keys removed meanwhile.
			return Collections.unmodifiableCollection(entries.keySet());

		}
	}

	void resetData(String key) {
		// Keys match as prefixes, so "db" also removes "db.query" and "dbx"; a blank key clears
		// everything first.
		if(TextUtil.isBlank(key))
			entries.clear();
		for(String item:new HashSet<String>(entries.keySet()))
			if(item.startsWith(key))
				entries.remove(item);
	}

	@Override
	public void toXML(Element elm) throws Exception {
		// Each entry is written under its own lock so a concurrent update cannot change it
		// mid-write; the map key goes into the itemId attribute.
		for(Map.Entry<String,ProfiledEntry> entry:entries.entrySet())
			synchronized (entry.getValue()) {
				Element itemElm = XHelper.writeObject(elm, "entries/item", entry.getValue());
				itemElm.setAttribute("itemId", entry.getKey());
			}

	}

	@Override
	public void fromXML(Element elm) throws Exception {
		// Read entries are added to whatever the map already holds; items that read as null are
		// skipped.
		for(Element itemElm:XmlUtil.getElements(elm,"entries/item")){
			ProfiledEntry item=(ProfiledEntry) XHelper.readObject(itemElm,".");
			if(item!=null)
				entries.put(itemElm.getAttribute("itemId"), item);
		}

	}


}
