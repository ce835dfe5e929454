package com.adventnet.nms.util;

import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;

/**
 * Permission checks of the users.
 */
public class GenericUtility
{
    /**
     * Whether the user may perform the operation: a row of UserPermissions for the user and the
     * operation. A user of a domain is named "domain\\user" there.
     */
    public static boolean isAuthorized(String userName, String domainName, String operation)
    {
        return OpManagerDBUtil.queryValue("SELECT 1 FROM UserPermissions WHERE USERNAME = ? AND OPERATION = ?", new Object[] {
                OpManagerUtil.getInstance().getUserNameWithDomainName(userName, domainName), operation}) != null;
    }
}
