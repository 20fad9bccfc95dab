/*
 * Forms the common base for network packets. Each instance fixes its PacketType at construction
 * and carries a mutable request id, while static helpers begin each encoding by resetting a
 * PacketWriter and writing the header. Subclasses override decode or decodeExtended to read a
 * RawPacket's payload; the base versions throw, so calling an unsupported decoder fails with an
 * exception. The create factory maps each PacketType to a new, empty packet of the matching class,
 * which the caller then fills by decoding. The header byte is the type's ordinal, so the order of
 * the PacketType constants sets the wire codes.
 */
package net.ixvevel;

import app.packet2.RawPacket;

import java.io.IOException;

/**
 * @category NETWORK PACKET
 */
public abstract class Packet {

    /**
     * Fixed through each subclass's constructor and used by toString.
     */
    public final PacketType type;
    /**
     * Starts at 0; the decoders shown copy it from the RawPacket instead of reading it from the
     * payload.
     */
    public int requestId;

    public Packet(final PacketType type) {
        this.requestId = 0;
        this.type = type;
    }

    /**
     * Resets the writer first, so anything already buffered is lost; encoders must call a header
     * helper before writing any body field.
     */
    protected static void writeHeader(final PacketWriter out, final PacketType type) throws IOException {
        out.reset();
        // Because the ordinal is written, inserting or reordering PacketType constants changes the
        // byte sent for every later type.
        out.writeByte(type.ordinal());
    }

    /**
     * Same reset-then-type sequence as writeHeader, followed by the request id; the two layouts
     * differ only in that field, so a reader must know which one a given type uses.
     */
    protected static void writeHeaderWithRequestId(final PacketWriter out, final PacketType type, final int requestId) throws IOException {
        out.reset();
        out.writeByte(type.ordinal());
        out.writeInt(requestId);
    }

    /**
     * Overrides report success through the return value, and some return false outright without
     * reading. A subclass that is read only through decodeExtended can leave this method throwing.
     */
    public boolean decode(final RawPacket incoming) throws IOException {
        throw new RuntimeException("Not Implemented");
    }

    /**
     * A second decoding entry point. PlayerWsAccountUpdatePacket overrides this one and returns
     * false from decode, so callers must choose the method that matches the type.
     */
    public boolean decodeExtended(final RawPacket incoming) throws IOException {
        throw new RuntimeException("Not Implemented");
    }

    @Override
    public String toString() {
        // Concatenating with an empty string turns a null type into the text null instead of
        // throwing.
        return "" + type;
    }

