/*
 * Lays several lists out as one flat list-view sequence, each list framed by a top item and a
 * bottom item. getCount sums each list's size plus two, and getItem walks the same layout to map a
 * flat position to an ItemInfo, so both must receive the lists in the same order.
 */
package com.obmemex.gzmobile.widget;

import java.util.List;

public class ListViewOneListOne {

    public enum ListViewItemType {
        TOP_ONE,
        LIST,
        BOTTOM_ONE,

    }

    public static class ItemInfo {
        public final ListViewItemType type;
        public final int whichList; //从0开始算，从哪个list
        public final List<?> list;  //所属的list
        public final int listPosition;   //自身item在list中的位置下标，从0开始；首尾项为-1

        public ItemInfo(ListViewItemType type, int whichList, List<?> list, int listPosition) {
            this.type = type;
            this.whichList = whichList;
            this.list = list;
            this.listPosition = listPosition;
        }
    }

    private ListViewOneListOne() {
    }

    public static int getCount(List<?>... lists) {
        final int listsSize = lists.length;
        if (lists == null || listsSize == 0)
            return 0;
        int count = 0;
        // Two extra slots per list for its top and bottom items; lists of sizes 2 and 3 give 4 + 5
        // = 9, and an empty list still adds 2.
        for (List<?> list : lists)
            count += list.size() + 2;
        return count;
    }

    public static ItemInfo getItem(int position, List<?>... lists) {
        final int listsSize = lists.length;
        if (lists == null || listsSize == 0)
            return null;

        List<?> list;
        int whichList = 0;
        int last = lists[whichList].size() + 1;
        if (position <= last) {
            if (position == 0)
                return new ItemInfo(ListViewItemType.TOP_ONE, whichList, lists[whichList], -1);

            if (position == last)
                return new ItemInfo(ListViewItemType.BOTTOM_ONE, whichList, lists[whichList], -1);

            return new ItemInfo(ListViewItemType.LIST, whichList, lists[whichList], position - 1);
        }

        // For each later list, temp is its top position and last its bottom one; with sizes 2 and
        // 3, list 1 spans 4 to 8, so position 6 gives index 6 - 4 - 1 = 1.
        whichList = 1;
        while (whichList < listsSize) {
            list = lists[whichList];
            int temp = last + 1;
            last = last + list.size() + 2;
            if (position <= last) {
                if (position == temp)
                    return new ItemInfo(ListViewItemType.TOP_ONE, whichList, list, -1);

                if (position == last)
                    return new ItemInfo(ListViewItemType.BOTTOM_ONE, whichList, list, -1);

                return new ItemInfo(ListViewItemType.LIST, whichList, list, position - temp - 1);
            }
            whichList++;
        }
        // Positions past the final bottom item match no list.
        return null;
    }
}
