package com.zalbenix.sourceview.xml;

/**
 * Build the SyntaxInfo values during the scanning. Internal use only
 */
public class SyntaxInfoBuilder
{
    /** the base offset to use for data, in case you don't start at position 0 */
    int baseOffset = 0; //the increment of the base position to be added to all values
    int blockOffset = 0;
    int groupOffset = 0;
    SyntaxInfo info;

    /**
     * Appends in call order. findRange and updateIndices use a binary search, so offsets must be
     * passed in non-decreasing order.
     */
    public void addRange(int offset, int rangeValue)
    {
        info.rangeStarts = growArray(info.rangeStarts, info.rangeCount);
        info.rangeValues = growArray(info.rangeValues, info.rangeCount);
        // baseOffset shifts stored start positions only. Values and lengths are stored unchanged.
        info.rangeStarts[info.rangeCount] = offset+baseOffset;
        info.rangeValues[info.rangeCount] = rangeValue;
        info.rangeCount++;
    }
    public void startGroup(int position)
    {
        info.groupStarts = growArray(info.groupStarts, info.groupCount);
        info.groupLengths = growArray(info.groupLengths, info.groupCount);
        info.groupStarts[info.groupCount] = position+baseOffset;
        groupOffset = 0;
    }
    /**
     * The value passed in is stored as the group's length, not as an end position. groupCount
     * grows only here, so every startGroup must be followed by endGroup.
     */
    public void endGroup(int position)
    {
        info.groupLengths[info.groupCount] = position+groupOffset;
        info.groupCount++;
    }
    public void startBlock(int position)
    {
        info.blockStarts = growArray(info.blockStarts, info.blockCount);
        info.blockLengths = growArray(info.blockLengths, info.blockCount);
        info.blockStarts[info.blockCount] = position+baseOffset;
        blockOffset = 0;
    }
    /**
     * As in endGroup, the argument is stored as a length. blockOffset is always 0 at this point
     * because startBlock resets it.
     */
    public void endBlock(int position)
    {
        info.blockLengths[info.blockCount] = position+blockOffset;
        info.blockCount++;
    }

    /**
     * Doubles the capacity only when the array is full, for example from 100 to 200 entries,
     * keeping existing values. The old.length*2 growth requires a non-empty array; the SyntaxInfo
     * constructor always creates non-empty ones.
     */
    protected int[] growArray(int[] old, int currentCount)
    {
        if (currentCount < old.length) return old;
        int[] tmp = new int[old.length*2];
        System.arraycopy(old,0, tmp,0, old.length);
        return tmp;
    }

    public void setInfo(SyntaxInfo info)
    {
        this.info = info;
    }

    /**
     * Contains all the info needed to be filled based on the syntax (the lexical structure)<br />
     * Block and group offsets are associated with the starting part, having one value (the length) per starting index<br />
     * Ranges is the set of offset,value where the value is the index of the parent range<br /><br />

     * <b>Important:</b> arrays are publicly available, but count is not.
     */
    public static class SyntaxInfo
    {
        SyntaxInfo()
        {
            rangeStarts = new int[1000];
            rangeValues = new int[1000];
            groupStarts = new int[100];
            groupLengths = new int[100];
            blockStarts = new int[100];
            blockLengths = new int[100];
        }

        /**
         * Drops every entry that starts after position, so that a rescan from position can append
         * to the arrays again. The arrays keep their contents; only the counts shrink.
         */
        public void updateIndices(int position)
        {
            int i = this.blockCount - 1;
            int where = this.binarySearch(blockStarts, position, i);
            if (where>=0) {
                blockCount = where+1;
                // A block that starts at or before position is also dropped when position lies
                // inside it and is less than 9 characters past its start. It is kept when position
                // is beyond its end.
                if (!(blockStarts[where]+blockLengths[where]<position) && (blockStarts[where]+9)>position)
                {
                    blockCount = where;
                }
            } else {
                blockCount = 0;
            }
            i = groupCount - 1;
            where = binarySearch(groupStarts, position, i);
            if (where>=0) {
                groupCount = where+1;
                if (!(groupStarts[where]+groupLengths[where]<position) && (groupStarts[where]+4)>position)
                {
                    groupCount = where;
                }
            } else {
                groupCount = 0;
            }
            i = rangeCount - 1;
            where = binarySearch(rangeStarts, position, i);
            // An empty range list gives a search result of -1, so the count becomes 0.
            rangeCount = where+1;
        }

        /**
         * find the block interval this position is found in.
         * @return -1 if position is in no block
         */
        public int findBlock(int position)
        {
            int i = blockCount - 1;
            //find the last found value including i
            int where = binarySearch(blockStarts, position, i);
            if (where>=0 && (blockStarts[where]+blockLengths[where])>position) {
                //we have a match.
                return where;
            }
            return -1;
        }


        /**
         * find the group interval this position is found in.
         * @return -1 if position is in no group
         */
        public int findGroup(int position)
        {
            int i = groupCount - 1;
            //find the last found value including i
            int where = binarySearch(groupStarts, position, i);
            if (where>=0 && ((groupStarts[where]+groupLengths[where])>position)) {
                //we have a match.
                return where;
            }
            return -1;
        }

        /**
         * find the last range starting at or before the position, returns -1 or index.
         */
        public int findRange(int position)
        {
            int i = rangeCount - 1;
            //find the last found value including i
            int where = binarySearch(rangeStarts, position, i);
            //no detection of exact first/last
            return where;
        }
        /**
         * returns the index of the last value not greater than offset within [0,count], or -1
         */
        protected int binarySearch(int[] a, int offset, int count)
        {
            int where = -1;
            if (a!=null && a.length!=0 && count>=0) {
                int first = 0;
                int i = 0;
                int last = count;
                i = (first+last)/2;
                int dif = ((offset < a[i])?1:(offset < a[i])?-1:0);
                while (first<=last && dif!=0) {
                    i = (first+last)/2;
                    dif = ((offset < a[i])?1:(offset < a[i])?-1:0);
                    if (dif>0) {
                        first = i+1;
                    } else if (dif==0) {
                        break;
                    } else {
                        last = i-1;
                    }
                }
                where = i;
                if (where>=0 && a[where]>offset) {
                    // Steps back to the last entry that is not greater than offset. Equal starts
                    // make the result the last of those equal entries.
                    for (; where>=0 && a[where]>offset; where--);
                } else if (where>=0 && a[where]<offset) {
                    for (; where+1<=count && a[where+1]<=offset; where++);
                }
            }
            return where;
        }
        public int[] rangeStarts;
        public int[] rangeValues;
        public int[] groupStarts;
        public int[] groupLengths;
        public int[] blockStarts;

        public int[] blockLengths;

        /**
         * the current number of ranges
         */
        int rangeCount = 0;

        /**
         * the current number of groups
         */
        int groupCount = 0;
        /**
         * The number of blocks used
         */
        int blockCount = 0;
    }
}
