/*
 * Abstract base for one alarm notice record that belongs to a customer. The constructor copies
 * every field as given and forwards customerId to BaseSysItem, and the plain getters and setters
 * expose the fields without checks. The nested TypeAlarmState enum ranks severities by numeric id
 * in steps of ten, maps stored ids back to constants, gives a CSS color per state and merges two
 * states by keeping the higher id. Subclasses must supply toJson, while toString lists every field
 * for logging.
 */
package com.lordalio.alarms;

import com.lordalio.sysitems.basic.BaseSysItem;

public abstract class AlarmNoticeAbs extends BaseSysItem {

	/**
	 * Fields are protected so subclasses can read them directly. None is validated, so zero or
	 * negative ids pass through unchanged.
	 */
	protected int id;
	protected int pointOfMeasureDynParam;
	protected int pointOfMeasureStatic;
	protected int alarmDynParamAbsolute;
	protected int alarmDynParamRelative;
	protected int alarmDynParamSafe;
	protected int alarmStaticPointAbsolute;
	protected int alarmStaticPointRelative;
	protected int alarmStaticPointSafe;
	/**
	 * These three values are longs, unlike the int ids around them. They are stored and printed as
	 * given, and no order between start, end and acknowledgement is enforced.
	 */
	protected long alarmStarted;
	protected long alarmEnded;
	protected long acknowledged;
	protected int userAcknowledged;
	protected int readingPointOfMeasureDynParamStarted;
	protected int readingPointOfMeasureDynParamEnded;
	protected int readingPointOfMeasureStaticStarted;
	protected int readingPointOfMeasureStaticEnded;
	protected String message;
	protected double val;
	/**
	 * May be null: the constructor and setter accept it, getTypeAlarmState returns it as is, and
	 * toString then prints null.
	 */
	protected TypeAlarmState typeAlarmState;
	
	
	/**
	 * Severity ladder whose ids rise by ten per level, from NONE at 0 to SYSERROR at 50.
	 * combineStates relies on this numeric id, not on ordinal().
	 */
	public static enum TypeAlarmState {
		NONE(0),
		GOOD(10),
		WARNING(20),
		ALERT(30),
		DANGER(40),
		SYSERROR(50);
		
		/**
		 * The stored numeric code; getTypeById is its inverse for the six defined values.
		 */
		private int id;
		
		TypeAlarmState(int id) { this.id = id; }
	    public int getId() { return id; }
	    
	    /**
	     * Unknown codes neither fail nor map to NONE: any id outside the six cases, such as 25 or
	     * -1, falls to the default and yields GOOD.
	     */
	    public static TypeAlarmState getTypeById(int id) {
	    	switch(id) {
	    		case 0:
	    			return NONE;
	    		case 10:
	    			return GOOD;
	    		case 20:
	    			return WARNING;
	    		case 30:
	    			return ALERT;
	    		case 40:
	    			return DANGER;
	    		case 50:
	    			return SYSERROR;
	    		default:
	    			return GOOD;
	    	}
	    }
	    
	    /**
	     * Each case returns a CSS color literal keyed on the same id. The alpha channel differs
	     * per state: 1 for GOOD and DANGER, and 0.8 for WARNING, ALERT and SYSERROR.
	     */
	    public String getColor() {
	    	switch(id) {
	    		case 0:
	    			return "rgb(234, 234, 234,1)";
	    			
	    		case 10:
	    			return "rgba(153, 204, 51, 1)";
	    		case 20:
	    			return "rgba(251, 241, 119, 0.8)"; //YELLOW
	    		case 30:
	    			return "rgba(243,146,0,0.8)"; 
	    		case 40:
	    			return "rgba(255,109,90,1)";
	    		case 50:
	    			return "rgba(0, 99, 175, 0.8)";
	    		default:
	    			return null;
	    	}
	    }
	    
	    /**
	     * Keeps the state with the higher id: WARNING (20) with ALERT (30) gives ALERT, equal ids
	     * return other, and a null other returns one unchanged. When other is non-null, one must
	     * not be null, because one.getId() is then called.
	     */
	    public static TypeAlarmState combineStates(TypeAlarmState one, TypeAlarmState other) {
	    	if(other==null || other.getId() < one.getId()) {
	    		return one;
	    	}
	    	return other;
	    }
	}

	/**
	 * Fixed version id for Java serialization; changing it makes instances serialized under the
	 * old value fail to deserialize.
	 */
	private static final long serialVersionUID = -3334840977533129782L;

