/*
 * Runs SQL through a pooled connection and returns results to JSP pages as flat lists of strings.
 * getSingleDoc returns every row; the getPageDoc overloads first count matching records, work out
 * the page bounds, then wrap the query in a rownum filter and return a five-entry header followed
 * by that page's values. Each call borrows a connection with this object as owner and returns it
 * in finally. getPageDoc also stores the column count in rowNum, which callers need to split the
 * flat list back into rows.
 */
package com.cyveno.pub.query;

import com.cyveno.cp.ConnectionPoolManager;
import com.cyveno.pub.util.DBUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

/**
 * 这个类为JSP和Application之间的查询适配器
 */
public class JSPQueryDB {
	/**
	 * Static, so shared by every instance; the no-arg constructor resets it to 10, and the page
	 * methods read their own pageNum parameter instead.
	 */
	public static int pageNum;
	private int pageSize = 10;
	private int rowNum = 0;
	/**
	 *分页返回的数据集参数个数
	 */
     public int getRowNum() {
	    return rowNum;
	}
	/**
	 * 设置分页返回的数据集参数个数
	 */
	 public void setRowNum(int rowNum) {
	    this.rowNum = rowNum;
	}
    /**
     *分页条数
     */
    public int getPageSize() {
	    return pageSize;
	}
	/**
	 * 设置分页条数
	 */
	public void setPageSize(int pageSize) {
	    this.pageSize = pageSize;
	}
	
	/*
	* 构造函数
	*
	 */
	public JSPQueryDB() {
		pageNum = 10;
	}	

	public JSPQueryDB(HttpServletRequest req,String strName){			
		pageSize = getPageSize(req,strName);
	}
	public JSPQueryDB(HttpServletRequest req){			
		pageSize = getPageSize(req,"pageSize");
	}

	/**
	 * 根据request和strName得到要显示的页数目
	 * @param request
	 * @param strName
	 * @return
	 */
	private int getPageSize(HttpServletRequest request, String strName) {
		// Ignores both arguments, so the request-based constructors always set pageSize to 10.
		return 10;
	}

	/**
	 * 用于获得单一的数据信息
	 * @param sql 单一信息查询语句
	 * @return 单一信息
	 * @throws SQLException
	 */
	public ArrayList getSingleDoc(String sql) throws Exception, SQLException {
		ConnectionPoolManager manager = ConnectionPoolManager.getInstance();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;

		ArrayList list = new ArrayList(); //数据结构：动态申请内存

		// Local column count that hides the field; this method never updates rowNum.
		int rowNum = 0;
		try {
			conn = manager.getConnection(this);
			//生成基本查询，直接查询出所有数据
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);

			ResultSetMetaData rsm = rs.getMetaData();
			rowNum = rsm.getColumnCount();

			while (rs.next()) {
				// Values go row by row, each column in order, with SQL NULL stored as ""; two rows
				// of three columns give six entries.
				for (int i = 0; i < rowNum; i++) {
					if(rs.getString(i + 1)==null)
						list.add("");
					else
					    list.add(rs.getString(i + 1));

				}
			}

			stmt.close();

			return list;
		} catch (Exception ex) {
			ex.printStackTrace();
			// The original error is only printed; callers get a new exception with a fixed message
			// and no cause.
			throw new Exception("简明信息获取出错");
		} finally {
			DBUtil.freeResource(stmt, rs);
			if (conn != null)
				manager.freeConnection(conn, this);
		}
	}

	/**
	 * 用于获得分页数据信息
	 * 分页获取的数据，因为jsp过于臃肿，所以直接返回了一个list，
	 * 里面装了有关分页的一些信息：exa事例：
	 * 数据结构：　　list->
	 * 				[0]记录总数					  记录总个数
					[1]页总数						  页总数
					[2]当前页						  当前显示的页数
					[3]分页记录				每一分页的记录个数
					[4]记录					后面是记录信息，按照【0】->【0】 【0】->【1】  【1】->【0】 格式一一排好
																			【0】->【2】  【1】->【1】 格式一一排好
	 * @param nowPage 当前显示的页数
	 * @param pageNum 分页记录数
	 * @param countSql 汇总记录sql
	 * @param sql 分页查询语句
	 * @return 分页信息
	 * @throws Exception
	 */

	public ArrayList getPageDoc(int nowPage, int pageNum, String countSql,
			String sql) throws Exception {
		ConnectionPoolManager manager = ConnectionPoolManager.getInstance();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;

		ArrayList list = new ArrayList(); //数据结构：动态申请内存

		int rowNum = 0;

		try {
			conn = manager.getConnection(this);

			//统计记录
			stmt = conn.createStatement();
			rs = stmt.executeQuery(countSql);

			int recordCount = 0;
			if (rs.next())
				recordCount = rs.getInt(1);

			// Rounds up: 23 records at 10 per page gives pageCount 2 and x 3; nowPage 5 is clamped
			// to 2, so startRow is 10, the last-page branch gives endRow 13 and the header reads
			// 23, 2, 2, 10, 3. With 20 records x is 0 and the last page takes the final branch,
			// giving 10 rows. nowPage is only clamped from above, and a pageNum of 0 throws on the
			// division.
			int pageCount = recordCount / pageNum;
			int x = recordCount % pageNum;
			if (x > 0)
				pageCount++;

			if (nowPage > pageCount)
				nowPage = pageCount;

			int startRow = (nowPage - 1) * pageNum;
			int endRow = 0;
			if ((nowPage < pageCount)) {
				endRow = startRow + pageNum;
			} else if ((nowPage == pageCount && x > 0) || (pageCount == 0)) {
				endRow = startRow + x;
			} else {
				endRow = startRow + pageNum;
			}

			//页面循环显示参数  统计记录个数,页数,当前页,每页记录个数,当前页记录个数
			list.add("" + recordCount);
			list.add("" + pageCount);
			list.add("" + nowPage);
			list.add("" + pageNum);
			list.add("" + (endRow - startRow));

			// With no records pageCount is 0, nowPage becomes 0 and, at 10 per page, both bounds
			// are -10, so only the header is returned.
			if (pageCount == 0) {
				return list;
			}
           
           //重新定义sql
            sql = "select * from (select rownum as my_rownum,table_a.* from("+sql+") table_a) where my_rownum<="+endRow+" and my_rownum>"+startRow;
            
            
			// rownum numbers the wrapped rows from 1, as Oracle's pseudo-column does, so rows
			// after startRow up to endRow are kept; my_rownum comes back as each row's first
			// column and is counted in rowNum. Running this on the same statement closes the count
			// result set, as JDBC requires.
			rs = stmt.executeQuery(sql);

			ResultSetMetaData rsm = rs.getMetaData();
			rowNum = rsm.getColumnCount();
			//保存列数
			this.setRowNum(rowNum);

			while (rs.next()) {
				for (int i = 0; i < rowNum; i++) {
					if(rs.getString(i + 1)==null)
						list.add("");
					else
						list.add(rs.getString(i + 1));
				}
			}

			stmt.close();

			return list;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new Exception("分页信息获取出错");
		} finally {
			DBUtil.freeResource(stmt, rs);
			if (conn != null)
				manager.freeConnection(conn, this);
		}
	}
	
	
