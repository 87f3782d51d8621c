package com.lordalio.sysitems.utils;

import com.lordalio.sysitems.asset.AssetAbs;
import com.lordalio.sysitems.asset.AssetReadable;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts based upon the asset id; In order to have stability and avoid the
 * readable ids to be assigned to the wrong assets, they must always show up in
 * the same order. That is why we use to ascending assetId
 * (Collections.sort does).
 *
 */
public class AssetReadableSort4Loader implements Comparator<AssetAbs> {

    @Override
    public int compare(AssetAbs o1, AssetAbs o2) {
        // Ids are compared with < rather than subtracted, so large or negative ids cannot overflow
        // the result.
        int id1 = o1.getAssetId();
        int id2 = o2.getAssetId();
        //ascending order
        if (id1 < id2) {
            return -1;
        } else {
            return 1;
        }

    }

    /**
     * The caller's list is reordered in place; nothing is returned.
     */
    public static void sortAssetReadablesById(List<AssetReadable> list) {
        Collections.sort(list, new AssetReadableSort4Loader());
    }
}
