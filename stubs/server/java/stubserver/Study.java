/*
 * Study part of the stand-in for the app's backend, which can't be had here: papers drawn from
 * the seed questions, answers scored against the seed's right options, stars and reward time,
 * records, wrong questions, collections, lessons and special topics, all from in-memory state.
 */
package stubserver;

import static stubserver.StandInServer.num;
import static stubserver.StandInServer.obj;
import static stubserver.StandInServer.str;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StandInServer.Child;
import stubserver.StandInServer.Fail;
import stubserver.StandInServer.Route;

final class Study {

    static final class Paper {
        int id;
        int type;
        int videoId;
        int specialId;
        int outlineId;
        boolean answered;
        Child child;
        final List<JSONObject> questions = new ArrayList<JSONObject>();
    }

    static final class Record {
        Paper paper;
        long time;
        int seconds;
        int right;
        int overall;
        int[] percents = new int[3];
        JSONObject reward;
        final Map<Integer, Integer> answers = new LinkedHashMap<Integer, Integer>();
    }

    /** Practice types 1..7 in the order the app reads them. */
    private static final String[] TYPE_KEYS = {"tblx", "znlx", "bxbl", "zdlx", "ndlx", "yclx", "zxlx"};

    private final StandInServer server;
    private final JSONObject seed;
    private final Map<Integer, JSONObject> questions = new LinkedHashMap<Integer, JSONObject>();
    private final Map<Integer, Paper> papers = new HashMap<Integer, Paper>();
    private int nextPaperId = 1000;

    Study(StandInServer server) {
        this.server = server;
        this.seed = server.seed;
        for (JSONObject question : list(seed.optJSONArray("questions"))) {
            questions.put(question.optInt("id"), question);
        }
    }

    void register(Map<String, Route> routes) {
        routes.put("tpi/course/tb_training", this::courseTraining);
        routes.put("tpi/course/outline_detail", this::outlineDetail);
        routes.put("tpi/course/outline_detail_set", p -> setLesson(p, 0));
        routes.put("tpi/course/progress_set", p -> setLesson(p, num(p, "type") == 1 ? -1 : 1));
        routes.put("tpi/course/zt_training", this::specialTopic);
        routes.put("tpi/paper/tb_training", p -> paperJson(newPaper(server.child(p), 1, 0, 0, 0), null, true));
        routes.put("tpi/paper/zn_training", p -> paperJson(newPaper(server.child(p), 2, 0, 0, 0), null, true));
        routes.put("tpi/paper/learn_training", p -> paperJson(
                newPaper(server.child(p), 3, num(p, "subject_id"), num(p, "video_id"), 0), null, false));
        routes.put("tpi/paper/zt_training", this::specialPaper);
        routes.put("tpi/paper/answer_record", this::answerRecord);
        routes.put("tpi/paper/practice_item", this::practiceItem);
        routes.put("tpi/paper/practice_item_detail", this::practiceItemDetail);
        routes.put("tpi/paper/practice_detail", this::practiceDetail);
        routes.put("tpi/paper/collect", this::collect);
        routes.put("tpi/paper/collect_item", p -> counts(server.child(p).collected));
        routes.put("tpi/paper/error_item", p -> counts(wrong(server.child(p))));
        routes.put("tpi/paper/collect_detail", p -> details(server.child(p), server.child(p).collected, p));
        routes.put("tpi/paper/error_detail", p -> details(server.child(p), wrong(server.child(p)), p));
        routes.put("tpi/user/child_stars", this::childStars);
    }

