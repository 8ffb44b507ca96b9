/*
 * Gives callers query results as DOM Documents and runs delete SQL inside a transaction. The three
 * query methods pass SQL and a root tag straight to XMLQueryDB and return its Document. The two
 * delete methods borrow a pooled connection and turn off auto-commit. They run their SQL, commit,
 * roll back on failure, and release the connection in finally, so each borrow is paired with one
 * release keyed by className.
 */
package com.cyveno.pub.tools;

import com.cyveno.cp.ConnectionPoolManager;
import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;
import com.cyveno.pub.query.XMLQueryDB;
import com.cyveno.pub.util.DBUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.w3c.dom.Document;

/**
 * 数据操作模块
 *
 */
public class CommonDataDom {
    /** 分页条数 **/
    public static final int pageNum = 10;

    public final static String dataBaseName = "FORRMS";//数据库名称

    /**
     * Key passed to the pool on both getConnection and freeConnection.
     */
    private final static Class className = CommonDataDom.class;//获得当前类名

    /**
     * 获得单行单列记录值，或单行多列记录值
     */
    public static Document getSingleDoc(String sql, String tag)
            throws Exception {
        return XMLQueryDB.getSingleDoc(sql, tag);
    }

    /**
     * 获得多行多列记录
     */
    public static Document getMultipleDoc(String sql, String tag)
            throws Exception {
        return XMLQueryDB.getMultipleDoc(sql, tag);
    }

    /**
     * 分页查询（多行多列）
     *
     * @param nowPage  当前显示的页数
     * @param pageNum  每页条数
     * @param countSql 汇总记录sql
     * @param sql      分页查询语句
     * @param tag      根元素
     * @throws Exception
     */
    public static Document getPageDoc(int nowPage, int pageNum, String countSql,
                                      String sql, String tag) throws Exception {
        // The pageNum parameter shadows the class constant, so a caller wanting the default of 10
        // must pass CommonDataDom.pageNum itself.
        return XMLQueryDB.getPageDoc(nowPage, pageNum, countSql, sql, tag);
    }

    /**
     * 删除单个记录值
     * 先获得Connection，再获得sql值，最后执行Connection提交操作
     */
    public static int delSingleSql(String delSql) throws FLException {
        // The method either returns 1 or throws; 1 does not mean one row, because the count from
        // executeUpdate is never read.
        int delNum = 0;
        ConnectionPoolManager cpm = ConnectionPoolManager.getInstance();
        Connection con = null;
        try {
            con = cpm.getConnection(className);
            // Manual commit lets the catch below roll back if the update or the commit fails.
            con.setAutoCommit(false);
            DBUtil.executeUpdate(delSql, con);

            con.commit();
            delNum = 1;//执行记录数量
        } catch (FLException ex) {
            throw ex;
        } catch (Exception ex) {
            try {
                if (con != null)
                    con.rollback();//回滚事务
            } catch (SQLException e) {
                e.printStackTrace();
            }
            throw new SysException("单一删除操作出错");
        } finally {
            cpm.freeConnection(con, className);
        }
        return delNum;
    }


    /**
     * 删除多个记录值
     * 传入的是一个List数组，通过List数组获取对应的sql
     *
     * @param sqlList :SQL语句
     * @描述：多选删除操作
     */
    public static int delMultipleSql(ArrayList sqlList) throws Exception {
        int delNum = 0;
        ConnectionPoolManager cpm = ConnectionPoolManager.getInstance();
        Connection con = null;
        Statement stmt = null;
        try {
            con = cpm.getConnection(className);
            con.setAutoCommit(false);
            // One Statement runs every string in list order on the same connection, so all of them
            // share the transaction committed below. An empty list commits nothing and still
            // returns 1.
            stmt = con.createStatement();
            for (int i = 0; i < sqlList.size(); i++) {
                // Elements must be Strings; any other type throws ClassCastException, which rolls
                // back the statements that already ran.
                stmt.executeUpdate((String) sqlList.get(i));
            }
            con.commit();
            delNum = 1;
        } catch (Exception ex) {
            if (con != null)
                con.rollback();//回滚事务
            throw new Exception("多选删除操作出错");
        } finally {
            DBUtil.freeStatement(stmt);
            cpm.freeConnection(con, className);
        }
        return delNum;
    }

    public static void main(String[] args) {
        System.out.println(className);
    }
}
