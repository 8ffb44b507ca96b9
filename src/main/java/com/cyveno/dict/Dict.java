/*
 * Describes a lookup table through column-name settings and three integer-keyed maps, and turns
 * lookup data loaded by DictDAOImpl into HTML script blocks for an Ext page. Each
 * getDictsValuesScript overload fetches a map keyed by table name and serialises it with JsonUtil.
 * It then emits a first script that defines dictManager helpers and overrides two Ext ComboBox
 * methods, and a second script that assigns the real data to dictManager.dicts. getDicts returns
 * the same fetched map without any script. Every method turns a caught exception into a
 * SysException with a fixed message.
 */
package com.cyveno.dict;

import com.cyveno.dict.DAO.DictDAO;
import com.cyveno.dict.DAO.DictDAOImpl;
import com.cyveno.pub.JsonUtil;
import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Dict {
	
	/**
	 * Table whose rows form this lookup; Dict instances with these settings are handed as a list
	 * to DictDAO.getDict by the list overload.
	 */
	private String tableName;
	
	private String idColumn;
	
	private String descripColumn;
	
	private String statusColumn;
	
	private String domainColumn;
	
	private String relationIdColumn;
	
	/**
	 * Free-form condition text kept beside the column names; nothing in this class reads it.
	 */
	private String additionalConditions;
	
	

	public String getAdditionalConditions() {
		return additionalConditions;
	}

	public void setAdditionalConditions(String additionalConditions) {
		this.additionalConditions = additionalConditions;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getIdColumn() {
		return idColumn;
	}

	public void setIdColumn(String idColumn) {
		this.idColumn = idColumn;
	}

	public String getDescripColumn() {
		return descripColumn;
	}

	public void setDescripColumn(String descripColumn) {
		this.descripColumn = descripColumn;
	}

	public String getStatusColumn() {
		return statusColumn;
	}

	public void setStatusColumn(String statusColumn) {
		this.statusColumn = statusColumn;
	}

	public String getDomainColumn() {
		return domainColumn;
	}

	public void setDomainColumn(String domainColumn) {
		this.domainColumn = domainColumn;
	}

	public String getRelationIdColumn() {
		return relationIdColumn;
	}

	public void setRelationIdColumn(String relationIdColumn) {
		this.relationIdColumn = relationIdColumn;
	}

	/**
	 * Maps with no setter, unlike relationMap: callers fill them through the live map their getter
	 * returns.
	 */
	private Map<Integer,Map<String,String>> effMap = new HashMap<Integer,Map<String,String>>();
	
	private Map<Integer,Map<String,String>> inEffMap = new HashMap<Integer,Map<String,String>>();
	
	/**
	 * Replaceable as a whole through setRelationMap, so references taken earlier from
	 * getRelationMap can go stale.
	 */
	private Map<Integer,Map<String,String>> relationMap = new HashMap<Integer,Map<String,String>>();
	

	public Map<Integer, Map<String, String>> getRelationMap() {
		return relationMap;
	}

	public void setRelationMap(Map<Integer, Map<String, String>> relationMap) {
		this.relationMap = relationMap;
	}

	public Map<Integer, Map<String, String>> getEffMap() {
		return effMap;
	}

	public Map<Integer, Map<String, String>> getInEffMap() {
		return inEffMap;
	}
	

	/**
	 * tableNames is passed straight to the DAO, so this class does not check its format. The
	 * emitted getDictLoaclStore takes (tableName, status, hasAll, hasClear, isShowLassZero,
	 * additional). Status 1 reads dict.eff, 0 reads dict.inEff and -1 reads both. In this version
	 * every push also requires key >= 0, so negative keys are never listed.
	 */
	public String getDictsValuesScript(String tableNames,String domainNo,Connection conn) throws FLException{
		Map<String,Map<String,Object>> dicts = new HashMap<String,Map<String,Object>>();
		try {
			DictDAO dictDao = new DictDAOImpl();
			dicts = dictDao.getDict(tableNames, domainNo,conn);
			// Built before the helper script but emitted last, in its own block, so it replaces
			// the placeholder dicts that the first block declares.
			String dictString = "dictManager.dicts="+JsonUtil.getJsonStr(dicts)+";";
			String dictScript = "";
			dictScript +="\n<script language=\"javascript\">";
			// Placeholder shape: each table maps keys to display text. The real data also carries
			// eff and inEff arrays of keys.
			dictScript += "var dictManager={dicts:{tableName:{key:''}}};";

			dictScript += "dictManager.getDictLoaclStore = function(tableName,status,hasAll,hasClear,isShowLassZero,additional)";
			dictScript += "{";

			dictScript += "if(tableName == null){tableName = '';}";
			// A missing status defaults to 1. For example, getDictLoaclStore('t') lists only the
			// keys in dicts.t.eff.
			dictScript += "if(status == null) {status = 1;}";
			dictScript +=   "var dict = dictManager.dicts[tableName];";
			dictScript +=   "var dataValues = [];";
			dictScript +=   "if(hasAll){dataValues.push(['','全部']);}";
			// The blank row is added only when hasAll is false, so at most one leading row with an
			// empty key appears.
			dictScript +=   "else if(hasClear){dataValues.push(['','']);}";
			// Extra key/value rows are read only when the caller passes all six arguments. They
			// come after the leading row and before the table entries.
			dictScript += "if( arguments.length >= 6  ){Ext.each(additional, function(item){dataValues.push([item.key, item.value]);});}";
			dictScript +=   "if(status == -1 || status == 1){";
           dictScript +=    "if(dict.eff)";
			dictScript  +=   "Ext.each(dict.eff,function(key){";
			dictScript  +=     "var t = [key,dict[key]];";
			dictScript  +=     "if(status == -1 && key >= 0)";
			dictScript  +=     "{";
			dictScript  +=        "dataValues.push(t);";
			dictScript  +=     "}";
			dictScript  +=     "else if(isShowLassZero && key >= 0)";
			dictScript  +=     "{";
			dictScript  +=        "dataValues.push(t);";
			dictScript  +=     "}";
			dictScript  +=    "else if(status == 1 && key >= 0)";
			dictScript  +=    "{";
			dictScript  +=       "dataValues.push(t);";
			dictScript   +=     "}";
			dictScript    +="});";
			dictScript += "}";
			dictScript += "if(status == -1 || status == 0)";
			dictScript += "{";
			dictScript +=   "if(dict.inEff)";
			dictScript +=   "Ext.each(dict.inEff,function(key){";
			dictScript +=     "var t = [key,dict[key]];";
			dictScript +=     "if(status == -1 && key >= 0)";
			dictScript +=     "{";
			dictScript +=        "dataValues.push(t);";
			dictScript +=     "}";
			dictScript +=   "else if(isShowLassZero && key >= 0)";
			dictScript +=     "{";
			dictScript +=        "dataValues.push(t);";
			dictScript +=     "}";
			dictScript +=   "else if(status == 1 && key >= 0)";
			dictScript +=     "{";
			dictScript +=        "dataValues.push(t);";
			dictScript +=     "}";
			dictScript +=   "});";
			dictScript += "}";
			// Rows are [key, text] pairs, so a combo box bound to this store uses 'key' as its
			// value field and 'value' as its display field.
			dictScript +=   "return new Ext.data.SimpleStore({";
			dictScript +=      "fields: ['key', 'value'],";
			dictScript +=      "data : dataValues";
			dictScript +=     "});";
			dictScript += "};";

			// Returns '' for an unknown table. Otherwise it returns the text stored under key.
			dictScript += "dictManager.getDictValue = function(tableName,key)";
			dictScript += "{";
			dictScript +=     "var dict = dictManager.dicts[tableName];";
			dictScript +=     "if(dict == null)";
			dictScript +=     "{";
			dictScript +=        "return '';";
			dictScript +=     "}";
			// In JavaScript 0 != '' is false, so the === 0 test keeps key 0 working. Key 0 returns
			// dict[0], while key '' returns ''.
			dictScript +=     "if(key === 0 || key != '')";
			dictScript +=     "{";
			dictScript +=        "return dict[key];";
			dictScript +=     "}";
			dictScript +=     "else";
			dictScript +=     "{";
			dictScript +=        "return '';";
			dictScript +=     "}";
			dictScript += "};";

			// Makes setValue show the display text of the matching record while keeping the raw
			// key.
			dictScript += "Ext.override(Ext.form.ComboBox,{";
	dictScript += "setValue : function(v, _text){";
	dictScript += "var text = v;";
	dictScript += "if(this.valueField){";
	dictScript += "var r = this.findRecord(this.valueField, v);";
	dictScript += "if(r){";
	dictScript += "text = r.data[this.displayField];";
	dictScript += "}else if(this.valueNotFoundText !== undefined){";
	dictScript += "text = this.valueNotFoundText;";
	dictScript += "}";
	dictScript += "}";
	// An explicit second argument overrides the looked-up text, even when a record was found.
	dictScript += "if( arguments.length >= 2 )text = _text;";
	dictScript += "this.lastSelectionText = text;";
	dictScript += "if(this.hiddenField){";
	dictScript += "this.hiddenField.value = v;";
	dictScript += "}";
	dictScript += "Ext.form.ComboBox.superclass.setValue.call(this, text);";
	// Set after the superclass call, which stored the display text, so getValue yields the key and
	// not the label.
	dictScript += "this.value = v;";
	dictScript += "}";
   dictScript += "});";
	dictScript += "Ext.override(Ext.form.ComboBox, {";
	// createSequence runs this function before the original initList. The template is therefore in
	// place when the original builds the list, and one supplied by the caller is left untouched.
	dictScript += "initList: (function(){";
	dictScript += "if(!this.tpl) {";
	dictScript += "if (this.dflw <= 0) {";
	// A dflw of 0 or less is replaced by the wrapper width minus 20 pixels. For example, a 200px
	// wrapper gives 180px list items.
	dictScript += "this.dflw = this.wrap.getWidth() - 20;";
	dictScript += "}";
	dictScript += "var lw = 'width:' + this.dflw + 'px;overflow:hidden;';";
	dictScript += "this.tpl = new Ext.XTemplate(";
	// Each list item gets a fixed width with clipped overflow and a tooltip with the full display
	// text, for labels wider than the list.
	dictScript += "'<tpl for=\".\"><div class=\"x-combo-list-item\" style=\"{' + lw" ;
	dictScript += "\t+ '}\" ext:qtip=\"{' + this.displayField + '}\">{'," ; 
	dictScript += "  this.displayField " ;
	dictScript += ", ':this.blank}</div></tpl>', {" ;
	dictScript += "\tblank: function(value){" ;
	// Empty labels render as a non-breaking space so blank rows keep their height.
	dictScript += "return value==='' ? '&nbsp' : value;" ;
	dictScript += "}" ;
	dictScript += "});" ;
	dictScript += "}" ;
	dictScript += "}).createSequence(Ext.form.ComboBox.prototype.initList)});" ;
			dictScript +="</script>";
			dictScript += "\n<script language=\"javascript\">";
			dictScript += dictString;
			dictScript +="</script>";
			return dictScript;
		} catch (Exception e) {
			// The stack trace goes to standard error, and the SysException carries only the fixed
			// message.
			e.printStackTrace();
			throw new SysException("加载值表出错");

		}
	
	}
	
	/**
	 * Same output as the string overload, but the data comes from the given Dict list. The store
	 * function has a different signature: (tableName, status, isShowLassZero, hasAll, hasClear,
	 * isLinked, linkNo, additional). Callers must use the argument order that matches the overload
	 * that produced the page.
	 */
	public String getDictsValuesScript(List<Dict> list,String domainNo,Connection conn) throws FLException{
		Map<String,Map<String,Object>> dicts = new HashMap<String,Map<String,Object>>();
		try {
			DictDAO dictDao = new DictDAOImpl();
			dicts = dictDao.getDict(list, domainNo, conn);
			String dictString = "dictManager.dicts="+JsonUtil.getJsonStr(dicts)+";";
			String dictScript = "";
			dictScript +="\n<script language=\"javascript\">";
			dictScript += "var dictManager={dicts:{tableName:{key:''}}};";
			dictScript += "dictManager.getDictLoaclStore = function(tableName, status, isShowLassZero, hasAll, hasClear, isLinked, linkNo ,additional)";
			dictScript += "{";
			dictScript += "if(tableName == null){tableName = '';}";
			dictScript += "if(status == null) {status = 1;}";
			dictScript +=   "var dict = dictManager.dicts[tableName];";
			dictScript +=   "var dataValues = [];";
			dictScript +=   "if(hasAll){dataValues.push(['','全部']);}";
			// Unlike the other overload, hasAll and hasClear are independent, so both leading rows
			// can appear.
			dictScript +=   "if(hasClear){dataValues.push(['','']);}";
			// Extra rows are added whenever additional is neither null nor an empty string,
			// whatever the argument count.
			dictScript += "if(additional != null && additional != ''  ){";
			dictScript += "Ext.each(additional, function(item){";
			dictScript += "dataValues.push([item.key, item.value]);";
			dictScript += "});";
			dictScript += "}";
			dictScript +=   "if(status == -1 || status == 1){";
           dictScript +=    "if(dict.eff)";
			dictScript +=   "Ext.each(dict.eff, function(key) {" ;
			dictScript +=     "var t = [key, dict[key]];" ;
			// With isLinked, a key is pushed once for each entry of dict.rMap whose value under
			// that key equals linkNo. Loose == lets '5' match 5.
			dictScript +=     "if (isLinked) {" ;
			dictScript +=		"Ext.each(dict.rMap, function(link) {" ;
			dictScript +=            	"if (link[key] == linkNo) {" ;
			// Status -1 or isShowLassZero admits negative keys. Status 1 alone needs key >= 0. For
			// example, with status 1 and isShowLassZero false, key -1 is skipped and key 3 is
			// listed.
			dictScript +=                	"if (status == -1) {" ;
			dictScript +=                    	"dataValues.push(t);" ;
			dictScript +=                	"} else if (isShowLassZero) {" ;
			dictScript +=                	    "dataValues.push(t);" ;
			dictScript +=                	"} else if (status == 1 && key >= 0) {" ;
			dictScript +=                	    "dataValues.push(t);" ;
			dictScript +=                	"}" ;
			dictScript +=            	"}" ;
			dictScript +=    	 	"})" ;
			dictScript += 		"} else {" ;
			dictScript += 			"if (status == -1) {" ;
			dictScript +=                    	"dataValues.push(t);" ;
			dictScript +=             "} else if (isShowLassZero) {" ;
			dictScript +=                	"dataValues.push(t);" ;
			dictScript +=             "} else if (status == 1 && key >= 0) {" ;
			dictScript +=                	"dataValues.push(t);" ;
			dictScript +=            "}" ;
			dictScript +=          "}" ;
			dictScript +=    	"});" ;
			dictScript += "}";

			
			// Inactive keys have no sign or isShowLassZero filter here. Each one is listed,
			// subject only to the link test.
			dictScript += "if(status == -1 || status == 0)"; 
			dictScript += "{";
			dictScript +=   "if(dict.inEff)";
			dictScript +=   "Ext.each(dict.inEff, function(key) {" ;
			dictScript +=   	"var t = [key, dict[key]];" ;
			dictScript +=    	"if (isLinked) {" ;
			dictScript +=    		"Ext.each(dict.rMap, function(link) {" ;
			dictScript +=        		"if (link[key] == linkNo) {" ;
			dictScript +=            		"dataValues.push(t);" ;
			dictScript +=        		"}" ;
			dictScript +=    		"})" ;
			dictScript +=      "} else {" ;
			dictScript +=    		"dataValues.push(t);" ;
			dictScript +=   	"}" ;
			dictScript +=    "});" ;
				dictScript += "}";
			dictScript +=   "return new Ext.data.SimpleStore({";
			dictScript +=      "fields: ['key', 'value'],";
			dictScript +=      "data : dataValues";
			dictScript +=     "});";
			dictScript += "};";

			dictScript += "dictManager.getDictValue = function(tableName,key)";
			dictScript += "{";
			dictScript +=     "var dict = dictManager.dicts[tableName];";
			dictScript +=     "if(dict == null)";
			dictScript +=     "{";
			dictScript +=        "return '';";
			dictScript +=     "}";
			dictScript +=     "if(key === 0 || key != '')";
			dictScript +=     "{";
			dictScript +=        "return dict[key];";
			dictScript +=     "}";
			dictScript +=     "else";
			dictScript +=     "{";
			dictScript +=        "return '';";
			dictScript +=     "}";
			dictScript += "};";

			dictScript += "Ext.override(Ext.form.ComboBox,{";
	dictScript += "setValue : function(v, _text){";
	dictScript += "var text = v;";
	dictScript += "if(this.valueField){";
	dictScript += "var r = this.findRecord(this.valueField, v);";
	dictScript += "if(r){";
	dictScript += "text = r.data[this.displayField];";
	dictScript += "}else if(this.valueNotFoundText !== undefined){";
	dictScript += "text = this.valueNotFoundText;";
	dictScript += "}";
	dictScript += "}";
	dictScript += "if( arguments.length >= 2 )text = _text;";
	dictScript += "this.lastSelectionText = text;";
	dictScript += "if(this.hiddenField){";
	dictScript += "this.hiddenField.value = v;";
	dictScript += "}";
	dictScript += "Ext.form.ComboBox.superclass.setValue.call(this, text);";
	dictScript += "this.value = v;";
	dictScript += "}";
   dictScript += "});";
	dictScript += "Ext.override(Ext.form.ComboBox, {";
	dictScript += "initList: (function(){";
	dictScript += "if(!this.tpl) {";
	dictScript += "if (this.dflw <= 0) {";
	dictScript += "this.dflw = this.wrap.getWidth() - 20;";
	dictScript += "}";
	dictScript += "var lw = 'width:' + this.dflw + 'px;overflow:hidden;';";
	dictScript += "this.tpl = new Ext.XTemplate(";
	dictScript += "'<tpl for=\".\"><div class=\"x-combo-list-item\" style=\"{' + lw" ;
	dictScript += "\t+ '}\" ext:qtip=\"{' + this.displayField + '}\">{'," ; 
	dictScript += "  this.displayField " ;
	dictScript += ", ':this.blank}</div></tpl>', {" ;
	dictScript += "\tblank: function(value){" ;
	dictScript += "return value==='' ? '&nbsp' : value;" ;
	dictScript += "}" ;
	dictScript += "});" ;
	dictScript += "}" ;
	dictScript += "}).createSequence(Ext.form.ComboBox.prototype.initList)});" ;
			dictScript +="</script>";
			dictScript += "\n<script language=\"javascript\">";
			dictScript += dictString;
			dictScript +="</script>";
			return dictScript;
		} catch (Exception e) {
			e.printStackTrace();
			throw new SysException("加载值表出错");
			
		}
	
	}
	
	/**
	 * Returns the DAO map unchanged, keyed by table name, for callers that need the data rather
	 * than a page script.
	 */
	public Map<String,Map<String,Object>> getDicts(String tableNames,String domainNo,Connection conn) throws FLException{
		Map<String,Map<String,Object>> dicts = new HashMap<String,Map<String,Object>>();
		try {
			DictDAO dictDao = new DictDAOImpl();
			dicts = dictDao.getDict(tableNames, domainNo, conn);
			return dicts;
		} catch (Exception e) {
			e.printStackTrace();
			throw new SysException("加载值表出错");
			
		}
	
	}
}
