/*
 * Names four winner-zoom phases, from NONE through ZOOMING_OUT, in declaration order.
 */
package software.torrozo.nebulous.views;

public enum WinnerZoomState
{
    NONE, ZOOMING_TO_WINNER, SITTING_AT_WINNER, ZOOMING_OUT
}
