/*
 * Storage contract for audit records: insert one BizLog, or archive and remove those matching
 * employee, product and time filters.
 */
package com.cyveno.log.DAO;

import com.cyveno.log.BizLog;
import com.cyveno.pub.base.AppException;

import java.sql.Connection;
import java.util.Date;

public interface BizLogDAO {

	public abstract void create(BizLog bean, Connection conn) throws AppException;

	public abstract void delete(int empNo, int productNo, Date startTime, Date endTime, Connection conn) throws AppException;
}
