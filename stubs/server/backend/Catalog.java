// Stand-in for the app's backend server: catalogue, tests, favourites and records ops (see StandInServer).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.StandInServer.User;

import static backend.StandInServer.fail;
import static backend.StandInServer.newestFirst;
import static backend.StandInServer.notLoggedIn;
import static backend.StandInServer.num;
import static backend.StandInServer.ok;
import static backend.StandInServer.page;
import static backend.StandInServer.str;
import static backend.StandInServer.url;
import static backend.StandInServer.urls;

/**
 * Answers the catalogue ops from seed data that StandInServer indexes by id. call tries home,
 * details, testing and records in turn; each returns null for an op it does not handle, so the
 * first non-null reply wins and an unknown op yields null. The constructor maps each paper id to
 * the course or test holding it and to its chapter name, so gettestrecord can list a paper under
 * its test and skip those held by courses. Per-user favourites ("type:id", with 1 course, 2 test,
 * 3 video), records and watched videos live on StandInServer.User; each write removes the entry
 * before adding it again.
 */
class Catalog {
	private final StandInServer s;
	private final Map<Integer, JsonObject> courses, tests, videos, papers;
	/** Paper id -> the test or course holding it, and the name of its chapter. */
	private final Map<Integer, JsonObject> owner = new LinkedHashMap<Integer, JsonObject>();
	private final Map<Integer, String> chapter = new LinkedHashMap<Integer, String>();

	Catalog(StandInServer s) {
		this.s = s;
		courses = s.index("courses");
		tests = s.index("tests");
		videos = s.index("videos");
		papers = s.index("papers");
		for (JsonObject c : courses.values())
			for (JsonElement ch : c.getAsJsonArray("tests"))
				own(c, ch.getAsJsonObject());
		for (JsonObject t : tests.values())
			for (JsonElement ch : t.getAsJsonArray("dir"))
				own(t, ch.getAsJsonObject());
	}

	private void own(JsonObject item, JsonObject ch) {
		for (JsonElement p : ch.getAsJsonArray("papers")) {
			owner.put(p.getAsInt(), item);
			chapter.put(p.getAsInt(), str(ch, "name"));
		}
	}

	JsonObject call(String op, JsonObject q) {
		JsonObject r = home(op, q);
		if (r == null)
			r = details(op, q);
		if (r == null)
			r = testing(op, q);
		if (r == null)
			r = records(op, q);
		return r;
	}

	// ---------------------------------------------------------------- list items

	JsonObject courseItem(JsonObject c) {
		JsonObject o = new JsonObject();
		o.addProperty("course_id", c.get("id").getAsInt());
		o.addProperty("course_browser_count", c.get("browse").getAsInt());
		o.addProperty("course_cover_url", url(str(c, "cover")));
		o.addProperty("course_title", str(c, "title"));
		o.addProperty("course_cost", str(c, "cost"));
		o.addProperty("is_buy", false);
		return o;
	}

	JsonObject testItem(JsonObject t) {
		JsonObject o = new JsonObject();
		o.addProperty("test_id", t.get("id").getAsInt());
		o.addProperty("test_browser_count", t.get("browse").getAsInt());
		o.addProperty("test_cover_url", url(str(t, "cover")));
		o.addProperty("test_title", str(t, "title"));
		o.addProperty("test_cost", str(t, "cost"));
		o.addProperty("test_category", category(t));
		o.addProperty("is_buy", false);
		return o;
	}

	JsonObject videoItem(JsonObject v) {
		JsonObject o = new JsonObject();
		o.addProperty("video_id", v.get("id").getAsInt());
		o.addProperty("video_browser_count", v.get("browse").getAsInt());
		o.addProperty("video_cover_url", url(str(v, "cover")));
		o.addProperty("video_cost", str(v, "cost"));
		o.addProperty("video_title", str(v, "title"));
		o.addProperty("video_des", str(v, "des"));
		o.addProperty("video_play_url", url(str(v, "play")));
		o.addProperty("is_buy", false);
		return o;
	}

