package unnamed;

/** General superclass for operators handling a single source. */
public abstract class SourceOperator extends ReactiveStream {
  /**
   * The upstream source; it is final, so it is fixed at construction.
   */
  public final StreamSource source;
  public SourceOperator(StreamSource source) {
    this.source = source;
  }
}
