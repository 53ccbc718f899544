/* Stand-in for the host framework: a registered service, with its id, log and schedule task. */
package com.suntek.gwf.runtime;

import org.apache.log4j.Logger;

public abstract class AbstractService {
	private final String id;
	private final Logger log;
	private final AbstractScheduleTask schedule;

	/** Hands the service to its schedule task, as the host does. */
	protected AbstractService(String id, String uri, AbstractScheduleTask schedule) {
		this.id = id;
		this.log = Logger.getLogger(uri);
		this.schedule = schedule;
		schedule.service = this;
	}

	public String getId() {
		return id;
	}

	public Logger getLog() {
		return log;
	}

	public AbstractScheduleTask getSchedule() {
		return schedule;
	}
}
