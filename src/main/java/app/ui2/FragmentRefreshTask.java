/*
 * Runnable that calls onConnected on a chat fragment, and both action values do the same thing.
 */
package app.ui2;

public final class FragmentRefreshTask implements Runnable {
    public final int action;
    public final ChatFragment fragment;

    public FragmentRefreshTask(ChatFragment fragment,int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                final int groupTextColor0 = ChatFragment.groupTextColor;

                // The call is skipped when the fragment holds no activity, so the task then does
                // nothing.
                if (fragment.activity != null) {
                    fragment.onConnected();
                }

            break;
            default:
                final int groupTextColor1 = ChatFragment.groupTextColor;

                if (fragment.activity != null) {
                    fragment.onConnected();
                }
        }
    }
}
