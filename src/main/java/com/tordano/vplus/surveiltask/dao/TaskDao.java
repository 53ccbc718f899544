/*
 * Reads surveillance tasks, libraries, library objects and device details from the "videoweb" data
 * source, and purges rows marked DEL_FLAG = 1. Top-level queries run on surveillanceJdbc.
 * getTaskEx builds whole task objects by calling getTaskDevices and getTaskLibs from inside its
 * row mapper, and getTaskLibs in turn calls getLibObjectId; these nested lookups use the separate
 * tmpQuery template. Most single-purpose lookups log any failure and return null. getTask,
 * getTaskEx and getObjectByTaskType let exceptions propagate to the caller.
 */
package com.tordano.vplus.surveiltask.dao;

import com.tordano.vplus.surveiltask.log.SurveilTaskLogger;
import com.tordano.vplus.surveiltask.model.DeviceInfo;
import com.tordano.vplus.surveiltask.model.SurveilLib;
import com.tordano.vplus.surveiltask.model.SurveilObject;
import com.tordano.vplus.surveiltask.model.SurveilTask;
import com.suntek.gwf.service.jdbc.EAPDataSource;
import com.suntek.gwf.service.jdbc.SimpleJdbcTemplate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;

public class TaskDao {
	static Logger logger = SurveilTaskLogger.log;
	/**
	 * Main template for top-level queries and the purge batch.
	 */
	private SimpleJdbcTemplate surveillanceJdbc = new SimpleJdbcTemplate(new EAPDataSource("videoweb"));
	/**
	 * Second template on the same named data source, used only by the nested lookups issued while
	 * a getTaskEx row is being mapped.
	 */
	SimpleJdbcTemplate tmpQuery = new SimpleJdbcTemplate(new EAPDataSource("videoweb"));

	/**
	 * Fetches one non-deleted library by DB_ID; getLibrary expects at most one row.
	 */
	private static final String selectLibrary = "SELECT UUID,DB_ID,DB_NAME,DB_TYPE,DB_CAPACITY,ORG_CODE,THRESHOLD "
			+ " FROM VPLUS_SURVEILLANCE_LIBRARY where DB_ID = ? and DEL_FLAG=0";

	private static final String selectLibraryAll = "SELECT UUID,DB_ID,DB_NAME,DB_TYPE,DB_CAPACITY,ORG_CODE,THRESHOLD "
			+ " FROM VPLUS_SURVEILLANCE_LIBRARY where DEL_FLAG = 0";

	/**
	 * Base join of task devices, task libraries and tasks, each filtered to DEL_FLAG = 0. It ends
	 * without ORDER BY so callers can append extra AND conditions. DISTINCT collapses repeated
	 * device/library/task combinations produced by the join.
	 */
	private static final String selectDevLibrary = "SELECT DISTINCT TD.DEVICE_ID,TL.DB_ID,TL.DB_TYPE,T.TASK_ID,T.TASK_TYPE,T.THRESHOLD "
			+ " FROM VPLUS_SURVEILLANCE_TASK_DEVICE TD,"
			+ "VPLUS_SURVEILLANCE_TASK_LIB TL,VPLUS_SURVEILLANCE_TASK T"
			+ " WHERE TD.TASK_ID = TL.TASK_ID AND TD.TASK_ID = T.TASK_ID AND TD.DEL_FLAG = 0 AND TL.DEL_FLAG = 0 AND T.DEL_FLAG = 0";

	/**
	 * Matches an object only if its library is referenced by some row in the task-library table.
	 */
	private static final String selectObject = "select obj.* FROM VPLUS_SURVEILLANCE_OBJECT"
			+ " obj "
			+ " WHERE obj.OBJECT_ID = ? AND obj.DB_ID = ? AND obj.DEL_FLAG = 0 "
			+ " AND exists (select 1 from VPLUS_SURVEILLANCE_TASK_LIB lib WHERE lib.DB_ID = obj.DB_ID )";

	private static final String selectAllObject = "select obj.* FROM VPLUS_SURVEILLANCE_OBJECT"
			+ " obj "
			+ " WHERE exists (select 1 from VPLUS_SURVEILLANCE_TASK_LIB lib where lib.DB_ID = obj.DB_ID) AND obj.DEL_FLAG = 0 ";

	private static final String selectAllDeviceInfo = "select distinct DEVICE_ID,DEVICE_ADDR,DEVICE_NAME,DEVICE_TYPE,LATITUDE,LONGITUDE,ORG_CODE,ORIGINAL_DEVICE_ID,SCENE_ID FROM "
			+ "V_VPLUS_DEVICE_INFO";

