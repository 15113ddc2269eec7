/*
 * Binary searches over a float array that must be non-empty and sorted ascending, since each
 * method reads an end element first. b_min and be_min return the first index above x, or at or
 * above x, or the length if there is none. l_max returns the last index below x, or -1.
 */
package com.misalix.common;

public class Bsearch {
    public static int b_min(float[] xx, float x){
        //返回第一个大于x的索引
        //不存在，返回xx.length
        final int cnt = xx.length;
        int l = 0, h = cnt - 1;
        if (xx[h] <= x){
            return cnt;
        }
        // With {1,2,2,3} and x=2 this loop ends with l at 3, while be_min gives 1 and l_max gives
        // 0.
        while (l <= h) {
            int m = (l + h) / 2;
            if (xx[m] <= x){
                l = m + 1;
            }else{
                h = m - 1;
            }
        }
        return l;
    }

    public static int be_min(float[] xx, float x){
        //返回第一个大于等于x的索引
        final int cnt = xx.length;
        int l = 0, h = cnt - 1;
        if (xx[h] < x){
            return cnt;
        }
        while (l <= h){
            int m = (l + h) / 2;
            if (xx[m] < x){
                l = m + 1;
            }else{
                h = m - 1;
            }
        }
        return l;
    }


    public static int l_max(float[] xx, float x){
        //返回最后一个小于x的索引
        if (xx[0] >= x){
            return -1;
        }
        int l = 0;
        int h = xx.length - 1;
        while (l <= h){
            int m = (l + h) / 2;
            if (xx[m] >= x){
                h = m-1;
            }else{
                l = m + 1;
            }
        }
        return h;
    }


}
