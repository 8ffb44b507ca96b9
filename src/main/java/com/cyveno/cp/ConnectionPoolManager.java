/*
 * Lazily builds one shared holder for a DBCP BasicDataSource. The data source is configured either
 * directly from the database properties file or looked up through JNDI, and every connection it
 * hands out has auto-commit turned off. Callers that pass an object to getConnection and to the
 * matching freeConnection also keep a per-class count of open connections in a static map, which
 * both methods reach through getConnHsm. updateDB records this process's active and idle pool
 * counts in cpm_conn_pool, drops rows older than thirty minutes and throws when the table's total
 * exceeds activeNum. Construction errors are only logged, so a failed build leaves dataSource null
 * and getConnection then throws.
 */
package com.cyveno.cp;

import com.cyveno.log.Log;
import com.cyveno.log.LogConfig;
import com.cyveno.pub.EnumConfigFile;
import com.cyveno.pub.util.SystemConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.commons.dbcp.BasicDataSource;

public class ConnectionPoolManager {

	private static Log log = LogConfig.getLog(ConnectionPoolManager.class	.getName());

	private static final String DBPOOL_PROPERTIES_FILES = EnumConfigFile.DB_CONFIG_FILE.fileNameWithPath();

	/** 应用标识: <code>PROP_POOL_APP_FLAG="pool_app_flag"</code> * */
	private static final String PROP_POOL_APP_FLAG = "pool_app_flag";

	/** 连接池管理类型标识: <code>PROP_POOL_TYPE="pool_type"</code>* * */
	private static final String PROP_POOL_TYPE = "pool_type";

	/**
	 * Created once by getInstance and never replaced, even when construction failed.
	 */
	private static ConnectionPoolManager instance = null;

	private BasicDataSource dataSource = null;

	/**
	 * Maps a caller's runtime class name to its count of open connections, held as a decimal
	 * String such as "3"; static, so all callers share it.
	 */
	private static HashMap connHsm = null;

	/**
	 * Value of pool_app_flag; names this process's row in cpm_conn_pool.
	 */
	private String app_flag = null;

	/**
	 * Largest summed num_active + num_idle across all cpm_conn_pool rows that updateDB accepts.
	 */
	private int activeNum = 200;

	private ConnectionPoolManager() {
		try {
			Properties props = SystemConfig.getInstance(DBPOOL_PROPERTIES_FILES);
			String type = props.getProperty(PROP_POOL_TYPE);
			app_flag = props.getProperty(PROP_POOL_APP_FLAG);
			// Only the exact value "file" builds the pool from the properties below; any other
			// pool_type takes the JNDI branch.
			if (type.equals("file")) {
				dataSource = new BasicDataSource();
				dataSource.setDriverClassName(props.getProperty("db_driver"));
				dataSource.setUrl(props.getProperty("db_url"));
				// maxActive, maxIdle and maxWait must be integers; a missing or non-numeric value
				// throws NumberFormatException, which the catch below only logs.
				dataSource.setMaxActive(Integer.parseInt(props.getProperty("maxActive")));
				dataSource.setMaxIdle(Integer.parseInt(props.getProperty("maxIdle")));
				dataSource.setMaxWait(Integer.parseInt(props.getProperty("maxWait")));
				dataSource.setUsername(props.getProperty("db_user"));
				dataSource.setPassword(props.getProperty("db_pwd"));
				
				// The test and eviction settings override pool defaults only when present; Boolean
				// parsing treats any text except "true" (any case) as false.
				if(props.getProperty("testOnBorrow")!=null){
					dataSource.setTestOnBorrow(new Boolean(props.getProperty("testOnBorrow"))); 
				}
				if(props.getProperty("testOnReturn")!=null){
					dataSource.setTestOnReturn(new Boolean(props.getProperty("testOnReturn")));
				}
				if(props.getProperty("testWhileIdle")!=null){
					dataSource.setTestWhileIdle(new Boolean(props.getProperty("testWhileIdle")));
					
				}
				if(props.getProperty("timeBetweenEvictionRunsMillis")!=null){
					dataSource.setTimeBetweenEvictionRunsMillis(new Long(props.getProperty("timeBetweenEvictionRunsMillis")));
				}
				dataSource.setValidationQuery("select 1 from dual");  
			} else {
				Context context = new InitialContext();
				if (context == null)
					throw new Exception();
				// The JNDI resource must itself be a BasicDataSource, or the cast throws and is
				// only logged.
				dataSource = (BasicDataSource) context.lookup("java:comp/env/" + props.getProperty("pool_resource_name"));
			}
		} catch (Exception ex) {
			log.error("连接池管理类构建失败", ex);
		}
	}

	public static synchronized ConnectionPoolManager getInstance() {
		if (instance == null) {
			instance = new ConnectionPoolManager();
		}
		return instance;
	}

	public Connection getConnection() throws Exception {
		return getConnection(null);

	}

	/**
	 * 获取连接池
	 */
	public Connection getConnection(Object obj) throws Exception {
		Connection conn = null;
		try {
			if ( dataSource == null )
				throw new Exception("dataSource == null !");
			conn = dataSource.getConnection();
			conn.setAutoCommit(false);
			if ( conn == null )
				throw new Exception("get connection == null !");
			// All objects of one class share a counter: the first borrow stores "1" and each later
			// borrow adds one.
			if ( obj != null ) {
				String strKey = obj.getClass().getName();
				int count = 1;
				connHsm = getConnHsm();
				// Locking on the map keeps the read, increment and write atomic against
				// freeConnection's decrement.
				synchronized (connHsm) {
					if ( connHsm != null && connHsm.containsKey(strKey) ) {
						count = Integer.parseInt((String) connHsm.get(strKey )) + 1;// 如果连接池中存在strKey的信息，则取出链接数加一
					}
					connHsm.put(strKey, String.valueOf(count));
				}
			}
		} catch (Exception ex) {
			// Any failure closes the connection if one was obtained and replaces the cause with a
			// generic exception.
			ex.printStackTrace();
			freeConnection(conn);
			throw new Exception("连接池连接获取异常");
		}
		return conn;
	}

