package clan;

public class ClanMember {
}
