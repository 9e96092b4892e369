#!/usr/bin/env python3
"""Stand-in for the update server that UpdateChecker asks for the latest version.

The real server can't be had here. This one answers every GET, whether sent to it directly or
through it as an HTTP proxy (an absolute URL in the request line), with a properties body
"latestversion=<version>", the version given on the command line. It listens on loopback only.

    python3 stubs/update_server.py PORT VERSION
"""
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        body = ("latestversion=%s\n" % self.server.version).encode("ascii")
        self.send_response(200)
        self.send_header("Content-Type", "text/plain")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    server = HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    server.version = sys.argv[2]
    print("listening on 127.0.0.1:%d" % server.server_address[1], flush=True)
    server.serve_forever()
