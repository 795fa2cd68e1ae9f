// Replacement of the giftpay server for development and tests: the in-memory state, loaded from seed.json by Gson.
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class State {
    static class User {
        String userId, password, name, nameArb, type, mpin, email, virtualAccount, sadad, firebaseId, logo, cardGroup, bankName, bankAccount;
        int lang;
        BigDecimal wallet = BigDecimal.ZERO;
        List<Terminal> terminals = new ArrayList<>();
        List<Theme> themes = new ArrayList<>();
        List<Design> designs = new ArrayList<>();
    }
    static class Terminal { String terminalId, branch; }
    static class Theme { String cardTheme, cardThemeEng, cardThemeArb; }
    static class Design { String design, cardType, cardTheme, cardCat; }
    static class Card { String cardId, pin, merchantId, design, owner; BigDecimal amount; }
    static class Coupon { String code, merchantId, expiry, logo; BigDecimal discount; }
    static class Fees { BigDecimal ata, sarie, vat; }
    static class Txn { String ref, date, kind, from, to, fromName, toName, desc = "", cardId, terminalId = "", posRef = ""; BigDecimal amount; boolean swept; }
    static class Pending { String ref, date, from, to, desc = "", dueDate = ""; BigDecimal amount; boolean friend; byte[] image; }
    static class Sweep { String merchantId, date, mode, remark, desc; BigDecimal amount, charges; List<String> refs = new ArrayList<>(); }
    static class CartItem { String itemNumber, owner, merchantId, cardType, cardTheme, cardCat, design, coupon = "", paidTo = "", deliveryDate = ""; BigDecimal value, discount = BigDecimal.ZERO; byte[] image; }

    List<User> users = new ArrayList<>();
    List<Card> cards = new ArrayList<>();
    List<Coupon> coupons = new ArrayList<>();
    Map<String, BigDecimal> cardCharges = new HashMap<>();
    Fees fees = new Fees();
    List<Txn> txns = new ArrayList<>();
    List<Pending> pending = new ArrayList<>();
    List<Sweep> sweeps = new ArrayList<>();
    List<CartItem> cart = new ArrayList<>();
    int seq = 1000;

    String next(String prefix) { return prefix + (++seq); }

    static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }

    static String m(BigDecimal a) { return a.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    static String p(BigDecimal a) { return a.signum() == 0 ? "0" : a.stripTrailingZeros().toPlainString(); }

    User user(String id) {
        for (User u : users) if (u.userId.equals(id)) return u;
        return null;
    }

    /** The user of that type ("2" merchant, "3" consumer), or a failure with msg. */
    User who(String id, String type, String msg) {
        User u = user(id);
        if (u == null || !type.equals(u.type)) throw new GiftPayServer.Fail(msg);
        return u;
    }

    Card card(String id) {
        for (Card c : cards) if (c.cardId.equals(id)) return c;
        return null;
    }

    static void checkPin(User u, String pin) {
        if (u.mpin == null || u.mpin.isEmpty()) throw new GiftPayServer.Fail("mPIN is not set for this account");
        if (!u.mpin.equals(pin)) throw new GiftPayServer.Fail("Invalid mPIN");
    }

    void debit(User u, BigDecimal a) {
        if (u.wallet.compareTo(a) < 0) throw new GiftPayServer.Fail("Insufficient balance");
        u.wallet = u.wallet.subtract(a);
    }

    Txn txn(String kind, String from, String fromName, String to, String toName, BigDecimal amount, String desc) {
        Txn t = new Txn();
        t.ref = next("TXN");
        t.date = now();
        t.kind = kind;
        t.from = from;
        t.fromName = fromName;
        t.to = to;
        t.toName = toName;
        t.amount = amount;
        t.desc = desc == null ? "" : desc;
        txns.add(0, t);
        return t;
    }

    Pending pendingFor(String to, String from, String ref) {
        for (Pending r : pending) if (r.to.equals(to) && r.from.equals(from) && r.ref.equals(ref)) return r;
        return null;
    }

    List<String> images() {
        List<String> n = new ArrayList<>();
        for (User u : users) {
            n.add(u.logo);
            for (Design d : u.designs) n.add(d.design);
        }
        for (Coupon c : coupons) n.add(c.logo);
        for (Card c : cards) n.add(c.design);
        return n;
    }
}