	/** A test's category is that of its first paper. */
	int category(JsonObject t) {
		for (JsonElement ch : t.getAsJsonArray("dir"))
			for (JsonElement p : ch.getAsJsonObject().getAsJsonArray("papers"))
				return papers.get(p.getAsInt()).get("cat").getAsInt();
		return 1;
	}

	private JsonArray items(Map<Integer, JsonObject> from, JsonArray ids, String key) {
		JsonArray a = new JsonArray();
		for (JsonObject o : from.values())
			if (ids == null ? str(o, "title").contains(key) : ids.contains(o.get("id")))
				a.add(from == courses ? courseItem(o) : from == tests ? testItem(o) : videoItem(o));
		return a;
	}

	private static void bump(JsonObject item) {
		item.addProperty("browse", item.get("browse").getAsInt() + 1);
	}

	private boolean favorite(User u, int type, int id) {
		return u != null && u.favorites.contains(type + ":" + id);
	}

	// ---------------------------------------------------------------- home, tabs, lists

	private JsonObject home(String op, JsonObject q) {
		JsonObject r = ok();
		if ("getEntrancelUrl".equals(op)) {
			JsonArray data = new JsonArray();
			for (JsonElement e : s.seed.getAsJsonArray("entrances")) {
				JsonObject en = e.getAsJsonObject(), o = new JsonObject();
				// the system property standin.contest names the contest that the home tile shows
				JsonObject act = s.contest.find(en.has("activity") ? Integer.getInteger("standin.contest", num(en, "activity")) : 0);
				o.addProperty("apiurl", str(en, "url"));
				o.addProperty("apiurl_state", en.get("state").getAsBoolean());
				o.addProperty("api_img", url(str(en, "img")));
				o.addProperty("apiurl_type", num(en, "type"));
				o.addProperty("activity_id", act == null ? 0 : num(act, "id"));
				o.addProperty("activity_status", act == null ? 0 : num(act, "status"));
				o.addProperty("is_have_act", act != null);
				data.add(o);
			}
			r.add("data", data);
		} else if ("newgethotcontent".equals(op)) {
			JsonArray data = new JsonArray();
			for (JsonElement e : s.seed.getAsJsonArray("hot")) {
				JsonObject h = e.getAsJsonObject(), o = new JsonObject();
				int type = num(h, "type");
				JsonObject item = (type == 1 ? courses : type == 2 ? tests : videos).get(num(h, "id"));
				o.addProperty("content_id", num(h, "id"));
				o.addProperty("content_title", str(item, "title"));
				o.addProperty("content_cover_url", url(str(h, "cover")));
				o.addProperty("content_test_category", type == 2 ? category(item) : 0);
				o.addProperty("is_buy", false);
				o.addProperty("content_type", type);
				data.add(o);
			}
			r.add("data", data);
		} else if ("newgethomerecommend".equals(op) || "newgetsearchwithkey".equals(op)) {
			JsonObject rec = "newgethomerecommend".equals(op) ? s.seed.getAsJsonObject("recommend") : null;
			String key = str(q, "key").trim();
			r.add("coursedata", items(courses, rec == null ? null : rec.getAsJsonArray("course"), key));
			r.add("testdata", items(tests, rec == null ? null : rec.getAsJsonArray("test"), key));
			r.add("videodata", items(videos, rec == null ? null : rec.getAsJsonArray("video"), key));
		} else if ("getallvideo".equals(op)) {
			r.add("data", items(videos, null, ""));
		} else if ("newgetcoursetab".equals(op) || "newgettesttab".equals(op)) {
			String p = "newgetcoursetab".equals(op) ? "course_tab_" : "test_tab_";
			JsonArray data = new JsonArray();
			for (JsonElement e : s.seed.getAsJsonArray(p.equals("course_tab_") ? "course_tabs" : "test_tabs")) {
				JsonObject tab = e.getAsJsonObject(), o = new JsonObject();
				JsonArray two = new JsonArray();
				for (JsonElement sub : tab.getAsJsonArray("sub")) {
					JsonObject t = new JsonObject();
					t.addProperty(p + "id", num(sub.getAsJsonObject(), "id"));
					t.addProperty(p + "name", str(sub.getAsJsonObject(), "name"));
					two.add(t);
				}
				o.add("twodata", two);
				o.addProperty(p + "id", num(tab, "id"));
				o.addProperty(p + "name", str(tab, "name"));
				o.addProperty(p + "type", num(tab, "type"));
				data.add(o);
			}
			r.add("data", data);
		} else if ("getcoursewithtab".equals(op) || "newgettestwithtab".equals(op)) {
			boolean course = "getcoursewithtab".equals(op);
			List<Integer> tabs = tabAndSubs(course ? "course_tabs" : "test_tabs", num(q, course ? "course_tab_id" : "test_tab_id"));
			List<JsonElement> all = new ArrayList<JsonElement>();
			for (JsonObject o : (course ? courses : tests).values())
				if (tabs.contains(num(o, "tab")))
					all.add(course ? courseItem(o) : testItem(o));
			page(r, course ? "course" : "test", all, num(q, "page_no"));
		} else {
			return null;
		}
		return r;
	}