	private static final String selectDeviceInfo = "select distinct DEVICE_ID,DEVICE_ADDR,DEVICE_NAME,DEVICE_TYPE,LATITUDE,LONGITUDE,ORG_CODE,ORIGINAL_DEVICE_ID,SCENE_ID FROM "
			+ "V_VPLUS_DEVICE_INFO WHERE DEVICE_ID = ?";

	/**
	 * Only active (STATUS = 1), non-deleted tasks; callers append a TASK_TYPE condition.
	 */
	private static final String selectTask = "SELECT TASK_ID,TASK_NAME,TASK_TYPE,THRESHOLD,SCENE_ID FROM VPLUS_SURVEILLANCE_TASK"
			+ " WHERE STATUS = 1 AND DEL_FLAG = 0";

	/**
	 * Shared mapper for object rows. It is declared with a raw RowMapper, hence the suppression,
	 * and reads OBJECT_ID as a long.
	 */
	@SuppressWarnings("rawtypes")
	static RowMapper<SurveilObject> surveilObjectMapper = new RowMapper() {
		@Override
		public SurveilObject mapRow(ResultSet rs, int index) throws SQLException {
			SurveilObject obj = new SurveilObject();
			obj.setLibId(rs.getString("DB_ID"));
			obj.setObjExtendInfo(rs.getString("OBJECT_EXTEND_INFO"));
			obj.setObjFeature(rs.getString("OBJECT_FEATURE"));
			obj.setObjId(rs.getLong("OBJECT_ID"));
			obj.setObjPicture(rs.getString("OBJECT_PICTURE"));
			obj.setLibName(rs.getString("DB_NAME"));

			return obj;
		}
	};

	/**
	 * Shared mapper for device rows. Under JDBC, getInt and getFloat return 0 for SQL NULL, so a
	 * device with no coordinates maps to latitude 0 and longitude 0.
	 */
	@SuppressWarnings("rawtypes")
	static RowMapper<DeviceInfo> deviceInfoMapper = new RowMapper() {
		@Override
		public DeviceInfo mapRow(ResultSet rs, int index) throws SQLException {
			DeviceInfo obj = new DeviceInfo();
			obj.setDeviceId(rs.getString("DEVICE_ID"));
			obj.setDeviceAddr(rs.getString("DEVICE_ADDR"));
			obj.setDeviceName(rs.getString("DEVICE_NAME"));
			obj.setDeviceType(rs.getInt("DEVICE_TYPE"));
			obj.setLatitude(rs.getFloat("LATITUDE"));
			obj.setLongitude(rs.getFloat("LONGITUDE"));
			obj.setOrgCode(rs.getString("ORG_CODE"));
			obj.setOriginalDeviceId(rs.getString("ORIGINAL_DEVICE_ID"));
			obj.setSceneId(rs.getString("SCENE_ID"));

			return obj;
		}
	};
	
	/**
	 * Returns raw column maps for active tasks of the given type; query errors are not caught.
	 */
	public List<Map<String, Object>> getTask(int taskType){
		List<Map<String, Object>> list = surveillanceJdbc.queryForList(selectTask + " AND TASK_TYPE = ?", new Object[] { taskType });
		return list;
	}

	/**
	 * Collects device ids into a set, so rows D1, D1, D2 give {D1, D2}. It returns null rather
	 * than an empty set when the task has no device rows.
	 */
	private Set<String> getTaskDevices(String taskId){
		String sql = "select DEVICE_ID from VPLUS_SURVEILLANCE_TASK_DEVICE where TASK_ID = ?";
		List<Map<String, Object>> list = tmpQuery.queryForList(sql, new Object[] { taskId });
		if(list != null && list.size() > 0){
			Set<String> devIds = list.stream().map((Map<String, Object> map) -> {
				return (String) map.get("DEVICE_ID");
			}).collect(Collectors.toSet());
			return devIds;
		}
		
		return null;
	}

