/*
 * Computes summary and per-period statistics over the profiling entries held by a ProfilingData,
 * whose keys form a dot-separated hierarchy. A key resolves to its own entry when one exists,
 * otherwise to the nearest entries below it, found by walking key segments with getRelatedSubKeys
 * and getSubentries. getStatistics merges those entries' totals over a date range, getDistribution
 * builds one item per period of a record type, and getItem reads a single record. Each entry is
 * read inside a synchronized block on that entry, so its totals and record lists are taken
 * together under one lock.
 */
package com.evtavan.xtrip.common.model.profiling;

import com.evtavan.xtrip.common.util.DateInterval;
import com.evtavan.xtrip.common.util.TextUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ProfilingStatistics {

    /**
     * Source of all keys and entries; every call reads it again, and nothing is cached in this
     * class.
     */
    private final ProfilingData profilingData;

    /**
     * Возвращает все ключи, имеющие указанный префикс.
     *
     * @param key
     */
    public Collection<String> getRelatedKeys(String key) {
        Set<String> result = new HashSet();
        Collection<String> keys = profilingData.getAllEntriesKeys();
        // A blank key matches every key. Otherwise a dot is appended to the prefix, so "db"
        // matches "db.query" but not "dbx" or "db" itself.
        if (TextUtil.isBlank(key)) {
            result.addAll(keys);
            return result;
        }
        for (String entryKey : keys) {
            if (entryKey.startsWith(key + ".")) {
                result.add(entryKey);
            }
        }
        return result;
    }

    /**
     * Возвращает все следующие части ключей, полностью содержащих указанный
     * префикс.
     *
     * @param key
     */
    public Collection<String> getRelatedSubKeys(String key) {
        Set<String> result = new HashSet();
        for (String entryKey : profilingData.getAllEntriesKeys()) {
            String subKey = null;
            if (TextUtil.isBlank(key)) {
                subKey = entryKey;
            } else {
                if (!entryKey.startsWith(key + ".")) {
                    continue;
                }
                // Drops the prefix and its dot; the set removes repeated segments.
                subKey = entryKey.substring(key.length() + 1);

            }
            // Only the next segment is kept. Example: key "db" and entry key "db.query.select"
            // give subKey "query.select", and "query" is added.
            int index = subKey.indexOf(".");
            result.add(index != -1 ? subKey.substring(0, index) : subKey);
        }
        return result;
    }

    /**
     * Возвращает статистику замеров попавших в заданный диапазон.
     *
     * @param key
     * @param interval
     */
    public EntryProfilingStatistics getStatistics(String key, DateInterval interval) {
        // Either the key's own entry or, when it has none, every nearest entry below it.
        Collection<ProfiledEntry> allEntries = getAllEntries(key);
        long totalTiming = 0;
        long totalSquaredTiming = 0;
        long totalRequestCount = 0;
        long totalObservationTime = 0;
        List<ProfiledOperation> slowestOperations = new ArrayList();
        List<ProfiledOperation> fastestOperations = new ArrayList();
        // Operations from all entries are pooled and sorted together; this map remembers the entry
        // id each one came from.
        Map<ProfiledOperation, String> operationsMap = new HashMap();
        for (ProfiledEntry item : allEntries) {
            synchronized (item) {
                long totalRegistrationTime = item.getTotalRegistrationTime(interval.getBeginDate(), interval.getEndDate());
                // Entries with nothing registered in the interval add nothing, which also keeps a
                // zero out of the ratio below.
                if (totalRegistrationTime == 0) {
                    continue;
                }
                // Later entries are scaled to the observation time of the first counted entry.
                // Example: the first entry registered 120000 ms, and the next registered 60000 ms
                // with 30 requests, so coeff is 2 and it adds 60 requests.
                double coeff = totalObservationTime == 0
                        ? 1
                        : (double) totalObservationTime / (double) totalRegistrationTime;
                totalTiming += (long) (coeff * item.getTotalTiming(interval.getBeginDate(), interval.getEndDate()));
                totalSquaredTiming += (long) (coeff * item.getTotalSquaredTiming(interval.getBeginDate(), interval.getEndDate()));
                totalRequestCount += (long) (coeff * item.getTotalRequestCount(interval.getBeginDate(), interval.getEndDate()));
                // Only the first counted entry fixes the observation time that the rate below is
                // based on.
                if (totalObservationTime == 0) {
                    totalObservationTime = totalRegistrationTime;
                }
                for (ProfiledOperation op : item.getSlowestOperations()) {
                    slowestOperations.add(op);
                    operationsMap.put(op, item.getId());
                }
                for (ProfiledOperation op : item.getFastestOperations()) {
                    fastestOperations.add(op);
                    operationsMap.put(op, item.getId());
                }
            }
        }
        EntryProfilingStatistics result = new EntryProfilingStatistics();
        // Slowest operations end up in descending timing order and fastest in ascending order;
        // neither list is cut to a fixed size.
        Collections.sort(slowestOperations, ProfilingUtils.slowestOperationComparator);
        Collections.sort(fastestOperations, ProfilingUtils.fastestOperationComparator);

        result.getSlowestOperations().addAll(getOperations(slowestOperations, operationsMap));
        result.getFastestOperations().addAll(getOperations(fastestOperations, operationsMap));

        // With no requests, the average, deviation and rates keep their default values.
        if (totalRequestCount > 0) {
            result.setAverageTiming((double) totalTiming / (double) totalRequestCount);
            // Population standard deviation, sqrt(n·Σt² − (Σt)²)/n. Example: timings 2 and 4 give
            // n=2, Σt=6, Σt²=20, so sqrt(40−36)/2 = 1.
            result.setTimingDeviation(Math.sqrt(totalSquaredTiming * totalRequestCount - totalTiming * totalTiming) / totalRequestCount);
            // Requests per minute: 120 requests over 60000 ms observed give 120. The next line
            // multiplies this by the average timing to get the timing spent per minute.
            result.setRate((totalRequestCount * 60 * 1000.0) / (double) totalObservationTime);
            result.setTimingPerMinute(result.getRate() * result.getAverageTiming());
        }
        // The requested key is reported even when the figures merge several entries below it.
        result.setEntryId(key);
        return result;

    }

    /**
     * Wraps each operation with the id of the entry it was recorded under and keeps the list's
     * order; it is used for both the slowest and the fastest list.
     */
    private List<OperationProfilingStatistics> getOperations(List<ProfiledOperation> slowestOperations, Map<ProfiledOperation, String> operationsMap) {
        List<OperationProfilingStatistics> result = new ArrayList();
        for (ProfiledOperation item : slowestOperations) {
            result.add(new OperationProfilingStatistics(item, operationsMap.get(item)));
        }
        return result;
    }

    /**
     * Возвращает статистику замеров сгруппированную по датам
     *
     * @param key
     * @param type
     */
    public List<ProfilingStaticsticsDistributionItem> getDistribution(String key, ProfiledEntryRecordType type) {
        Collection<ProfiledEntry> allEntries = getAllEntries(key);
        if (allEntries.isEmpty()) {
            return Collections.emptyList();
        }
        // Spans from the earliest to the latest record start of this type; null when no entry has
        // such records.
        DateInterval interval = getRelevantDateInterval(allEntries, type);
        if (interval == null) {
            return Collections.emptyList();
        }
        long startDate = interval.getBeginDate().getTime();
        long endDate = interval.getEndDate().getTime();

        List<ProfilingStaticsticsDistributionItem> result = new ArrayList();
        //время будет считаться в начале периода
        long delta = ProfilingUtils.getDelta(type);
        for (long date = startDate; date <= endDate; date += delta) {
            // Each step collects the records whose start lies within half a period of it. Example:
            // for MINUTE, delta is 60000, so an inner step T takes starts from T−29999 to T+29999.
            // The first step starts at T itself and the last step stops at T, so nothing outside
            // the interval is counted.
            long dateMin = date == startDate
                    ? date
                    : date - delta / 2 + 1;
            long dateMax = date == endDate
                    ? date
                    : date + delta / 2 - 1;

            long totalTiming = 0;
            long totalSquaredTiming = 0;
            long totalRequestCount = 0;
            long totalRegistrationTime = 0;
            for (ProfiledEntry item : allEntries) {
                synchronized (item) {
                    if (!item.getAllRecords().containsKey(type)) {
                        continue;
                    }
                    for (ProfiledEntryRecord record : item.getAllRecords().get(type)) {
                        if (record.getStartDate() < dateMin || record.getStartDate() > dateMax) {
                            continue;
                        }
                        // As in getStatistics, records are scaled to the registration time of the
                        // first record matched in this step.
                        double coeff = totalRegistrationTime == 0
                                ? 1
                                : (double) totalRegistrationTime / (double) record.getTotalRegistrationTime();
                        if (totalRegistrationTime == 0) {
                            totalRegistrationTime = record.getTotalRegistrationTime();
                        }
                        totalTiming += (long) (coeff * record.getTotalTiming());
                        totalSquaredTiming += (long) (coeff * record.getTotalSquaredTiming());
                        totalRequestCount += (long) (coeff * record.getTotalRequestCount());
                    }
                }
            }
            ProfilingStaticsticsDistributionItem item = new ProfilingStaticsticsDistributionItem();
            item.setStartDate(new Date(date));
            // The item covers [date, date + delta), even though records up to half a period
            // earlier were counted in it.
            item.setEndDate(new Date(date + delta));
            if (totalRequestCount > 0) {
                item.setAverageTiming((double) totalTiming / (double) totalRequestCount);
                item.setTimingDeviation(Math.sqrt(totalSquaredTiming * totalRequestCount - totalTiming * totalTiming) / totalRequestCount);
                // Requests per minute, measured against the first matched record's registration
                // time, which every record's counts were scaled to.
                item.setRate(totalRequestCount * 1000.0 * 60.0 / totalRegistrationTime);
            }
            result.add(item);
        }
        return result;
    }

    private DateInterval getRelevantDateInterval(Collection<ProfiledEntry> allEntries, ProfiledEntryRecordType type) {
        // Zero means "not set yet". Each list's first and last records are taken as its earliest
        // and latest.
        long startDate = 0;
        long endDate = 0;
        for (ProfiledEntry item : allEntries) {
            synchronized (item) {
                if (!item.getAllRecords().containsKey(type)) {
                    continue;
                }
                LinkedList<ProfiledEntryRecord> list = item.getAllRecords().get(type);
                if (list.isEmpty()) {
                    continue;
                }
                if (startDate == 0 || startDate > list.getFirst().getStartDate()) {
                    startDate = list.getFirst().getStartDate();
                }
                if (endDate == 0 || endDate < list.getLast().getStartDate()) {
                    endDate = list.getLast().getStartDate();
                }
            }
        }
        // Null when no entry has any record of the type.
        return startDate == 0 || endDate == 0
                ? null
                : new DateInterval(new Date(startDate), new Date(endDate));

    }

    private Collection<ProfiledEntry> getAllEntries(String key) {
        Set<ProfiledEntry> allEntries = new HashSet();
        ProfiledEntry entry = profilingData.findEntry(key);
        if (entry != null) {
            allEntries.add(entry);
        }
        // An exact match wins, and anything below it is ignored; only when the key has no entry is
        // the tree below it searched.
        if (entry == null) {
            allEntries.addAll(getSubentries(key));
        }
        return allEntries;
    }

    private Collection<ProfiledEntry> getSubentries(String key) {
        Set<ProfiledEntry> result = new HashSet();
        // Each next segment forms a child key. A child that is an entry is taken and not searched
        // further; any other child is searched one level deeper. Example: with entries "db.a" and
        // "db.b.c" and no "db.b", key "db" yields db.a and db.b.c.
        for (String entryId : getRelatedSubKeys(key)) {
            // For a blank key, the top-level segments are used directly as keys.
            String fullKey = TextUtil.isBlank(key)
                    ? entryId
                    : String.format("%s.%s", key, entryId);
            ProfiledEntry entry = profilingData.findEntry(fullKey);
            if (entry != null) {
                result.add(entry);
            } else {
                result.addAll(getSubentries(fullKey));
            }
        }
        return result;
    }

    public ProfilingStaticsticsDistributionItem getItem(long date, String key, ProfiledEntryRecordType type) {
        // Returns the record of the given type whose period contains date, or null when the key,
        // the type or such a record is missing.
        ProfiledEntry entry = profilingData.findEntry(key);
        if (entry == null) {
            return null;
        }
        if (!entry.getAllRecords().containsKey(type)) {
            return null;
        }
        long delta = ProfilingUtils.getDelta(type);
        synchronized (entry) {
            for (ProfiledEntryRecord value : entry.getAllRecords().get(type)) {
                // A record matches when start ≤ date < start + delta. Example: an HOUR record
                // starting at 10:00 covers 10:00:00.000 to 10:59:59.999.
                if (value.getStartDate() > date || value.getStartDate() + delta <= date) {
                    continue;
                }
                ProfilingStaticsticsDistributionItem result = new ProfilingStaticsticsDistributionItem();
                result.setStartDate(new Date(value.getStartDate()));
                result.setEndDate(new Date(value.getStartDate() + delta));
                long totalRequestCount = value.getTotalRequestCount();
                if (totalRequestCount > 0) {
                    result.setAverageTiming((double) value.getTotalTiming() / (double) totalRequestCount);
                    // 60000 ms per minute turns requests per registered millisecond into requests
                    // per minute.
                    result.setRate(60000.0 * (double) totalRequestCount / (double) value.getTotalRegistrationTime());
                    result.setTimingDeviation(Math.sqrt(value.getTotalSquaredTiming() * totalRequestCount - value.getTotalTiming() * value.getTotalTiming()) / totalRequestCount);
                }
                return result;
            }
        }
        return null;
    }

    public Date getStatisticsLastDate() {
        // Takes the latest MINUTE record start over all entries and adds one minute, giving the
        // end of the newest minute; null when there are no minute records.
        DateInterval result = getRelevantDateInterval(getAllEntries(""), ProfiledEntryRecordType.MINUTE);
        return result == null ? null : new Date(result.getEndDate().getTime() + 60000);
    }

    /**
     * Keeps the given data, and every statistic is computed from it when asked.
     */
    public ProfilingStatistics(ProfilingData data) {
        this.profilingData = data;
    }
}
