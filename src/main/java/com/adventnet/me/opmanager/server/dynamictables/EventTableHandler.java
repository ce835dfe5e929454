package com.adventnet.me.opmanager.server.dynamictables;

/**
 * Constants of the paged queries over the table EventTable.
 */
public class EventTableHandler
{
    /** Paging mode: one page of rows, counted by a separate count query. */
    public static final int TABLE_COUNT_SNAPSHOT_PAGE = 1;
}
