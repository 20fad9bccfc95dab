/*
 * Stand-in for the game's account web service, which is not part of this project: the HTTP server
 * that app.model.AccountApi posts its requests to (SettingsManager.accountServerUrl, by default
 * http://127.0.0.1:8080, path /api/account/<Request>, a form-encoded body, a JSON answer). One
 * plain program on this machine (loopback) that keeps in memory the accounts and their sign-in
 * tickets, profiles, friends, blocks, reports and mail, the clans (members, ranks, permissions,
 * invites, join requests, bans, history, relations, clan house rooms), the arena teams, daily
 * quests and wheel spins, plasma and clan plasma, coin and store purchases, and uploaded skins;
 * it answers each request from that state in the JSON that AccountApi's handler reads. A change
 * changes the state, a read answers from it, and a missing or unknown ticket gets
 * {"Error": ...}. Accounts come from Google sign-in: the id token that the sign-in stand-in makes
 * names the Google account, and the first sign-in of an address opens its account. Prices, sales,
 * quest prices and wheel prizes come from this stand-in's own tables below. Store purchases are
 * read from the purchase data the app hands over (its signature can't be checked here) and
 * redeemed once. No game is played against the stand-ins, so game counters (XP, scores, wins,
 * arena and clan war results) stay 0, quests are never done, and the leaderboards rank on those.
 * Uploaded skins are approved at once (there are no reviewers) and served under /skins/<id>.
 * The moderators are the account ids given where it starts (property moderators, "1000,1001";
 * none by default). Start: README.md, "Start".
 */
package server;

