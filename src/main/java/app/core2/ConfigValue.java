package app.core2;

import java.util.Set;

/** Class that holds scheduling values for one key of a {@link SchedulerConfig}. */
public final class ConfigValue {

  /** Base delay that grows with each attempt */
  public final long delta;
  /** Upper bound of the delay */
  public final long maxAllowedDelay;
  /** Flags of this value */
  public final Set<?> flags;

  /**
   * Creates a {@link ConfigValue}.
   *
   * @param delta base delay that grows with each attempt
   * @param maxAllowedDelay upper bound of the delay
   * @param flags flags of this value
   */
  public ConfigValue(long delta, long maxAllowedDelay, Set<?> flags) {
    // Values are not range-checked. Flags may be null here, but equals and hashCode then throw
    // NullPointerException.
    this.delta = delta;
    this.maxAllowedDelay = maxAllowedDelay;
    this.flags = flags;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj instanceof ConfigValue) {
      ConfigValue that = (ConfigValue) obj;
      // This must compare the same three fields that hashCode mixes, or equal values could hash
      // differently.
      return (this.delta == that.delta)
              && (this.maxAllowedDelay == that.maxAllowedDelay)
              && (this.flags.equals(that.flags));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // Folds the 64-bit value into 32 bits, giving the same result as Long.hashCode.
    h ^= (int) ((this.delta >>> 32) ^ this.delta);
    h *= 1000003;
    h ^= (int) ((this.maxAllowedDelay >>> 32) ^ this.maxAllowedDelay);
    h *= 1000003;
    h ^= this.flags.hashCode();
    return h;
  }

  @Override
  public String toString() {
    String res = "";
    res += "ConfigValue{";
    res += "delta=" + delta + ", ";
    res += "maxAllowedDelay=" + maxAllowedDelay + ", ";
    res += "flags=" + flags;
    res += "}";
    return res;
  }
}
