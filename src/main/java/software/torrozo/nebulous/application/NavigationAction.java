/*
 * Enumerates the five actions passed with a screen change; this shop screen only passes ADD.
 */
package software.torrozo.nebulous.application;

public enum NavigationAction {
  ADD,
  IGNORE,
  GOING_BACK,
  CLEAR,
  ADD_OR_BACK_TO_FIRST
}
