/*
 * Keeps the state of a link between a survey and an asset readable, with setters for every field
 * except id and customer. Callers change the object and then pass it to a writer such as
 * updateSurveyAssetReadable. Subclasses provide toJson, and ordering goes by sortOrder alone
 * through the SortableItem contract.
 */
package com.lordalio.survey;

import com.lordalio.sysitems.basic.BaseSysItem;
import com.lordalio.sysitems.basic.SortableItem;

import java.io.Serializable;

/**
 * Links one readable asset to one inspection route survey, ordered by sortOrder. The created and
 * updated fields are boxed and may be null.
 */
public abstract class InspectionRouteSurveyAssetReadableAbs extends BaseSysItem implements Serializable,
		SortableItem {

	private static final long serialVersionUID = 4076355211848816068L;

	protected int id;
	/**
	 * Holds the id of the owning survey, not an object reference.
	 */
	protected int inspectionRouteSurvey;
	/**
	 * Holds the id of the linked asset readable.
	 */
	protected int assetReadableId;
	protected String comments;
	protected int sortOrder;
	protected boolean active;
	protected Integer createdBy;
	protected Long createdDate;
	protected Integer updatedBy;
	protected Long updatedDate;

	public InspectionRouteSurveyAssetReadableAbs(int customerId, int id, int inspectionRouteSurvey,
			int assetReadableId, String comments, int sortOrder, boolean active, Integer createdBy,
			Long createdDate, Integer updatedBy, Long updatedDate) {

		super(customerId);
		this.id = id;
		this.inspectionRouteSurvey = inspectionRouteSurvey;
		this.assetReadableId = assetReadableId;
		this.comments = comments;
		this.sortOrder = sortOrder;
		this.active = active;
		this.createdBy = createdBy;
		this.createdDate = createdDate;
		this.updatedBy = updatedBy;
		this.updatedDate = updatedDate;
	}

	/**
	 * A null argument sorts first. Equal sortOrder gives 0 whatever the id.
	 */
	@Override
	public int compareTo(SortableItem o) {
		// Returning 1 makes this item greater than null, which places a null ahead of every item.
		if (o == null) {
			return 1;
		}
		// Two different links with the same sortOrder compare equal, so a sorted set or map keyed
		// by this order would keep only one of them.
		if (this.getSortOrder() == o.getSortOrder()) {
			return 0;
		}
		// Comparing explicitly rather than subtracting cannot overflow. For example, sortOrder 3
		// against 7 gives -1.
		return this.getSortOrder() > o.getSortOrder() ? 1 : -1;
	}

	public int getId() {
		return id;
	}

	public int getInspectionRouteSurvey() {
		return inspectionRouteSurvey;
	}

	public void setInspectionRouteSurvey(int inspectionRouteSurvey) {
		this.inspectionRouteSurvey = inspectionRouteSurvey;
	}

	public int getAssetReadableId() {
		return assetReadableId;
	}

	public void setAssetReadableId(int assetReadableId) {
		this.assetReadableId = assetReadableId;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	@Override
	public int getSortOrder() {
		return sortOrder;
	}

	@Override
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Integer getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(Integer createdBy) {
		this.createdBy = createdBy;
	}

	public Long getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Long createdDate) {
		this.createdDate = createdDate;
	}

	public Integer getUpdatedBy() {
		return updatedBy;
	}

	public void setUpdatedBy(Integer updatedBy) {
		this.updatedBy = updatedBy;
	}

	public Long getUpdatedDate() {
		return updatedDate;
	}

	public void setUpdatedDate(Long updatedDate) {
		this.updatedDate = updatedDate;
	}

	/**
	 * Lists every field after a leading space; audit fields that were never set print as null.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(" id: " + id);
		sb.append(" inspectionRouteSurvey: " + inspectionRouteSurvey);
		sb.append(" assetReadableId: " + assetReadableId);
		sb.append(" comments: " + comments);
		sb.append(" sortOrder: " + sortOrder);
		sb.append(" active: " + active);
		sb.append(" createdBy: " + createdBy);
		sb.append(" createdDate: " + createdDate);
		sb.append(" updatedBy: " + updatedBy);
		sb.append(" updatedDate: " + updatedDate);

		return sb.toString();
	}

	public abstract Object toJson();

}
