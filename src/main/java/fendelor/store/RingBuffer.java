/*
 * A fixed-size stack of tasks that overwrites the oldest entry once full; pop returns the newest
 * first and null when empty. The limit must be above 0, or push divides by zero.
 */
package fendelor.store;

public class RingBuffer {
    private Task buffer[];
    private int size;
    private int head;

    public RingBuffer(int limit) {
        this.buffer= new Task[limit];
        clear();
    }

    public void clear() {
        for(int x= 0; x<buffer.length; x++)
            buffer[x]= null;
        size= 0;
        head = -1;
    }

    public void push(Task task) {
        head = ++head % buffer.length;
        buffer[head] = task;
        if( ++size > buffer.length ) size = buffer.length;
    }

    /**
     * With limit 3, pushing A, B, C, D leaves [D, B, C] with head 0; pops then give D, C, B, then
     * null.
     */
    public Task pop() {
        if( size <= 0 ) return null;
        Task task = buffer[head];
        head--;
        size--;
        if( head < 0 && size > 0 ) head += buffer.length;
        return task;
    }
}
