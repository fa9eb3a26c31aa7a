package com.lansalix.to.text.note;

import java.util.Comparator;

/**
 * Only archived, locked, selected, position and priority have setters; the remaining
 * package-private fields are fixed by the constructor unless changed from within this package.
 */
public final class NoteRecord implements Comparator {
    int noteId;
    String title;
    int position;
    int colorIndex;
    long createdTime;
    long modifiedTime;
    int priority;
    boolean selected;
    boolean pinned;
    long reminderTime;
    boolean locked;
    boolean archived;

    @Override
    public final int compare(Object o1, Object o2) {
        // Every pair compares equal, so a stable sort using this comparator keeps the input order.
        return 0;
    }

    /**
     * Argument order differs from field order: times come before colorIndex, position and
     * priority, and pinned precedes archived and locked. Swapped adjacent ints or longs still
     * compile.
     */
    public NoteRecord(int noteId, String title, long createdTime, long modifiedTime, long reminderTime, int colorIndex, int position, int priority, boolean pinned, boolean archived, boolean locked) {
        this.noteId = noteId;
        this.title = title;
        this.position = position;
        this.colorIndex = colorIndex;
        this.createdTime = createdTime;
        this.modifiedTime = modifiedTime;
        this.priority = priority;
        // Selection is not a constructor argument; every new record starts unselected.
        this.selected = false;
        this.pinned = pinned;
        this.reminderTime = reminderTime;
        this.locked = locked;
        this.archived = archived;
    }

    public final boolean isArchived() {
        return this.archived;
    }

    public final void setArchived(boolean archived) {
        this.archived = archived;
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

    public final String getTitle() {
        return this.title;
    }

    public final long getCreatedTime() {
        return this.createdTime;
    }

    public final long getModifiedTime() {
        return this.modifiedTime;
    }

    public final int getColorIndex() {
        return this.colorIndex;
    }

    public final int getPosition() {
        return this.position;
    }

    public final void setPosition(int pos) {
        this.position = pos;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final void setPriority(int priority) {
        this.priority = priority;
    }
}
