/*
 * Orders assets by name, ascending, and sorts lists of readables, data readers or assets in place
 * with that single AssetAbs comparator.
 */
package com.lordalio.sysitems.utils;

import com.lordalio.sysitems.asset.Asset;
import com.lordalio.sysitems.asset.AssetAbs;
import com.lordalio.sysitems.asset.AssetDataReader;
import com.lordalio.sysitems.asset.AssetReadable;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AssetNameComparator  implements Comparator<AssetAbs>{
	
	/**
	 * Case-sensitive String.compareTo on names; a null name throws NullPointerException.
	 */
	@Override
	public int compare(AssetAbs o1, AssetAbs o2) {
		String nameO1 = o1.getName();
		String nameO2 = o2.getName();
		//ascending order
		return nameO1.compareTo(nameO2);
	}

    
	
	/**
	 * Collections.sort is stable, so assets with equal names keep their input order; the list is
	 * changed in place and must support set.
	 */
	public static  void sortAssetReadableByName(List<AssetReadable> list){
		Collections.sort(list, new AssetNameComparator());
	}
	
	public static  void sortAssetDataReaderByName(List<AssetDataReader> list){
		Collections.sort(list, new AssetNameComparator());
	}

	public static  void sortAssetByName(List<Asset> assets){
		Collections.sort(assets, new AssetNameComparator());
	}
	
	
}
