#!/usr/bin/env python3
"""Stand-in for the app's release server, for local runs and tests (127.0.0.1 only).

Answers every GET, whatever its path (the app asks for /api/version/latest), with the release
record held in a JSON file, read anew for each request.

Usage: python3 stubs/update_server.py PORT [JSON_FILE]
JSON_FILE defaults to latest.json beside this script; PORT 0 picks a free port. The first line
printed names the address. Point the app at it by storing http://127.0.0.1:PORT/ under the
preference update_server_url.
"""
import http.server
import os
import sys


def main():
    port = int(sys.argv[1])
    path = sys.argv[2] if len(sys.argv) > 2 else os.path.join(
        os.path.dirname(os.path.abspath(__file__)), "latest.json")

    class Handler(http.server.BaseHTTPRequestHandler):
        def do_GET(self):
            with open(path, "rb") as f:
                body = f.read()
            self.send_response(200)
            self.send_header("Content-Type", "application/json; charset=utf-8")
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            self.wfile.write(body)

    server = http.server.ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("serving %s on http://127.0.0.1:%d/" % (path, server.server_port), flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
