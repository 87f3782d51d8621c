/*
 * Abstract base for a per-customer asset class record, holding a required name, a category id, a
 * code, eight sets of attribute ids split by value kind, and a set of related asset type ids. The
 * constructors check the name first, then store the other fields, then create every set empty, so
 * the add methods work right after construction. Subclasses supply the JSON form, copying and
 * deletion. isDeleteable refuses while any asset type id remains and otherwise defers to
 * BaseSysItem. toString flattens every field and set into one line.
 */
package com.lordalio.sysitems.asset;

import com.lordalio.exception.InvalidArgumentException;
import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.utils.Utils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public abstract class AssetClassAbs extends BaseSysItem implements Serializable {
	
	private static final long serialVersionUID = 2452711198855858279L;
	
    /**
     * Message keys passed as the second argument of InvalidArgumentException: setName uses the
     * first, isDeleteable the second.
     */
    private final static String ERR_NAME_REQUIRED = "error.item.assetclass.required.name"; 
    private final static String ERR_NOT_EMPTY = "error.item.assetclass.not.empty";
    
	public final static String OBJ_NAME = "assetClass"; 

	protected int id;
	protected String name;
	protected int assetCategoryId;
	protected String assetClassCode;
	
	/**
	 * Each attribute set holds ids only, one set per value kind. Being HashSets, they keep one
	 * entry when the same id is added twice. A setter can store any Set reference, including null,
	 * after which the matching add method throws NullPointerException.
	 */
	protected Set<Integer> bearingAttrIdList;
	protected Set<Integer> booleanAttrIdList;
	protected Set<Integer> doubleAttrIdList;
	protected Set<Integer> floatAttrIdList;
	protected Set<Integer> intAttrIdList; 
	protected Set<Integer> opcAttrIdList; 
	protected Set<Integer> periodicityAttrIdList; 
	protected Set<Integer> textAttrIdList; 
	protected Set<Integer> assetTypesIdList;

    /**
     * setName runs first, so a null or zero-length name throws before any set is created. The
     * category id and code are stored unchecked, and a null code is kept as is. On success all
     * nine sets start empty and id stays 0.
     */
    public AssetClassAbs(int customerId, String name, int idAssetCategory, String assetClassCode) throws InvalidArgumentException {
        super(customerId);
        
	    setName(name);
	    setAssetCategoryId(idAssetCategory);
	    setAssetClassCode(assetClassCode);
	    initAttrLists();
	    initAssetTypeIdList();
    }

    /**
     * Name validation and set creation happen in the delegated constructor; only then is id
     * overwritten with the given value.
     */
    public AssetClassAbs(int customerId, int id, String name, int assetCategoryId, String assetClassCode) throws InvalidArgumentException {
    	this(customerId, name, assetCategoryId, assetClassCode);
	    this.id = id;
    }
    
    /**
     * Can be called again later: it replaces the type id set with a new empty one, dropping
     * earlier ids, which lets isDeleteable get past its own check.
     */
    public void initAssetTypeIdList() {
    	this.assetTypesIdList = new HashSet<Integer>();
    }
    
    /**
     * Called only from the constructor. Each public init method it uses can also be called later
     * to clear one set by replacing it.
     */
    private void initAttrLists() {
	    initBearingAttrList();
    	initBooleanAttrList();
    	initDoubleAttrList();
	    initFloatAttrList();
	    initIntAttrList();
	    initOpcAttrList();
	    initPeriodicityAttrList();
	    initTextAttrList();
    }
    
    public void initTextAttrList() {this.textAttrIdList = new HashSet<Integer>();}
    
    public void initPeriodicityAttrList() {this.periodicityAttrIdList = new HashSet<Integer>();}

    public void initOpcAttrList() {this.opcAttrIdList = new HashSet<Integer>();}

    public void initIntAttrList() {this.intAttrIdList = new HashSet<Integer>();}

    public void initFloatAttrList() {this.floatAttrIdList = new HashSet<Integer>();}

    public void initDoubleAttrList() {this.doubleAttrIdList = new HashSet<Integer>();}

	public void initBearingAttrList() {this.bearingAttrIdList = new HashSet<Integer>();}

	public void initBooleanAttrList() {this.booleanAttrIdList = new HashSet<Integer>();}
	
	public abstract Object toJson();
	
    /**
     * The int is autoboxed into the set, so adding an id already present changes nothing.
     */
    public void addBearingAttrId(int item) {this.bearingAttrIdList.add(item);}
    
    public void addBooleanAttrId(int item) {this.booleanAttrIdList.add(item);}
    
    public void addDoubleAttrId(int item) {this.doubleAttrIdList.add(item);}

    public void addFloatAttrId(int item) {this.floatAttrIdList.add(item);}

    public void addIntAttrId(int item) {this.intAttrIdList.add(item);}
    
    public void addOpcAttrId(int item) {this.opcAttrIdList.add(item);}

    public void addPeriodicityAttrId(int item) {this.periodicityAttrIdList.add(item);}

    public void addTextAttrId(int item) {this.textAttrIdList.add(item);}
  
    public abstract void copyInfo(AssetClassAbs item);
    public abstract void delete();
    
    public int getId() {return this.id;}
    public void setId(int id) {this.id = id;}
    
    public String getName() {return this.name;}
    /**
     * Only null and isEmpty are checked, so a name of spaces passes. When it throws, the previous
     * name is kept.
     */
    public void setName(String name) throws InvalidArgumentException {
        if (name == null || name.isEmpty()) {
            throw new InvalidArgumentException("Name is required", ERR_NAME_REQUIRED);
        } else {
        	this.name = name;
        }
    }
    
    public int getAssetCategoryId() {return this.assetCategoryId;}
    public void setAssetCategoryId(int assetCategoryId) {this.assetCategoryId = assetCategoryId;}

    public void addAssetTypeId(int id) {this.assetTypesIdList.add(id);}
    /**
     * Autoboxes the id and calls Set.remove, so removing an id that is absent does nothing.
     */
    public void removeAssetTypeId(int id) {this.assetTypesIdList.remove(id);}
    
    public String getAssetClassCode() {return this.assetClassCode;}
    public void setAssetClassCode(String assetClassCode) {this.assetClassCode = assetClassCode;}

    /**
     * Getters hand out the live set, so a caller's edits change this object; setters store the
     * given reference rather than copying its contents.
     */
    public Set<Integer> getBearingAttrIdList() {return this.bearingAttrIdList;}
    public void setBearingAttrIdList(Set<Integer> bearingAttrIdList) {this.bearingAttrIdList = bearingAttrIdList;}

    public Set<Integer> getBooleanAttrIdList() {return this.booleanAttrIdList;}
    public void setBooleanAttrIdList(Set<Integer> booleanAttrIdList) {this.booleanAttrIdList = booleanAttrIdList;}

    public Set<Integer> getDoubleAttrIdList() {return this.doubleAttrIdList;}
    public void setDoubleAttrIdList(Set<Integer> doubleAttrIdList) {this.doubleAttrIdList = doubleAttrIdList;}

    public Set<Integer> getFloatAttrIdList() {return this.floatAttrIdList;}
    public void setFloatAttrIdList(Set<Integer> floatAttrIdList) {this.floatAttrIdList = floatAttrIdList;}

    public Set<Integer> getIntAttrIdList() {return this.intAttrIdList;}
    public void setIntAttrIdList(Set<Integer> intAttrIdList) {this.intAttrIdList = intAttrIdList;}

    public Set<Integer> getOpcAttrIdList() {return this.opcAttrIdList;}
    public void setOpcAttrIdList(Set<Integer> opcAttrIdList) {this.opcAttrIdList = opcAttrIdList;}

    public Set<Integer> getPeriodicityAttrIdList() {return this.periodicityAttrIdList;}
    public void setPeriodicityAttrIdList(Set<Integer> periodicityAttrIdList) {this.periodicityAttrIdList = periodicityAttrIdList;}

    public Set<Integer> getTextAttrIdList() {return this.textAttrIdList;}
    public void setTextAttrIdList(Set<Integer> textAttrIdList) {this.textAttrIdList = textAttrIdList;}

    public Set<Integer> getAssetTypesIdList() {return this.assetTypesIdList;}
    public void setAssetTypesIdList(Set<Integer> assetTypesIdList) {this.assetTypesIdList = assetTypesIdList;}

    @Override
    public boolean isDeleteable() throws InvalidArgumentException {
    	if (!this.assetTypesIdList.isEmpty()) {
    		throw new InvalidArgumentException("This class has related types", ERR_NOT_EMPTY);
    	}
    	return super.isDeleteable();
    }
    
    @Override
    public String toString() {
        // Each field is appended after a space-led label, and every set is rendered through
        // Utils.integerSetToString. A null set is passed to that helper as is.
        return new StringBuilder()
        		.append(" id: ").append(this.id)
        		.append(" name: ").append(this.name)
        		.append(" assetCategoryId: ").append(this.assetCategoryId)
        		.append(" assetClassCode: ").append(this.assetClassCode)
        		.append(" assetTypesIdList: ").append(Utils.integerSetToString(this.assetTypesIdList))
        		.append(" bearingAttrIdList: ").append(Utils.integerSetToString(this.bearingAttrIdList))
        		.append(" booleanAttrIdList: ").append(Utils.integerSetToString(this.booleanAttrIdList))
        		.append(" doubleAttrIdList: ").append(Utils.integerSetToString(this.doubleAttrIdList))
        		.append(" floatAttrIdList: ").append(Utils.integerSetToString(this.floatAttrIdList))
        		.append(" intAttrIdList: ").append(Utils.integerSetToString(this.intAttrIdList))
        		.append(" opcAttrIdList: ").append(Utils.integerSetToString(this.opcAttrIdList))
        		.append(" periodicityAttrIdList: ").append(Utils.integerSetToString(this.periodicityAttrIdList))
        		.append(" textAttrIdList: ").append(Utils.integerSetToString(this.textAttrIdList))
        		.toString();
    }
}
