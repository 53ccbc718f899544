/*
 * Process-wide singleton that holds Guava caches of tasks per type, library objects, feature-keyed
 * objects and device info, filled through TaskDao. Construction registers ZooKeeper watchers on
 * five config paths, creating any missing path first. A data change on any of them empties all
 * caches and refills the feature cache under a write lock, while getTask, getSurveilObject and
 * getSurveilObjects read under the matching read lock. init must be called to preload objects.
 */
package com.tordano.vplus.surveiltask.cache;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.tordano.vplus.surveiltask.dao.TaskDao;
import com.tordano.vplus.surveiltask.log.SurveilTaskLogger;
import com.tordano.vplus.surveiltask.model.AnalyzeMessage;
import com.tordano.vplus.surveiltask.model.DeviceInfo;
import com.tordano.vplus.surveiltask.model.SurveilObject;
import com.tordano.vplus.surveiltask.model.SurveilTask;
import com.tordano.vplus.surveiltask.model.SurveilTaskType;
import com.tordano.vplus.surveiltask.util.SurveilTaskUtil;
import com.suntek.eap.EAP;
import com.suntek.eap.zookeeper.WatcherFilter;
import com.suntek.eap.zookeeper.ZkClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;

public class TaskCacheManager {

	static final Logger logger = SurveilTaskLogger.log;
	static final int FEATURE_CACHE_TIMEOUT = 600;
	static final int MESSAGE_CACHE_TIMEOUT = 20; // seconds
	static final int OBJECTS_CACHE_TIMEOUT = 7; // days
	private static TaskCacheManager instance;

	// 特征消息缓存
	public LoadingCache<String, AnalyzeMessage> analyzeMessageCache = CacheBuilder.newBuilder()
			.expireAfterAccess(MESSAGE_CACHE_TIMEOUT, TimeUnit.SECONDS)
			.build(new CacheLoader<String, AnalyzeMessage>() {
				// The loader returns null, which makes Guava's get throw
				// InvalidCacheLoadException. Entries therefore exist only when put explicitly, and
				// each expires 20 seconds after its last access.
				@Override
				public AnalyzeMessage load(String key) throws Exception {
					return null;
				}
			});

	// 特征对象缓存
	private LoadingCache<String, SurveilObject> surveilObjectFeatureCache;

	// 对象缓存
	private LoadingCache<String, SurveilObject> objectsCache = CacheBuilder.newBuilder()
			.expireAfterAccess(OBJECTS_CACHE_TIMEOUT, TimeUnit.DAYS)
			.build(new CacheLoader<String, SurveilObject>() {
				@Override
				public SurveilObject load(String key) throws Exception {
					// Keys have the form objId@libId, so "o1@L2" loads getLibraryObject("o1",
					// "L2"). A key without "@" yields null, which surfaces as the exception that
					// getLibraryObject swallows.
					String[] tmp = key.split("@");
					if (tmp.length > 1) {
						return taskDao.getLibraryObject(tmp[0], tmp[1]);
					} else {
						return null;
					}
				}
			});

	// 任务列表
	private LoadingCache<Integer, List<SurveilTask>> taskCache = CacheBuilder.newBuilder()
			.build(new CacheLoader<Integer, List<SurveilTask>>() {
				// No expiry: each type's task list is loaded on first access and is replaced only
				// after cleanUp invalidates it during a reload.
				@Override
				public List<SurveilTask> load(Integer key) throws Exception {
					return taskDao.getTaskEx(key);
				}
			});

	// 前端设备信息
	private LoadingCache<String, DeviceInfo> deviceInfo;

	private static final TaskDao taskDao = new TaskDao();
	private static final ReadWriteLock cacheLock = new ReentrantReadWriteLock(false);

	private static final String PATH_SURVEILLANCETASK = "/bigdata/config/surveillancetask/";
	private static final String[] PATH_SURVEILLANCETASKS = new String[] {
			PATH_SURVEILLANCETASK + "VPLUS_SURVEILLANCE_OBJECT",
			PATH_SURVEILLANCETASK + "VPLUS_SURVEILLANCE_TASK",
			PATH_SURVEILLANCETASK + "VPLUS_SURVEILLANCE_TASK_LIB",
			PATH_SURVEILLANCETASK + "VPLUS_SURVEILLANCE_TASK_DEVICE",
			PATH_SURVEILLANCETASK + "VPLUS_SURVEILLANCE_LIBRARY", };
	
