// Replacement of the giftpay server for development and tests: my gift cards, loading a card, and buying one for a friend.
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import com.google.gson.JsonObject;

import static stubserver.GiftPayServer.Fail;
import static stubserver.GiftPayServer.arr;
import static stubserver.GiftPayServer.obj;
import static stubserver.GiftPayServer.ok;
import static stubserver.State.m;

final class Cards {
    static void routes(GiftPayServer s) {
        State st = s.st;
        s.route("cardDetails/getMyGiftCards", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (State.Card k : st.cards)
                if (c.user.userId.equals(k.owner) && (c.s("merchantId").isEmpty() || c.s("merchantId").equals(k.merchantId)))
                    rows.add(obj("cardId", k.cardId, "cardAmount", m(k.amount), "designUrlEng", k.design, "barCode", k.cardId,
                            "merchantId", k.merchantId, "merchantName", st.user(k.merchantId).name));
            return ok("", "Data", arr(rows));
        });
        s.route("cardDetails/getMyGiftCardsTransactions", c -> {
            State.Card k = st.card(c.s("cardId"));
            if (k == null || !c.user.userId.equals(k.owner)) throw new Fail("Card not found");
            List<JsonObject> rows = new ArrayList<>();
            for (State.Txn t : st.txns) if (k.cardId.equals(t.cardId)) rows.add(GiftPayServer.row(t, c.user.userId));
            return ok("", "Data", arr(rows));
        });
        s.route("cardDetails/loadACard", c -> {
            State.Card k = st.card(c.s("cardId").replace("-", ""));
            if (k == null) throw new Fail("Invalid card number");
            if (!k.pin.equals(c.s("cardPin"))) throw new Fail("Invalid card PIN");
            if (k.owner != null) throw new Fail("This card is already loaded");
            k.owner = c.user.userId;
            State.User mer = st.user(k.merchantId);
            st.txn("LOAD", mer.userId, mer.name, c.user.userId, c.user.name, k.amount, "").cardId = k.cardId;
            return ok("Card of SAR " + m(k.amount) + " loaded successfully", "cardId", k.cardId);
        });
        s.route("merchant/getAllMerchantsForBuyWallet", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (State.User u : st.users)
                if ("2".equals(u.type) && !u.themes.isEmpty())
                    rows.add(obj("merchantId", u.userId, "merchantNameEng", u.name, "merchantNameArb", u.nameArb, "merchantLogo", u.logo, "cardGroup", u.cardGroup));
            return ok("", "Data", arr(rows));
        });
        s.route("cardDetails/getAllCardTheme", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (State.Theme t : st.who(c.s("merchantId"), "2", "Merchant not found").themes)
                rows.add(obj("cardTheme", t.cardTheme, "cardThemeEng", t.cardThemeEng, "cardThemeArb", t.cardThemeArb));
            return ok("", "Data", arr(rows));
        });
        s.route("cardDetails/getMerchantsGiftCards", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (State.Design d : st.who(c.s("merchantId"), "2", "Merchant not found").designs)
                if (d.cardTheme.equals(c.s("cardTheme")))
                    rows.add(obj("DesignUrlEng", d.design, "DesignUrlArb", d.design, "cardType", d.cardType, "cardTheme", d.cardTheme, "cardCat", d.cardCat));
            return ok("", "Data", arr(rows));
        });
        s.route("cardCharge/getcardCharges", c -> {
            BigDecimal fee = st.cardCharges.get(c.s("cardType"));
            if (fee == null) throw new Fail("Unknown card type");
            return ok("", "Data", arr(List.of(obj("cardType", c.s("cardType"), "serviceFee", m(fee)))));
        });
        s.route("purchaseCard/saveCardCart", c -> {
            State.User mer = st.who(c.s("merchantId"), "2", "Merchant not found");
            State.CartItem it = new State.CartItem();
            for (State.Design d : mer.designs)
                if (d.cardTheme.equals(c.s("themeId")) && d.cardType.equals(c.s("cardType")) && d.cardCat.equals(c.s("cardCat"))) it.design = d.design;
            if (it.design == null) throw new Fail("Choose a card design");
            it.value = c.amount("cardValue");
            it.itemNumber = st.next("");
            it.owner = c.user.userId;
            it.merchantId = mer.userId;
            it.cardType = c.s("cardType");
            it.cardTheme = c.s("themeId");
            it.cardCat = c.s("cardCat");
            if (c.s("forMobile").equals("true"))
                try { it.image = Base64.getMimeDecoder().decode(c.s("imgString")); } catch (IllegalArgumentException e) { throw new Fail("Invalid image"); }
            st.cart.add(it);
            return ok("Added to cart", "itemNumber", it.itemNumber);
        });
        s.route("purchaseCard/getAllCartList", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (State.CartItem it : st.cart)
                if (it.owner.equals(c.user.userId)) {
                    State.User mer = st.user(it.merchantId);
                    String theme = mer.themes.stream().filter(t -> t.cardTheme.equals(it.cardTheme)).map(t -> t.cardThemeEng).findFirst().orElse("");
                    rows.add(obj("itemNumber", it.itemNumber, "giftCardName", mer.name + " " + theme, "paidTo", it.paidTo, "discount", m(it.discount),
                            "deliveryDate", it.deliveryDate, "giftValue", m(it.value), "serviceFee", m(fee(st, it)), "totalCharge", m(total(st, it)),
                            "productImage", it.design, "couponCode", it.coupon, "merchantId", it.merchantId));
                }
            return ok("", "Data", arr(rows));
        });
        s.route("consumer/getCoupon", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (State.Coupon k : st.coupons)
                if (k.merchantId.equals(c.s("merchantId")))
                    rows.add(obj("coupounCode", k.code, "discount", State.p(k.discount), "expiryDate", k.expiry, "discountLogoUrl", k.logo, "merchantId", k.merchantId));
            return ok("", "Data", arr(rows));
        });
        s.route("consumer/validateCoupon", c -> {
            State.Coupon k = coupon(st, c.s("merchantId"), c.s("couponCode"));
            BigDecimal a = c.amount("amount"), off = a.multiply(k.discount).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
            return ok("Coupon " + k.code + " gives " + State.p(k.discount) + "% off", "discount", State.p(k.discount),
                    "discountAmount", m(off), "amountAfterCoupon", m(a.subtract(off)));
        });
        s.route("purchaseCard/addDiscountMobile", c -> {
            State.CartItem it = item(st, c, c.s("itemNo"));
            State.Coupon k = coupon(st, it.merchantId, c.s("couponCode"));
            it.coupon = k.code;
            it.discount = it.value.multiply(k.discount).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
            return ok("Coupon applied", "itemNumber", it.itemNumber, "discount", m(it.discount), "amountAfterCoupon", m(it.value.subtract(it.discount)),
                    "totalCharge", m(total(st, it)));
        });
        s.route("cardDetails/createCardForFriend", c -> {
            State.CartItem it = item(st, c, c.s("cards"));
            State.checkPin(c.user, c.s("mPin"));
            State.User friend = st.who(c.s("friendNum"), "3", "Friend " + c.s("friendNum") + " is not registered");
            State.User mer = st.user(it.merchantId);
            BigDecimal total = total(st, it);
            st.debit(c.user, total);
            State.Card k = new State.Card();
            k.cardId = "4" + String.format("%015d", ThreadLocalRandom.current().nextLong(1_000_000_000_000_000L));
            k.pin = String.format("%04d", ThreadLocalRandom.current().nextInt(10000));
            k.amount = it.value;
            k.merchantId = it.merchantId;
            k.design = it.design;
            k.owner = friend.userId;
            st.cards.add(k);
            st.txn("CARD", c.user.userId, c.user.name, mer.userId, mer.name, total, "Gift card for " + friend.name);
            st.txn("GIFT", c.user.userId, c.user.name, friend.userId, friend.name, it.value, "Gift from " + c.user.name).cardId = k.cardId;
            it.paidTo = friend.name + " (" + friend.userId + ")";
            it.deliveryDate = LocalDate.now().toString();
            return ok("Gift card of SAR " + m(it.value) + " sent to " + friend.name, "cardId", k.cardId, "totalCharge", m(total), "wallet", m(c.user.wallet));
        });
    }

    private static State.CartItem item(State st, GiftPayServer.Call c, String no) {
        for (State.CartItem it : st.cart)
            if (it.itemNumber.equals(no) && it.owner.equals(c.user.userId)) {
                if (!it.paidTo.isEmpty()) throw new Fail("This cart item is already paid");
                return it;
            }
        throw new Fail("Cart item not found");
    }

    private static State.Coupon coupon(State st, String merchantId, String code) {
        for (State.Coupon k : st.coupons)
            if (k.merchantId.equals(merchantId) && k.code.equalsIgnoreCase(code)) {
                if (LocalDate.parse(k.expiry).isBefore(LocalDate.now())) throw new Fail("Coupon " + k.code + " has expired");
                return k;
            }
        throw new Fail("Invalid coupon code");
    }

    private static BigDecimal fee(State st, State.CartItem it) { return st.cardCharges.getOrDefault(it.cardType, BigDecimal.ZERO); }

    private static BigDecimal total(State st, State.CartItem it) { return it.value.add(fee(st, it)).subtract(it.discount); }
}
