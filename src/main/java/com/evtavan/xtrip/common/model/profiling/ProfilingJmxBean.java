/*
 * Exposes profiling data as managed attributes under the object name
 * "<appName>:name=ProfilingData": an average timing and a rate for the minute that ended one
 * minute ago, and a JSON list of related keys. Each call first refreshes the profiler's aggregated
 * data, at most once per minute, and then queries statistics from Profiler.get().
 */
package com.evtavan.xtrip.common.model.profiling;

import com.evtavan.xtrip.common.jmx.AbstractAnnotatedJmxBean;
import com.evtavan.xtrip.common.util.DateInterval;
import com.evtavan.xtrip.common.util.TextUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.weakref.jmx.Managed;

public class ProfilingJmxBean extends AbstractAnnotatedJmxBean{

    /**
     * Start of the minute in which the last refresh ran, in milliseconds.
     */
    private long lastUpdateTime;

    private final String appName;

    private static final String DEFAULT_APP_NAME = "Midoffice";

    public ProfilingJmxBean() {
        this.appName = DEFAULT_APP_NAME;
    }

    public ProfilingJmxBean(String appName) {
        // A blank name falls back to the default name.
        this.appName = !TextUtil.isBlank(appName) ? appName : DEFAULT_APP_NAME;
    }

    @Override
    protected String getOname() {
        return this.appName + ":name=ProfilingData";
    }
    
    @Managed
    public double getLastMinuteAverageTiming(String key){
        return this.calculateValue(key, false);
    }

    @Managed
    public double getLastMinuteRate(String key) {
        return this.calculateValue(key, true);
    }

    private double calculateValue(String key, boolean rate) {
        this.refreshData();
        List<String> keys = new ArrayList<String>();
        if (TextUtil.isBlank(key)) {
            keys.add(key);
        }
        else {
            // Several keys can be combined with "&", and "$" in a key is turned into "."; blank
            // parts are dropped.
            for (String item : key.split("&")) {
                if (!TextUtil.isBlank(item)) {
                    keys.add(item.trim().replace("$", "."));
                }
            }
        }
        if (keys.isEmpty()) {
            return 0d;
        }
        // With rate, the result is the sum of the keys' rates; otherwise it is the rate-weighted
        // average timing, e.g. rates 2 and 3 with averages 10 and 20 give (20 + 60) / 5 = 16. A
        // zero total rate yields 0.
        BigDecimal denominator = rate ? BigDecimal.ONE : BigDecimal.ZERO;
        BigDecimal nominator = BigDecimal.ZERO;
        for (String item : keys) {
            // The window runs from two minutes ago to one minute ago, so it covers a minute that
            // has fully ended.
            EntryProfilingStatistics statistics = Profiler.get().getStatistics(item, new DateInterval(new Date(System.currentTimeMillis() - (60 * 2) * 1000), new Date(System.currentTimeMillis() - 60 * 1000)));
            if (!rate) {
                denominator = denominator.add(BigDecimal.valueOf(statistics.getRate()));
            }
            nominator = nominator.add(rate ? BigDecimal.valueOf(statistics.getRate()) : BigDecimal.valueOf(statistics.getRate()).multiply(BigDecimal.valueOf(statistics.getAverageTiming())));
        }
        return denominator.compareTo(BigDecimal.ZERO) == 0 ? 0d : nominator.divide(denominator, 10, RoundingMode.HALF_UP).doubleValue();
    }

    private void refreshData() {
        // lastUpdateTime is rounded down to the start of its minute, so a refresh at 10:00:45
        // allows the next one after 10:01:00 rather than after 10:01:45.
        if (System.currentTimeMillis() - lastUpdateTime > 60 * 1000) {
            Profiler.get().prepareDataForRetrieval();
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            lastUpdateTime = cal.getTimeInMillis();
        }
    }

    @Managed
    public String getSubkeysForLLD(String key, boolean fullKey){
        this.refreshData();
        StringBuilder result = new StringBuilder();
        result.append("{\n");
        result.append("\"data\":[\n\n");
        int idx = 0;
        Profiler profiler = Profiler.get();
        // fullKey selects full related keys instead of subkeys; each item becomes one
        // {"{#SUBKEY}":"value"} object, with commas between objects.
        Collection<String> keys = fullKey ? profiler.getRelatedKeys(key) : profiler.getRelatedSubKeys(key);
        for (String item : keys) {
            if (idx > 0) {
                result.append(",\n");
            }
            result.append(String.format("{ \"{#SUBKEY}\":\"%s\" }", item));
            idx++;
        }
        result.append("\n");
        result.append("\n]\n");
        result.append("}");
        return result.toString();
    }

}
