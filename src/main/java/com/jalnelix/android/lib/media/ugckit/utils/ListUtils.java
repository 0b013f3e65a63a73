/*
 * Null-tolerant list helpers: an equality check that compares elements in order by index, and an
 * emptiness test.
 */
package com.jalnelix.android.lib.media.ugckit.utils;

public class ListUtils {

    public static boolean isSameList(java.util.List listA,java.util.List listB){
        // Two nulls count as equal and exactly one null as different; non-null lists try equals
        // first, then compare sizes, then compare each index in turn.
        if(listA==null && listB==null){
//            判断两个集合都为空时
            return true;
        } else if(listA!=null && listB==null){
            // 判断其中一个集合不为时
            return false;
        } else if(listA==null && listB!=null){
            //判断其中一个集合不为时
            return false;
        } else if(listA.equals(listB)){
            //如果两个集合对象相等时
            return true;
        } else if(listA.size()!=listB.size()){
            //如果两个集合对象的size不相等时
            return false;
        } else {
            //其他情况
            for(int i=0;i<listA.size();i++){
                Object objA=listA.get(i);
                Object objB=listB.get(i);
                // A null element in listA matches only a null element in listB at that index.
                if(objA==null ? objB!=null : !objA.equals(objB)){
                    //如果集合中的对应下标的对象不相等时
                    return false;
                }
            }
            return true;
        }
    }

    public static boolean isEmptyList(java.util.List list){
        // A null list counts as empty, as does a list with no elements.
        if(list==null || list.size()==0 ){
            return true;
        }
        return false;
    }
}
