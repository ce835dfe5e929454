package com.me.opmanager.extranet.remote.services.common.model;

/**
 * A regional (probe) server of a distributed installation. This web client has none; the alarm
 * details page only checks whether a device is one.
 */
public class RegionalServerInfo
{
}
