/*
 * Mutable, Java-serializable task record with one field for each tasks-table column. Strings start
 * empty and quantity starts at "0", while creation_date alone starts null. The repeat mode is
 * stored as an enum but read back as an int code.
 */
package com.taldaza.flexibee.beans;

import java.io.Serializable;

public class TaskBean implements Serializable {
	/**
	 * A fixed version id keeps serialized tasks readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int id, assignee_id, list_id, priority, folder_id;
	private String summary = "", deadline = "", notes = "", creation_date,
			author = "", quantity = "0";
	/**
	 * New tasks start marked as done.
	 */
	private boolean isDone = true;
	private REPEAT_MODE repeatMode;
	
	public static enum REPEAT_MODE {
		NO_DEADLINE, WEEKLY, MONTHLY
	}
	
	/**
	 * Priority and assignee_id would already be 0, so the step that matters is setting repeatMode,
	 * because getRepeatMode switches on it and would throw on null.
	 */
	public TaskBean() {
		priority = 0;
		assignee_id = 0;
		repeatMode = REPEAT_MODE.NO_DEADLINE;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getSummary() {
		return summary;
	}
	
	public void setSummary(String summary) {
		this.summary = summary;
	}
	
	public int getPriority() {
		return priority;
	}
	
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	public String getDeadline() {
		return deadline;
	}
	
	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}
	
	public int getAssignee_id() {
		return assignee_id;
	}
	
	public void setAssignee_id(int assignee_id) {
		this.assignee_id = assignee_id;
	}
	
	public int getList_id() {
		return list_id;
	}
	
	public void setList_id(int list_id) {
		this.list_id = list_id;
	}
	
	public String getNotes() {
		return notes;
	}
	
	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	public String getCreation_date() {
		return creation_date;
	}
	
	public void setCreation_date(String creation_date) {
		this.creation_date = creation_date;
	}
	
	public String getAuthor() {
		return author;
	}
	
	public void setAuthor(String author) {
		this.author = author;
	}
	
	public String getQuantity() {
		return quantity;
	}
	
	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
	
	public int getFolderId() {
		return folder_id;
	}
	
	public void setFolderId(int folder_id) {
		this.folder_id = folder_id;
	}
	
	public boolean isDone() {
		return isDone;
	}
	
	public void setDone(boolean isDone) {
		this.isDone = isDone;
	}
	
	/**
	 * Maps the enum to a number: WEEKLY gives 1, MONTHLY gives 2, and NO_DEADLINE falls through to
	 * default and gives 0. If the mode has been set to null, the switch throws
	 * NullPointerException.
	 */
	public int getRepeatMode() {
		int result = 0;
		switch (repeatMode) {
			case WEEKLY:
				result = 1;
				break;
			case MONTHLY:
				result = 2;
				break;
			default:
				break;
		}
		return result;
	}
	
	/**
	 * Pass a non-null mode, since getRepeatMode switches on this value.
	 */
	public void setRepeatMode(REPEAT_MODE mode) {
		this.repeatMode = mode;
	}
	
	/**
	 * Builds a pipe-separated debug line that omits folder_id, done and the repeat mode. The
	 * quantity value is appended directly after its label, e.g. "| quantity0" for the default.
	 */
	public String toString() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("id: " + id).append("| summary: " + summary)
				.append("| priority: " + priority)
				.append("| deadline: " + deadline)
				.append("| assigneeId: " + assignee_id)
				.append("| listId: " + list_id).append("| notes: " + notes)
				.append("| cdate: " + creation_date).append("| author: " + author).append("| quantity" + quantity);
		
		return strBuilder.toString();
	}
}
