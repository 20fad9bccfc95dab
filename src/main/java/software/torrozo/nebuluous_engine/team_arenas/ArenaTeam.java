/*
 * Holds a team's id, name, member ids, member objects and rank as public mutable fields;
 * removeMember edits only the members list and leaves memberIds unchanged.
 */
package software.torrozo.nebuluous_engine.team_arenas;

import java.util.List;

import software.torrozo.nebuluous_engine.networking.ArenaMember;

public class ArenaTeam
{
    public static enum Status
    {
        INVALID, VALIDATING, FORMING, SEARCHING, COMPETING, DONE;
        
        public static final Status[] CONSTANTS = Status.values();
    }
    
    public int teamId;
    public String teamName;
    public List<Integer> memberIds;
    public List<ArenaMember> members;
    public int rank;
    
    // Removes the first member whose id matches, if any.
    public void removeMember(int accountId)
    {
        ArenaMember member = null;
        
        for (ArenaMember m : members)
            if (m.accountId == accountId)
            {
                member = m;
                break;
            }
        // Removal waits until after the loop because removing inside the for-each would throw
        // ConcurrentModificationException.
        if (member != null)
            members.remove(member);
    }

    public int getRank()
    {
        return rank;
    }
}
