#!/usr/bin/env python3
"""
A replacement for the directory server the app talks to (API/api2.php and the iapp
endpoints under iapp/m6400), for runs and tests. The real server cannot be had, so this
one serves a small fictional directory from directory.json beside it, and keeps what the
app posts (reviews, check-ins, accounts, redeems, mails) in memory for the life of the
process.

    python3 stubs/server/directory_server.py --port 8080

It binds 127.0.0.1. With --port 0 it picks a free port. On start it prints one line,
"PORT <n>", so a test can read which port it got.

Standard library only.
"""

import argparse
import copy
import json
import math
import os
import random
import re
import string
import sys
import threading
import traceback
from datetime import date, datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA_FILE = os.path.join(HERE, "directory.json")
IMAGE_DIR = os.path.join(HERE, "images")

API_PATH = "/API/api2.php"
IAPP_PATH = "/iapp/m6400"
PAGE_SIZE = 10

# resource name -> key of the item list in the data file
MODULES = {
    "listing": "listings",
    "classified": "classifieds",
    "event": "events",
    "deal": "deals",
    "article": "articles",
}
# review types the app sends -> module
REVIEW_TYPES = {"listing": "listing", "article": "article", "promotion": "deal"}
DAY_FORMAT = "%Y-%m-%d"              # event, deal and article dates
TIME_FORMAT = "%Y-%m-%d %H:%M:%S"     # when a review or check-in was added
MONTH_KEYS = ["%02d" % m for m in range(1, 13)]
# what a keyword is looked for in, besides the item's "_keywords" and its category titles
TEXT_KEYS = ["title", "overview", "description", "summary", "content", "author", "address",
             "listing_title"]
EMAIL_RE = re.compile(r"^[^@\s]+@[^@\s]+\.[^@\s]+$")


class ApiError(Exception):
    """A request the server refuses; status is the HTTP status of the answer."""

    def __init__(self, message, status=200):
        Exception.__init__(self, message)
        self.status = status


def today():
    return date.today()


def parse_day(text):
    return datetime.strptime(text, DAY_FORMAT).date()


def parse_time(text):
    return datetime.strptime(text, TIME_FORMAT)


def now():
    return datetime.now().strftime(TIME_FORMAT)


def number(params, name, default=None, kind=float):
    value = params.get(name)
    if value is None or value == "":
        if default is not None:
            return default
        raise ApiError("Missing parameter: %s" % name)
    try:
        return kind(float(value)) if kind is int else kind(value)
    except (ValueError, OverflowError):
        raise ApiError("Invalid parameter: %s" % name)


def distance_km(lat0, lon0, lat1, lon1):
    r = 6371.0
    p0, p1 = math.radians(lat0), math.radians(lat1)
    dp, dl = p1 - p0, math.radians(lon1 - lon0)
    a = math.sin(dp / 2) ** 2 + math.cos(p0) * math.cos(p1) * math.sin(dl / 2) ** 2
    return 2 * r * math.asin(math.sqrt(a))


def page_of(items, params):
    """Slices one page (1-based, PAGE_SIZE items) and returns it with the paging counters."""
    page = max(1, number(params, "page", 1, int))
    total = len(items)
    pages = (total + PAGE_SIZE - 1) // PAGE_SIZE
    return items[(page - 1) * PAGE_SIZE:page * PAGE_SIZE], total, pages


