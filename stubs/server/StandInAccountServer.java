/*
 * Stand-in for the game's account web service, which is not part of this project: the HTTP server
 * that app.model.AccountApi posts its requests to (SettingsManager.accountServerUrl, by default
 * http://127.0.0.1:8080, path /api/account/<Request>, a form-encoded body, a JSON answer). One
 * plain program on this machine (loopback) that keeps accounts, sign-in tickets, statistics,
 * friends, blocks, reports and mail in memory, and answers each request from that state in the
 * JSON that AccountApi's handler reads; a change changes the state, a read answers from it, and a
 * missing or unknown ticket gets {"Error": ...}. Accounts come from Google sign-in: the id token
 * that the sign-in stand-in makes names the Google account, and the first sign-in of an address
 * opens its account. No game is played against the stand-ins, so game counters (XP, scores, wins)
 * stay 0 and the leaderboards rank the accounts on those.
 * Start: README.md, "Start".
 */
package server;

import app.game.Theme;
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
	/** Account 1 is the game's own sender of server mail; players' accounts are numbered from here. */
	static final int FIRST_ACCOUNT_ID = 1000;
	/** Plasma given by the first check-in of each day (UTC). */
	static final int DAILY_REWARD = 50;
	static final long MAIL_LIFETIME_MS = 30L * 24 * 3600 * 1000;
	static final long REPORT_INTERVAL_MS = 60 * 1000;
	static final int NAME_MAX_LENGTH = 16;
	/** The counters of GetPlayerStats, each 0 because no game reports to this stand-in. */
	static final String[] GAME_COUNTERS = {"DotsEaten", "BlobsEaten", "BlobsLost", "BiggestBlob", "MassGained",
			"MassEjected", "EjectCount", "SplitCount", "AverageScore", "HighestScore", "TimesRestarted", "LongestLifeMS",
			"GamesWon", "ArenasWon", "CWsWon", "MatchesWon", "ChallengesWon", "MaxPlasmaChain", "CoinsCollected",
			"SMBHCollidedCount", "SMBHEatenCount", "BHCollidedCount", "TBHCollidedCount", "TimesTeleported",
			"PowerupsUsed", "TrickCount", "Accolades"};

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

		Account(int id, String googleId, String name) {
			this.id = id;
			this.googleId = googleId;
			this.name = name;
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

	final Map<Integer, Account> accounts = new LinkedHashMap<>();
	final Map<String, Integer> tickets = new HashMap<>();
	final List<Mail> mail = new ArrayList<>();
	final List<Report> reports = new ArrayList<>();
	private int nextAccountId = FIRST_ACCOUNT_ID;
	private long nextMailId = 1;
	private final SecureRandom random = new SecureRandom();
	private final HttpServer http;

	public StandInAccountServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext(PATH, this::serve);
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		new StandInAccountServer(port).start();
		System.out.println("Stand-in account server on http://127.0.0.1:" + port + PATH);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String request = exchange.getRequestURI().getPath().substring(PATH.length());
		int status = 200;
		JSONObject answer;
		try {
			Map<String, String> form = form(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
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
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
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
			// profile, statistics, achievements
			case "GetPlayerProfile": return playerProfile(viewer(p), account(p.get("accountID")));
			case "SetPlayerProfile": return setPlayerProfile(me(p), p);
			case "SetPlayerProfileColors": return setPlayerProfileColors(me(p), p);
			case "SetPlayerProfileBackgroundColor": return setPlayerProfileBackground(me(p), p);
			case "SetProfileVisibility": return setProfileVisibility(me(p), p);
			case "GetPlayerStats": return playerStats(viewer(p), account(p.get("AccountId")));
			case "GetAchievementStats": return achievementStats(account(p.get("AID")));
			case "GetAccountInfoForMod": return accountInfo(p);
			// leaderboards
			case "GetHighScores": return highScores(p);
			case "GetXPLeaderBoard": return xpLeaderboard(p);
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
		String today = utcDate(new Date()).substring(0, 10);
		int reward = 0;
		if (!today.equals(me.checkInDay)) {
			me.checkInDay = today;
			reward = DAILY_REWARD;
			me.coins += reward;
		}
		return new JSONObject().put("CheckinReward", reward).put("Coins", me.coins);
	}

	private JSONObject alerts(Account me) throws JSONException {
		JSONObject answer = new JSONObject().put("HasFriendRequests", !me.requestsFrom.isEmpty())
				.put("HasClanInvites", false).put("NewMail", hasNewMail(me)).put("Coins", me.coins)
				.put("MassBoost", 0).put("MassBoostDurationS", 0).put("massBoostEnabled", me.massBoostEnabled);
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

	/** SetName carries either a new Name or the name's Colors ("[1, -2, 3]"). */
	private JSONObject setName(Account me, Map<String, String> p) {
		if (p.containsKey("Colors")) {
			me.colors = byteList(p.get("Colors"));
		} else {
			String name = p.get("Name") == null ? "" : p.get("Name").trim();
			if (name.isEmpty() || name.length() > NAME_MAX_LENGTH)
				throw new Refusal("Name is invalid.");
			me.name = name;
		}
		return new JSONObject();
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
			answer.put("plasma", account.coins);
		if (own || mayView(viewer, account)) {
			answer.put("profile", account.profile).put("profileColors", bytes(account.profileColors))
					.put("profileFonts", new JSONArray(account.profileFonts)).put("customSkinID", account.customSkinId)
					.put("profileBGColorEnabled", account.bgColorEnabled).put("profileBGColor", account.bgColor);
		}
		return answer;
	}

	/** Who may read a profile: anyone, friends (and its owner), or clanmates and friends. */
	private boolean mayView(Account viewer, Account account) {
		if (account.visibility.equals("PUBLIC"))
			return true;
		return viewer != null && account.friends.contains(viewer.id);
	}

	/**
	 * SetPlayerProfile carries either the profile text with its colours and fonts (font names), or
	 * only the custom skin shown with it. Answers the profile as it now stands.
	 */
	private JSONObject setPlayerProfile(Account me, Map<String, String> p) throws JSONException {
		if (p.containsKey("profile")) {
			me.profile = p.get("profile");
			me.profileColors = byteList(p.get("profileColors"));
			List<String> names = list(p.get("profileFonts"));
			me.profileFonts = new int[names.size()];
			for (int i = 0; i < names.size(); i++) {
				try {
					me.profileFonts[i] = Theme.valueOf(names.get(i)).ordinal();
				} catch (IllegalArgumentException e) {
					me.profileFonts[i] = Theme.DEFAULT.ordinal();
				}
			}
		}
		if (p.containsKey("customSkinID"))
			me.customSkinId = integer(p, "customSkinID");
		return playerProfile(me, me);
	}

	/** The profile text's colours and fonts (font ids). */
	private JSONObject setPlayerProfileColors(Account me, Map<String, String> p) {
		me.profileColors = byteList(p.get("colors"));
		byte[] fonts = byteList(p.get("fonts"));
		me.profileFonts = new int[fonts.length];
		for (int i = 0; i < fonts.length; i++)
			me.profileFonts[i] = fonts[i];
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
	 * purchases and boosts.
	 */
	private JSONObject playerStats(Account viewer, Account account) throws JSONException {
		JSONObject answer = new JSONObject().put("AccountName", account.name).put("AccountColors", bytes(account.colors))
				.put("yearsPlayed", yearsPlayed(account)).put("XP", account.xp).put("AchievementsEarned", new JSONArray());
		for (String counter : GAME_COUNTERS)
			answer.put(counter, 0);
		putClan(answer, account);
		if (viewer == account) {
			answer.put("CurrentCoins", account.coins);
			for (String owned : new String[] {"PurchasedAvatars", "PurchasedEjectSkins", "PurchasedPets", "PurchasedHats",
					"PurchasedParticles", "PurchasedHalos", "ValidCustomSkinIDs", "ValidCustomPetSkinIDs", "ValidCustomParticleIDs"})
				answer.put(owned, new JSONArray());
			answer.put("PurchasedSkinMap", false).put("XPMultiplier", 1).put("XPMultiplierDurationRemainingS", 0)
					.put("PlasmaBoost", 1).put("PlasmaBoostDurationRemainingS", 0);
		}
		return answer;
	}

	/** No achievement is earned without games, so both lists are empty for every account. */
	private JSONObject achievementStats(Account account) throws JSONException {
		return new JSONObject().put("AchievementStats", new JSONArray()).put("Trophies", new JSONArray());
	}

	private JSONObject accountInfo(Map<String, String> p) throws JSONException {
		JSONArray list = new JSONArray();
		for (String id : list(p.get("aids"))) {
			Account account = accounts.get(Integer.parseInt(id));
			if (account != null) {
				JSONObject entry = putClan(new JSONObject().put("AccountID", account.id).put("Name", account.name)
						.put("AccountColors", bytes(account.colors)).put("XP", account.xp), account);
				list.put(entry);
			}
		}
		return new JSONObject().put("Accounts", list);
	}

	// ---------- leaderboards ----------

	/** The accounts by XP, then by age; scores are the highest score, 0 without games. */
	private List<Account> ranked() {
		List<Account> ranked = new ArrayList<>(accounts.values());
		ranked.sort(Comparator.comparingLong((Account a) -> -a.xp).thenComparingInt(a -> a.id));
		return ranked;
	}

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
		String search = p.get("Search");
		if (search != null && !search.isEmpty() && !search.equals("null")) {
			String lower = search.toLowerCase(Locale.ROOT);
			listed.removeIf(a -> !a.name.toLowerCase(Locale.ROOT).contains(lower) && !String.valueOf(a.id).equals(search));
		}
		JSONArray list = new JSONArray();
		for (Account a : page(listed, p)) {
			JSONObject entry = new JSONObject().put("Id", a.id).put("Name", a.name).put("AccountColors", bytes(a.colors))
					.put("XP", a.xp).put("Relationship", relationship(me, a)).put("BFF", me.bffs.contains(a.id));
			list.put(putClan(entry, a));
		}
		return new JSONObject().put("FriendRequests", list).put("totalFriends", listed.size());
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

	private JSONObject sendMail(Account me, Map<String, String> p) {
		List<Account> to = new ArrayList<>();
		if (bool(p, "ToAllClan"))
			throw new Refusal("You aren't in a clan.");
		Account other = account(p.get("ToAID"));
		if (other.mailBlocked.contains(me.id))
			throw new Refusal("This player doesn't accept your mail.");
		to.add(other);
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

	/** The clan fields of an account's answers; an account outside any clan has the role INVALID. */
	private JSONObject putClan(JSONObject answer, Account account) throws JSONException {
		return answer.put("ClanName", "").put("ClanColors", new JSONArray()).put("ClanRole", "INVALID");
	}

	private static int yearsPlayed(Account account) {
		return (int) ((System.currentTimeMillis() - account.created.getTime()) / (365L * 24 * 3600 * 1000));
	}

	/** The StartIndex / Count page of a list. */
	private static <T> List<T> page(List<T> list, Map<String, String> p) {
		int start = Math.min(start(p), list.size());
		int count = p.containsKey("Count") ? Math.max(0, Integer.parseInt(p.get("Count").trim())) : list.size();
		return list.subList(start, Math.min(list.size(), start + count));
	}

	private static int start(Map<String, String> p) {
		return p.containsKey("StartIndex") ? Math.max(0, Integer.parseInt(p.get("StartIndex").trim())) : 0;
	}

	private static int integer(Map<String, String> p, String key) {
		return Integer.parseInt(p.get(key).trim());
	}

	private static long number(Map<String, String> p, String key) {
		return Long.parseLong(p.get(key).trim());
	}

	private static boolean bool(Map<String, String> p, String key) {
		return Boolean.parseBoolean(p.get(key) == null ? null : p.get(key).trim());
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
		for (int i = 0; i < values.length; i++)
			values[i] = (byte) Integer.parseInt(items.get(i));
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
