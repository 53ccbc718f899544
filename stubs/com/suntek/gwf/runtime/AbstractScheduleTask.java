/* Stand-in for the host framework: the schedule task that the host starts and stops for a service. */
package com.suntek.gwf.runtime;

public abstract class AbstractScheduleTask {
	protected AbstractService service;

	public abstract void start();

	public abstract void stop();
}
