/*
 * Both constants act as a queue that is always empty: poll yields null, isEmpty is true, clear and
 * dispose do nothing, and offer throws.
 */
package unnamed;

public enum EmptyQueueDisposable implements FuseableQueue<Object> {
  INSTANCE, NEVER;

  EmptyQueueDisposable() {
  }

  @Override
  public boolean offer(Object value) {
    throw new UnsupportedOperationException("Should not be called!");
  }

  @Override
  public void clear() {
  }

  @Override
  public void dispose() {
  }

  @Override
  public int requestFusion(int mode) {
    // Keeps only bit 2 of the requested mode: 3 gives 2, and 1 gives 0.
    return mode & 2;
  }

  @Override
  public boolean isEmpty() {
    return true;
  }

  @Override
  public Object poll() {
    return null;
  }
}
