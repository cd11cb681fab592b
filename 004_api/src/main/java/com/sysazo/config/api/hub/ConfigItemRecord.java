/*
 * Holds one serializable node record whose @TableField fields map to storage columns, with hints
 * for blob columns and columns of length 1000. Identity rests on itemId: equals and hashCode
 * compare itemIds when they are set and fall back to object identity otherwise. setItemId keeps
 * the previous id in unchangedItemId so a renamed record can still be traced until
 * resetUnchangedItemId runs. toKey and constructUniqueId join repositoryId and itemId so that
 * records from different repositories are told apart.
 */
package com.sysazo.config.api.hub;

import com.sysazo.config.utils.tableinfo.TableField;
import com.sysazo.config.utils.tableinfo.TableFieldBlob;
import com.sysazo.config.utils.tableinfo.TableFieldLength;

import java.io.Serializable;

/**
 * Every node is ConfigItemRecord
 */
public class ConfigItemRecord implements Serializable {

	@TableField
	private long id;
	@TableField
	private ConfigItemRecordType type;
	@TableField
	private String itemId;
	@TableField
	private String originalItemId;
	@TableField
	private String name;
	@TableField
	private String subType;
	@TableField @TableFieldBlob
	private String value;
	@TableField @TableFieldBlob
	private String additionalInfoLong;
	@TableField @TableFieldLength(1000)
	private String additionalInfo1;
	@TableField @TableFieldLength(1000)
	private String additionalInfo2;
	@TableField @TableFieldLength(1000)
	private String additionalInfo3;
	@TableField @TableFieldLength(1000)
	private String additionalInfo4;
	@TableField @TableFieldLength(1000)
	private String additionalInfo5;
	@TableField @TableFieldLength(1000)
	private String additionalInfo6;
	@TableField
	private String parent;
	@TableField
	private String environment;
	@TableField
	private String author;
	@TableField
	private String date;
	@TableField
	private boolean hasContent;
	@TableField
	private boolean sendNotification;
	@TableField
	private boolean broken;
	@TableField
	private String repositoryId;
	@TableField
	private String hash;
	@TableField
	private String copiedItemId;
	private String unchangedItemId;

	public ConfigItemRecord() {
	}

	public ConfigItemRecord(ConfigItemRecordType type) {
		this.type = type;
	}

	public ConfigItemRecord(ConfigItemRecordType type, String id) {
		this.type = type;
		itemId = id;
	}

	public ConfigItemRecord(String itemId, String name, ConfigItemRecordType type, String parent,
			boolean hasContent) {
		this.itemId = itemId;
		this.parent = parent;
		this.name = name;
		this.type = type;
		this.hasContent = hasContent;
	}

	public ConfigItemRecord(String itemId, String name, ConfigItemRecordType type, String parent,
			boolean hasContent, String repositoryId) {
		this.itemId = itemId;
		this.parent = parent;
		this.name = name;
		this.type = type;
		this.hasContent = hasContent;
		this.repositoryId = repositoryId;
	}

	public boolean isLinked() {
		// Null and the empty string both count as not linked.
		return originalItemId != null && !originalItemId.equals("");
	}

	/**
	 * Builds a new ConfigItemLink from originalItemId on each call and asks it; the record keeps
	 * no parsed link.
	 */
	public boolean isExternal() {
		return getOriginalItemIdAsObject().isExternal();
	}

	public ConfigItemLink getOriginalItemIdAsObject() {
		return new ConfigItemLink(originalItemId);
	}

	/**
	 * Only one step back is kept: after ids "a", then "b", then "c", this returns "b". After
	 * resetUnchangedItemId it returns the current "c".
	 */
	public String getUnchangedItemId() {
		if (unchangedItemId != null) {
			return unchangedItemId;
		}
		return itemId;
	}

	public void resetUnchangedItemId() {
		unchangedItemId = null;
	}

	/**
	 * An id counts as a real item id only when it is non-empty and not parsable as an int. So "12"
	 * gives false and "abc" gives true. "99999999999" also gives true, because it is beyond the
	 * int range and parseInt fails.
	 */
	public boolean hasItemId() {
		if (itemId != null && !itemId.isEmpty()) {
			try {
				Integer.parseInt(itemId);
				return false;
			} catch (NumberFormatException e) {
				return true;
			}
		} else {
			return false;
		}

	}

	public ConfigItemRecordType getType() {
		return type;
	}

