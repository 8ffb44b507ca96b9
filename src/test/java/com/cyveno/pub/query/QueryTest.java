package com.cyveno.pub.query;

import static org.junit.Assert.*;

import com.cyveno.cp.ConnectionPoolManager;
import com.cyveno.pub.tools.CommonDataDom;
import com.cyveno.pub.tools.PubTools;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class QueryTest {

	private static final String COUNT = "select count(*) from QROWS";
	private static final String ROWS = "select id, name, note from QROWS order by id";

	private Connection conn;

	@Before
	public void setUp() throws Exception {
		conn = ConnectionPoolManager.getInstance().getConnection(this);
		conn.createStatement().executeUpdate("drop table if exists QROWS");
		conn.createStatement().executeUpdate("create table QROWS(id int, name varchar(20), note varchar(20))");
		PreparedStatement ps = conn.prepareStatement("insert into QROWS values(?,?,?)");
		for (int i = 1; i <= 23; i++) {
			ps.setInt(1, i);
			ps.setString(2, "n" + i);
			ps.setString(3, i % 2 == 0 ? null : "odd");
			ps.executeUpdate();
		}
		conn.commit();
	}

	@After
	public void tearDown() {
		ConnectionPoolManager.getInstance().freeConnection(conn, this);
	}

	private int rows() throws Exception {
		ResultSet rs = conn.createStatement().executeQuery(COUNT);
		rs.next();
		return rs.getInt(1);
	}

	@Test
	public void singleAndMultipleDocs() throws Exception {
		Element row = XMLQueryDB.getSingleDoc("select id, name from QROWS where id = 3", "row").getDocumentElement();
		assertEquals("row", row.getTagName());
		assertEquals("3", row.getAttribute("ID"));
		assertEquals("n3", row.getAttribute("NAME"));
		Element info = XMLQueryDB.getMultipleDoc("select id, name from QROWS where id < 4 order by id", "item").getDocumentElement();
		assertEquals("dataInfo", info.getTagName());
		NodeList items = info.getElementsByTagName("item");
		assertEquals(3, items.getLength());
		assertEquals("n2", ((Element) items.item(1)).getAttribute("NAME"));
	}

	/** The test's connection, as a caller hands it in, keeping the statements made on it. */
	private Connection tracked(final List<Statement> made) {
		return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Connection.class }, (proxy, m, args) -> {
			Object r = m.invoke(conn, args);
			if (r instanceof Statement)
				made.add((Statement) r);
			return r;
		});
	}

	@Test
	public void queriesOnTheCallersConnectionCloseTheirStatements() throws Exception {
		List<Statement> made = new ArrayList<Statement>();
		XMLQueryDB.getSingleDoc("select id from QROWS where id = 3", "row", tracked(made));
		XMLQueryDB.getPageDoc(1, 10, COUNT, ROWS, "page", tracked(made));
		assertEquals(2, made.size());
		for (Statement s : made)
			assertTrue(s.isClosed());
	}

	/** "count pages nowPage pageNum nowNum|first id..last id" of a page document. */
	private static String page(Document doc) {
		Element p = (Element) doc.getElementsByTagName("pageInfo").item(0);
		NodeList list = doc.getElementsByTagName("dataList");
		String s = p.getAttribute("count") + " " + p.getAttribute("pages") + " " + p.getAttribute("nowPage") + " "
				+ p.getAttribute("pageNum") + " " + p.getAttribute("nowNum") + "|";
		if (list.getLength() > 0)
			s += ((Element) list.item(0)).getAttribute("ID") + ".." + ((Element) list.item(list.getLength() - 1)).getAttribute("ID");
		return s + "#" + list.getLength();
	}

	@Test
	public void pagesThroughThePoolAndTheCallersConnection() throws Exception {
		assertEquals("23 3 2 10 10|11..20#10", page(XMLQueryDB.getPageDoc(2, 10, COUNT, ROWS, "page")));
		assertEquals("23 3 3 10 3|21..23#3", page(XMLQueryDB.getPageDoc(3, 10, COUNT, ROWS, "page", conn)));
		assertEquals("23 3 3 10 3|21..23#3", page(XMLQueryDB.getPageDoc(9, 10, COUNT, ROWS, "page")));
		Document empty = XMLQueryDB.getPageDoc(1, 10, COUNT + " where id > 99", ROWS, "page", conn);
		assertEquals("0 0 0 10 0|#0", page(empty));
		assertEquals("page", empty.getDocumentElement().getTagName());
		Element first = (Element) XMLQueryDB.getPageDoc(1, 10, COUNT, ROWS, "page").getElementsByTagName("dataList").item(0);
		assertEquals("1", first.getAttribute("MY_ROWNUM"));
		assertEquals("odd", first.getAttribute("NOTE"));
	}

	@Test
	public void commonDataDomPagesAndDeletes() throws Exception {
		assertEquals(PubTools.docToStr(XMLQueryDB.getPageDoc(2, 5, COUNT, ROWS, "page")),
				PubTools.docToStr(CommonDataDom.getPageDoc(2, 5, COUNT, ROWS, "page")));
		assertEquals(1, CommonDataDom.delSingleSql("delete from QROWS where id = 1"));
		assertEquals(22, rows());
		ArrayList sql = new ArrayList(Arrays.asList("delete from QROWS where id = 2", "delete from QROWS where id = 3"));
		assertEquals(1, CommonDataDom.delMultipleSql(sql));
		assertEquals(20, rows());
		sql = new ArrayList(Arrays.asList("delete from QROWS where id = 4", "delete from NO_SUCH_TABLE"));
		try {
			CommonDataDom.delMultipleSql(sql);
			fail("failed statement accepted");
		} catch (Exception e) {
			assertEquals("多选删除操作出错", e.getMessage());
		}
		assertEquals(20, rows());
	}

	@Test
	public void jspQueryDbFlattensValues() throws Exception {
		JSPQueryDB db = new JSPQueryDB();
		assertEquals(Arrays.asList("1", "odd", "2", ""), db.getSingleDoc("select id, note from QROWS where id < 3 order by id"));
		List page = db.getPageDoc(3, 10, COUNT, "select id, note from QROWS order by id");
		assertEquals(Arrays.asList("23", "3", "3", "10", "3", "21", "21", "odd", "22", "22", ""), page.subList(0, 11));
		assertEquals(14, page.size());
		assertEquals(3, db.getRowNum());
		List tail = db.getPageDoc(1, 10, COUNT + " where id > 20", "select id from QROWS", "where id > 20 order by id");
		assertEquals(Arrays.asList("3", "1", "1", "10", "3", "1", "21", "2", "22", "3", "23"), tail);
		try {
			db.getPageDoc(1, 10, COUNT, "select nothing from QROWS");
			fail("bad SQL accepted");
		} catch (Exception e) {
			assertEquals("分页信息获取出错", e.getMessage());
		}
	}
}
