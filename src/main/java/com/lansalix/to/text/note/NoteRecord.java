package com.lansalix.to.text.note;

import java.util.Comparator;

/**
 * Only crossedOut, locked, selected, tabColor and starred have setters; the remaining
 * package-private fields are fixed by the constructor unless changed from within this package.
 */
public final class NoteRecord implements Comparator {
    int noteId;
    String content;
    int tabColor;
    int categoryId;
    long createdTime;
    long modifiedTime;
    int starred;
    boolean selected;
    boolean deleted;
    long deletionTime;
    boolean locked;
    boolean crossedOut;

    @Override
    public final int compare(Object o1, Object o2) {
        // Every pair compares equal, so a stable sort using this comparator keeps the input order.
        return 0;
    }

    /**
     * Argument order differs from field order: times come before categoryId, tabColor and
     * starred, and deleted precedes crossedOut and locked. Swapped adjacent ints or longs still
     * compile.
     */
    public NoteRecord(int noteId, String content, long createdTime, long modifiedTime, long deletionTime, int categoryId, int tabColor, int starred, boolean deleted, boolean crossedOut, boolean locked) {
        this.noteId = noteId;
        this.content = content;
        this.tabColor = tabColor;
        this.categoryId = categoryId;
        this.createdTime = createdTime;
        this.modifiedTime = modifiedTime;
        this.starred = starred;
        // Selection is not a constructor argument; every new record starts unselected.
        this.selected = false;
        this.deleted = deleted;
        this.deletionTime = deletionTime;
        this.locked = locked;
        this.crossedOut = crossedOut;
    }

    public final boolean isCrossedOut() {
        return this.crossedOut;
    }

    public final void setCrossedOut(boolean crossedOut) {
        this.crossedOut = crossedOut;
    }

    public final boolean isLocked() {
        return this.locked;
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final int getNoteId() {
        return this.noteId;
    }

    public final String getContent() {
        return this.content;
    }

    public final long getCreatedTime() {
        return this.createdTime;
    }

    public final long getModifiedTime() {
        return this.modifiedTime;
    }

    public final int getCategoryId() {
        return this.categoryId;
    }

    public final int getTabColor() {
        return this.tabColor;
    }

    public final void setTabColor(int tabColor) {
        this.tabColor = tabColor;
    }

    public final int getStarred() {
        return this.starred;
    }

    public final void setStarred(int starred) {
        this.starred = starred;
    }
}
