/* Stand-in for the host framework: a watch on one ZooKeeper node. */
package com.suntek.eap.zookeeper;

import org.apache.zookeeper.WatchedEvent;

public interface WatcherFilter {
	void filter(String path, WatchedEvent event);
}
