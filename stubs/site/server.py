#!/usr/bin/env python3
# Stand-in for the tracker site and for the app's own proxy server, on 127.0.0.1 (port 8089, or
# the first argument). Every answer is computed from torrents.json beside this file and the request.
# - As the site: the app's JVM sends it absolute-form requests (GET http://host/path) through the
#   http.proxyHost/http.proxyPort settings; it answers search, top-100 and detail pages in HTML.
# - As the proxy server (plain requests): the same answers as JSON in the app's model field names.
# Both serve the placeholder pictures under /pictures/.
import html
import json
import os
import re
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, unquote_plus, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
with open(os.path.join(HERE, "torrents.json"), encoding="utf-8") as f:
    TORRENTS = json.load(f)
TOP100_KEYS = {"video": "200", "audio": "100", "applications": "300", "games": "400",
               "movies": "201", "movies_hd": "207", "tv_shows": "205", "pc_games": "401"}


def link(t):
    return "/torrent/%d/%s" % (t["id"], quote(t["title"].replace(" ", "_")))


def search(term):
    words = re.findall(r"\w+", term.lower())
    found = [t for t in TORRENTS if all(w in re.findall(r"\w+", t["title"].lower()) for w in words)]
    return sorted(found, key=lambda t: -t["seeders"])


def top100(code):
    # A main category (x00) holds all its sub-categories.
    found = [t for t in TORRENTS if t["category"] == code or (code.endswith("00") and t["category"][0] == code[0])]
    return sorted(found, key=lambda t: -t["seeders"])[:100]


def by_link(path):
    m = re.match(r"/torrent/(\d+)(/|$)", path)
    return next((t for t in TORRENTS if m and t["id"] == int(m.group(1))), None)


def file_info(t):
    return "Uploaded %s, Size %s, ULed by %s" % (t["uploaded"], t["size"], t["by"])


def magnet(t):
    # A torrent without a hash has no magnet link.
    return "magnet:?xt=urn:btih:%s&dn=%s" % (t["hash"], quote(t["title"])) if t["hash"] else None


def list_json(torrents):
    return [{"title": t["title"], "fileInfo": file_info(t), "seeders": str(t["seeders"]),
             "leechers": str(t["leechers"]), "url": link(t)} for t in torrents]


def torrent_json(t, base):
    return {"title": t["title"], "files": t["files"], "size": t["size"], "seeders": str(t["seeders"]),
            "leechers": str(t["leechers"]), "description": t["description"], "type": t["type"],
            "uploader": t["uploaded"], "uploadedBy": t["by"],
            "imageURL": base + "/pictures/" + t["picture"] if t["picture"] else "",
            "downloadURL": magnet(t), "imageLinks": [base + "/pictures/" + p for p in t["pictures"]],
            "comments": [{"comment": c["text"], "commenter": c["by"]} for c in t["comments"]],
            "failed": False}


def desc(t):
    # A row of an anonymous upload has no description line.
    return '<font class="detDesc">%s</font>' % html.escape(file_info(t)) if t["by"] else ""


def list_html(torrents):
    rows = "".join(
        '<tr><td class="vertTh">%s</td><td><div class="detName"><a href="%s" class="detLink">%s</a></div>'
        '%s</td><td align="right">%d</td><td align="right">%d</td></tr>\n'
        % (html.escape(t["type"]), link(t), html.escape(t["title"]), desc(t),
           t["seeders"], t["leechers"]) for t in torrents)
    return '<html><body><table id="searchResult">\n%s</table></body></html>' % rows


def torrent_html(t, base):
    e = html.escape
    picture = '<img src="%s/pictures/%s" title="picture"/>' % (base, t["picture"]) if t["picture"] else ""
    get = '<a href="%s" title="Get this torrent">Get this torrent</a>' % e(magnet(t)) if t["hash"] else ""
    links = " ".join('<a href="%s/pictures/%s">%s</a>' % (base, p, p) for p in t["pictures"])
    comments = "".join('<div id="comment-%d"><p class="byline">Posted by <a href="/user/%s/">%s</a></p>'
                       '<div class="comment">%s</div></div>\n' % (i + 1, quote(c["by"]), e(c["by"]), e(c["text"])) for i, c in enumerate(t["comments"]))
    return ('<html><body><div id="title">%s</div>%s\n'
            '%s\n'
            '<dl class="col1"><dt>Type:</dt><dd>%s</dd><dt>Files:</dt><dd>%s</dd><dt>Size:</dt><dd>%s</dd></dl>\n'
            '<dl class="col2"><dt>Uploaded:</dt><dd>%s</dd><dt>By:</dt><dd>%s</dd>'
            '<dt>Seeders:</dt><dd>%d</dd><dt>Leechers:</dt><dd>%d</dd></dl>\n'
            '<div class="nfo"><pre>%s %s</pre></div>\n%s</body></html>'
            % (e(t["title"]), picture, get, e(t["type"]), e(t["files"]), e(t["size"]),
               e(t["uploaded"]), e(t["by"]), t["seeders"], t["leechers"], e(t["description"]), links, comments))


class Handler(BaseHTTPRequestHandler):

    def do_GET(self):
        url = urlsplit(self.path)
        path = url.path
        if path.startswith("/pictures/"):
            name = os.path.basename(unquote(path))
            file = os.path.join(HERE, "pictures", name)
            if os.path.isfile(file):
                with open(file, "rb") as f:
                    return self.answer(200, "image/png", f.read())
            return self.answer(404, "text/plain", b"no such picture")
        if url.scheme:
            return self.site(path, "%s://%s" % (url.scheme, url.netloc))
        return self.proxy(path, parse_qs(url.query), "http://127.0.0.1:%d" % PORT)

    def site(self, path, base):
        m = re.match(r"/search/([^/]*)", path)
        if m:
            return self.page(list_html(search(unquote_plus(m.group(1)))))
        m = re.match(r"/top/(\d+)$", path)
        if m:
            return self.page(list_html(top100(m.group(1))))
        t = by_link(path)
        if t:
            return self.page(torrent_html(t, base))
        self.answer(404, "text/html", b"<html><body>Not found</body></html>")

    def proxy(self, path, query, base):
        m = re.match(r"/search/(.*)", path)
        if m:
            return self.json(list_json(search(unquote_plus(m.group(1)))))
        m = re.match(r"/top100/(.*)", path)
        if m and m.group(1) in TOP100_KEYS:
            return self.json(list_json(top100(TOP100_KEYS[m.group(1)])))
        t = by_link(query.get("url", [""])[0]) if path == "/torrent" else None
        if t:
            return self.json(torrent_json(t, base))
        self.answer(404, "application/json", b'{"error": "not found"}')

    def page(self, text):
        self.answer(200, "text/html; charset=utf-8", text.encode("utf-8"))

    def json(self, value):
        self.answer(200, "application/json; charset=utf-8", json.dumps(value).encode("utf-8"))

    def answer(self, status, content_type, body):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
