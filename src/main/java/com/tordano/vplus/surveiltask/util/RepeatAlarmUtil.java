package com.tordano.vplus.surveiltask.util;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.tordano.vplus.surveiltask.model.SurveilAlarm;
import com.suntek.gwf.log.ServiceLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

/**
 * An alarm is a repeat when the same device, task type and object alarmed within 5000 ms.
 */
public final class RepeatAlarmUtil {
	private static final int timeout = 5000;
	
	/** AlarmCache超时失效时间缺省长度 单位秒. */
	private static final int ALARM_CACHE_EXPIRE_DURATION = 10;

	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private static LoadingCache<String, SurveilAlarm> lastAlarmCache;
	
	static {
		
		// Entries expire 10 s after the last read. An alarm more than 5 s after the cached one
		// replaces it, so a steady stream compares against the last alarm sent.
		lastAlarmCache= CacheBuilder.newBuilder().expireAfterAccess(ALARM_CACHE_EXPIRE_DURATION, TimeUnit.SECONDS)
				.build(new CacheLoader<String, SurveilAlarm>() {
		           // A null here makes Guava throw InvalidCacheLoadException, which isRepeat
		           // treats as a miss.
		           public SurveilAlarm load(String key){
		        	 return null;
		           }
		    });
		
	}
	
	/**
	 * 判断当前告警是否重复,true为重复
	 * Synchronized, as the alarm jobs share sdf and the cache.
	 */
	public static synchronized boolean isRepeat(SurveilAlarm currentAlarm) throws Exception{
		String key = currentAlarm.getDeviceId() + Constants.SEPARATOR + currentAlarm.getTaskType()
			+ Constants.SEPARATOR + currentAlarm.getObjectId();
		SurveilAlarm cachedAlarm = null;
		try {
			cachedAlarm = lastAlarmCache.get(key);
		}catch(CacheLoader.InvalidCacheLoadException ice){
			//do nothing;
		}
		//没有缓存或者已过时
		if(cachedAlarm == null){
			lastAlarmCache.put(key, currentAlarm);
			return false;
		}
		String cacheAlarmTime = cachedAlarm.getAlarmTime();
		String currentAlarmTime = currentAlarm.getAlarmTime();
		if("".equals(cacheAlarmTime) || "".equals(currentAlarmTime)){
			return false;
		}
		//判断两者的间隔
		try {
			// Cached 12:00:00 and current 12:00:04 give 4000, a repeat; a current time earlier
			// than the cached one is also a repeat.
			long diff = sdf.parse(currentAlarmTime).getTime() - sdf.parse(cacheAlarmTime).getTime();
			if(diff <= timeout ){
				return true;
			}
			lastAlarmCache.put(key, currentAlarm);
		} catch (ParseException e) {
			ServiceLog.error("RepeatAlarmUtil[isRepeat]The current alarm time failed to compares with the cache time.", e);			
		}
		return false;
	}
}
