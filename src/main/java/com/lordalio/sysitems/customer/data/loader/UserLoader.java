/*
 * Loads users and their plant links into a customer's shared user map. On the first load the users
 * are copied in. Later loads merge instead: existing users are updated in place, new ones are
 * added, and missing ones are deleted. setCustomerPlants rebuilds each user's plant id list and
 * skips links to users that are not in the map, so it must run after users are loaded.
 */
package com.lordalio.sysitems.customer.data.loader;

import com.lordalio.sysitems.customer.Customer;
import com.lordalio.sysitems.customer.User;
import com.lordalio.sysitems.customer.User2Plant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserLoader {


    public static void setCustomerUsers(Customer customer, Map<Integer, User> id2User){

        Map<Integer, User> id2UserMap = customer.getCustomerDataManager().getCustomerDataContainer().getUserMap();
        // An empty shared map means nothing to reconcile, so a plain copy is enough. Otherwise
        // existing User objects are kept and updated.
        if (id2UserMap.isEmpty()){
            setUserMap(id2User, id2UserMap);
        } else {
            mergeUser(id2User, id2UserMap);
        }
    }

    /**
     * For example, with existing ids {1, 2} and new ids {2, 3}, user 2 gets copyInfo from the new
     * data, user 3 is added, and user 1 is deleted and removed.
     */
    private static void mergeUser(Map<Integer, User> id2User, Map<Integer, User> id2UserMap) {
        for (int i: id2UserMap.keySet()){
            User item = id2UserMap.get(i);
            User itemNew = id2User.get(i);
            if (itemNew != null){
                item.copyInfo(itemNew);
                //Store the updated user back in the map
                id2UserMap.replace(i, item);
            }
        }
        for (int i: id2User.keySet()){
            User item = id2UserMap.get(i);
            if (item == null){
                User itemNew = id2User.get(i);
                id2UserMap.put(i, itemNew);
            }
        }
        //Delete users that are no longer present in the new data
        List<Integer> toDelete = new ArrayList<>();
        for (int i: id2UserMap.keySet()){
            User itemNew = id2User.get(i);
            if (itemNew == null){
                toDelete.add(i);
            }
        }
        for (int i: toDelete) {
            User item = id2UserMap.get(i);
            // Each removed user gets delete called before it leaves the map.
            item.delete();
            id2UserMap.remove(i);
        }
    }

    /**
     * There is no clear here because this path runs only when the shared map is empty.
     */
    private static void setUserMap(Map<Integer, User> id2User, Map<Integer, User> id2UserMap) {
        for (int id: id2User.keySet()) {
            User p = id2User.get(id);
            id2UserMap.put(id, p);
        }
    }

    public static void setCustomerPlants(Customer customer, Map<Integer, User2Plant> id2User2Plant){

        Map<Integer, User> id2UserMap = customer.getCustomerDataManager().getCustomerDataContainer().getUserMap();

        // Every plant list is emptied first, so a link that is gone from the new data no longer
        // shows on its user. The replace stores the cleared user back in the shared map.
        for (User u: id2UserMap.values()){
            u.getPlantIdList().clear();
            id2UserMap.replace(u.getId(), u);
        }
        for (User2Plant u2p: id2User2Plant.values()){
            // A User2Plant whose user id is not in the map gives null here and is skipped.
            User u = id2UserMap.get(u2p.getUserId());
            if (u == null) {
                continue;
            }
            // A user linked to several plants gets each plant id added in turn.
            u.addPlant2User(u2p.getPlantId());
            id2UserMap.replace(u.getId(), u);
        }

    }



}
