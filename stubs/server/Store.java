// Stand-in for the app's server (stubs/): the data and the rules behind each request, loaded from
// stubs/seed.json and kept in memory. Times follow Asia/Yangon, as the app's do.
package server;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static server.Json.obj;

public class Store {

    /** An answer other than 200: the app's MyHttp hands it to onError. */
    public static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final ZoneId YANGON = ZoneId.of("Asia/Yangon");
    static final DateTimeFormatter CREATED_AT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'").withZone(ZoneOffset.UTC);
    static final int PAGE_SIZE = 10;

    final List<Map<String, Object>> users, avatars, lotteryTypes, clocks, banks, contacts, notices, ads;
    final List<Map<String, Object>> results2d, results3d, vouchers, histories;
    final List<Map<String, Object>> topUps = new ArrayList<>(), withdraws = new ArrayList<>();
    final Map<String, Object> latestVersion;
    final Map<String, Map<String, Object>> tokens = new HashMap<>();
    int nextId = 1;

    @SuppressWarnings("unchecked")
    public Store(String seed) {
        Map<String, Object> data = (Map<String, Object>) Json.parse(seed);
        users = list(data, "users");
        avatars = list(data, "avatars");
        lotteryTypes = list(data, "lottery_types");
        clocks = list(data, "clocks");
        banks = list(data, "banks");
        contacts = list(data, "contacts");
        notices = list(data, "notices");
        ads = list(data, "ads");
        results2d = list(data, "results_2d");
        results3d = list(data, "results_3d");
        vouchers = list(data, "vouchers");
        histories = list(data, "wallet_histories");
        latestVersion = (Map<String, Object>) data.get("latest_version");
        for (Map<String, Object> voucher : vouchers) {
            voucher.put("id", nextId++);
            voucher.put("draw_date", drawDate(num(voucher, "lottery_type_id"), Instant.parse(str(voucher, "created_at"))));
        }
        for (Map<String, Object> history : histories) history.put("id", nextId++);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> data, String key) {
        return (List<Map<String, Object>>) data.get(key);
    }

    static String str(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? null : String.valueOf(value);
    }

