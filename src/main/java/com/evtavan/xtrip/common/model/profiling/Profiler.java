/*
 * Profiler is the process-wide entry point for timing and task tracking. Callers report events,
 * each report becomes a Runnable on a shared queue, and one background WorkerThread drains that
 * queue every 100 ms into ProfilingData or RunningProcessesData. ProfilingConfiguration is global
 * static state that gates the recording calls, so it must be initialized (the constructor does
 * this) before they run. The lifecycle is: construct, then start(), which sets started and
 * launches the worker; stop() halts the worker, while reset() and updateConfiguration() stop and
 * start again. Read queries go straight to the ProfilingStatistics built over the current
 * ProfilingData.
 */
package com.evtavan.xtrip.common.model.profiling;

import com.evtavan.xtrip.common.Disposable;
import com.evtavan.xtrip.common.Environment;
import com.evtavan.xtrip.common.TimeService;
import com.evtavan.xtrip.common.util.DateInterval;
import com.evtavan.xtrip.common.util.MultiString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Profiler implements Disposable {
	private final Logger log=LoggerFactory.getLogger(getClass());

	private static class Holder {
		/**
		 * Resolved lazily on first access to Holder, so outside tests all callers share one
		 * instance fetched once from Environment.
		 */
		public static final Profiler INSTANCE = Environment.getPublished(Profiler.class);
	}

	public static Profiler get(){
		// In tests the holder is bypassed and Environment is asked on each call, so a test can
		// publish a different Profiler without it being cached.
		if(!Environment.isTest())
			return Holder.INSTANCE;
		else
			return Environment.getPublished(Profiler.class);
	}

	ProfilingData profilingData;  //do all time measurments

	ProfilingStatistics profilingStatistics;

	RunningProcessesData tasksData;

	@Deprecated
	public Profiler(){

	}

	public Profiler(ProfilerState initData, Properties configuration) {
		// Defaults to wall-clock time; setTimeService can replace it later, and it is also pushed
		// into ProfilingData so both measure with the same clock.
		this.timeService = new TimeService() {
			@Override
			public Date currentDate() {
				return new Date();
			}

			@Override
			public long currentTimeMillis() {
				return System.currentTimeMillis();
			}
		};
		ProfilingConfiguration.initialize(configuration);
		profilingData = initData.getProfilingData();
		profilingData.setTimeService(timeService);
		tasksData = initData.getRunningProcessesData();
		profilingStatistics = new ProfilingStatistics(profilingData);
		// The worker is created here but not started; start() replaces it with a fresh thread and
		// starts that one.
		thread = new WorkerThread(queue);
	}

	public void setTimeService(TimeService timeServiceValue) {
		timeService = timeServiceValue;
		profilingData.setTimeService(timeService);
	}

	@Override
	public void dispose() {
		// Only a started profiler with profiling enabled flushes and saves its self-performance
		// data; a failure while saving is logged rather than thrown from dispose.
		if (isProfilingEnabled()) {
			stop();
			try {
				ApplicationProfilingData performanceData=ProfilingUtils.getSelfPerformanceData(Environment.getApplicationId());
				ProfilingUtils.saveApplicationProfilingData(performanceData);
			}catch (Throwable e){
				log.error("unable to save profiling data",e);
			}
		}
	}

	public void stop() {
		// Order matters: the flag asks the worker to finish its loop, profilingData.dispose()
		// flushes entries and makes later timing updates be ignored, and the loop below blocks
		// until the worker's final drain is done. If the worker was never started, isAlive() is
		// false and stop returns at once.
		thread.setBeingInterrupted(true);
		profilingData.dispose();
		while(thread.isAlive())
			try{
				Thread.sleep(100l);
			}catch (Exception e){
				LoggerFactory.getLogger(getClass()).error("error",e);
			}
	}

	public Collection<RunningProcessDescription> getAllTasks() {
		if (!ProfilingConfiguration.get().isProfilingEnabled())
			return Collections.emptyList();
		return tasksData.getAllTasks();
	}

	public List<ProfilingStaticsticsDistributionItem> getDistribution(String key, ProfiledEntryRecordType type) {
		return profilingStatistics.getDistribution(key, type);
	}

	public ProfilingStaticsticsDistributionItem getItem(long date, String key, ProfiledEntryRecordType type) {
		return profilingStatistics.getItem(date, key, type);
	}

	public Collection<String> getRelatedKeys(String key) {
		return profilingStatistics.getRelatedKeys(key);
	}

	public Collection<String> getRelatedSubKeys(String key) {
		return profilingStatistics.getRelatedSubKeys(key);
	}

	/**
	 * The state holds the same ProfilingData and RunningProcessesData objects used here, not
	 * copies.
	 */
	public ProfilerState getState() {
		ProfilerState state = new ProfilerState();
		state.setProfilingData(profilingData);
		state.setRunningProcessesData(tasksData);
		return state;
	}


	public EntryProfilingStatistics getStatistics(String key, DateInterval dateInterval) {

		return profilingStatistics.getStatistics(key,dateInterval);
	}

	public boolean isProfilingEnabled() {
		return started && ProfilingConfiguration.get().isProfilingEnabled();
	}

	public boolean isProfilingEnabled(String key) {
		return started && ProfilingConfiguration.get().isProfilingEnabled(key);
	}

	public boolean isProfilingEnabled(MultiString key) {
		// Both the global flag (at least one key enabled) and the joined key must be enabled for
		// this to return true.
		return started && ProfilingConfiguration.get().isProfilingEnabled() && ProfilingConfiguration.get().isProfilingEnabled(key.join());
	}

	public void prepareDataForRetrieval() {
		profilingData.prepareDataForRetrieval();
	}


	public void processCompleted(final String processUid) {
		if (!ProfilingConfiguration.get().isProfilingEnabled())
			return;
		// Task updates are applied on the worker thread; they are queued only when profiling is
		// enabled and, unlike updateTiming, do not check started.
		queue.add(new Runnable() {
			@Override
			public void run() {
				tasksData.removeTask(processUid);
			}
		});
	}

	public void processStarted(final RunningProcessDescription process) {
		if (!ProfilingConfiguration.get().isProfilingEnabled())
			return;
		queue.add(new Runnable() {
			@Override
			public void run() {
				tasksData.addTask(process);
			}
		});
	}


	public void reset() {
		stop();
		// A fresh empty ProfilingData is used and the statistics are rebuilt around it, so queries
		// stop reading the discarded data; tasksData is kept.
		profilingData = new ProfilingData();
		profilingData.setTimeService(timeService);
		profilingStatistics = new ProfilingStatistics(profilingData);
		thread=new WorkerThread(queue);
		start();
	}

	public void start() {
		started = true;
		// Tasks are kept only when their server id matches this application id; tasks with no
		// server id or another server's id are collected here and removed in a second pass after
		// the iteration.
		List<RunningProcessDescription> list=new ArrayList<>();
		for(RunningProcessDescription item:tasksData.getAllTasks()){
			if(item.getServerId()!=null){
				if(item.getServerId().equals(Environment.getApplicationId()))
					continue;
			}
			list.add(item);
		}
		for(RunningProcessDescription item:list)
			tasksData.removeTask(item.getUid());
		// started stays true even when profiling is disabled; the worker and the ProfilingData
		// clock are started only when it is enabled.
		if (!ProfilingConfiguration.get().isProfilingEnabled())
			return;
		thread=new WorkerThread(queue);
		thread.start();
		profilingData.start();
	}

	public void updateConfiguration(Properties props) {
		// The new configuration is installed before the restart so start() decides with it;
		// collected data is kept across the restart.
		ProfilingConfiguration.initialize(props);
		stop();
		profilingData.setTimeService(timeService);
		thread = new WorkerThread(queue);
		start();
	}

	public void updateTaskProgress(final String taskUid, final byte progress) {
		if (!ProfilingConfiguration.get().isProfilingEnabled())
			return;
		queue.add(new Runnable() {
			@Override
			public void run() {
				tasksData.updateTaskProgress(taskUid, progress);
			}
		});
	}

	public void updateTiming(final String key, long startTime, final String details) {
		if (!started)
			return;
		if(!ProfilingConfiguration.get().isProfilingEnabled(key))
			return;
		// Elapsed time is computed on the caller's thread at call time, e.g. startTime 1000 and
		// now 1250 give a timing of 250 stamped at 1250, so queue delay does not inflate the
		// measurement.
		final long currentTime = timeService.currentTimeMillis();
		final long timing = currentTime - startTime;
		queue.add(new Runnable() {
			@Override
			public void run() {
				profilingData.updateTiming(key, timing, currentTime, details);
			}
		});
	}

	static final class WorkerThread extends Thread {

		private volatile boolean beingInterrupted;

		/**
		 * The queue belongs to the Profiler and is handed to each new worker, so items queued
		 * while one worker stops are processed by the next.
		 */
		private final ConcurrentLinkedQueue<Runnable> queue;

		WorkerThread(ConcurrentLinkedQueue<Runnable> queueValue) {
			super("profiling data worker");
			queue = queueValue;
		}

		@Override
		public void run() {
			// An InterruptedException during the sleep is only logged and the loop continues; only
			// the beingInterrupted flag ends it.
			while (!beingInterrupted) {
				processQueue();
				try {
					Thread.sleep(100l);
				} catch (InterruptedException e) {
					LoggerFactory.getLogger(Profiler.class).error("unable to process queue", e);
				}
			}
			// One last drain after the flag is set, so items queued before stop() are still
			// applied before the thread ends.
			processQueue();
			interrupt();
		}

		private void processQueue() {
			try {
				Runnable task;
				// An exception from one task ends this drain pass; the remaining tasks stay queued
				// for the next pass.
				while ((task = queue.poll()) != null)
					task.run();
			} catch (Exception e) {
				LoggerFactory.getLogger(Profiler.class).error("unable to process queue", e);
			}
		}

		void setBeingInterrupted(boolean beingInterruptedValue) {
			beingInterrupted = beingInterruptedValue;
		}

	}

	/**
	 * Volatile because start() sets it while recording calls read it on other threads.
	 */
	private volatile boolean started=false;

	private final ConcurrentLinkedQueue<Runnable> queue=new ConcurrentLinkedQueue<Runnable>();
	private WorkerThread thread;


	private TimeService timeService;



    public void resetData(String key) {
	    profilingData.resetData(key);
    }
}