class Directory(object):
    """The data file plus what has been posted since start; api() and iapp() hold the lock."""

    def __init__(self, path):
        with open(path, encoding="utf-8") as f:
            self.data = json.load(f)
        self.lock = threading.Lock()
        self.reviews = list(self.data["reviews"])
        self.checkins = list(self.data["checkins"])
        self.accounts = list(self.data["accounts"])
        self.redeems = list(self.data["redeems"])
        self.mails = []
        self.banner_turn = 0

    # ------------------------------------------------------------------ lookups

    def items(self, module):
        """The module's active items (an item with "_active": false is kept out of everything)."""
        return [i for i in self.data[MODULES[module]] if i.get("_active", True)]

    def item(self, module, item_id):
        for i in self.items(module):
            if int(i["id"]) == int(item_id):
                return i
        return None

    def categories(self, module):
        return self.data["categories"][module]

    def category_tree(self, module, category_id):
        """The category and all its sub-categories, as a set of ids."""
        ids, todo = set(), [int(category_id)]
        while todo:
            c = todo.pop()
            ids.add(c)
            todo.extend(int(s["id"]) for s in self.categories(module) if int(s["father_id"]) == c)
        return ids

    def in_categories(self, item, ids):
        return any(int(c) in ids for c in item.get("_categories", []))

    def account_by(self, key, value):
        for a in self.accounts:
            if value and str(a.get(key, "")).lower() == str(value).lower():
                return a
        return None

    def reviews_of(self, module, item_id):
        found = [r for r in self.reviews if r["_module"] == module and int(r["_item_id"]) == int(item_id)]
        return sorted(found, key=lambda r: (parse_time(r["added"]), int(r["id"])), reverse=True)

    def checkins_of(self, item_id):
        found = [c for c in self.checkins if int(c["_item_id"]) == int(item_id)]
        return sorted(found, key=lambda c: (parse_time(c["added"]), int(c["id"])), reverse=True)

    def redeems_of(self, deal_id):
        return [r for r in self.redeems if int(r["deal_id"]) == int(deal_id)]

    def reviews_on(self, module, item):
        """Whether the item takes reviews: on in the config for its kind, and for listings and
        articles also in the settings of the item's level."""
        conf = self.data["config"]
        kind = {"listing": "listing", "article": "article", "deal": "promotion"}[module]
        if conf["edir_reviews"] not in ("on", "yes") or conf["review_%s_enabled" % kind] not in ("on", "yes"):
            return False
        if module == "deal":
            return True
        levels = [l for m in self.data["modules_conf"] for l in m.get(module, [])]
        return any(int(l["level"]) == int(item["level"]) and l["review"] == "y" for l in levels)

    # ------------------------------------------------------------------ output

    def rating(self, module, item_id):
        rs = self.reviews_of(module, item_id)
        avg = sum(float(r["rating"]) for r in rs) / len(rs) if rs else 0.0
        return len(rs), round(avg, 1)

    def deal_left(self, deal):
        return max(0, int(deal["_quantity"]) - len(self.redeems_of(deal["id"])))

    def show(self, module, item, account_id=None):
        """A copy of the item as the app reads it: stored keys plus what is worked out now
        (counts, ratings, a deal's listing, the asking account's redeem code). Keys starting
        with "_" stay for searching and are dropped by public() before answering."""
        out = copy.deepcopy(item)
        if module == "listing":
            out["reviews_count"], out["rate"] = self.rating("listing", item["id"])
            if not self.reviews_on("listing", item):
                out["reviews_count"] = -1
            out["checkin_count"] = len(self.checkins_of(item["id"]))
            deals = [d for d in self.items("deal") if int(d["listing_id"]) == int(item["id"])]
            out["deal_id"] = deals[0]["id"] if deals else 0
            if deals:
                out["deal_name"] = deals[0]["title"]
                out["deal_price"] = deals[0]["deal_value"]
                out["deal_remaining"] = self.deal_left(deals[0])
        elif module == "deal":
            listing = self.item("listing", item["listing_id"])
            for key in ("address", "latitude", "longitude", "url", "email", "phone"):
                if listing and key in listing:
                    out[key] = listing[key]
            out["listing_title"] = listing["title"] if listing else ""
            out["avg_review"] = self.rating("deal", item["id"])[1]
            out["amount"] = self.deal_left(item)
            account = self.account_by("id", account_id)
            for r in self.redeems_of(item["id"]):
                if account and r["account_id"] == account["id"]:
                    out["redeem_code"] = r["redeem_code"]
        elif module == "article":
            out["rating"] = self.rating("article", item["id"])[1]
        return out

    def show_category(self, module, category):
        out = public(category)
        tree = self.category_tree(module, category["id"])
        out["total_sub"] = len([c for c in self.categories(module) if int(c["father_id"]) == int(category["id"])])
        out["active_items"] = len([i for i in self.items(module) if self.in_categories(i, tree)])
        return out

    # ------------------------------------------------------------------ api2.php

    def api(self, params):
        resource = params.get("resource", "")
        with self.lock:
            if resource == "getConf":
                return envelope(resource, [self.data["config"]])
            if resource == "modulesConf":
                return envelope(resource, self.data["modules_conf"])
            if resource in MODULES:
                return self.search(resource, params)
            if resource.endswith("_category") and resource[:-len("_category")] in MODULES:
                return self.category_list(resource, params)
            if resource == "review":
                return self.review_list(params)
            if resource == "checkin":
                return self.checkin_list(params)
            if resource == "advert":
                return self.adverts(params)
            if resource == "notification":
                return envelope(resource, [public(n) for n in self.data["notifications"]])
            if resource == "ContactMail":
                return self.contact_mail(params)
        raise ApiError("Unknown resource: %s" % resource)

    def search(self, module, params):
        search_by = params.get("searchBy", "")
        account_id = params.get("account_id")
        if params.get("id") and not search_by:
            item = self.item(module, number(params, "id", kind=int))
            if item is None:
                raise ApiError("No %s with id %s" % (module, params["id"]))
            return envelope(module, [public(self.show(module, item, account_id))])
        if module == "event" and search_by == "calendar":
            return self.event_calendar(params)

        found = [self.show(module, i, account_id) for i in self.items(module)]
        if search_by == "map":
            lat0, lat1 = sorted([number(params, "drawLat0"), number(params, "drawLat1")])
            lon0, lon1 = sorted([number(params, "drawLong0"), number(params, "drawLong1")])
            found = [i for i in found if "latitude" in i
                     and lat0 <= float(i["latitude"]) <= lat1 and lon0 <= float(i["longitude"]) <= lon1]
        elif search_by == "category" or number(params, "category_id", 0, int) > 0:
            tree = self.category_tree(module, number(params, "category_id", kind=int))
            found = [i for i in found if self.in_categories(i, tree)]
        elif search_by == "calendar_list" and module == "event":
            try:
                first = date(number(params, "year", kind=int), number(params, "month", kind=int),
                             number(params, "day", 1, int))
            except ValueError:
                raise ApiError("Invalid date.")
            last = (first.replace(day=28) + timedelta(days=4)).replace(day=1) - timedelta(days=1)
            found = [e for e in found if event_days(e, first, last)]
        elif search_by == "keyword" and not params.get("keyword", "").strip():
            raise ApiError("Missing parameter: keyword")
        if params.get("keyword", "").strip():
            words = params["keyword"].lower().split()
            found = [i for i in found if all(w in self.search_text(module, i) for w in words)]

        if params.get("orderBy") == "distance_score" and params.get("myLat") and params.get("myLong"):
            lat, lon = number(params, "myLat"), number(params, "myLong")
            found = [i for i in found if "latitude" in i]
            found.sort(key=lambda i: distance_km(lat, lon, float(i["latitude"]), float(i["longitude"])),
                       reverse=params.get("orderSequence") == "desc")
        else:
            found.sort(key=lambda i: default_order(module, i))
        shown, total, pages = page_of(found, params)
        return envelope(module, [public(i) for i in shown], total, pages)

    def search_text(self, module, item):
        names = [c["title"] for c in self.categories(module) if self.in_categories(item, {int(c["id"])})]
        parts = [str(item.get(k, "")) for k in TEXT_KEYS] + item.get("_keywords", []) + names
        return " ".join(parts).lower()

    def event_calendar(self, params):
        year = number(params, "year", kind=int)
        first, last = date(year, 1, 1), date(year, 12, 31)
        days = {}
        for e in self.items("event"):
            for d in event_days(e, first, last):
                days.setdefault(d.month, set()).add(d.day)
        calendar = {"year": year}
        for month in range(1, 13):
            calendar[MONTH_KEYS[month - 1]] = sorted(days.get(month, []))
        return envelope("event", calendar, 1, 1)

    def category_list(self, resource, params):
        module = resource[:-len("_category")]
        father = number(params, "father_id", 0, int)
        cats = [c for c in self.categories(module) if int(c["father_id"]) == father]
        cats.sort(key=lambda c: c["title"])
        return envelope(resource, [self.show_category(module, c) for c in cats], len(cats), 1)

    def review_list(self, params):
        item_id = number(params, "id", kind=int)
        kind = params.get("type", "listing")
        module = REVIEW_TYPES.get(kind)
        if module is None:
            raise ApiError("Unknown review type: %s" % kind)
        if self.item(module, item_id) is None:
            raise ApiError("No %s with id %s" % (kind, item_id))
        shown, total, pages = page_of(self.reviews_of(module, item_id), params)
        return envelope("review", [public(r) for r in shown], total, pages)

    def checkin_list(self, params):
        item_id = number(params, "id", kind=int)
        if self.item("listing", item_id) is None:
            raise ApiError("No listing with id %s" % item_id)
        shown, total, pages = page_of(self.checkins_of(item_id), params)
        return envelope("checkin", [public(c) for c in shown], total, pages)

    def adverts(self, params):
        """qtd banners, taking turns through the list so each call shows the next ones."""
        banners = self.data["banners"]
        qtd = min(number(params, "qtd", 1, int), len(banners))
        shown = [banners[(self.banner_turn + n) % len(banners)] for n in range(qtd)]
        self.banner_turn = (self.banner_turn + qtd) % max(1, len(banners))
        return envelope("advert", [dict(b) for b in shown], len(shown), 1)

    def contact_mail(self, params):
        module = params.get("module", "")
        # with no module, the mail is to the site's own contact, at the address given
        if module and module not in ("listing", "classified", "event", "deal"):
            raise ApiError("Unknown module: %s" % module)
        item = self.item(module, number(params, "id", kind=int)) if module else None
        if module and item is None:
            raise ApiError("No %s with id %s" % (module, params["id"]))
        for field in ("to", "name", "from", "subject", "body"):
            if not params.get(field, "").strip():
                raise ApiError("The %s field is empty." % field)
        if not EMAIL_RE.match(params["from"]):
            raise ApiError("The sender's e-mail address is not valid.")
        # mail goes only to the item's own address
        if item and params["to"].strip().lower() != str(self.show(module, item).get("email", "")).lower():
            raise ApiError("This %s takes no mail at %s." % (module, params["to"]))
        self.mails.append({"module": module, "id": item and item["id"], "to": params["to"], "name": params["name"],
                           "from": params["from"], "subject": params["subject"], "body": params["body"],
                           "sent": now()})
        return {"type": "ContactMail", "success": True, "total_results": 0, "total_pages": 0,
                "results_per_page": PAGE_SIZE, "results": []}

    # ------------------------------------------------------------------ iapp

    def iapp(self, path, params):
        with self.lock:
            if path == "/checkin/checkinadd.php":
                return self.add_checkin(params)
            if path == "/reviews/reviewadd.php":
                return self.add_review(params)
            if path == "/deal/deal.json.php":
                return self.redeem(params)
            if path == "/account/login.php":
                return self.login(params)
            if path == "/account/create.php":
                return self.create_account(params)
            if path == "/account/facebook.php":
                return self.facebook_login(params)
        raise ApiError("Not found: %s" % path, 404)

    def add_checkin(self, params):
        item_id = number(params, "item_id", kind=int)
        if self.item("listing", item_id) is None:
            raise ApiError("No listing with id %s" % item_id, 404)
        tip = params.get("quick_tip", "").strip()
        if not tip or len(tip) > 140:
            raise ApiError("The quick tip must have 1 to 140 characters.", 400)
        checkin = {"id": next_id(self.checkins), "_item_id": item_id,
                   "_account_id": params.get("account_id", ""),
                   "checkin_name": params.get("checkin_name", ""), "quick_tip": tip,
                   "member_image_url": "/images/member.png", "added": now()}
        self.checkins.append(checkin)
        return {"success": True, "id": checkin["id"]}

    def add_review(self, params):
        """The post names no type, so the item id is looked up among listings, articles and
        deals; the data file keeps their ids apart."""
        item_id = number(params, "item_id", kind=int)
        module = next((m for m in ("listing", "article", "deal") if self.item(m, item_id)), None)
        if module is None:
            raise ApiError("No item with id %s" % item_id, 404)
        if not self.reviews_on(module, self.item(module, item_id)):
            raise ApiError("This %s takes no reviews." % module, 403)
        for field in ("review_title", "review", "name", "email"):
            if not params.get(field, "").strip():
                raise ApiError("The %s field is empty." % field, 400)
        rate = number(params, "rating", 0)
        if not 1 <= rate <= 5:
            raise ApiError("The rating must be from 1 to 5.", 400)
        review = {"id": next_id(self.reviews), "_module": module, "_item_id": item_id,
                  "_account_id": params.get("account_id", ""), "_email": params["email"],
                  "_location": params.get("location", ""), "title": params["review_title"],
                  "comment": params["review"], "reviewer_name": params["name"],
                  "rating": int(round(rate)), "added": now()}
        self.reviews.append(review)
        return {"success": True, "id": review["id"]}

    def redeem(self, params):
        """result 1 with the code when redeemed (again the same code for the same account),
        0 with a message when refused."""
        deal = self.item("deal", number(params, "promotion_id", kind=int))
        if deal is None:
            raise ApiError("No deal with id %s" % params.get("promotion_id"), 404)
        account = self.account_by("username", params.get("user_name"))
        if account is None and params.get("facebook") == "yes":
            account = self.account_by("_facebook_id", params.get("user_name"))
        if account is None:
            return {"result": 0, "message": "Unknown account."}
        for r in self.redeems_of(deal["id"]):
            if r["account_id"] == account["id"]:
                return {"result": 1, "redeem_code": r["redeem_code"]}
        if self.deal_left(deal) <= 0:
            return {"result": 0, "message": "This deal has no more to redeem."}
        if parse_day(deal["expires_date"]) < today():
            return {"result": 0, "message": "This deal has expired."}
        used = set(r["redeem_code"] for r in self.redeems)
        code = new_code(used)
        self.redeems.append({"deal_id": deal["id"], "account_id": account["id"], "redeem_code": code,
                             "redeemed": now()})
        return {"result": 1, "redeem_code": code}

    def login(self, params):
        account = self.account_by("username", params.get("username", "").strip())
        if account is None or not account.get("_password") or account["_password"] != params.get("password"):
            return {"success": False, "message": "Wrong e-mail or password."}
        return {"success": True, "account": public(account)}

    def create_account(self, params):
        first, last = params.get("first_name", "").strip(), params.get("last_name", "").strip()
        email, password = params.get("email", "").strip(), params.get("password", "")
        if not first or not last:
            return {"success": False, "message": "First and last name are needed."}
        if not EMAIL_RE.match(email):
            return {"success": False, "message": "The e-mail address is not valid."}
        if not password:
            return {"success": False, "message": "A password is needed."}
        if self.account_by("email", email):
            return {"success": False, "message": "This e-mail is already in use."}
        account = self.new_account(first, last, email)
        account["_password"] = password
        return {"success": True, "account": public(account)}

    def facebook_login(self, params):
        """Finds the account linked to the Facebook user, else links the account with that
        e-mail, else creates one."""
        fb_id = params.get("facebook_id", "").strip()
        if not fb_id:
            return {"success": False, "message": "A Facebook user id is needed."}
        account = self.account_by("_facebook_id", fb_id)
        if account is None:
            email = params.get("email", "").strip()
            account = self.account_by("email", email) if email else None
            if account is None:
                first, last = params.get("first_name", "").strip(), params.get("last_name", "").strip()
                if not EMAIL_RE.match(email) or not first:
                    return {"success": False, "message": "The Facebook user has no name or e-mail."}
                account = self.new_account(first, last, email)
            account["_facebook_id"] = fb_id
        return {"success": True, "account": public(account)}

    def new_account(self, first, last, email):
        account = {"id": str(next_id(self.accounts)), "first_name": first, "last_name": last,
                   "name": (first + " " + last).strip(), "username": email, "email": email}
        self.accounts.append(account)
        return account


