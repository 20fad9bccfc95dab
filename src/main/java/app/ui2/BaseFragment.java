package app.ui2;

/**
 * Base of the screens that open other screens through their MainActivity: a themed fragment
 * holding the activity from attach until detach.
 */
public abstract class BaseFragment extends ThemedFragment
{
    /** The request flag sent with a screen switch. */
    public static final int DEFAULT_FLAG = 0;

    /** Whom a name colour is set for. */
    public enum RecipientType
    {
        ACCOUNT, CLAN
    }
}
