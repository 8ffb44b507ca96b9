package com.cyveno.log.DAO;

import static org.junit.Assert.*;

import com.cyveno.cp.ConnectionPoolManager;
import com.cyveno.log.BizLog;
import com.cyveno.pub.base.AppException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BizLogTest {

	private Connection conn;

	@Before
	public void setUp() throws Exception {
		conn = ConnectionPoolManager.getInstance().getConnection(this);
		conn.createStatement().executeUpdate("delete from TAB_LOG");
		conn.createStatement().executeUpdate("delete from TAB_LOG_HIS");
		conn.commit();
	}

	@After
	public void tearDown() {
		ConnectionPoolManager.getInstance().freeConnection(conn, this);
	}

	private String targets(String table) throws Exception {
		ResultSet rs = conn.createStatement().executeQuery("select target_id from " + table + " order by target_id");
		String s = "";
		while (rs.next())
			s += rs.getString(1);
		return s;
	}

	@Test
	public void logSuccAndLogFailWriteRowsWithTheDatabaseTime() throws Exception {
		new BizLog("7", "3", "r1", "created").logSucc(conn);
		new BizLog("8", "4", "r2", "refused").logFail(conn);
		conn.commit();
		ResultSet rs = conn.createStatement().executeQuery(
				"select emp_no, product_no, target_id, description, status, operation_time, SYSDATE from TAB_LOG order by target_id");
		assertTrue(rs.next());
		assertEquals("7 3 r1 created T", rs.getInt(1) + " " + rs.getInt(2) + " " + rs.getString(3) + " " + rs.getString(4) + " " + rs.getString(5));
		assertTrue(Math.abs(rs.getTimestamp(7).getTime() - rs.getTimestamp(6).getTime()) < 60000);
		assertTrue(rs.next());
		assertEquals("8 4 r2 refused F", rs.getInt(1) + " " + rs.getInt(2) + " " + rs.getString(3) + " " + rs.getString(4) + " " + rs.getString(5));
		assertFalse(rs.next());
	}

	@Test
	public void refusedInsertReachesTheCaller() {
		char[] tooLong = new char[600];
		java.util.Arrays.fill(tooLong, 'x');
		try {
			new BizLog("7", "3", "r1", new String(tooLong)).logSucc(conn);
			fail("insert accepted");
		} catch (AppException e) {
			assertEquals("记录日志出错", e.getMessage());
			assertNotNull(e.getCause());
		}
	}

	private static final Timestamp T1 = Timestamp.valueOf("2026-01-01 10:00:00");
	private static final Timestamp T2 = Timestamp.valueOf("2026-01-02 10:00:00");
	private static final Timestamp T3 = Timestamp.valueOf("2026-01-03 10:00:00");

	/** Fills TAB_LOG, archives through dao (BizLog.deleteLog when null), returns "left|archived". */
	private String archive(BizLogDAO dao, int emp, int product, Date start, Date end) throws Exception {
		conn.createStatement().executeUpdate("delete from TAB_LOG");
		conn.createStatement().executeUpdate("delete from TAB_LOG_HIS");
		PreparedStatement ps = conn.prepareStatement(
				"insert into TAB_LOG(emp_no,product_no,target_id,description,operation_time,status) values(?,?,?,'d',?,'T')");
		Object[][] rows = { { 1, 1, "a", T1 }, { 1, 2, "b", T2 }, { 2, 1, "c", T3 }, { 2, 2, "d", T3 } };
		for (Object[] row : rows) {
			for (int i = 0; i < 4; i++)
				ps.setObject(i + 1, row[i]);
			ps.executeUpdate();
		}
		if (dao == null)
			BizLog.deleteLog(emp, product, start, end, conn);
		else
			dao.delete(emp, product, start, end, conn);
		conn.commit();
		return targets("TAB_LOG") + "|" + targets("TAB_LOG_HIS");
	}

	private void deleteLogMovesMatchingRows(BizLogDAO dao) throws Exception {
		assertEquals("cd|ab", archive(dao, 1, 0, null, null));
		assertEquals("ac|bd", archive(dao, 0, 2, null, null));
		assertEquals("abc|d", archive(dao, 2, 2, null, null));
		assertEquals("a|bcd", archive(dao, 0, 0, T2, null));
		assertEquals("cd|ab", archive(dao, 0, 0, null, T2));
		assertEquals("acd|b", archive(dao, 0, 0, T2, T2));
		assertEquals("|abcd", archive(dao, 0, 0, null, null));
	}

	@Test
	public void deleteLogThroughTheConfiguredOracleDao() throws Exception {
		assertTrue(BizLogDAOFactory.getIntance().getDaoImpl() instanceof BizLogDaoOraImpl);
		deleteLogMovesMatchingRows(null);
	}

	@Test
	public void deleteLogThroughTheMysqlDao() throws Exception {
		deleteLogMovesMatchingRows(new BizLogDaoMysqlImpl());
	}
}
