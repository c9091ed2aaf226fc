/*
 * Holds one comparator per sort key and hands out the one for the current key, which starts as
 * name. All four extend the inner FileComparator, which keeps directories apart from files and
 * uses the key-specific compareItems only when both sides are of the same kind.
 */
package com.ixtedex.ringtone.devices.browser;

import java.util.Comparator;
import java.util.HashMap;

public class FileSorter
{
    public static enum SortKey {
        name,
        size,
        date,
        type
    }
    
    /**
     * As a non-static inner class, each instance is bound to a FileSorter, which is why subclasses
     * call sorter.super() and why descending is readable here.
     */
    abstract class FileComparator implements Comparator
    {
        protected FileComparator() {}
        
    	protected abstract int compareItems(FileInfo lf, FileInfo rf);
    	
        public int compareFiles(FileInfo lf, FileInfo rf) {
            // Example: a directory against a file returns -1 when ascending, putting directories
            // first, and 1 when descending.
            if (lf.isDir == rf.isDir) {
            	return compareItems(lf, rf);
            } else if (descending) {
                if (lf.isDir)
                    return 1;
                else
                    return -1;
            } else {
                if (lf.isDir)
                    return -1;
                else
                    return 1;
            }
        }

        public int compare(Object object1, Object object2) {
            return compareFiles((FileInfo) object1, (FileInfo) object2);
        }
    }
    
    private HashMap<SortKey, Comparator> comparators = new HashMap<SortKey, Comparator> ();

    private boolean descending;
    
    private Comparator nameComparator;
    private Comparator sizeComparator;
    private Comparator dateComparator;
    private Comparator typeComparator;
    
    private SortKey sortKey;
    
    public FileSorter()
    {
        nameComparator = new NameComparator(this);
        sizeComparator = new SizeComparator(this);
        dateComparator = new DateComparator(this);
        typeComparator = new TypeComparator(this);
        
        sortKey = SortKey.name;
        
        comparators.put(SortKey.name, nameComparator);
        comparators.put(SortKey.size, sizeComparator);
        comparators.put(SortKey.date, dateComparator);
        comparators.put(SortKey.type, typeComparator);
    }

    /**
     * Clamps a long difference to -1, 0 or 1 so large gaps fit an int result.
     */
    final int sign(long difference) {
        return (difference > 0) ? 1 : (difference < 0) ? -1 : 0;
    }

   
    public Comparator getComparator()
    {
        return comparators.get(sortKey);
    }
}
