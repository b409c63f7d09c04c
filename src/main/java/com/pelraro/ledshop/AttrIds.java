/*
 * Holds four fixed groups of int values as public static arrays of seven, one, one and two
 * entries. The class has no other members.
 */
package com.pelraro.ledshop;

public final class AttrIds {

    /* Attr Start */
    public static final int[] attrIdsMain = {
            2130968780,
            2130968781,
            2130969011,
            2130969012,
            2130969013,
            2130969156,
            2130969157
    };
    public static final int[] attrIdsSingle = {
            2130968792
    };
    public static final int[] attrIdsIcon = {
            2130969051
    };
    public static final int[] attrIdsPair = {
            2130968723,
            2130969060
    };
    /* Attr End */

}