    /**
     * Returns a new, undecoded instance on every call, so no packet object is shared between
     * decodes. A null type makes the enum switch throw NullPointerException before any case is
     * tried.
     */
    public static Packet create(final PacketType type) {
        switch (type) {

            // Each case pairs one PacketType constant with its class; a constant added without a
            // case here falls through to the null return.
            case CONTROL:
                return new ControlPacket();

            case KEEP_ALIVE:
                return new KeepAlivePacket();

            case GAME_UPDATE:
                return new GameUpdatePacket();

            case DISCONNECT:
                return new DisconnectPacket();

            case CONNECT_REQUEST:
                return new ConnectRequestPacket();

            case ACCOUNT_STATUS_REQUEST:
                return new AccountStatusRequestPacket();

            case ACCOUNT_STATUS_RESULT:
                return new AccountStatusResult();

            case CONNECT_RESULT:
                return new ConnectResult();

            case CONNECT_RESULT_2:
                return new ConnectDetailsResult();

            case CLIENT_STATUS_CHANGE_REQUEST:
                return new ClientStatusChangeRequestPacket();

            case CLIENT_STATUS_CHANGE_RESULT:
                return new ClientStatusChangeResultPacket();

            case ENTER_GAME_REQUEST:
                return new EnterGameRequestPacket();

            case ENTER_GAME_RESULT:
                return new EnterGameResultPacket();

            case PUBLIC_CHAT_MESSAGE:
                return new ChatMessagePacket();

            case FRIEND_CHAT_MESAGE:
                return new FriendChatPacket();

            case PRIVATE_CHAT_MESSAGE:
                return new PrivateChatMessagePacket();

            case GROUP_LOBBY_CREATE_REQUEST:
                return new GroupLobbyCreateRequest();

            case GROUP_LOBBY_JOIN_REQUEST:
                return new GroupLobbyJoinRequest();

            case GROUP_LOBBY_LEAVE:
                return new GroupLobbyLeaveRequest();

            case GROUP_LOBBY_JOIN_RESULT:
                return new GroupLobbyJoinResult();

            case GROUP_LOBBY_LIST_RESULT:
                return new GroupLobbyListPacket();

            case GROUP_LOBBY_UPDATE:
                return new GroupLobbyUpdatePacket();

            case GROUP_LOBBY_WARN:
                return new GroupLobbyWarnPacket();

            case GROUP_LOBBY_CREATE_RESULT:
                return new GroupLobbyCreateResult();

            case GROUP_LOBBY_LIST_REQUEST:
                return new GroupLobbyListRequestPacket();

            case JOIN_REQUEST:
                return new JoinRequestPacket();

            case CLIENT_PREFERENCES:
                return new ClientPreferencesPacket();

            case JOIN_RESULT:
                return new JoinResultPacket();

            case TOP_SCORES:
                return new TopScoresPacket();

            case DESIRED_DUO_PARTNER:
                return new DuoPartnerPacket();

            case EMOTE_REQUEST:
                return new EmoteRequestPacket();

            case SERVER_SHUTDOWN_WARNING:
                return new ServerShutdownWarningPacket();

            case INVALIDATE_CLIENT:
                return new InvalidateClientPacket();

            case CLAN_CHAT_MESSAGE:
                return new ClanChatMessagePacket();

            case GAME_CHAT_MESSAGE:
                return new GameChatMessagePacket();

            case SPECTATE_CHANGE:
                return new SpectateChangePacket();

            case CLAN_WAR_CONTROL:
                return new ClanWarControlPacket();

            case CLAN_WAR_LIST_REQUEST:
                return new ClanWarListRequestPacket();

            case CLAN_WAR_LIST_RESULT:
                return new ClanWarListResultPacket();

            case CLAN_WAR_NOTIFICATION:
                return new ClanWarNotificationPacket();

            case CLAN_WAR_UPDATE:
                return new ClanWarUpdatePacket();

            case SPECTATE_GAME_REQUEST:
                return new SpectateGameRequestPacket();

            case ARENA_LIST_REQUEST:
                return new ArenaListRequest();

            case ARENA_LIST_RESULT:
                return new ArenaListResult();

            case ARENA_QUEUE_REQUEST:
                return new ArenaQueueRequestPacket();

            case ARENA_STATUS:
                return new ArenaStatusPacket();

            case ARENA_LEAVE_QUEUE_REQEUST:
                return new ArenaLeaveQueueRequest();

            case TEAM_ARENA_QUEUE_REQUEST:
                return new TeamArenaQueueRequestPacket();

            case TEAM_ARENA_LEAVE_QUEUE_REQEUST:
                return new TeamArenaLeaveQueueRequestPacket();

            case TEAM_ARENA_LIST_REQUEST:
                return new TeamArenaListRequestPacket();

            case TEAM_ARENA_LIST_RESULT:
                return new TeamArenaListResult();

            case TEAM_ARENA_STATUS_REQUEST:
                return new TeamArenaStatusRequest();

            case TEAM_ARENA_STATUS_RESULT:
                return new TeamArenaStatusResult();

            case TEAM_ARENA_UPDATE:
                return new TeamArenaUpdate();

            // Server-internal types come out of the same switch as client-facing ones; create does
            // not tell them apart.
            case START_GAME_INTERNAL:
                return new StartGameInternalPacket();

            case REMOVE_GAME_INTERNAL:
                return new RemoveGameInternalPacket();

            case CLAN_WAR_FORFEIT_INTERNAL:
                return new ClanWarForfeitPacket();

            // Created empty; its fields are filled by decodeExtended, not decode.
            case PLAYER_WS_ACCOUNT_UPDATE_INTERNAL:
                return new PlayerWsAccountUpdatePacket();

            case MUTE_INTERNAL:
                return new MuteInternalPacket();

            case NODE_CONNECT_REQUEST_INTERNAL:
                return new NodeConnectRequestInternal();

            case PLAYER_SESSION_STATS_UPDATE_INTERNAL:
                return new PlayerSessionStatsPacket();

            case CLAN_WAR_RESULT_INTERNAL:
                return new ClanWarResultInternalPacket();

            case ARENA_RESULT_INTERNAL:
                return new ArenaResultPacket();

            case TEAM_ARENA_RESULT_INTERNAL:
                return new TeamArenaResultInternal();

            // This type yields a packet whose decode always returns false.
            case GAME_CRASH_INTERNAL:
                return new GameCrashInternalPacket();

            case SET_GS_ADDR:
                return new SetGsAddrPacket();

            case NODE_RESET_REQUEST_INTERNAL:
                return new NodeResetRequestInternal();

            case SHUTDOWN_NODE_INTERNAL:
                return new ShutdownNodePacket();

            case FWD_TO_CLIENT_INTERNAL:
                return new ForwardToClientInternalPacket();

            case TTL_REFRESH_REQUEST_INTERNAL:
                return new TtlRefreshRequestPacket();

            case TTL_REFRESH_RESPONSE_INTERNAL:
                return new TrickType();

            case CONNECT_REQUEST_2:
                return new ConnectRequestTwoPacket();

            case GAME_DATA:
                return new GameDataPacket();

            case CLIENT_PREFERENCES_INTERNAL:
                return new ClientPreferencesInternalPacket();

            case GET_PLAYER_STATS_INTERNAL:
                return new PlayerStatsRequestPacket();

            case CHALLENGE:
                return new ChallengePacket();

            case CHALLENGE_RESULT:
                return new ChallengeResultPacket();

            case INVITE:
                return new InvitePacket();

            case TOURNEY_ACTION:
                return new TourneyActionPacket();

            case TOURNEY_LIST_REQUEST:
                return new TourneyListRequestPacket();

            case TOURNEY_LIST_RESULT:
                return new TourneyListResultPacket();

            case TOURNEY_MATCH_RESULT_INTERNAL:
                return new TourneyMatchResultInternalPacket();

            case TOURNEY_START_INTERNAL:
                return new TourneyStartInternalPacket();

            case TOURNEY_STATUS_UPDATE:
                return new TourneyStatusPacket();

            case BATTLE_ROYALE_ACTION:
                return new BattleRoyaleActionPacket();

            case BATTLE_ROYALE_LIST_REQUEST:
                return new BattleRoyaleListRequestPacket();

            case BATTLE_ROYALE_LIST_RESULT:
                return new BattleRoyaleListResultPacket();

            case BATTLE_ROYALE_RESULT_INTERNAL:
                return new BattleRoyaleResultPacket();

            case BATTLE_ROYALE_STATUS_UPDATE:
                return new BattleRoyaleStatusPacket();

            case JOINED_GAME_INTERNAL:
                return new JoinedGameInternalPacket();

            case CLAN_HOUSE_CONFIG:
                return new ClanHouseConfigPacket();

            case GROUP_CHAT_CREATE_REQUEST:
                return new GroupChatCreateRequestPacket();

            case GROUP_CHAT_JOIN_REQUEST:
                return new GroupChatJoinRequestPacket();

            case GROUP_CHAT_LEAVE_REQUEST:
                return new GroupChatLeaveRequestPacket();

            case GROUP_CHAT_RESULT:
                return new GroupChatJoinResult();

            case GROUP_CHAT_STATUS:
                return new GroupChatStatusPacket();

            case GROUP_CHAT_MESSAGE:
                return new GroupChatMessagePacket();

            case SESSION_STATS:
                return new SessionStatsPacket();

            case ACCOLADE:
                return new AccoladePacket();

            case VOICE_CONTROL:
                return new VoiceControlPacket();

            case VOICE_DATA:
                return new VoiceDataPacket();

            case MINIMAP_UPDATE:
                return new MinimapData();
        }

        // Reached for any constant that has no case, so callers must handle a null packet.
        return null;

    }

}