/**
 * Same as the four-argument getPageDoc, except tableName is appended after sql with a space inside
 * the wrapped subquery, so sql must end where a table name completes it, e.g. "select * from".
 */
public ArrayList getPageDoc(int nowPage, int pageNum, String countSql,
			String sql,String tableName) throws Exception {
		ConnectionPoolManager manager = ConnectionPoolManager.getInstance();
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;

		ArrayList list = new ArrayList(); //数据结构：动态申请内存

		int rowNum = 0;

		try {
			conn = manager.getConnection(this);

			//统计记录
			stmt = conn.createStatement();
			rs = stmt.executeQuery(countSql);

			int recordCount = 0;
			if (rs.next())
				recordCount = rs.getInt(1);

			int pageCount = recordCount / pageNum;
			int x = recordCount % pageNum;
			if (x > 0)
				pageCount++;

			if (nowPage > pageCount)
				nowPage = pageCount;

			int startRow = (nowPage - 1) * pageNum;
			int endRow = 0;
			if ((nowPage < pageCount)) {
				endRow = startRow + pageNum;
			} else if ((nowPage == pageCount && x > 0) || (pageCount == 0)) {
				endRow = startRow + x;
			} else {
				endRow = startRow + pageNum;
			}

			//页面循环显示参数  统计记录个数,页数,当前页,每页记录个数,当前页记录个数
			list.add("" + recordCount);
			list.add("" + pageCount);
			list.add("" + nowPage);
			list.add("" + pageNum);
			list.add("" + (endRow - startRow));

			if (pageCount == 0) {
				return list;
			}
           
           //重新定义sql
            sql = "select * from (select rownum as my_rownum,table_a.* from("+sql+" "+tableName+" ) table_a) where my_rownum<="+endRow+" and my_rownum>"+startRow;
            
            
			rs = stmt.executeQuery(sql);

			ResultSetMetaData rsm = rs.getMetaData();
			rowNum = rsm.getColumnCount();
			//保存列数
			this.setRowNum(rowNum);

			while (rs.next()) {
				for (int i = 0; i < rowNum; i++) {
					if(rs.getString(i + 1)==null)
						list.add("");
					else
						list.add(rs.getString(i + 1));
				}
			}

			stmt.close();

			return list;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new Exception("分页信息获取出错");
		} finally {
			DBUtil.freeResource(stmt, rs);
			if (conn != null)
				manager.freeConnection(conn, this);
		}
	}

}
