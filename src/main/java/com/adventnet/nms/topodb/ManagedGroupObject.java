package com.adventnet.nms.topodb;

/**
 * A group of the topology (a map or business view) and the names of its members.
 */
public class ManagedGroupObject extends ManagedObject
{
    private final String[] groupMembers;

    ManagedGroupObject(String name, String[] groupMembers)
    {
        super(name, true);
        this.groupMembers = groupMembers;
    }

    public String[] getGroupMembers()
    {
        return groupMembers;
    }
}
