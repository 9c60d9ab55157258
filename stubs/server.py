# Stand-in replacement server for the remote hosts the Android app calls
# (api/app.newsapp.example, wenzheng[.station].example, news.example).
# Used by the tests and the start command; its content comes from data.json
# (stubs/data.json next to this script, or the path given as first argument).
# Python 3.11+, standard library only. Listens on 127.0.0.1:80.
import base64
import copy
import email.parser
import email.policy
import hashlib
import json
import math
import os
import random
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

IMG = "http://api.newsapp.example/img/"
AVATAR_SALT = "YOUR_AVATAR_KEY_SALT"
PAGE_SIZE = 10

DATA_FILE = (sys.argv[1] if len(sys.argv) > 1
             else os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"))
with open(DATA_FILE, encoding="utf-8") as f:
    DATA = json.load(f)

LOCK = threading.Lock()
STATE = {"feedback": [], "questions": [], "comments": {},
         "accounts": copy.deepcopy(DATA["accounts"]), "avatars": {}}


def js(obj, wrap=False):
    text = json.dumps(obj, ensure_ascii=False)
    return 200, "application/json; charset=utf-8", ("(" + text + ")" if wrap else text).encode("utf-8")


def to_int(text, default):
    try:
        return int(text or default)
    except ValueError:
        return default


def parse_multipart(ctype, body):
    """Return {field name: str for text fields, bytes for file fields}."""
    head = b"Content-Type: " + ctype.encode("latin-1") + b"\r\nMIME-Version: 1.0\r\n\r\n"
    msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(head + body)
    fields = {}
    for part in msg.iter_parts() if msg.is_multipart() else []:
        name = part.get_param("name", header="content-disposition")
        payload = part.get_payload(decode=True) or b""
        if name:
            fields[name] = payload if part.get_filename() is not None else payload.decode("utf-8", "replace")
    return fields


# ---- api.newsapp.example ----
def api_host(path, p, form):
    up = DATA["update"]
    if path == "/autoupdate/autoupdate.php":
        return js({"id": up["force"], "version": up["version"],
                   "url": "http://api.newsapp.example/autoupdate/" + up["file"]})
    if path == "/autoupdate/" + up["file"]:
        return 200, "application/vnd.android.package-archive", up["content"].encode("utf-8")
    if path == "/api.php" and p("op") == "zhibo" and p("action") == "zhiboDetail":
        live = DATA["live"]
        return js({"home_img": IMG + live["home_img"], "zb_img": IMG + live["zb_img"],
                   "zb_url": live["stream"], "title": live["title"]}, wrap=True)
    if path.startswith("/img/") and path[5:] in DATA["images"]:
        return 200, "image/png", base64.b64decode(DATA["images"][path[5:]])
    if path == "/api/ugcCat.php":
        return js({"department": DATA["department"], "district": DATA["district"]}, wrap=True)
    if path == "/api/push.php":
        newer = [n for n in DATA["notices"] if n["id"] > to_int(p("last"), 0)]
        if not newer:
            return js({})
        n = max(newer, key=lambda n: n["id"])
        return js({"id": n["id"], "title": n["title"], "url": n["url"]})
    if path == "/api/feedback.php":
        if not p("content").strip():
            return js({"code": 1, "message": "反馈内容不能为空"})
        keys = ("username", "userid", "content", "name", "phone", "version", "os", "device")
        with LOCK:
            STATE["feedback"].append({k: p(k) for k in keys})
        return js({"code": 0, "message": "感谢您的反馈，我们会尽快处理"})
    if path == "/api/ugcUpload.php" and form is not None:
        if not p("uid"):
            return js({"code": 1, "message": "请先登录"})
        if not p("content").strip():
            return js({"code": 1, "message": "问题内容不能为空"})
        q = {k: p(k) for k in ("uid", "username", "content", "department", "district")}
        pic = form.get("Filedata")
        q["picture"] = pic if isinstance(pic, bytes) else b""
        with LOCK:
            STATE["questions"].append(q)
        return js({"code": 0, "message": "提交成功，请等待审核"})
    return None


# ---- app.newsapp.example (sign-in service) ----
def user_answer(code, message, acc=None):
    ans = {"ErrorCode": code, "ErrorMseeage": message}
    ans.update({k: (acc or {}).get(k, "") for k in ("UID", "UserName", "NickName", "Phone", "Mail")})
    return js(ans)


def find_account(name):
    return next((a for a in STATE["accounts"]
                 if name and name in (a["UserName"], a["Phone"], a["Mail"])), None)


RESETS = {"resetmail": ("mail", "Mail"), "resetphone": ("phone", "Phone"),
          "resetnickname": ("nickname", "NickName"), "resetpassword": ("newpassword", "Password")}


def user_host(path, p, form):
    if path != "/clouduser/ucenter/index.php" or p("m") != "user":
        return None
    action = p("a")
    with LOCK:
        if action == "login":
            acc = find_account(p("username"))
            if acc is None:
                return user_answer("1", "用户不存在")
            if acc["Password"] != p("password"):
                return user_answer("2", "密码错误")
            return user_answer("0", "登录成功", acc)
        if action == "register":
            name, pwd = p("username"), p("password")
            if not name or not pwd:
                return user_answer("4", "账号和密码不能为空")
            if find_account(name):
                return user_answer("3", "该账号已注册")
            uid = str(max([int(a["UID"]) for a in STATE["accounts"]] + [0]) + 1)
            acc = {"UID": uid, "UserName": name, "Password": pwd, "NickName": "",
                   "Phone": "" if "@" in name else name, "Mail": name if "@" in name else ""}
            STATE["accounts"].append(acc)
            return user_answer("0", "注册成功", acc)
        if action in RESETS:
            param, key = RESETS[action]
            acc = next((a for a in STATE["accounts"] if a["UID"] == p("uid")), None)
            if acc is None:
                return user_answer("1", "用户不存在")
            if acc["Password"] != p("password"):
                return user_answer("2", "密码错误")
            if not p(param):
                return user_answer("4", "新的内容不能为空")
            acc[key] = p(param)
            return user_answer("0", "修改成功", acc)
        if action == "findpwd":
            acc = find_account(p("username"))
            if acc is None:
                return user_answer("1", "用户不存在")
            acc["Password"] = str(random.randint(100000, 999999))
            return user_answer("0", "新密码已发送至" + p("username"), acc)
        if action == "saveavatar":
            uid, pic = p("uid"), (form or {}).get("Filedate")
            key = hashlib.md5((AVATAR_SALT + uid).encode("utf-8")).hexdigest()
            ok = (any(a["UID"] == uid for a in STATE["accounts"]) and p("key") == key
                  and isinstance(pic, bytes) and len(pic) > 0)
            if ok:
                STATE["avatars"][uid] = pic
            return 200, "text/plain; charset=utf-8", b"1" if ok else b"0"
    return None


# ---- wenzheng.example (post lists) ----
def posts_host(path, p, form):
    if path != "/" or p("json") != "get_category_posts":
        return None
    posts = DATA["posts"].get(p("id"))
    if posts is None:
        return js({"status": "error", "error": "Not found."})
    page = max(1, to_int(p("page"), 1))
    chunk = [dict(x, thumbnail=IMG + x["thumbnail"] if x["thumbnail"] else "")
             for x in posts[(page - 1) * PAGE_SIZE:page * PAGE_SIZE]]
    return js({"status": "ok", "count": len(chunk), "count_total": len(posts),
               "pages": max(1, math.ceil(len(posts) / PAGE_SIZE)), "posts": chunk})


# ---- wenzheng.station.example (comments) ----
def comments_host(path, p, form):
    if path != "/" or p("json") != "submit_comment":
        return None
    if not all(p(k) for k in ("post_id", "name", "email", "content")):
        return js({"status": "error", "error": "Missing required fields."})
    with LOCK:
        STATE["comments"].setdefault(p("post_id"), []).append(
            {"name": p("name"), "email": p("email"), "content": p("content")})
    return js({"status": "pending"})


# ---- news.example (live categories and streams) ----
def live_host(path, p, form):
    if path != "/plugin.php":
        return None
    if p("id") == "nantong_source:api_get_category":
        return js(DATA["live_categories"].get(p("fid"), []))
    if p("id") == "nantong_source:api_get_articles":
        return js(DATA["live_streams"].get(p("fid"), []))
    return None


HOSTS = {"api.newsapp.example": api_host, "app.newsapp.example": user_host,
         "wenzheng.example": posts_host, "wenzheng.station.example": comments_host,
         "news.example": live_host}


def state_dump():
    with LOCK:
        return js({"feedback": STATE["feedback"],
                   "questions": [dict(q, picture=len(q["picture"])) for q in STATE["questions"]],
                   "comments": STATE["comments"], "accounts": STATE["accounts"],
                   "avatars": {uid: len(b) for uid, b in STATE["avatars"].items()}})


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def handle_any(self, form=None):
        url = urlsplit(self.path)
        query = parse_qs(url.query, keep_blank_values=True)
        p = lambda k: (form[k] if isinstance((form or {}).get(k), str)
                       else query.get(k, [""])[0])
        host = (self.headers.get("Host") or "").split(":")[0].lower()
        if url.path == "/stub/state":
            answer = state_dump()
        else:
            handler = HOSTS.get(host)
            answer = handler(url.path, p, form) if handler else None
        status, ctype, body = answer or (404, "text/plain; charset=utf-8", b"Not Found")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        self.handle_any()

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        self.handle_any(parse_multipart(self.headers.get("Content-Type", ""), body))


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", 80), Handler).serve_forever()
