/*
 * Defines the known configuration files as a fixed set of anonymous-subclass instances, each
 * giving a file name and whether the file is required. Each instance gets a running ordinal in
 * declaration order, so the log file is 0 and the database file is 1. Because USE_RELATIVE_PATH is
 * true, every name resolves to a slash followed by the file name, and getStream looks it up from
 * the classpath root. hasAllMustExistFileInCFGFilePool checks a directory for every required file.
 */
package com.cyveno.pub;

import com.cyveno.pub.tools.PubTools;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class EnumConfigFile {
    
    private final static boolean USE_RELATIVE_PATH = true; 
    private final static int inicialValue = 0;
    private static int nextOrdinal =inicialValue;
    /**
     * Taken from the shared counter as each constant is built, so reordering the constant
     * declarations renumbers them.
     */
    private final int ordinal = nextOrdinal++;
    
    public final static EnumConfigFile LOG_CONFIG_FILE = new EnumConfigFile(){
        public String fileName() { return "log4j.properties"; }
        public boolean mustExist() { return false; }
    };
    
    public final static EnumConfigFile DB_CONFIG_FILE = new EnumConfigFile(){
        public String fileName() { return "DBPool.properties"; }
        public boolean mustExist() { return true; }
    };

    /**
     * Lists each constant once; Values exposes this array as a read-only list, and the existence
     * check walks the same array.
     */
    private final static EnumConfigFile[] ValueArray = {
        LOG_CONFIG_FILE,
        DB_CONFIG_FILE,
    };
    public final static List Values = Collections.unmodifiableList(
            Arrays.asList(ValueArray)) ;

    /**
     * Final and left as Object identity, so two constants are equal only when they are the same
     * instance.
     */
    public final boolean equals(Object o) {
        return super.equals(o);
    }
    
    public final int hashCode() {
        return super.hashCode();
    }


    private EnumConfigFile() {}

    public String toString() {
        // For the database file this yields "(1-DBPool.properties) must exist=true".
        return "(" + ordinal +"-"+fileName() +") must exist=" + mustExist();
    }

    public abstract String fileName();

    public abstract boolean mustExist();

    public static boolean hasAllMustExistFileInCFGFilePool(String strPoolPath){
        for(int i = 0 ; i < ValueArray.length ; i++) {
            // The pool path is joined to the name with no separator, so it must end in one, e.g.
            // "conf/" gives "conf/DBPool.properties"; only the database file is required, so only
            // it can fail the check.
            if(ValueArray[i].mustExist() && (!PubTools.isFileExist(strPoolPath + ValueArray[i].fileName()))){
            	System.out.println("指定文件池"+strPoolPath+"中不存在必须的配置文件"+ValueArray[i].fileName());
                return false;                
            }            
        }
        return true;
    }

    private String getRelativePath(){
        if(EnumConfigFile.USE_RELATIVE_PATH){
          return "/";
        }
        else{
          return null;
        }
    }

    private String getAbsolutePath(){
        if(!EnumConfigFile.USE_RELATIVE_PATH){
          return "/";
        }
        else{
          return null;
        }
    }

    public String FilePath(){
        return getRelativePath();
    }

    private String getRelativeName(){
        return FilePath() + fileName();
    }
    
    private String getAbsoluteName(){
        return null;    
    }
    
    public String fileNameWithPath(){
        if(EnumConfigFile.USE_RELATIVE_PATH){
          return getRelativeName();
        }
        else{
          return getAbsoluteName();
        }
    }

    public InputStream getStream() {
        if(EnumConfigFile.USE_RELATIVE_PATH){
          // The leading slash makes Class.getResourceAsStream search from the classpath root
          // rather than this class's package; a missing file gives null.
          return EnumConfigFile.class.getResourceAsStream(getRelativeName());
        }
        else{
          return EnumConfigFile.class.getResourceAsStream(getAbsoluteName());
        }
    }
   
}
