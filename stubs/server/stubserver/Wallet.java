// Replacement of the giftpay server for development and tests: wallet balance, history, recharge, payments, transfers, requests.
package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import com.google.gson.JsonObject;

import static stubserver.GiftPayServer.Fail;
import static stubserver.GiftPayServer.arr;
import static stubserver.GiftPayServer.obj;
import static stubserver.GiftPayServer.ok;
import static stubserver.State.m;

final class Wallet {
    static void routes(GiftPayServer s) {
        State st = s.st;
        s.route("consumer/getWalletAmount", c -> ok("", "wallet", m(c.user.wallet)));
        s.route("consumer/getConsumerTransactions", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (State.Txn t : st.txns)
                if (t.cardId == null && (c.user.userId.equals(t.from) || c.user.userId.equals(t.to))) rows.add(GiftPayServer.row(t, c.user.userId));
            return GiftPayServer.page(rows, c);
        });
        s.route("consumer/rechargeWallet", c -> {
            BigDecimal a = c.amount("amount");
            c.user.wallet = c.user.wallet.add(a);
            st.txn("RECHARGE", c.user.sadad, "SADAD", c.user.userId, c.user.name, a, "");
            return ok("Wallet recharged with SAR " + m(a), "amount", m(c.user.wallet));
        });
        s.route("consumer/payAMerchantFromWallet", c -> pay(st, c, true));
        s.route("consumer/transferWalletMoney", c -> pay(st, c, false));
        s.route("consumer/requestWalletMoney", c -> {
            State.User to = st.who(c.s("friendUserId"), "3", "User not found");
            if (to == c.user) throw new Fail("You cannot request money from yourself");
            State.Pending r = new State.Pending();
            r.ref = st.next("RQ");
            r.date = State.now();
            r.from = c.user.userId;
            r.to = to.userId;
            r.amount = c.amount("amount");
            r.desc = "Money request";
            r.friend = true;
            st.pending.add(r);
            return ok("Payment request of SAR " + m(r.amount) + " sent to " + to.name, "referenceNo", r.ref);
        });
        s.route("consumer/getAllPendingRequest", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (State.Pending r : st.pending)
                if (r.to.equals(c.user.userId)) {
                    JsonObject o = obj("date", r.date, "amount", r.amount, "download", r.image != null ? "Y" : "N",
                            "referenceNo", r.ref, "merchantId", r.from, "merchantName", st.user(r.from).name, "description", r.desc, "dueDate", r.dueDate);
                    if (r.friend) o.addProperty("friendFlag", "Y"); // a merchant's invoice has none: PaymentRequestAdapter pays those with case 45
                    rows.add(o);
                }
            return ok("", "data", arr(rows));
        });
        s.route("consumer/downloadInvoice", c -> {
            State.Pending r = st.pendingFor(c.user.userId, c.s("merchantId"), c.s("referenceNo"));
            return r == null || r.image == null ? "" : obj("image", Base64.getEncoder().encodeToString(r.image));
        });
        s.route("consumer/rejectPosRequest", c -> {
            State.Pending r = st.pendingFor(c.user.userId, c.s("merchantId"), c.s("referenceNo"));
            if (r == null) throw new Fail("Request not found");
            st.pending.remove(r);
            return ok("Request rejected");
        });
    }

    /** Cases 10/45/51 (merchant) and 21/43/50 (consumer); posReq "Y" pays the pending request transactionRefNo from merchantId. */
    private static Object pay(State st, GiftPayServer.Call c, boolean merchant) {
        State.User me = c.user, to = st.who(c.s("merchantId"), merchant ? "2" : "3", merchant ? "Merchant not found" : "User not found");
        if (to == me) throw new Fail(merchant ? "You cannot pay yourself" : "You cannot transfer money to yourself");
        String ref = c.s("transactionRefNo"), term = merchant ? c.s("terminalId") : "";
        State.Pending req = null;
        if (c.s("posReq").equalsIgnoreCase("Y")) {
            req = st.pendingFor(me.userId, to.userId, ref);
            if (req == null) throw new Fail("Request not found");
        }
        BigDecimal a = req != null ? req.amount : c.amount("amount");
        if (!term.isEmpty() && to.terminals.stream().noneMatch(t -> t.terminalId.equals(term))) throw new Fail("Unknown terminal " + term);
        st.debit(me, a);
        to.wallet = to.wallet.add(a);
        State.Txn t = st.txn(merchant ? "PAY" : "TRANSFER", me.userId, me.name, to.userId, to.name, a, c.s("description").isEmpty() && req != null ? req.desc : c.s("description"));
        t.terminalId = term;
        t.posRef = ref;
        if (req != null) st.pending.remove(req);
        return ok(merchant ? "Paid SAR " + m(a) + " to " + to.name : "SAR " + m(a) + " transferred to " + to.name, "transRef", t.ref, "wallet", m(me.wallet));
    }
}
