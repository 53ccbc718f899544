/*
 * A scheduler task whose start and stop only log one info line each.
 */
package com.tordano.vplus.surveiltask.schedule;

import com.suntek.gwf.runtime.AbstractScheduleTask;

public class NullScheduler extends AbstractScheduleTask {

	@Override
	public void start() {
		service.getLog().info("Null scheduler start.");
		return;
	}

	@Override
	public void stop() {
		service.getLog().info("Null scheduler stop.");
		return;
	}

}
