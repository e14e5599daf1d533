#!/usr/bin/env python3
"""Stand-in for the web services that LoginActivity calls, which can't be had here: the asset web
API (getusers, verify_login, getStatus) and the app version service (getVersionData/ksrtc).
Standard library only; every answer is worked out from the data file.

    python3 stubs/ksrtc_services.py PORT [DATA]

PORT 0 picks a free port; the port is printed on the first line. DATA defaults to
ksrtc_data.json beside this file. Point the app at it with the "base_url" preference,
e.g. http://127.0.0.1:PORT.
"""
import hashlib
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

API = "/ksrtc/webapi/myresource/"
VERSION = "/MobileApp_Version/webapi/myresource/getVersionData/ksrtc"


def verify_login(data, username, password):
    user = next((u for u in data["users"] if u["username"] == username), None)
    if user is None:
        return {"error": "404", "message": "User not found"}
    # The app sends the MD5 hex with its leading zeros dropped.
    if hashlib.md5(user["password"].encode()).hexdigest().lstrip("0") != str(password).lstrip("0"):
        return {"error": "401", "message": "Password mismatch"}
    dept = data["departments"][user["deptid"]]
    if not dept["assets"]:
        return {"error": "201", "message": "No assets for this department"}
    return {"data": [dict(asset, deptid=user["deptid"], DEPTNAME=dept["name"]) for asset in dept["assets"]]}


class Handler(BaseHTTPRequestHandler):
    data = None

    def do_GET(self):
        if self.path == API + "getusers":
            self.reply([{"username": u["username"]} for u in self.data["users"]])
        elif self.path == API + "getStatus":
            self.reply([{"statusName": s} for s in self.data["statuses"]])
        elif self.path == VERSION:
            self.reply([{"versionno": self.data["version"]}])
        else:
            self.send_error(404)

    def do_POST(self):
        if self.path != API + "verify_login":
            return self.send_error(404)
        body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        self.reply(verify_login(self.data, body.get("username"), body.get("password", "")))

    def reply(self, obj):
        body = json.dumps(obj).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    path = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(__file__), "ksrtc_data.json")
    with open(path) as f:
        Handler.data = json.load(f)
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print(server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
