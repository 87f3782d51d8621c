package com.lordalio.readings;

import org.json.simple.JSONObject;

public class ReadingBinData extends ReadingBinDataAbs 
{
	private static final long serialVersionUID = 870568583424415687L;

    // Will be true after info Bin array is uncompressed
    
    private boolean uncompressed;

    public ReadingBinData(int customerId, int id, int readingPointOfMeasureDynamicId, byte[] info, String infoMetadata)
    {
		super(customerId, id, readingPointOfMeasureDynamicId, info, infoMetadata);
    }

	@SuppressWarnings("unchecked")
	@Override
	public JSONObject toJson()
	{
		JSONObject obj = new JSONObject();
		
		obj.put("id", this.id);
		obj.put("readingPointOfMeasureDynamicId", this.readingPointOfMeasureDynamicId);
		// Only the length of info is exported, not its bytes. info must be non-null.
		obj.put("info", this.info.length);
		obj.put("infoMetadata", this.infoMetadata);
		
		return obj;
	}

	/**
	 * Imitates Bin data uncompressing functionality. We are not going to delete info array.  
	 * Just turn the flag
	 */
	public void uncompressBinData() 
	{
		this.uncompressed = true;
	}

	public boolean isUncompressed() 
	{
		return uncompressed;
	}
}
