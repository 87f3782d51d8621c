/*
 * Abstract event recorded against an asset, identified by the asset's id and carrying a timestamp
 * and free text. compareTo orders events by eventDateTime alone, toString prints the raw and
 * formatted time, and subclasses supply the JSON form.
 */
package com.lordalio.sysitems.asset.events;

import com.lordalio.sysitems.basic.BaseSysItem;

public abstract class AssetEventAbs extends BaseSysItem implements Comparable<AssetEventAbs> {
	
	// Serial Version
	private static final long serialVersionUID = 1988851469985931708L;

	protected  int id;
	protected int assetId;
	protected long eventDateTime;
	protected String text;
	
	public AssetEventAbs(int customerId, int id, int assetId, long eventDateTime,
			String text) {
		super(customerId);
		this.id = id;
		this.assetId = assetId;
		this.eventDateTime = eventDateTime;
		this.text = text;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAssetId() {
		return assetId;
	}

	public void setAssetId(int assetId) {
		this.assetId = assetId;
	}

	public long getEventDateTime() {
		return eventDateTime;
	}

	public void setEventDateTime(long eventDateTime) {
		this.eventDateTime = eventDateTime;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	/**
	 * Orders events by eventDateTime ascending, and any event compares greater than null. For
	 * example, 1000 against 2000 gives -1, and equal times give 0 whatever the ids or text. It
	 * compares the values directly rather than subtracting, so a large gap between two longs
	 * cannot overflow the int result.
	 */
	@Override
	public int compareTo(AssetEventAbs o) {
		if (o==null) {
			return 1;
		}
		if (this.getEventDateTime() == o.getEventDateTime()) {
			return 0;
		}
		return this.getEventDateTime() > o.getEventDateTime() ? 1 : -1;

	}
	
	@Override
	public String toString() {
		String str = "";
		
		str += " id: " + this.id;
		str += " assetId: " + this.assetId;
		str+= " text: " + this.text;
		// Prints eventDateTime first as the raw number, then after a dash as formatted by sdfDate.
		str += " readingDateTime: " + this.eventDateTime + "-"
				+ AssetEventAbs.sdfDate.format(this.eventDateTime);

		return str;
	}

	public abstract Object toJson();


}
