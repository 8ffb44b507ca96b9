/*
 * Holds the names of the log table and its history table as shared string constants.
 */
package com.cyveno.pub;

public final class DBTableDefine {
    public static final String TABLE_BSM_LOG = "TAB_LOG";
    public static final String TABLE_BSM_LOG_HIS = "TAB_LOG_HIS";
}
