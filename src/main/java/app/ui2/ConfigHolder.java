/*
 * Holds a single CreateTeamFragment reference passed in at construction.
 */
package app.ui2;

public final class ConfigHolder
{



    public final CreateTeamFragment config;

    public ConfigHolder(CreateTeamFragment fragment) {
        this.config = fragment;
    }

}
