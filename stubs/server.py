#!/usr/bin/env python3
"""Stand-in for the servers the app calls, which can't be had here: the games API (both URLs),
the VIP API (accounts, subscriptions, VIP tips), the union data and the images of banners and
union cells. It runs as an HTTP proxy on this machine: the app's URLs stay as written and the
JVM's proxy settings point at it; https arrives as CONNECT and is served inside TLS with a
certificate made at start.

Usage: server.py PORT DATA_FILE WORK_DIR. DATA_FILE (stubs/data.json) holds the tips, settings,
banners and union data; a tip's "day" is its day counted from today (0 today, -1 yesterday).
WORK_DIR receives cert.pem, which the client trusts. Prints "ready" once it listens.
"""
import datetime
import json
import os
import secrets
import ssl
import struct
import subprocess
import sys
import time
import urllib.parse
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

PORT, DATA_FILE, WORK_DIR = int(sys.argv[1]), sys.argv[2], sys.argv[3]
HOSTS = ["service-a.example", "service-b.example", "vip-api.example", "union.example", "app-docs.example"]

accounts = {}   # username -> {"pass", "token", "time_end"}
receipts = set()


def load_data():
    with open(DATA_FILE, encoding="utf-8") as f:
        return json.load(f)


def tips(entries):
    """The data file's tips with their real dates, newest first."""
    today = datetime.date.today()
    out = []
    for entry in entries:
        tip = {k: v for k, v in entry.items() if k not in ("day", "hour")}
        day = today + datetime.timedelta(days=entry["day"])
        tip["time"] = "%s %s" % (day.isoformat(), entry["hour"])
        tip["timestamp_day"] = int(time.mktime(day.timetuple()))
        out.append(tip)
    return sorted(out, key=lambda t: t["time"], reverse=True)


def games_api():
    data = load_data()
    answer = dict(data["service"])
    if answer["status"] == 200:
        answer["results"] = {name: tips(data["tips"][name]) for name in ("games_all", "games_day", "games_mixed")}
        answer["results"]["settings"] = data["settings"]
        answer["results"]["banners"] = {"smart_banners": data["banners"]}
    return answer


def account_answer(name):
    account = accounts[name]
    answer = {"status_code": 200, "user": {"username": name, "token": account["token"]},
              "last_transaction": False, "games": tips(load_data()["tips"]["vip"])}
    if account["time_end"]:
        readable = datetime.datetime.fromtimestamp(account["time_end"]).strftime("%d %b %Y %H:%M")
        answer["last_transaction"] = {"time_end": account["time_end"], "time_end_readable": readable}
    return answer


def by_token(token):
    return next((name for name, a in accounts.items() if a["token"] == token), None)


def refused(code, message):
    return {"status_code": code, "message": message}


def vip_api(form):
    req = json.loads(form.get("data", ["{}"])[0])
    function, user = req.get("function"), req.get("user")
    if function == "register":
        if user in accounts:
            return refused(409, "This username is already taken")
        accounts[user] = {"pass": req.get("pass"), "token": secrets.token_hex(16), "time_end": 0}
        return account_answer(user)
    if function == "signin":
        if user not in accounts or accounts[user]["pass"] != req.get("pass"):
            return refused(401, "Wrong username or password")
        return account_answer(user)
    name = by_token(req.get("token"))
    if function == "checkin":
        if name:
            return account_answer(name)
        return {"status_code": 200, "user": False, "last_transaction": False, "games": tips(load_data()["tips"]["vip"])}
    if name is None:
        return refused(401, "Please log in again")
    if function == "resetpass":
        accounts[name]["pass"] = req.get("pass")
        return {"status_code": 200, "message": "Your password was changed"}
    if function == "add":
        if req.get("receipt") in receipts:
            return refused(409, "This purchase was already added")
        receipts.add(req.get("receipt"))
        account = accounts[name]
        account["time_end"] = max(account["time_end"], int(time.time())) + int(req.get("nocredits", 0)) * 86400
        return account_answer(name)
    return refused(400, "Unknown function")


def png(name):
    """A solid image in a colour of its own name."""
    size, rgb = 64, zlib.crc32(name.encode()).to_bytes(4, "big")[:3]
    raw = b"".join(b"\x00" + rgb * size for _ in range(size))

    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


class Handler(BaseHTTPRequestHandler):
    def do_CONNECT(self):
        self.send_response(200, "Connection established")
        self.end_headers()
        self.connection = TLS.wrap_socket(self.connection, server_side=True)
        self.rfile = self.connection.makefile("rb")
        self.wfile = self.connection.makefile("wb", buffering=0)
        self.close_connection = False

    def do_GET(self):
        self.answer(None)

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8")
        self.answer(urllib.parse.parse_qs(body))

    def answer(self, form):
        path = urllib.parse.urlsplit(self.path).path
        kind, body = "application/json", None
        if path.endswith(("/api_games_main.php", "/app_main.json")):
            body = games_api()
        elif path.endswith("/vip_api_main.php"):
            body = vip_api(form or {})
        elif path.endswith("/union_apps.json"):
            body = load_data()["union"]
        elif path.endswith(".png"):
            kind, body = "image/png", png(path)
        if body is None:
            self.send_error(404)
            return
        if kind == "application/json":
            body = json.dumps(body).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, *args):
        pass


def make_certificate():
    cert, key = os.path.join(WORK_DIR, "cert.pem"), os.path.join(WORK_DIR, "key.pem")
    names = ",".join("DNS:" + host for host in HOSTS)
    subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "2", "-subj", "/CN=stand-in",
                    "-addext", "subjectAltName=" + names, "-keyout", key, "-out", cert],
                   check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    return context


TLS = make_certificate()
server = ThreadingHTTPServer(("127.0.0.1", PORT), Handler)
print("ready", flush=True)
server.serve_forever()
