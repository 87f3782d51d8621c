/*
 * Groups the program's shared constants: status strings, error strings, icon strings, parameter
 * names, default workspace ids and several enums that translate between numeric ids, display
 * strings and constants. Most enums keep their own id beside the ordinal, and their lookup methods
 * differ: some index values() by id minus one, some switch on the id, some compare strings, and on
 * unknown input they either return null or throw.
 */
package com.lordalio.sysitems.utils;

public class Constants {
	
	public final static String OK = "Ok";
	public final static String KO = "Ko";
	
	public final static String ERROR = "error.default";
	
	public final static String ERROR_CATEGORIES_RMV_0 = "categories.remove";	
	public final static String ERROR_CLASSES_RMV_0 = "classes.remove";
	public final static String ERROR_FREQUENCIES_RMV_0 = "frequencies.remove";	
	
	public final static String ERROR_CANNOTBEPARENT = "error.cannotbeparent";
	public final static String ERROR_SURVEY_ASSET_REPEATED= "error.surveyassetrepeated";
	public final static String ERROR_CANNOTREMOVELOCATION = "error.cannotremovelocation";
	public final static String ERROR_CANNOTREMOVEPLANT = "error.cannotremoveplant";
	public final static String ERROR_CANNOTREMOVEASSETREADABLE = "error.cannotremoveassetreadable";
	public final static String ERROR_CANNOTREMOVEPOM = "error.cannotremovepom";
	public final static String ERROR_CANNOTREMOVEPOMSTATIC = "error.cannotremovepomstatic";
	public final static String ERROR_CANNOTREMOVEPOMDYNAMIC = "error.cannotremovepomdynamic";
	public final static String ERROR_CANNOTREMOVEPOMDYNAMICPARAM = "error.cannotremovepomdynamicparam";
	public final static String ERRORCANNOTREMOVEPOMSTHASREADINGS = "error.cannotremovepomsthasreadings";
	public final static String ERRORCANNOTREMOVEPOMDYNPARAMHASREADINGS = "error.cannotremovepomdynparamhasreadings";
	
	public final static String ERROR_COPYNODEINCOMPATIBLETYPES = "error.copyincompatibletypes";
	
	public final static String ERROR_MUSTFILLNAME = "error.mustfillname";
	public final static String ERROR_MUSTFILLDBURL = "error.mustfilldburl";
	public final static String ERROR_MUSTFILLDBSERVER = "error.mustfilldbserver";
	
	public final static String ERROR_MUSTFILLUSERNAME = "error.mustfillusername";
	public final static String ERROR_MUSTFILLUSEROLE = "error.mustfilluserrole";
	
	public final static String SURVEYLIST = "SurveyList";
	
	/**
	 * The string values differ from the constant names, for example DYNTRENDS holds "ictrenddin3".
	 */
	public static class Icon {
		public final static String GAUGE = "gauge";
		public final static String DYNTRENDS = "ictrenddin3";
		public final static String STATTRENDS = "ictrendsta3";
		public final static String MPM = "icmatrix3";
		public final static String WAVEFORM = "icwaveform3";
		public final static String SPECTRUM = "icspectrum3";
	}
	
	/**
	 * Each constant's id equals its ordinal, which getTrendIntervalById relies on when it indexes
	 * values() with an id.
	 */
	public static enum TrendInterval{
		LASTMONTH(0),LAST3MONTHS(1),LAST6MONTHS(2),LASTYEAR(3),ALL(4);
		
		private int id;
		
		TrendInterval(int id){
			this.id=id;
		}
		
		public int getId(){return this.id;}
		
		/**
		 * Keyed by the int id, not the constant; ids 0 to 3 map to 30, 90, 180 and 365 days, and
		 * any other id, including ALL's 4, returns -1, which getFirstDate treats as no lower
		 * bound.
		 */
		public static int getDaysById(int id){
			switch(id){
				case 0: return 30;
				case 1: return 90;
				case 2: return 180;
				case 3: return 365;
				default: return -1;
			}
		}
		
		/**
		 * Only ids above ALL's ordinal are clamped, so 9 yields ALL while 2 yields LAST6MONTHS
		 * directly.
		 */
		public static TrendInterval getTrendIntervalById(int id){
			if (id > ALL.ordinal())
				id = ALL.ordinal();
			return TrendInterval.values()[id];
		}
		
		/**
		 * Returns epoch milliseconds for the start of the interval, counted back from the current
		 * time in the default Calendar time zone; for LAST3MONTHS it subtracts 90 days from now,
		 * and for ALL the -1 from getDaysById makes it return 0.
		 */
		public long getFirstDate() {
			long firstDate = 0;

			int numDaysBefore = getDaysById( getId() );
			
			if( numDaysBefore < 0 ) {
				return firstDate;
			}

			long now = System.currentTimeMillis();
			java.util.Calendar calendar = java.util.Calendar.getInstance();

			calendar.setTime( new java.util.Date( now ) );
			// Day-based subtraction through Calendar rolls across month and year boundaries, so
			// going back 30 days from early in a month lands in the previous month.
			calendar.add( java.util.Calendar.DAY_OF_YEAR, numDaysBefore * -1 );

			firstDate = calendar.getTimeInMillis();
			return firstDate;
		}
	}
	
