package com.cyveno.dict;

import static org.junit.Assert.*;

import com.cyveno.cp.ConnectionPoolManager;
import com.cyveno.pub.base.SysException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mozilla.javascript.Context;

public class DictTest {

	private Connection conn;

	private void table(String ddl, String insert, Object[][] rows) throws Exception {
		conn.createStatement().executeUpdate(ddl);
		PreparedStatement ps = conn.prepareStatement(insert);
		for (Object[] row : rows) {
			for (int i = 0; i < row.length; i++)
				ps.setObject(i + 1, row[i]);
			ps.executeUpdate();
		}
		ps.close();
	}

	@Before
	public void setUp() throws Exception {
		conn = ConnectionPoolManager.getInstance().getConnection(this);
		table("create table DICT_COLOR(id int, descrip varchar(20), status int, domain_no int)",
				"insert into DICT_COLOR values(?,?,?,?)", new Object[][] {
						{ 1, "red", 1, -1 }, { 2, "green", 1, -1 }, { 3, "blue", 0, -1 },
						{ 2, "green-1", 1, 1 }, { 4, "black", 2, 1 }, { 5, "white", 1, 2 } });
		table("create table DICT_SIZE(id int, descrip varchar(20), status int, domain_no int)",
				"insert into DICT_SIZE values(?,?,?,?)", new Object[][] { { 1, "small", 1, -1 }, { 2, "large", 0, -1 } });
		table("create table DICT_CITY(code varchar(5), name varchar(20), state char(1), dom int, province varchar(5), kind varchar(5))",
				"insert into DICT_CITY values(?,?,?,?,?,?)", new Object[][] {
						{ "a", "Alpha", "1", -1, "p1", "big" }, { "b", "Beta", "0", 1, "p2", "big" },
						{ "c", "Gamma", "1", 1, "p1", "small" }, { "d", "Delta", "1", 2, "p3", "big" } });
	}

	@After
	public void tearDown() throws Exception {
		conn.createStatement().executeUpdate("drop table DICT_COLOR");
		conn.createStatement().executeUpdate("drop table DICT_SIZE");
		conn.createStatement().executeUpdate("drop table DICT_CITY");
		ConnectionPoolManager.getInstance().freeConnection(conn, this);
	}

	private static Map dicts(String script) throws Exception {
		String second = script.substring(script.lastIndexOf("<script"));
		assertTrue(script.indexOf("var dictManager=") < script.lastIndexOf("<script"));
		String json = second.substring(second.indexOf("dictManager.dicts=") + 18, second.lastIndexOf(";</script>"));
		return new ObjectMapper().readValue(json, Map.class);
	}

	@Test
	public void scriptHoldsEachTableWithTheDomainOverridingTheDefaults() throws Exception {
		Map all = dicts(new Dict().getDictsValuesScript("DICT_COLOR,DICT_SIZE", "1", conn));
		Map color = (Map) all.get("DICT_COLOR");
		assertEquals("red", color.get("1"));
		assertEquals("green-1", color.get("2"));
		assertEquals("blue", color.get("3"));
		assertEquals("black", color.get("4"));
		assertNull(color.get("5"));
		assertEquals(Arrays.asList("1", "2"), color.get("eff"));
		assertEquals(Arrays.asList("3", "4"), color.get("inEff"));
		Map size = (Map) all.get("DICT_SIZE");
		assertEquals(Arrays.asList("1"), size.get("eff"));
		assertEquals("large", size.get("2"));
	}

	@Test
	public void tableReadWithoutDomain() throws Exception {
		Map size = new Dict().getDicts("DICT_SIZE", null, conn).get("DICT_SIZE");
		assertEquals("small", size.get("1"));
		assertArrayEquals(new Object[] { "1" }, (Object[]) size.get("eff"));
		assertArrayEquals(new Object[] { "2" }, (Object[]) size.get("inEff"));
		assertEquals(Arrays.asList("2"), ((Map) dicts(new Dict().getDictsValuesScript("DICT_SIZE", null, conn)).get("DICT_SIZE")).get("inEff"));
	}

	private static Dict city() {
		Dict d = new Dict();
		d.setTableName("DICT_CITY");
		d.setIdColumn("code");
		d.setDescripColumn("name");
		d.setStatusColumn("state");
		d.setDomainColumn("dom");
		d.setRelationIdColumn("province");
		d.setAdditionalConditions("kind = 'big'");
		return d;
	}

	@Test
	public void columnDescriptorsWithRelationsAndConditions() throws Exception {
		Map cityMap = (Map) dicts(new Dict().getDictsValuesScript(Collections.singletonList(city()), "1", conn)).get("DICT_CITY");
		assertEquals(Arrays.asList("a"), cityMap.get("eff"));
		assertEquals(Arrays.asList("b"), cityMap.get("inEff"));
		assertEquals("Beta", cityMap.get("b"));
		assertNull(cityMap.get("c"));
		assertNull(cityMap.get("d"));
		Map rMap = (Map) cityMap.get("rMap");
		assertEquals("p1", rMap.get("a"));
		assertEquals("p2", rMap.get("b"));
		assertEquals(2, rMap.size());
	}

	/** What the page gets from dictManager.getDictValue(args), run in a JavaScript engine on the script's own code. */
	private static String dictValue(String script, String args) {
		int from = script.indexOf("dictManager.getDictValue");
		String code = "var dictManager={};" + script.substring(from, script.indexOf("Ext.override", from))
				+ script.substring(script.lastIndexOf("dictManager.dicts="), script.lastIndexOf("</script>"));
		Context cx = Context.enter();
		try {
			return Context.toString(cx.evaluateString(cx.initStandardObjects(), code + "dictManager.getDictValue(" + args + ")", "dict", 1, null));
		} finally {
			Context.exit();
		}
	}

	@Test
	public void pageLookupGivesBlankForAnEmptyKey() throws Exception {
		String script = new Dict().getDictsValuesScript("DICT_COLOR", "1", conn);
		assertEquals("red", dictValue(script, "'DICT_COLOR', 1"));
		assertEquals("", dictValue(script, "'DICT_COLOR', ''"));
		assertEquals("", dictValue(script, "'NO_TABLE', 1"));
		script = new Dict().getDictsValuesScript(Collections.singletonList(city()), "1", conn);
		assertEquals("Beta", dictValue(script, "'DICT_CITY', 'b'"));
		assertEquals("", dictValue(script, "'DICT_CITY', ''"));
	}

	@Test
	public void requiredColumnsMissing() {
		Dict noTable = city();
		noTable.setTableName("");
		Dict noId = city();
		noId.setIdColumn(null);
		Dict noDescrip = city();
		noDescrip.setDescripColumn("");
		for (Dict d : new Dict[] { noTable, noId, noDescrip }) {
			try {
				new Dict().getDictsValuesScript(Collections.singletonList(d), "1", conn);
				fail("accepted " + d.getTableName() + "/" + d.getIdColumn() + "/" + d.getDescripColumn());
			} catch (Exception e) {
				assertTrue(e instanceof SysException);
				assertEquals("加载值表出错", e.getMessage());
			}
		}
	}
}
