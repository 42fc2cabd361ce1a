// Stand-in for the app's backend server: contest ("activity") ops and picture uploads (see StandInServer).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import backend.StandInServer.User;

import static backend.StandInServer.avatar;
import static backend.StandInServer.fail;
import static backend.StandInServer.newestFirst;
import static backend.StandInServer.notLoggedIn;
import static backend.StandInServer.num;
import static backend.StandInServer.ok;
import static backend.StandInServer.page;
import static backend.StandInServer.str;
import static backend.StandInServer.url;
import static backend.StandInServer.urls;

class Contest {
	/** Entry states: in review, approved, rejected (the caller's reg_status 1, 2, 3). */
	static final int REVIEW = 1, APPROVED = 2, REJECTED = 3;
	private static final String[] SIGNS = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
			"天秤座", "天蝎座", "射手座", "摩羯座" };
	private static final int[] SIGN_START = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	private final StandInServer s;
	private final Map<Integer, JsonObject> contests, schools, gifts;
	private final List<JsonObject> players = new ArrayList<JsonObject>();
	private final List<JsonObject> votes = new ArrayList<JsonObject>();
	private final List<JsonObject> comments = new ArrayList<JsonObject>();

	Contest(StandInServer s) {
		this.s = s;
		contests = s.index("contests");
		schools = s.index("schools");
		gifts = s.index("gifts");
		for (JsonElement e : s.seed.getAsJsonArray("players")) {
			JsonObject p = e.getAsJsonObject().deepCopy();
			p.addProperty("status", APPROVED);
			p.addProperty("user_id", "0");
			players.add(p);
		}
	}

	JsonObject find(int id) {
		return contests.get(id);
	}

	private JsonObject player(int signId) {
		for (JsonObject p : players)
			if (num(p, "sign_id") == signId)
				return p;
		return null;
	}

	private JsonObject entry(User u, int activity) {
		for (JsonObject p : players)
			if (u != null && num(p, "activity") == activity && u.id.equals(str(p, "user_id")))
				return p;
		return null;
	}

	private String school(int id) {
		return schools.containsKey(id) ? str(schools.get(id), "name") : "";
	}

	static String constellation(String birth) {
		String[] d = birth.split("\\D+");
		if (d.length < 3)
			return "";
		int month = Integer.parseInt(d[1]), day = Integer.parseInt(d[2]);
		return month < 1 || month > 12 ? "" : SIGNS[day < SIGN_START[month - 1] ? month - 1 : month];
	}

	JsonObject call(String op, JsonObject q) {
		JsonObject r = contestOps(op, q);
		if (r == null)
			r = playerOps(op, q);
		if (r == null)
			r = signUp(op, q);
		return r;
	}

	// ---------------------------------------------------------------- contest, players, notice

	private JsonObject contestOps(String op, JsonObject q) {
		User u = s.user(q);
		JsonObject r = ok(), c = find(num(q, "activity_id"));
		if ("GetActivityDetails".equals(op)) {
			if (c == null)
				return fail(1, "活动不存在");
			JsonObject mine = entry(u, num(c, "id"));
			r.addProperty("activity_id", str(c, "id"));
			r.addProperty("activity_status", num(c, "status"));
			r.addProperty("is_over", num(c, "status") == 3 ? 1 : 0);
			r.addProperty("reg_status", mine == null ? 0 : num(mine, "status"));
			r.addProperty("sign_integral", num(c, "sign_integral"));
			r.addProperty("toppic", url(str(c, "toppic")));
			r.addProperty("synopsis", str(c, "synopsis"));
			r.addProperty("share_url", "http://hyy.example/share/activity/" + num(c, "id"));
			r.add("information", c.getAsJsonArray("information").deepCopy());
			r.add("images", urls(c.get("images")));
		} else if ("GetHeaderPic".equals(op)) {
			if (c == null)
				return fail(1, "活动不存在");
			r.addProperty("pic", url(str(c, "header")));
		} else if ("GetSchoolList".equals(op)) {
			JsonArray data = new JsonArray();
			for (JsonElement e : s.seed.getAsJsonArray("schools")) {
				JsonObject o = new JsonObject();
				o.addProperty("school_id", num(e.getAsJsonObject(), "id"));
				o.addProperty("school_name", str(e.getAsJsonObject(), "name"));
				data.add(o);
			}
			r.add("data", data);
		} else if ("GetNotice".equals(op)) {
			if (c == null)
				return fail(1, "活动不存在");
			JsonObject n = c.getAsJsonObject("notice");
			r.addProperty("notice_id", num(n, "id"));
			r.addProperty("notice_title", str(n, "title"));
			r.addProperty("notice_content", str(n, "content"));
			r.addProperty("notice_time", str(n, "time"));
		} else if ("GetPlayerList".equals(op)) {
			if (c == null)
				return fail(1, "活动不存在");
			String name = str(q, "search_name").trim();
			List<JsonElement> all = new ArrayList<JsonElement>();
			for (JsonObject p : players) {
				if (num(p, "activity") != num(c, "id") || num(p, "status") != APPROVED
						|| q.has("school_id") && num(p, "school") != num(q, "school_id") || !str(p, "name").contains(name))
					continue;
				JsonObject o = new JsonObject();
				o.addProperty("sign_id", num(p, "sign_id"));
				o.addProperty("user_id", str(p, "user_id"));
				o.addProperty("name", str(p, "name"));
				o.addProperty("pic", p.getAsJsonArray("pic").size() == 0 ? "" : url(p.getAsJsonArray("pic").get(0).getAsString()));
				o.addProperty("school_name", school(num(p, "school")));
				o.addProperty("constellation", str(p, "constellation"));
				o.addProperty("sex", str(p, "sex").contains("男") ? "1" : "0");
				o.addProperty("number", str(p, "number"));
				o.addProperty("number_votes", num(p, "votes"));
				all.add(o);
			}
			JsonObject mine = entry(u, num(c, "id"));
			// player_status: 1 not entered, 2 rejected, 3 still in review, 4 an approved player
			int status = mine == null ? 1 : num(mine, "status") == REJECTED ? 2 : num(mine, "status") == REVIEW ? 3 : 4;
			r.addProperty("user_sign_id", mine == null ? 0 : num(mine, "sign_id"));
			r.addProperty("player_status", status);
			page(r, "player", all, num(q, "page_no"));
		} else if ("GetGiftList".equals(op)) {
			JsonArray data = new JsonArray();
			for (JsonElement e : s.seed.getAsJsonArray("gifts")) {
				JsonObject g = e.getAsJsonObject(), o = new JsonObject();
				o.addProperty("vg_id", num(g, "id"));
				o.addProperty("vg_pic", url(str(g, "pic")));
				o.addProperty("vg_integ", num(g, "integ"));
				o.addProperty("vg_vote_num", num(g, "votes"));
				data.add(o);
			}
			r.addProperty("integral", u == null ? 0 : u.score);
			r.add("data", data);
		} else {
			return null;
		}
		return r;
	}

	// ---------------------------------------------------------------- one player: profile, votes, comments

	private JsonObject playerOps(String op, JsonObject q) {
		User u = s.user(q);
		JsonObject r = ok(), p = player(num(q, "sign_id"));
		if ("GetAccessInformation".equals(op)) {
			if (p == null)
				return fail(1, "选手不存在");
			LinkedHashSet<String> voters = new LinkedHashSet<String>();
			for (JsonObject v : newestFirst(votes))
				if (num(v, "sign_id") == num(p, "sign_id"))
					voters.add(avatar(s.users.get(str(v, "user_id"))));
			r.addProperty("activity_id", num(p, "activity"));
			r.addProperty("sign_id", num(p, "sign_id"));
			r.addProperty("headerpic", p.getAsJsonArray("pic").size() == 0 ? "" : url(p.getAsJsonArray("pic").get(0).getAsString()));
			r.addProperty("name", str(p, "name"));
			r.addProperty("number", str(p, "number"));
			r.addProperty("sex", str(p, "sex"));
			r.addProperty("constellation", str(p, "constellation"));
			r.addProperty("number_votes", num(p, "votes"));
			r.addProperty("share_url", "http://hyy.example/share/player/" + num(p, "sign_id"));
			r.addProperty("other_info", str(p, "info"));
			JsonArray voterPics = new JsonArray();
			for (String pic : voters)
				voterPics.add(pic);
			r.add("voterheaderpic", voterPics);
			r.add("pic", urls(p.get("pic")));
		} else if ("GetCommentList".equals(op)) {
			if (p == null)
				return fail(1, "选手不存在");
			List<JsonElement> all = new ArrayList<JsonElement>();
			for (JsonObject c : newestFirst(comments)) {
				if (num(c, "sign_id") != num(p, "sign_id"))
					continue;
				User author = s.users.get(str(c, "user_id"));
				JsonObject o = new JsonObject();
				o.addProperty("comment_id", num(c, "comment_id"));
				o.addProperty("user_id", str(c, "user_id"));
				o.addProperty("user_name", author == null ? "" : author.name);
				o.addProperty("is_oneself", u != null && u == author);
				o.addProperty("comment_content", str(c, "content"));
				o.addProperty("time", str(c, "time"));
				all.add(o);
			}
			page(r, "comment", all, num(q, "page_no")).remove("comment_per_page_count");
		} else if ("AddCommentPlayer".equals(op)) {
			if (u == null)
				return notLoggedIn();
			if (p == null)
				return fail(1, "选手不存在");
			if (str(q, "comment_content").trim().isEmpty())
				return fail(1, "留言内容不能为空");
			JsonObject c = new JsonObject();
			c.addProperty("comment_id", comments.size() + 1);
			c.addProperty("sign_id", num(p, "sign_id"));
			c.addProperty("user_id", u.id);
			c.addProperty("content", str(q, "comment_content"));
			c.addProperty("time", StandInServer.now("yyyy-MM-dd HH:mm"));
			comments.add(c);
		} else if ("AddGivingGifts".equals(op)) {
			if (u == null)
				return notLoggedIn();
			JsonObject c = find(num(q, "activity_id")), gift = gifts.get(num(q, "vg_id"));
			if (c == null || num(c, "status") != 2)
				return fail(1, "当前不在投票阶段");
			if (p == null || num(p, "activity") != num(c, "id") || num(p, "status") != APPROVED)
				return fail(1, "选手不存在");
			if (gift == null)
				return fail(1, "礼物不存在");
			if (u.score < num(gift, "integ"))
				return fail(1, "积分不足");
			u.score -= num(gift, "integ");
			p.addProperty("votes", num(p, "votes") + num(gift, "votes"));
			JsonObject v = new JsonObject();
			v.addProperty("sign_id", num(p, "sign_id"));
			v.addProperty("user_id", u.id);
			v.addProperty("votes", num(gift, "votes"));
			votes.add(v);
			r.addProperty("user_integral", u.score);
			r.addProperty("current_votes", num(p, "votes"));
		} else if ("GetPollRankings".equals(op)) {
			if (p == null)
				return fail(1, "选手不存在");
			final Map<String, Integer> byVoter = new LinkedHashMap<String, Integer>();
			for (JsonObject v : votes)
				if (num(v, "sign_id") == num(p, "sign_id"))
					byVoter.put(str(v, "user_id"), num(v, "votes") + (byVoter.containsKey(str(v, "user_id")) ? byVoter.get(str(v, "user_id")) : 0));
			List<String> ranked = new ArrayList<String>(byVoter.keySet());
			Collections.sort(ranked, new Comparator<String>() {
				@Override
				public int compare(String a, String b) {
					return byVoter.get(b) - byVoter.get(a);
				}
			});
			JsonArray data = new JsonArray();
			for (String id : ranked) {
				JsonObject o = new JsonObject();
				o.addProperty("user_name", s.users.get(id).name);
				o.addProperty("headerpic", avatar(s.users.get(id)));
				o.addProperty("number_votes", byVoter.get(id));
				data.add(o);
			}
			r.addProperty("pr_count", data.size());
			r.addProperty("pr_current_page", 1);
			r.addProperty("pr_page_size", 1);
			r.add("data", data);
		} else {
			return null;
		}
		return r;
	}

	// ---------------------------------------------------------------- entering a contest

	private JsonObject signUp(String op, JsonObject q) {
		User u = s.user(q);
		JsonObject r = ok();
		if ("GetInfoOptions".equals(op)) {
			if (u == null)
				return notLoggedIn();
			JsonArray data = new JsonArray();
			for (JsonElement e : s.seed.getAsJsonArray("info_options")) {
				JsonObject o = new JsonObject();
				o.addProperty("field_name", e.getAsJsonArray().get(0).getAsString());
				o.addProperty("name", e.getAsJsonArray().get(1).getAsString());
				o.addProperty("is_pic", "pic".equals(e.getAsJsonArray().get(0).getAsString()) ? "1" : "0");
				data.add(o);
			}
			r.addProperty("name", u.name);
			r.addProperty("sex", u.sex);
			r.addProperty("birth", u.birthday);
			r.addProperty("studentID", u.studentId);
			r.addProperty("idcard", u.idcard);
			r.add("data", data);
		} else if ("baseConvImage".equals(op)) {
			JsonObject urls = new JsonObject();
			for (int i = 1; i <= Math.min(num(q, "bitmap_count"), 4); i++) {
				String url = str(q, "bitmap_base" + i).isEmpty() ? null : s.upload(str(q, "bitmap_base" + i), "upload");
				if (url != null)
					urls.addProperty("bitmap_base" + i, url);
			}
			if (urls.size() == 0)
				return fail(1, "图片上传失败");
			r.add("bitmap_base", urls);
		} else if ("AddSignUp".equals(op)) {
			if (u == null)
				return notLoggedIn();
			JsonObject c = find(num(q, "activity_id")), mine = entry(u, num(q, "activity_id"));
			if (c == null)
				return fail(1, "活动不存在");
			if (num(c, "status") != 1)
				return fail(1, "报名已截止");
			if (mine != null && num(mine, "status") != REJECTED)
				return fail(1, "您已报名，请勿重复提交");
			players.remove(mine);
			JsonObject p = new JsonObject();
			int number = 1, signId = 1;
			for (JsonObject other : players) {
				signId = Math.max(signId, num(other, "sign_id") + 1);
				if (num(other, "activity") == num(c, "id"))
					number++;
			}
			for (String key : new String[] { "name", "sex", "phone", "birth", "idcard", "motto", "hobby", "summary", "school_name",
					"major_name", "class_name", "studentID" })
				p.addProperty(key, str(q, key));
			p.addProperty("sign_id", signId);
			p.addProperty("activity", num(c, "id"));
			p.addProperty("user_id", u.id);
			p.addProperty("school", num(q, "school_id"));
			p.addProperty("constellation", constellation(str(q, "birth")));
			p.addProperty("number", String.format("%03d", number));
			p.addProperty("votes", 0);
			p.addProperty("info", str(q, "summary"));
			p.addProperty("status", REVIEW);
			p.add("pic", q.has("pic") && q.get("pic").isJsonArray() ? q.getAsJsonArray("pic").deepCopy() : new JsonArray());
			players.add(p);
		} else if ("GetComRegistrationInfo".equals(op)) {
			if (u == null)
				return notLoggedIn();
			JsonObject mine = entry(u, num(q, "activity_id"));
			if (mine == null)
				return fail(1, "您还没有报名");
			for (String key : new String[] { "name", "sex", "phone", "birth", "idcard", "motto", "hobby", "summary", "major_name",
					"class_name", "studentID" })
				r.addProperty(key, str(mine, key));
			r.addProperty("school_name", str(mine, "school_name").isEmpty() ? school(num(mine, "school")) : str(mine, "school_name"));
			r.addProperty("activity_id", str(mine, "activity"));
			r.addProperty("tip", num(mine, "status") == REVIEW ? "资料审核中" : num(mine, "status") == APPROVED ? "审核已通过" : "审核未通过");
			r.add("pic", urls(mine.get("pic")));
		} else {
			return null;
		}
		return r;
	}
}