	/**
	 * Ids start at 1 and so differ from the ordinals, which start at 0.
	 */
	public static enum AssetItemType {
		DATAREADER(1), READABLE(2);
		
		private int id;
	    private AssetItemType(int id){
	        this.id = id;
	    }
	    
	    /**
	     * Returns the constant name, such as READABLE, not the numeric id.
	     */
	    public String toString() {
	        return name();
	    } 
	    public int getId() { return id; }
	}
	
	public static enum TypeUser{
		/**
		 * The display string is what toString returns and what getTypeByString matches against.
		 */
		CUSTOMERUSER("CustomerUser",1),CUSTOMERADMINISTRATOR("CustomerAdministrator",2),SYSTEMADMIN("SystemAdmin",3);		
  	    private String str;
  	    private int id;
  	    private TypeUser(String str, int id){
  	        this.str=str;
  	        this.id=id;
  	    }
  	    public String toString() {
  	        return str;
  	    } 
  	    public int getId() { return id; }
  	    
  	    /**
  	     * Relies on ids running 1, 2, 3 in declaration order, so role 2 gives values()[1],
  	     * CUSTOMERADMINISTRATOR; 0 or anything above 3 throws ArrayIndexOutOfBoundsException.
  	     */
  	    public static TypeUser getTypeById(int userRole){
    		return (TypeUser.values()[userRole - 1]);
    	}
  	    
  	    /**
  	     * Exact, case-sensitive match on the display strings; an unknown string returns null,
  	     * while a null argument makes the string switch throw NullPointerException.
  	     */
  	    public static TypeUser getTypeByString(String userRole){
			switch ( userRole ) {
				case "CustomerUser":
					return CUSTOMERUSER;
				case "CustomerAdministrator":
					return CUSTOMERADMINISTRATOR;
				case "SystemAdmin":
					return SYSTEMADMIN;
			}
  	    	return null;
  	    }
	    
	}
	
	public static enum TypeTreeNode{		
		/**
		 * Ids run 1 to 10 in declaration order and toString gives the camel-case label, the two
		 * forms the lookup methods accept.
		 */
		PLANT ("Plant",1), LOCATION ("Location",2), ASSETREADABLE ("AssetReadable",3), POINTOFMEASURE ("PointOfMeasure",4), DYNPOINTOFMEASURE ("DynPointOfMeasure",5), PARAMDYNPOINTOFMEASURE ("ParamDynPointOfMeasure",6),STATICPOINTOFMEASURE ("StaticPointOfMeasure",7), SURVEY ("Survey",8), READINGPOINTOFMEASUREDYNPARAM ("ReadingPointOfMeasureDynParam",9),READINGASSET ("ReadingAsset",10);		
  	    private String str;
  	    private int id;
  	    private TypeTreeNode(String str, int id){
  	        this.str=str;
  	        this.id=id;
  	    }
  	    public String toString() {
  	        return str;
  	    } 
  	    public int getId() { return id; }
  	    
  	    /**
  	     * Switches on the id rather than indexing values(), so an id outside 1 to 10 returns null
  	     * instead of throwing; 4 gives POINTOFMEASURE.
  	     */
  	    public static TypeTreeNode getTypeById(int idType){
  	    	TypeTreeNode type = null;
  	    	switch (idType){
  	    		case 1:
  	    			type = PLANT;
  	    			break;
  	    		case 2:
  	    			type = LOCATION;
  	    			break;
  	    		case 3:
  	    			type =  ASSETREADABLE;
  	    			break;
  	    		case 4:
  	    			type =  POINTOFMEASURE;
  	    			break;
  	    		case 5:
  	    			type =  DYNPOINTOFMEASURE;
  	    			break;
  	    		case 6:
  	    			type =  PARAMDYNPOINTOFMEASURE;
  	    			break;
  	    		case 7:
  	    			type =  STATICPOINTOFMEASURE;
  	    			break;
  	    		case 8:
  	    			type =  SURVEY;
  	    			break;
  	    		case 9:
  	    			type =  READINGPOINTOFMEASUREDYNPARAM;
  	    			break;
  	    		case 10:
  	    			type =  READINGASSET;
  	    			break;
  	    	}
  	    	return type;
  	    }
  	    
