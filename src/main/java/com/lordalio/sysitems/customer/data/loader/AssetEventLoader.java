package com.lordalio.sysitems.customer.data.loader;

import com.lordalio.sysitems.asset.AssetDataReader;
import com.lordalio.sysitems.asset.AssetReadable;
import com.lordalio.sysitems.asset.events.AssetEvent;
import com.lordalio.sysitems.customer.Customer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Static helpers that replace the stored asset events and attach each asset's events to its
 * readable and its data reader.
 */
public class AssetEventLoader {
    /**
     * Prepare assets' and asset readers' fields for asset events
     * @param id2AssetEvent
     * @param customer
     */
    public static void setAssetEvent(Customer customer, Map<Integer, AssetEvent> id2AssetEvent) {
        Map<Integer, AssetEvent> id2AssetEventMap = customer.getCustomerDataManager().getCustomerDataContainer().getAssetEventMap();
        // The stored event map is fully replaced by the incoming one.
        setAssetEventMap(id2AssetEvent, id2AssetEventMap);

        //get asset -> asset events relations
        Map<Integer, ConcurrentMap<Integer, Long>> idAsset2idAssetEvent = getAsset2AssetEvents(id2AssetEvent);

        //fill asset
        Map<Integer, AssetReadable> assetId2AssetReadable = customer.getCustomerDataManager().getCustomerDataContainer().getAssetReadableMap();
        for (AssetReadable ar: assetId2AssetReadable.values()) {
            // The event map is reset first, so an asset with no events loses events from an
            // earlier load.
            ar.initAssetEventMap();
            // Keys are event ids and values are event date-times.
            ConcurrentMap<Integer, Long> eventId2Date =  idAsset2idAssetEvent.get(ar.getAssetId());
            if(eventId2Date != null){
                // The same map object is passed to the readable and the data reader that share
                // this asset id.
                ar.setAssetEventId2DateMap(eventId2Date);
            }
            // Writes the updated readable back so the change is kept in the map.
            assetId2AssetReadable.replace(ar.getAssetId(), ar);
        }

        //fill asset reader
        Map<Integer, AssetDataReader> assetId2AssetDataReader = customer.getCustomerDataManager().getCustomerDataContainer().getAssetDataReaderMap();
        for (AssetDataReader adr: assetId2AssetDataReader.values()) {
            // Same reset-then-fill as for readables, keyed by the reader's asset id.
            adr.initAssetEventMap();
            ConcurrentMap<Integer, Long> eventId2Date =  idAsset2idAssetEvent.get(adr.getAssetId());
            if(eventId2Date != null){
                adr.setAssetEventId2DateMap(eventId2Date);
            }
            assetId2AssetDataReader.replace(adr.getAssetId(), adr);
        }
    }

    /**
     * Remove old asset events and fill the map with the given values
     * @param id2AssetEvent
     * @param id2AssetEventMap
     */
    private static void setAssetEventMap(Map<Integer, AssetEvent> id2AssetEvent,
                                         Map<Integer, AssetEvent> id2AssetEventMap) {
        id2AssetEventMap.clear();
        for (Integer id: id2AssetEvent.keySet()) {
            AssetEvent c = id2AssetEvent.get(id);
            id2AssetEventMap.put(id, c);
        }
    }

    /**
     * Create map asset -> asset events relations
     * @param id2AssetEvent asset event data to search for relations
     * @return map asset -> asset events relations
     */
    private static Map<Integer, ConcurrentMap<Integer, Long>> getAsset2AssetEvents(Map<Integer, AssetEvent> id2AssetEvent) {
        Map<Integer, ConcurrentMap<Integer, Long>> idAsset2idAssetEvent = new HashMap<>();
        for (AssetEvent at: id2AssetEvent.values()) {
            Integer assetId = at.getAssetId();
            ConcurrentMap<Integer, Long> eventId2Date = idAsset2idAssetEvent.get(assetId);
            if(eventId2Date == null) {
                eventId2Date = new ConcurrentHashMap<>();
                idAsset2idAssetEvent.put(assetId, eventId2Date);
            }
            // If two events for one asset share an id, the date seen last wins.
            eventId2Date.put(at.getId(), at.getEventDateTime());
        }
        return idAsset2idAssetEvent;
    }
}