	public void setType(ConfigItemRecordType type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getItemId() {
		return itemId;
	}

	public String constructUniqueId() {
		return repositoryId + "#" + itemId;
	}

	public void setItemId(String itemId) {
		// Only a non-empty previous id is remembered, so the first assignment on a new record
		// leaves unchangedItemId null.
		if (this.itemId != null && !this.itemId.isEmpty()) {
			unchangedItemId = this.itemId;
		}
		this.itemId = itemId;
	}

	public String getParent() {
		// Replaces null with "" and stores it, so this getter never returns null and the read
		// itself changes the record.
		if (parent == null) {
			parent = "";
		}
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public boolean hasContent() {
		// ARCHITECTURE and RELEASE always report content whatever the stored flag says; a null
		// type reports none.
		if (type == null) {
			return false;
		}
		switch (type) {
			case ARCHITECTURE:
			case RELEASE:
				return true;
			default:
				return hasContent;
		}
	}

	public void setHasContent(boolean hasContent) {
		this.hasContent = hasContent;
	}

	public boolean isBroken() {
		return broken;
	}

	public void setBroken(boolean broken) {
		this.broken = broken;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * Copies every field except id, hash and copiedItemId, which stay at 0 and null in the clone.
	 */
	public ConfigItemRecord cloneRecord() {
		ConfigItemRecord record = new ConfigItemRecord();
		record.type = type;
		record.subType = subType;
		record.broken = broken;
		record.hasContent = hasContent;
		record.itemId = itemId;
		record.originalItemId = originalItemId;
		record.parent = parent;
		record.name = name;
		record.value = value;
		record.additionalInfo1 = additionalInfo1;
		record.additionalInfo2 = additionalInfo2;
		record.additionalInfo3 = additionalInfo3;
		record.additionalInfo4 = additionalInfo4;
		record.additionalInfo5 = additionalInfo5;
		record.additionalInfo6 = additionalInfo6;
		record.additionalInfoLong = additionalInfoLong;
		record.repositoryId = repositoryId;
		record.author = author;
		record.date = date;
		record.unchangedItemId = unchangedItemId;
		record.sendNotification = sendNotification;
		record.environment = environment;
		return record;
	}


	public String getAdditionalInfo1() {
		return additionalInfo1;
	}

	public void setAdditionalInfo1(String additionalInfo1) {
		this.additionalInfo1 = additionalInfo1;
	}

	public String getAdditionalInfo2() {
		return additionalInfo2;
	}

	public void setAdditionalInfo2(String additionalInfo2) {
		this.additionalInfo2 = additionalInfo2;
	}

	public String getAdditionalInfo3() {
		return additionalInfo3;
	}

	public void setAdditionalInfo3(String additionalInfo3) {
		this.additionalInfo3 = additionalInfo3;
	}

	public String getAdditionalInfo4() {
		return additionalInfo4;
	}

	public void setAdditionalInfo4(String additionalInfo4) {
		this.additionalInfo4 = additionalInfo4;
	}

	public String getAdditionalInfo5() {
		return additionalInfo5;
	}

	public void setAdditionalInfo5(String additionalInfo5) {
		this.additionalInfo5 = additionalInfo5;
	}

	public String getAdditionalInfo6() {
		return additionalInfo6;
	}

	public void setAdditionalInfo6(String additionalInfo6) {
		this.additionalInfo6 = additionalInfo6;
	}

	public String getAdditionalInfoLong() {
		return additionalInfoLong;
	}

	public void setAdditionalInfoLong(String additionalInfoLong) {
		this.additionalInfoLong = additionalInfoLong;
	}

	public String getOriginalItemId() {
		return originalItemId;
	}

	public void setOriginalItemId(String originalItemId) {
		this.originalItemId = originalItemId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getRepositoryId() {
		return repositoryId;
	}

	public void setRepositoryId(String repositoryId) {
		this.repositoryId = repositoryId;
	}

	/**
	 * Uses "-" where constructUniqueId uses "#": repositoryId "r1" and itemId "x" give "r1-x" here
	 * and "r1#x" there, so the two keys are not interchangeable. A null part prints as "null".
	 */
	public String toKey() {
		return repositoryId + "-" + itemId;
	}

	@Override
	public String toString() {
		// Leaves out author, date, environment, hash, copiedItemId, sendNotification and
		// unchangedItemId.
		return "ConfigItemRecord{" +
			"id=" + id +
			", type=" + type +
			", itemId='" + itemId + '\'' +
			", originalItemId='" + originalItemId + '\'' +
			", name='" + name + '\'' +
			", subType='" + subType + '\'' +
			", value='" + value + '\'' +
			", additionalInfo1='" + additionalInfo1 + '\'' +
			", additionalInfo2='" + additionalInfo2 + '\'' +
			", additionalInfo3='" + additionalInfo3 + '\'' +
			", additionalInfo4='" + additionalInfo4 + '\'' +
			", additionalInfo5='" + additionalInfo5 + '\'' +
			", additionalInfo6='" + additionalInfo6 + '\'' +
			", additionalInfoLong='" + additionalInfoLong + '\'' +
			", hasContent=" + hasContent +
			", parent='" + parent + '\'' +
			", broken=" + broken +
			", repositoryId='" + repositoryId + '\'' +
			'}';
	}

	@Override
	public int hashCode() {
		// A null or empty itemId falls back to the identity hash.
		if (itemId == null || itemId.isEmpty()) {
			return super.hashCode();
		} else {
			return itemId.hashCode();
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ConfigItemRecord) {
			ConfigItemRecord objRecord = (ConfigItemRecord) obj;
			// Records with the same itemId are equal even if repositoryId or other fields differ;
			// if either itemId is null, only the same instance is equal.
			if (itemId == null || objRecord.itemId == null) {
				return super.equals(obj);
			} else {
				return itemId.equals(objRecord.itemId);
			}
		} else {
			return super.equals(obj);
		}
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getCopiedItemId() {
		return copiedItemId;
	}

	public void setCopiedItemId(String copiedItemId) {
		this.copiedItemId = copiedItemId;
	}

	public String getAuthor() { return author; }

	public void setAuthor(String author) { this.author = author; }

	public String getDate() { return date; }

	public void setDate(String date) { this.date = date; }

	public boolean sendNotification() { return sendNotification; }

	public void setSendNotification(boolean sendNotification) { this.sendNotification = sendNotification; }

	public String getEnvironment() { return environment; }

	public void setEnvironment(String environment) { this.environment = environment; }
}
