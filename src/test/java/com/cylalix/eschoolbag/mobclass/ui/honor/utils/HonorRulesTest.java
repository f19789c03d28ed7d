/*
 * Checks the honor board's sorting comparators, the two-digit padding that lets numbered group
 * names sort by number, and which comment types each page of the comment head holds. The helpers
 * build beans whose id and name are the same string, sort a copy and return the names joined by
 * spaces, so each expectation reads as one line.
 */
package com.cylalix.eschoolbag.mobclass.ui.honor.utils;

import static org.junit.Assert.assertEquals;

import com.cylalix.eschoolbag.mobclass.ui.honor.bean.HonorBean;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class HonorRulesTest {

    private static HonorBean bean(String name, int plus, int sub) {
        HonorBean bean = new HonorBean();
        bean.setId(name);
        bean.setName(name);
        bean.setPlusScore(plus);
        bean.setSubScore(sub);
        return bean;
    }

    /**
     * The varargs order is the input the comparator has to reorder; trim drops the trailing space
     * after the last name.
     */
    private static String order(Comparator<HonorBean> comparator, HonorBean... beans) {
        List<HonorBean> list = new ArrayList<>(Arrays.asList(beans));
        list.sort(comparator);
        StringBuilder names = new StringBuilder();
        for (HonorBean bean : list) {
            names.append(bean.getName()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void eachComparatorOrdersByItsKeyThenByName() {
        HonorBean c = bean("c", 5, -1);
        HonorBean a = bean("a", 2, -4);
        HonorBean b = bean("B", 5, -1);
        assertEquals("a B c", order(new SortName(), c, a, b));
        // Totals are c 4, a -2 and B 4, so the higher total comes first and the tie between B and
        // c falls back to name order, where B sorts before c despite the capital.
        assertEquals("B c a", order(new SortTotalScore(), c, a, b));
        assertEquals("B c a", order(new SortAddScore(), a, c, b));
        // Subtracted scores are -1, -1 and -4; a with -4 comes first, then the tied pair in name
        // order.
        assertEquals("a B c", order(new SortSubScore(), c, b, a));
        assertEquals("a B c", order(new SortTotalScore(), bean("c", 1, 0), bean("a", 1, 0), bean("B", 1, 0)));
    }

    @Test
    public void groupNamesSortByPaddedNumber() {
        assertEquals("第03组", bean("第3组", 0, 0).getFormatName());
        assertEquals("第12组", bean("第12组", 0, 0).getFormatName());
        // Padding puts 03 before 12, where the unpadded names would compare 1 against 3.
        assertEquals("第3组 第12组", order(new SortName(), bean("第12组", 0, 0), bean("第3组", 0, 0)));
    }

    @Test
    public void pageZeroGivesThePlusCommentsOtherPagesTheMinusOnes() {
        List<CommentType> plus = HonorComment.getHead(0);
        assertEquals(6, plus.size());
        for (CommentType type : plus) {
            assertEquals("1分", type.getTips());
        }
        assertEquals(Arrays.asList(CommentType.comment7, CommentType.comment8, CommentType.comment9,
                CommentType.comment10), HonorComment.getHead(1));
        assertEquals(HonorComment.getHead(1), HonorComment.getHead(-1));
    }
}
