/*
 * Holds the fields every alarm definition shares and leaves evaluation and JSON output to the
 * subclasses, which turn a measured value into a TypeAlarmState through eval. After construction
 * only useEnd and priority can change, so a definition is closed or reprioritised in place rather
 * than rebuilt. compareTo sorts definitions by their validity period so the open one comes last,
 * and AlarmDefPriorityComparator provides the priority order when that is needed instead.
 */
package com.lordalio.alarms;

import com.lordalio.alarms.AlarmNoticeAbs.TypeAlarmState;
import com.lordalio.sysitems.basic.BaseSysItem;

import java.io.Serializable;

/**
 * Base of every alarm definition: name, validity period (useStart to useEnd, both may be null),
 * priority, definition type and the audit fields. The natural order puts the current definition,
 * the one with no useEnd, last.
 */
public abstract class AlarmDef extends BaseSysItem implements Serializable, Comparable<AlarmDef> {

	/**
	 * The kind of a definition; the constructor sets it once and no setter exists, so it never
	 * changes afterwards.
	 */
	public enum TypeAlarmDefinition {
		SAFE,
		RELATIVE,
		ABSOLUTE
	}

	private static final long serialVersionUID = 2318404372046571890L;

	protected int id;
	protected TypeAlarmDefinition typeAlarmDefinition;
	protected String name;
	/**
	 * Epoch milliseconds, or null for no start; compareTo reads a null start as 0.
	 */
	protected Long useStart;
	/**
	 * Null while the definition is still open; setUseEnd is the only way to close it after
	 * construction.
	 */
	protected Long useEnd;
	protected int priority;
	protected boolean active;
	protected Integer createdBy;
	protected Long createdDate;
	protected Integer updatedBy;
	protected Long updatedDate;

	public AlarmDef(int customerId, int id, TypeAlarmDefinition typeAlarmDefinition, String name, Long useStart,
			Long useEnd, int priority, boolean active, Integer createdBy, Long createdDate, Integer updatedBy,
			Long updatedDate) {
		super(customerId);
		this.id = id;
		this.typeAlarmDefinition = typeAlarmDefinition;
		this.name = name;
		this.useStart = useStart;
		this.useEnd = useEnd;
		this.priority = priority;
		this.active = active;
		this.createdBy = createdBy;
		this.createdDate = createdDate;
		this.updatedBy = updatedBy;
		this.updatedDate = updatedDate;
	}

	public int getId() {
		return id;
	}

	public TypeAlarmDefinition getTypeAlarmDefinition() {
		return typeAlarmDefinition;
	}

	public String getName() {
		return name;
	}

	public Long getUseStart() {
		return useStart;
	}

	public Long getUseEnd() {
		return useEnd;
	}

	/**
	 * A non-null value moves this definition ahead of an open one with the same start in compareTo
	 * order, and null reopens it.
	 */
	public void setUseEnd(Long useEnd) {
		this.useEnd = useEnd;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * State of the value against this definition.
	 */
	public abstract TypeAlarmState eval(double value);

	public abstract Object toJson();

	/**
	 * Orders by useStart (a null start first), then puts a definition with no useEnd after one
	 * that has it, then by id. So the last element of a sorted list is the current definition
	 * when its useEnd is null.
	 */
	@Override
	public int compareTo(AlarmDef o) {
		// Because a null start counts as 0, a definition with no start and one starting at epoch 0
		// compare equal here, and the useEnd and id checks below decide between them.
		long startThis = this.useStart == null ? 0 : this.useStart;
		long startOther = o.useStart == null ? 0 : o.useStart;
		int ret = Long.compare(startThis, startOther);
		if (ret != 0) {
			return ret;
		}
		// Same start: the open definition (null useEnd) is the greater one. For example, A (start
		// 100, end 200) against B (start 100, end null) gives A.compareTo(B) = -1, so B sorts
		// after A.
		if (this.useEnd == null && o.useEnd != null) {
			return 1;
		}
		if (this.useEnd != null && o.useEnd == null) {
			return -1;
		}
		// Both are open or both are closed, so the id breaks the tie and two different ids never
		// compare equal; the actual useEnd values are never compared.
		return Integer.compare(this.id, o.id);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(" id: ").append(this.id);
		sb.append(" typeAlarmDefinition: ").append(this.typeAlarmDefinition);
		sb.append(" name: ").append(this.name);
		sb.append(" useStart: ").append(this.useStart);
		sb.append(" useEnd: ").append(this.useEnd);
		sb.append(" priority: ").append(this.priority);
		sb.append(" active: ").append(this.active);
		sb.append(" createdBy: ").append(this.createdBy);
		sb.append(" createdDate: ").append(this.createdDate);
		sb.append(" updatedBy: ").append(this.updatedBy);
		sb.append(" updatedDate: ").append(this.updatedDate);
		return sb.toString();
	}

}
