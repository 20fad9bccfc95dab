/*
 * Membership levels from INVALID through INVITED and MEMBER to OWNER.
 */
package software.torrozo.nebuluous_engine.team_arenas;

public enum TeamMembership
{
   INVALID, INVITED, MEMBER, OWNER;
   
   public static final TeamMembership[] CONSTANTS = TeamMembership.values();
}
