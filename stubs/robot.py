#!/usr/bin/env python3
"""Stand-in for the Wi-Fi robot (a device, not rebuilt here).

A TCP server on 127.0.0.1 that takes the app's connections, prints each line it receives and
answers it by sending the line back, so that the app's receive path runs.
Usage: python3 stubs/robot.py PORT
"""
import socketserver
import sys


class RobotHandler(socketserver.StreamRequestHandler):
    def handle(self):
        print("robot: connected", self.client_address, flush=True)
        for raw in self.rfile:
            line = raw.decode("utf-8", "replace").rstrip("\r\n")
            print("robot: got " + line, flush=True)
            if line:
                self.wfile.write((line + "\n").encode("utf-8"))


class RobotServer(socketserver.ThreadingTCPServer):
    daemon_threads = True
    allow_reuse_address = True


if __name__ == "__main__":
    with RobotServer(("127.0.0.1", int(sys.argv[1])), RobotHandler) as server:
        print("robot: listening on 127.0.0.1:" + sys.argv[1], flush=True)
        server.serve_forever()
