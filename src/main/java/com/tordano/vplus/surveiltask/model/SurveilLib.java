/*
 * Describes one surveillance library: its id, name, type and threshold, plus the ids of the
 * objects it holds. The name can be set but not read here, and getObjects hands back the stored
 * set itself.
 */
package com.tordano.vplus.surveiltask.model;

import java.util.Set;

/**
 * 布控库
 */
public class SurveilLib {
	String id;
	String name;
	short type;
	short threshold;
	Set<String> objects;	// 库中对象ID

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public Set<String> getObjects() {
		return objects;
	}
	public void setObjects(Set<String> objects) {
		this.objects = objects;
	}
}
