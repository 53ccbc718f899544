package com.tordano.vplus.surveiltask.job;

import com.tordano.vplus.surveiltask.log.SurveilTaskLogger;

import org.apache.log4j.Logger;

/**
 * 
 * 【线程基础类】
 *   
 */
abstract class AbstractJob extends Thread{

	/**
	 * 
	 * 【线程状态】
	 *   
	 */
	private static enum State {
		/**
		 * STOPING is the only state the run loop checks; FINISHED and FAILED are set once the loop
		 * has ended.
		 */
		CREATED, RUNNING, STOPING, FINISHED, FAILED
	}

	static Logger logger = SurveilTaskLogger.log;

	protected volatile State currentState = State.CREATED;
	protected String jobDesc;
	protected Object stopJobWaiting = new Object();

	public AbstractJob(String jobDesc) {
		this.jobDesc = jobDesc;

	}

	public State currentState() {
		return currentState;
	}

	/**
	 * Unless run has already left its loop, waits for the notify it then sends, or 2000 ms at most;
	 * an interrupt also ends the wait, silently.
	 */
	public void stopJob() {
		currentState = State.STOPING;

		try {
			synchronized (stopJobWaiting) {
				if (currentState == State.STOPING)
					stopJobWaiting.wait(2000);
			}
		} catch (InterruptedException e) {
		}
	}

	public abstract void runOnceJob();

	@Override
	public void run() {
		this.currentState = State.RUNNING;
		try {
			synchronized (stopJobWaiting) {
				// runOnceJob must return now and then, or a stop request is never seen.
				while (this.currentState() != State.STOPING) {
					this.runOnceJob();
				}
				this.currentState = State.FINISHED;
				stopJobWaiting.notify();
			}
		} catch (Exception e) {
			logger.error(this.jobDesc, e);
			this.currentState = State.FAILED;
		}
	}

}
