package com.cyveno.pub.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 数据库操作公共方法
 */
public class DBUtil {

	/**
	 * 释放语句与结果集，关闭时的异常只打印
	 */
	public static void freeResource(Statement stmt, ResultSet rs) {
		try {
			if (rs != null)
				rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		freeStatement(stmt);
	}

	public static void freeStatement(Statement stmt) {
		try {
			if (stmt != null)
				stmt.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在调用者的连接上执行更新语句，不提交
	 */
	public static int executeUpdate(String sql, Connection conn) throws SQLException {
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			return stmt.executeUpdate(sql);
		} finally {
			freeStatement(stmt);
		}
	}

	/**
	 * 日期转为带引号的MySQL日期时间常量，如'2012-01-31 08:00:00'
	 */
	public static String DateToMySQLDateTimeString(Date date) {
		return "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date) + "'";
	}
}
