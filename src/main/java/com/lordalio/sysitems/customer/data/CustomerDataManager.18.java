package com.lordalio.sysitems.customer.data;

import com.hazelcast.core.IMap;
import com.lordalio.sys.data.db.CustomerDBManager;
import com.lordalio.sysitems.asset.AssetDataReader;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueBearing;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueBearingAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueBoolean;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueBooleanAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueFloat;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueFloatAbs;
import com.lordalio.sysitems.asset.attribute.AssetAttrValueText;
import com.lordalio.sysitems.asset.attribute.AssetClassBooleanAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassFloatAttr;
import com.lordalio.sysitems.asset.attribute.AssetClassTextAttr;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.utils.Constants;
import java.io.Serializable;
import java.util.Map;
import org.json.simple.JSONObject;

/**
 * Keeps asset attribute values in the database and mirrors each change into the cached asset maps
 * held by customerDataContainer. The database call always runs first, and the cache is touched
 * only when it succeeds. synchronized serialises calls on this instance, while the IMap key lock
 * coordinates per asset across the cluster.
 */
public class CustomerDataManager extends BaseSysItem implements Serializable
{
	private CustomerDataContainer customerDataContainer;
	private CustomerDBManager customerDBManager;

	/**
	 * Sets the bearing reference of one attribute value and returns its JSON, or null when the
	 * database update reports failure. The cached asset is then left unchanged.
	 */
	public synchronized JSONObject updateAssetAttrValueBearing(int assetAttrValueBearingId, int assetClassBearingAttrId,
	    Constants.AssetItemType assetItemType, int assetId, int bearingRef)
	{
		// The database is the source of truth: if this returns false, nothing below runs, so cache
		// and database stay aligned.
		if (customerDBManager.updateAssetAttrValueBearing(assetAttrValueBearingId, bearingRef))
		{
			AssetAttrValueBearingAbs assetAttrValueBearing = null;
			// Only AssetDataReader and AssetReadable are mirrored. Any other item type leaves
			// assetAttrValueBearing null for the toJson call below, and a null item type fails in
			// the switch itself.
			switch (assetItemType)
			{
				case AssetDataReader:
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					// The lock is taken before the read so that the read, the change and the
					// write-back form one step for this asset id. The finally block releases it
					// even when the lookup throws.
					try
					{
						((IMap) assetDataReaderMap).lock(assetId);
						AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
						// The value "list" is keyed by attribute value id. A null result means the
						// value is not in the cached asset, not that it is absent from the
						// database.
						assetAttrValueBearing = (AssetAttrValueBearingAbs) assetDataReader.getBearingAttrValueList().get(
						    assetAttrValueBearingId);
						if (assetAttrValueBearing != null)
						{
							assetAttrValueBearing.setBearingRef(bearingRef);
							// Writes the changed reader back under its asset id so the map holds
							// the new bearing reference. Changing only the object returned by get
							// is not enough to update the map entry.
							assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);
						}
						else
						{
							// The fallback inserts a new database row, so the returned value
							// carries a new id rather than assetAttrValueBearingId. The insert
							// locks the same key again while it is held here, which relies on the
							// map lock being reentrant for the owning thread.
							assetAttrValueBearing = insertAssetAttrValueBearingObj(assetItemType, assetId,
							    assetClassBearingAttrId, bearingRef);
						}
					}
					finally
					{
						((IMap) assetDataReaderMap).unlock(assetId);
					}
					break;
				case AssetReadable:
					Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
					try
					{
						((IMap) assetReadableMap).lock(assetId);
						AssetReadable assetReadable = assetReadableMap.get(assetId);
						assetAttrValueBearing = (AssetAttrValueBearingAbs) assetReadable.getBearingAttrValueList().get(
						    assetAttrValueBearingId);
						if (assetAttrValueBearing != null)
						{
							assetAttrValueBearing.setBearingRef(bearingRef);
							assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
						}
						else
						{
							assetAttrValueBearing = insertAssetAttrValueBearingObj(assetItemType, assetId,
							    assetClassBearingAttrId, bearingRef);
						}
					}
					finally
					{
						((IMap) assetReadableMap).unlock(assetId);
					}
					break;
			}
			return ((AssetAttrValueBearing) assetAttrValueBearing).toJson();
		}
		else
			return null;
	}

	/**
	 * Deletes one bearing value and drops it from the cached asset. Returns false, with the cache
	 * untouched, when the database delete fails.
	 */
	public synchronized boolean removeAssetAttrValueBearing(int assetAttrValueBearingId, Constants.AssetItemType assetItemType,
	    int assetId)
	{
		if (customerDBManager.removeAssetAttrValueBearing(assetAttrValueBearingId))
		{
			switch (assetItemType)
			{
				case AssetDataReader:
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					// The asset must already be in the map for this item type; a missing asset
					// gives null here and the next line throws.
					AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
					// Removing an id that is not cached is a no-op, and the unchanged reader is
					// still written back.
					assetDataReader.getBearingAttrValueList().remove(assetAttrValueBearingId);
					// The lock key comes from the stored reader and matches assetId only while
					// each reader is stored under its own asset id.
					int key = assetDataReader.getAssetId();
					// Only the write-back runs under the key lock; the read and list change above
					// happen before it.
					try
					{
						((IMap) assetDataReaderMap).lock(key);
						assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);
					}
					finally
					{
						((IMap) assetDataReaderMap).unlock(key);
					}
					break;
				case AssetReadable:
					Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
					AssetReadable assetReadable = assetReadableMap.get(assetId);
					assetReadable.getBearingAttrValueList().remove(assetAttrValueBearingId);
					key = assetReadable.getAssetId();
					try
					{
						((IMap) assetReadableMap).lock(key);
						assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
					}
					finally
					{
						((IMap) assetReadableMap).unlock(key);
					}
					break;
			}
			return true;
		}
		else
			return false;
	}

	/**
	 * Returns the JSON of the inserted value. It expects the insert to produce a value, since the
	 * result is dereferenced directly.
	 */
	public synchronized JSONObject insertAssetAttrValueFloat(Constants.AssetItemType assetItemType, int assetId,
	    int assetClassFloatAttrId, float val)
	{
		AssetAttrValueFloat assetAttrValueFloat = insertAssetAttrValueFloatObj(assetItemType, assetId,
		    assetClassFloatAttrId, val);
		return assetAttrValueFloat.toJson();
	}

	/**
	 * Resolves the class attribute definition by id, inserts the value row, then adds it to the
	 * cached asset. Returns null, with nothing cached, when the database insert yields no value.
	 */
	public synchronized AssetAttrValueFloat insertAssetAttrValueFloatObj(Constants.AssetItemType assetItemType, int assetId,
	    int assetClassFloatAttrId, float val)
	{
		AssetClassFloatAttr assetClassFloatAttr = getAssetClassFloatAttrById(assetClassFloatAttrId);

		// The new id is assigned by this insert and becomes the key in the asset's float value
		// map.
		AssetAttrValueFloat assetAttrValueFloat = customerDBManager.insertAssetAttrValueFloat(assetId,
		    assetClassFloatAttr, val);
		if (assetAttrValueFloat != null)
		{
			switch (assetItemType)
			{
				case AssetDataReader:
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
					// put keyed by the new id, so a repeated insert adds another entry rather than
					// overwriting one.
					assetDataReader.getFloatAttrValueList().put(assetAttrValueFloat.getId(), assetAttrValueFloat);
					int key = assetDataReader.getAssetId();
					try
					{
						((IMap) assetDataReaderMap).lock(key);
						assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);
					}
					finally
					{
						((IMap) assetDataReaderMap).unlock(key);
					}
					break;
				case AssetReadable:
					Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
					AssetReadable assetReadable = assetReadableMap.get(assetId);
					assetReadable.getFloatAttrValueList().put(assetAttrValueFloat.getId(), assetAttrValueFloat);
					key = assetReadable.getAssetId();
					try
					{
						((IMap) assetReadableMap).lock(key);
						assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
					}
					finally
					{
						((IMap) assetReadableMap).unlock(key);
					}
					break;
			}
			return assetAttrValueFloat;
		}
		else
			return null;
	}

	/**
	 * Same flow as the bearing update: the database first, then the cached value is changed in
	 * place under the key lock. If the value is not cached, a new row is inserted through
	 * insertAssetAttrValueFloatObj.
	 */
	public synchronized JSONObject updateAssetAttrValueFloat(int assetAttrValueFloatId, int assetClassFloatAttrId,
	    Constants.AssetItemType assetItemType, int assetId, float val)
	{
		if (customerDBManager.updateAssetAttrValueFloat(assetAttrValueFloatId, val))
		{
			AssetAttrValueFloatAbs assetAttrValueFloat = null;
			switch (assetItemType)
			{
				case AssetDataReader:
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					try
					{
						((IMap) assetDataReaderMap).lock(assetId);
						AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
						assetAttrValueFloat = (AssetAttrValueFloatAbs) assetDataReader.getFloatAttrValueList().get(
						    assetAttrValueFloatId);
						if (assetAttrValueFloat != null)
						{
							assetAttrValueFloat.setValue(val);
							assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);
						}
						else
						{
							// The fallback gives the new row's id, not assetAttrValueFloatId, and
							// re-enters the lock held on assetId.
							assetAttrValueFloat = insertAssetAttrValueFloatObj(assetItemType, assetId,
							    assetClassFloatAttrId, val);
						}
					}
					finally
					{
						((IMap) assetDataReaderMap).unlock(assetId);
					}
					break;
				case AssetReadable:
					Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
					try
					{
						((IMap) assetReadableMap).lock(assetId);
						AssetReadable assetReadable = assetReadableMap.get(assetId);
						assetAttrValueFloat = (AssetAttrValueFloatAbs) assetReadable.getFloatAttrValueList().get(
						    assetAttrValueFloatId);
						if (assetAttrValueFloat != null)
						{
							assetAttrValueFloat.setValue(val);
							assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
						}
						else
						{
							assetAttrValueFloat = insertAssetAttrValueFloatObj(assetItemType, assetId,
							    assetClassFloatAttrId, val);
						}
					}
					finally
					{
						((IMap) assetReadableMap).unlock(assetId);
					}
					break;
			}
			// assetAttrValueFloat holds either the cached value or the inserted one. Both are cast
			// back to AssetAttrValueFloat for toJson.
			return ((AssetAttrValueFloat) assetAttrValueFloat).toJson();
		}
		else
			return null;
	}

	/**
	 * Mirrors removeAssetAttrValueBearing for float values. The asset must be present in the map
	 * for the given item type.
	 */
	public synchronized boolean removeAssetAttrValueFloat(int assetAttrValueFloatId, Constants.AssetItemType assetItemType,
	    int assetId)
	{
		if (customerDBManager.removeAssetAttrValueFloat(assetAttrValueFloatId))
		{
			switch (assetItemType)
			{
				case AssetDataReader:
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
					assetDataReader.getFloatAttrValueList().remove(assetAttrValueFloatId);
					int key = assetDataReader.getAssetId();
					try
					{
						((IMap) assetDataReaderMap).lock(key);
						assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);
					}
					finally
					{
						((IMap) assetDataReaderMap).unlock(key);
					}
					break;
				case AssetReadable:
					Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
					AssetReadable assetReadable = assetReadableMap.get(assetId);
					assetReadable.getFloatAttrValueList().remove(assetAttrValueFloatId);
					key = assetReadable.getAssetId();
					try
					{
						((IMap) assetReadableMap).lock(key);
						assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
					}
					finally
					{
						((IMap) assetReadableMap).unlock(key);
					}
					break;
			}
			return true;
		}
		else
			return false;
	}

	public synchronized JSONObject insertAssetAttrValueBoolean(Constants.AssetItemType assetItemType, int assetId,
	    int assetClassBooleanAttrId, boolean val)
	{
		AssetAttrValueBoolean assetAttrValueBoolean = insertAssetAttrValueBooleanObj(assetItemType, assetId,
		    assetClassBooleanAttrId, val);
		return assetAttrValueBoolean.toJson();
	}

	/**
	 * Same flow as insertAssetAttrValueFloatObj for boolean values. It returns null when the
	 * database insert yields no value.
	 */
	public synchronized AssetAttrValueBoolean insertAssetAttrValueBooleanObj(Constants.AssetItemType assetItemType, int assetId,
	    int assetClassBooleanAttrId, boolean val)
	{
		AssetClassBooleanAttr assetClassBooleanAttr = getAssetClassBooleanAttrById(assetClassBooleanAttrId);

		AssetAttrValueBoolean assetAttrValueBoolean = customerDBManager.insertAssetAttrValueBoolean(assetId,
		    assetClassBooleanAttr, val);
		if (assetAttrValueBoolean != null)
		{
			switch (assetItemType)
			{
				case AssetDataReader:
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
					assetDataReader.getBooleanAttrValueList()
					    .put(assetAttrValueBoolean.getId(), assetAttrValueBoolean);
					int key = assetDataReader.getAssetId();
					try
					{
						((IMap) assetDataReaderMap).lock(key);
						assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);
					}
					finally
					{
						((IMap) assetDataReaderMap).unlock(key);
					}
					break;
				case AssetReadable:
					Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
					AssetReadable assetReadable = assetReadableMap.get(assetId);
					assetReadable.getBooleanAttrValueList().put(assetAttrValueBoolean.getId(),
					    assetAttrValueBoolean);
					key = assetReadable.getAssetId();
					try
					{
						((IMap) assetReadableMap).lock(key);
						assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
					}
					finally
					{
						((IMap) assetReadableMap).unlock(key);
					}
					break;
			}
			return assetAttrValueBoolean;
		}
		else
			return null;
	}

	/**
	 * assetClassBooleanAttr is the class attribute id, used only when the value has to be inserted
	 * because it is not cached.
	 */
	public synchronized JSONObject updateAssetAttrValueBoolean(int assetAttrValueBooleanId, int assetClassBooleanAttr,
	    Constants.AssetItemType assetItemType, int assetId, boolean val)
	{
		if (customerDBManager.updateAssetAttrValueBoolean(assetAttrValueBooleanId, val))
		{
			AssetAttrValueBooleanAbs assetAttrValueBoolean = null;
			switch (assetItemType)
			{
				case AssetDataReader:
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					try
					{
						((IMap) assetDataReaderMap).lock(assetId);
						AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
						assetAttrValueBoolean = (AssetAttrValueBooleanAbs) assetDataReader.getBooleanAttrValueList()
						    .get(assetAttrValueBooleanId);
						if (assetAttrValueBoolean != null)
						{
							assetAttrValueBoolean.setValue(val);
							assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);
						}
						else
						{
							assetAttrValueBoolean = insertAssetAttrValueBooleanObj(assetItemType, assetId,
							    assetClassBooleanAttr, val);
						}
					}
					finally
					{
						((IMap) assetDataReaderMap).unlock(assetId);
					}
					break;
				case AssetReadable:
					Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
					try
					{
						((IMap) assetReadableMap).lock(assetId);
						AssetReadable assetReadable = assetReadableMap.get(assetId);
						assetAttrValueBoolean = (AssetAttrValueBooleanAbs) assetReadable.getBooleanAttrValueList()
						    .get(assetAttrValueBooleanId);
						if (assetAttrValueBoolean != null)
						{
							assetAttrValueBoolean.setValue(val);
							assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
						}
						else
						{
							assetAttrValueBoolean = insertAssetAttrValueBooleanObj(assetItemType, assetId,
							    assetClassBooleanAttr, val);
						}
					}
					finally
					{
						((IMap) assetReadableMap).unlock(assetId);
					}
					break;
			}
			return ((AssetAttrValueBoolean) assetAttrValueBoolean).toJson();
		}
		else
			return null;
	}

	/**
	 * Mirrors removeAssetAttrValueBearing for boolean values. The database delete decides the
	 * result.
	 */
	public synchronized boolean removeAssetAttrValueBoolean(int assetAttrValueBooleanId, Constants.AssetItemType assetItemType,
	    int assetId)
	{
		if (customerDBManager.removeAssetAttrValueBoolean(assetAttrValueBooleanId))
		{
			switch (assetItemType)
			{
				case AssetDataReader:
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
					assetDataReader.getBooleanAttrValueList().remove(assetAttrValueBooleanId);
					int key = assetDataReader.getAssetId();
					try
					{
						((IMap) assetDataReaderMap).lock(key);
						assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);
					}
					finally
					{
						((IMap) assetDataReaderMap).unlock(key);
					}
					break;
				case AssetReadable:
					Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
					AssetReadable assetReadable = assetReadableMap.get(assetId);
					assetReadable.getBooleanAttrValueList().remove(assetAttrValueBooleanId);
					key = assetReadable.getAssetId();
					try
					{
						((IMap) assetReadableMap).lock(key);
						assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
					}
					finally
					{
						((IMap) assetReadableMap).unlock(key);
					}
					break;
			}
			return true;
		}
		else
			return false;
	}

	public synchronized JSONObject insertAssetAttrValueText(Constants.AssetItemType assetItemType, int assetId,
	    int assetClassTextAttrId, String val)
	{
		AssetAttrValueText assetAttrValueText = insertAssetAttrValueTextObj(assetItemType, assetId,
		    assetClassTextAttrId, val);
		return assetAttrValueText.toJson();
	}

	/**
	 * Same flow as insertAssetAttrValueFloatObj for text values. val is passed to the database
	 * insert as given.
	 */
	public synchronized AssetAttrValueText insertAssetAttrValueTextObj(Constants.AssetItemType assetItemType, int assetId,
	    int assetClassTextAttrId, String val)
	{
		AssetClassTextAttr assetClassTextAttr = getAssetClassTextAttrById(assetClassTextAttrId);

		AssetAttrValueText assetAttrValueText = customerDBManager.insertAssetAttrValueText(assetId, assetClassTextAttr,
		    val);
		if (assetAttrValueText != null)
		{
			switch (assetItemType)
			{
				case AssetDataReader:
					Map<Integer, AssetDataReader> assetDataReaderMap = customerDataContainer.getAssetDataReaderMap();
					AssetDataReader assetDataReader = assetDataReaderMap.get(assetId);
					assetDataReader.getTextAttrValueList().put(assetAttrValueText.getId(), assetAttrValueText);
					int key = assetDataReader.getAssetId();
					try
					{
						((IMap) assetDataReaderMap).lock(key);
						assetDataReaderMap.replace(assetDataReader.getAssetId(), assetDataReader);
					}
					finally
					{
						((IMap) assetDataReaderMap).unlock(key);
					}
					break;
				case AssetReadable:
					Map<Integer, AssetReadable> assetReadableMap = customerDataContainer.getAssetReadableMap();
					AssetReadable assetReadable = assetReadableMap.get(assetId);
					assetReadable.getTextAttrValueList().put(assetAttrValueText.getId(), assetAttrValueText);
					key = assetReadable.getAssetId();
					try
					{
						((IMap) assetReadableMap).lock(key);
						assetReadableMap.replace(assetReadable.getAssetId(), assetReadable);
					}
					finally
					{
						((IMap) assetReadableMap).unlock(key);
					}
					break;
			}
			return assetAttrValueText;
		}
		else
			return null;
	}

}
