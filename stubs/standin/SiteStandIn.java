/*
 * SiteStandIn: a stand-in for the site's servers (api.example, app-server.example, brand-site.example,
 * the page and image hosts, ...), used by the tests and the start command. It is an HTTP proxy on
 * 127.0.0.1: the app's JVM runs with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=N, so each request
 * line carries the absolute URL. Every answer is computed from the request, the data file and what
 * earlier requests stored. Run from /work/main:
 *   java stubs/standin/SiteStandIn.java [port=18123] [dataFile=stubs/site-data.txt]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.*;

public class SiteStandIn {
  record Raw(String s) {}
  record Reply(int status, String type, byte[] body) {}
  static final class Account { String id, user, pass, nick, level, partner, pic; }
  static final class Group { int id; long push; String title, desc, template; final List<String[]> items = new ArrayList<>(); }
  static final class Msg { int id; long time; String inst, contentid; Raw content; }

  /** The host each getperfect action belongs to. */
  static final Map<String, String> ACTIONS = new HashMap<>();
  static {
    String[] t = ("getads api.example getblock api.example gethotcategory api.toplist.example gethotkey api.toplist.example "
        + "login brand-site.example refreshuserinfo acme.example userinfo app-host.example uploadpic app-host.example "
        + "getgroupids app-server.example getrecordlist app-server.example getversion app-server.example "
        + "getmsg api.example sendmsg api.example").split(" ");
    for (int i = 0; i < t.length; i += 2) ACTIONS.put(t[i], t[i + 1]);
  }
  static final Set<String> API_HOSTS = new HashSet<>(ACTIONS.values());
  static { API_HOSTS.add("m.sample-host.example"); }
  static final Reply NOT_FOUND = new Reply(404, null, new byte[0]);
  static final Pattern FILE_PART = Pattern.compile("(?i)[;\\s]name=\"file\"");
  static final Pattern AVATAR = Pattern.compile("/avatar/([^/]+)/(\\d{1,6})\\.jpg");
  static final String[] FONT = { "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
      "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111" };

  private final Map<String, List<String[]>> data = new HashMap<>();
  private final List<Account> accounts = new ArrayList<>();
  private final List<Group> groups = new ArrayList<>();
  private final List<Msg> msgs = new ArrayList<>();
  private final Map<String, String> captchas = new ConcurrentHashMap<>(), binds = new ConcurrentHashMap<>(), nicks = new ConcurrentHashMap<>();
  /** Each installation's avatar uploads, oldest first. */
  private final Map<String, List<byte[]>> avatars = new ConcurrentHashMap<>();
  private final List<String> sent = new CopyOnWriteArrayList<>(), feedback = new CopyOnWriteArrayList<>();
  private final Set<String> htmlActions = ConcurrentHashMap.newKeySet();
  private final AtomicInteger msgSeq = new AtomicInteger(), groupSeq = new AtomicInteger(), itemSeq = new AtomicInteger();
  private final SecureRandom rnd = new SecureRandom();
  private volatile String lastCaptcha;
  private volatile String[] version;
  private HttpServer server;
  private ExecutorService pool;

  // ---------------------------------------------------------------- API for tests and main

  public static SiteStandIn start(int port, String dataFile) throws IOException {
    SiteStandIn s = new SiteStandIn();
    s.load(dataFile);
    s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
    s.pool = Executors.newFixedThreadPool(8);
    s.server.setExecutor(s.pool);
    s.server.createContext("/", s::handle);
    s.server.start();
    log("SiteStandIn proxy on 127.0.0.1:" + s.port() + " data " + dataFile);
    return s;
  }

  public static void main(String[] args) throws IOException {
    start(args.length > 0 ? Integer.parseInt(args[0]) : 18123, args.length > 1 ? args[1] : "stubs/site-data.txt");
  }

  public int port() { return server.getAddress().getPort(); }
  public void stop() { server.stop(0); pool.shutdownNow(); log("stopped"); }
  public String captchaOf(String sid) { return captchas.get(sid); }
  public String lastCaptcha() { return lastCaptcha; }
  public byte[] avatarOf(String installation) {
    List<byte[]> l = avatars.get(installation);
    return l == null ? null : l.get(l.size() - 1);
  }
  public List<String> sentMessages() { return new ArrayList<>(sent); }
  public List<String> feedback() { return new ArrayList<>(feedback); }

  public String nicknameOf(String installation) {
    Account a = account(binds.get(installation));
    return a != null ? a.nick : nicks.get(installation);
  }

  /** From now on the action answers an HTML page with status 200, as a busy server's front page does. */
  public void answerHtml(String action) { htmlActions.add(action); }
  public void setVersion(int code, String name, String notes, String url) {
    version = new String[] { "" + code, name, notes, url };
  }

  /** Adds a new newest curated group (fresh id, pushTime now); its first item has level 1. */
  public synchronized void addGroup(String title, String descrition, String... itemTitles) {
    Group g = new Group();
    g.id = groupSeq.incrementAndGet();
    g.push = System.currentTimeMillis() / 1000;
    g.title = title; g.desc = descrition; g.template = "1";
    for (String t : itemTitles) {
      int id = itemSeq.incrementAndGet();
      g.items.add(new String[] { "" + id, t, t + "的精选介绍", "http://image.pics.example/standin/item/n" + id + ".jpg",
          "http://m.brandhub.example/article/n" + id + ".html", g.items.isEmpty() ? "1" : "0" });
    }
    groups.add(g);
    log("group added " + g.id + " " + title);
  }

  /** Adds an admin text message (contentid 1) for one installation. */
  public synchronized void addMessage(String installation, String text) {
    addMsg(installation, "1", new Raw(j(text)));
  }

  // ---------------------------------------------------------------- data

  private List<String[]> rows(String section) { return data.getOrDefault(section, List.of()); }

  private void load(String file) throws IOException {
    String sec = "";
    for (String line : Files.readAllLines(Path.of(file), StandardCharsets.UTF_8)) {
      if (line.isBlank() || line.startsWith("#")) continue;
      if (line.startsWith("[")) sec = line.substring(1, line.indexOf(']')).trim();
      else data.computeIfAbsent(sec, k -> new ArrayList<>()).add(line.split("\t", -1));
    }
    for (String[] r : rows("accounts")) {
      Account a = new Account();
      a.id = r[0]; a.user = r[1]; a.pass = r[2]; a.nick = r[3]; a.level = r[4]; a.partner = r[5]; a.pic = r[6];
      accounts.add(a);
    }
    for (String[] r : rows("groups")) {
      Group g = new Group();
      g.id = Integer.parseInt(r[0]); g.title = r[1]; g.desc = r[2]; g.template = r[3]; g.push = Long.parseLong(r[4]);
      groups.add(g);
      groupSeq.set(Math.max(groupSeq.get(), g.id));
    }
    for (String[] r : rows("items")) {
      Group g = group(Integer.parseInt(r[0]));
      if (g != null) g.items.add(Arrays.copyOfRange(r, 1, 7));
      itemSeq.set(Math.max(itemSeq.get(), Integer.parseInt(r[1])));
    }
    for (String[] r : rows("messages")) {
      Msg m = new Msg();
      m.id = Integer.parseInt(r[0]); m.time = Long.parseLong(r[1]); m.inst = ""; m.contentid = "1"; m.content = new Raw(j(r[2]));
      msgs.add(m);
      msgSeq.set(Math.max(msgSeq.get(), m.id));
    }
    version = rows("version").get(0);
  }

  private Account account(String userid) {
    for (Account a : accounts) if (a.id.equals(userid)) return a;
    return null;
  }

  private synchronized Group group(int id) {
    for (Group g : groups) if (g.id == id) return g;
    return null;
  }

  private synchronized Msg addMsg(String inst, String contentid, Raw content) {
    Msg m = new Msg();
    m.id = msgSeq.incrementAndGet(); m.time = System.currentTimeMillis() / 1000; m.inst = inst; m.contentid = contentid; m.content = content;
    msgs.add(m);
    log("message " + m.id + " for " + inst + " contentid " + contentid);
    return m;
  }

  // ---------------------------------------------------------------- HTTP

  private void handle(HttpExchange ex) {
    try {
      URI uri = ex.getRequestURI();
      String host = uri.getHost();
      if (host == null) host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
      host = host.toLowerCase(Locale.ROOT);
      String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
      Map<String, String> q = query(uri.getRawQuery());
      Reply r;
      try {
        r = route(ex, host, path, q);
      } catch (Exception e) {
        e.printStackTrace();
        r = new Reply(500, "text/plain; charset=utf-8", new byte[0]);
      }
      log(ex.getRequestMethod() + " http://" + host + path + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())
          + " -> " + r.status() + " " + r.body().length + "b");
      if (r.type() != null) ex.getResponseHeaders().set("Content-Type", r.type());
      ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
      if (r.body().length > 0) ex.getResponseBody().write(r.body());
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      ex.close();
    }
  }

  private Reply route(HttpExchange ex, String host, String path, Map<String, String> q) throws IOException {
    String action = q.getOrDefault("action", ""), inst = q.getOrDefault("installation", "");
    if (API_HOSTS.contains(host) && path.startsWith("/app/getperfect")) {
      if (!host.equals(ACTIONS.get(action))) return NOT_FOUND;
      if (htmlActions.contains(action)) return text("text/html; charset=utf-8", "<html><body>服务器繁忙</body></html>");
      switch (action) {
        case "getads": return json(list(rows("ads"), r -> o("ID", r[0], "Pic", r[1], "Url", r[2])));
        case "getblock": return json(list(rows("blocks"), r -> o("BlockID", Integer.parseInt(r[0]), "BlockName", r[1], "BlockCNName", r[2])));
        case "gethotcategory": return json(list(rows("hotcategory"), r -> o("ID", r[0], "Name", r[1], "Url", r[2], "Level", Integer.parseInt(r[3]))));
        case "gethotkey": return json(list(rows("hotkeys"), r -> o("ID", r[0], "Name", r[1])));
        case "login": return login(ex, q, inst);
        case "refreshuserinfo": return json(o("error", "0", "info", info(inst)));
        case "userinfo": {
          String nick = q.getOrDefault("NickName", "").trim();
          if (nick.isEmpty()) return json(o("error", "1", "msg", "昵称不能为空"));
          nicks.put(inst, nick);
          Account a = account(binds.get(inst));
          if (a != null) a.nick = nick;
          log("nickname " + inst + " " + nick);
          return json(o("error", "0", "msg", "资料设置成功"));
        }
        case "uploadpic": {
          byte[] file = filePart(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
          if (file == null || file.length == 0 || inst.isEmpty()) return json(o("error", "1", "msg", "上传失败"));
          avatars.computeIfAbsent(inst, k -> new CopyOnWriteArrayList<>()).add(file);
          Account a = account(binds.get(inst));
          if (a != null) a.pic = avatarUrl(inst);
          log("avatar " + inst + " " + file.length + " bytes");
          return json(o("error", "0", "msg", "上传成功"));
        }
        case "getgroupids": return json(groupList());
        case "getrecordlist": {
          Group g = null;
          try { g = group(Integer.parseInt(q.getOrDefault("groupid", ""))); } catch (NumberFormatException ignored) {}
          return json(g == null ? new Raw("[]") : list(g.items, r -> o("id", r[0], "descrition", r[2], "title", r[1], "picUrl", r[3], "contentUrl", r[4], "level", Integer.parseInt(r[5]))));
        }
        case "getmsg": return text("application/json; charset=utf-8", messagesAfter(inst, q.getOrDefault("id", "-1")));
        case "sendmsg": return json(sendMsg(inst, q.getOrDefault("q", "").trim()));
        default: {
          String[] v = version;
          return json(o("versionCode", Integer.parseInt(v[0]), "versionName", v[1], "content", v[2], "downloadUrl", v[3]));
        }
      }
    }
    if (host.equals("acme.example") && path.startsWith("/app/searchkey")) {
      String key = q.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
      List<Raw> found = new ArrayList<>();
      for (String[] r : rows("searchkeys")) if (!key.isEmpty() && r[0].toLowerCase(Locale.ROOT).contains(key)) found.add(o("key", r[0]));
      return json(new Raw(join(found, "[", "]")));
    }
    if (host.equals("m.sample-host.example") && path.startsWith("/ajaxstream/")) {
      if (!action.equals("jianyi")) return NOT_FOUND;
      String t = q.getOrDefault("ContentText", "").trim();
      if (t.isEmpty()) return text("text/plain; charset=utf-8", "");
      feedback.add(t);
      log("feedback " + t);
      return text("text/plain; charset=utf-8", "感谢您的反馈！这是我们收到的第" + feedback.size() + "条建议。");
    }
    if (host.equals("brand-site.example") && path.startsWith("/seccode")) return captcha(ex);
    if (host.equals("app-host.example") && path.startsWith("/avatar/")) {
      Matcher m = AVATAR.matcher(path);
      List<byte[]> l = m.matches() ? avatars.get(m.group(1)) : null;
      int n = l == null ? 0 : Integer.parseInt(m.group(2));
      return n < 1 || n > l.size() ? NOT_FOUND : new Reply(200, "image/jpeg", l.get(n - 1));
    }
    if (API_HOSTS.contains(host) && path.startsWith("/app/")) return NOT_FOUND;
    if (host.startsWith("image") || path.toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|png|gif)$")) {
      int h = (host + path).hashCode(), w = 32, hh = 32;
      int[] px = new int[w * hh];
      Arrays.fill(px, (h & 0x7f7f7f) | 0x404040);
      return new Reply(200, "image/png", png(w, hh, px));
    }
    return text("text/html; charset=utf-8", page(host, path, ex.getRequestURI()));
  }

  private Reply login(HttpExchange ex, Map<String, String> q, String inst) throws IOException {
    String sid = cookie(ex, "sid");
    String code = sid == null ? null : captchas.remove(sid);
    if (code == null || !code.equals(q.getOrDefault("seccode", "").trim())) return json(o("error", "1", "msg", "验证码错误"));
    // the account and password come in the POST body (a form), never in the URL
    Map<String, String> form = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    String user = form.getOrDefault("username", "").trim(), pass = form.getOrDefault("password", "");
    for (Account a : accounts) {
      if (a.user.equals(user) && a.pass.equals(pass)) {
        binds.put(inst, a.id);
        if (avatars.containsKey(inst)) a.pic = avatarUrl(inst);
        log("login " + user + " bound to " + inst);
        return json(o("error", "0", "msg", "绑定成功", "info", info(inst)));
      }
    }
    return json(o("error", "1", "msg", "账号或密码错误"));
  }

  private Raw info(String inst) {
    Account a = account(binds.get(inst));
    if (a == null) return o("userid", "0", "username", "", "nickname", nicks.getOrDefault(inst, ""),
        "appuserpic", avatars.containsKey(inst) ? avatarUrl(inst) : "", "level", "", "partnership", "");
    return o("userid", a.id, "username", a.user, "nickname", a.nick, "appuserpic", a.pic, "level", a.level, "partnership", a.partner);
  }

  /** Each upload has its own address (its number in the path), so that an image cache keyed by address sees a new one. */
  private String avatarUrl(String inst) { return "http://app-host.example/avatar/" + inst + "/" + avatars.get(inst).size() + ".jpg"; }

  private synchronized Raw groupList() {
    List<Group> gs = new ArrayList<>(groups);
    gs.sort((a, b) -> a.push != b.push ? Long.compare(b.push, a.push) : Integer.compare(b.id, a.id));
    return list(gs, g -> o("id", "" + g.id, "title", g.title, "descrition", g.desc, "template", g.template, "pushTime", "" + g.push));
  }

  private synchronized String messagesAfter(String inst, String after) {
    int n;
    try { n = Integer.parseInt(after.trim()); } catch (NumberFormatException e) { n = -1; }
    List<Raw> out = new ArrayList<>();
    msgs.sort(Comparator.comparingInt(m -> m.id));
    for (Msg m : msgs) if (m.id > n && (m.inst.isEmpty() || m.inst.equals(inst))) out.add(msgJson(m, inst));
    return join(out, "", "");
  }

  private synchronized Raw sendMsg(String inst, String text) {
    sent.add(text);
    log("sendmsg " + inst + " " + text);
    List<Raw> found = new ArrayList<>();
    String k = text.toLowerCase(Locale.ROOT);
    for (Group g : groups)
      for (String[] r : g.items)
        if (!k.isEmpty() && r[1].toLowerCase(Locale.ROOT).contains(k) && found.size() < 4)
          found.add(o("title", r[1], "descrition", r[2], "picUrl", r[3], "contentUrl", r[4], "level", found.isEmpty() ? 1 : 0));
    Msg m = found.isEmpty() ? addMsg(inst, "2", new Raw(j("没有找到与“" + text + "”相关的内容"))) : addMsg(inst, "0", new Raw(join(found, "[", "]")));
    return msgJson(m, inst);
  }

  private Raw msgJson(Msg m, String inst) {
    String uid = binds.getOrDefault(inst, "0");
    return o("id", "" + m.id, "userid", uid, "adminid", "1", "addtime", "" + m.time, "status", "1", "contentid", m.contentid, "content", m.content, "error", "0");
  }

  private Reply captcha(HttpExchange ex) throws IOException {
    String sid = cookie(ex, "sid");
    if (sid == null || sid.isEmpty()) {
      sid = Long.toHexString(rnd.nextLong() & Long.MAX_VALUE);
      ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
    }
    String code = String.format("%04d", rnd.nextInt(10000));
    captchas.put(sid, code);
    lastCaptcha = code;
    log("captcha " + sid + " " + code);
    int s = 4, w = 4 * 4 * s + 2 * s, h = 7 * s;
    int[] px = new int[w * h];
    for (int i = 0; i < px.length; i++) px[i] = rnd.nextInt(9) == 0 ? 0xb0b8c8 : 0xf4f1e8;
    for (int d = 0; d < 4; d++) {
      String f = FONT[code.charAt(d) - '0'];
      for (int i = 0; i < 15; i++) {
        if (f.charAt(i) != '1') continue;
        for (int y = 0; y < s; y++)
          for (int x = 0; x < s; x++) px[(s + (i / 3) * s + y) * w + s + d * 4 * s + (i % 3) * s + x] = 0x203080;
      }
    }
    ex.getResponseHeaders().set("Cache-Control", "no-cache");
    return new Reply(200, "image/png", png(w, h, px));
  }

  private String page(String host, String path, URI uri) {
    String[] segs = path.split("/");
    String seg = segs.length == 0 ? "首页" : segs[segs.length - 1];
    String title = html(noDigits(seg + " - " + host));
    String url = uri.toString().replaceAll("[\"<>]", "");
    String desc = seg.replaceAll("[\"<>]", "") + " 的介绍页面：" + url;
    return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title>\n<meta name=\"description\" content=\""
        + desc + "\">\n</head><body><h1>" + title + "</h1>\n<p>" + html(seg) + " 的介绍页面</p>\n<ul><li><a href=\"http://" + host
        + "/\">" + html(host) + " 首页</a></li>\n<li><a href=\"http://" + host + "/more/" + html(seg) + "\">更多相关</a></li>\n"
        + "<li><a href=\"http://www.brandsite.example/\">品牌站</a></li></ul></body></html>\n";
  }

  /** Digits become Chinese numerals, so a title can never contain "404" or "500". */
  static String noDigits(String s) {
    StringBuilder b = new StringBuilder();
    for (char c : s.toCharArray()) b.append(c >= '0' && c <= '9' ? "〇一二三四五六七八九".charAt(c - '0') : c);
    return b.toString();
  }

  static String html(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

  // ---------------------------------------------------------------- helpers

  static void log(String s) { System.out.println("[standin] " + s); }

  static Reply json(Raw r) { return text("application/json; charset=utf-8", r.s()); }

  static Reply text(String type, String s) { return new Reply(200, type, s.getBytes(StandardCharsets.UTF_8)); }

  static Map<String, String> query(String raw) {
    Map<String, String> m = new HashMap<>();
    if (raw == null) return m;
    for (String p : raw.split("&")) {
      if (p.isEmpty()) continue;
      int i = p.indexOf('=');
      m.putIfAbsent(dec(i < 0 ? p : p.substring(0, i)), i < 0 ? "" : dec(p.substring(i + 1)));
    }
    return m;
  }

  static String dec(String s) {
    try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
  }

  static String cookie(HttpExchange ex, String name) {
    for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
      for (String c : h.split(";")) {
        String t = c.trim();
        if (t.startsWith(name + "=")) return t.substring(name.length() + 1);
      }
    return null;
  }

  /** The bytes of the multipart part named "file", or null. */
  static byte[] filePart(String ctype, byte[] body) {
    int bi = ctype == null ? -1 : ctype.indexOf("boundary=");
    if (bi < 0) return null;
    String delim = "--" + ctype.substring(bi + 9).split(";")[0].trim().replace("\"", "");
    String s = new String(body, StandardCharsets.ISO_8859_1);
    for (int p = s.indexOf(delim); p >= 0 && !s.startsWith("--", p + delim.length()); ) {
      int he = s.indexOf("\r\n\r\n", p), next = he < 0 ? -1 : s.indexOf("\r\n" + delim, he + 4);
      if (next < 0) return null;
      if (FILE_PART.matcher(s.substring(p, he)).find()) return Arrays.copyOfRange(body, he + 4, next);
      p = next + 2;
    }
    return null;
  }

  static String j(Object v) {
    if (v instanceof Raw r) return r.s();
    if (v instanceof Number) return v.toString();
    StringBuilder b = new StringBuilder("\"");
    for (char c : String.valueOf(v).toCharArray()) {
      switch (c) {
        case '"' -> b.append("\\\"");
        case '\\' -> b.append("\\\\");
        case '\n' -> b.append("\\n");
        case '\r' -> b.append("\\r");
        case '\t' -> b.append("\\t");
        default -> b.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
      }
    }
    return b.append('"').toString();
  }

  static Raw o(Object... kv) {
    StringBuilder b = new StringBuilder("{");
    for (int i = 0; i < kv.length; i += 2) b.append(i > 0 ? "," : "").append(j(kv[i])).append(':').append(j(kv[i + 1]));
    return new Raw(b.append('}').toString());
  }

  static <T> Raw list(List<T> xs, Function<T, Raw> f) {
    List<Raw> out = new ArrayList<>();
    for (T x : xs) out.add(f.apply(x));
    return new Raw(join(out, "[", "]"));
  }

  static String join(List<Raw> xs, String open, String close) {
    StringJoiner sj = new StringJoiner(",", open, close);
    for (Raw r : xs) sj.add(r.s());
    return sj.toString();
  }

  /** A truecolour PNG of w x h pixels (0xRRGGBB each). */
  static byte[] png(int w, int h, int[] px) throws IOException {
    byte[] raw = new byte[h * (1 + 3 * w)];
    for (int y = 0, k = 0; y < h; y++) {
      raw[k++] = 0;
      for (int x = 0; x < w; x++) {
        int c = px[y * w + x];
        raw[k++] = (byte) (c >> 16); raw[k++] = (byte) (c >> 8); raw[k++] = (byte) c;
      }
    }
    Deflater d = new Deflater();
    d.setInput(raw);
    d.finish();
    ByteArrayOutputStream z = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    while (!d.finished()) z.write(buf, 0, d.deflate(buf));
    d.end();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DataOutputStream o = new DataOutputStream(out);
    o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
    ByteArrayOutputStream ih = new ByteArrayOutputStream();
    DataOutputStream ihd = new DataOutputStream(ih);
    ihd.writeInt(w); ihd.writeInt(h); ihd.write(new byte[] { 8, 2, 0, 0, 0 });
    chunk(o, "IHDR", ih.toByteArray());
    chunk(o, "IDAT", z.toByteArray());
    chunk(o, "IEND", new byte[0]);
    return out.toByteArray();
  }

  static void chunk(DataOutputStream o, String type, byte[] b) throws IOException {
    byte[] t = type.getBytes(StandardCharsets.US_ASCII);
    CRC32 crc = new CRC32();
    crc.update(t); crc.update(b);
    o.writeInt(b.length); o.write(t); o.write(b); o.writeInt((int) crc.getValue());
  }
}
