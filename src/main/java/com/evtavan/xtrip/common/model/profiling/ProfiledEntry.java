/*
 * Accumulates timing statistics for one profiled id. update feeds each measured request into a
 * bounded list of slowest operations, a bounded list of fastest operations, and one chain of
 * time-bucket records per ProfiledEntryRecordType. Each chain ends in the current bucket, which is
 * tracked in currentRecords. When time moves past that bucket, the gap is filled with empty
 * buckets, and buckets older than the configured history length are dropped.
 * prepareDataForRetrieval closes buckets up to a given time without counting a request, and the
 * getTotal methods sum one record field over a date range.
 */
package com.evtavan.xtrip.common.model.profiling;

import com.evtavan.xtrip.common.util.XSerializable;
import com.evtavan.xtrip.common.util.XmlUtil;
import com.evtavan.xtrip.common.xml.XHelper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class ProfiledEntry implements Serializable, XSerializable {

	/**
	 * Selects which record field getTotalValue sums, so that one summing loop serves all four
	 * totals.
	 */
	interface ValueProvider {
		long getValue(ProfiledEntryRecord item);
	}

	private static final long serialVersionUID = -5538049352028711381L;

	public ProfiledEntry() {
		super();
		// Every record type starts with an empty list, so allRecords.get(type) finds a list for a
		// freshly built entry.
		for (ProfiledEntryRecordType item : ProfiledEntryRecordType.values()) {
			allRecords.put(item, new LinkedList<ProfiledEntryRecord>());
		}
	}

	private volatile String id;

	private LinkedList<ProfiledOperation> slowestOperations = new LinkedList<ProfiledOperation>();

	private LinkedList<ProfiledOperation> fastestOperations = new LinkedList<ProfiledOperation>();

	/**
	 * Last element of slowestOperations after sorting; once the list is full, a new timing below
	 * it is rejected. It is derived from the list, so it is rebuilt rather than stored.
	 */
	private transient ProfiledOperation fastestSlowestOperation;

	/**
	 * Last element of fastestOperations after sorting; once the list is full, a new timing above
	 * it is rejected.
	 */
	private transient ProfiledOperation slowestFastestOperation;

	private final Map<ProfiledEntryRecordType, LinkedList<ProfiledEntryRecord>> allRecords = new HashMap<ProfiledEntryRecordType, LinkedList<ProfiledEntryRecord>>();

	/**
	 * Latest record of each type, that is, the last element of its list in allRecords; it is
	 * rebuilt after reading rather than serialized.
	 */
	private transient Map<ProfiledEntryRecordType, ProfiledEntryRecord> currentRecords = new HashMap<ProfiledEntryRecordType, ProfiledEntryRecord>();

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Initializers of transient fields do not run during deserialization, so without this line
		// the map would be null.
		currentRecords = new HashMap<ProfiledEntryRecordType, ProfiledEntryRecord>();
		restoreTransientState();
	}

	/**
	 * Rebuilds the transient fields from the sorted operation lists and the record lists.
	 */
	private void restoreTransientState() {
		if (!slowestOperations.isEmpty()) {
			this.fastestSlowestOperation = slowestOperations.getLast();
		}
		if (!fastestOperations.isEmpty()) {
			this.slowestFastestOperation = fastestOperations.getLast();
		}
		for (Map.Entry<ProfiledEntryRecordType, LinkedList<ProfiledEntryRecord>> entry : allRecords.entrySet()) {
			ProfiledEntryRecordType recordType = entry.getKey();
			LinkedList<ProfiledEntryRecord> value = entry.getValue();
			if (!value.isEmpty()) {
				currentRecords.put(recordType, value.getLast());
			}
		}
	}

	@Override
	public void fromXML(Element elm) throws Exception {
		id = XHelper.readString(elm, "id");
		slowestOperations.clear();
		for (Element itemElm : XmlUtil.getElements(elm, "slowestOperations/item")) {
			ProfiledOperation item = (ProfiledOperation) XHelper.readObject(itemElm, ".");
			if (item != null) {
				slowestOperations.add(item);
			}
		}
		fastestOperations.clear();
		for (Element itemElm : XmlUtil.getElements(elm, "fastestOperations/item")) {
			ProfiledOperation item = (ProfiledOperation) XHelper.readObject(itemElm, ".");
			if (item != null) {
				fastestOperations.add(item);
			}
		}
		// The lists are sorted again here, so that getLast yields the admission thresholds that
		// the update methods compare against.
		Collections.sort(slowestOperations, ProfilingUtils.slowestOperationComparator);
		Collections.sort(fastestOperations, ProfilingUtils.fastestOperationComparator);
		allRecords.clear();
		for (Element itemElm : XmlUtil.getElements(elm, "records/entry")) {
			// The attribute holds the enum constant name written by toXML; valueOf throws on any
			// other name.
			ProfiledEntryRecordType type = ProfiledEntryRecordType.valueOf(itemElm.getAttribute("recordType"));
			LinkedList<ProfiledEntryRecord> list = new LinkedList<ProfiledEntryRecord>();
			for (Element listElm : XmlUtil.getElements(itemElm, "item")) {
				list.add((ProfiledEntryRecord) XHelper.readObject(listElm, "."));
			}

			allRecords.put(type, list);
		}
		restoreTransientState();
	}

	@Override
	public void toXML(Element elm) throws Exception {
		XHelper.writeString(elm, "id", id);
		for (ProfiledOperation item : slowestOperations) {
			XHelper.writeObject(elm, "slowestOperations/item", item);
		}
		for (ProfiledOperation item : fastestOperations) {
			XHelper.writeObject(elm, "fastestOperations/item", item);
		}
		for (Map.Entry<ProfiledEntryRecordType, LinkedList<ProfiledEntryRecord>> entry : allRecords.entrySet()) {
			Element itemElm = XmlUtil.addElement(elm, "records/entry");
			itemElm.setAttribute("recordType", entry.getKey().name());
			for (ProfiledEntryRecord item : entry.getValue()) {
				XHelper.writeObject(itemElm, "item", item);
			}
		}

	}

	/**
	 * Routes one measurement, or timing -1 for no request, to the bucket of this type that
	 * contains currentTime. If there is no current record yet, buckets are created starting from
	 * the bucket that holds profilingStartTime. If the current record is that same bucket, it is
	 * updated in place. Otherwise the old record is closed at its bucket end, and the gap plus the
	 * new bucket are created.
	 */
	private void addRecord(long timing, ProfiledEntryRecordType type, long currentTime, long profilingStartTime) {
		long operationStartDate = ProfilingUtils.getRecordStartDate(currentTime, type);
		long delta = ProfilingUtils.getDelta(type);
		long operationEndDate = operationStartDate + delta;
		ProfiledEntryRecord currentRecord = currentRecords.get(type);
		if (currentRecord == null) {
			addZeroValuesAndUpdateCurrentRecord(ProfilingUtils.getRecordStartDate(profilingStartTime, type),
					operationEndDate, currentTime, delta, timing, profilingStartTime, type);
			return;
		}
		long currentRecordStartDate = currentRecord.getStartDate();
		if (currentRecordStartDate == operationStartDate) {
			// Time before profiling started is not counted. With lastUpdateTime raised to
			// profilingStartTime, updateRecord adds only currentTime minus profilingStartTime.
			if (currentRecord.getLastUpdateTime() < profilingStartTime) {
				currentRecord.setLastUpdateTime(profilingStartTime);
			}
			updateRecord(currentRecord, timing, currentTime);
			return;
		}
		// Closes the old bucket by adding the time from its last update to its end; for example,
		// start 600, delta 60 and last update 630 add 30.
		currentRecord.setTotalRegistrationTime(currentRecord.getTotalRegistrationTime() + currentRecordStartDate
				+ delta - currentRecord.getLastUpdateTime());
		addZeroValuesAndUpdateCurrentRecord(currentRecordStartDate + delta, operationEndDate, currentTime, delta,
				timing, profilingStartTime, type);
	}

	private void addZeroValuesAndUpdateCurrentRecord(long firstDate, long lastDate, long currentTime, long delta,
			long timing, long profilingStartTime, ProfiledEntryRecordType type) {
		// All buckets before lastDate - delta are empty gap buckets, each with a full delta of
		// registration time. For example, firstDate 0, lastDate 300 and delta 60 create buckets 0,
		// 60, 120 and 180, followed by the live record at 240.
		for (long time = firstDate; time < lastDate - delta; time += delta) {
			ProfiledEntryRecord record = new ProfiledEntryRecord();
			record.setLastUpdateTime(time + delta);
			record.setStartDate(time);
			record.setTotalRegistrationTime(delta);
			allRecords.get(type).add(record);
		}
		ProfiledEntryRecord lastRecord = new ProfiledEntryRecord();
		lastRecord.setStartDate(lastDate - delta);
		// The new bucket counts registration time from its own start, or from profilingStartTime
		// if profiling began inside it.
		lastRecord
				.setLastUpdateTime(profilingStartTime > lastRecord.getStartDate() ? profilingStartTime : lastRecord
						.getStartDate());
		updateRecord(lastRecord, timing, currentTime);
		allRecords.get(type).add(lastRecord);
		currentRecords.put(type, lastRecord);
		// Keeps only the buckets that start at or after lastDate minus historyLength buckets. With
		// a history of 3 in the example above, cleanupTime is 120, so buckets 0 and 60 are removed
		// and 120, 180 and 240 remain.
		long cleanupTime = lastDate - ProfilingConfiguration.get().getHistoryLength().get(type).longValue() * delta;
		for (Iterator<ProfiledEntryRecord> it = allRecords.get(type).iterator(); it.hasNext();) {
			if (it.next().getStartDate() < cleanupTime) {
				it.remove();
			}
		}
	}

	private void cleanupFastestOperations() {
		Collections.sort(fastestOperations, ProfilingUtils.fastestOperationComparator);
		// Sorts, truncates to the configured maximum and refreshes the threshold; the list is
		// replaced by a copy of its head rather than trimmed in place.
		if (fastestOperations.size() > ProfilingConfiguration.get().getMaxExtremeRecordsCount()) {
			fastestOperations = new LinkedList<ProfiledOperation>(fastestOperations.subList(0,
					ProfilingConfiguration.get().getMaxExtremeRecordsCount()));
		}
		if (!fastestOperations.isEmpty()) {
			this.slowestFastestOperation = fastestOperations.getLast();
		}
	}

	private void cleanupSlowestOperations() {
		Collections.sort(slowestOperations, ProfilingUtils.slowestOperationComparator);
		if (slowestOperations.size() > ProfilingConfiguration.get().getMaxExtremeRecordsCount()) {
			slowestOperations = new LinkedList<ProfiledOperation>(slowestOperations.subList(0,
					ProfilingConfiguration.get().getMaxExtremeRecordsCount()));
		}
		if (!slowestOperations.isEmpty()) {
			this.fastestSlowestOperation = slowestOperations.getLast();
		}
	}

	private ProfiledOperation createOperation(long timing, long currentTime, String details) {
		ProfiledOperation result = new ProfiledOperation();
		result.setTiming(timing);
		result.setDetails(details);
		result.setDate(currentTime);
		return result;
	}

	/**
	 * Chooses the bucket granularity from the range length: a day or more uses DAY records, an
	 * hour or more uses HOUR, and anything shorter uses MINUTE. For example, a 90-minute range
	 * sums HOUR buckets. A missing or empty list yields 0.
	 */
	private long getTotalValue(ValueProvider provider, Date startDate, Date endDate) {
		long startTime = startDate.getTime();
		long endTime = endDate.getTime();
		long delta = endTime - startTime;
		ProfiledEntryRecordType usedType = ProfiledEntryRecordType.MINUTE;
		if (delta >= 1000 * 60 * 60 * 24) {
			usedType = ProfiledEntryRecordType.DAY;
		} else if (delta >= 1000 * 60 * 60) {
			usedType = ProfiledEntryRecordType.HOUR;
		}
		List<ProfiledEntryRecord> lst = allRecords.get(usedType);
		if (lst == null || lst.isEmpty()) {
			return 0;
		}
		long result = 0;
		for (ProfiledEntryRecord item : lst) {
			// A bucket is counted by its start alone, within the half-open range from startTime to
			// endTime, even when its span runs past endTime.
			if (item.getStartDate() >= startTime && item.getStartDate() < endTime) {
				result += provider.getValue(item);
			}
		}
		return result;
	}

	private void updateFastestOperations(long timing, long currentTime, String details) {
		// A maximum of zero disables tracking. It also keeps the threshold field, which stays null
		// while the list is empty, from being read below.
		if (ProfilingConfiguration.get().getMaxExtremeRecordsCount() == 0) {
			return;
		}
		// The threshold is checked only when the list is full. A timing equal to the threshold is
		// still added, and the truncation in the cleanup then drops whichever entry sorts last.
		if (fastestOperations.size() >= ProfilingConfiguration.get().getMaxExtremeRecordsCount()) {
			if (this.slowestFastestOperation.getTiming() < timing) {
				return;
			}
		}
		fastestOperations.add(createOperation(timing, currentTime, details));
		cleanupFastestOperations();
	}

	private void updateRecord(ProfiledEntryRecord record, long timing, long currentTime) {
		// Registration time grows by the time elapsed since the last update, whether or not a
		// request is counted.
		record.setTotalRegistrationTime(record.getTotalRegistrationTime() + currentTime - record.getLastUpdateTime());
		// A negative timing marks a call that only advances time. Keeping the count, the sum and
		// the sum of squares is enough to derive a mean and a deviation.
		if (timing >= 0) {
			record.setTotalRequestCount(record.getTotalRequestCount() + 1);
			record.setTotalTiming(record.getTotalTiming() + timing);
			record.setTotalSquaredTiming(record.getTotalSquaredTiming() + timing * timing);
		}
		record.setLastUpdateTime(currentTime);
	}

	private void updateSlowestOperations(long timing, long currentTime, String details) {
		if (ProfilingConfiguration.get().getMaxExtremeRecordsCount() == 0) {
			return;
		}
		if (slowestOperations.size() >= ProfilingConfiguration.get().getMaxExtremeRecordsCount()) {
			if (this.fastestSlowestOperation.getTiming() > timing) {
				return;
			}
		}
		slowestOperations.add(createOperation(timing, currentTime, details));
		cleanupSlowestOperations();
	}

	Map<ProfiledEntryRecordType, LinkedList<ProfiledEntryRecord>> getAllRecords() {
		return allRecords;
	}

	List<ProfiledOperation> getFastestOperations() {
		return fastestOperations;
	}

	String getId() {
		return id;
	}

	List<ProfiledOperation> getSlowestOperations() {
		return slowestOperations;
	}

	long getTotalRegistrationTime(Date startDate, Date endDate) {
		return getTotalValue(new ValueProvider() {
			@Override
			public long getValue(ProfiledEntryRecord item) {
				return item.getTotalRegistrationTime();
			}
		}, startDate, endDate);
	}

	double getTotalRequestCount(Date startDate, Date endDate) {
		return getTotalValue(new ValueProvider() {
			@Override
			public long getValue(ProfiledEntryRecord item) {
				return item.getTotalRequestCount();
			}
		}, startDate, endDate);
	}

	double getTotalSquaredTiming(Date startDate, Date endDate) {
		return getTotalValue(new ValueProvider() {
			@Override
			public long getValue(ProfiledEntryRecord item) {
				return item.getTotalSquaredTiming();
			}
		}, startDate, endDate);
	}

	long getTotalTiming(Date startDate, Date endDate) {
		return getTotalValue(new ValueProvider() {
			@Override
			public long getValue(ProfiledEntryRecord item) {
				return item.getTotalTiming();
			}
		}, startDate, endDate);
	}

	/**
	 * Closes the current records up to the given time without registering a request.
	 */
	void prepareDataForRetrieval(long currentTime, long profilingStartTime) {
		// Passing timing -1 creates or closes buckets up to currentTime, so idle periods appear in
		// the totals without adding a request.
		for (ProfiledEntryRecordType type : ProfiledEntryRecordType.values()) {
			addRecord(-1, type, currentTime, profilingStartTime);
		}
	}

	void setId(String value) {
		this.id = value;
	}

	/**
	 * Each measurement goes to both extreme lists and to every granularity, so the MINUTE, HOUR
	 * and DAY buckets all see the same request.
	 */
	void update(long timing, long currentTime, long profilingStartTime, String details) {
		updateSlowestOperations(timing, currentTime, details);
		updateFastestOperations(timing, currentTime, details);
		for (ProfiledEntryRecordType type : ProfiledEntryRecordType.values()) {
			addRecord(timing, type, currentTime, profilingStartTime);
		}
	}

}