	/**
	 * Libraries come back ordered by DB_PRIORITY ascending, so list position reflects priority.
	 * Each mapped row issues one more query through getLibObjectId. A NULL THRESHOLD reads as 0.
	 */
	private List<SurveilLib> getTaskLibs(String taskId){
		String sql = "select tlib.DB_ID,lib.DB_NAME,lib.DB_TYPE,lib.THRESHOLD  from "
				+ "VPLUS_SURVEILLANCE_TASK_LIB tlib,"
				+ "VPLUS_SURVEILLANCE_LIBRARY lib " 
				+ " where tlib.DB_ID = lib.DB_ID and tlib.DEL_FLAG = 0 and lib.DEL_FLAG = 0 " 
				+ "  and TASK_ID = ?"
				+ " order by DB_PRIORITY";

		List<SurveilLib> list = tmpQuery.query(sql, new Object[]{taskId}, new RowMapper<SurveilLib>() {
			@Override
			public SurveilLib mapRow(ResultSet rs, int index) throws SQLException {
				SurveilLib lib = new SurveilLib();
				lib.setId(rs.getString("DB_ID"));
				lib.setName(rs.getString("DB_NAME"));
				lib.setType(rs.getShort("DB_TYPE"));
				lib.setObjects(getLibObjectId(lib.getId()));
				lib.setThreshold(rs.getShort("THRESHOLD"));
				
				return lib;
			}
		});		
		
		return list;
	}
	
	/**
	 * OBJECT_ID values are turned into strings with String.valueOf, so a numeric 12 becomes "12".
	 * It returns null when the library has no matching objects.
	 */
	private Set<String> getLibObjectId(String libId){
		String sql = "select obj.OBJECT_ID FROM VPLUS_SURVEILLANCE_OBJECT obj "
				+ " WHERE obj.DB_ID = ? AND obj.DEL_FLAG = 0 "
				+ " AND exists (select 1 from VPLUS_SURVEILLANCE_TASK_LIB lib WHERE lib.DB_ID = obj.DB_ID )";
		List<Map<String, Object>> list = tmpQuery.queryForList(sql, new Object[] { libId });
		if(list != null && list.size() > 0){
			return list.stream().map((t) -> String.valueOf(t.get("OBJECT_ID"))).collect(Collectors.toSet());
		}
		return null;
	}
	
	/**
	 * Builds each task with its device set and library list. A task with three libraries costs one
	 * device query, one library query and three object queries, on top of the outer query.
	 * Exceptions propagate to the caller.
	 */
	public List<SurveilTask> getTaskEx(int taskType){		
		@SuppressWarnings("rawtypes")		
		List<SurveilTask> list = surveillanceJdbc.query(selectTask + " AND TASK_TYPE = ?", new Object[] { taskType }, new RowMapper() {
			@Override
			public SurveilTask mapRow(ResultSet rs, int index) throws SQLException {
				SurveilTask task = new SurveilTask();
				task.setId(rs.getString("TASK_ID"));
				task.setName(rs.getString("TASK_NAME"));
				task.setType(rs.getShort("TASK_TYPE"));
				task.setThreshold(rs.getShort("THRESHOLD"));
				task.setDevices(getTaskDevices(task.getId()));
				task.setLibraries(getTaskLibs(task.getId()));
				
				return task;
			}
		});

		return list;
	}
	
	/**
	 * Matches OBJECT_FEATURE by exact string equality. Because t.TASK_TYPE is tested in WHERE,
	 * library rows with no matching task drop out despite the left join. Returns null after
	 * logging a failure.
	 */
	@SuppressWarnings("unchecked")
	public List<SurveilObject> getObjectByFeature(int taskType, String dbId, String feature){
		List<SurveilObject> list = null;
		try{
			list = surveillanceJdbc
					.query("select obj.* from VPLUS_SURVEILLANCE_OBJECT obj where obj.DEL_FLAG = 0 AND obj.DB_ID = ? and obj.OBJECT_FEATURE = ?"
					+ " and exists (select 1 from VPLUS_SURVEILLANCE_TASK_LIB lib left join VPLUS_SURVEILLANCE_TASK t "
					+ " on t.TASK_ID = lib.TASK_ID where lib.DB_ID = obj.DB_ID and t.TASK_TYPE = ? )",
					new Object[] { dbId, feature, taskType }, surveilObjectMapper);			
		}catch(Exception e){
			logger.error(e,e);
		}
		return list;
	}
	
	/**
	 * Same task-type filter as getObjectByFeature, but with no feature or library condition and no
	 * exception handling.
	 */
	@SuppressWarnings("unchecked")
	public List<SurveilObject> getObjectByTaskType(int taskType){
		List<SurveilObject> list = surveillanceJdbc
				.query("select obj.* from VPLUS_SURVEILLANCE_OBJECT obj where obj.DEL_FLAG = 0"
				+ " and  exists (select 1 from VPLUS_SURVEILLANCE_TASK_LIB lib left join VPLUS_SURVEILLANCE_TASK t "
				+ " on t.TASK_ID = lib.TASK_ID where lib.DB_ID = obj.DB_ID and t.TASK_TYPE = ? )",
				new Object[] { taskType }, surveilObjectMapper);

		return list;
	}

