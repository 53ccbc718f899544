/*
 * Owns a fixed set of alarm jobs as a lazily created singleton and spreads incoming alarms across
 * them in turn. start launches each job's thread, and stop asks each job to stop, one after
 * another.
 */
package com.tordano.vplus.surveiltask.job;

import com.tordano.vplus.surveiltask.model.SurveilAlarm;
import com.tordano.vplus.surveiltask.util.Constants;

/**
 * 
 * 【报警上报任务分配】
 *   
 * 位置:AnalysisResultProcessor.java
 */
public class AnalysisResultProcessor {
	
	/**
	 * Job count comes from config with a default of 1; a non-numeric value makes Integer.valueOf
	 * throw while the class initializes.
	 */
	static final int MAX_JOB = Integer.valueOf(Constants.configInfo.getCfg("thread_num_alarm_relsut",
			"1"));
	AnalysisResultJob[] jobs = null;
	int jobIndex;
	
	private static AnalysisResultProcessor alarmProcessor = null;

	private AnalysisResultProcessor() {
		jobs = new AnalysisResultJob[MAX_JOB];
		for (int i = 0; i < MAX_JOB; i++) {
			jobs[i] = new AnalysisResultJob(String.format("AlarmAnalysisJob_%d", i));
		}

		this.jobIndex = 0;
	}

	public static synchronized AnalysisResultProcessor getInstance() {
		if (alarmProcessor == null) {
			alarmProcessor = new AnalysisResultProcessor();
		}
		return alarmProcessor;
	}

	public void put(SurveilAlarm alarmInfo) throws InterruptedException {
		jobs[this.jobIndex].put(alarmInfo);
		// Round-robin: with three jobs the index goes 0, 1, 2, 0; put blocks when the chosen job's
		// queue is full even if another job has room.
		this.jobIndex = (++this.jobIndex % MAX_JOB);
	}

	public void start() {
		for (int i = 0; i < MAX_JOB; i++) {
			// A stopped job's thread can't start again, so a restart takes a fresh job.
			if (jobs[i].getState() != Thread.State.NEW)
				jobs[i] = new AnalysisResultJob(jobs[i].jobDesc);
			jobs[i].start();
		}
	}

	public void stop() {
		for (AnalysisResultJob job : jobs)
			job.stopJob();
	}
	
}
