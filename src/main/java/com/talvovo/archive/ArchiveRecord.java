/*
 * Plain holder for one entry of record.data, with fields named like the JSON keys the tests read
 * from that file.
 */
package com.talvovo.archive;

/**
 * One app's entry in record.data.
 */
public class ArchiveRecord {
    public String packageName;
    public String appName;
    public String versionName;
    public int versionCode;
    public int archiveFlag;
    public long startTime;
}
