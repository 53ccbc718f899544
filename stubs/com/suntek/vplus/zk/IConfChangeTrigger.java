/* Stand-in for the host framework: called with the key of a module setting that changed. */
package com.suntek.vplus.zk;

public interface IConfChangeTrigger {
	void trigger(String key);
}
