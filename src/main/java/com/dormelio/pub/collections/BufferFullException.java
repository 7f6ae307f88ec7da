/*
 * Unchecked exception whose message reports the object, its capacity and the size that was
 * required.
 */
package com.dormelio.pub.collections;

/**
 * buffer 已经满了，这是个比较硬性的错误
 */
public class BufferFullException extends RuntimeException{

    public BufferFullException() {
    }

    public BufferFullException(Object obj ,int capacity,int requiredSize) {
        super( String.format("Obj <%s> buffer is full. capacity is <%d>, requiredSize is <%d>" , obj, capacity, requiredSize));
    }
}
