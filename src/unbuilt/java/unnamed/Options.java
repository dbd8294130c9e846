/*
 * Holds a count, two Location values and an enabled flag, and records in a bit mask which of them
 * have been set. A single shared default instance is built once in the static initializer and
 * returned by getDefaultInstance. The static setters change a given instance and set its presence
 * bit; the getters return the stored values, and the Location getters fall back to Location's
 * default instance when nothing is stored.
 */
package unnamed;

public final class Options extends uv<Options, OptionsBuilder> implements zw {
  private static final Options DEFAULT_INSTANCE;
  static {
    // The default instance is fully built before it is published in DEFAULT_INSTANCE and passed to
    // uv.v.
    Options defaultInstance = new Options();
    DEFAULT_INSTANCE = defaultInstance;
    uv.v(Options.class, defaultInstance);
  }

  /**
   * Bit 1 marks count, 2 primary, 4 secondary and 8 enabled; the code here only sets bits and
   * never clears them.
   */
  private int presenceBits;
  private int count_;
  private Location primary_;
  private Location secondary_;
  private boolean enabled_;

  public static OptionsBuilder newBuilder() {
    return (OptionsBuilder) DEFAULT_INSTANCE.r();
  }

  public static Options getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static void setCount(Options instance, int newCount) {
    instance.presenceBits |= 1;
    instance.count_ = newCount;
  }

  public static void setPrimary(Options instance, Location newPrimary) {
    // Throws NullPointerException on a null argument before any state changes, so the instance
    // stays as it was.
    newPrimary.getClass();
    instance.primary_ = newPrimary;
    instance.presenceBits |= 2;
  }

  public static void setSecondary(Options instance, Location newSecondary) {
    // A null argument is stored and bit 4 is still set, so hasSecondary reports true while
    // getSecondary returns the default Location.
    instance.secondary_ = newSecondary;
    instance.presenceBits |= 4;
  }

  public static void setEnabled(Options instance, boolean newEnabled) {
    instance.presenceBits |= 8;
    instance.enabled_ = newEnabled;
  }

  public final boolean hasCount() {
    // For example, presenceBits 9 (count and enabled set) gives 9 & 1 = 1, so this returns true.
    return (presenceBits & 1) != 0;
  }

  public final int getCount() {
    return count_;
  }

  public final Location getPrimary() {
    Location result = primary_;
    // An unset primary is null, so callers get the default Location instead of null.
    return result == null ? Location.getDefaultInstance() : result;
  }

  public final boolean hasSecondary() {
    return (presenceBits & 4) != 0;
  }

  public final Location getSecondary() {
    Location result = secondary_;
    return result == null ? Location.getDefaultInstance() : result;
  }

  public final boolean hasEnabled() {
    return (presenceBits & 8) != 0;
  }

  public final boolean getEnabled() {
    return enabled_;
  }

  // Dispatches the message runtime's per-kind requests (initialization flag, schema info,
  // new instance, new builder, default instance); other kinds yield null.
  @Override
  public final Object z(int method, Object arg0, Object arg1) {
    switch (method) {
      case 1: {
        return (byte) 1;
      }
      case 3: {
        Object[] objects = new Object[] {
          "",
          "",
          "",
          "",
          "",
        };
        String info = "";
        return uv.x(DEFAULT_INSTANCE, info, objects);
      }
      case 4: {
        return new Options();
      }
      case 5: {
        return new OptionsBuilder(null);
      }
      case 6: {
        return DEFAULT_INSTANCE;
      }
      default:
    }
    // Any method kind without a case, such as 2, falls through to here.
    return null;
  }
}