	private List<Integer> tabAndSubs(String list, int id) {
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(id);
		for (JsonElement e : s.seed.getAsJsonArray(list))
			if (num(e.getAsJsonObject(), "id") == id)
				for (JsonElement sub : e.getAsJsonObject().getAsJsonArray("sub"))
					ids.add(num(sub.getAsJsonObject(), "id"));
		return ids;
	}

	// ---------------------------------------------------------------- course, test and video details

	private JsonObject details(String op, JsonObject q) {
		User u = s.user(q);
		JsonObject r = ok();
		if ("getcoursedetail".equals(op)) {
			JsonObject c = courses.get(num(q, "course_id"));
			if (c == null)
				return fail(1, "课程不存在");
			bump(c);
			JsonObject item = courseItem(c);
			for (Map.Entry<String, JsonElement> e : item.entrySet())
				r.add(e.getKey(), e.getValue());
			r.addProperty("course_des", str(c, "des"));
			r.addProperty("course_is_favorite", favorite(u, 1, num(c, "id")));
			r.addProperty("share_url", "http://hyy.example/share/course/" + num(c, "id"));
			r.add("course_image_array", urls(c.get("img")));
			JsonArray catalog = new JsonArray(), testChapters = new JsonArray(), relevant = new JsonArray();
			for (JsonElement e : c.getAsJsonArray("cat")) {
				JsonObject ch = e.getAsJsonObject(), o = new JsonObject();
				JsonArray contents = new JsonArray();
				for (JsonElement x : ch.getAsJsonArray("c")) {
					JsonObject item2 = new JsonObject();
					item2.addProperty("course_chapter_content_id", x.getAsJsonArray().get(0).getAsInt());
					item2.addProperty("course_chapter_content_name", x.getAsJsonArray().get(1).getAsString());
					item2.addProperty("course_chapter_play_url", url(x.getAsJsonArray().get(2).getAsString()));
					contents.add(item2);
				}
				o.add("course_chapter_content", contents);
				o.addProperty("course_chapter_id", num(ch, "id"));
				o.addProperty("course_chapter_name", str(ch, "name"));
				catalog.add(o);
			}
			for (JsonElement e : c.getAsJsonArray("tests")) {
				JsonObject ch = e.getAsJsonObject(), o = new JsonObject();
				JsonArray contents = new JsonArray();
				for (JsonElement p : ch.getAsJsonArray("papers")) {
					JsonObject item2 = new JsonObject();
					item2.addProperty("course_test_chapter_content_id", p.getAsInt());
					item2.addProperty("course_test_chapter_content_name", str(papers.get(p.getAsInt()), "name"));
					contents.add(item2);
				}
				o.add("course_test_chapter_content", contents);
				o.addProperty("course_test_chapter_id", num(ch, "id"));
				o.addProperty("course_test_chapter_name", str(ch, "name"));
				testChapters.add(o);
			}
			for (JsonObject other : courses.values())
				if (other != c && num(other, "tab") == num(c, "tab"))
					relevant.add(courseItem(other));
			r.add("course_catalog", catalog);
			r.add("course_test", testChapters);
			r.add("relevant_course", relevant);
		} else if ("newtestdetails".equals(op)) {
			JsonObject t = tests.get(num(q, "test_id"));
			if (t == null)
				return fail(1, "试题不存在");
			bump(t);
			r.addProperty("test_id", num(t, "id"));
			r.addProperty("test_browser_count", num(t, "browse"));
			r.addProperty("test_title", str(t, "title"));
			r.addProperty("test_des", str(t, "des"));
			r.addProperty("test_cost", str(t, "cost"));
			r.addProperty("test_cover_url", url(str(t, "cover")));
			r.addProperty("test_is_favorite", favorite(u, 2, num(t, "id")));
			r.addProperty("is_buy", false);
			r.add("test_image_array", urls(t.get("img")));
			JsonArray dir = new JsonArray(), relevant = new JsonArray();
			for (JsonElement e : t.getAsJsonArray("dir")) {
				JsonObject ch = e.getAsJsonObject(), o = new JsonObject();
				JsonArray contents = new JsonArray();
				for (JsonElement p : ch.getAsJsonArray("papers")) {
					JsonObject paper = papers.get(p.getAsInt()), item = new JsonObject();
					item.addProperty("test_papert_id", num(paper, "id"));
					item.addProperty("test_papert_category", num(paper, "cat"));
					item.addProperty("test_papert_num", paper.getAsJsonArray("q").size());
					item.addProperty("test_papert_name", str(paper, "name"));
					contents.add(item);
				}
				o.add("chapter_content", contents);
				o.addProperty("chapter_id", num(ch, "id"));
				o.addProperty("chapter_name", str(ch, "name"));
				dir.add(o);
			}
			for (JsonObject other : tests.values())
				if (other != t && num(other, "tab") == num(t, "tab"))
					relevant.add(testItem(other));
			r.add("test_directory", dir);
			r.add("relevant_test", relevant);
		} else if ("getallvideowithid".equals(op)) {
			JsonObject v = videos.get(num(q, "video_id"));
			if (v == null)
				return fail(1, "视频不存在");
			bump(v);
			JsonObject item = videoItem(v);
			for (Map.Entry<String, JsonElement> e : item.entrySet())
				r.add(e.getKey(), e.getValue());
			r.addProperty("video_is_favorite", favorite(u, 3, num(v, "id")));
			r.add("video_image_array", urls(v.get("img")));
		} else {
			return null;
		}
		return r;
	}

