package com.adventnet.me.opmanager.server.util;

/**
 * The licence check of the add-ons. No licence is installed here and none is made: every add-on
 * is refused, and no setting turns one on.
 */
public class LicenseUtil
{
    private static LicenseUtil handle = null;

    private LicenseUtil()
    {
    }

    public static synchronized LicenseUtil getInstance()
    {
        if (handle == null)
        {
            handle = new LicenseUtil();
        }
        return handle;
    }

    /** Always false: no add-on is licensed. */
    public boolean isAddonEnabled(String addonName)
    {
        return false;
    }
}
