package app.core2;

import static java.lang.Math.log;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.pow;

import scheduling.SchedulerKey;
import time.Clock;
import time.MonotonicClock;

import java.util.Map;

/** Class that calculates how long a scheduler task waits before it runs again. */
public final class SchedulerConfig {

  /** A clock resource to measure time */
  public final Clock clock;

  /** Values that provide configuration for a certain scheduler task key */
  public final Map<SchedulerKey, ConfigValue> values;

  /**
   * Delays a scheduler task
   *
   * @param key the scheduler key to delay
   * @param timestamp a point in time on the clock
   * @param maxAttempts the attempt number
   * @return the delay, at least the time left until {@code timestamp} and at most the key's
   *     maximum allowed delay
   */
  public long getDelay(SchedulerKey key, long timestamp, int maxAttempts) {
    // Throws ClassCastException unless the clock is a MonotonicClock. The value is negative when
    // timestamp is already past.
    long deltaFromNow = timestamp - ((MonotonicClock) clock).now();
    int attempt = maxAttempts - 1;
    // A key with no entry gives null, and reading delta then throws NullPointerException.
    ConfigValue config = values.get(key);
    long start = max(config.delta, 2);
    // Example: delta 30 and attempt 2 give log(10000)/log(60) ≈ 2.25. With attempt 0, log(0) is
    // -infinity, so the factor falls back to 1.0.
    double exp = max(1.0, log(10000.0) / log(start * attempt));
    // Continuing the example: 30 * 3^2 * 2.25 ≈ 607.
    double calc = config.delta * pow(3.0, attempt) * exp;
    // The cap is applied last, so maxAllowedDelay wins even when timestamp lies further away.
    return min(max((long) calc, deltaFromNow), config.maxAllowedDelay);
  }

  /**
   * Creates a {@link SchedulerConfig}.
   *
   * @param timer a timer
   * @param config values per scheduler key
   */
  public SchedulerConfig(Clock timer, Map<SchedulerKey, ConfigValue> config) {
    if (timer == null)
      throw new NullPointerException("Null clock");
    // The map is kept as passed, so later changes to it show up here and in equals and hashCode.
    clock = timer;
    if (config == null)
      throw new NullPointerException("Null values");
    values = config;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj instanceof SchedulerConfig) {
      SchedulerConfig that = (SchedulerConfig) obj;
      return (this.clock.equals(that.clock))
              && (this.values.equals(that.values));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.clock.hashCode();
    h *= 1000003;
    h ^= this.values.hashCode();
    return h;
  }

  @Override
  public String toString() {
    String res = "";
    res += "SchedulerConfig{";
    res += "clock=" + clock + ", ";
    res += "values=" + values;
    res += "}";
    return res;
  }
}
