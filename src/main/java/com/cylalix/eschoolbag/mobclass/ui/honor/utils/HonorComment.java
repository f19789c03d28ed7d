/*
 * Builds the list of CommentType constants shown on one comment page.
 */
package com.cylalix.eschoolbag.mobclass.ui.honor.utils;

import java.util.ArrayList;
import java.util.List;

public class HonorComment {

    /**
     * Index 0 returns comment1 to comment6 in order; any other index, negatives included, returns
     * comment7 to comment10. Each call makes a new list.
     */
    public static List<CommentType> getHead(int index){
        List<CommentType> heads = new ArrayList<>();
        if(index == 0){
            heads.add(CommentType.comment1);
            heads.add(CommentType.comment2);
            heads.add(CommentType.comment3);
            heads.add(CommentType.comment4);
            heads.add(CommentType.comment5);
            heads.add(CommentType.comment6);
        } else {
            heads.add(CommentType.comment7);
            heads.add(CommentType.comment8);
            heads.add(CommentType.comment9);
            heads.add(CommentType.comment10);
        }

        return heads;
    }
}
