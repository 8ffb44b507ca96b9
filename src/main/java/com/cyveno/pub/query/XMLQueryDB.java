/*
 * Runs SQL and returns the results as freshly built DOM documents, with each row's columns stored
 * as attributes named by upper-cased column names. Each query comes in two forms: one borrows a
 * pooled connection with XMLQueryDB.class as owner, delegates to the form taking a Connection and
 * releases it in finally; the other runs on the caller's connection and leaves it open, releasing
 * only its statement and result set through DBUtil. getSingleDoc keeps the first row on a root
 * named by tag, getMultipleDoc puts each row in a child named by tag under "dataInfo", and
 * getPageDoc adds a pageInfo element before the page's dataList rows.
 */
package com.cyveno.pub.query;

import com.cyveno.cp.ConnectionPoolManager;
import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;
import com.cyveno.pub.util.DBUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 这个类为Servlet和Application之间的查询适配器
 */
public class XMLQueryDB {

    /**
     * 得到单一的数据信息
     * @param sql 查询语句
     * @param tag 根元素
     * @return Document
     */
    public static Document getSingleDoc(String sql,String tag)throws FLException 
    {
    	ConnectionPoolManager cpm = ConnectionPoolManager.getInstance();
		Connection con = null;
    	try 
    	{
    		con = cpm.getConnection(XMLQueryDB.class);
	    	return getSingleDoc(sql, tag, con);
    	}
    	catch(FLException ex)
    	{
    		// An FLException, including the SysException the inner form throws, passes through
    		// unchanged; any other failure, such as getting the connection, is printed and
    		// replaced by a SysException with a fixed message.
    		throw ex;
    	}
        catch(Exception ex)
        {
        	ex.printStackTrace();
            throw new SysException("单一信息获取出错");
        } 
        finally
        {
			cpm.freeConnection(con, XMLQueryDB.class);
        }
    }
	/**
	 * 用于获得单一的数据信息
	 * @param sql 查询语句
	 * @param tag 根元素
	 * @return 单一信息
	 * @throws Exception
	 */
    public static Document getSingleDoc(String sql,String tag,Connection con) throws Exception
    {
        ResultSet rs = null;
        Statement stmt = null;
        try
        {
	        stmt = con.createStatement();
	        rs = stmt.executeQuery(sql);
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        dbf.setNamespaceAware(true);
	        DocumentBuilder db = dbf.newDocumentBuilder();
	        Document doc = db.newDocument();
	        Element root = doc.createElement(tag);
	        doc.appendChild(root);
	        ResultSetMetaData rsm = rs.getMetaData();
	        int col = rsm.getColumnCount();
	        // Only the first row is read; with no rows the root element has no attributes.
	        if(rs.next())
	        {
	            for(int i=0;i<col;i++)
	            {
	                // A later column whose upper-cased name matches an earlier one overwrites that
	                // attribute's value.
	                root.setAttribute(rsm.getColumnName(i+1).toUpperCase(),rs.getString(i+1));
	            }
	        }
	        return doc;
        }
		catch(Exception ex)
		{
			ex.printStackTrace();
		    throw new SysException("单一信息获取出错");
		} 
        finally
        {
        	DBUtil.freeResource(stmt, rs);
		}
    }

    /**
     * 获得所有的数据信息
     * @param sql 查询语句
     * @param tag 行元素
     * @return Document
     */
    public static Document getMultipleDoc(String sql,String tag)throws FLException 
    {
    	ConnectionPoolManager cpm = ConnectionPoolManager.getInstance();
		Connection con = null;
    	try 
    	{
    		con = cpm.getConnection(XMLQueryDB.class);
	    	return getMultipleDoc(sql, tag, con);
    	}
    	catch(FLException ex)
    	{
    		throw ex;
    	}
        catch(Exception ex)
        {
        	ex.printStackTrace();
            throw new SysException("查询所有信息获取出错");
        } 
        finally
        {
			cpm.freeConnection(con, XMLQueryDB.class);
        }
    }
	/**
	 * 获得所有的数据信息
	 * @param sql 查询语句
	 * @param tag 行元素
	 * @return 所有信息
	 * @throws FLException
	 */
    public static Document getMultipleDoc(String sql,String tag,Connection con) throws FLException
    {
        ResultSet rs = null;
        Statement stmt = null;
        try
        {
	        stmt = con.createStatement();
	        rs = stmt.executeQuery(sql);
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        dbf.setNamespaceAware(true);
	        DocumentBuilder db = dbf.newDocumentBuilder();
	        Document doc = db.newDocument();
	        // Fixed root name; tag names each row element instead.
	        Element root = doc.createElement("dataInfo"); //根元素
	        doc.appendChild(root);
	        ResultSetMetaData rsm = rs.getMetaData();
	        int col = rsm.getColumnCount();
	        // Zero rows give a bare dataInfo root.
	        while(rs.next())
	        {
	            Element ce = doc.createElement(tag); 
	            root.appendChild(ce);
	            for(int i=0;i<col;i++)
	            {
	                ce.setAttribute(rsm.getColumnName(i+1).toUpperCase(),rs.getString(i+1)); 
	            }
	        }
	        return doc;
        }
		catch(Exception ex)
		{
			ex.printStackTrace();
		    throw new SysException("查询所有信息获取出错");
		} 
        finally
        {
        	DBUtil.freeResource(stmt, rs);
		}
    }
    
