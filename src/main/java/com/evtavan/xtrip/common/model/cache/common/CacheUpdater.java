/*
 * Periodically asks a CacheDataModificationProvider what changed since the CacheState timestamp
 * and tells a callback to invalidate those items or reset everything. A daemon Timer calls check
 * every updatePeriodInSeconds after a one-second delay; with zero or less no timer starts and
 * check must be called by hand. check skips when disposed, when no timestamp is set, or when the
 * timestamp lies in the future, and otherwise runs update under the instance monitor. update
 * advances the timestamp to the provider's, or clears it and resets the callback when the provider
 * gives none.
 */
package com.evtavan.xtrip.common.model.cache.common;

import com.evtavan.xtrip.common.util.Identity;
import com.evtavan.xtrip.common.util.XSSerializable;
import com.evtavan.xtrip.common.util.XSerializable;

import java.util.Collection;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheUpdater<A extends XSerializable & XSSerializable & Identity> {
    final transient Logger log = LoggerFactory.getLogger(getClass());

    private final Timer timer;
    private final CacheDataModificationProvider<A> provider;
    final CacheState state;
    final CacheUpdaterCallback<A> callback;
    /**
     * Volatile so that a dispose call from another thread is seen by the timer thread.
     */
    private volatile boolean disposed;
    private final Collection<String> classes;
    private final String key;

    public interface CacheUpdaterCallback<A extends XSerializable & XSSerializable & Identity> {
	void reset();

	void invalidate(Collection<ModificationData<A>> invalidated);
    }

    public CacheUpdater(CacheDataModificationProvider<A> dataProvider, CacheState cacheState,
	    Collection<String> checkClassNames, CacheUpdaterCallback<A> updaterCallback, int updatePeriodInSeconds,
	    String checkThreadName, String checkProfilingKey) {
	this.provider = dataProvider;
	this.state = cacheState;
	this.callback = updaterCallback;
	this.classes = checkClassNames;
	this.key = checkProfilingKey;
	if (updatePeriodInSeconds <= 0) {
	    log.info("delay is 0, timer was not started");
	    timer = null;
	    return;
	}
	TimerTask task = new TimerTask() {
	    @Override
	    public void run() {
		try {
		    check();
		} catch (Throwable e) {
		    log.error("failed updating entity cache", e);
		}
	    }

	};
	timer = new Timer(checkThreadName, true);
	// With a period of 30, the first check runs after 1000 ms and then every 30000 ms, with fixed
	// delay between runs.
	timer.schedule(task, 1000L, 1000L * updatePeriodInSeconds);
	log.debug("timer scheduled");
    }

    public void check() throws Exception {
	log.debug("started check");
	if (disposed) {
	    log.warn("cache is disposed");
	    return;
	}
	Date currentDate = new Date();
	// Serializes checks so that reading the timestamp, querying and storing the new timestamp
	// happen as one step.
	synchronized (this) {
	    try {
		if (state.getTimeStamp() == null) {
		    log.debug("nothing to actualize");
		    return;
		}
		if (currentDate.before(this.state.getTimeStamp())) {
		    log.debug(String.format("current check timestamp %s is greater than request date %s",
			    state.getTimeStamp(), currentDate));
		    return;
		}
		long startTime = System.currentTimeMillis();
		update();
		CacheHelper.profileCacheOperation(key, startTime);
		log.debug(String.format("check finished, timing: %s ms",
			Long.toString(System.currentTimeMillis() - startTime)));
	    } finally {
		// Runs even on early return or failure, waking one thread waiting on this updater's
		// monitor.
		this.notify();
	    }
	}
    }

    void update() throws Exception {
	CacheDataModification<A> modificatons = provider.getModifications(
		state.getTimeStamp(), classes);
	// A null timestamp clears the state, so later checks skip until something sets a timestamp
	// again.
	if (modificatons.getTimeStamp() == null) {
	    this.state.setTimeStamp(null);
	    this.callback.reset();
	    return;
	}
	if (log.isDebugEnabled()) {
	    log.debug(String.format("got %s references to invalidate: %s", Integer
		    .toString(modificatons.getUpdatedReferences().keySet().size()), modificatons
		    .getUpdatedReferences().keySet()));
	}
	if (modificatons.getUpdatedReferences().size() > 0) {
	    callback.invalidate(modificatons.getUpdatedReferences().keySet());
	}
	// Set only after invalidation succeeds, so if invalidate throws, the next check asks again
	// from the old timestamp.
	this.state.setTimeStamp(modificatons.getTimeStamp());
    }

    public void dispose() {
	this.disposed = true;
	if (timer != null) {
	    // Stops future runs; a check already running finishes.
	    timer.cancel();
	}
	log.info("disposed");
    }

}