	// ---------------------------------------------------------------- papers, test records and logs

	/** The paper asked for; a test id stands for its first paper of the category the op serves. */
	private JsonObject paper(int id, int cat) {
		if (papers.containsKey(id))
			return papers.get(id);
		JsonObject t = tests.get(id), first = null;
		if (t != null)
			for (JsonElement ch : t.getAsJsonArray("dir"))
				for (JsonElement p : ch.getAsJsonObject().getAsJsonArray("papers")) {
					JsonObject paper = papers.get(p.getAsInt());
					if (first == null || num(first, "cat") != cat && num(paper, "cat") == cat)
						first = paper;
				}
		return first;
	}

	private JsonObject testing(String op, JsonObject q) {
		User u = s.user(q);
		JsonObject r = ok();
		int cat = "gettestdetail2".equals(op) ? 2 : "gettestdetail3".equals(op) ? 3 : 1;
		if ("newgettestdetail".equals(op) || "newgetcurtestdetail".equals(op) || "gettestdetail2".equals(op)
				|| "gettestdetail3".equals(op)) {
			JsonObject p = paper(num(q, "test_id"), cat);
			if (p == null)
				return fail(1, "试卷不存在");
			int[] count = new int[4], score = new int[4];
			int total = 0;
			JsonArray data = new JsonArray(), results = new JsonArray();
			for (JsonElement e : p.getAsJsonArray("q")) {
				JsonObject x = e.getAsJsonObject(), o = new JsonObject();
				int type = num(x, "t");
				count[type]++;
				score[type] = num(x, "s");
				total += num(x, "s");
				JsonArray options = new JsonArray();
				int n = 0;
				for (JsonElement oe : x.getAsJsonArray("o")) {
					JsonArray a = oe.getAsJsonArray();
					JsonObject option = new JsonObject();
					option.addProperty("test_option", num(x, "id") * 10 + ++n);
					option.addProperty("test_option_number", a.get(0).getAsString());
					option.addProperty("test_option_des", a.get(1).getAsString());
					option.addProperty("test_option_answer_des", a.size() > 3 ? a.get(3).getAsString() : "");
					option.addProperty("test_item_score", a.size() > 2 ? a.get(2).getAsInt() : 0);
					options.add(option);
				}
				o.addProperty("test_question_id", num(x, "id"));
				o.addProperty("test_ask", str(x, "ask"));
				o.addProperty("test_type", type);
				o.addProperty("test_score", num(x, "s"));
				o.addProperty("test_answer_des", str(x, "des"));
				o.add("test_options_data", options);
				o.add("test_answer", x.getAsJsonArray("a").deepCopy());
				data.add(o);
			}
			if (p.has("res"))
				for (JsonElement e : p.getAsJsonArray("res")) {
					JsonObject o = new JsonObject();
					o.addProperty("test_result_intervel", e.getAsJsonArray().get(0).getAsString());
					o.addProperty("test_result_des", e.getAsJsonArray().get(1).getAsString());
					o.addProperty("test_answer_des", e.getAsJsonArray().get(2).getAsString());
					results.add(o);
				}
			r.addProperty("is_one_exam", num(p, "one"));
			r.addProperty("is_done", u != null && u.testRecords.containsKey(num(q, "test_id")));
			r.addProperty("is_buy", false);
			r.addProperty("test_item_count", data.size());
			r.addProperty("test_time", num(p, "time"));
			r.addProperty("test_pass_score", num(p, "pass"));
			r.addProperty("judge_num", count[1]);
			r.addProperty("radio_num", count[2]);
			r.addProperty("mcq_num", count[3]);
			r.addProperty("judge_score", score[1]);
			r.addProperty("radio_score", score[2]);
			r.addProperty("mcq_score", score[3]);
			r.addProperty("test_total_score", total);
			r.addProperty("share_url", "http://hyy.example/share/test/" + num(p, "id"));
			r.add("data", data);
			r.add("test_result_data", results);
		} else if ("addtestrecord".equals(op)) {
			if (u == null)
				return notLoggedIn();
			if (paper(num(q, "test_id"), num(q, "test_category")) == null)
				return fail(1, "试卷不存在");
			JsonObject rec = q.deepCopy();
			rec.addProperty("time", StandInServer.now("yyyy-MM-dd HH:mm:ss"));
			u.testRecords.remove(num(q, "test_id"));
			u.testRecords.put(num(q, "test_id"), rec);
		} else if ("addtestlog".equals(op)) {
			if (u == null)
				return notLoggedIn();
		} else if ("adduserscore".equals(op)) {
			if (u == null)
				return notLoggedIn();
			u.score += num(q, "add_score_value");
			r.addProperty("user_score", String.valueOf(u.score));
		} else if ("gettestrecord".equals(op)) {
			if (u == null)
				return notLoggedIn();
			JsonArray data = new JsonArray();
			for (JsonObject rec : newestFirst(u.testRecords.values())) {
				JsonObject p = paper(num(rec, "test_id"), num(rec, "test_category"));
				JsonObject t = tests.containsKey(num(rec, "test_id")) ? tests.get(num(rec, "test_id")) : owner.get(num(p, "id"));
				if (!tests.containsValue(t))
					continue; // a course chapter test: it has no test page to go back to
				JsonObject o = testItem(t);
				o.remove("test_category");
				o.addProperty("test_papert_id", num(p, "id"));
				o.addProperty("test_papert_category", num(p, "cat"));
				o.addProperty("test_papert_num", p.getAsJsonArray("q").size());
				o.addProperty("test_papert_name", str(p, "name"));
				o.addProperty("test_chapter_name", chapter.get(num(p, "id")));
				o.addProperty("is_one_exam", num(p, "one"));
				data.add(o);
			}
			r.add("data", data);
		} else {
			return null;
		}
		return r;
	}

