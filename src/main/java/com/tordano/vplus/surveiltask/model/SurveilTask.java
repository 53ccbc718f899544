/*
 * Describes one surveillance task: the devices it covers, its type and threshold, and the
 * libraries it checks. The copy constructor lets a caller trim the library list of a working copy
 * while the original keeps its full list. The getters and setters hand over the collections as
 * they are.
 */
package com.tordano.vplus.surveiltask.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 布控任务
 */
public class SurveilTask {
	String id;
	String name;
	short type;
	short threshold;
	/**
	 * The same set object is shared between a task and every copy made from it, so a change to it
	 * shows in all of them.
	 */
	Set<String> devices;
	List<SurveilLib> libraries;

	public SurveilTask() {
	}

	/**
	 * The copy holds its own list of libraries, so removing one from the copy leaves the cached
	 * task whole. Devices and the libraries themselves are shared.
	 */
	public SurveilTask(SurveilTask surveilTask) {
		this.id = surveilTask.id;
		this.name = surveilTask.name;
		this.type = surveilTask.type;
		this.threshold = surveilTask.threshold;
		this.devices = surveilTask.devices;
		// A null list stays null in the copy rather than becoming empty, so callers of
		// getLibraries must still check for null.
		this.libraries = surveilTask.libraries == null ? null : new ArrayList<SurveilLib>(surveilTask.libraries);
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public short getType() {
		return type;
	}
	public void setType(short type) {
		this.type = type;
	}
	public short getThreshold() {
		return threshold;
	}
	public void setThreshold(short threshold) {
		this.threshold = threshold;
	}
	public Set<String> getDevices() {
		return devices;
	}
	public void setDevices(Set<String> devices) {
		this.devices = devices;
	}
	public List<SurveilLib> getLibraries() {
		return libraries;
	}
	public void setLibraries(List<SurveilLib> libraries) {
		this.libraries = libraries;
	}
}