	/**
	 * Spring's queryForMap throws EmptyResultDataAccessException for zero rows, which is turned
	 * into null without logging. More than one row raises a different exception, which is logged
	 * and also yields null.
	 */
	public Map<String, Object> getLibrary(String dbId) {
		try {
			return surveillanceJdbc.queryForMap(selectLibrary, new Object[] { dbId });
		} catch (EmptyResultDataAccessException e) {
			// not found
		} catch (Exception e) {
			logger.error(e, e);
		}
		return null;
	}

	public List<Map<String, Object>> getAllLibrary() {
		try {
			return surveillanceJdbc.queryForList(selectLibraryAll);
		} catch (Exception e) {
			logger.error(e, e);
		}
		return null;
	}

	/**
	 * Appends the device and task-type conditions to the base join and orders the rows by library
	 * type.
	 */
	public List<Map<String, Object>> getDevLibrary(String devId, int taskType) {
		try {
			return surveillanceJdbc.queryForList(selectDevLibrary + " AND TD.DEVICE_ID = ? AND T.TASK_TYPE = ? order by TL.DB_TYPE ", new Object[] { devId, taskType });
		} catch (EmptyResultDataAccessException e) {
			// not found
		} catch (Exception e) {
			logger.error(e, e);
		}
		return null;
	}

	/**
	 * Unfiltered base join covering every device, library and task combination.
	 */
	public List<Map<String, Object>> getAllDevLibrary() {
		try {
			return surveillanceJdbc.queryForList(selectDevLibrary);
		} catch (Exception e) {
			logger.error(e, e);
		}
		return null;
	}

	/**
	 * objId must parse as a long. For example, "abc" throws NumberFormatException inside the try,
	 * which is logged, and the method returns null.
	 */
	public SurveilObject getLibraryObject(String objId, String libId) {
		try {
			return surveillanceJdbc.queryForObject(selectObject, new Object[] { Long.valueOf(objId), libId },
					surveilObjectMapper);
		} catch (EmptyResultDataAccessException e) {
			// not found
		} catch (Exception e) {
			logger.error(e, e);
		}
		return null;
	}

	public List<SurveilObject> getLibraryAllObject() {
		try {
			return surveillanceJdbc.query(selectAllObject, surveilObjectMapper);
		} catch (Exception e) {
			logger.error(e, e);
		}
		return null;
	}

	/**
	 * Returns null after logging a failure, otherwise every row of the device view.
	 */
	public List<DeviceInfo> getAllDeviceInfo() {
		try {
			return surveillanceJdbc.query(selectAllDeviceInfo, deviceInfoMapper);
		} catch (Exception e) {
			logger.error(e, e);
		}
		return null;
	}

	/**
	 * Returns null without logging when the device id has no row.
	 */
	public DeviceInfo getDeviceInfo(String devId) {
		try {
			return surveillanceJdbc.queryForObject(selectDeviceInfo, new Object[] { devId }, deviceInfoMapper);
		} catch (EmptyResultDataAccessException e) {
			// not found
		} catch (Exception e) {
			logger.error(e, e);
		}
		return null;
	}
	
	/**
	 * Purges soft-deleted rows from all five surveillance tables in a single batch. The link
	 * tables for devices and libraries come before the task, object and library tables they refer
	 * to. Elapsed milliseconds are logged at debug level, and a failure is logged and swallowed.
	 */
	public void removeByDelFlag(){
		try{
			long t = System.currentTimeMillis();
			String[] sql = new String[]{
					"delete from VPLUS_SURVEILLANCE_TASK_DEVICE where DEL_FLAG = 1",
					"delete from VPLUS_SURVEILLANCE_TASK_LIB where DEL_FLAG = 1",
					"delete from VPLUS_SURVEILLANCE_TASK where DEL_FLAG = 1",
					"delete from VPLUS_SURVEILLANCE_OBJECT where DEL_FLAG = 1",
					"delete from VPLUS_SURVEILLANCE_LIBRARY where DEL_FLAG = 1"
			};
			
			surveillanceJdbc.batchUpdate(sql);
			logger.debug(new StringBuilder("finish removing config from db with delflag=1,")
					.append("elapsed time:").append(System.currentTimeMillis() - t).append(" ms").toString());
		}catch(Exception e){
			logger.error(e,e);
		}
	}
}