	/**
	 * 释放连接池
	 * 
	 * @param conn
	 */
	public void freeConnection(Connection conn) {
		freeConnection(conn, null);
	}

	/**
	 * Closes conn, then lowers the counter for obj's class without going below zero: "2" becomes
	 * "1" and "0" stays "0". A class with no entry gets none. Counts stay balanced only if callers
	 * pass the same kind of object here as to getConnection.
	 */
	public void freeConnection(Connection conn, Object obj) {
		try {
			if ( conn != null ) {
				conn.close();
				conn = null;
				if ( obj != null ) {
					String strKey = obj.getClass().getName();
					connHsm = getConnHsm();
					synchronized (connHsm) {
						if ( connHsm != null && connHsm.containsKey(strKey) ) {
							int count = Integer.parseInt((String)connHsm.get(strKey));// 如果连接池中存在strKey的信息，则取出链接数减一
							if ( count > 0 )
								connHsm.put(strKey, String.valueOf(count - 1));
							else
								connHsm.put(strKey, String.valueOf(count));
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static synchronized HashMap getConnHsm() {
		if ( connHsm == null )
			connHsm = new HashMap();
		return connHsm;
	}

	/**
	 * 更新数据库
	 * 
	 * @throws Exception
	 */
	public void updateDB() throws Exception {
		Statement stmt = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection conn = null;
		try {
			conn = dataSource.getConnection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			int active = dataSource.getNumActive();
			int idle = dataSource.getNumIdle();
			Date d = new Date();
			String ctime = parse(d);
			// The cutoff is thirty minutes before now. Timestamps are fixed-width "yyyy-MM-dd
			// HH:mm:ss" strings, so string order matches time order and the between clause removes
			// every older row.
			String atime = parse(decrease(d, "分", 30));
			stmt.executeUpdate("delete from cpm_conn_pool where active_time between '0' and '" + atime + "'");
			rs = stmt.executeQuery("select sum(num_active + num_idle) from cpm_conn_pool ");
			// The total includes this process's own earlier row while that row is still fresh.
			if ( rs.next() && rs.getInt(1) > activeNum ) {
				throw new Exception("连接数量超限");
			} else {
				pstmt = conn.prepareStatement(" update cpm_conn_pool set app_flag='" + app_flag + "',num_active='" + active
						+ "',num_idle='" + idle + "',active_time='" + ctime + "' where app_flag=?");
				pstmt.setString(1, String.valueOf(app_flag));// the same text that the insert below writes, "null" when unset
				// The update is tried first; the insert runs only when no row matched this flag.
				if ( pstmt.executeUpdate() <= 0 ) {
					stmt.executeUpdate("insert into cpm_conn_pool(app_flag,num_active,num_idle,active_time) values('"
							+ app_flag + "','" + active + "','" + idle + "','" + ctime + "')");
				}
			}
			conn.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			if ( rs != null ) {
				rs.close();
				rs = null;
			}
			if ( stmt != null ) {
				stmt.close();
				stmt = null;
			}
			if ( pstmt != null ) {
				pstmt.close();
				pstmt = null;
			}
			if ( conn != null ) {
				conn.close();
				conn = null;
			}
		}
	}

	/**
	 * Formats in the default time zone; returns null only if formatting throws.
	 */
	private String parse(Date date) {
		SimpleDateFormat df = new SimpleDateFormat();
		df.applyPattern("yyyy-MM-dd HH:mm:ss");
		try {
			return df.format(date);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * 
	 * @param sdate
	 *            被减时间Date
	 * @param flagString
	 *            标志字符串(年,月,日等)
	 * @param i
	 *            减多少
	 */
	private static Date decrease(Date sdate, String flagString, int i) {
		// The unit is trimmed and matched case-insensitively in Chinese or English; an unknown
		// unit returns null. Calendar's lenient set rolls fields over, so minute 10 minus 30
		// becomes minute 40 of the previous hour.
		Date mm = null;
		String s = flagString.trim();
		Calendar calDate = Calendar.getInstance();
		calDate.setTime(sdate);
		if ( s.compareToIgnoreCase("年") == 0 || s.compareToIgnoreCase("year") == 0 ) {
			calDate.set(Calendar.YEAR, calDate.get(Calendar.YEAR) - i);
			mm = calDate.getTime();
		} else if ( s.compareToIgnoreCase("月") == 0 || s.compareToIgnoreCase("month") == 0 ) {
			calDate.set(Calendar.MONTH, calDate.get(Calendar.MONTH) - i);
			mm = calDate.getTime();
		} else if ( s.compareToIgnoreCase("周") == 0 || s.compareToIgnoreCase("week") == 0 ) {
			calDate.set(Calendar.WEEK_OF_MONTH, calDate.get(Calendar.WEEK_OF_MONTH) - i);
			mm = calDate.getTime();
		} else if ( s.compareToIgnoreCase("日") == 0 || s.compareToIgnoreCase("day") == 0 ) {
			calDate.set(Calendar.DATE, calDate.get(Calendar.DATE) - i);
			mm = calDate.getTime();
		} else if ( s.compareToIgnoreCase("分") == 0 || s.compareToIgnoreCase("minute") == 0 ) {
			calDate.set(Calendar.MINUTE, calDate.get(Calendar.MINUTE) - i);
			mm = calDate.getTime();
		}
		return mm;
	}
}
