/*
 * Adds or overwrites user workspaces and their widgets in the customer's shared maps, one id at a
 * time. Each write holds a per-key Hazelcast IMap lock, which is released in a finally block.
 * Unlike the clearing loaders, entries absent from the input are left untouched. Both shared maps
 * must really be IMap instances, or the cast throws ClassCastException.
 */
package com.lordalio.sysitems.customer.data.loader;

import com.hazelcast.core.IMap;
import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.user.UserWorkspace;
import com.lordalio.sysitems.user.UserWorkspaceWidget;

import java.util.Map;

public class UserWorkspaceLoader {

    public static void addUserWorkspaces(Customer customer,  Map<Integer, UserWorkspace> id2UserWorkspace) {

        Map<Integer, UserWorkspace> id2UserWorkspaceMap = customer.getCustomerDataManager().getCustomerDataContainer().getUserWorkspaceMap();
        addUserWorkspaceMap(id2UserWorkspace, id2UserWorkspaceMap);

    }

    private static void addUserWorkspaceMap(Map<Integer, UserWorkspace> id2UserWorkspace, Map<Integer, UserWorkspace> id2UserWorkspaceMap) {
        // Each id is locked on its own, so a load never holds more than one key lock at a time.
        for (int id: id2UserWorkspace.keySet()) {
            try {
                ((IMap) id2UserWorkspaceMap).lock(id);
                UserWorkspace c = id2UserWorkspace.get(id);
                // An existing entry is replaced and a missing one is inserted, so either way the
                // map ends up holding the input value for this id.
                if (id2UserWorkspaceMap.get(id) != null){
                    id2UserWorkspaceMap.replace(id, c);
                } else {
                    id2UserWorkspaceMap.put(id, c);
                }
            } finally {
                ((IMap) id2UserWorkspaceMap).unlock(id);
            }
        }
    }

    /**
     * Widgets are merged the same way as workspaces, but into the separate widget map.
     */
    public static void addUserWorkspaceWidgets(Customer customer, Map<Integer, UserWorkspaceWidget> id2UserWorkspaceWidget) {
        Map<Integer, UserWorkspaceWidget> id2UserWorkspaceWidgetMap = customer.getCustomerDataManager().getCustomerDataContainer().getUserWorkspaceWidgetMap();
        addUserWorkspaceWidgetMap(id2UserWorkspaceWidget, id2UserWorkspaceWidgetMap);
    }

    private static void addUserWorkspaceWidgetMap(Map<Integer, UserWorkspaceWidget> id2UserWorkspaceWidget, Map<Integer, UserWorkspaceWidget> id2UserWorkspaceWidgetMap) {
        // The lock, check and write all happen on the same key, so another IMap user locking that
        // key cannot interleave between the get and the write.
        for (int id: id2UserWorkspaceWidget.keySet()) {
            try {
                ((IMap) id2UserWorkspaceWidgetMap).lock(id);
                UserWorkspaceWidget c = id2UserWorkspaceWidget.get(id);
                if (id2UserWorkspaceWidgetMap.get(id) != null){
                    id2UserWorkspaceWidgetMap.replace(id, c);
                } else {
                    id2UserWorkspaceWidgetMap.put(id, c);
                }

            } finally {
                ((IMap) id2UserWorkspaceWidgetMap).unlock(id);
            }
        }
    }

}
