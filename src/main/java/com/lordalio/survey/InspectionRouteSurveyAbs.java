/*
 * Holds one survey run of an inspection route, with its planned, start and end times and two sets
 * of integer asset ids. The object can be placed in a tree and sorted by start time. Subclasses
 * supply how a survey is rendered as JSON, deleted, and filled from another survey. The id sets
 * start empty, and callers either add to them through the getters or replace them through the
 * setters.
 */
package com.lordalio.survey;

import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.basic.TreeNode;
import com.lordalio.sysitems.utils.Constants;
import com.lordalio.sysitems.utils.Utils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public abstract class InspectionRouteSurveyAbs extends BaseSysItem implements Serializable,
		Comparable<InspectionRouteSurveyAbs>, TreeNode {

	private static final long serialVersionUID = 5858509821630812250L;

	protected int id;
	protected int inspectionRoute;
	/**
	 * Time values are longs, shown in toString both raw and through sdfDate.
	 */
	protected long plannedDate;
	protected long surveyStartDate;
	protected long surveyEndDate;
	protected String name;
	/**
	 * Both id sets start as empty HashSets in the constructor, so they are non-null unless a
	 * setter later stores null.
	 */
	protected Set<Integer> irAssetReadableIdList;
	protected Set<Integer> readingAssetIdList;
	protected String tagId;

	public InspectionRouteSurveyAbs(int customerId, int id, int inspectionRoute, long plannedDate,
			long surveyStartDate, long surveyEndDate, String name, String tagId) {

		super(customerId);
		this.id = id;
		this.inspectionRoute = inspectionRoute;
		this.plannedDate = plannedDate;
		this.surveyStartDate = surveyStartDate;
		this.surveyEndDate = surveyEndDate;
		this.name = name;
		this.irAssetReadableIdList = new HashSet<Integer>();
		this.readingAssetIdList = new HashSet<Integer>();
		this.tagId = tagId;
	}

	/**
	 * Orders surveys by ascending start time, and a null argument sorts before this survey. For
	 * example, a start of 1000 against 2000 gives -1. Two surveys with the same start time compare
	 * as 0 even when their ids differ, so a sorted set keeps only one of them.
	 */
	public int compareTo(InspectionRouteSurveyAbs o) {
		if (o == null) {
			return 1;
		}

		if (getSurveyStartDate() == o.getSurveyStartDate()) {
			return 0;
		}

		// Uses comparisons rather than subtracting the two longs, so large time differences cannot
		// overflow into the wrong sign.
		return (getSurveyStartDate() > o.getSurveyStartDate()) ? 1 : -1;
	}

	public int getInspectionRoute() {
		return inspectionRoute;
	}

	public void setInspectionRoute(int inspectionRoute) {
		this.inspectionRoute = inspectionRoute;
	}

	public long getPlannedDate() {
		return plannedDate;
	}

	public void setPlannedDate(long plannedDate) {
		this.plannedDate = plannedDate;
	}

	public long getSurveyStartDate() {
		return surveyStartDate;
	}

	public void setSurveyStartDate(long surveyStartdate) {
		this.surveyStartDate = surveyStartdate;
	}

	public long getSurveyEndDate() {
		return surveyEndDate;
	}

	public void setSurveyEndDate(long surveyEnddate) {
		this.surveyEndDate = surveyEnddate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the live set, so callers can add ids to it directly.
	 */
	public Set<Integer> getReadingAssetIdList() {
		return readingAssetIdList;
	}

	/**
	 * Replaces the set reference outright; the old set is not copied or merged into the new one.
	 */
	public void setReadingAssetIdList(Set<Integer> readingAssetIdList) {
		this.readingAssetIdList = readingAssetIdList;
	}

	public Set<Integer> getIrAssetReadableIdList() {
		return irAssetReadableIdList;
	}

	public void setIrAssetReadableIdList(Set<Integer> irAssetReadableIdList) {
		this.irAssetReadableIdList = irAssetReadableIdList;
	}

	public int getId() {
		return id;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(" id: " + id);
		sb.append(" inspectionRoute: " + inspectionRoute);
		// Unlike the reading classes, there is no zero check here, so every time value is passed
		// to sdfDate whatever it holds.
		sb.append(" plannedDate: " + plannedDate + "-" + sdfDate.format(plannedDate));
		sb.append(" surveyStartDate: " + surveyStartDate + "-" + sdfDate.format(surveyStartDate));
		sb.append(" surveyEndDate: " + surveyEndDate + "-" + sdfDate.format(surveyEndDate));
		sb.append(" name: " + name);
		sb.append(" irAssetReadableIdList: " + Utils.integerSetToString(this.irAssetReadableIdList));
		sb.append(" readingAssetIdList: " + Utils.integerSetToString(this.readingAssetIdList));
		sb.append(" tagId: " + tagId);

		return sb.toString();
	}

	public abstract Object toJson();

	public abstract void delete();

	/**
	 * Subclasses define which fields are taken from source.
	 */
	public abstract void copyInfo(InspectionRouteSurveyAbs source);

	/**
	 * Every survey reports itself as a SURVEY node to tree code.
	 */
	public Constants.TypeTreeNode getTypeTreeNode() {
		return Constants.TypeTreeNode.SURVEY;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

}
