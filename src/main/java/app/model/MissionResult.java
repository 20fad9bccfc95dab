package app.model;

/**
 * The end of a campaign mission, waiting for its popup: the mission number (0 shows only the next
 * mission), whether it was won, the next mission and the xp and plasma it paid.
 */
public class MissionResult
{
    public final byte missionNumber;
    public final boolean success;
    public final byte nextMission;
    public final int xp;
    public final short plasma;

    public MissionResult(byte missionNumber, boolean success, byte nextMission, int xp, short plasma)
    {
        this.missionNumber = missionNumber;
        this.success = success;
        this.nextMission = nextMission;
        this.xp = xp;
        this.plasma = plasma;
    }
}
