/*
 * Declares one query, isReady, that implementers answer to report readiness.
 */
package unnamed;

public interface ReadinessCheck {

    boolean isReady();
}
