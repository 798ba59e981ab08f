/*
 * Holds static profiling helpers in four groups. It records call stack traces as timed Profiler
 * entries, optionally with the query's shape in the text. It stores ApplicationProfilingData as
 * zipped XML under the data folder's profiling directory and loads it back. It rounds timestamps
 * down to the start of a minute, hour or day and gives each period's length. It also supplies the
 * JVM description and the timing comparators that ProfilingStatistics uses. Stack-trace recording
 * runs only when Profiler is published, the matching system property is exactly "true" and the
 * profiler enables the key.
 */
package com.evtavan.xtrip.common.model.profiling;

import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.search.ProjectionQuery;
import com.evtavan.xtrip.common.search.SearchCriterion;
import com.evtavan.xtrip.common.search.SearchQuery;
import com.evtavan.xtrip.common.search.StorageQuery;
import com.evtavan.xtrip.common.util.IoUtil;
import com.evtavan.xtrip.common.util.MiscUtil;
import com.evtavan.xtrip.common.util.TextUtil;
import com.evtavan.xtrip.common.xml.DocumentBuilderHelper;
import com.evtavan.xtrip.common.xml.XUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class ProfilingUtils {

    /**
     * Only static members; no instances are made.
     */
    private ProfilingUtils() {
    }
    /**
     * Both system properties are compared to the exact text "true"; any other value, or no value,
     * leaves the feature off.
     */
    public static final String PROFILING_STACKTRACE_QUERY_ANALISYS_ENABLED = "profiling.stacktrace.query-analisys.enabled";
    public static final String PROFILING_STACKTRACE_ENABLED = "profiling.stacktrace.enabled";

    public static void monitorQuery(long startTime, String subkey, StorageQuery query) {
        // Three checks in order: Profiler published, the stack-trace property set, and the
        // "stacktrace.<subkey>" key enabled in the profiler. Any failing check returns without
        // work.
        if (!Environment.isPublished(Profiler.class)) {
            return;
        }
        if (!("true".equals(System.getProperty(PROFILING_STACKTRACE_ENABLED)))) {
            return;
        }
        Profiler profiler = Profiler.get();
        String key = new StringBuilder("stacktrace.").append(subkey).toString();
        if (!profiler.isProfilingEnabled(key)) {
            return;
        }
        // The exception's trace holds the call path into this method, so calls arriving by the
        // same path give the same text and the same hash.
        String data = TextUtil.getExceptionStackTrace(ProfilingUtils.getException());
        if ("true".equals(System.getProperty(PROFILING_STACKTRACE_QUERY_ANALISYS_ENABLED))) {
            // With query analysis on, the masked query becomes part of the text. The same path
            // with differently shaped queries then gets separate keys, while queries that differ
            // only in values share one.
            data = String.format("%s:\nquery:\n\n%s\n\ntrace:\n%s", subkey, toString(query), data);
        }
        // The trace's MD5 becomes the last key segment, so each distinct text is timed under its
        // own key, with the text passed along.
        profiler.updateTiming(key + "." + MiscUtil.md5(data), startTime, data);
    }

    private static String toString(StorageQuery query) {
        if (query == null) {
            return null;
        }
        // Builds a copy of the query whose criterion values are replaced by "?", so the text shows
        // only its shape. Any query that is not a SearchQuery must be a ProjectionQuery, or the
        // cast throws ClassCastException.
        StorageQuery result = null;
        if (query instanceof SearchQuery) {
            SearchQuery sq = (SearchQuery) query;
            SearchQuery sqr = new SearchQuery();
            sqr.setResultMode(sq.getResultMode());
            sqr.setLimit(sq.getLimit());
            sqr.setOffset(sq.getOffset());
            sqr.getFilters().addAll(sq.getFilters());
            sqr.getPreferredProperties().addAll(sq.getPreferredProperties());
            result = sqr;
        } else {
            ProjectionQuery pq = new ProjectionQuery();
            pq.getProjections().addAll(((ProjectionQuery) query).getProjections());
            result = pq;
        }
        // Free-text pattern, locales and orders are copied as they are; only the criterions are
        // masked.
        result.getCriteria().setFreeTextPattern(query.getCriteria().getFreeTextPattern());
        result.getCriteria().getLocales().putAll(query.getCriteria().getLocales());
        result.getCriteria().getOrders().putAll(query.getCriteria().getOrders());
        for (SearchCriterion crit : query.getCriteria().getCriterions()) {
            SearchCriterion sc = cloneCriterion(crit);
            // Top-level criterions that cannot be rebuilt come back null and are left out.
            if (sc != null) {
                result.getCriteria().getCriterions().add(sc);
            }
        }
        return result.toString();
    }

    private static SearchCriterion cloneCriterion(SearchCriterion crit) {
        // NOT and AND/OR criteria are rebuilt by recursing into their children; leaf criteria are
        // rebuilt with "?" in place of their values.
        if (crit instanceof SearchCriterion.NotCriterion) {
            SearchCriterion.NotCriterion notCrit = (SearchCriterion.NotCriterion) crit;
            return SearchCriterion.not(cloneCriterion(notCrit.getCriterion()));
        }
        if (crit instanceof SearchCriterion.JunctionCriterion) {
            SearchCriterion.JunctionCriterion iCtr = (SearchCriterion.JunctionCriterion) crit;
            List<SearchCriterion> crits = new ArrayList();
            for (SearchCriterion crt : iCtr.getCriterions()) {
                crits.add(cloneCriterion(crt));
            }
            SearchCriterion[] values = crits.toArray(new SearchCriterion[crits.size()]);
            if (iCtr.isDisjunction()) {
                return SearchCriterion.or(values);
            } else {
                return SearchCriterion.and(values);
            }
        }
        // Tested before BetweenCriterion, so a not-between criterion is rebuilt as not-between
        // even if it also passes the between test.
        if (crit instanceof SearchCriterion.NotBetweenCriterion) {
            SearchCriterion.NotBetweenCriterion nbc = (SearchCriterion.NotBetweenCriterion) crit;
            return SearchCriterion.notbetween(nbc.getProperty(), "?", "?");
        }
        if (crit instanceof SearchCriterion.BetweenCriterion) {
            SearchCriterion.BetweenCriterion bc = (SearchCriterion.BetweenCriterion) crit;
            return SearchCriterion.between(bc.getProperty(), "?", "?");
        }
        if (crit instanceof SearchCriterion.InCriterion) {
            SearchCriterion.InCriterion iCtr = (SearchCriterion.InCriterion) crit;
            // Keeps the number of values but none of them: the new array holds only nulls.
            return SearchCriterion.in(iCtr.getProperty(), new Object[iCtr.getValues().length]);
        }
        // Returned as it is, not rebuilt, so the copy shares this object with the original query.
        if (crit instanceof SearchCriterion.CheckCriterion) {
            return crit;
        }
        // Any criterion type not handled above must be a SimpleCriterion, or the cast throws
        // ClassCastException; one without an operation yields null.
        SearchCriterion.SimpleCriterion sc = (SearchCriterion.SimpleCriterion) crit;
        if (sc.getOperation() == null) {
            return null;
        }
        String property = sc.getProperty();
        // Each listed operation is rebuilt with the same property and "?" as its value; any other
        // operation yields null and is dropped by toString.
        switch (sc.getOperation()) {
            case CONTAINS:
                return SearchCriterion.contains(property, "?");
            case EQ:
                return SearchCriterion.eq(property, "?");
            case GE:
                return SearchCriterion.ge(property, "?");
            case GT:
                return SearchCriterion.gt(property, "?");
            case ICONTAINS:
                return SearchCriterion.icontains(property, "?");
            case ILIKE:
                return SearchCriterion.ilike(property, "?");
            case QUERY:
                return SearchCriterion.query(property, "?");
            case STARTS_WITH:
                return SearchCriterion.startsWith(property, "?");
            case ISTARTS_WITH:
                return SearchCriterion.istartsWith(property, "?");
            case IEQ:
                return SearchCriterion.ieq(property, "?");
            case LE:
                return SearchCriterion.le(property, "?");
            case LIKE:
                return SearchCriterion.like(property, "?");
            case LT:
                return SearchCriterion.lt(property, "?");
            case NE:
                return SearchCriterion.ne(property, "?");
            default:
                return null;
        }
    }

    public static void monitorStacktrace(long startTime, String subkey) {
        // Same checks and key scheme as monitorQuery, but the recorded text is always the bare
        // stack trace.
        if (!Environment.isPublished(Profiler.class)) {
            return;
        }
        if (!("true".equals(System.getProperty(PROFILING_STACKTRACE_ENABLED)))) {
            return;
        }
        Profiler profiler = Profiler.get();
        String key = new StringBuilder("stacktrace.").append(subkey).toString();
        if (!profiler.isProfilingEnabled(key)) {
            return;
        }
        String data = TextUtil.getExceptionStackTrace(ProfilingUtils.getException());
        profiler.updateTiming(key + "." + MiscUtil.md5(data), startTime, data);

    }

    private static Exception getException() {
        // A Throwable's stack trace is filled in when it is created, so this exception holds
        // getException and every caller above it.
        try {
            throw new Exception();
        } catch (Exception ex) {
            return ex;
        }
    }

    /**
     * Загружаем из сохраненных на диске данных данных по замерам выполнения
     * приложения.
     *
     * @param id
     * @throws Exception
     */
    public static byte[] loadApplicationProfilingData(String id) throws Exception {
        // Reads "<id>.zip" in the data folder's profiling directory. It returns the zip bytes
        // unchanged, for fromByteArray to unpack, or null when the file does not exist.
        File file = new File(Environment.getDataFolder(), "/profiling/" + id + ".zip");
        if (!file.exists()) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        FileInputStream is = new FileInputStream(file);
        try {
            IoUtil.copyStream(is, baos, 256);
            return baos.toByteArray();
        } finally {
            is.close();
        }
    }

    /**
     * Преобразует данные по замеру выполнения приложения, помещая их в массив
     * байтов.
     *
     * @param data данные по замерам выполнения приложения
     * @return преобразованные данные
     * @throws Exception
     */
    public static byte[] toByteArray(ApplicationProfilingData data) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The zip writes into a BufferedOutputStream, so baos is complete only after close flushes
        // it and writes the zip directory. That is why the bytes are read after both finally
        // blocks.
        ZipOutputStream zipStream = new ZipOutputStream(new BufferedOutputStream(baos));
        try {
            zipStream.setComment("Application Profiling data");
            zipStream.putNextEntry(new ZipEntry("profiling.xml"));
            try {
                Document doc = DocumentBuilderHelper.newDocument();
                Element root = doc.createElement("data");
                // The root element names the data class, and the data then writes itself beneath
                // it.
                root.setAttribute("class", ApplicationProfilingData.class.getName());
                doc.appendChild(root);
                data.toXML(root);
                XUtil.newTransformer().transform(new DOMSource(doc),
                        new StreamResult(zipStream));
            } finally {
                zipStream.closeEntry();
            }

        } finally {
            zipStream.close();
        }
        return baos.toByteArray();
    }

    /**
     * Возвращает данные по замерам выполнения приложения, извлеченные из
     * массива байтов.
     *
     * @param content
     * @return данные по замерам выполнения приложения
     * @throws Exception
     */
    public static ApplicationProfilingData fromByteArray(byte[] content) throws Exception {
        // Null content gives null. Only the first zip entry is read, whatever its name, so the
        // bytes are expected to have the one-entry layout toByteArray writes.
        if (content == null) {
            return null;
        }
        ZipInputStream zipStream = new ZipInputStream(new ByteArrayInputStream(content));
        zipStream.getNextEntry();
        ApplicationProfilingData data = new ApplicationProfilingData();
        data.fromXML(DocumentBuilderHelper.parse(zipStream).getDocumentElement());
        return data;
    }

    /**
     * Сохраняем данные по замерам выполнения заданного приложения на диске.
     *
     * @param data данные по замерам выполнения приложения
     * @param applicationId идентификатор приложения
     * @return файл с данными
     * @throws Exception
     */
    public static File saveApplicationProfilingData(
            byte[] data, String applicationId) throws Exception {
        // Same path scheme as loadApplicationProfilingData. An existing file is overwritten,
        // because FileOutputStream truncates it.
        File file = new File(Environment.getDataFolder(),
                "/profiling/" + applicationId + ".zip");
        if (!file.getParentFile().exists()) {
            // A directory that cannot be created raises IOException before any file is opened.
            if (!file.getParentFile().mkdirs()) {
                throw new IOException(String.format("unable to create directory %s", file.getParent()));
            }
        }
        FileOutputStream os = new FileOutputStream(file);
        try {
            IoUtil.copyStream(new ByteArrayInputStream(data), os, 256);
        } finally {
            os.close();
        }
        return file;
    }

    /**
     * Сохраняет данные по замерам выполнения заданного приложения на диске.
     *
     * @param data данные по замерам выполнения приложения
     * @return путь к файлу с данными
     * @throws Exception
     */
    public static File saveApplicationProfilingData(
            ApplicationProfilingData data) throws Exception {
        // Zips the data and saves it under its own application id.
        return saveApplicationProfilingData(toByteArray(data), 
                data.getApplicationId());
    }

    /**
     * Сохраняем данные по замерам выполнения вызывющего приложения.
     *
     * @param id идентификатор приложения
     * @return данные по замерам выполнения приложения
     * @throws Exception
     */
    public static ApplicationProfilingData getSelfPerformanceData(String id) throws Exception {
        // Returns null when Profiler is not published. Otherwise prepareDataForRetrieval runs
        // before getState, and the collected data is also written to disk before it is returned.
        if (Environment.isPublished(Profiler.class)) {
            Profiler profiler = Profiler.get();
            profiler.prepareDataForRetrieval();
            ApplicationProfilingData performanceData = new ApplicationProfilingData();
            performanceData.setApplicationId(id);
            performanceData.setProfilerState(profiler.getState());
            performanceData.setApplicationDescription(ProfilingUtils.getSystemInfo());
            //storage
            saveApplicationProfilingData(toByteArray(performanceData),
                    performanceData.getApplicationId());
            return performanceData;
        } else {
            return null;
        }
    }

    /**
     * Возвращает дату начала для данной даты.
     *
     * @param date
     * @param type
     */
    static long getRecordStartDate(long date, ProfiledEntryRecordType type) {
        // Rounds down in the default time zone. Example: 10:37:42.500 becomes 10:37:00.000 for
        // MINUTE, 10:00 for HOUR and 00:00 of that day for DAY. Any type other than HOUR or DAY
        // only loses its seconds and milliseconds.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(date));
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        switch (type) {
            case HOUR:
                cal.set(Calendar.MINUTE, 0);
                break;
            case DAY:
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                break;
        }
        return cal.getTime().getTime();
    }

    /**
     * Возвращает интервал указанного типа в миллисекундах.
     *
     * @param type
     */
    static long getDelta(ProfiledEntryRecordType type) {
        // Period lengths in milliseconds: an hour is 3600000, a minute is 60000, and any other
        // type gets a 24-hour 86400000.
        switch (type) {
            case HOUR:
                return 3600000;
            case MINUTE:
                return 60000;
            default:
                return 86400000;
        }
    }

    public static String getSystemInfo() {
        // Memory figures are whole megabytes by integer division, so 536870912 bytes shows as
        // 512MB; all system properties follow, one per line.
        StringBuilder sb = new StringBuilder();
        sb.append("JVM:");
        Runtime rt = Runtime.getRuntime();
        sb.append("\nfree memory: ").append(rt.freeMemory() / (1024 * 1024)).append("MB");
        sb.append("\nmax memory: ").append(rt.maxMemory() / (1024 * 1024)).append("MB");
        sb.append("\ntotal memory: ").append(rt.totalMemory() / (1024 * 1024)).append("MB");
        sb.append("\nthread count: ").append(Thread.activeCount());
        sb.append("\nSystem properties:");
        for (Map.Entry<Object, Object> entry : System.getProperties().entrySet()) {
            sb.append("\n").append(entry.getKey()).append(": ").append(entry.getValue());
        }
        return sb.toString();
    }

    /**
     * Sorts by ascending timing, so the fastest operation comes first; equal timings compare as 0.
     */
    static Comparator<ProfiledOperation> fastestOperationComparator = new Comparator<ProfiledOperation>() {

        @Override
        public int compare(ProfiledOperation o1, ProfiledOperation o2) {
            return o1.getTiming() > o2.getTiming() ? 1 :
			                o1.getTiming()==o2.getTiming() ? 0 : -1;
        }
    };
    /**
     * Sorts by descending timing, so the slowest operation comes first; equal timings compare as
     * 0.
     */
    static Comparator<ProfiledOperation> slowestOperationComparator = new Comparator<ProfiledOperation>() {

        @Override
        public int compare(ProfiledOperation o1, ProfiledOperation o2) {
            return o1.getTiming() < o2.getTiming() ? 1 :
			                o1.getTiming()==o2.getTiming() ? 0 : -1;
        }
    };
}
