/*
 * Serializes any object to JSON text with one shared Jackson ObjectMapper, writing each call into
 * its own in-memory writer.
 */
package com.cyveno.pub;

import java.io.StringWriter;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.ObjectMapper;

public class JsonUtil {
	
	/**
	 * Public and not final, so any caller can reconfigure or replace it and change every later
	 * result.
	 */
	public static ObjectMapper jsonMapper = new ObjectMapper();
	
	/**
	 * 将对象序列化为JSON字符串，失败时返回空串
	 * @param obj
	 * @return
	 */
	public static String getJsonStr(Object obj){
		JsonGenerator jsonGenerator = null;
		
		try {
			StringWriter sw = new StringWriter();
			JsonFactory jf =new JsonFactory();
			jsonGenerator = jf.createJsonGenerator(sw);
			jsonMapper.writeValue(jsonGenerator, obj);
			return sw.toString();
		} catch (Exception e) {
			return "";
		}finally{
			
			// Closed on both success and failure; errors from closing are ignored.
			if (jsonGenerator != null) {
				try {
					jsonGenerator.close();
					
				} catch (Exception e) {
					
				}
			}
		}
		
	}

}