import app.game.Avatar;
import app.game.EjectType;
import app.game.Hat;
import app.game.ParticleType;
import app.game.Pet;
import app.game.Rank;
import app.game.Theme;
import app.game.WinCondition;
import app.game.XpCurve;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInAccountServer {
	static final int DEFAULT_PORT = 8080;
	static final String PATH = "/api/account/";
	static final String SKIN_PATH = "/skins/";
	/** Account 1 is the game's own sender of server mail; players' accounts are numbered from here. */
	static final int FIRST_ACCOUNT_ID = 1000;
	static final long DAY_MS = 24L * 3600 * 1000;
	static final long MAIL_LIFETIME_MS = 30 * DAY_MS;
	static final long REPORT_INTERVAL_MS = 60 * 1000;
	static final int NAME_MAX_LENGTH = 16;
	static final int CLAN_MAX_MEMBERS = 50;
	static final int UPLOAD_LIMIT_BYTES = 64 * 1024;
	static final int PET_UPLOAD_LIMIT_BYTES = 32 * 1024;
	/** Upload slots of each kind (the app's upload screen shows 100). */
	static final int SKIN_SLOTS = 100;
	/** The counters of GetPlayerStats, each 0 because no game reports to this stand-in. */
	static final String[] GAME_COUNTERS = {"DotsEaten", "BlobsEaten", "BlobsLost", "BiggestBlob", "MassGained",
			"MassEjected", "EjectCount", "SplitCount", "AverageScore", "HighestScore", "TimesRestarted", "LongestLifeMS",
			"GamesWon", "ArenasWon", "CWsWon", "MatchesWon", "ChallengesWon", "MaxPlasmaChain", "CoinsCollected",
			"SMBHCollidedCount", "SMBHEatenCount", "BHCollidedCount", "TBHCollidedCount", "TimesTeleported",
			"PowerupsUsed", "TrickCount", "Accolades"};

	// ---------- this stand-in's own tables ----------

	/** Plasma given by the first check-in of each day (UTC). */
	static final int DAILY_REWARD = 50;
	static final int CREATE_CLAN_PRICE = 500;
	/** In clan plasma. */
	static final int RENAME_CLAN_PRICE = 1000;
	static final int SET_NAME_PRICE = 1000;
	static final int DQ_RESETS_PER_DAY = 3;
	static final int DQ_RESET_PRICE = 100;
	static final int DQ_RANDOMIZE_PRICE = 50;
	static final int FREE_SPINS_PER_DAY = 1;
	/** What the wheel can land on: plasma amounts (0 is no prize). */
	static final int[] WHEEL_PRIZES = {0, 10, 25, 50, 100, 250};
	static final int ARENA_ENTRY_PRICE = 100;
	static final int TOURNEY_PRICE = 200;
	static final int TOURNEY_MIN_REGISTRANTS = 8;
	static final int TOURNEY_TEAM_PRICE = 400;
	static final int TOURNEY_TEAM_MIN_REGISTRANTS = 4;
	static final int TEAM_CREATION_PRICE = 250;
	static final int COMMUNITY_SKIN_PRICE = 300;
	static final int DAILY_FREE_SKINS = 3;
	/** Plasma of the store's plasma tiers plasma_tier_1..7. */
	static final int[] PLASMA_TIERS = {1000, 3000, 10000, 25000, 60000, 200000, 500000};
	/** Coin purchases with a fixed price; per-item kinds and priced-by-amount kinds are in price(). */
	static final Map<String, Integer> PRICES = new LinkedHashMap<>();

	static {
		PRICES.put("SKIN_MAP", 1000);
		PRICES.put("SKIN_TRIAL", 10);
		PRICES.put("SECOND_PET", 1500);
		PRICES.put("MULTISKIN", 750);
		for (String colors : new String[] {"COLOR_PLAYER_NAME", "COLOR_ACCOUNT_NAME", "COLOR_CLAN_NAME", "COLOR_PROFILE",
				"COLOR_CLAN_DESCRIPTION", "BLOB_COLOR"})
			PRICES.put(colors, 500);
		int[] hours = {1, 24, -1};
		String[] spans = {"1HR", "24HR", "PERM"};
		for (int i = 0; i < spans.length; i++) {
			for (int x = 2; x <= 4; x++)
				PRICES.put("XP_" + x + "X_" + spans[i], hours[i] < 0 ? 5000 * x : 20 * x * hours[i]);
			PRICES.put("MASS_20_" + spans[i], hours[i] < 0 ? 6000 : 25 * hours[i]);
			PRICES.put("MASS_40_" + spans[i], hours[i] < 0 ? 10000 : 40 * hours[i]);
			PRICES.put("AUTO_" + spans[i], hours[i] < 0 ? 4000 : 15 * hours[i]);
			PRICES.put("ULTRA_" + spans[i], hours[i] < 0 ? 8000 : 30 * hours[i]);
		}
		String[] clanSpans = {"1D", "7D", "PERM_CLAN"};
		for (int i = 0; i < clanSpans.length; i++)
			for (int x = 2; x <= 4; x++)
				PRICES.put("XP_" + x + "X_" + clanSpans[i], (i == 0 ? 500 : i == 1 ? 2500 : 20000) * x);
		for (int room = 0; room < 8; room++)
			PRICES.put("CLAN_HOUSE_ROOM_" + room, 1000 * (room + 1));
		// uploading a skin costs nothing here (UploadSkin spends no plasma); the upload screens read these prices
		for (String upload : new String[] {"UPLOADED_ACCOUNT_SKIN", "UPLOADED_CLAN_SKIN", "UPLOADED_PET_SKIN", "UPLOADED_CLAN_PET_SKIN",
				"UPLOADED_ACCOUNT_PARTICLE", "UPLOADED_CLAN_PARTICLE"})
			PRICES.put(upload, 0);
	}

	/** The price of a coin purchase, -1 where the item isn't sold. */
	static int price(String type, int id, int expected) {
		switch (type) {
			case "AVATAR":
				// the first 80 standard skins come free (by level); the others are sold
				return id >= 80 && id < Avatar.VALUES.length ? (id < 160 ? 200 : 500) : -1;
			case "HAT": return id >= 0 && id < Hat.all.length ? 300 : -1;
			case "PET": return id > 0 && id < Pet.BY_ID.length ? 1000 : -1;
			case "EJECT_SKIN": return id > 0 && id < EjectType.VALUES.length ? 150 : -1;
			case "PARTICLE": return id > 0 && id < ParticleType.VALUES.length ? 250 : -1;
			case "BUY_COMMUNITY_SKIN": case "BUY_COMMUNITY_PET": case "BUY_COMMUNITY_PARTICLE": return COMMUNITY_SKIN_PRICE;
			// priced by the amount: contributions to the clan's plasma, plasma given to another account
			case "CLAN_CONTRIBUTION": return id > 0 ? id : -1;
			case "GIVE_PLASMA": return expected > 0 ? expected : -1;
			case "CLAN_HOUSE_ROOM": return PRICES.getOrDefault(type + "_" + id, -1);
			default: return PRICES.getOrDefault(type, -1);
		}
	}

	/** Paid with the clan's plasma. */
	static boolean paidByClan(String type) {
		return type.equals("CLAN_HOUSE_ROOM") || type.endsWith("_1D") || type.endsWith("_7D") || type.endsWith("_PERM_CLAN");
	}

	/** When a timed purchase ends ("..._1HR", "_24HR", "_1D", "_7D"); PERM lasts for ever. */
	static long boostUntil(String type, long now) {
		if (type.contains("PERM"))
			return Long.MAX_VALUE;
		long hours = type.endsWith("_1HR") ? 1 : type.endsWith("_24HR") || type.endsWith("_1D") ? 24 : 24 * 7;
		return now + hours * 3600 * 1000;
	}

	// ---------- the state ----------

	/** A server answer {"Error": message}, thrown where a request can't be done. */
	static class Refusal extends RuntimeException {
		Refusal(String message) {
			super(message);
		}
	}

	static class Account {
		final int id;
		final String googleId;
		String name;
		byte[] colors = new byte[0];
		final Date created = new Date();
		Date lastPlayed = created;
		long coins;
		long xp;
		String profile = "";
		byte[] profileColors = new byte[0];
		int[] profileFonts = new int[0];
		String visibility = "PUBLIC";
		boolean bgColorEnabled;
		int bgColor = 0xFFFFFFFF;
		int customSkinId;
		int views;
		boolean mailNotifications = true;
		boolean clickEnabled;
		boolean xpBoostEnabled;
		boolean massBoostEnabled;
		/** Mutual friends. */
		final Set<Integer> friends = new LinkedHashSet<>();
		/** Accounts that asked this one to be friends and wait for its answer. */
		final Set<Integer> requestsFrom = new LinkedHashSet<>();
		final Set<Integer> bffs = new LinkedHashSet<>();
		/** Accounts whose mail this one refuses. */
		final Set<Integer> mailBlocked = new LinkedHashSet<>();
		String firebaseToken;
		String checkInDay;
		long lastReportMs;
		Clan clan;
		/** Bought items by kind (AVATAR, HAT, PET, EJECT_SKIN, PARTICLE, community skins, colours, ...). */
		final Map<String, Set<Integer>> owned = new HashMap<>();
		final List<CoinPurchase> coinPurchases = new ArrayList<>();
		final List<StorePurchase> storePurchases = new ArrayList<>();
		final Set<Integer> packs = new LinkedHashSet<>();
		boolean removeAds;
		int xpMultiplier = 1;
		long xpUntil;
		int plasmaBoost = 1;
		long plasmaUntil;
		String clickType = "NORMAL";
		long clickUntil;
		int massBoost;
		long massUntil;
		/** Daily quest: its day, quest id, resets left that day. */
		String questDay;
		int quest;
		int questResets;
		String spinDay;
		int freeSpins;
		int boughtSpins;
		String lastSpinType = "NONE";
		int lastSpinData;
		final List<Integer> favorites = new ArrayList<>();

		Account(int id, String googleId, String name) {
			this.id = id;
			this.googleId = googleId;
			this.name = name;
		}

		Set<Integer> owned(String kind) {
			return owned.computeIfAbsent(kind, k -> new LinkedHashSet<>());
		}
	}

	static class Member {
		Rank rank;
		final Date joined = new Date();
		boolean canStartWar = true;
		boolean canJoinWar = true;
		boolean canUploadSkin;
		boolean canSetMotd;

		Member(Rank rank) {
			this.rank = rank;
		}
	}

	static class AuditEntry {
		int user;
		int target;
		String event;
		Date logged = new Date();
	}

	static class Clan {
		final int id;
		String name;
		byte[] colors = new byte[0];
		String motd = "";
		boolean isPublic = true;
		int minLevel;
		int maxMembers = CLAN_MAX_MEMBERS;
		Rank minRankToStartWar = Rank.ADMIN;
		Rank minRankToJoinWar = Rank.MEMBER;
		long coins;
		long xp;
		String profile = "";
		byte[] profileColors = new byte[0];
		int[] profileFonts = new int[0];
		int customSkinId;
		final int creator;
		final Date created = new Date();
		final Map<Integer, Member> members = new LinkedHashMap<>();
		/** Invited account → who invited it. */
		final Map<Integer, Integer> invites = new LinkedHashMap<>();
		final Set<Integer> joinRequests = new LinkedHashSet<>();
		final Set<Integer> bans = new LinkedHashSet<>();
		final List<AuditEntry> audit = new ArrayList<>();
		final Map<Integer, Long> contributions = new LinkedHashMap<>();
		final Set<Integer> allies = new LinkedHashSet<>();
		final Set<Integer> enemies = new LinkedHashSet<>();
		final Set<Integer> rooms = new LinkedHashSet<>();
		int xpMultiplier = 1;
		long xpUntil;

		Clan(int id, String name, int creator) {
			this.id = id;
			this.name = name;
			this.creator = creator;
		}
	}

	static class Team {
		final int id;
		final String name;
		final String size;
		final boolean mayhem;
		/** Account → OWNER, MEMBER or INVITED. */
		final Map<Integer, String> members = new LinkedHashMap<>();

		Team(int id, String name, String size, boolean mayhem) {
			this.id = id;
			this.name = name;
			this.size = size;
			this.mayhem = mayhem;
		}

		int maxPlayers() {
			return size.equals("TWO_V_TWO") ? 2 : 3;
		}
	}

	static class Mail {
		long id;
		int from;
		int to;
		String subject;
		String message;
		Date sent;
		boolean isNew = true;
		boolean deletedBySender;
		boolean deletedByRecipient;
	}

	static class Report {
		int from;
		int about;
		String type;
		String auxData;
		String message;
		Date sent;
	}

	static class CoinPurchase {
		String type;
		int id;
		int price;
		Date when = new Date();
	}

	static class StorePurchase {
		String product;
		String orderId;
		int target;
		Date activated = new Date();
	}

	/** An uploaded image: a skin, pet or particle of an account or a clan, in one of its slots. */
	static class Skin {
		int id;
		String type;
		/** The account, or the clan for clan kinds. */
		int owner;
		int uploader;
		String data;
		String status = "APPROVED";
		boolean community;
		int purchaseCount;
		/** Its place on the owner's upload screen, 0 to SKIN_SLOTS - 1. */
		int slot;
		final Date uploaded = new Date();
	}

	final Map<Integer, Account> accounts = new LinkedHashMap<>();
	final Map<String, Integer> tickets = new HashMap<>();
	final Map<Integer, Clan> clans = new LinkedHashMap<>();
	final Map<Integer, Team> teams = new LinkedHashMap<>();
	final List<Mail> mail = new ArrayList<>();
	final List<Report> reports = new ArrayList<>();
	/** Skins by id; each skin stands in one of its owner's upload slots of its kind. */
	final Map<Integer, Skin> skins = new LinkedHashMap<>();
	final Set<String> redeemed = new LinkedHashSet<>();
	private int nextAccountId = FIRST_ACCOUNT_ID;
	private int nextClanId = 1;
	private int nextTeamId = 1;
	private int nextSkinId = 1;
	private long nextMailId = 1;
	private final SecureRandom random = new SecureRandom();
	private final HttpServer http;
	/** The moderators' account ids: the settings answer's ModAIDs, GetMods, GetAccountInfoForMod. */
	final Set<Integer> moderators = new LinkedHashSet<>();

	public StandInAccountServer(int port, int... moderators) throws IOException {
		for (int id : moderators)
			this.moderators.add(id);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext(PATH, this::serve);
		http.createContext(SKIN_PATH, this::serveSkin);
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		new StandInAccountServer(port, list(System.getProperty("moderators")).stream().mapToInt(Integer::parseInt).toArray()).start();
		System.out.println("Stand-in account server on http://127.0.0.1:" + port + PATH);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String request = exchange.getRequestURI().getPath().substring(PATH.length());
		int status = 200;
		JSONObject answer;
		try {
			Map<String, String> form = form(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
			form.put("Host", exchange.getRequestHeaders().getFirst("Host"));
			synchronized (this) {
				answer = answer(request, form);
			}
		} catch (Refusal refusal) {
			answer = error(refusal.getMessage());
		} catch (Exception e) {
			System.out.println(request + " failed: " + e);
			status = 500;
			answer = error(String.valueOf(e));
		}
		send(exchange, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** An uploaded skin's image, at the address GetSkinURLBase gives plus its id. */
	private void serveSkin(HttpExchange exchange) throws IOException {
		byte[] image = null;
		synchronized (this) {
			try {
				Skin skin = skins.get(Integer.parseInt(exchange.getRequestURI().getPath().substring(SKIN_PATH.length())));
				if (skin != null)
					image = Base64.getMimeDecoder().decode(skin.data);
			} catch (RuntimeException e) {
				// no such skin
			}
		}
		if (image == null)
			send(exchange, 404, "text/plain", new byte[0]);
		else
			send(exchange, 200, "image/webp", image);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	JSONObject answer(String request, Map<String, String> p) throws JSONException {
		switch (request) {
			// sign-in and account
			case "GoogleLogin": return googleLogin(p);
			case "FacebookLogin": throw new Refusal("Facebook sign-in is not available.");
			case "SignOutAllDevices": return signOutAllDevices(me(p));
			case "CheckIn": return checkIn(me(p));
			case "GetAlerts": return alerts(me(p));
			case "SendFirebaseToken": me(p).firebaseToken = p.get("FirebaseToken"); return new JSONObject().put("Accepted", true);
			case "UpdateSettings": return updateSettings(me(p), p);
			case "SetName": return setName(me(p), p);
			case "GetSkinURLBase": return serverSettings(viewer(p), p.get("Host"));
			case "GetMods": return new JSONObject().put("Mods", accountInfo(moderators, "Id"));
			// profile, statistics, achievements
			case "GetPlayerProfile": return playerProfile(viewer(p), account(p.get("accountID")));
			case "SetPlayerProfile": return setPlayerProfile(me(p), p);
			case "SetPlayerProfileColors": return setPlayerProfileColors(me(p), p);
			case "SetPlayerProfileBackgroundColor": return setPlayerProfileBackground(me(p), p);
			case "SetProfileVisibility": return setProfileVisibility(me(p), p);
			case "GetPlayerStats": return playerStats(viewer(p), account(p.get("AccountId")));
			case "GetAchievementStats": account(p.get("AID")); return achievementStats();
			case "GetClanAchievementStats": return achievementStats();
			case "GetAccountInfoForMod":
				if (!moderators.contains(me(p).id))
					throw new Refusal("Only moderators may do this.");
				return new JSONObject().put("Accounts", accountInfo(list(p.get("aids")), "AccountID"));
			// leaderboards
			case "GetHighScores": return highScores(p);
			case "GetXPLeaderBoard": return xpLeaderboard(p);
			case "GetClanXPLeaderBoard": return clanXpLeaderboard(p);
			case "GetArenaLeaderboards": case "GetMmrLeaderboards": return arenaLeaderboard(p);
			case "GetTeamArenaLeaderboards": return teamArenaLeaderboard(accounts.get(integer(p, "AccountID")), p);
			case "GetClanWarLeaderBoards": return clanWarLeaderboard(p);
			case "GetTourneyLB": return tourneyLeaderboard(p);
			// friends, blocks, reports
			case "GetFriends": return friends(me(p), p);
			case "AddFriend": return addFriend(me(p), integer(p, "FriendAccountID"));
			case "RemoveFriend": return removeFriend(me(p), integer(p, "FriendAccountID"));
			case "BFF": return bff(me(p), p);
			case "BlockMail": return blockMail(me(p), account(p.get("AccountID")));
			case "Unblock": me(p).mailBlocked.remove(integer(p, "AccountID")); return new JSONObject();
			case "Report": return report(me(p), p);
			// mail
			case "SendMail": return sendMail(me(p), p);
			case "GetMailList": return mailList(me(p), bool(p, "Received"));
			case "ReadMail": return readMail(me(p), number(p, "MsgID"));
			case "DeleteMail": return deleteMail(me(p), number(p, "MsgID"), bool(p, "Received"));
			case "MarkMailUnread": return markMailUnread(me(p), number(p, "msgID"));
			case "GetMailAlerts": return new JSONObject().put("NewMail", hasNewMail(me(p)));
			case "UpdateMailNotificationSetting": return updateMailNotifications(me(p), bool(p, "mailNotifications"));
			// clans
			case "CreateClan": return createClan(me(p), p.get("ClanName"));
			case "JoinClan": return joinClan(me(p), p);
			case "LeaveClan": leaveClan(me(p)); return new JSONObject();
			case "GetClanInfo": return clanInfo(viewer(p), p);
			case "UpdateClanInfo": return updateClanInfo(me(p), p);
			case "SetClanColors": return setClanColors(me(p), p.get("ClanColors"));
			case "SetClanName": return setClanName(me(p), p.get("ClanName"));
			case "UpdateClanProfile": return updateClanProfile(me(p), p);
			case "SetClanDescriptionColors": return setClanDescriptionColors(me(p), p);
			case "GetClanMembers": return clanMembers(me(p), p);
			case "PromoteClanMember": return changeRank(me(p), p.get("MemberAccountID"), p.get("PromoteTo"));
			case "DemoteClanMember": return changeRank(me(p), p.get("MemberAccountID"), p.get("DemoteTo"));
			case "RemoveClanMember": return removeClanMember(me(p), p.get("MemberAccountID"), bool(p, "Ban"));
			case "SetClanPermissions": return setClanPermissions(me(p), p);
			case "SendClanInvite": return sendClanInvite(me(p), account(p.get("InvitedAccountID")));
			case "GetClanInvites": return clanInvites(me(p));
			case "GetClanInvitees": return clanInvitees(me(p), p);
			case "RejectClanInvite": return rejectClanInvite(me(p), p.get("ClanName"), bool(p, "RejectAll"));
			case "GetClanJoinRequests": return clanJoinRequests(me(p));
			case "AnswerClanRequest": return answerClanRequest(me(p), account(p.get("aid")), bool(p, "accepted"));
			case "GetClanBans": return clanBans(me(p));
			case "UnBan": return unban(me(p), integer(p, "AccountID"));
			case "GetClanAudit": return clanAudit(me(p), p);
			case "GetClanStats": return clanStats(clanNamed(p.get("ClanName")));
			case "GetClanRelations": return clanRelations(clanNamed(p.get("clanName")));
			case "AddClanAlly": return relate(me(p), p.get("clanID"), true, true);
			case "AddClanEnemy": return relate(me(p), p.get("clanID"), false, true);
			case "RemoveClanAlly": return relate(me(p), String.valueOf(clanNamed(p.get("clanName")).id), true, false);
			case "RemoveClanEnemy": return relate(me(p), String.valueOf(clanNamed(p.get("clanName")).id), false, false);
			case "GetClanHouseInfo": return new JSONObject().put("purchasedRooms", new JSONArray(clanNamed(p.get("clanName")).rooms));
			case "GetActiveClanEffects": return activeClanEffects(me(p));
			case "GetClanWarHistory": clanNamed(p.get("clanName")); return new JSONObject().put("Items", new JSONArray());
			// arena teams, arenas, tourneys
			case "CreateTeam": return createTeam(me(p), p);
			case "GetTeamList": return teamList(me(p));
			case "SendTeamInvite": return sendTeamInvite(me(p), p);
			case "JoinTeam": return joinTeam(me(p), p.get("TeamID"));
			case "LeaveTeam": return leaveTeam(me(p), p.get("TeamID"));
			case "RemoveTeamMember": return removeTeamMember(me(p), p);
			case "GetArenaHistory": me(p); account(p.get("AccountID")); return new JSONObject().put("Items", new JSONArray());
			case "GetArenaTokenStatus": return new JSONObject().put("Price", ARENA_ENTRY_PRICE).put("Coins", me(p).coins);
			case "GetArenaTeamPurchaseInfo": return new JSONObject().put("CreationCost", TEAM_CREATION_PRICE).put("Coins", me(p).coins);
			case "GetTourneyInfo": return tourneyInfo(me(p));
			// daily quests, the wheel, effects
			case "GetDailyQuestDetails": return dailyQuest(me(p));
			case "RandomizeDQ": return randomizeQuest(me(p));
			case "ResetDQ": return resetQuest(me(p));
			case "GetSpinInfo": return spin(me(p), bool(p, "Spin"));
			case "GetActiveEffects": return activeEffects(me(p));
			// the shop
			case "GetPurchasePrices": return purchasePrices(viewer(p));
			case "GetSaleInfo": return saleInfo();
			case "CoinPurchase": return coinPurchase(me(p), p);
			case "GetCoinPurchases": return coinPurchases(me(p));
			case "GetOneoffPurchases": return oneoffPurchases(me(p));
			case "GetMyPurchases": return myPurchases(me(p));
			case "RedeemPurchase": return redeemPurchase(me(p), p);
			// -1 is the ticket's own account (MainActivity.openPackMenuAtDefault)
			case "GetPacks": return new JSONObject().put("PurchasedPacks", new JSONArray(("-1".equals(p.get("accountID")) ? me(p) : account(p.get("accountID"))).packs));
			// skins
			case "UploadSkin": return uploadSkin(me(p), p);
			case "GetSkinIDs": return skinIds(me(p), p.get("Type"));
			case "GetSkinData": return skinData(me(p), integer(p, "SkinID"));
			case "GetCustomSkinStatus": return customSkinStatus(me(p), integer(p, "skinID"));
			case "DeleteCustomSkin": return deleteSkin(me(p), integer(p, "customSkinID"));
			case "CancelSkinUpload": return cancelSkinUpload(me(p), p);
			case "MoveSkin": return moveSkin(me(p), p);
			case "RequestCommunitySkinData": return communitySkins(viewer(p), p);
			case "SetCommunitySkinFavorite": return favorite(me(p), integer(p, "skinID"));
			case "RemoveSkinFromCommunity": return removeFromCommunity(me(p), integer(p, "customSkinID"));
			default:
				System.out.println("Not served: " + request + " " + p.keySet());
				throw new Refusal("Not currently supported.");
		}
	}

	// ---------- sign-in and account ----------

	/**
	 * Reads the Google id token's claims (its middle part, base64url JSON): sub names the Google
	 * account, name its display name. The first sign-in of a Google account opens its account.
	 */
	private JSONObject googleLogin(Map<String, String> p) throws JSONException {
		JSONObject claims;
		try {
			String[] parts = p.get("authToken").split("\\.");
			claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new Refusal("Invalid Google sign-in token.");
		}
		String googleId = claims.optString("sub", "");
		if (googleId.isEmpty())
			throw new Refusal("Invalid Google sign-in token.");
		Account account = null;
		for (Account a : accounts.values())
			if (googleId.equals(a.googleId))
				account = a;
		if (account == null) {
			String name = claims.optString("name", "");
			account = new Account(nextAccountId++, googleId, name.length() > NAME_MAX_LENGTH ? name.substring(0, NAME_MAX_LENGTH) : name);
			accounts.put(account.id, account);
			System.out.println("New account " + account.id + " (" + account.name + ") for Google account " + googleId);
		}
		account.firebaseToken = p.get("FirebaseToken");
		account.lastPlayed = new Date();
		byte[] secret = new byte[16];
		random.nextBytes(secret);
		StringBuilder ticket = new StringBuilder().append(account.id).append(',');
		for (byte b : secret)
			ticket.append(String.format("%02x", b));
		tickets.put(ticket.toString(), account.id);
		System.out.println("Signed in: account " + account.id + " (" + account.name + ")");
		JSONObject answer = new JSONObject().put("UserName", account.name).put("AccountColors", bytes(account.colors))
				.put("Ticket", ticket.toString()).put("Coins", account.coins);
		return putClan(answer, account);
	}

	private JSONObject signOutAllDevices(Account me) {
		tickets.values().removeIf(id -> id == me.id);
		return new JSONObject();
	}

	/** The first check-in of a day (UTC) gives the daily reward. */
	private JSONObject checkIn(Account me) throws JSONException {
		int reward = 0;
		if (!today().equals(me.checkInDay)) {
			me.checkInDay = today();
			reward = DAILY_REWARD;
			me.coins += reward;
		}
		return new JSONObject().put("CheckinReward", reward).put("Coins", me.coins);
	}

	private JSONObject alerts(Account me) throws JSONException {
		boolean invited = false;
		for (Clan clan : clans.values())
			invited |= clan.invites.containsKey(me.id);
		long now = System.currentTimeMillis();
		JSONObject answer = new JSONObject().put("HasFriendRequests", !me.requestsFrom.isEmpty())
				.put("HasClanInvites", invited).put("NewMail", hasNewMail(me)).put("Coins", me.coins)
				.put("MassBoost", now < me.massUntil ? me.massBoost : 0).put("MassBoostDurationS", secondsLeft(me.massUntil, now))
				.put("massBoostEnabled", me.massBoostEnabled);
		if (me.clan != null && !me.clan.motd.isEmpty())
			answer.put("MOTD", me.clan.motd);
		return putClan(answer, me);
	}

	private JSONObject updateSettings(Account me, Map<String, String> p) throws JSONException {
		if (p.containsKey("clickEnabled"))
			me.clickEnabled = bool(p, "clickEnabled");
		if (p.containsKey("xpBoostEnabled"))
			me.xpBoostEnabled = bool(p, "xpBoostEnabled");
		if (p.containsKey("massBoostEnabled"))
			me.massBoostEnabled = bool(p, "massBoostEnabled");
		return new JSONObject().put("clickEnabled", me.clickEnabled).put("xpBoostEnabled", me.xpBoostEnabled)
				.put("massBoostEnabled", me.massBoostEnabled);
	}

	/** SetName carries either a new Name, which costs SET_NAME_PRICE, or the name's Colors ("[1, -2, 3]"). */
	private JSONObject setName(Account me, Map<String, String> p) {
		if (p.containsKey("Colors")) {
			me.colors = byteList(p.get("Colors"));
		} else {
			String name = validName(p.get("Name"));
			pay(me, SET_NAME_PRICE);
			me.name = name;
		}
		return new JSONObject();
	}

	/**
	 * Where skins are downloaded (this server's /skins/), the upload limits, and the caller's
	 * friends and clan relations.
	 */
	private JSONObject serverSettings(Account viewer, String host) throws JSONException {
		JSONObject answer = new JSONObject().put("SkinURLBase", "http://" + (host == null ? "127.0.0.1" : host) + SKIN_PATH)
				.put("UploadSizeLimitBytes", UPLOAD_LIMIT_BYTES).put("UploadPetSizeLimitBytes", PET_UPLOAD_LIMIT_BYTES)
				.put("ModAIDs", new JSONArray(moderators));
		if (viewer != null) {
			answer.put("FriendAIDs", new JSONArray(viewer.friends));
			if (viewer.clan != null)
				answer.put("clanAllies", clanNames(viewer.clan.allies)).put("clanEnemies", clanNames(viewer.clan.enemies));
		}
		return answer;
	}

	// ---------- profile, statistics, achievements ----------

	private JSONObject playerProfile(Account viewer, Account account) throws JSONException {
		boolean own = viewer == account;
		if (!own)
			account.views++;
		JSONObject answer = new JSONObject().put("relationship", viewer == null || own ? "NONE" : relationship(viewer, account))
				.put("profileVisibility", account.visibility).put("yearsPlayed", yearsPlayed(account))
				.put("views", account.views);
		if (own)
			answer.put("plasma", account.coins).put("setNamePrice", SET_NAME_PRICE);
		if (own || mayView(viewer, account)) {
			answer.put("profile", account.profile).put("profileColors", bytes(account.profileColors))
					.put("profileFonts", new JSONArray(account.profileFonts)).put("customSkinID", account.customSkinId)
					.put("profileBGColorEnabled", account.bgColorEnabled).put("profileBGColor", account.bgColor)
					.put("hasCommunitySkins", hasCommunity(account, "ACCOUNT")).put("hasCommunityPets", hasCommunity(account, "PET"))
					.put("hasCommunityParticles", hasCommunity(account, "PARTICLE"));
		}
		return answer;
	}

	/** Who may read a profile: anyone, friends, or clanmates and friends. */
	private boolean mayView(Account viewer, Account account) {
		if (account.visibility.equals("PUBLIC"))
			return true;
		if (viewer == null)
			return false;
		return account.friends.contains(viewer.id)
				|| account.visibility.equals("CLAN_AND_FRIENDS") && account.clan != null && account.clan == viewer.clan;
	}

	private boolean hasCommunity(Account account, String type) {
		for (Skin skin : skins.values())
			if (skin.owner == account.id && skin.type.equals(type) && skin.community)
				return true;
		return false;
	}

	/**
	 * SetPlayerProfile carries either the profile text with its colours and fonts (font names), or
	 * only the custom skin shown with it. Answers the profile as it now stands.
	 */
	private JSONObject setPlayerProfile(Account me, Map<String, String> p) throws JSONException {
		if (p.containsKey("profile")) {
			me.profile = p.get("profile");
			me.profileColors = byteList(p.get("profileColors"));
			me.profileFonts = fontIds(p.get("profileFonts"));
		}
		if (p.containsKey("customSkinID"))
			me.customSkinId = integer(p, "customSkinID");
		return playerProfile(me, me);
	}

	/** The profile text's colours and fonts (font ids). */
	private JSONObject setPlayerProfileColors(Account me, Map<String, String> p) {
		me.profileColors = byteList(p.get("colors"));
		me.profileFonts = ints(byteList(p.get("fonts")));
		return new JSONObject();
	}

	private JSONObject setPlayerProfileBackground(Account me, Map<String, String> p) {
		me.bgColorEnabled = bool(p, "colorEnabled");
		me.bgColor = integer(p, "color");
		return new JSONObject();
	}

	private JSONObject setProfileVisibility(Account me, Map<String, String> p) throws JSONException {
		String visibility = p.get("profileVisibility");
		if (!"PUBLIC".equals(visibility) && !"CLAN_AND_FRIENDS".equals(visibility) && !"FRIENDS".equals(visibility))
			throw new Refusal("Invalid profile visibility.");
		me.visibility = visibility;
		return new JSONObject().put("profileVisibility", me.visibility);
	}

	/**
	 * The account's name, clan, years played and game counters; its owner also gets its plasma,
	 * purchases, approved custom images and boosts.
	 */
	private JSONObject playerStats(Account viewer, Account account) throws JSONException {
		JSONObject answer = new JSONObject().put("AccountName", account.name).put("AccountColors", bytes(account.colors))
				.put("yearsPlayed", yearsPlayed(account)).put("XP", account.xp).put("AchievementsEarned", new JSONArray());
		for (String counter : GAME_COUNTERS)
			answer.put(counter, 0);
		putClan(answer, account);
		if (viewer == account) {
			long now = System.currentTimeMillis();
			JSONArray pets = new JSONArray();
			for (int pet : account.owned("PET"))
				pets.put(new JSONObject().put("ID", pet).put("XP", 0));
			answer.put("CurrentCoins", account.coins).put("PurchasedAvatars", new JSONArray(account.owned("AVATAR")))
					.put("PurchasedEjectSkins", new JSONArray(account.owned("EJECT_SKIN"))).put("PurchasedPets", pets)
					.put("PurchasedHats", new JSONArray(account.owned("HAT"))).put("PurchasedParticles", new JSONArray(account.owned("PARTICLE")))
					.put("PurchasedHalos", new JSONArray()).put("ValidCustomSkinIDs", usableSkins(account, "ACCOUNT", "BUY_COMMUNITY_SKIN"))
					.put("ValidCustomPetSkinIDs", usableSkins(account, "PET", "BUY_COMMUNITY_PET"))
					.put("ValidCustomParticleIDs", usableSkins(account, "PARTICLE", "BUY_COMMUNITY_PARTICLE"))
					.put("PurchasedSkinMap", account.owned("SKIN_MAP").contains(0))
					.put("purchasedSecondPet", account.owned("SECOND_PET").contains(0))
					.put("unlockedMultiskin", account.owned("MULTISKIN").contains(0))
					.put("XPMultiplier", now < account.xpUntil ? account.xpMultiplier : 1).put("XPMultiplierDurationRemainingS", secondsLeft(account.xpUntil, now))
					.put("PlasmaBoost", now < account.plasmaUntil ? account.plasmaBoost : 1).put("PlasmaBoostDurationRemainingS", secondsLeft(account.plasmaUntil, now));
		}
		return answer;
	}

	/** The account's approved images of a kind, and the community ones it bought. */
	private JSONArray usableSkins(Account account, String type, String buyCommand) {
		JSONArray ids = new JSONArray();
		for (Skin skin : skins.values())
			if (skin.owner == account.id && skin.type.equals(type) && skin.status.equals("APPROVED"))
				ids.put(skin.id);
		for (int bought : account.owned(buyCommand))
			ids.put(bought);
		return ids;
	}

	/** No achievement or trophy is earned without games, so both lists are empty. */
	private JSONObject achievementStats() throws JSONException {
		return new JSONObject().put("AchievementStats", new JSONArray()).put("Trophies", new JSONArray());
	}

	/** The accounts of ids that exist, each under its id (idKey), name, clan, XP and last play. */
	private JSONArray accountInfo(Iterable<?> ids, String idKey) throws JSONException {
		JSONArray list = new JSONArray();
		for (Object id : ids) {
			Account account = accounts.get(Integer.parseInt(id.toString()));
			if (account != null)
				list.put(putClan(new JSONObject().put(idKey, account.id).put("Name", account.name)
						.put("AccountColors", bytes(account.colors)).put("XP", account.xp)
						.put("LastPlayedUtc", utcDate(account.lastPlayed)), account));
		}
		return list;
	}

	// ---------- leaderboards ----------

	/** The accounts by XP, then by age. */
	private List<Account> ranked() {
		List<Account> ranked = new ArrayList<>(accounts.values());
		ranked.sort(Comparator.comparingLong((Account a) -> -a.xp).thenComparingInt(a -> a.id));
		return ranked;
	}

	/** High scores by account: each highest score is 0 without games. */
	private JSONObject highScores(Map<String, String> p) throws JSONException {
		List<Account> page = page(ranked(), p);
		JSONArray scores = new JSONArray(), names = new JSONArray(), colors = new JSONArray(), fonts = new JSONArray(), ids = new JSONArray();
		for (Account a : page) {
			scores.put(0);
			names.put(a.name);
			colors.put(bytes(a.colors));
			fonts.put(Theme.DEFAULT.ordinal());
			ids.put(a.id);
		}
		return new JSONObject().put("Count", page.size()).put("Scores", scores).put("Names", names).put("NameColors", colors)
				.put("NameFonts", fonts).put("IDs", ids);
	}

	private JSONObject xpLeaderboard(Map<String, String> p) throws JSONException {
		JSONArray names = new JSONArray(), colors = new JSONArray(), xps = new JSONArray(), ids = new JSONArray();
		for (Account a : page(ranked(), p)) {
			names.put(a.name);
			colors.put(bytes(a.colors));
			xps.put(a.xp);
			ids.put(a.id);
		}
		return new JSONObject().put("StartIndex", start(p)).put("Names", names).put("NameColors", colors).put("XPs", xps).put("IDs", ids);
	}

	private List<Clan> rankedClans() {
		List<Clan> ranked = new ArrayList<>(clans.values());
		ranked.sort(Comparator.comparingLong((Clan c) -> -c.xp).thenComparingInt(c -> c.id));
		return ranked;
	}

	private JSONObject clanXpLeaderboard(Map<String, String> p) throws JSONException {
		JSONArray names = new JSONArray(), colors = new JSONArray(), xps = new JSONArray();
		for (Clan c : page(rankedClans(), p)) {
			names.put(c.name);
			colors.put(bytes(c.colors));
			xps.put(c.xp);
		}
		return new JSONObject().put("StartIndex", start(p)).put("Names", names).put("NameColors", colors).put("XPs", xps);
	}

	/** Arena records by account: no arena is played here, so every record is 0. */
	private JSONObject arenaLeaderboard(Map<String, String> p) throws JSONException {
		JSONArray items = new JSONArray();
		for (Account a : page(ranked(), p))
			items.put(new JSONObject().put("Name", a.name).put("NameColors", bytes(a.colors)).put("AccountID", a.id)
					.put("Wins", 0).put("Losses", 0).put("Draws", 0).put("MMR", 0));
		return new JSONObject().put("StartIndex", start(p)).put("Items", items);
	}

	/** The teams of a size; CurrentTeamName is the team that the asking account (AccountID) plays in. */
	private JSONObject teamArenaLeaderboard(Account viewer, Map<String, String> p) throws JSONException {
		List<Team> listed = new ArrayList<>();
		for (Team t : teams.values())
			if (String.valueOf(p.get("TeamArenaSize")).equals(t.size))
				listed.add(t);
		JSONArray items = new JSONArray();
		for (Team t : page(listed, p))
			items.put(new JSONObject().put("Name", t.name).put("Wins", 0).put("Losses", 0).put("Draws", 0).put("MMR", 0));
		JSONObject answer = new JSONObject().put("StartIndex", start(p)).put("Items", items);
		for (Team t : listed)
			if (viewer != null && t.members.containsKey(viewer.id) && !t.members.get(viewer.id).equals("INVITED"))
				answer.put("CurrentTeamName", t.name);
		return answer;
	}

	private JSONObject clanWarLeaderboard(Map<String, String> p) throws JSONException {
		JSONArray items = new JSONArray();
		for (Clan c : page(rankedClans(), p))
			items.put(new JSONObject().put("ClanName", c.name).put("ClanColors", bytes(c.colors)).put("Wins", 0).put("Losses", 0).put("Draws", 0));
		return new JSONObject().put("StartIndex", start(p)).put("Items", items);
	}

	private JSONObject tourneyLeaderboard(Map<String, String> p) throws JSONException {
		JSONArray names = new JSONArray(), colors = new JSONArray(), ids = new JSONArray(), winnings = new JSONArray();
		for (Account a : page(ranked(), p)) {
			names.put(a.name);
			colors.put(bytes(a.colors));
			ids.put(a.id);
			winnings.put(0);
		}
		return new JSONObject().put("StartIndex", start(p)).put("Names", names).put("NameColors", colors).put("AccountIDs", ids)
				.put("Winnings", winnings);
	}

	// ---------- friends, blocks, reports ----------

	/** From the viewer's side: MUTUAL friends, REQUESTED (asked the viewer), PENDING (asked by it). */
	private String relationship(Account viewer, Account other) {
		if (viewer.friends.contains(other.id))
			return "MUTUAL";
		if (viewer.requestsFrom.contains(other.id))
			return "REQUESTED";
		if (other.requestsFrom.contains(viewer.id))
			return "PENDING";
		return "NONE";
	}

	/**
	 * The friends, with the requests made to this account (includeFriendRequests) and the ones it
	 * made (includeFriendInvites), whose name holds Search or whose id is Search; one page of them.
	 */
	private JSONObject friends(Account me, Map<String, String> p) throws JSONException {
		List<Account> listed = new ArrayList<>();
		for (Account a : accounts.values()) {
			String relationship = relationship(me, a);
			if (relationship.equals("MUTUAL") || relationship.equals("REQUESTED") && bool(p, "includeFriendRequests")
					|| relationship.equals("PENDING") && bool(p, "includeFriendInvites"))
				listed.add(a);
		}
		listed.removeIf(a -> !matches(a, p.get("Search")));
		JSONArray list = new JSONArray();
		for (Account a : page(listed, p)) {
			JSONObject entry = new JSONObject().put("Id", a.id).put("Name", a.name).put("AccountColors", bytes(a.colors))
					.put("XP", a.xp).put("LastPlayedUtc", utcDate(a.lastPlayed)).put("Relationship", relationship(me, a))
					.put("BFF", me.bffs.contains(a.id));
			list.put(putClan(entry, a));
		}
		return new JSONObject().put("FriendRequests", list).put("totalFriends", listed.size());
	}

	/** Whether an account's name holds the search text or its id is the text; no text ("" or "null") matches all. */
	private static boolean matches(Account a, String search) {
		if (search == null || search.isEmpty() || search.equals("null"))
			return true;
		return a.name.toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT)) || String.valueOf(a.id).equals(search.trim());
	}

	/**
	 * Answers a request made to this account (they become friends) or asks the other account
	 * (UnpairedRequest). Account -1 answers every request made to this account.
	 */
	private JSONObject addFriend(Account me, int id) throws JSONException {
		if (id == -1) {
			for (int requester : new ArrayList<>(me.requestsFrom))
				befriend(me, accounts.get(requester));
			return new JSONObject().put("UnpairedRequest", false);
		}
		Account other = account(String.valueOf(id));
		if (other == me)
			throw new Refusal("You can't be your own friend.");
		if (me.friends.contains(other.id) || me.requestsFrom.contains(other.id)) {
			befriend(me, other);
			return new JSONObject().put("UnpairedRequest", false);
		}
		other.requestsFrom.add(me.id);
		return new JSONObject().put("UnpairedRequest", true);
	}

	private void befriend(Account a, Account b) {
		a.requestsFrom.remove(b.id);
		b.requestsFrom.remove(a.id);
		a.friends.add(b.id);
		b.friends.add(a.id);
	}

	/** Ends a friendship or a request either way; account -1 turns down every request made to this account. */
	private JSONObject removeFriend(Account me, int id) {
		if (id == -1) {
			me.requestsFrom.clear();
			return new JSONObject();
		}
		Account other = account(String.valueOf(id));
		me.friends.remove(other.id);
		other.friends.remove(me.id);
		me.requestsFrom.remove(other.id);
		other.requestsFrom.remove(me.id);
		me.bffs.remove(other.id);
		other.bffs.remove(me.id);
		return new JSONObject();
	}

	/** Marks a friend (or a clanmate, ForClan) as best friend, or unmarks it. */
	private JSONObject bff(Account me, Map<String, String> p) {
		Account other = account(p.get("AID"));
		if (bool(p, "BFF"))
			me.bffs.add(other.id);
		else
			me.bffs.remove(other.id);
		return new JSONObject();
	}

	private JSONObject blockMail(Account me, Account other) {
		if (other == me)
			throw new Refusal("This is you.");
		me.mailBlocked.add(other.id);
		return new JSONObject();
	}

	private JSONObject report(Account me, Map<String, String> p) {
		Account about = account(p.get("AccountID"));
		long now = System.currentTimeMillis();
		if (now - me.lastReportMs < REPORT_INTERVAL_MS)
			throw new Refusal("Please wait a minute before sending another report.");
		me.lastReportMs = now;
		Report report = new Report();
		report.from = me.id;
		report.about = about.id;
		report.type = p.get("ReportType");
		report.auxData = p.get("AuxData");
		report.message = p.get("Message");
		report.sent = new Date(now);
		reports.add(report);
		System.out.println("Report by " + me.id + " about " + about.id + ": " + report.type);
		return new JSONObject();
	}

	// ---------- mail ----------

	/**
	 * To one account (ToAID), or with ToAllClan from the clan's leader or diamond to every other
	 * member at ClanRole or above (INVALID: every member).
	 */
	private JSONObject sendMail(Account me, Map<String, String> p) {
		List<Account> to = new ArrayList<>();
		if (bool(p, "ToAllClan")) {
			Clan clan = clanOf(me);
			if (rank(me).level() < Rank.DIAMOND.level())
				throw new Refusal("Only leader or diamond can send clan mail.");
			Rank least = Rank.fromName(p.get("ClanRole"));
			for (Map.Entry<Integer, Member> member : clan.members.entrySet())
				if (member.getKey() != me.id && member.getValue().rank.level() >= least.level())
					to.add(accounts.get(member.getKey()));
		} else {
			Account other = account(p.get("ToAID"));
			if (other.mailBlocked.contains(me.id))
				throw new Refusal("This player doesn't accept your mail.");
			to.add(other);
		}
		for (Account recipient : to) {
			Mail m = new Mail();
			m.id = nextMailId++;
			m.from = me.id;
			m.to = recipient.id;
			m.subject = p.get("Subject") == null ? "" : p.get("Subject");
			m.message = p.get("Message") == null ? "" : p.get("Message");
			m.sent = new Date();
			mail.add(m);
		}
		return new JSONObject();
	}

	/** The mail this account received (or sent) and didn't delete, newest first; expired mail is gone. */
	private JSONObject mailList(Account me, boolean received) throws JSONException {
		dropExpiredMail();
		JSONArray list = new JSONArray();
		for (int i = mail.size() - 1; i >= 0; i--) {
			Mail m = mail.get(i);
			if (received ? m.to == me.id && !m.deletedByRecipient : m.from == me.id && !m.deletedBySender)
				list.put(mailHeader(m));
		}
		return new JSONObject().put("Mail", list).put("mailNotifications", me.mailNotifications);
	}

	/** Reading a received mail makes it no longer new. */
	private JSONObject readMail(Account me, long id) throws JSONException {
		Mail m = mail(me, id);
		if (m.to == me.id)
			m.isNew = false;
		return mailHeader(m).put("Message", m.message);
	}

	private JSONObject deleteMail(Account me, long id, boolean received) {
		Mail m = mail(me, id);
		if (received && m.to == me.id)
			m.deletedByRecipient = true;
		else if (!received && m.from == me.id)
			m.deletedBySender = true;
		if (m.deletedByRecipient && m.deletedBySender)
			mail.remove(m);
		return new JSONObject();
	}

	private JSONObject markMailUnread(Account me, long id) {
		Mail m = mail(me, id);
		if (m.to == me.id)
			m.isNew = true;
		return new JSONObject();
	}

	private JSONObject updateMailNotifications(Account me, boolean enabled) throws JSONException {
		me.mailNotifications = enabled;
		return new JSONObject().put("mailNotifications", me.mailNotifications);
	}

	private boolean hasNewMail(Account me) {
		dropExpiredMail();
		for (Mail m : mail)
			if (m.to == me.id && m.isNew && !m.deletedByRecipient)
				return true;
		return false;
	}

	private void dropExpiredMail() {
		long now = System.currentTimeMillis();
		mail.removeIf(m -> m.sent.getTime() + MAIL_LIFETIME_MS <= now);
	}

	/** A mail this account sent or received. */
	private Mail mail(Account me, long id) {
		dropExpiredMail();
		for (Mail m : mail)
			if (m.id == id && (m.to == me.id || m.from == me.id))
				return m;
		throw new Refusal("No such mail.");
	}

	private JSONObject mailHeader(Mail m) throws JSONException {
		Account from = accounts.get(m.from), to = accounts.get(m.to);
		return new JSONObject().put("MsgID", m.id).put("FromAID", m.from).put("FromName", from.name)
				.put("FromColors", bytes(from.colors)).put("ToAID", m.to).put("ToName", to.name).put("ToColors", bytes(to.colors))
				.put("Subject", m.subject).put("IsNew", m.isNew).put("TimeSent", utcDate(m.sent))
				.put("TimeExpires", utcDate(new Date(m.sent.getTime() + MAIL_LIFETIME_MS)));
	}

	// ---------- clans ----------

	private Clan clanOf(Account me) {
		if (me.clan == null)
			throw new Refusal("You aren't in a clan.");
		return me.clan;
	}

	private static Rank rank(Account account) {
		return account.clan == null ? Rank.INVALID : account.clan.members.get(account.id).rank;
	}

	/** The caller's clan, where its rank is at least the given one. */
	private Clan clanRequiring(Account me, Rank least) {
		Clan clan = clanOf(me);
		if (rank(me).level() < least.level())
			throw new Refusal("Your clan rank is too low for that.");
		return clan;
	}

	private Clan clanNamed(String name) {
		for (Clan clan : clans.values())
			if (clan.name.equalsIgnoreCase(name == null ? "" : name.trim()))
				return clan;
		throw new Refusal("No such clan exists.");
	}

	private Clan clanWithId(String id) {
		try {
			Clan clan = clans.get(Integer.parseInt(id.trim()));
			if (clan != null)
				return clan;
		} catch (RuntimeException e) {
			// not a number: no such clan
		}
		throw new Refusal("No such clan exists.");
	}

	private void log(Clan clan, Account user, Account target, String event) {
		AuditEntry entry = new AuditEntry();
		entry.user = user.id;
		entry.target = target == null ? -1 : target.id;
		entry.event = event;
		clan.audit.add(entry);
	}

	private JSONObject createClan(Account me, String name) throws JSONException {
		if (me.clan != null)
			throw new Refusal("You are already in a clan.");
		name = validName(name);
		for (Clan clan : clans.values())
			if (clan.name.equalsIgnoreCase(name))
				throw new Refusal("A clan with that name already exists.");
		pay(me, CREATE_CLAN_PRICE);
		Clan clan = new Clan(nextClanId++, name, me.id);
		clans.put(clan.id, clan);
		admit(clan, me, Rank.LEADER);
		log(clan, me, null, "Created");
		return clanInfo(clan, me);
	}

	private void admit(Clan clan, Account account, Rank rank) {
		clan.members.put(account.id, new Member(rank));
		clan.invites.remove(account.id);
		clan.joinRequests.remove(account.id);
		account.clan = clan;
	}

	/**
	 * Joins a clan by name (ClanName; empty: any open public clan) or id (clanID): an invited
	 * account or any account into a public clan; otherwise a join request is left for the leader.
	 */
	private JSONObject joinClan(Account me, Map<String, String> p) throws JSONException {
		if (me.clan != null)
			throw new Refusal("You are already in a clan.");
		Clan clan = null;
		if (p.containsKey("clanID")) {
			clan = clanWithId(p.get("clanID"));
		} else if (p.get("ClanName") == null || p.get("ClanName").trim().isEmpty()) {
			for (Clan c : clans.values())
				if (clan == null && c.isPublic && c.members.size() < c.maxMembers && !c.bans.contains(me.id) && level(me) >= c.minLevel)
					clan = c;
			if (clan == null)
				throw new Refusal("No open public clans exist.");
		} else {
			clan = clanNamed(p.get("ClanName"));
		}
		if (clan.bans.contains(me.id))
			throw new Refusal("You are banned from that clan.");
		if (clan.members.size() >= clan.maxMembers)
			throw new Refusal("That clan is full.");
		if (level(me) < clan.minLevel)
			throw new Refusal("Player does not meet the minimum level requirement to join the clan: " + clan.minLevel);
		if (!clan.invites.containsKey(me.id) && !clan.isPublic) {
			clan.joinRequests.add(me.id);
			throw new Refusal("Sent request (not invited).");
		}
		admit(clan, me, Rank.MEMBER);
		log(clan, me, null, "Joined");
		return clanInfo(clan, me);
	}

	/** A leader who leaves hands the clan to the highest-ranked, longest-serving member; the last to leave ends it. */
	private void leaveClan(Account me) {
		Clan clan = clanOf(me);
		Member leaving = clan.members.remove(me.id);
		me.clan = null;
		log(clan, me, null, "Left");
		if (clan.members.isEmpty()) {
			clans.remove(clan.id);
			for (Clan other : clans.values()) {
				other.allies.remove(clan.id);
				other.enemies.remove(clan.id);
			}
		} else if (leaving.rank == Rank.LEADER) {
			Map.Entry<Integer, Member> next = null;
			for (Map.Entry<Integer, Member> member : clan.members.entrySet())
				if (next == null || member.getValue().rank.level() > next.getValue().rank.level())
					next = member;
			next.getValue().rank = Rank.LEADER;
			log(clan, me, accounts.get(next.getKey()), "LEADER");
		}
	}

	/**
	 * A clan's info: by clanName, or the caller's own clan. Without a clan the caller gets an
	 * answer with the role INVALID, which clears its clan.
	 */
	private JSONObject clanInfo(Account viewer, Map<String, String> p) throws JSONException {
		if (p.containsKey("clanName"))
			return clanInfo(clanNamed(p.get("clanName")), viewer);
		Account me = me(p);
		if (me.clan == null)
			return putClan(new JSONObject().put("clanID", -1), me).put("ClanMemberCount", 0).put("Motd", "").put("Public", false)
					.put("MinLevelToJoin", 0).put("maxMembers", 0).put("MinRoleToStartClanWar", -1).put("MinRoleToJoinClanWar", -1)
					.put("ClanCoins", 0).put("CreateClanPrice", CREATE_CLAN_PRICE).put("RenameClanPrice", RENAME_CLAN_PRICE)
					.put("creationDateUTC", utcDate(new Date()));
		return clanInfo(me.clan, me);
	}

	private JSONObject clanInfo(Clan clan, Account viewer) throws JSONException {
		Account leader = null;
		for (Map.Entry<Integer, Member> member : clan.members.entrySet())
			if (member.getValue().rank == Rank.LEADER)
				leader = accounts.get(member.getKey());
		Account creator = accounts.get(clan.creator);
		Rank role = viewer != null && viewer.clan == clan ? rank(viewer) : Rank.INVALID;
		return new JSONObject().put("ClanName", clan.name).put("ClanColors", bytes(clan.colors)).put("clanID", clan.id)
				.put("ClanRole", role.name()).put("ClanMemberCount", clan.members.size()).put("Motd", clan.motd)
				.put("Public", clan.isPublic).put("MinLevelToJoin", clan.minLevel).put("maxMembers", clan.maxMembers)
				.put("MinRoleToStartClanWar", wireRank(clan.minRankToStartWar)).put("MinRoleToJoinClanWar", wireRank(clan.minRankToJoinWar))
				.put("ClanCoins", clan.coins).put("CreateClanPrice", CREATE_CLAN_PRICE).put("RenameClanPrice", RENAME_CLAN_PRICE)
				.put("profile", clan.profile).put("profileColors", bytes(clan.profileColors))
				.put("profileFonts", new JSONArray(clan.profileFonts)).put("customSkinID", clan.customSkinId)
				.put("leaderName", leader == null ? "" : leader.name).put("leaderID", leader == null ? -1 : leader.id)
				.put("creatorID", clan.creator).put("creatorName", creator == null ? "..." : creator.name)
				.put("creatorColors", bytes(creator == null ? new byte[0] : creator.colors))
				.put("creationDateUTC", utcDate(clan.created));
	}

	/** The clan ranks as numbers (AccountApi.clanRoleCounts). */
	private static int wireRank(Rank rank) {
		switch (rank) {
			case INITIATE: return 0;
			case MEMBER: return 1;
			case ELDER: return 2;
			case ADMIN: return 3;
			case DIAMOND: return 4;
			case LEADER: return 5;
			default: return -1;
		}
	}

	private static Rank fromWire(String number) {
		for (Rank rank : Rank.values())
			if (String.valueOf(wireRank(rank)).equals(number == null ? "" : number.trim()))
				return rank;
		return null;
	}

	/** The message of the day (admins, or members allowed to), or the clan's settings (leader or diamond). */
	private JSONObject updateClanInfo(Account me, Map<String, String> p) throws JSONException {
		Clan clan = clanOf(me);
		if (p.containsKey("Motd")) {
			if (rank(me).level() < Rank.ADMIN.level() && !clan.members.get(me.id).canSetMotd)
				throw new Refusal("Your clan rank is too low for that.");
			clan.motd = p.get("Motd");
		} else {
			clanRequiring(me, Rank.DIAMOND);
			clan.isPublic = bool(p, "Public");
			clan.minLevel = Math.max(0, integer(p, "MinLevel"));
			clan.maxMembers = Math.max(clan.members.size(), Math.min(CLAN_MAX_MEMBERS, integer(p, "maxMembers")));
			Rank start = fromWire(p.get("MinRoleToStartClanWar")), join = fromWire(p.get("MinRoleToJoinClanWar"));
			if (start != null)
				clan.minRankToStartWar = start;
			if (join != null)
				clan.minRankToJoinWar = join;
		}
		return clanInfo(clan, me);
	}

	private JSONObject setClanColors(Account me, String colors) throws JSONException {
		Clan clan = clanRequiring(me, Rank.DIAMOND);
		clan.colors = byteList(colors);
		return clanInfo(clan, me);
	}

	/** Renaming costs the clan's plasma. */
	private JSONObject setClanName(Account me, String name) throws JSONException {
		Clan clan = clanRequiring(me, Rank.LEADER);
		name = validName(name);
		for (Clan other : clans.values())
			if (other != clan && other.name.equalsIgnoreCase(name))
				throw new Refusal("A clan with that name already exists.");
		if (clan.coins < RENAME_CLAN_PRICE)
			throw new Refusal("Not enough plasma");
		clan.coins -= RENAME_CLAN_PRICE;
		clan.name = name;
		log(clan, me, null, "Renamed to " + name);
		return clanInfo(clan, me);
	}

	/** The clan's description with its colours and fonts (font ids), or only its custom skin. */
	private JSONObject updateClanProfile(Account me, Map<String, String> p) throws JSONException {
		Clan clan = clanOf(me);
		if (p.containsKey("profile")) {
			clanRequiring(me, Rank.DIAMOND);
			clan.profile = p.get("profile");
			clan.profileColors = byteList(p.get("profileColors"));
			clan.profileFonts = ints(byteList(p.get("profileFonts")));
		} else {
			if (rank(me).level() < Rank.DIAMOND.level() && !clan.members.get(me.id).canUploadSkin)
				throw new Refusal("Your clan rank is too low for that.");
			clan.customSkinId = integer(p, "customSkinID");
		}
		return new JSONObject().put("profile", clan.profile).put("customSkinID", clan.customSkinId);
	}

	private JSONObject setClanDescriptionColors(Account me, Map<String, String> p) {
		Clan clan = clanRequiring(me, Rank.DIAMOND);
		clan.profileColors = byteList(p.get("colors"));
		clan.profileFonts = ints(byteList(p.get("fonts")));
		return new JSONObject();
	}

	/** One page of a clan's members (by ClanName; the caller's own without one), highest rank first. */
	private JSONObject clanMembers(Account me, Map<String, String> p) throws JSONException {
		String name = p.get("ClanName");
		Clan clan = name == null || name.trim().isEmpty() ? me.clan : clanNamed(name);
		if (clan == null)
			throw new Refusal("You are not in the clan.");
		List<Integer> ids = new ArrayList<>(clan.members.keySet());
		ids.sort(Comparator.comparingInt((Integer id) -> -clan.members.get(id).rank.level())
				.thenComparing(id -> clan.members.get(id).joined));
		ids.removeIf(id -> !matches(accounts.get(id), p.get("Search")));
		JSONArray list = new JSONArray();
		for (int id : page(ids, p)) {
			Account a = accounts.get(id);
			Member m = clan.members.get(id);
			list.put(new JSONObject().put("Id", a.id).put("Name", a.name).put("AccountColors", bytes(a.colors))
					.put("LastPlayedUtc", utcDate(a.lastPlayed)).put("joinedClanUtc", utcDate(m.joined)).put("XP", a.xp)
					.put("Role", m.rank.name()).put("CanJoinClanWar", m.canJoinWar).put("CanStartClanWar", m.canStartWar)
					.put("CanUploadClanSkin", m.canUploadSkin).put("CanSetMOTD", m.canSetMotd).put("BFF", me.bffs.contains(a.id)));
		}
		return new JSONObject().put("ClanName", clan.name).put("ClanColors", bytes(clan.colors)).put("ClanMembers", list)
				.put("totalMembers", ids.size());
	}

	/** A member of the caller's clan that the caller outranks. */
	private Account outranked(Account me, String id) {
		Clan clan = clanOf(me);
		Account other = account(id);
		if (other.clan != clan)
			throw new Refusal("Other user is not a member of your clan.");
		if (rank(me).level() < Rank.ADMIN.level() || rank(other).level() >= rank(me).level())
			throw new Refusal("Your clan rank is too low for that.");
		return other;
	}

	/** To a rank below the caller's; a leader who makes another member leader becomes diamond. */
	private JSONObject changeRank(Account me, String id, String to) {
		Account other = outranked(me, id);
		Rank rank = Rank.fromName(to);
		if (rank == Rank.INVALID)
			throw new Refusal("Invalid rank.");
		if (rank == Rank.LEADER && rank(me) == Rank.LEADER)
			me.clan.members.get(me.id).rank = Rank.DIAMOND;
		else if (rank.level() >= rank(me).level())
			throw new Refusal("Your clan rank is too low for that.");
		Rank was = rank(other);
		me.clan.members.get(other.id).rank = rank;
		log(me.clan, me, other, (rank.level() > was.level() ? "Promoted to " : "Demoted to ") + rank.name());
		return new JSONObject();
	}

	private JSONObject removeClanMember(Account me, String id, boolean ban) {
		if (account(id) == me)
			throw new Refusal("You can't remove yourself. Leave clan instead.");
		Account other = outranked(me, id);
		Clan clan = me.clan;
		clan.members.remove(other.id);
		other.clan = null;
		if (ban)
			clan.bans.add(other.id);
		log(clan, me, other, ban ? "Banned" : "Kicked");
		return new JSONObject();
	}

	private JSONObject setClanPermissions(Account me, Map<String, String> p) {
		if (me.clan == null)
			throw new Refusal("You are not in the clan.");
		Account other = outranked(me, p.get("MemberID"));
		Member m = me.clan.members.get(other.id);
		m.canStartWar = bool(p, "CanStartClanWar");
		m.canJoinWar = bool(p, "CanJoinClanWar");
		m.canUploadSkin = bool(p, "CanUploadClanSkin");
		m.canSetMotd = bool(p, "CanSetMOTD");
		log(me.clan, me, other, "Permissions changed");
		return new JSONObject();
	}

	/** Elders and above invite; the invitee must meet the clan's level. */
	private JSONObject sendClanInvite(Account me, Account other) {
		Clan clan = clanRequiring(me, Rank.ELDER);
		if (other.clan == clan)
			throw new Refusal("That player is already in your clan.");
		if (clan.invites.containsKey(other.id))
			throw new Refusal("User has already been invited.");
		if (level(other) < clan.minLevel)
			throw new Refusal("That player does not meet the minimum level requirement to join this clan: " + clan.minLevel);
		clan.invites.put(other.id, me.id);
		clan.bans.remove(other.id);
		log(clan, me, other, "Invited");
		return new JSONObject();
	}

	private JSONObject clanInvites(Account me) throws JSONException {
		JSONArray list = new JSONArray();
		for (Clan clan : clans.values())
			if (clan.invites.containsKey(me.id))
				list.put(new JSONObject().put("Name", clan.name).put("ClanColors", bytes(clan.colors)));
		return new JSONObject().put("ClanInvites", list);
	}

	private JSONObject clanInvitees(Account me, Map<String, String> p) throws JSONException {
		Clan clan = clanOf(me);
		JSONArray list = new JSONArray();
		for (Map.Entry<Integer, Integer> invite : page(new ArrayList<>(clan.invites.entrySet()), p)) {
			Account invitee = accounts.get(invite.getKey()), inviter = accounts.get(invite.getValue());
			list.put(new JSONObject().put("InviterAID", inviter.id).put("InviterName", inviter.name)
					.put("InviteeAID", invitee.id).put("InviteeName", invitee.name));
		}
		return new JSONObject().put("ClanInvites", list);
	}

	private JSONObject rejectClanInvite(Account me, String name, boolean all) {
		for (Clan clan : clans.values())
			if (all || clan.name.equalsIgnoreCase(name == null ? "" : name.trim()))
				clan.invites.remove(me.id);
		return new JSONObject();
	}

	private JSONObject clanJoinRequests(Account me) throws JSONException {
		Clan clan = clanOf(me);
		JSONArray list = new JSONArray();
		for (int id : clan.joinRequests) {
			Account a = accounts.get(id);
			list.put(new JSONObject().put("Name", a.name).put("NameColors", bytes(a.colors)).put("AID", a.id).put("XP", a.xp));
		}
		return new JSONObject().put("ClanJoinRequests", list);
	}

	private JSONObject answerClanRequest(Account me, Account other, boolean accepted) {
		Clan clan = clanOf(me);
		if (rank(me) != Rank.LEADER)
			throw new Refusal("Only leader can answer requests.");
		if (!clan.joinRequests.remove(other.id))
			throw new Refusal("No such request.");
		if (accepted && other.clan == null) {
			if (clan.members.size() >= clan.maxMembers)
				throw new Refusal("That clan is full.");
			admit(clan, other, Rank.MEMBER);
			log(clan, other, null, "Joined");
		}
		return new JSONObject();
	}

	private JSONObject clanBans(Account me) throws JSONException {
		Clan clan = clanOf(me);
		JSONArray list = new JSONArray();
		for (int id : clan.bans) {
			Account a = accounts.get(id);
			list.put(putClan(new JSONObject().put("ID", a.id).put("Name", a.name).put("AccountColors", bytes(a.colors)), a));
		}
		return new JSONObject().put("ClanBans", list);
	}

	private JSONObject unban(Account me, int id) {
		Clan clan = clanRequiring(me, Rank.ADMIN);
		if (clan.bans.remove(id))
			log(clan, me, accounts.get(id), "Unbanned");
		return new JSONObject();
	}

	/** The clan's history (one account's, with aidFilter; events holding eventFilter) and the plasma each member gave. */
	private JSONObject clanAudit(Account me, Map<String, String> p) throws JSONException {
		Clan clan = clanOf(me);
		int only = p.containsKey("aidFilter") ? integer(p, "aidFilter") : -1;
		String event = p.get("eventFilter") == null || p.get("eventFilter").equals("null") ? "" : p.get("eventFilter").trim();
		JSONArray items = new JSONArray();
		for (int i = clan.audit.size() - 1; i >= 0; i--) {
			AuditEntry e = clan.audit.get(i);
			if ((only == -1 || e.user == only || e.target == only) && e.event.toLowerCase(Locale.ROOT).contains(event.toLowerCase(Locale.ROOT))) {
				Account user = accounts.get(e.user), target = accounts.get(e.target);
				items.put(new JSONObject().put("UserID", e.user).put("UserName", user.name).put("UserNameColors", bytes(user.colors))
						.put("TargetUserID", e.target).put("TargetName", target == null ? "" : target.name)
						.put("TargetNameColors", bytes(target == null ? new byte[0] : target.colors)).put("Event", e.event)
						.put("LoggedUtc", utcDate(e.logged)));
			}
		}
		JSONArray given = new JSONArray();
		for (Map.Entry<Integer, Long> c : clan.contributions.entrySet()) {
			Account a = accounts.get(c.getKey());
			given.put(new JSONObject().put("UserID", a.id).put("UserName", a.name).put("UserNameColors", bytes(a.colors)).put("Plasma", c.getValue()));
		}
		return new JSONObject().put("Items", items).put("Contributions", given);
	}

	/** A clan's statistics, in the form of an account's: its counters are 0 without games. */
	private JSONObject clanStats(Clan clan) throws JSONException {
		JSONObject answer = new JSONObject().put("AccountName", clan.name).put("AccountColors", bytes(clan.colors))
				.put("ClanName", clan.name).put("ClanColors", bytes(clan.colors)).put("ClanRole", "INVALID")
				.put("XP", clan.xp).put("AchievementsEarned", new JSONArray());
		for (String counter : GAME_COUNTERS)
			answer.put(counter, 0);
		return answer;
	}

	private JSONObject clanRelations(Clan clan) throws JSONException {
		JSONArray allies = new JSONArray(), enemies = new JSONArray();
		for (int id : clan.allies)
			allies.put(new JSONObject().put("ClanName", clans.get(id).name).put("ClanColors", bytes(clans.get(id).colors)));
		for (int id : clan.enemies)
			enemies.put(new JSONObject().put("ClanName", clans.get(id).name).put("ClanColors", bytes(clans.get(id).colors)));
		return new JSONObject().put("clanAllies", allies).put("clanEnemies", enemies);
	}

	/** Adds or removes an ally or enemy of the caller's clan (leader or diamond); a clan is never both. */
	private JSONObject relate(Account me, String clanId, boolean ally, boolean add) {
		Clan clan = clanRequiring(me, Rank.DIAMOND);
		Clan other = clanWithId(clanId);
		if (other == clan)
			throw new Refusal("That is your own clan.");
		if (add) {
			(ally ? clan.allies : clan.enemies).add(other.id);
			(ally ? clan.enemies : clan.allies).remove(other.id);
		} else {
			(ally ? clan.allies : clan.enemies).remove(other.id);
		}
		log(clan, me, null, (add ? (ally ? "Ally " : "Enemy ") : (ally ? "No longer ally " : "No longer enemy ")) + other.name);
		return new JSONObject();
	}

	private JSONArray clanNames(Set<Integer> ids) {
		JSONArray names = new JSONArray();
		for (int id : ids)
			names.put(clans.get(id).name);
		return names;
	}

	private JSONObject activeClanEffects(Account me) throws JSONException {
		Clan clan = clanOf(me);
		long now = System.currentTimeMillis();
		return new JSONObject().put("XPMultiplier", now < clan.xpUntil ? clan.xpMultiplier : 1)
				.put("XPMultiplierDurationRemainingS", secondsLeft(clan.xpUntil, now)).put("ClanCoins", clan.coins);
	}

	// ---------- arena teams, tourneys ----------

	private Team team(String id) {
		Team team = null;
		try {
			team = teams.get(Integer.parseInt(id.trim()));
		} catch (RuntimeException e) {
			// not a number: no such team
		}
		if (team == null)
			throw new Refusal("Team does not exist: " + id);
		return team;
	}

	/** Creating a team costs the table's creation price; its creator owns it. */
	private JSONObject createTeam(Account me, Map<String, String> p) {
		String name = validName(p.get("Name"));
		String size = p.get("Size");
		if (!"TWO_V_TWO".equals(size) && !"THREE_V_THREE".equals(size))
			throw new Refusal("Invalid team size.");
		for (Team t : teams.values())
			if (t.name.equalsIgnoreCase(name))
				throw new Refusal("Name is already in use.");
		pay(me, TEAM_CREATION_PRICE);
		Team team = new Team(nextTeamId++, name, size, bool(p, "Mayhem"));
		team.members.put(me.id, "OWNER");
		teams.put(team.id, team);
		return new JSONObject();
	}

	private JSONObject teamList(Account me) throws JSONException {
		JSONArray list = new JSONArray();
		for (Team t : teams.values()) {
			if (!t.members.containsKey(me.id))
				continue;
			JSONArray members = new JSONArray();
			for (Map.Entry<Integer, String> m : t.members.entrySet())
				members.put(new JSONObject().put("Id", m.getKey()).put("Name", accounts.get(m.getKey()).name).put("Membership", m.getValue()));
			// the free places, which the app lists as empty slots (id -1)
			for (int free = t.members.size(); free < t.maxPlayers(); free++)
				members.put(new JSONObject().put("Id", -1).put("Name", "").put("Membership", "INVALID"));
			list.put(new JSONObject().put("Id", t.id).put("Name", t.name).put("TeamArenaSize", t.size)
					.put("MyMembership", t.members.get(me.id)).put("Mayhem", t.mayhem).put("Members", members));
		}
		return new JSONObject().put("Teams", list);
	}

	private JSONObject sendTeamInvite(Account me, Map<String, String> p) {
		Team team = team(p.get("TeamID"));
		if (!"OWNER".equals(team.members.get(me.id)))
			throw new Refusal("You don't own the team: " + team.name);
		Account other = account(p.get("InvitedAccountID"));
		if (team.members.containsKey(other.id))
			throw new Refusal("User has already been invited.");
		if (team.members.size() >= team.maxPlayers())
			throw new Refusal("Maximum players allowed on the team: " + team.maxPlayers());
		team.members.put(other.id, "INVITED");
		return new JSONObject();
	}

	private JSONObject joinTeam(Account me, String id) {
		Team team = team(id);
		if (!"INVITED".equals(team.members.get(me.id)))
			throw new Refusal("You are not invited to team: " + team.name);
		team.members.put(me.id, "MEMBER");
		return new JSONObject();
	}

	/** An owner who leaves ends the team. */
	private JSONObject leaveTeam(Account me, String id) {
		Team team = team(id);
		if (!team.members.containsKey(me.id))
			throw new Refusal("User is not in the team.");
		if ("OWNER".equals(team.members.remove(me.id)))
			teams.remove(team.id);
		return new JSONObject();
	}

	private JSONObject removeTeamMember(Account me, Map<String, String> p) {
		Team team = team(p.get("TeamID"));
		if (!"OWNER".equals(team.members.get(me.id)))
			throw new Refusal("You don't own the team: " + team.name);
		int id = integer(p, "AccountID");
		if (id == me.id || team.members.remove(id) == null)
			throw new Refusal("User is not in the team.");
		return new JSONObject();
	}

	private JSONObject tourneyInfo(Account me) throws JSONException {
		return new JSONObject().put("Price", TOURNEY_PRICE).put("MinRegistrants", TOURNEY_MIN_REGISTRANTS)
				.put("TeamPrice", TOURNEY_TEAM_PRICE).put("TeamMinRegistrants", TOURNEY_TEAM_MIN_REGISTRANTS).put("Coins", me.coins);
	}

	// ---------- daily quests, the wheel, effects ----------

	/** Each day (UTC) brings a new quest drawn from the game's quests, and its resets. */
	private void refreshQuest(Account me) {
		if (today().equals(me.questDay))
			return;
		me.questDay = today();
		me.questResets = DQ_RESETS_PER_DAY;
		me.quest = drawQuest(me.quest);
	}

	private int drawQuest(int other) {
		List<Byte> ids = new ArrayList<>(WinCondition.BY_ID.keySet());
		ids.remove(Byte.valueOf(WinCondition.NONE.id));
		ids.remove(Byte.valueOf((byte) other));
		return ids.get(random.nextInt(ids.size()));
	}

	/** No game is played here, so the quest is never done. */
	private JSONObject questAnswer(Account me) throws JSONException {
		return new JSONObject().put("DQ", me.quest).put("DQDone", false).put("DQResetsRemaining", me.questResets)
				.put("Coins", me.coins).put("DQResetPrice", DQ_RESET_PRICE).put("DQRandomizePrice", DQ_RANDOMIZE_PRICE);
	}

	private JSONObject dailyQuest(Account me) throws JSONException {
		refreshQuest(me);
		return questAnswer(me);
	}

	private JSONObject randomizeQuest(Account me) throws JSONException {
		refreshQuest(me);
		pay(me, DQ_RANDOMIZE_PRICE);
		me.quest = drawQuest(me.quest);
		return questAnswer(me);
	}

	/** A reset makes a done quest playable again; only a done quest can be reset. */
	private JSONObject resetQuest(Account me) throws JSONException {
		refreshQuest(me);
		throw new Refusal("The daily quest isn't done yet.");
	}

	/**
	 * The wheel: each day (UTC) gives free spins, bought spins add more. Spin=true spends one and
	 * lands on a prize of the table, paid at once; otherwise the last result is told again.
	 */
	private JSONObject spin(Account me, boolean spin) throws JSONException {
		if (!today().equals(me.spinDay)) {
			me.spinDay = today();
			me.freeSpins = FREE_SPINS_PER_DAY;
		}
		if (spin) {
			if (me.freeSpins + me.boughtSpins == 0)
				throw new Refusal("No spins left.");
			if (me.freeSpins > 0)
				me.freeSpins--;
			else
				me.boughtSpins--;
			int prize = WHEEL_PRIZES[random.nextInt(WHEEL_PRIZES.length)];
			me.lastSpinType = prize == 0 ? "NONE" : "PLASMA";
			me.lastSpinData = prize;
			me.coins += prize;
		}
		long nextDay = startOfDay(System.currentTimeMillis()) + DAY_MS;
		return new JSONObject().put("SpinType", me.lastSpinType).put("SpinData", me.lastSpinData)
				.put("NextSpinRemainingMs", me.freeSpins + me.boughtSpins > 0 ? 0 : nextDay - System.currentTimeMillis())
				.put("SpinsRemaining", me.freeSpins + me.boughtSpins);
	}

	private JSONObject activeEffects(Account me) throws JSONException {
		long now = System.currentTimeMillis();
		return new JSONObject().put("XPMultiplier", now < me.xpUntil ? me.xpMultiplier : 1).put("XPMultiplierDurationRemainingS", secondsLeft(me.xpUntil, now))
				.put("PlasmaBoost", now < me.plasmaUntil ? me.plasmaBoost : 1).put("PlasmaBoostDurationRemainingS", secondsLeft(me.plasmaUntil, now))
				.put("ClickType", now < me.clickUntil ? me.clickType : "NORMAL").put("ClickDurationS", secondsLeft(me.clickUntil, now))
				.put("clickEnabled", me.clickEnabled).put("xpBoostEnabled", me.xpBoostEnabled).put("massBoostEnabled", me.massBoostEnabled)
				.put("MassBoost", now < me.massUntil ? me.massBoost : 0).put("MassBoostDurationS", secondsLeft(me.massUntil, now));
	}

	// ---------- the shop ----------

	/** The price table, with the avatars free today; the caller's plasma and clan plasma. */
	private JSONObject purchasePrices(Account viewer) throws JSONException {
		JSONArray items = new JSONArray();
		for (String kind : new String[] {"AVATAR", "HAT", "PET", "EJECT_SKIN", "PARTICLE", "CLAN_HOUSE_ROOM"})
			for (int id = 0; id < 1000; id++)
				if (price(kind, id, -1) >= 0)
					items.put(new JSONObject().put("ItemType", kind).put("ItemID", id).put("Price", price(kind, id, -1)));
		for (String kind : new String[] {"BUY_COMMUNITY_SKIN", "BUY_COMMUNITY_PET", "BUY_COMMUNITY_PARTICLE"})
			items.put(new JSONObject().put("ItemType", kind).put("ItemID", 0).put("Price", COMMUNITY_SKIN_PRICE));
		for (Map.Entry<String, Integer> item : PRICES.entrySet())
			if (!item.getKey().startsWith("CLAN_HOUSE_ROOM"))
				items.put(new JSONObject().put("ItemType", item.getKey()).put("ItemID", 0).put("Price", item.getValue()));
		// the write-mail screen sends once it has its price; mail is free here (sendMail charges nothing)
		for (String kind : new String[] {"WRITE_MAIL", "WRITE_MAIL_CLAN"})
			items.put(new JSONObject().put("ItemType", kind).put("ItemID", 0).put("Price", 0));
		JSONObject answer = new JSONObject().put("Items", items).put("DailyFreeSkins", new JSONArray(freeAvatarsToday()));
		if (viewer != null)
			answer.put("Coins", viewer.coins).put("ClanCoins", viewer.clan == null ? 0 : viewer.clan.coins);
		return answer;
	}

	/** Sold avatars that are free for the day, turning with the day. */
	private static List<Integer> freeAvatarsToday() {
		List<Integer> sold = new ArrayList<>();
		for (int id = 0; id < Avatar.VALUES.length; id++)
			if (price("AVATAR", id, -1) >= 0)
				sold.add(id);
		List<Integer> free = new ArrayList<>();
		long day = System.currentTimeMillis() / DAY_MS;
		for (int i = 0; i < DAILY_FREE_SKINS && !sold.isEmpty(); i++)
			free.add(sold.get((int) ((day * DAILY_FREE_SKINS + i) % sold.size())));
		return free;
	}

	/** The table's sale: double plasma (OFFERS) from the store on Saturdays and Sundays (UTC), until Sunday ends. */
	private static boolean weekendSale(long now) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(now);
		int day = c.get(Calendar.DAY_OF_WEEK);
		return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
	}

	private JSONObject saleInfo() throws JSONException {
		long now = System.currentTimeMillis();
		JSONArray types = new JSONArray();
		long ends = now;
		if (weekendSale(now)) {
			types.put(1); // PurchaseSource.OFFERS
			ends = startOfDay(now) + (weekendSale(now + DAY_MS) ? 2 : 1) * DAY_MS;
		}
		return new JSONObject().put("SaleTypes", types).put("ExpiresUtc", utcDate(new Date(ends)));
	}

	/**
	 * Buys an item of the table with plasma (clan plasma for clan items) at its price; an
	 * ExpectedPrice other than the price is refused. What is bought takes effect at once.
	 */
	private JSONObject coinPurchase(Account me, Map<String, String> p) throws JSONException {
		String type = p.get("ItemType") == null ? "" : p.get("ItemType");
		int id = integer(p, "ItemID");
		int expected = p.containsKey("ExpectedPrice") ? integer(p, "ExpectedPrice") : -1;
		int price = price(type, id, expected);
		if (price < 0)
			throw new Refusal("Not currently supported.");
		if (expected >= 0 && expected != price)
			throw new Refusal("The price has changed: " + price);
		boolean byClan = paidByClan(type);
		Clan clan = byClan || type.equals("CLAN_CONTRIBUTION") ? clanOf(me) : me.clan;
		if (!type.equals("SKIN_TRIAL") && !type.equals("CLAN_CONTRIBUTION") && !type.equals("GIVE_PLASMA")
				&& !type.startsWith("XP_") && !type.startsWith("MASS_") && !type.startsWith("AUTO_") && !type.startsWith("ULTRA_")
				&& (byClan ? clan.rooms.contains(id) : me.owned(type).contains(id)))
			throw new Refusal("You already own that.");
		long now = System.currentTimeMillis();
		if (type.startsWith("XP_") && (byClan ? now < clan.xpUntil : now < me.xpUntil))
			throw new Refusal("Cannot apply new XP boost until current boost expires.");
		Account gifted = type.equals("GIVE_PLASMA") ? account(String.valueOf(id)) : null;
		if (byClan) {
			clanRequiring(me, Rank.DIAMOND);
			if (clan.coins < price)
				throw new Refusal("Not enough plasma");
			clan.coins -= price;
		} else {
			pay(me, price);
		}
		if (type.equals("CLAN_CONTRIBUTION")) {
			clan.coins += price;
			clan.contributions.merge(me.id, (long) price, Long::sum);
		} else if (gifted != null) {
			gifted.coins += price;
		} else if (type.equals("CLAN_HOUSE_ROOM")) {
			clan.rooms.add(id);
			log(clan, me, null, "Bought room " + id);
		} else if (type.startsWith("XP_")) {
			int times = type.charAt(3) - '0';
			if (byClan) {
				clan.xpMultiplier = times;
				clan.xpUntil = boostUntil(type, now);
			} else {
				me.xpMultiplier = times;
				me.xpUntil = boostUntil(type, now);
			}
		} else if (type.startsWith("MASS_")) {
			me.massBoost = Integer.parseInt(type.substring(5, 7));
			me.massUntil = boostUntil(type, now);
		} else if (type.startsWith("AUTO_") || type.startsWith("ULTRA_")) {
			me.clickType = type.startsWith("AUTO_") ? "AUTO" : "ULTRA";
			me.clickUntil = boostUntil(type, now);
		} else if (type.startsWith("BUY_COMMUNITY_")) {
			Skin skin = skins.get(id);
			if (skin == null || !skin.community)
				throw new Refusal("No such skin.");
			skin.purchaseCount++;
			me.owned(type).add(id);
		} else if (!type.equals("SKIN_TRIAL")) {
			me.owned(type).add(id);
		}
		CoinPurchase bought = new CoinPurchase();
		bought.type = type;
		bought.id = id;
		bought.price = price;
		me.coinPurchases.add(bought);
		return new JSONObject().put("ItemType", type).put("ItemID", id).put("CoinsSpent", price).put("Coins", me.coins)
				.put("ClanCoins", me.clan == null ? 0 : me.clan.coins);
	}

	private JSONObject coinPurchases(Account me) throws JSONException {
		JSONArray items = new JSONArray();
		for (int i = me.coinPurchases.size() - 1; i >= 0; i--) {
			CoinPurchase c = me.coinPurchases.get(i);
			items.put(new JSONObject().put("ItemType", c.type).put("ItemID", c.id).put("Price", c.price).put("PurchasedUtc", utcDate(c.when)));
		}
		return new JSONObject().put("Coins", me.coins).put("Items", items);
	}

	/** The colour unlocks bought once. */
	private JSONObject oneoffPurchases(Account me) throws JSONException {
		return new JSONObject().put("PurchasedAliasColors", me.owned("COLOR_PLAYER_NAME").contains(0))
				.put("PurchasedClanColors", me.owned("COLOR_CLAN_NAME").contains(0))
				.put("PurchasedBlobColors", me.owned("BLOB_COLOR").contains(0))
				.put("PurchasedAccountColors", me.owned("COLOR_ACCOUNT_NAME").contains(0))
				.put("PurchasedProfileColors", me.owned("COLOR_PROFILE").contains(0))
				.put("PurchasedClanDescriptionColors", me.owned("COLOR_CLAN_DESCRIPTION").contains(0));
	}

	private JSONObject myPurchases(Account me) throws JSONException {
		JSONArray list = new JSONArray();
		for (StorePurchase s : me.storePurchases)
			list.put(new JSONObject().put("Type", s.product).put("OrderID", s.orderId).put("ActivatedUtc", utcDate(s.activated))
					.put("TargetAccountID", s.target));
		return new JSONObject().put("Purchases", list).put("Coins", me.coins).put("RemoveAds", me.removeAds);
	}

	/**
	 * A store purchase, from the purchase data the app hands over (PurchaseToken: the store's
	 * JSON; its Signature can't be checked here): each order is redeemed once, for the caller or
	 * for TargetAccountID. Plasma packs (plasma_10_000, plasma_tier_N, doubled during a sale),
	 * plasma boosts, spins, holiday packs and ad removal take effect at once.
	 */
	private JSONObject redeemPurchase(Account me, Map<String, String> p) throws JSONException {
		JSONObject data;
		try {
			data = new JSONObject(p.get("PurchaseToken"));
		} catch (Exception e) {
			throw new Refusal("Invalid purchase.");
		}
		String product = data.optString("productId", "");
		String order = data.optString("orderId", data.optString("purchaseToken", data.optString("token", "")));
		if (product.isEmpty() || order.isEmpty())
			throw new Refusal("Invalid purchase.");
		if (redeemed.contains(order))
			return error("This purchase has already been redeemed.").put("ForceConsume", true);
		int targetId = p.containsKey("TargetAccountID") ? integer(p, "TargetAccountID") : -1;
		Account target = targetId == -1 ? me : account(String.valueOf(targetId));
		long now = System.currentTimeMillis();
		if (product.startsWith("plasma_boost_")) {
			target.plasmaBoost = 2;
			target.plasmaUntil = Math.max(now, target.plasmaUntil) + (product.endsWith("_2h") ? 2 * 3600 * 1000L : product.endsWith("_1d") ? DAY_MS : 7 * DAY_MS);
		} else if (product.startsWith("plasma_tier_")) {
			target.coins += (weekendSale(now) ? 2 : 1) * PLASMA_TIERS[Integer.parseInt(product.substring(12)) - 1];
		} else if (product.startsWith("plasma_")) {
			target.coins += (weekendSale(now) ? 2 : 1) * Long.parseLong(product.substring(7).replace("_", ""));
		} else if (product.startsWith("spin_")) {
			target.boughtSpins += Integer.parseInt(product.substring(5));
		} else if (product.equals("pack_halloween") || product.equals("pack_xmas") || product.equals("pack_vday")) {
			target.packs.add(product.equals("pack_halloween") ? 0 : product.equals("pack_xmas") ? 1 : 2);
		} else if (product.equals("remove_ads")) {
			target.removeAds = true;
		} else {
			throw new Refusal("Not currently supported.");
		}
		redeemed.add(order);
		StorePurchase s = new StorePurchase();
		s.product = product;
		s.orderId = order;
		s.target = targetId;
		me.storePurchases.add(s);
		return new JSONObject();
	}

	// ---------- skins ----------

	private static boolean clanKind(String type) {
		return type.startsWith("CLAN");
	}

	/** The owner's upload slots of a kind, each with its skin or null. */
	private Skin[] slots(int owner, String type) {
		Skin[] slots = new Skin[SKIN_SLOTS];
		for (Skin skin : skins.values())
			if (skin.owner == owner && skin.type.equals(type))
				slots[skin.slot] = skin;
		return slots;
	}

	private static int slotIndex(Map<String, String> p, String key) {
		int index = integer(p, key);
		if (index < 0 || index >= SKIN_SLOTS)
			throw new Refusal("No such skin.");
		return index;
	}

	private int ownerFor(Account me, String type) {
		if (!clanKind(type))
			return me.id;
		Clan clan = clanOf(me);
		if (rank(me).level() < Rank.DIAMOND.level() && !clan.members.get(me.id).canUploadSkin)
			throw new Refusal("Your clan rank is too low for that.");
		return clan.id;
	}

	/** An upload into slot Index (a new slot past the last); it is approved at once. */
	private JSONObject uploadSkin(Account me, Map<String, String> p) throws JSONException {
		String type = p.get("Type");
		if (type == null || !type.matches("ACCOUNT|CLAN|PET|CLAN_PET|PARTICLE|CLAN_PARTICLE"))
			throw new Refusal("Invalid skin type.");
		byte[] image;
		try {
			image = Base64.getMimeDecoder().decode(p.get("Data"));
		} catch (Exception e) {
			throw new Refusal("Invalid image.");
		}
		int limit = type.contains("PET") || type.contains("PARTICLE") ? PET_UPLOAD_LIMIT_BYTES : UPLOAD_LIMIT_BYTES;
		if (image.length == 0 || image.length > limit)
			throw new Refusal("The image must be at most " + limit + " bytes.");
		int owner = ownerFor(me, type);
		Skin[] slots = slots(owner, type);
		int index = slotIndex(p, "Index");
		Skin skin = new Skin();
		skin.id = nextSkinId++;
		skin.type = type;
		skin.owner = owner;
		skin.uploader = me.id;
		skin.data = p.get("Data");
		skin.community = bool(p, "IsCommunity") && !clanKind(type);
		// replaces the skin in that slot
		if (slots[index] != null)
			skins.remove(slots[index].id);
		skin.slot = index;
		skins.put(skin.id, skin);
		me.firebaseToken = p.get("FirebaseToken");
		return new JSONObject().put("Status", skin.status).put("Response", "Approved.").put("NewSkinID", skin.id)
				.put("Coins", me.coins).put("ClanCoins", me.clan == null ? 0 : me.clan.coins).put("CoinsSpent", 0);
	}

	/** The caller's (or its clan's, for clan kinds) skins of a kind (ALL: its own of every kind). */
	private JSONObject skinIds(Account me, String type) throws JSONException {
		JSONArray list = new JSONArray();
		if ("ALL".equals(type) || type == null) {
			for (Skin skin : skins.values())
				if (skin.owner == me.id && !clanKind(skin.type))
					list.put(new JSONObject().put("ID", skin.id).put("Status", skin.status).put("PurchaseCount", skin.purchaseCount));
		} else {
			// slot by slot up to the last one used; an empty slot is id 0
			Skin[] slots = slots(clanKind(type) ? (me.clan == null ? -1 : me.clan.id) : me.id, type);
			int used = slots.length;
			while (used > 0 && slots[used - 1] == null)
				used--;
			for (int i = 0; i < used; i++)
				list.put(slots[i] == null ? new JSONObject().put("ID", 0).put("Status", "UNUSED")
						: new JSONObject().put("ID", slots[i].id).put("Status", slots[i].status).put("PurchaseCount", slots[i].purchaseCount));
		}
		return new JSONObject().put("Skins", list).put("Coins", me.coins).put("ClanCoins", me.clan == null ? 0 : me.clan.coins)
				.put("skinMapPrice", skinMapPrice(me)).put("purchasedSecondPet", me.owned("SECOND_PET").contains(0));
	}

	private Skin skin(int id) {
		Skin skin = skins.get(id);
		if (skin == null)
			throw new Refusal("No such skin.");
		return skin;
	}

	private JSONObject skinData(Account me, int id) throws JSONException {
		Skin skin = skin(id);
		return new JSONObject().put("SkinStatus", skin.status).put("SkinData", skin.data);
	}

	/** What custom skins still cost the account: 0 once bought. */
	private static int skinMapPrice(Account me) {
		return me.owned("SKIN_MAP").contains(0) ? 0 : PRICES.get("SKIN_MAP");
	}

	/** The review status of a skin in use (id 0: no skin in that slot yet). */
	private JSONObject customSkinStatus(Account me, int id) throws JSONException {
		return new JSONObject().put("status", id == 0 ? "UNUSED" : skin(id).status).put("Coins", me.coins).put("ClanCoins", me.clan == null ? 0 : me.clan.coins)
				.put("skinMapPrice", skinMapPrice(me)).put("purchasedSecondPet", me.owned("SECOND_PET").contains(0))
				.put("unlockedMultiskin", me.owned("MULTISKIN").contains(0));
	}

	/** A skin of the caller's (or of its clan, for clan kinds). */
	private Skin ownSkin(Account me, int id) {
		Skin skin = skin(id);
		if (skin.owner != ownerFor(me, skin.type))
			throw new Refusal("That isn't your skin.");
		return skin;
	}

	private JSONObject deleteSkin(Account me, int id) {
		skins.remove(ownSkin(me, id).id);
		return new JSONObject();
	}

	private JSONObject cancelSkinUpload(Account me, Map<String, String> p) {
		String type = p.get("Type");
		Skin skin = slots(ownerFor(me, type), type)[slotIndex(p, "index")];
		if (skin == null)
			throw new Refusal("No such skin.");
		if (!skin.status.equals("IN_REVIEW"))
			throw new Refusal("Can't cancel this skin yet.");
		skins.remove(skin.id);
		return new JSONObject();
	}

	/** Moves a skin from one slot to another among the owner's skins of that kind. */
	private JSONObject moveSkin(Account me, Map<String, String> p) {
		String type = p.get("Type");
		Skin[] slots = slots(ownerFor(me, type), type);
		int from = slotIndex(p, "oldIndex"), to = slotIndex(p, "newIndex");
		if (slots[from] == null)
			throw new Refusal("No such skin.");
		// the skin in the new place, if any, takes the old one
		if (slots[to] != null)
			slots[to].slot = from;
		slots[from].slot = to;
		return new JSONObject();
	}

	/**
	 * One page (index, count) of the community's images of a kind whose uploader's name holds
	 * searchString (or whose id it is), newest first or most bought first (searchOrder).
	 */
	private JSONObject communitySkins(Account viewer, Map<String, String> p) throws JSONException {
		String type = p.get("type");
		List<Skin> listed = new ArrayList<>();
		for (Skin skin : skins.values())
			if (skin.community && skin.type.equals(type) && matches(accounts.get(skin.uploader), p.get("searchString")))
				listed.add(0, skin);
		if (String.valueOf(p.get("searchOrder")).contains("POPULAR"))
			listed.sort(Comparator.comparingInt((Skin s) -> -s.purchaseCount));
		int index = p.containsKey("index") ? Math.max(0, integer(p, "index")) : 0;
		int count = p.containsKey("count") ? Math.max(0, integer(p, "count")) : listed.size();
		JSONArray items = new JSONArray();
		for (Skin skin : listed.subList(Math.min(index, listed.size()), Math.min(listed.size(), index + count)))
			items.put(new JSONObject().put("skinID", skin.id).put("price", COMMUNITY_SKIN_PRICE).put("purchaseCount", skin.purchaseCount)
					.put("uploaderID", skin.uploader).put("favorite", viewer != null && viewer.favorites.contains(skin.id)));
		return new JSONObject().put("items", items);
	}

	/** Turns a community image into a favourite of the caller's, or back. */
	private JSONObject favorite(Account me, int id) throws JSONException {
		skin(id);
		if (!me.favorites.remove(Integer.valueOf(id)))
			me.favorites.add(id);
		return new JSONObject().put("isFavorite", me.favorites.contains(id));
	}

	private JSONObject removeFromCommunity(Account me, int id) {
		ownSkin(me, id).community = false;
		return new JSONObject();
	}

	// ---------- shared parts ----------

	/** The account that the request's ticket signs in; a missing or unknown ticket is refused. */
	private Account me(Map<String, String> p) {
		Account account = viewer(p);
		if (account == null)
			throw new Refusal("Invalid ticket. Please sign in again.");
		return account;
	}

	/** The account that the request's ticket signs in, or null without a valid ticket. */
	private Account viewer(Map<String, String> p) {
		Integer id = p.get("Ticket") == null ? null : tickets.get(p.get("Ticket"));
		return id == null ? null : accounts.get(id);
	}

	private Account account(String id) {
		Account account = null;
		try {
			account = accounts.get(Integer.parseInt(id.trim()));
		} catch (RuntimeException e) {
			// not a number: no such account
		}
		if (account == null)
			throw new Refusal("No such user found.");
		return account;
	}

	private static void pay(Account me, int price) {
		if (me.coins < price)
			throw new Refusal("Not enough plasma");
		me.coins -= price;
	}

	private static String validName(String name) {
		String trimmed = name == null ? "" : name.trim();
		if (trimmed.isEmpty() || trimmed.length() > NAME_MAX_LENGTH)
			throw new Refusal("Name is invalid.");
		return trimmed;
	}

	private static int level(Account account) {
		return XpCurve.levelForSlow(account.xp);
	}

	/** The clan fields of an account's answers; an account outside any clan has the role INVALID. */
	private JSONObject putClan(JSONObject answer, Account account) throws JSONException {
		Clan clan = account.clan;
		return answer.put("ClanName", clan == null ? "" : clan.name).put("ClanColors", bytes(clan == null ? new byte[0] : clan.colors))
				.put("ClanRole", rank(account).name());
	}

	private static int yearsPlayed(Account account) {
		return (int) ((System.currentTimeMillis() - account.created.getTime()) / (365 * DAY_MS));
	}

	private static int secondsLeft(long until, long now) {
		return until <= now ? 0 : (int) Math.min(Integer.MAX_VALUE, (until - now) / 1000);
	}

	private static String today() {
		return utcDate(new Date()).substring(0, 10);
	}

	private static long startOfDay(long time) {
		return time - time % DAY_MS;
	}

	/** The StartIndex / Count page of a list. */
	private static <T> List<T> page(List<T> list, Map<String, String> p) {
		int start = Math.min(start(p), list.size());
		int count = p.containsKey("Count") ? Math.max(0, integer(p, "Count")) : list.size();
		return list.subList(start, Math.min(list.size(), start + count));
	}

	private static int start(Map<String, String> p) {
		return p.containsKey("StartIndex") ? Math.max(0, integer(p, "StartIndex")) : 0;
	}

	private static int integer(Map<String, String> p, String key) {
		try {
			return Integer.parseInt(p.get(key).trim());
		} catch (RuntimeException e) {
			throw new Refusal("Invalid " + key + ".");
		}
	}

	private static long number(Map<String, String> p, String key) {
		try {
			return Long.parseLong(p.get(key).trim());
		} catch (RuntimeException e) {
			throw new Refusal("Invalid " + key + ".");
		}
	}

	private static boolean bool(Map<String, String> p, String key) {
		return p.get(key) != null && Boolean.parseBoolean(p.get(key).trim());
	}

	private static JSONObject error(String message) {
		try {
			return new JSONObject().put("Error", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONArray bytes(byte[] values) {
		JSONArray array = new JSONArray();
		for (byte b : values)
			array.put(b);
		return array;
	}

	private static int[] ints(byte[] values) {
		int[] ints = new int[values.length];
		for (int i = 0; i < values.length; i++)
			ints[i] = values[i];
		return ints;
	}

	/** Font ids of a list of font names ("[DEFAULT, xmas]"); an unknown name is the default font. */
	private static int[] fontIds(String names) {
		List<String> list = list(names);
		int[] ids = new int[list.size()];
		for (int i = 0; i < ids.length; i++) {
			try {
				ids[i] = Theme.valueOf(list.get(i)).ordinal();
			} catch (IllegalArgumentException e) {
				ids[i] = Theme.DEFAULT.ordinal();
			}
		}
		return ids;
	}

	/** The items of a list sent as Arrays.toString / List.toString: "[1, -2, 3]"; "null" or empty gives none. */
	private static List<String> list(String text) {
		List<String> items = new ArrayList<>();
		if (text == null)
			return items;
		String inner = text.trim();
		if (inner.startsWith("["))
			inner = inner.substring(1, inner.endsWith("]") ? inner.length() - 1 : inner.length());
		for (String item : inner.split(","))
			if (!item.trim().isEmpty() && !item.trim().equals("null"))
				items.add(item.trim());
		return items;
	}

	private static byte[] byteList(String text) {
		List<String> items = list(text);
		byte[] values = new byte[items.size()];
		try {
			for (int i = 0; i < values.length; i++)
				values[i] = (byte) Integer.parseInt(items.get(i));
		} catch (NumberFormatException e) {
			throw new Refusal("Invalid colours.");
		}
		return values;
	}

	/** The server's time format, read by app.util.DateParser: UTC, "2021-03-04T05:06:07". */
	static String utcDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	/** A form body: key=value pairs joined by '&' (empty pairs skipped), values URL-decoded where they can be. */
	static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.isEmpty() || eq < 0)
				continue;
			String value = pair.substring(eq + 1);
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (Exception e) {
				// sent without encoding (AccountApi appends non-text values as they are)
			}
			form.put(pair.substring(0, eq), value);
		}
		return form;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
