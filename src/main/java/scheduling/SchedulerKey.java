package scheduling;

/**
 * Identifies a kind of scheduled task; SchedulerConfig keeps one ConfigValue per key.
 */
public interface SchedulerKey {
}