	/**
	 * On NodeDataChanged it reads the node's value and reloads everything. The finally block
	 * re-adds this filter for the path whether or not the reload succeeded. All other event types
	 * are ignored.
	 */
	private final class TaskCacheWatcherFilter implements WatcherFilter {
		@Override
		public void filter(String path, WatchedEvent event) {
			switch (event.getType()) {
			case NodeDataChanged:
				logger.info(event.getPath() + " node data changed。");
				try {
					// The name keeps its leading slash, e.g. "/VPLUS_SURVEILLANCE_TASK". Node and
					// value are only logged, since the reload is never partial.
					String node = path.substring(path.lastIndexOf("/"));
					String value = EAP.zkClient.get(path);
					nodeDataChanged(node, value);
				} catch (Exception e) {
					logger.error("WatcherFilter -> cause error :", e);
				} finally {
					try {
						EAP.zkClient.addWatcherFilter(event.getPath(), this);
					} catch (KeeperException e1) {
						logger.error("WatcherFilter -> cause error :", e1);
					} catch (InterruptedException e1) {
						logger.error("WatcherFilter -> cause error :", e1);
					} catch (IOException e1) {
						logger.error("WatcherFilter -> cause error :", e1);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	private void nodeDataChanged(String node, String value) {
		logger.info(
				"TaskCacheManager[nodeDataChanged]" + "node data changed," + "node:" + node + "," + "value:" + value);
		// 暂时是全部加载，暂不进行分节点加载
		reloadCache();
		// Runs after the reload has released the write lock, so readers may already see the
		// refilled caches.
		taskDao.removeByDelFlag();
	}

	/**
	 * For every task type except FaceAlarm and FaceClustering, puts each object under
	 * makeObjFeatureKey(type, libId, feature). The face types are still queried but their objects
	 * are discarded. Any exception stops the remaining types and is only logged. Guava's cleanUp
	 * here only runs pending maintenance and does not empty the cache.
	 */
	private void loadSurveilObjectCache() {
		surveilObjectFeatureCache.cleanUp();
		try {
			for (SurveilTaskType t : SurveilTaskType.values()) {
				List<SurveilObject> list = taskDao.getObjectByTaskType(t.getIndex());
				if (t != SurveilTaskType.FaceAlarm && t != SurveilTaskType.FaceClustering) {
					for (SurveilObject obj : list) {
						surveilObjectFeatureCache
								.put(SurveilTaskUtil.makeObjFeatureKey(t.getIndex(), obj.getLibId(), obj.getObjFeature()), obj);
					}
				}
			}
		} catch (Exception e) {
			logger.error(e, e);
		}
	}

	private TaskCacheManager() {
		// The null loader means lookups find only entries put by loadSurveilObjectCache, and a
		// miss becomes the exception that getSurveilObject swallows. This cache has no expiry.
		surveilObjectFeatureCache = CacheBuilder.newBuilder().build(new CacheLoader<String, SurveilObject>() {
			@Override
			public SurveilObject load(String key) throws Exception {
				return null;
			}
		});
		deviceInfo = CacheBuilder.newBuilder().build(new CacheLoader<String, DeviceInfo>() {
			@Override
			public DeviceInfo load(String key) throws Exception {
				return taskDao.getDeviceInfo(key);
			}
		});
		for (String path : PATH_SURVEILLANCETASKS) {
			addZKWatcherFilter(path, new TaskCacheWatcherFilter());
		}
	}

	/**
	 * Any failure is logged and construction goes on, so the singleton is built even when a path
	 * cannot be watched.
	 */
	private void addZKWatcherFilter(String path, TaskCacheWatcherFilter taskCacheWatcherFilter) {
		try {
			if (!EAP.zkClient.exists(path)) {
				createZkPath(path);
			}
			EAP.zkClient.addWatcherFilter(path, taskCacheWatcherFilter);
		} catch (KeeperException e) {
			logger.error(e);
		} catch (InterruptedException e) {
			logger.error(e);
		} catch (IOException e) {
			logger.error(e);
		} catch (Exception e) {
			logger.error(e);
		}
	}

	private void createZkPath(String path) throws InterruptedException, IOException, KeeperException {
		ZkClient zkClient = EAP.zkClient;
		// The trailing slash lets the loop reach the last node: "/a/b" becomes "/a/b/", so the
		// slashes at index 2 and 4 create "/a" and then "/a/b". Starting at index 1 skips the
		// root.
		path = path + "/";
		/**
		 * 逐级创建路径中缺失的节点，节点值为空
		 */
		for (int i = 1; i < path.length(); i++) {
			if ('/' == path.charAt(i)) {
				String pathToCreate = path.substring(0, i);
				if (!EAP.zkClient.exists(pathToCreate)) {
					zkClient.createPersistent(pathToCreate, "");
				}
			}
		}
	}

	/**
	 * 清空所有缓存
	 */
	private void cleanUp() {
		// cleanUp only runs pending expiry work; the invalidateAll calls below are what empty the
		// caches.
		objectsCache.cleanUp();
		taskCache.cleanUp();
		surveilObjectFeatureCache.cleanUp();
		deviceInfo.cleanUp();

		objectsCache.invalidateAll();
		taskCache.invalidateAll();
		surveilObjectFeatureCache.invalidateAll();
		deviceInfo.invalidateAll();
	}

	/**
	 * 预先缓存所有库对象及特征对象到本地
	 */

	private void loadAllCache() {
		// 对象
		List<SurveilObject> list = taskDao.getLibraryAllObject();
		// Keys use the same objId@libId form that getLibraryObject builds.
		if (list != null) {
			for (SurveilObject obj : list) {
				String key = obj.getObjId() + "@" + obj.getLibId();
				objectsCache.put(key, obj);
			}
		}
		loadSurveilObjectCache();
	}

	/**
	 * 重新加载缓存信息
	 */
	private void reloadCache() {
		// The write lock shuts out the three read-locked lookups while caches are emptied and the
		// feature cache refilled. objectsCache, taskCache and deviceInfo are not refilled here and
		// load lazily per key afterwards.
		long startTime = System.currentTimeMillis();
		try {
			cacheLock.writeLock().lock();
			logger.info("cache reloading...");
			cleanUp();
			loadSurveilObjectCache();
		} finally {
			logger.info("cache load complete," + "elapsed time:" + (System.currentTimeMillis() - startTime) + " ms");
			cacheLock.writeLock().unlock();
		}
	}

	/**
	 * Empties, then preloads library objects and the feature cache, without taking the write lock.
	 */
	public void init() {
		cleanUp();
		loadAllCache();
	}

	public void unInit() {
		cleanUp();
	}

	/**
	 * The first call builds the instance, which registers the ZooKeeper watchers; synchronized
	 * keeps it to one instance.
	 */
	public static synchronized TaskCacheManager getInstance() {
		if (instance == null) {
			instance = new TaskCacheManager();
		}
		return instance;
	}

	/*-----------------------------------------------------对外接口-----------------------------------------------------*/

	public SurveilObject getLibraryObject(String objId, String libId) {
		try {
			return objectsCache.get(objId+"@"+libId);
		} catch (CacheLoader.InvalidCacheLoadException e) {
		} catch (Exception e) {
			logger.error(e, e);
		}
		return null;
	}

	public DeviceInfo getDeviceInfo(String devId) {
		try {
			return deviceInfo.get(devId);
		} catch (CacheLoader.InvalidCacheLoadException e) {
		} catch (Exception e) {
			logger.error(e, e);
		}
		return null;
	}

	/**
	 * Returns null when loading fails or the DAO returns null. The cached list itself is returned,
	 * so all callers share it.
	 */
	public List<SurveilTask> getTask(Integer taskType) {
		try {
			cacheLock.readLock().lock();
			return taskCache.get(taskType);
		} catch (CacheLoader.InvalidCacheLoadException e) {
		} catch (Exception e) {
			logger.error(e, e);
		} finally {
			cacheLock.readLock().unlock();
		}
		return null;
	}

	public SurveilObject getSurveilObject(int taskType, String dbId, String feature) {
		try {
			cacheLock.readLock().lock();
			return surveilObjectFeatureCache.get(SurveilTaskUtil.makeObjFeatureKey(taskType, dbId, feature));
		} catch (CacheLoader.InvalidCacheLoadException e) {
		} catch (Exception e) {
			logger.error(e, e);
		} finally {
			cacheLock.readLock().unlock();
		}
		return null;
	}

	/**
	 * Scans every feature-cache key, keeps those containing taskType + "@" + dbId + "@", and
	 * matches each stored feature as a plate pattern against the given feature. On error it
	 * returns whatever was gathered so far, never null.
	 */
	public List<SurveilObject> getSurveilObjects(int taskType, String dbId, String feature) {
		List<SurveilObject> result = new ArrayList<SurveilObject>();
		try {
			cacheLock.readLock().lock();
			Map<String, SurveilObject> map = surveilObjectFeatureCache.asMap();
			for (String key : map.keySet()) {
				if (key.contains(taskType + "@" + dbId + "@")) {
					SurveilObject obj = map.get(key);

					// 正则表达式匹配
					if(vehPlateNoMatch(obj.getObjFeature(),feature)) {
						result.add(obj);
					}
				}
			}
			return result;
		} catch (CacheLoader.InvalidCacheLoadException e) {
		} catch (Exception e) {
			logger.error(e, e);
		} finally {
			cacheLock.readLock().unlock();
		}
		return result;
	}
	
	/**
	 * 车牌号正则表达式匹配，"*" 为通配符
	 **/
	private boolean vehPlateNoMatch(String pattern,String target) {
		String pnStr = pattern;
		if (pnStr.startsWith("*")) {
			pnStr = "[\u4e00-\u9fa5]" + pnStr.substring(1);
		}
		pnStr = pnStr.replaceAll("\\*", "[A-Z0-9]+");
		Pattern pn=Pattern.compile(pnStr);
		Matcher mr=pn.matcher(target);
		return mr.find();
	}

}
