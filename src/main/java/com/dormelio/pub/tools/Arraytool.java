/*
 * Static helpers that compare or search arrays by linear scan and cut out the bytes lying between
 * two occurrences of a separator. The search methods return the first hit, or -1 or false when
 * there is none. Both findSubArrayBetweenSepa overloads work the same way: they skip bytes until
 * the first separator, collect bytes until the next one, and can report both separator positions
 * through sepaIdxs. The multi-byte overload uses isBytesEqualx to test for a match at a position.
 */
package com.dormelio.pub.tools;

import java.util.LinkedList;
import java.util.Queue;

public class Arraytool
{

    /**
     * Compare two char arrays for equality.
     *
     * @param a1
     * @param a2
     * @return
     */
    public static boolean isArrayEquals(char[] a1,char[] a2)
    {
        // These asserts run only with assertions enabled; otherwise a null array throws
        // NullPointerException at the length check.
        assert a1!=null;
        assert a2!=null;

        // Arrays of different lengths are unequal without any scan, and two empty arrays are
        // equal.
        if(a1.length!=a2.length)return false;

        for(int i=0;i<a1.length;i++)
        {
            if(a2[i]!=a1[i])return false;
        }
        return true;
    }
    /**
     * Return {@code true} if the array contains the object.
     */
    public static boolean isArrayContainsObj(Object[] array, Object obj)
    {
        // Calls equals on each element, so a null element reached before a match throws
        // NullPointerException.
        for (Object o: array)
            if (o.equals(obj)) return true;
        return false;
    }
    /**
     * Calls equals on obj, so a null obj throws NullPointerException, while null elements are
     * simply skipped.
     */
    public static int findIndexInArray(Object obj,Object[] array)
    {
        for (int i=0;i<array.length;i++)
            if (obj.equals(array[i])) return i;
        return -1;
    }
    public static boolean isArrayContainsObj(int[] a2, int obj)
    {
        for (int n: a2)
            if (n==obj) return true;
        return false;
    }
    public static boolean isArrayContainsObj(char[] a2, char obj)
    {
        for (char n: a2)
            if (n==obj) return true;
        return false;
    }
    public static int findIndexInArray(int obj,int[] array)
    {
        for (int i=0;i<array.length;i++)
            if (obj==array[i]) return i;
        return -1;
    }
    /**
     * 在源字节数组中取两个分隔字节之间的内容(不含分隔字节)
     * @param bytes 源字节数组
     * @param startIdx 查找索引起始点
     * @param sepaByte 分隔字节
     * @param sepaIdxs 分隔起始点(sepaIdxs.length < 2 时忽略)
     * @return 分隔字节之间的字节
     */
    public static byte[] findSubArrayBetweenSepa(byte[] bytes,int startIdx,byte sepaByte,int[] sepaIdxs)
    {
        // Both positions start at -1, so a separator that is not found stays -1; a sepaIdxs
        // shorter than 2 is never written.
        if(sepaIdxs!=null && sepaIdxs.length>=2)sepaIdxs[0]=sepaIdxs[1]=-1;
        Queue<Byte> q= new LinkedList<Byte>();
        // Stays false until the opening separator is seen, so bytes before it are never collected.
        boolean workFlag= false;
        int i;
        for(i=startIdx;i<bytes.length;i++)
        {
            if(workFlag)
            {
                // Example: for {1,'|',2,3,'|',4} with separator '|' and startIdx 0, the result is
                // {2,3} and sepaIdxs becomes {1,4}. With no closing separator, everything after
                // the opening one is returned and sepaIdxs[1] stays -1.
                if(bytes[i]==sepaByte)
                {
                    if(sepaIdxs!=null && sepaIdxs.length>=2)sepaIdxs[1]=i;
                    break;
                }
                q.add(bytes[i]);
            }
            else
            {
                if(bytes[i]==sepaByte)
                {
                    workFlag= true;
                    if(sepaIdxs!=null && sepaIdxs.length>=2)sepaIdxs[0]=i;
                }
            }
        }
        byte[] r= new byte[q.size()];
        i=0;
        for(Byte b:q)r[i++]=b.byteValue();
        return r;
    }
    /**
     * 在源字节数组中取两个分隔字节串之间的内容(不含分隔字节串)
     * @param bytes 源字节数组
     * @param startIdx 查找索引起始点
     * @param sepaBytes 分隔字节切片
     * @param sepaIdxs 分隔起始点(sepaIdxs.length < 2 时忽略)
     * @return 分隔字节串之间的字节
     */
    public static byte[] findSubArrayBetweenSepa(byte[] bytes,int startIdx,byte[] sepaBytes,int[] sepaIdxs)
    {
        if(sepaIdxs!=null && sepaIdxs.length>=2)sepaIdxs[0]=sepaIdxs[1]=-1;
        Queue<Byte> q= new LinkedList<Byte>();
        boolean workFlag= false;
        // The bound stops at the last index where a whole separator could still start.
        for(int i=startIdx;i<=bytes.length-sepaBytes.length;i++)
        {
            if(workFlag)
            {
                // Checking the first byte before the full comparison avoids calling isBytesEqualx
                // at most positions.
                if(bytes[i]==sepaBytes[0] && isBytesEqualx(bytes,i,sepaBytes))
                {
                    //find the end sepaBytes:
                    if(sepaIdxs!=null && sepaIdxs.length>=2)
                    {
                        sepaIdxs[1]=i;
                    }
                    break;
                }
                q.add(bytes[i]);
            }
            else
            {
                if(bytes[i]==sepaBytes[0] && isBytesEqualx(bytes,i,sepaBytes))
                {
                    workFlag= true;
                    //find the start sepaBytes:
                    if(sepaIdxs!=null && sepaIdxs.length>=2)
                    {
                        sepaIdxs[0]=i;
                    }
                }
            }
        }
        byte[] r= new byte[q.size()];
        int i=0;
        for(Byte b:q)r[i++]=b.byteValue();
        return r;
    }
    private static boolean isBytesEqualx(byte[] bytes, int startIdx, byte[] sepaBytes)
    {
        // A match that would run past the end of bytes is rejected before any byte is read.
        if(bytes.length < startIdx+sepaBytes.length)return false;
        int i= startIdx,j=0;
        while(i< startIdx+sepaBytes.length)
        {
            if(bytes[i++]!=sepaBytes[j++])return false;
        }
        return true;
    }
}
