/*
 * Web pages of the stand-in for the app's backend, which can't be had here: the plainest
 * working forms of the dist/ pages the app opens (child set-up, parent password, toy exchange,
 * agreement and so on), their form endpoints, and the invitation image. Pages answer back to
 * the app by going to shushanbao://127.0.0.1/<result>.
 */
package stubserver;

import static stubserver.StandInServer.num;
import static stubserver.StandInServer.obj;
import static stubserver.StandInServer.str;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.StandInServer.Child;
import stubserver.StandInServer.Fail;
import stubserver.StandInServer.User;

final class WebPages {
    private static final String APP = "shushanbao://127.0.0.1/";

    private final StandInServer server;

    WebPages(StandInServer server) {
        this.server = server;
    }

    void serve(HttpExchange exchange, String path, Map<String, String> form) throws IOException {
        if (path.startsWith("share/") && path.endsWith(".png")) {
            BufferedImage image = new BufferedImage(360, 360, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(new Color(0xFFB300));
            graphics.fillRect(0, 0, 360, 360);
            graphics.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            StandInServer.send(exchange, 200, "image/png", png.toByteArray());
            return;
        }
        JSONObject latest = server.seed.optJSONObject("latest_version");
        if (path.equals(latest.optString("android_update_url"))) {
            // The update package app_version offers: a stand-in file naming the version it carries.
            StandInServer.send(exchange, 200, "application/vnd.android.package-archive",
                    "update package " + latest.optString("android_version"));
            return;
        }
        try {
            StandInServer.send(exchange, 200, "text/html; charset=utf-8", page(path, form));
        } catch (Fail fail) {
            StandInServer.send(exchange, fail.code, "text/html; charset=utf-8",
                    html("出错了", "<p>" + escape(fail.getMessage()) + "</p>"));
        }
    }

    private String page(String path, Map<String, String> form) throws Fail {
        if (path.equals("dist/agreement.html")) {
            return html("用户协议", "<p>使用本应用即表示家长同意本协议：家长为孩子设置学习内容和玩手机时间，"
                    + "应用只为学习和家长管理记录孩子的练习情况。</p>");
        }
        if (path.equals("dist/productintro.html")) {
            StringBuilder prices = new StringBuilder();
            for (JSONObject price : Study.list(server.seed.optJSONArray("vip_prices"))) {
                prices.append("<li>").append(price.optInt("vip_time")).append("天会员：￥")
                        .append(price.optInt("favorable_price")).append("（原价￥").append(price.optInt("cost_price"))
                        .append("）</li>");
            }
            return html("会员介绍", "<p>会员可以做全部练习，赢得玩手机时间，用星星兑换玩具。</p><ul>" + prices + "</ul>");
        }
        if (path.equals("xuebei/intro.html")) {
            return html("什么是星星", "<p>每答对一道题得到一颗星星。</p>");
        }
        if (path.equals("xuebei/use.html")) {
            return html("星星怎么用", "<p>会员可以在星星商城用星星兑换玩具。</p>");
        }
        if (path.equals("dist/exchangehistory.html")) {
            Child child = server.children.get(num(form, "childid"));
            StringBuilder list = new StringBuilder();
            for (JSONObject exchange : child == null ? Study.list(null) : child.exchanges) {
                list.append("<li>").append(escape(exchange.optString("time"))).append(" ")
                        .append(escape(exchange.optString("goods_name"))).append("（")
                        .append(exchange.optInt("stars")).append("颗星星）</li>");
            }
            return html("兑换记录", list.length() == 0 ? "<p>还没有兑换记录</p>" : "<ul>" + list + "</ul>");
        }
        if (path.equals("dist/simple.html")) {
            User user = user(form);
            Child child = server.children.get(num(form, "childid"));
            child = child != null && child.user == user ? child : null;
            StringBuilder grades = new StringBuilder();
            for (JSONObject grade : Study.list(server.seed.optJSONArray("grades"))) {
                grades.append(option(grade.optString("id"), grade.optString("name"), child != null && child.gradeId.equals(grade.optString("id"))));
            }
            return html("设置孩子信息", "<form method='post' action='add_child'>" + hidden(form, "phone")
                    + hidden(form, "childid") + "<p>名字 <input name='child_name' value='"
                    + (child == null ? "" : escape(child.name)) + "'></p><p>年级 <select name='grade_id'>" + grades
                    + "</select></p><p>学期 <select name='semester'>" + option("UP", "上学期", false)
                    + option("DOWN", "下学期", child != null && !"UP".equals(child.semester))
                    + "</select></p><p>孩子密码 <input name='child_password' type='password'></p>"
                    + "<p><button type='submit'>完成</button></p></form>");
        }
        if (path.equals("dist/add_child")) {
            server.addChild(user(form), form);
            return go("孩子信息已保存", "setcomplete");
        }
        if (path.equals("dist/patrisetting.html")) {
            user(form);
            return html("家长密码", "<form method='post' action='parent_password'>" + hidden(form, "phone")
                    + "<p>家长密码（6位数字） <input name='password' type='password' maxlength='6'></p>"
                    + "<p><button type='submit'>保存</button></p></form>");
        }
        if (path.equals("dist/parent_password")) {
            User user = user(form);
            if (!str(form, "password").matches("\\d{6}")) {
                throw new Fail(400, "家长密码须为6位数字");
            }
            user.password = str(form, "password");
            user.userChanged = true;
            return html("家长密码", "<p>家长密码已保存</p>");
        }
        if (path.equals("dist/toy.html") || path.equals("dist/exchange")) {
            return toy(path.equals("dist/exchange"), form);
        }
        throw new Fail(404, "页面不存在");
    }

    /** The toy page, or (exchange) the exchange of the child's stars for the goods item. */
    private String toy(boolean exchange, Map<String, String> form) throws Fail {
        User user = user(form);
        Child child = server.children.get(num(form, "childid"));
        if (child == null || child.user != user) {
            throw new Fail(400, "请先设置孩子信息");
        }
        JSONObject goods = num(form, "goodsid") == 0 ? server.seed.optJSONObject("first_toy") : null;
        for (JSONObject item : Study.list(server.seed.optJSONArray("goods"))) {
            goods = item.optInt("id") == num(form, "goodsid") ? item : goods;
        }
        if (goods == null) {
            throw new Fail(404, "商品不存在");
        }
        String name = goods.optString("goods_name");
        int stars = goods.optInt("stars");
        String about = "<p>" + escape(name) + "：需要" + stars + "颗星星，" + escape(child.name) + "有" + child.stars
                + "颗星星</p>";
        if (!StandInServer.isVip(user)) {
            if (exchange) {
                throw new Fail(403, "兑换玩具需要开通会员");
            }
            return html("兑换玩具", about + "<p>兑换玩具需要开通会员</p><p><a href='" + APP + "notvipbuy'>开通会员</a></p>"
                    + "<p><a href='" + APP + "notvipback'>返回</a></p>");
        }
        if (goods.optInt("id") == 0 && !child.firstToy.isEmpty()) {
            throw new Fail(400, "新手礼物已经领取过了");
        }
        if (child.stars < stars) {
            if (exchange) {
                throw new Fail(400, "星星不够");
            }
            return html("兑换玩具", about + "<p>星星不够，再去练习吧</p><p><a href='" + APP + "earnxuebei'>去赚星星</a></p>");
        }
        if (!exchange) {
            return html("兑换玩具", about + "<form method='post' action='exchange'>" + hidden(form, "phone")
                    + hidden(form, "childid") + hidden(form, "goodsid") + "<button type='submit'>兑换</button></form>");
        }
        child.stars -= stars;
        if (goods.optInt("id") == 0) {
            child.firstToy = name;
        }
        child.exchanges.add(obj(new JSONObject(), "goods_name", name, "stars", stars,
                "time", StandInServer.format(System.currentTimeMillis())));
        user.childChanged = true;
        return go("兑换成功", "toyexchanged");
    }

    private User user(Map<String, String> form) throws Fail {
        User user = server.users.get(str(form, "phone"));
        if (user == null) {
            throw new Fail(400, "请先登录");
        }
        return user;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    /** A page that hands the result back to the app. */
    private static String go(String title, String result) {
        return html(title, "<p><a href='" + APP + result + "'>" + title + "</a></p><script>location.href='" + APP
                + result + "';</script>");
    }

    private static String hidden(Map<String, String> form, String name) {
        return "<input type='hidden' name='" + name + "' value='" + escape(str(form, name)) + "'>";
    }

    private static String option(String value, String label, boolean selected) {
        return "<option value='" + value + "'" + (selected ? " selected" : "") + ">" + escape(label) + "</option>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;")
                .replace("\"", "&quot;");
    }
}