    static int num(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value).trim());
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, Object value) {
        for (Map<String, Object> item : list) {
            if (String.valueOf(value).equals(str(item, key))) return item;
        }
        return null;
    }

    private static int amount(Map<String, String> form, String key) {
        try {
            return Integer.parseInt(form.getOrDefault(key, "").trim());
        } catch (NumberFormatException e) {
            throw new Refusal(422, "The " + key + " must be a number.");
        }
    }

    // ---- accounts ----

    public synchronized Map<String, Object> login(Map<String, String> form) {
        Map<String, Object> user = find(users, "phone", form.getOrDefault("phone", ""));
        if (user == null || !str(user, "password").equals(form.get("password"))) {
            return obj("status", "fail", "error", "The phone number or password is incorrect.");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return obj("status", "success", "token", token, "user", userJson(user));
    }

    /** The user whose token the Authorization header carries; refused otherwise. */
    public synchronized Map<String, Object> user(String authorization) {
        String token = authorization == null ? "" : authorization.replaceFirst("^Bearer ", "");
        Map<String, Object> user = tokens.get(token);
        if (user == null) throw new Refusal(401, "Unauthenticated.");
        return user;
    }

    Map<String, Object> userJson(Map<String, Object> user) {
        return obj("id", user.get("id"), "name", user.get("name"), "phone", user.get("phone"),
                "avatar_url", str(find(avatars, "id", user.get("avatar_id")), "url"),
                "balance", user.get("balance"), "recovery_hint", user.get("recovery_hint"),
                "disable", user.get("disable"));
    }

    public synchronized Map<String, Object> checkAuth(Map<String, Object> user) {
        return obj("status", "success", "user", userJson(user));
    }

    public synchronized Map<String, Object> notice(Map<String, Object> user) {
        List<Object> types = new ArrayList<>();
        for (Map<String, Object> type : lotteryTypes) {
            types.add(obj("id", type.get("id"), "type", type.get("type"), "coefficient", type.get("coefficient"), "open", type.get("open")));
        }
        return obj("user", obj("balance", user.get("balance")), "lottery_types", types, "notices", notices, "ads", ads,
                "mobile_version", obj("url", latestVersion.get("url"), "version_code", latestVersion.get("version_code")));
    }

    public synchronized Map<String, Object> updateProfile(Map<String, Object> user, Map<String, String> form) {
        String name = form.getOrDefault("name", "").trim();
        if (name.isEmpty()) return obj("status", "fail", "error", "The name is required.");
        String avatar = form.getOrDefault("avatar_id", "");
        if (!avatar.isEmpty()) {
            if (find(avatars, "id", avatar) == null) return obj("status", "fail", "error", "No such avatar.");
            user.put("avatar_id", Integer.parseInt(avatar));
        }
        user.put("name", name);
        return obj("status", "success", "user", userJson(user));
    }

    public synchronized Map<String, Object> updateRecoveryHint(Map<String, Object> user, Map<String, String> form) {
        String hint = form.getOrDefault("recovery_hint", "").trim();
        if (hint.isEmpty()) throw new Refusal(422, "The recovery hint is required.");
        user.put("recovery_hint", hint);
        return obj("status", "success");
    }

    public synchronized Map<String, Object> resetPassword(Map<String, Object> user, Map<String, String> form) {
        if (!str(user, "password").equals(form.get("current_password"))) {
            return obj("status", "fail", "error", "The current password is incorrect.");
        }
        String password = form.getOrDefault("new_password", "");
        if (password.isEmpty()) return obj("status", "fail", "error", "The new password is required.");
        user.put("password", password);
        return obj("status", "success");
    }

    public synchronized Map<String, Object> deleteAccount(Map<String, Object> user, Map<String, String> form) {
        if (!str(user, "password").equals(form.get("password"))) {
            return obj("status", "fail", "error", "The password is incorrect.");
        }
        users.remove(user);
        tokens.values().removeIf(u -> u == user);
        return obj("status", "success");
    }

    // ---- lottery data ----

    /** "12:01" or "16:30": the clock's 12-hour time with its morning flag, as 24-hour time. */
    static String drawTime(Map<String, Object> clock) {
        int hour = num(clock, "hour") % 12 + (num(clock, "morning") == 1 ? 0 : 12);
        if (hour == 12 && num(clock, "morning") == 1) hour = 0;
        return String.format(Locale.US, "%02d:%02d", hour, num(clock, "minute"));
    }

    /** 2D plays for the Yangon day of purchase; 3D for the 16th, or after it the 1st of next month. */
    static String drawDate(int lotteryType, Instant when) {
        LocalDate day = when.atZone(YANGON).toLocalDate();
        if (lotteryType != 3) return day.toString();
        return (day.getDayOfMonth() <= 16 ? day.withDayOfMonth(16) : day.plusMonths(1).withDayOfMonth(1)).toString();
    }

    public synchronized List<Object> clocks(int lotteryType) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> clock : clocks) {
            if (num(clock, "lottery_type_id") != lotteryType) continue;
            out.add(obj("id", clock.get("id"), "second", clock.get("second"), "minute", clock.get("minute"),
                    "hour", clock.get("hour"), "close_before", clock.get("close_before"), "morning", clock.get("morning")));
        }
        return out;
    }

    private List<Object> draws(int lotteryType) {
        List<Object> times = new ArrayList<>();
        for (Map<String, Object> clock : clocks) {
            if (num(clock, "lottery_type_id") == lotteryType) times.add(drawTime(clock));
        }
        times.sort(null);
        return times;
    }

    /** Stores the result of a draw, as the server's operators do; a null number takes it back. */
    public synchronized void record2D(String date, String drawTime, String number) {
        results2d.removeIf(r -> date.equals(r.get("date")) && drawTime.equals(r.get("draw_time")));
        if (number != null) results2d.add(obj("date", date, "draw_time", drawTime, "number", number));
    }

    public synchronized void record3D(String date, String number) {
        results3d.removeIf(r -> date.equals(r.get("date")));
        if (number != null) results3d.add(obj("date", date, "number", number));
    }

    /** Opens or closes a lottery type, as the server's operators do; tests close one to see it refused. */
    public synchronized void open(int lotteryType, boolean open) {
        lotteryType(lotteryType).put("open", open ? 1 : 0);
    }

    private Map<String, Object> result2D(String date, String drawTime) {
        for (Map<String, Object> result : results2d) {
            if (date.equals(result.get("date")) && drawTime.equals(result.get("draw_time"))) return result;
        }
        return null;
    }

    /** Today's 2D draws so far: the latest is the live number, as the SET reading that made it. */
    public synchronized Map<String, Object> live2D() {
        String today = LocalDate.now(YANGON).toString();
        List<Map<String, Object>> todays = new ArrayList<>();
        for (Map<String, Object> result : results2d) {
            if (today.equals(result.get("date"))) todays.add(result);
        }
        todays.sort((a, b) -> str(a, "draw_time").compareTo(str(b, "draw_time")));
        Map<String, Object> out = obj();
        if (todays.isEmpty()) return out;
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> draw : todays) {
            result.add(obj("open_time", draw.get("draw_time") + ":00", "twod", draw.get("number"), "date", today));
        }
        Map<String, Object> latest = todays.get(todays.size() - 1);
        String number = str(latest, "number");
        int seed = Math.abs((today + latest.get("draw_time")).hashCode());
        // The 2D number is the last digit of the SET index and the last whole digit of the value.
        String set = String.format(Locale.US, "1,%03d.%d%c", 300 + seed % 300, seed % 10, number.charAt(0));
        String value = String.format(Locale.US, "%,d.%02d", (2000 + seed % 5000) * 10 + number.charAt(1) - '0', seed % 100);
        out.put("live", obj("set", set, "value", value, "twod", number, "date", today));
        out.put("result", result);
        return out;
    }

    public synchronized Map<String, Object> live3D() {
        LocalDate today = LocalDate.now(YANGON);
        String latest = "---", latestDate = "";
        for (Map<String, Object> result : results3d) {
            String date = str(result, "date");
            if (date.compareTo(today.toString()) <= 0 && date.compareTo(latestDate) > 0) {
                latestDate = date;
                latest = str(result, "number");
            }
        }
        Map<String, Object> history = obj();
        Map<String, Object> first = find(results3d, "date", today.withDayOfMonth(1).toString());
        Map<String, Object> second = find(results3d, "date", today.withDayOfMonth(16).toString());
        if (first != null) history.put("first", obj("number", first.get("number")));
        if (second != null) history.put("second", obj("number", second.get("number")));
        return obj("number", latest, "history", history);
    }

    public synchronized Map<String, Object> records2D(int year, int month, boolean includeDraws) {
        String prefix = String.format(Locale.US, "%04d-%02d-", year, month);
        List<Object> records = new ArrayList<>();
        for (Map<String, Object> result : results2d) {
            if (str(result, "date").startsWith(prefix)) records.add(result);
        }
        Map<String, Object> out = obj("records", records);
        if (includeDraws) out.put("draws", draws(2));
        return out;
    }

    /** Every weekday of the month in date order, with the results stored for it. */
    public synchronized Map<String, Object> calendar2D(int year, int month) {
        List<Object> days = new ArrayList<>();
        List<Object> draws = draws(2);
        for (LocalDate day = LocalDate.of(year, month, 1); day.getMonthValue() == month; day = day.plusDays(1)) {
            if (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) continue;
            Map<String, Object> results = obj();
            for (Object time : draws) {
                Map<String, Object> result = result2D(day.toString(), (String) time);
                if (result != null) results.put((String) time, obj("number", result.get("number")));
            }
            days.add(obj("date", day.toString(), "day", day.getDayOfMonth(),
                    "d", day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US), "results", results));
        }
        return obj("days", days, "draws", draws);
    }

    public synchronized List<Object> records3D(int year) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> result : results3d) {
            if (str(result, "date").startsWith(year + "-")) found.add(result);
        }
        found.sort((a, b) -> str(a, "date").compareTo(str(b, "date")));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> result : found) {
            out.add(obj("number", result.get("number"), "month", Integer.parseInt(str(result, "date").substring(5, 7))));
        }
        return out;
    }

    // ---- numbers and vouchers ----

    private Map<String, Object> lotteryType(int id) {
        Map<String, Object> type = find(lotteryTypes, "id", id);
        if (type == null) throw new Refusal(404, "No such lottery type.");
        return type;
    }

    /** What is already bought of each number for the draw that a purchase now would play in. */
    private Map<String, Integer> demand(int lotteryType, int clockId) {
        String draw = drawDate(lotteryType, Instant.now());
        Map<String, Integer> sold = new HashMap<>();
        for (Map<String, Object> voucher : vouchers) {
            if (num(voucher, "lottery_type_id") == lotteryType && num(voucher, "clock_id") == clockId
                    && draw.equals(voucher.get("draw_date"))) {
                sold.merge(str(voucher, "number"), num(voucher, "amount"), Integer::sum);
            }
        }
        return sold;
    }

    @SuppressWarnings("unchecked")
    private boolean disabled(Map<String, Object> type, String number) {
        return ((List<Object>) type.get("disabled")).contains(number);
    }

    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> numbers(int lotteryType, int clockId) {
        Map<String, Object> type = lotteryType(lotteryType);
        int digits = lotteryType == 3 ? 3 : 2;
        int count = lotteryType == 3 ? 1000 : 100;
        Map<String, Integer> demand = demand(lotteryType, clockId);
        List<Object> numbers = new ArrayList<>();
        for (int n = 0; n < count; n++) {
            String number = String.format(Locale.US, "%0" + digits + "d", n);
            numbers.add(obj("id", n + 1, "clock_id", clockId, "number", number, "sell", type.get("sell"),
                    "demand", demand.getOrDefault(number, 0), "disable", disabled(type, number) ? 1 : 0));
        }
        List<Object> hot = new ArrayList<>();
        for (Object number : (List<Object>) type.get("hot_numbers")) hot.add(obj("number", number));
        return obj("numbers", numbers, "hot_numbers", hot);
    }

    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> storeVouchers(Map<String, Object> user, Map<String, String> form) {
        int lotteryType = amount(form, "lottery_type_id");
        int clockId = amount(form, "clock_id");
        Map<String, Object> type = lotteryType(lotteryType);
        if (num(type, "open") != 1) return obj("status", "fail", "error", "This lottery is closed.");
        Map<String, Object> clock = find(clocks, "id", clockId);
        if (clock == null || num(clock, "lottery_type_id") != lotteryType) return obj("status", "fail", "error", "No such draw time.");
        List<Object> items;
        try {
            items = (List<Object>) Json.parse(form.getOrDefault("numberJSON", ""));
        } catch (RuntimeException e) {
            return obj("status", "fail", "error", "The numbers could not be read.");
        }
        if (items.isEmpty()) return obj("status", "fail", "error", "No number was chosen.");
        Map<String, Integer> demand = demand(lotteryType, clockId);
        List<Object> errors = new ArrayList<>();
        int total = 0;
        for (Object item : items) {
            Map<String, Object> pick = (Map<String, Object>) item;
            String number = str(pick, "number");
            int amount = num(pick, "amount");
            int left = disabled(type, number) ? 0 : Math.max(0, num(type, "sell") - demand.getOrDefault(number, 0));
            if (amount > left) {
                errors.add(obj("id", pick.get("id"), "number", number, "amount", amount, "allowed_amount", left));
            }
            total += amount;
        }
        if (!errors.isEmpty()) return obj("status", "fail", "error_numbers", errors);
        if (total > num(user, "balance")) return obj("status", "fail", "error", "Insufficient balance.");
        Instant now = Instant.now();
        for (Object item : items) {
            Map<String, Object> pick = (Map<String, Object>) item;
            vouchers.add(obj("id", nextId++, "user_id", user.get("id"), "lottery_type_id", lotteryType, "clock_id", clockId,
                    "number", str(pick, "number"), "amount", num(pick, "amount"), "created_at", CREATED_AT.format(now),
                    "draw_date", drawDate(lotteryType, now)));
        }
        user.put("balance", num(user, "balance") - total);
        histories.add(obj("id", nextId++, "user_id", user.get("id"), "title", "MM " + type.get("type"),
                "amount", String.valueOf(total), "income", 0, "created_at", CREATED_AT.format(now)));
        return obj("status", "success");
    }

    /** The stored result of the voucher's draw, or null while it is still to come. */
    private String result(Map<String, Object> voucher) {
        Map<String, Object> found;
        if (num(voucher, "lottery_type_id") == 3) {
            found = find(results3d, "date", voucher.get("draw_date"));
        } else {
            found = result2D(str(voucher, "draw_date"), drawTime(find(clocks, "id", voucher.get("clock_id"))));
        }
        return found == null ? null : str(found, "number");
    }

    /** status 1 all, 2 waiting, 3 won, 4 lost; newest first, a page at a time. */
    public synchronized Map<String, Object> vouchers(Map<String, Object> user, int lotteryType, int status, int page, String pageUrl) {
        List<Object> matching = new ArrayList<>();
        for (int i = vouchers.size() - 1; i >= 0; i--) {
            Map<String, Object> voucher = vouchers.get(i);
            if (num(voucher, "user_id") != num(user, "id") || num(voucher, "lottery_type_id") != lotteryType) continue;
            String result = result(voucher);
            boolean win = result != null && result.equals(voucher.get("number"));
            if ((status == 2 && result != null) || (status == 3 && !win) || (status == 4 && (result == null || win))) continue;
            Map<String, Object> clock = find(clocks, "id", voucher.get("clock_id"));
            matching.add(obj("id", voucher.get("id"), "created_at", voucher.get("created_at"), "number", voucher.get("number"),
                    "amount", voucher.get("amount"), "win", win ? 1 : 0, "bonus_win", 0, "verified", result != null ? 1 : 0,
                    "clock", obj("id", clock.get("id"), "minute", clock.get("minute"), "hour", clock.get("hour"), "morning", clock.get("morning"))));
        }
        return page(matching, page, pageUrl);
    }

    private static Map<String, Object> page(List<Object> all, int page, String pageUrl) {
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        int to = Math.min(all.size(), from + PAGE_SIZE);
        return obj("current_page", page, "data", new ArrayList<>(all.subList(from, to)),
                "next_page_url", to < all.size() ? pageUrl + "?page=" + (page + 1) : null);
    }

    // ---- wallet ----

    public synchronized List<Object> bankings() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> bank : banks) out.add(obj("id", bank.get("id"), "bank", bank.get("bank"), "icon_url", bank.get("icon_url")));
        return out;
    }

    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> paymentMethod(int bankId) {
        Map<String, Object> bank = find(banks, "id", bankId);
        if (bank == null) throw new Refusal(404, "No such bank.");
        return (Map<String, Object>) bank.get("payment_method");
    }

    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> topUp(Map<String, Object> user, Map<String, String> form) {
        boolean known = false;
        for (Map<String, Object> bank : banks) {
            known |= String.valueOf(((Map<String, Object>) bank.get("payment_method")).get("id")).equals(form.get("payment_method_id"));
        }
        if (!known) throw new Refusal(422, "No such payment method.");
        int amount = amount(form, "amount");
        if (amount <= 0) throw new Refusal(422, "The amount must be more than 0.");
        topUps.add(obj("id", nextId++, "user_id", user.get("id"), "amount", String.valueOf(amount),
                "bank_transaction_id", form.get("bank_transaction_id"), "created_at", CREATED_AT.format(Instant.now())));
        return obj("status", "success");
    }

    public synchronized Map<String, Object> withdraw(Map<String, Object> user, Map<String, String> form) {
        if (find(banks, "id", form.get("banking_id")) == null) throw new Refusal(422, "No such bank.");
        int amount = amount(form, "amount");
        if (amount <= 0) throw new Refusal(422, "The amount must be more than 0.");
        if (amount > num(user, "balance")) throw new Refusal(422, "Insufficient balance.");
        withdraws.add(obj("id", nextId++, "user_id", user.get("id"), "amount", String.valueOf(amount), "method", form.get("method"),
                "account_name", form.get("account_name"), "created_at", CREATED_AT.format(Instant.now())));
        return obj("status", "success");
    }

    /** The wallet history, newest first, with the pending top-ups and withdrawals on every page. */
    public synchronized Map<String, Object> walletHistories(Map<String, Object> user, int page, String pageUrl) {
        List<Object> entries = new ArrayList<>();
        for (int i = histories.size() - 1; i >= 0; i--) {
            Map<String, Object> history = histories.get(i);
            if (num(history, "user_id") != num(user, "id")) continue;
            entries.add(obj("id", history.get("id"), "created_at", history.get("created_at"), "title", history.get("title"),
                    "amount", history.get("amount"), "income", history.get("income")));
        }
        return obj("wallet_histories", page(entries, page, pageUrl),
                "unverified_transactions", pending(topUps, user),
                "unverified_withdraws", pending(withdraws, user));
    }

    private static List<Object> pending(List<Map<String, Object>> requests, Map<String, Object> user) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> request : requests) {
            if (num(request, "user_id") == num(user, "id")) {
                out.add(obj("id", request.get("id"), "amount", request.get("amount"), "created_at", request.get("created_at")));
            }
        }
        return out;
    }

    public synchronized List<Map<String, Object>> avatars() {
        return avatars;
    }

    public synchronized List<Map<String, Object>> contacts() {
        return contacts;
    }

    public synchronized Map<String, Object> latestVersion() {
        return latestVersion;
    }
}
