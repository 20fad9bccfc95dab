/*
 * Three constants: ARENA at 0, TEAM_ARENA at 1, CHALLENGE at 2.
 */
package software.torrozo.nebulous.models;

public enum RequeueType {
    ARENA,
    TEAM_ARENA,
    CHALLENGE;
}
