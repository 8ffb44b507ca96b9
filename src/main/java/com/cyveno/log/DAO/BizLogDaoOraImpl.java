/*
 * Oracle counterpart of the MySQL audit DAO. create inserts with SYSDATE as the operation time.
 * delete archives matching TAB_LOG rows into TAB_LOG_HIS and then deletes them with the same where
 * clause.
 */
package com.cyveno.log.DAO;

import com.cyveno.log.BizLog;
import com.cyveno.pub.base.AppException;
import com.cyveno.pub.util.DBUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

class BizLogDaoOraImpl implements BizLogDAO {

	BizLogDaoOraImpl() {
	}

	public void create(BizLog bean, Connection conn) throws AppException {
		PreparedStatement stmt = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("insert into TAB_LOG");
			sql.append("(emp_no,product_no,target_id,description,operation_time,status)");
			// operation_time comes from the database clock via SYSDATE, and the bean's
			// operationTime, opType and ip are not bound.
			sql.append(" values(?,?,?,?,SYSDATE,?)");
			stmt = conn.prepareStatement(sql.toString());

			int p = 1;
			stmt.setString(p++, bean.getEmpNo());
			stmt.setString(p++, bean.getProductNo());
			stmt.setString(p++, bean.getTargetId());
			stmt.setString(p++, bean.getDescription());
			stmt.setString(p++, bean.getStatus());
			stmt.executeUpdate();
		} catch (Exception e) {
			throw new AppException("创建日志出错",e);
		} finally {
			DBUtil.freeStatement(stmt);
		}
	}

	public void delete(int empNo, int productNo, Date startTime, Date endTime, Connection conn) throws AppException {
		Statement stmt = null;
		try {
			StringBuffer backupSql = new StringBuffer();
			StringBuffer whereClause = new StringBuffer();
			backupSql.append("insert into TAB_LOG_HIS");
			backupSql.append("(select * from TAB_LOG");
			whereClause.append(" where 1=1 ");
			// Dates are formatted in local time as yyyy-MM-dd HH:mm:ss and parsed back with the
			// matching Oracle mask hh24:mi:ss, so the 24-hour hour survives the round trip.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if (startTime != null) {
				String st = sdf.format(startTime);
				whereClause.append(" and operation_time>=to_date('" + st + "','yyyy-MM-dd hh24:mi:ss')");
			}
			if (endTime != null) {
				String et = sdf.format(endTime);
				whereClause.append(" and operation_time<=to_date('" + et + "','yyyy-MM-dd hh24:mi:ss')");
			}
			// A zero empNo or productNo and a null date each skip their condition. Time bounds are
			// inclusive on both ends.
			if (empNo != 0) {
				whereClause.append(" and emp_no=" + empNo);
			}
			if (productNo != 0) {
				whereClause.append(" and product_no=" + productNo);
			}
			backupSql.append(whereClause.toString() + ")");

			stmt = conn.createStatement();
			stmt.executeUpdate(backupSql.toString());

			StringBuffer deleteSql = new StringBuffer();
			deleteSql.append("delete from TAB_LOG");
			deleteSql.append(whereClause.toString());
			stmt.executeUpdate(deleteSql.toString());

		} catch (Exception e) {
			// The stack trace is printed here as well as being wrapped into the AppException.
			e.printStackTrace();
			throw new AppException("删除日志出错",e);
		} finally {
			DBUtil.freeStatement(stmt);
		}
	}
}
