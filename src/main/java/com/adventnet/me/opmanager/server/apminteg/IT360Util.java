package com.adventnet.me.opmanager.server.apminteg;

import com.adventnet.nms.util.NmsUtil;

/**
 * The edition of the product.
 */
public class IT360Util
{
    /** True only when the setting SPEDITION is "true" (service-provider edition). */
    public static boolean isSPEdition = "true".equalsIgnoreCase(NmsUtil.getParameter("SPEDITION"));
}