# ---------------------------------------------------------------------- helpers

def envelope(resource, results, total=None, pages=None):
    total = len(results) if total is None else total
    return {"type": resource, "success": True, "total_results": total,
            "total_pages": 1 if pages is None else pages, "results_per_page": PAGE_SIZE, "results": results}


def public(record):
    return {k: v for k, v in record.items() if not k.startswith("_")}


def next_id(records):
    return max([int(r["id"]) for r in records] + [0]) + 1


def new_code(used):
    while True:
        code = "".join(random.choice(string.ascii_uppercase + string.digits) for _ in range(8))
        if code not in used:
            return code


def event_days(event, first, last):
    """The days from first to last on which the event runs."""
    start = max(parse_day(event["start_date"]), first)
    end = min(parse_day(event.get("end_date") or event["start_date"]), last)
    return [start + timedelta(days=n) for n in range((end - start).days + 1)]


def default_order(module, item):
    if module == "event":
        return (item["start_date"], item["title"])
    if module == "article":
        return (-parse_day(item["publication_date"]).toordinal(), item["title"])
    return (int(item.get("level", 0)), item["title"])


def absolute(value, base):
    """Turns the data file's relative image paths ("/images/x.png") into URLs on this server."""
    if isinstance(value, dict):
        return {k: absolute(v, base) for k, v in value.items()}
    if isinstance(value, list):
        return [absolute(v, base) for v in value]
    if isinstance(value, str) and value.startswith("/images/"):
        return base + value
    return value


