/*
 * Each chunk holds chunkSize items plus one link slot: add fills the tail chunk and chains a new
 * one when it is full, and containsMatch walks from head.
 */
package unnamed;

/** Append-only list stored as linked fixed-size chunks; the last slot of each chunk links to the next. */
public class ChunkedQueue<T> {

  public final int chunkSize;
  public final Object[] head;
  public Object[] tail;
  public int tailIndex;

  public ChunkedQueue(int bufferSize) {
    this.chunkSize = bufferSize;
    this.head = new Object[bufferSize + 1];
    this.tail = head;
  }

  public <U> boolean containsMatch(EventObserver<? super U> matcher) {
    Object[] arr = head;
    int cs = chunkSize;
    while (arr != null) {
      for (int i = 0; i < cs; i++) {
        Object o = arr[i];
        // A null ends the scan of this chunk only; the walk then goes on through the link slot.
        if (o == null) {
          break;
        }
        if (NotificationHelper.accept(o, matcher)) {
          return true;
        }
      }
      arr = (Object[])arr[cs];
    }
    return false;
  }

  public void add(T o) {
    int i = tailIndex;
    int cs = chunkSize;

    // For example, with chunkSize 2, the third add allocates a chunk, links it at tail[2], stores
    // the item at index 0 and sets tailIndex to 1.
    if (i == cs) {
      Object[] array = new Object[cs + 1];
      tail[cs] = array;
      this.tail = array;
      i = 0;
    }
    tail[i] = o;
    tailIndex = i + 1;
  }

  public void setFirst(T o) {
    // This writes slot 0 of head without touching tailIndex, so on an empty queue the next add
    // overwrites it.
    head[0] = o;
  }
}