	// ---------------------------------------------------------------- favourites, course records, watched videos

	private JsonObject records(String op, JsonObject q) {
		User u = s.user(q);
		JsonObject r = ok();
		String[] favOps = { "favoritecourse", "favoritetest", "favoritevideo" };
		for (int type = 1; type <= 3; type++) {
			if (!op.equals(favOps[type - 1]) && !op.equals("cancel" + favOps[type - 1]))
				continue;
			int id = num(q, type == 1 ? "course_id" : type == 2 ? "test_id" : "video_id");
			if (u == null)
				return notLoggedIn();
			if (!(type == 1 ? courses : type == 2 ? tests : videos).containsKey(id))
				return fail(1, "内容不存在");
			u.favorites.remove(type + ":" + id);
			if (!op.startsWith("cancel"))
				u.favorites.add(type + ":" + id);
			return r;
		}
		if ("getfavoriterecommend".equals(op)) {
			if (u == null)
				return notLoggedIn();
			List<JsonElement> all = new ArrayList<JsonElement>();
			for (String fav : newestFirst(u.favorites)) {
				int type = Integer.parseInt(fav.split(":")[0]);
				JsonObject item = (type == 1 ? courses : type == 2 ? tests : videos).get(Integer.parseInt(fav.split(":")[1]));
				JsonObject o = new JsonObject();
				o.addProperty("content_id", num(item, "id"));
				o.addProperty("content_type", type);
				o.addProperty("content_title", str(item, "title"));
				o.addProperty("content_cover_url", url(str(item, "cover")));
				o.addProperty("content_browser_count", num(item, "browse"));
				o.addProperty("content_cost", str(item, "cost"));
				o.addProperty("is_buy", false);
				all.add(o);
			}
			page(r, "content", all, num(q, "page_no"));
		} else if ("addcourserecord".equals(op)) {
			if (u == null)
				return notLoggedIn();
			if (!courses.containsKey(num(q, "course_id")))
				return fail(1, "课程不存在");
			u.courseRecords.remove(num(q, "course_id"));
			u.courseRecords.put(num(q, "course_id"), str(q, "course_detail_data"));
		} else if ("getcourserecord".equals(op)) {
			if (u == null)
				return notLoggedIn();
			JsonArray data = new JsonArray();
			for (Integer id : newestFirst(u.courseRecords.keySet())) {
				JsonObject o = new JsonObject();
				o.addProperty("course_id", id);
				o.addProperty("course_detail_data", u.courseRecords.get(id));
				data.add(o);
			}
			r.add("data", data);
		} else if ("addVideolog".equals(op)) {
			if (u == null)
				return notLoggedIn();
			int id = num(q, "video_id");
			if (num(q, "type") == 2) {
				if (!videos.containsKey(id))
					return fail(1, "视频不存在");
				u.videos.remove(id);
				u.videos.add(id);
			}
		} else if ("getVideolog".equals(op)) {
			if (u == null)
				return notLoggedIn();
			JsonArray data = new JsonArray();
			for (Integer id : newestFirst(u.videos))
				data.add(videoItem(videos.get(id)));
			r.add("data", data);
		} else {
			return null;
		}
		return r;
	}
}
