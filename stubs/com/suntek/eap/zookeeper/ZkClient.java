/*
 * Stand-in for the host framework: an in-memory ZooKeeper node tree. A watch fires once, as
 * ZooKeeper's do, with a NodeDataChanged event when its node's data is set.
 */
package com.suntek.eap.zookeeper;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher.Event.EventType;
import org.apache.zookeeper.Watcher.Event.KeeperState;

public class ZkClient {
	private final Map<String, String> nodes = new ConcurrentHashMap<>();
	private final Map<String, List<WatcherFilter>> watches = new ConcurrentHashMap<>();

	public boolean exists(String path) {
		return nodes.containsKey(path);
	}

	public void createPersistent(String path, String data) throws KeeperException {
		if (nodes.putIfAbsent(path, data) != null) {
			throw new KeeperException.NodeExistsException(path);
		}
	}

	public String get(String path) throws KeeperException {
		String data = nodes.get(path);
		if (data == null) {
			throw new KeeperException.NoNodeException(path);
		}
		return data;
	}

	public void addWatcherFilter(String path, WatcherFilter filter)
			throws KeeperException, InterruptedException, IOException {
		watches.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>()).add(filter);
	}

	/** Sets the data of an existing node and fires, once, the watches set on it. */
	public void set(String path, String data) throws KeeperException {
		if (nodes.replace(path, data) == null) {
			throw new KeeperException.NoNodeException(path);
		}
		List<WatcherFilter> fired = watches.remove(path);
		if (fired != null) {
			WatchedEvent event = new WatchedEvent(EventType.NodeDataChanged, KeeperState.SyncConnected, path);
			for (WatcherFilter filter : fired) {
				filter.filter(path, event);
			}
		}
	}
}
