package com.cyveno.cp;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class ConnectionPoolManagerTest {

	private final ConnectionPoolManager cpm = ConnectionPoolManager.getInstance();

	private int count() {
		Object n = ConnectionPoolManager.getConnHsm().get(getClass().getName());
		return n == null ? 0 : Integer.parseInt((String) n);
	}

	private void sql(String sql) throws Exception {
		Connection conn = cpm.getConnection();
		Statement stmt = conn.createStatement();
		stmt.executeUpdate(sql);
		conn.commit();
		stmt.close();
		cpm.freeConnection(conn);
	}

	private String rows() throws Exception {
		Connection conn = cpm.getConnection();
		ResultSet rs = conn.createStatement().executeQuery("select app_flag, count(*) from cpm_conn_pool group by app_flag order by app_flag");
		String s = "";
		while (rs.next())
			s += rs.getString(1) + "=" + rs.getInt(2) + ";";
		cpm.freeConnection(conn);
		return s;
	}

	@Test
	public void connectionIsUsableAndCountedUnderTheCallersClass() throws Exception {
		int before = count();
		Connection conn = cpm.getConnection(this);
		assertEquals(before + 1, count());
		ResultSet rs = conn.createStatement().executeQuery("select 1 from dual");
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));
		assertFalse(conn.getAutoCommit());
		cpm.freeConnection(conn, this);
		assertEquals(before, count());
		assertTrue(conn.isClosed());
	}

	@Test
	public void updateDBRecordsThisAppDropsOldRowsAndRefusesPastTheLimit() throws Exception {
		sql("delete from cpm_conn_pool");
		cpm.updateDB();
		cpm.updateDB();
		assertEquals("backend-test=1;", rows());

		String old = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 3600000L));
		sql("delete from cpm_conn_pool");
		sql("insert into cpm_conn_pool values('old', 500, 0, '" + old + "')");
		cpm.updateDB();
		assertEquals("backend-test=1;", rows());

		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		sql("insert into cpm_conn_pool values('other', 1, 0, '" + now + "')");
		cpm.updateDB();
		assertEquals("backend-test=1;other=1;", rows());
		sql("insert into cpm_conn_pool values('other', 199, 2, '" + now + "')");
		try {
			cpm.updateDB();
			fail("more than 200 connections accepted");
		} catch (Exception e) {
			assertEquals("连接数量超限", e.getMessage());
		}
	}
}
