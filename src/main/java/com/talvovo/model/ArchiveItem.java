/*
 * Plain holder for one archive row; ArchiveListTask builds a list of these and hands it to its
 * callback.
 */
package com.talvovo.model;

/**
 * One saved archive as ArchiveListTask shows it: the name without ".archive", the file's absolute
 * path and its formatted modification time.
 */
public class ArchiveItem {
    public String name;
    public String path;
    public String time;
}
