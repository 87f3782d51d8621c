/*
 * Represents an asset type that belongs to an asset class, with JSON output that can nest a short
 * form of the class, a name-based natural order, and a method that copies editable fields from
 * another instance.
 */
package com.lordalio.sysitems.asset;

import com.lordalio.exception.InvalidArgumentException;
import com.lordalio.sysitems.utils.Utils;

import java.util.Map;

import org.json.simple.JSONObject;

public class AssetType extends AssetTypeAbs implements Comparable<AssetTypeAbs>{

   private static final long serialVersionUID = 1119136246916748163L;

   public AssetType(int customerId, int id, int assetClassId, String name) throws InvalidArgumentException {
      super(customerId, id, assetClassId, name);
   }

   @SuppressWarnings("unchecked")
   @Override
   public JSONObject toJson() {
      return toJson(null);
   }

   @SuppressWarnings("unchecked")
   public JSONObject toJson(Map<Integer, AssetClass> id2AssetClass) {
      JSONObject obj = new JSONObject();
      obj.put("id", id);
      obj.put("assetClassId", assetClassId);
      // Only the class id and name are nested, and only when the map contains the id. Otherwise
      // "assetClass" is left out, while "assetClassId" is always written.
      if (id2AssetClass != null) {
         AssetClass ac = id2AssetClass.get(assetClassId);
         if (ac != null) {
            JSONObject objAc = new JSONObject();
            objAc.put("id", ac.getId());
            objAc.put("name", ac.getName());
            obj.put("assetClass", objAc);
         }
      }
      obj.put("name", name);
      obj.put("assetIdList", Utils.integerSetToString(getAssetIdList()));
      return obj;
   }

   @SuppressWarnings("unchecked")
   @Override
   public int compareTo(AssetTypeAbs o) {
      // A null argument makes this type greater. Non-null arguments are ordered by
      // String.compareTo on the name.
      if (o == null) {
         return 1;
      }
      return name.compareTo(o.getName());
   }

   public void delete() {

   }

   /**
    * Only the class id and name are copied. The id, customer id and asset id list stay as they
    * were, so this updates an existing entry in place.
    */
   public void copyInfo (AssetTypeAbs newAssetTypeAbs ){
      assetClassId = newAssetTypeAbs.getAssetClassId();
      name = newAssetTypeAbs.getName();
   }
}
