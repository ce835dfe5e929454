package com.adventnet.me.opmanager.server.syslog;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

import java.sql.SQLException;

/**
 * Reads the syslog rules (SYSLOGRULESLIST).
 */
public class SysLogDBUtil
{
    private static SysLogDBUtil handle = null;

    private SysLogDBUtil()
    {
    }

    public static synchronized SysLogDBUtil getInstance()
    {
        if (handle == null) {
            handle = new SysLogDBUtil();
        }
        return handle;
    }

    /** The rule of that id as a DataObject of SYSLOGRULESLIST (empty when there is none). */
    public DataObject getSysLogRuleObjectToModify(long ruleId) throws SQLException
    {
        return DataAccess.get("SYSLOGRULESLIST", new Criteria(new Column("SYSLOGRULESLIST", "RULEID"), ruleId, 0));
    }
}
