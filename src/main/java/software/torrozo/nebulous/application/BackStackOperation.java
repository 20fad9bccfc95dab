/*
 * Choices for how a state change treats the back stack, passed to setState with the target state.
 */
package software.torrozo.nebulous.application;

public enum BackStackOperation
{
    ADD, IGNORE, GOING_BACK, CLEAR, ADD_OR_BACK_TO_FIRST
}
