/*
 * Groups three integer resource ids in one array, with named constants for their positions.
 */
package me.grantland.widget;

public final class AttributeIds {
    // Indices into resourceIds
    public static final int firstIndex = 0;
    public static final int secondIndex = 1;
    public static final int thirdIndex = 2;

    /**
     * Reordering these entries changes which id each index constant selects.
     */
    public static final int[] resourceIds = {
            2130969005,
            2130969031,
            2130969064
    };
}