	 /**
	  * 用于获得分页数据信息
	  * @param nowPage 当前显示的页数
	  * @param pageNum 分页记录数
	  * @param countSql 汇总记录sql
	  * @param sql 分页查询语句
	  * @param tag 根元素
	  * @return 分页信息
	  * @throws Exception
	  */
    public static Document getPageDoc(int nowPage,int pageNum,String countSql,String sql,String tag) throws Exception
    {
    	ConnectionPoolManager cpm = ConnectionPoolManager.getInstance();
		Connection con = null;
    	try 
    	{
    		con = cpm.getConnection(XMLQueryDB.class);
	    	return getPageDoc(nowPage, pageNum, countSql, sql, tag,con);
    	}
        catch(Exception ex)
        {
        	// Unlike the other connection-borrowing methods, this catches everything, so even a
        	// SysException from the inner form is wrapped in a new one with the same message.
        	ex.printStackTrace();
            throw new SysException("分页信息获取出错");
        } 
        finally
        {
			cpm.freeConnection(con, XMLQueryDB.class);
        }
    }
    
    /**
	  * 用于获得分页数据信息
	  * @param nowPage 当前显示的页数
	  * @param pageNum 分页记录数
	  * @param countSql 汇总记录sql
	  * @param sql 分页查询语句
	  * @param tag 根元素
	  * @return 分页信息
	  * @throws Exception
	  */
		public static Document getPageDoc(int nowPage,int pageNum,String countSql,String sql,String tag,Connection con) throws Exception
	    {
	        ResultSet rs = null;
	        Statement stmt = null;
	        try
	        {
		        stmt = con.createStatement();
	
		        //统计记录
		        rs = stmt.executeQuery(countSql);
		        int recordCount = 0;
		        if(rs.next())
		            recordCount = rs.getInt(1);
		        // Same paging arithmetic as JSPQueryDB: 23 records at 10 per page give 2 pages; a
		        // nowPage of 5 is clamped to 2, covering rows 11 to 13, so nowNum is 3.
		        int pageCount = recordCount / pageNum;
		        int x = recordCount % pageNum;
		        if(x > 0)
		            pageCount++;
		        if(nowPage > pageCount)
		            nowPage = pageCount;
		        int startRow = ( nowPage - 1 ) * pageNum;
		        int endRow = 0;
		        if( nowPage < pageCount )
		        {
		            endRow = startRow + pageNum;
		        }
		        else if( ( nowPage == pageCount && x > 0 ) || (pageCount==0) )
		            endRow = startRow + x;
		        else
		            endRow = startRow + pageNum;

		        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		        dbf.setNamespaceAware(true);
		        DocumentBuilder db = dbf.newDocumentBuilder();
		        Document doc = db.newDocument();

		        Element root = doc.createElement(tag); //根元素
		        doc.appendChild(root);

		        Element ceInfo = doc.createElement("pageInfo"); //分页信息元素
		        root.appendChild(ceInfo);
		        // The attributes hold record count, page count, the clamped current page, page
		        // size and the row count of this page.
		        ceInfo.setAttribute("count",recordCount+"");
		        ceInfo.setAttribute("pages",pageCount+"");
		        ceInfo.setAttribute("nowPage",nowPage+"");
		        ceInfo.setAttribute("pageNum",pageNum+"");
		        ceInfo.setAttribute("nowNum",(endRow-startRow)+"");

		        // With no records only the pageInfo element is returned.
		        if(pageCount==0)
		            return doc;

		        // The inner rownum limit stops at endRow before the outer filter drops rows up to
		        // startRow; rownum is the pseudo-column Oracle numbers rows with. Because the
		        // outer select keeps my_rownum, each dataList element also gets a MY_ROWNUM
		        // attribute with the row's overall position.
		        sql = "select * from (select rownum as my_rownum,table_a.* from("+sql+") table_a where rownum<="+endRow+") where my_rownum>"+startRow;
		        // Reusing the statement closes the count result set before the page query runs.
		        rs = stmt.executeQuery(sql);
		        ResultSetMetaData rsm = rs.getMetaData();
		        int col = rsm.getColumnCount();
		        while(rs.next())
		        {
		            Element ce = doc.createElement("dataList"); //数据行元素
		            root.appendChild(ce);
		            for(int i=0;i<col;i++)
		            {
		                ce.setAttribute(rsm.getColumnName(i+1).toUpperCase(),rs.getString(i+1));  
		            }
		        }
		        return doc;
	        }
			catch(Exception ex)
			{
				ex.printStackTrace();
			    throw new SysException("分页信息获取出错");
			} 
	        finally
	        {
	        	DBUtil.freeResource(stmt, rs);
			}
	    }
}