  	    /**
  	     * Compares against each constant's toString label in turn, case-sensitively; no match
  	     * returns null, and a null argument throws NullPointerException at the first equals call.
  	     */
  	    public static TypeTreeNode getTypeByStr(String strType){
	    	if (strType.equals(TypeTreeNode.PLANT.toString()))
	    		return TypeTreeNode.PLANT; 
	    	else if (strType.equals(TypeTreeNode.LOCATION.toString()))
	    		return TypeTreeNode.LOCATION; 
	    	else if (strType.equals(TypeTreeNode.ASSETREADABLE.toString()))
	    		return TypeTreeNode.ASSETREADABLE; 
	    	else if (strType.equals(TypeTreeNode.POINTOFMEASURE.toString()))
	    		return TypeTreeNode.POINTOFMEASURE; 
	    	else if (strType.equals(TypeTreeNode.DYNPOINTOFMEASURE.toString()))
	    		return TypeTreeNode.DYNPOINTOFMEASURE; 
	    	else if (strType.equals(TypeTreeNode.PARAMDYNPOINTOFMEASURE.toString()))
	    		return TypeTreeNode.PARAMDYNPOINTOFMEASURE; 
	    	else if (strType.equals(TypeTreeNode.STATICPOINTOFMEASURE.toString()))
	    		return TypeTreeNode.STATICPOINTOFMEASURE; 
	    	else if (strType.equals(TypeTreeNode.SURVEY.toString()))
	    		return TypeTreeNode.SURVEY; 
	    	else if (strType.equals(TypeTreeNode.READINGPOINTOFMEASUREDYNPARAM.toString()))
	    		return TypeTreeNode.READINGPOINTOFMEASUREDYNPARAM; 
	    	else if (strType.equals(TypeTreeNode.READINGASSET.toString()))
	    		return TypeTreeNode.READINGASSET; 
	    	return null;
  	    }
	    
	}
	
	/**
	 * Ids 1 to 5 follow declaration order, which getTypeById depends on.
	 */
	public static enum TypeWidget{
		WAVEFORM(1), SPECTRUM(2), MPM(3), TREND(4), ALARM(5);
		
		private int id;
	    private TypeWidget(int id){
	        this.id = id;
	    }
	    public String toString() {
	        return name();
	    } 
	    public int getId() { return id; }
	    
	    /**
	     * Indexes values() with the id minus one, so 4 gives TREND, and an id outside 1 to 5
	     * throws ArrayIndexOutOfBoundsException instead of returning null.
	     */
	    public static TypeWidget getTypeById(int widget){
    		return (TypeWidget.values()[widget - 1]);
    	}
	}
	
	public static enum TypeWindowFreq{
		HANNING(1);
		
		private int id;
	    private TypeWindowFreq(int id){
	        this.id = id;
	    }
	    public String toString() {
	        return name();
	    } 
	    public int getId() { return id; }
	}
	
	/**
	 * Plain int codes numbered 0 to 7 in declaration order.
	 */
	public static class TypeCalcConstants340{
		public static final int NONE = 0;
		public static final int SAMPLERATE = 1;
		public static final int SENSIVITY = 2;
		public static final int VOLUME = 3;
		public static final int RECORDTIME = 4;
		public static final int MIXER = 5;
		public static final int FILTER = 6;
		public static final int EMISSIVITY = 7;
	}
	
	/**
	 * Values contain spaces and mixed case, for example "Max RMS", so an equals check must use the
	 * exact text.
	 */
	public static class ParamName{
		public static final String RMS = "RMS";
		public static final String PEAK = "Peak";
		public static final String MAXRMS = "Max RMS";
		public static final String SENSIVITY = "Sensivity";
		public static final String FILTER = "Filter";
		public static final String RESONANT = "Resonant";
		public static final String SAMPLERATE = "Samplerate";
		public static final String RMSVELOCITY = "RMS Velocity";
		public static final String RMSACC = "RMS acc";
		public static final String PEAKACC = "Peak acc";
		public static final String CRESTFACTOR = "Crest Factor";
		public static final String CALIBRATION = "Calibration";
		public static final String VOLUME = "Volume";
		public static final String RMSOVERALL = "RMS Overall";
		public static final String RATE = "Rate";
		public static final String TRACE = "Trace";
		public static final String COUNT = "Count";
		public static final String GAIN = "Gain";
	}
	
	/**
	 * Every id here is negative, -1 through -11, so none can equal a positive id.
	 */
	public static class DefaultWorkspaceID{
		public static final int PLANTWS = -1;
		public static final int LOCATIONWS = -2;
		public static final int ARDYNTRENDSWS = -3;
		public static final int ARSTATTRENDSWS = -4;
		public static final int ARMPMWS = -5;
		public static final int POMDYNTRENDSWS = -6;
		public static final int POMSTATTRENDSWS = -7;
		public static final int DYNPOMWFSPWS = -8;
		public static final int DYNPOMTRENDSWS = -9;
		public static final int STATPOMTRENDWS = -10;
		public static final int PARAMDYNPOMTRENDWS = -11;
	}
	
	public static class DEFAULTMEASUREMENTCT{
		public static final int MAGVOLTAGEMEASUREMENT = 19;
		public static final int UNITMICROVOLT = 65;
		public static final int TYPEDETECTION = 1;
	}
	
	
}
