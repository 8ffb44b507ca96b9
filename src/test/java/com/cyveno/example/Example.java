package com.cyveno.example;

import com.cyveno.cp.ConnectionPoolManager;
import com.cyveno.dict.Dict;
import com.cyveno.log.BizLog;
import com.cyveno.pub.query.JSPQueryDB;
import com.cyveno.pub.query.XMLQueryDB;
import com.cyveno.pub.tools.PubTools;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * What a page's code does with the library: a dictionary script, a business log entry, and a page
 * of the log as XML and as a JSP list. Runs on whatever DBPool.properties comes first on the class path.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		ConnectionPoolManager pool = ConnectionPoolManager.getInstance();
		Example caller = new Example();
		Connection conn = pool.getConnection(caller);
		try {
			conn.createStatement().executeUpdate("drop table if exists EXAMPLE_COLOR");
			conn.createStatement().executeUpdate("create table EXAMPLE_COLOR(id int, descrip varchar(20), status int, domain_no int)");
			PreparedStatement ps = conn.prepareStatement("insert into EXAMPLE_COLOR values(?,?,?,?)");
			Object[][] rows = { { 1, "red", 1, -1 }, { 2, "green", 1, -1 }, { 3, "blue", 0, -1 }, { 2, "lime", 1, 1 } };
			for (Object[] row : rows) {
				for (int i = 0; i < row.length; i++)
					ps.setObject(i + 1, row[i]);
				ps.executeUpdate();
			}
			ps.close();

			String script = new Dict().getDictsValuesScript("EXAMPLE_COLOR", "1", conn);
			System.out.println("== Dictionary script (helpers cut short)");
			System.out.println(script.substring(0, 120) + " ...");
			System.out.println(script.substring(script.lastIndexOf("<script")));

			new BizLog("7", "3", "EXAMPLE_COLOR", "example run").logSucc(conn);
			conn.commit();

			String count = "select count(*) from TAB_LOG";
			String sql = "select emp_no, product_no, target_id, description, operation_time, status from TAB_LOG order by operation_time desc";
			System.out.println("== Newest TAB_LOG rows through XMLQueryDB");
			System.out.println(PubTools.docToStr(XMLQueryDB.getPageDoc(1, 5, count, sql, "logs")));
			System.out.println("== The same page through JSPQueryDB: count, pages, page, page size, rows, then the values");
			System.out.println(new JSPQueryDB().getPageDoc(1, 5, count, sql));
		} finally {
			pool.freeConnection(conn, caller);
		}
	}
}
