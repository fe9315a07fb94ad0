/*
 * Data holder for one list group: an HTML name, a visibility flag the adapter checks for 0, and
 * child items.
 */
package com.elnotia.entity;

import java.util.ArrayList;
import java.util.List;

public class GroupEntity {

    public String Name;
    public int visibility;
    public List<GroupItemEntity> GroupItemCollection = new ArrayList<GroupItemEntity>();

    public class GroupItemEntity {
        public String Name;
    }

}
