/*
 * Clan roles with a numeric rank, one-step promotion and demotion, and lookup by byte index or
 * exact name. Declaration order is not rank order, so comparisons should go through getRank rather
 * than ordinal.
 */
package software.torrozo.nebuluous_engine;

public enum ClanRole {
    INVALID,
    MEMBER,
    ADMIN, 
    LEADER,
    ELDER,
    DIAMOND;
    
    public static ClanRole[] ROLES = values();
    
    /**
     * Ranks run LEADER 5, DIAMOND 4, ADMIN 3, ELDER 2 and MEMBER 1, while INVALID reaches the
     * default branch and stays at 0.
     */
    public int getRank()
    {
    	int rank = 0;
        
        switch (this)
        {
        case LEADER:
            rank = 5;
        	break;
        case DIAMOND:
            rank = 4;
        	break;
        case ADMIN:
            rank = 3;
            break;
        case ELDER:
            rank = 2;
            break;
        case MEMBER:
            rank = 1;
            break;
        default:
            break;
        }
		return rank;
    }

    /**
     * Moves one step up the chain MEMBER, ELDER, ADMIN, DIAMOND, LEADER. LEADER and INVALID map to
     * themselves.
     */
    public ClanRole promote()
    {
        ClanRole role = MEMBER;
        
        switch (this)
        {
        case LEADER:
            role = LEADER;
        	break;
        case DIAMOND:
            role = LEADER;
        	break;
        case ADMIN:
            role = DIAMOND;
            break;
        case ELDER:
            role = ADMIN;
            break;
        case MEMBER:
            role = ELDER;
            break;
        case INVALID:
            role = INVALID;
            break;
        default:
            role = INVALID;
            break;
        }
        
        return role;
    }

    /**
     * Moves one step down the same chain. Demoting MEMBER yields INVALID, and INVALID stays
     * INVALID.
     */
    public ClanRole demote()
    {
        ClanRole role = MEMBER;
        
        switch (this)
        {
        case LEADER:
            role = DIAMOND;
        	break;        
        case DIAMOND:
            role = ADMIN;
        	break;
        case ADMIN:
            role = ELDER;
            break;
        case ELDER:
            role = MEMBER;
            break;
        case MEMBER:
            role = INVALID;
            break;
        case INVALID:
            role = INVALID;
            break;
        default:
            role = INVALID;
            break;
        }
        return role;
    }
    
    /**
     * Indexes by ordinal rather than rank, so 3 gives LEADER and 5 gives DIAMOND. Negative or
     * out-of-range bytes fall back to MEMBER.
     */
    public static ClanRole fromIndex(byte index)
    {
    	if (index < 0 || index >= ROLES.length)
    		return MEMBER;
    	
    	return ROLES[index]; 
    }
    
    /**
     * Matching is exact and case-sensitive. Null gives INVALID, and any unrecognised text such as
     * "member" falls back to MEMBER.
     */
    public static ClanRole fromName(String name)
    {
    	ClanRole role = MEMBER;
    	
    	if (name == null)
    		role = INVALID;
    	else
	    	switch (name)
	    	{
	    	case "INVALID":
	    		role = INVALID;
	    		break;
	    	case "MEMBER":
	    		role = MEMBER;
	    		break;
	    	case "ELDER":
	    		role = ELDER;
	    		break;
	    	case "ADMIN":
	    		role = ADMIN;
	    		break;
	    	case "DIAMOND":
	    		role = DIAMOND;
	    		break;
	    	case "LEADER":
	    		role = LEADER;
	    		break;
	    	default:
	    		role = MEMBER;
	    	}
    	
    	return role;
    }
}
