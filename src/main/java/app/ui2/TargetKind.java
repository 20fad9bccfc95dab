/*
 * Whose custom skin a target is; account skin uploads use ACCOUNT.
 */
package app.ui2;

public enum TargetKind {

	ACCOUNT, CLAN
}