# ---------------------------------------------------------------------- http

class Handler(BaseHTTPRequestHandler):
    directory = None
    server_version = "DirectoryStub/1.0"

    def do_GET(self):
        url = urlsplit(self.path)
        self.handle_request(url.path, url.query)

    def do_POST(self):
        url = urlsplit(self.path)
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length).decode("utf-8", "replace")
        query = url.query + ("&" if url.query and body else "") + body
        self.handle_request(url.path, query)

    def handle_request(self, path, query):
        params = {k: v[-1] for k, v in parse_qs(query, keep_blank_values=True).items()}
        if path.startswith("/images/"):
            return self.send_image(os.path.basename(path))
        try:
            if path == API_PATH:
                answer = self.directory.api(params)
            elif path.startswith(IAPP_PATH + "/"):
                answer = self.directory.iapp(path[len(IAPP_PATH):], params)
            else:
                raise ApiError("Not found: %s" % path, 404)
            status = 200
        except ApiError as e:
            status = e.status
            answer = {"success": False, "message": str(e)}
            if path == API_PATH:
                answer["type"] = params.get("resource", "")
        except Exception as e:
            self.log_error("%s", traceback.format_exc())
            status, answer = 500, {"success": False, "message": "Server error: %s" % e}
        base = "http://" + (self.headers.get("Host") or "127.0.0.1:%d" % self.server.server_port)
        self.send_body(status, "application/json; charset=utf-8",
                       json.dumps(absolute(answer, base)).encode("utf-8"))

    def send_image(self, name):
        path = os.path.join(IMAGE_DIR, name)
        if not name.endswith(".png") or not os.path.isfile(path):
            return self.send_body(404, "text/plain", b"not found")
        with open(path, "rb") as f:
            self.send_body(200, "image/png", f.read())

    def send_body(self, status, content_type, body):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.log_date_time_string(), fmt % args))


def main():
    parser = argparse.ArgumentParser(description="Directory server replacement for the app.")
    parser.add_argument("--port", type=int, default=8080, help="port on 127.0.0.1; 0 picks a free one")
    parser.add_argument("--data", default=DATA_FILE, help="the directory data file")
    args = parser.parse_args()
    Handler.directory = Directory(args.data)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("PORT %d" % server.server_port)
    sys.stdout.flush()
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    server.server_close()


if __name__ == "__main__":
    main()
