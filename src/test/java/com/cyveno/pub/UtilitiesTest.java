package com.cyveno.pub;

import static org.junit.Assert.*;

import com.cyveno.log.LogConfig;
import com.cyveno.pub.base.Global;
import com.cyveno.pub.tools.PubTools;
import com.cyveno.pub.util.SystemConfig;

import java.util.Collections;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;
import org.w3c.dom.Document;

public class UtilitiesTest {

	@Test
	public void pubToolsStringsAndNumbers() {
		assertEquals("", PubTools.trim(null));
		assertEquals("a b", PubTools.trim(" a b "));
		assertEquals(7, PubTools.strToInt(" ", 7));
		assertEquals(12, PubTools.strToInt(" 12 ", 7));
		assertEquals(1.5, PubTools.strToDouble(null, 1.5), 0);
		assertEquals(2.25, PubTools.strToDouble("2.25", 1.5), 0);
		assertEquals("a\nb", PubTools.del_r(" a\r\nb\r "));
		assertEquals("05", PubTools.intToString(5));
		assertEquals("12", PubTools.intToString(12));
		assertTrue(PubTools.getServerTime().matches("\\d{12}"));
		assertTrue(PubTools.getNowTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void subCharCutsAndEscapes() {
		assertEquals("abc...", PubTools.getSubChar("abcdef", 3, "..."));
		assertEquals("中文...", PubTools.getSubChar("中文字符串", 4, "..."));
		assertEquals("abc", PubTools.getSubChar("abc", 3, "..."));
		assertEquals("~", PubTools.getSubChar("abc", 0, "~"));
		assertEquals("&lt;b..", PubTools.getSubChar("<b>x</b>", 2, ".."));
		assertEquals("a&amp;b&quot;", PubTools.getSubChar("a&amp;b\"", 9, ""));
	}

	@Test
	public void documentsRoundTrip() {
		Document doc = PubTools.getDocument();
		doc.appendChild(doc.createElement("root")).appendChild(doc.createElement("row"));
		doc.getDocumentElement().setAttribute("NAME", "值表");
		String xml = PubTools.docToStr(doc);
		Document back = PubTools.strToDoc(xml);
		assertEquals("值表", back.getDocumentElement().getAttribute("NAME"));
		assertEquals(1, back.getElementsByTagName("row").getLength());
		assertTrue(PubTools.isFileExist("pom.xml"));
		assertFalse(PubTools.isFileExist("src"));
	}

	@Test
	public void configurationFiles() {
		assertEquals("/DBPool.properties", EnumConfigFile.DB_CONFIG_FILE.fileNameWithPath());
		assertNotNull(EnumConfigFile.DB_CONFIG_FILE.getStream());
		assertEquals("oracle", SystemConfig.getInstance("/DBPool.properties").getProperty("db_type"));
		assertEquals("backend-test", SystemConfig.getSystemConfig().getPropValue("pool_app_flag", "/DBPool.properties"));
		assertEquals("sa", Global.getInstance().getPropValue("db_user"));
		assertEquals("backend", Global.getInstance().getPropValue("db_name"));
		assertNull(Global.getInstance().getPropValue("db_url"));
		assertTrue(EnumConfigFile.hasAllMustExistFileInCFGFilePool("target/test-classes/"));
		assertFalse(EnumConfigFile.hasAllMustExistFileInCFGFilePool("src/test/java/"));
	}

	@Test
	public void logsReachLog4j() {
		final StringBuilder seen = new StringBuilder();
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent e) {
				seen.append(e.getLevel()).append(' ').append(e.getMessage()).append(' ')
						.append(e.getLocationInformation().getClassName()).append(';');
			}
			public void close() {
			}
			public boolean requiresLayout() {
				return false;
			}
		};
		Logger.getLogger(UtilitiesTest.class).addAppender(appender);
		LogConfig.getLog(UtilitiesTest.class).warn("careful");
		LogConfig.getLog(UtilitiesTest.class.getName()).error("broken", new RuntimeException());
		assertEquals("WARN careful " + getClass().getName() + ";ERROR broken " + getClass().getName() + ";", seen.toString());
		Logger.getLogger(UtilitiesTest.class).removeAppender(appender);

		LogConfig.initLog4J("/log4j-test.properties");
		assertTrue(LogConfig.getInstance().getCurrentLogConfigInfo().endsWith("log4j-test.properties"));
		assertEquals(Level.ERROR, Logger.getLogger("com.cyveno.quiet").getLevel());
		assertFalse(LogConfig.getLog("com.cyveno.quiet").isInfoEnabled());
	}

	@Test
	public void json() {
		assertEquals("{\"a\":[1,2]}", JsonUtil.getJsonStr(Collections.singletonMap("a", new int[] { 1, 2 })));
		assertEquals("", JsonUtil.getJsonStr(new Object()));
	}
}