	/**
	 * Takes all twenty-one values by position, many of them adjacent ints, so the argument order
	 * must match exactly; swapped ids still compile. Nothing is checked.
	 */
	public AlarmNoticeAbs(int customerId, int id, int pointOfMeasureDynParam,
			int pointOfMeasureStatic, int alarmDynParamAbsolute,
			int alarmDynParamRelative, int alarmDynParamSafe,
			int alarmStaticPointAbsolute, int alarmStaticPointRelative,
			int alarmStaticPointSafe, long alarmStarted, long alarmEnded,
			long acknowledged, int userAcknowledged,
			int readingPointOfMeasureDynParamStarted,
			int readingPointOfMeasureDynParamEnded,
			int readingPointOfMeasureStaticStarted,
			int readingPointOfMeasureStaticEnded, String message, double val, TypeAlarmState typeAlarmState) {
		// customerId goes only to the superclass; this class keeps no field of its own for it.
		super(customerId);
		this.id = id;
		this.pointOfMeasureDynParam = pointOfMeasureDynParam;
		this.pointOfMeasureStatic = pointOfMeasureStatic;
		this.alarmDynParamAbsolute = alarmDynParamAbsolute;
		this.alarmDynParamRelative = alarmDynParamRelative;
		this.alarmDynParamSafe = alarmDynParamSafe;
		this.alarmStaticPointAbsolute = alarmStaticPointAbsolute;
		this.alarmStaticPointRelative = alarmStaticPointRelative;
		this.alarmStaticPointSafe = alarmStaticPointSafe;
		this.alarmStarted = alarmStarted;
		this.alarmEnded = alarmEnded;
		this.acknowledged = acknowledged;
		this.userAcknowledged = userAcknowledged;
		this.readingPointOfMeasureDynParamStarted = readingPointOfMeasureDynParamStarted;
		this.readingPointOfMeasureDynParamEnded = readingPointOfMeasureDynParamEnded;
		this.readingPointOfMeasureStaticStarted = readingPointOfMeasureStaticStarted;
		this.readingPointOfMeasureStaticEnded = readingPointOfMeasureStaticEnded;
		this.message = message;
		this.val = val;
		this.typeAlarmState = typeAlarmState;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getAlarmDynParamAbsolute() {
		return alarmDynParamAbsolute;
	}
	public void setAlarmDynParamAbsolute(int alarmDynParamAbsolute) {
		this.alarmDynParamAbsolute = alarmDynParamAbsolute;
	}
	public int getAlarmDynParamRelative() {
		return alarmDynParamRelative;
	}
	public void setAlarmDynParamRelative(int alarmDynParamRelative) {
		this.alarmDynParamRelative = alarmDynParamRelative;
	}
	public int getAlarmDynParamSafe() {
		return alarmDynParamSafe;
	}
	public void setAlarmDynParamSafe(int alarmDynParamSafe) {
		this.alarmDynParamSafe = alarmDynParamSafe;
	}
	public int getAlarmStaticPointAbsolute() {
		return alarmStaticPointAbsolute;
	}
	public void setAlarmStaticPointAbsolute(int alarmStaticPointAbsolute) {
		this.alarmStaticPointAbsolute = alarmStaticPointAbsolute;
	}
	public int getAlarmStaticPointRelative() {
		return alarmStaticPointRelative;
	}
	public void setAlarmStaticPointRelative(int alarmStaticPointRelative) {
		this.alarmStaticPointRelative = alarmStaticPointRelative;
	}
	public int getAlarmStaticPointSafe() {
		return alarmStaticPointSafe;
	}
	public void setAlarmStaticPointSafe(int alarmStaticPointSafe) {
		this.alarmStaticPointSafe = alarmStaticPointSafe;
	}
	public long getAlarmStarted() {
		return alarmStarted;
	}
	public void setAlarmStarted(long alarmStarted) {
		this.alarmStarted = alarmStarted;
	}
	public long getAlarmEnded() {
		return alarmEnded;
	}
	public void setAlarmEnded(long alarmEnded) {
		this.alarmEnded = alarmEnded;
	}
	public long getAcknowledged() {
		return acknowledged;
	}
	public void setAcknowledged(long acknowledged) {
		this.acknowledged = acknowledged;
	}
	public int getUserAcknowledged() {
		return userAcknowledged;
	}
	public void setUserAcknowledged(int userAcknowledged) {
		this.userAcknowledged = userAcknowledged;
	}
	public int getReadingPointOfMeasureDynParamStarted() {
		return readingPointOfMeasureDynParamStarted;
	}
	public void setReadingPointOfMeasureDynParamStarted(
			int readingPointOfMeasureDynParamStarted) {
		this.readingPointOfMeasureDynParamStarted = readingPointOfMeasureDynParamStarted;
	}
	public int getReadingPointOfMeasureDynParamEnded() {
		return readingPointOfMeasureDynParamEnded;
	}
	public void setReadingPointOfMeasureDynParamEnded(
			int readingPointOfMeasureDynParamEnded) {
		this.readingPointOfMeasureDynParamEnded = readingPointOfMeasureDynParamEnded;
	}
	public int getReadingPointOfMeasureStaticStarted() {
		return readingPointOfMeasureStaticStarted;
	}
	public void setReadingPointOfMeasureStaticStarted(
			int readingPointOfMeasureStaticStarted) {
		this.readingPointOfMeasureStaticStarted = readingPointOfMeasureStaticStarted;
	}
	public int getReadingPointOfMeasureStaticEnded() {
		return readingPointOfMeasureStaticEnded;
	}
	public void setReadingPointOfMeasureStaticEnded(
			int readingPointOfMeasureStaticEnded) {
		this.readingPointOfMeasureStaticEnded = readingPointOfMeasureStaticEnded;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

	public double getVal() {
		return val;
	}

	public void setVal(double val) {
		this.val = val;
	}

	/**
	 * Unlike ReadingAssetAbs.getAlarmState, no NONE fallback is applied here, so callers must
	 * handle null.
	 */
	public TypeAlarmState getTypeAlarmState() {
		return typeAlarmState;
	}

	public void setTypeAlarmState(TypeAlarmState typeAlarmState) {
		this.typeAlarmState = typeAlarmState;
	}

	public int getPointOfMeasureDynParam() {
		return pointOfMeasureDynParam;
	}

	public void setPointOfMeasureDynParam(int pointOfMeasureDynParam) {
		this.pointOfMeasureDynParam = pointOfMeasureDynParam;
	}

	public int getPointOfMeasureStatic() {
		return pointOfMeasureStatic;
	}

	public void setPointOfMeasureStatic(int pointOfMeasureStatic) {
		this.pointOfMeasureStatic = pointOfMeasureStatic;
	}

	/**
	 * Each subclass chooses the JSON form; the Object return type leaves the concrete type to the
	 * implementation.
	 */
	public abstract Object toJson();
	
	@Override
	public String toString() {
		// Output starts with a leading space and lists the fields in declaration order as name:
		// value pairs. A null message or typeAlarmState prints as null, and the enum prints its
		// constant name.
		StringBuilder result = new StringBuilder();
		result.append(" id: ");
		result.append(id);
		result.append(" pointOfMeasureDynParam: ");
		result.append(pointOfMeasureDynParam);
		result.append(" pointOfMeasureStatic: ");
		result.append(pointOfMeasureStatic);
		result.append(" alarmDynParamAbsolute: ");
		result.append(alarmDynParamAbsolute);
		result.append(" alarmDynParamRelative: ");
		result.append(alarmDynParamRelative);
		result.append(" alarmDynParamSafe: ");
		result.append(alarmDynParamSafe);
		result.append(" alarmStaticPointAbsolute: ");
		result.append(alarmStaticPointAbsolute);
		result.append(" alarmStaticPointRelative: ");
		result.append(alarmStaticPointRelative);
		result.append(" alarmStaticPointSafe: ");
		result.append(alarmStaticPointSafe);
		result.append(" alarmStarted: ");
		result.append(alarmStarted);
		result.append(" alarmEnded: ");
		result.append(alarmEnded);
		result.append(" acknowledged: ");
		result.append(acknowledged);
		result.append(" userAcknowledged: ");
		result.append(userAcknowledged);
		result.append(" readingPointOfMeasureDynParamStarted: ");
		result.append(readingPointOfMeasureDynParamStarted);
		result.append(" readingPointOfMeasureDynParamEnded: ");
		result.append(readingPointOfMeasureDynParamEnded);
		result.append(" readingPointOfMeasureStaticStarted: ");
		result.append(readingPointOfMeasureStaticStarted);
		result.append(" readingPointOfMeasureStaticEnded: ");
		result.append(readingPointOfMeasureStaticEnded);
		result.append(" message: ");
		result.append(message);
		result.append(" val: ");
		result.append(val);
		result.append(" typeAlarmState: ");
		result.append(typeAlarmState);
		return result.toString();
	}

}