    static List<JSONObject> list(JSONArray array) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optJSONObject(i));
        }
        return list;
    }

    static JSONObject copy(JSONObject object) {
        try {
            return new JSONObject(object.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    JSONObject question(int id) {
        return questions.get(id);
    }

    private JSONObject subject(int subjectId) {
        return seed.optJSONObject("subjects").optJSONObject(String.valueOf(subjectId));
    }

    private static int rightOption(JSONObject question) {
        return question.optInt("id") * 10 + question.optInt("right") + 1;
    }

    /** The lessons (leaves of the outline tree) of a subject, in order. */
    private List<JSONObject> lessons(int subjectId) {
        List<JSONObject> lessons = new ArrayList<JSONObject>();
        JSONObject subject = subject(subjectId);
        for (JSONObject chapter : list(subject == null ? null : subject.optJSONArray("tree"))) {
            lessons.addAll(list(chapter.optJSONArray("children")));
        }
        return lessons;
    }

    private JSONObject lesson(Child child, int subjectId) {
        List<JSONObject> lessons = lessons(subjectId);
        Integer chosen = child == null ? null : child.lessons.get(subjectId);
        for (JSONObject lesson : lessons) {
            if (chosen != null && lesson.optInt("id") == chosen) {
                return lesson;
            }
        }
        return lessons.isEmpty() ? null : lessons.get(0);
    }

    private JSONObject find(String listName, int id) {
        for (JSONObject item : list(seed.optJSONArray(listName))) {
            if (item.optInt("id") == id) {
                return item;
            }
        }
        return null;
    }

    /** Latest answer of the child to each question: question id → {option id, practice type}. */
    private static Map<Integer, int[]> latestAnswers(Child child) {
        Map<Integer, int[]> latest = new LinkedHashMap<Integer, int[]>();
        for (Record record : child == null ? Collections.<Record>emptyList() : child.records) {
            for (Map.Entry<Integer, Integer> answer : record.answers.entrySet()) {
                latest.remove(answer.getKey());
                latest.put(answer.getKey(), new int[] {answer.getValue(), record.paper.type});
            }
        }
        return latest;
    }

    /** Questions whose latest answer is wrong: question id → practice type. */
    private Map<Integer, Integer> wrong(Child child) {
        Map<Integer, Integer> wrong = new LinkedHashMap<Integer, Integer>();
        for (Map.Entry<Integer, int[]> answer : latestAnswers(child).entrySet()) {
            if (answer.getValue()[0] != rightOption(questions.get(answer.getKey()))) {
                wrong.put(answer.getKey(), answer.getValue()[1]);
            }
        }
        return wrong;
    }

    // ---- papers ----

    /** The questions a paper of this type draws for the child. */
    private List<JSONObject> pick(Child child, int type, int subjectId, int videoId, int specialId) {
        JSONObject video = find("videos", videoId);
        if (type >= 4 && specialId == 0) {
            for (JSONObject special : list(seed.optJSONArray("specials"))) {
                specialId = specialId == 0 && special.optInt("practice_type") == type ? special.optInt("id") : specialId;
            }
        }
        final Map<Integer, int[]> latest = latestAnswers(child);
        List<JSONObject> picked = new ArrayList<JSONObject>();
        for (JSONObject question : questions.values()) {
            int subject = question.optInt("subject");
            int special = question.optInt("special");
            JSONObject lesson = lesson(child, subject);
            if (type == 1 ? special == 0 && lesson != null && question.optInt("lesson") == lesson.optInt("id")
                    : type == 2 ? special == 0
                    : type == 3 ? special == 0 && video != null && question.optInt("lesson") == video.optInt("lesson")
                            && (subjectId == 0 || subject == subjectId)
                    : special == specialId && special > 0) {
                picked.add(question);
            }
        }
        if (type == 2) {
            // Smart practice: per subject, questions last answered wrong first, then new ones.
            List<JSONObject> ranked = new ArrayList<JSONObject>(picked);
            Collections.sort(ranked, (a, b) -> rank(a, latest) - rank(b, latest));
            picked.clear();
            int[] taken = new int[3];
            for (JSONObject question : ranked) {
                if (taken[question.optInt("subject") - 7]++ < 2) {
                    picked.add(question);
                }
            }
        }
        return picked;
    }

    private static int rank(JSONObject question, Map<Integer, int[]> latest) {
        int[] answer = latest.get(question.optInt("id"));
        return answer == null ? 1 : answer[0] == rightOption(question) ? 2 : 0;
    }

    private Paper newPaper(Child child, int type, int subjectId, int videoId, int specialId) throws Fail {
        Paper paper = new Paper();
        paper.questions.addAll(pick(child, type, subjectId, videoId, specialId));
        if (paper.questions.isEmpty()) {
            throw new Fail(201, "暂无题目");
        }
        paper.id = nextPaperId++;
        paper.child = child;
        paper.type = type;
        paper.videoId = videoId;
        paper.specialId = paper.questions.get(0).optInt("special");
        paper.outlineId = subject(paper.questions.get(0).optInt("subject")).optInt("outline_id");
        papers.put(paper.id, paper);
        return paper;
    }

    private Object specialPaper(Map<String, String> params) throws Fail {
        int type = num(params, "practice_type");
        if (type < 4 || type > 7) {
            throw new Fail(201, "练习类型不正确");
        }
        return paperJson(newPaper(server.child(params), type, 0, 0, num(params, "special_id")), null, false);
    }

    /** A paper as the app reads it: by subject ("7", "8", "9") or as one "paper" list. */
    private JSONObject paperJson(Paper paper, Record record, boolean bySubject) {
        JSONArray all = new JSONArray();
        JSONArray[] subjects = {new JSONArray(), new JSONArray(), new JSONArray()};
        for (JSONObject question : paper.questions) {
            Integer answer = record == null ? null : record.answers.get(question.optInt("id"));
            JSONObject exercise = exercise(question, answer == null ? 0 : answer, paper.child);
            all.put(exercise);
            subjects[question.optInt("subject") - 7].put(exercise);
        }
        JSONObject json = obj(new JSONObject(), "paper_info", obj(new JSONObject(), "id", paper.id,
                "video_id", paper.videoId, "special_id", paper.specialId, "outline_id", paper.outlineId));
        return bySubject ? obj(json, "7", subjects[0], "8", subjects[1], "9", subjects[2]) : obj(json, "paper", all);
    }

    private JSONObject exercise(JSONObject question, int myAnswer, Child child) {
        int id = question.optInt("id");
        JSONArray options = new JSONArray();
        JSONArray texts = question.optJSONArray("options");
        for (int i = 0; i < texts.length(); i++) {
            options.put(obj(new JSONObject(), "id", id * 10 + i + 1, "exercises_id", id,
                    "option_content", new JSONArray().put(texts.optString(i)).toString(), "option_imgs", "",
                    "image_size", "", "option_result", i == question.optInt("right") ? 1 : 0, "content_type", "TEXT"));
        }
        JSONArray videos = new JSONArray();
        for (JSONObject video : list(seed.optJSONArray("videos"))) {
            if (video.optInt("lesson") == question.optInt("lesson")) {
                videos.put(videoJson(video));
            }
        }
        return obj(new JSONObject(), "id", id, "exercises_type", "SINGLE", "exercises_level", question.optString("level"),
                "exercises_content", new JSONArray().put(question.optString("content")).toString(),
                "content_type", "TEXT", "outline_detail_ids", question.optString("lesson"),
                "subject_id", question.optString("subject"), "image_size", "", "exercises_imgs", "",
                "outline_detail_id", question.optInt("lesson"),
                "outline_id", subject(question.optInt("subject")).optInt("outline_id"),
                "child_collect", child != null && child.collected.containsKey(id) ? 1 : 0,
                "my_answer_id", myAnswer, "score", 10, "exercise_option", options, "video", videos);
    }

    private static JSONObject videoJson(JSONObject video) {
        return obj(new JSONObject(), "id", video.optInt("id"), "video_title", video.optString("title"),
                "video_desc", video.optString("desc"), "video_url", video.optString("url"),
                "video_size", video.optString("size"), "cover", video.optString("cover"),
                "video_teacher", video.optString("teacher"));
    }

    // ---- answers and rewards ----

    private Object answerRecord(Map<String, String> params) throws Fail {
        Child child = server.child(params);
        Paper paper = papers.get(num(params, "paper_id"));
        if (paper == null || paper.child != child) {
            throw new Fail(201, "试卷不存在");
        }
        Map<Integer, Integer> chosen = new HashMap<Integer, Integer>();
        try {
            JSONArray answers = new JSONArray(str(params, "answer"));
            for (JSONObject answer : list(answers)) {
                chosen.put(answer.optInt("id"), answer.optInt("my_option"));
            }
        } catch (JSONException e) {
            throw new Fail(201, "答案格式不正确");
        }
        Record record = new Record();
        record.paper = paper;
        record.time = System.currentTimeMillis();
        record.seconds = num(params, "time_consuming");
        int[] right = new int[3];
        int[] total = new int[3];
        for (JSONObject question : paper.questions) {
            int id = question.optInt("id");
            int subject = question.optInt("subject") - 7;
            int answer = chosen.containsKey(id) ? chosen.get(id) : 0;
            record.answers.put(id, answer);
            total[subject]++;
            right[subject] += answer == rightOption(question) ? 1 : 0;
        }
        for (int i = 0; i < 3; i++) {
            record.percents[i] = total[i] == 0 ? -1 : right[i] * 100 / total[i];
            record.right += right[i];
        }
        record.overall = record.right * 100 / paper.questions.size();
        boolean first = !"1".equals(str(params, "repeat"));
        int stars = first ? record.right : 0;
        child.stars += stars;
        paper.answered = true;
        child.records.add(record);

        int minutes = 0;
        JSONObject timeReward = reward("time_rewards", "reward_time", paper);
        if (first && timeReward != null) {
            JSONArray steps = timeReward.optJSONArray("description");
            int level = record.overall >= 100 ? 4 : record.overall >= 90 ? 3 : record.overall >= 80 ? 2
                    : record.overall >= 70 ? 1 : 0;
            minutes = steps.optInt(Math.min(level, steps.length() - 1));
        }
        JSONObject toy = reward("toy_rewards", "reward_toy", paper);
        int missing = toy == null ? 0 : toy.optInt("papers") - qualified(child, toy);
        record.reward = obj(new JSONObject(), "paper_id", paper.id, "7", record.percents[0], "8", record.percents[1],
                "9", record.percents[2], "first_toy", child.firstToy, "reward_time", minutes, "stars_num", stars,
                "error_count", paper.questions.size() - record.right,
                "more_practice", missing > 0 ? "再完成" + missing + "套练习即可获得" : "",
                "toy_name", toy == null ? "" : toy.optString("name"));
        return record.reward;
    }

    /** The time or toy reward that a paper of this practice type (and special topic) counts for. */
    private JSONObject reward(String listName, String learnName, Paper paper) {
        List<JSONObject> rewards = list(seed.optJSONArray(listName));
        rewards.add(seed.optJSONObject("learn").optJSONObject(learnName));
        for (JSONObject reward : rewards) {
            if (reward.optInt("practice_type") == paper.type
                    && (reward.optInt("special_id") == 0 || reward.optInt("special_id") == paper.specialId)) {
                return reward;
            }
        }
        return null;
    }

    /** How many of the child's papers reach the toy's score in every subject they hold. */
    private static int qualified(Child child, JSONObject toy) {
        int count = 0;
        for (Record record : child == null ? Collections.<Record>emptyList() : child.records) {
            boolean good = record.paper.type == toy.optInt("practice_type")
                    && (toy.optInt("special_id") == 0 || toy.optInt("special_id") == record.paper.specialId);
            for (int i = 0; i < 3; i++) {
                good &= record.percents[i] < 0
                        || record.percents[i] >= toy.optJSONObject("toy_practice_score").optInt(String.valueOf(7 + i));
            }
            count += good ? 1 : 0;
        }
        return count;
    }

    // ---- home ----

    JSONObject home(Child child) {
        JSONArray banners = new JSONArray();
        for (JSONObject banner : list(seed.optJSONArray("banners"))) {
            JSONObject item = copy(banner);
            if (item.optInt("type") == 0 && !item.optString("url").startsWith("http")) {
                obj(item, "url", server.baseUrl() + item.optString("url"));
            }
            banners.put(item);
        }
        JSONObject learn = obj(new JSONObject(),
                "reward_time", rewardItem(child, seed.optJSONObject("learn").optJSONObject("reward_time"), false),
                "reward_toy", rewardItem(child, seed.optJSONObject("learn").optJSONObject("reward_toy"), true));
        for (int subject = 7; subject <= 9; subject++) {
            JSONArray videos = new JSONArray();
            for (JSONObject video : list(seed.optJSONArray("videos"))) {
                if (video.optInt("subject") == subject) {
                    videos.put(videoJson(video));
                }
            }
            obj(learn, String.valueOf(subject), videos);
        }
        JSONArray times = new JSONArray();
        for (JSONObject reward : list(seed.optJSONArray("time_rewards"))) {
            times.put(rewardItem(child, reward, false));
        }
        JSONArray toys = new JSONArray();
        for (JSONObject reward : list(seed.optJSONArray("toy_rewards"))) {
            toys.put(rewardItem(child, reward, true));
        }
        return obj(new JSONObject(), "banner", banners, "stars", seed.optJSONArray("goods"), "learn", learn,
                "reward_time", times, "reward_toy", toys, "child_invalid", child == null ? 1 : 0);
    }

    /** A time or toy reward with the child's progress and everyone's counts. */
    private JSONObject rewardItem(Child child, JSONObject reward, boolean toy) {
        int type = reward.optInt("practice_type");
        int done = 0;
        Set<Integer> finished = new HashSet<Integer>();
        for (Child each : server.children.values()) {
            for (Record record : each.records) {
                if (record.paper.type == type) {
                    finished.add(each.id);
                    done += each == child ? 1 : 0;
                }
            }
        }
        int open = 0;
        for (Paper paper : papers.values()) {
            open += paper.type == type && !paper.answered ? 1 : 0;
        }
        String task = toy ? "已完成" + qualified(child, reward) + "/" + reward.optInt("papers") + "套" : "已完成" + done + "套";
        boolean hasQuestions = type == 3 ? seed.optJSONArray("videos").length() > 0
                : !pick(child, type, 0, 0, reward.optInt("special_id")).isEmpty();
        return obj(copy(reward), "task", task, "complete_num", String.valueOf(finished.size()),
                "training_num", String.valueOf(open), "has_questions", hasQuestions);
    }

    // ---- lessons and special topics ----

    private Object courseTraining(Map<String, String> params) throws Fail {
        Child child = server.child(params);
        JSONObject subjects = new JSONObject();
        for (int subjectId = 7; subjectId <= 9; subjectId++) {
            JSONObject lesson = lesson(child, subjectId);
            JSONObject subject = subject(subjectId);
            obj(subjects, String.valueOf(subjectId), lesson == null ? new JSONObject() : obj(new JSONObject(),
                    "outline_id", subject.optInt("outline_id"), "outline_detail_name", lesson.optString("name"),
                    "outline_cover", subject.optString("cover"), "outline_detail_id", lesson.optInt("id"),
                    "press_name", subject.optString("press_name")));
        }
        // progress_lock 1: this account may set the lesson progress; 0: it may not.
        return obj(new JSONObject(), "progress_lock", child.user.progressLock, "subject", subjects);
    }

    private Object outlineDetail(Map<String, String> params) throws Fail {
        Child child = server.child(params);
        Map<Integer, int[]> latest = latestAnswers(child);
        for (int subjectId = 7; subjectId <= 9; subjectId++) {
            JSONObject subject = subject(subjectId);
            if (subject.optInt("outline_id") != num(params, "outline_id")) {
                continue;
            }
            JSONArray tree = new JSONArray();
            for (JSONObject chapter : list(subject.optJSONArray("tree"))) {
                JSONArray lessons = new JSONArray();
                for (JSONObject lesson : list(chapter.optJSONArray("children"))) {
                    int answered = 0;
                    int right = 0;
                    for (JSONObject question : questions.values()) {
                        int[] answer = latest.get(question.optInt("id"));
                        if (answer != null && question.optInt("lesson") == lesson.optInt("id")) {
                            answered++;
                            right += answer[0] == rightOption(question) ? 1 : 0;
                        }
                    }
                    lessons.put(obj(new JSONObject(), "id", lesson.optInt("id"), "pid", chapter.optInt("id"),
                            "outline_name", lesson.optString("name"), "subject_id", subjectId, "level", 1,
                            "score", answered == 0 ? 0 : right * 10000 / answered, "children", new JSONArray()));
                }
                tree.put(obj(new JSONObject(), "id", chapter.optInt("id"), "pid", subject.optInt("outline_id"),
                        "outline_name", chapter.optString("name"), "subject_id", subjectId, "level", 1,
                        "score", -1, "children", lessons));
            }
            return obj(new JSONObject(), "tree", tree);
        }
        throw new Fail(201, "教材不存在");
    }

    /** Sets the child's lesson in a subject: the one named (step 0), or the one before or after it. */
    private Object setLesson(Map<String, String> params, int step) throws Fail {
        Child child = server.child(params);
        int subjectId = num(params, "subject_id");
        List<JSONObject> lessons = lessons(subjectId);
        int current = num(params, "outline_detail_id");
        if (current == 0 && lesson(child, subjectId) != null) {
            current = lesson(child, subjectId).optInt("id");
        }
        int index = -1;
        for (int i = 0; i < lessons.size(); i++) {
            index = lessons.get(i).optInt("id") == current ? i : index;
        }
        if (index < 0) {
            throw new Fail(201, "课程不存在");
        }
        index += step;
        if (index < 0 || index >= lessons.size()) {
            throw new Fail(201, step < 0 ? "已经是第一课了" : "已经是最后一课了");
        }
        JSONObject lesson = lessons.get(index);
        child.lessons.put(subjectId, lesson.optInt("id"));
        return obj(new JSONObject(), "outline_detail_id", lesson.optInt("id"), "outline_name", lesson.optString("name"));
    }

    /** Course/zt_training: the first special topic of a practice type, or the one after the last shown. */
    private Object specialTopic(Map<String, String> params) throws Fail {
        server.child(params);
        List<JSONObject> topics = new ArrayList<JSONObject>();
        for (JSONObject special : list(seed.optJSONArray("specials"))) {
            if (special.optInt("practice_type") == num(params, "practice_type")) {
                topics.add(special);
            }
        }
        if (topics.isEmpty()) {
            throw new Fail(201, "暂无专题");
        }
        int index = 0;
        for (int i = 0; "1".equals(str(params, "change")) && i < topics.size(); i++) {
            index = topics.get(i).optInt("id") == num(params, "last_special_id") ? (i + 1) % topics.size() : index;
        }
        JSONObject topic = topics.get(index);
        int count = 0;
        for (JSONObject question : questions.values()) {
            count += question.optInt("special") == topic.optInt("id") ? 1 : 0;
        }
        return obj(new JSONObject(), "id", topic.optInt("id"),
                "outline_id", subject(topic.optInt("subject")).optInt("outline_id"), "title", topic.optString("title"),
                "description", topic.optString("description"), "cover", topic.optString("cover"),
                "exercises_num", count, "video_id", topic.optInt("video_id"), "subject_id", topic.optInt("subject"),
                "teacher_id", topic.optInt("teacher_id"), "teacher_name", topic.optString("teacher_name"));
    }

    // ---- records, collections and wrong questions ----

    private static JSONObject recordJson(Record record) {
        return obj(new JSONObject(), "paper_id", record.paper.id, "create_time", StandInServer.format(record.time),
                "exercises_count", record.paper.questions.size(), "right_count", record.right,
                "score", record.overall * 100);
    }

    private static List<Record> records(Child child, int type) {
        List<Record> records = new ArrayList<Record>();
        for (Record record : child.records) {
            if (record.paper.type == type) {
                records.add(0, record);
            }
        }
        return records;
    }

    private Object practiceItem(Map<String, String> params) throws Fail {
        Child child = server.child(params);
        JSONObject summary = new JSONObject();
        for (int type = 1; type <= 7; type++) {
            int questionsDone = 0;
            int right = 0;
            JSONArray last = new JSONArray();
            for (Record record : records(child, type)) {
                questionsDone += record.paper.questions.size();
                right += record.right;
                if (last.length() < 3) {
                    last.put(recordJson(record));
                }
            }
            obj(summary, TYPE_KEYS[type - 1], obj(new JSONObject(), "answer_num", questionsDone,
                    "exercise_num", records(child, type).size(), "right_num", right, "last", last));
        }
        return summary;
    }

    private Object practiceItemDetail(Map<String, String> params) throws Fail {
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (Record record : records(server.child(params), num(params, "practice_type"))) {
            items.add(recordJson(record));
        }
        return page(items, params);
    }

    private Object practiceDetail(Map<String, String> params) throws Fail {
        Child child = server.child(params);
        Record found = null;
        for (Record record : child.records) {
            found = record.paper.id == num(params, "paper_id") ? record : found;
        }
        if (found == null) {
            throw new Fail(201, "没有这份试卷的作答记录");
        }
        JSONObject json = paperJson(found.paper, found, true);
        obj(json.optJSONObject("paper_info"), "time_consuming", found.seconds,
                "chinese_score", Math.max(0, found.percents[0]) * 100, "math_score", Math.max(0, found.percents[1]) * 100,
                "english_score", Math.max(0, found.percents[2]) * 100, "answer_result", found.reward);
        return json;
    }

    private Object collect(Map<String, String> params) throws Fail {
        Child child = server.child(params);
        int id = num(params, "exercise_id");
        if (question(id) == null) {
            throw new Fail(201, "题目不存在");
        }
        if ("1".equals(str(params, "type"))) {
            child.collected.put(id, Math.max(1, num(params, "exercises_type")));
        } else if ("2".equals(str(params, "type"))) {
            child.collected.remove(id);
        } else {
            throw new Fail(201, "操作类型不正确");
        }
        return obj(new JSONObject(), "exercise_id", id, "child_collect", child.collected.containsKey(id) ? 1 : 0);
    }

    /** Per practice type and subject, how many of these questions there are. */
    private JSONObject counts(Map<Integer, Integer> typeByQuestion) {
        JSONObject json = new JSONObject();
        for (int type = 1; type <= 7; type++) {
            JSONObject row = new JSONObject();
            int all = 0;
            for (int subject = 7; subject <= 9; subject++) {
                int count = 0;
                for (Map.Entry<Integer, Integer> entry : typeByQuestion.entrySet()) {
                    count += entry.getValue() == type && questions.get(entry.getKey()).optInt("subject") == subject ? 1 : 0;
                }
                all += count;
                obj(row, String.valueOf(subject), count == 0 ? new JSONObject()
                        : obj(new JSONObject(), "press_name", subject(subject).optString("press_name"), "num", count));
            }
            obj(json, TYPE_KEYS[type - 1], obj(row, "all", all));
        }
        return json;
    }

    private Object details(Child child, Map<Integer, Integer> typeByQuestion, Map<String, String> params) throws Fail {
        Map<Integer, int[]> latest = latestAnswers(child);
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (Map.Entry<Integer, Integer> entry : typeByQuestion.entrySet()) {
            JSONObject question = questions.get(entry.getKey());
            if (entry.getValue() == num(params, "exercises_type") && question.optInt("subject") == num(params, "subject_id")) {
                int[] answer = latest.get(entry.getKey());
                items.add(exercise(question, answer == null ? 0 : answer[0], child));
            }
        }
        return page(items, params);
    }

    /** One page of a list; 400 past the end. */
    private static JSONArray page(List<JSONObject> items, Map<String, String> params) throws Fail {
        int page = Math.max(1, num(params, "page"));
        int size = num(params, "pagesize") > 0 ? num(params, "pagesize") : 20;
        int from = (page - 1) * size;
        if (page > 1 && from >= items.size()) {
            throw new Fail(400, "没有更多数据了");
        }
        JSONArray array = new JSONArray();
        for (int i = from; i < Math.min(items.size(), from + size); i++) {
            array.put(items.get(i));
        }
        return array;
    }

    private Object childStars(Map<String, String> params) throws Fail {
        Child child = server.child(params);
        return obj(new JSONObject(), "reset", 0, "reward_reset", 0,
                "child", obj(new JSONObject(), "id", child.id, "child_name", child.name, "child_avatar", child.avatar,
                        "stars", child.stars, "unclaimed_prize", child.firstToy),
                "goods", seed.optJSONArray("goods"));
    }
}
