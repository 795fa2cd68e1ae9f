// Replacement of the giftpay server for development and tests: merchant transactions, sweeps to the bank, terminals, invoices.
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.google.gson.JsonObject;

import static stubserver.GiftPayServer.Fail;
import static stubserver.GiftPayServer.arr;
import static stubserver.GiftPayServer.obj;
import static stubserver.GiftPayServer.ok;
import static stubserver.State.m;
import static stubserver.State.p;

final class Merchants {
    static void routes(GiftPayServer s) {
        State st = s.st;
        s.route("merchantTransaction/getTransactions", c -> GiftPayServer.page(rows(st, merchant(c), t -> true), c));
        s.route("merchantTransaction/getSweepTransactions", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (State.Sweep w : st.sweeps)
                if (w.merchantId.equals(merchant(c).userId))
                    rows.add(obj("sweepDate", w.date, "sweepAmount", p(w.amount), "trnDcr", w.desc, "noOfTransactions", String.valueOf(w.refs.size()),
                            "charges", m(w.charges), "offersDiscounts", "0", "transactionMode", w.mode));
            return GiftPayServer.page(rows, c);
        });
        s.route("merchantTransaction/getTransactionsWithDate", c -> {
            State.User u = merchant(c);
            String date = c.need("transDate", "Date");
            for (State.Sweep w : st.sweeps)
                if (w.merchantId.equals(u.userId) && w.date.equals(date)) return GiftPayServer.page(rows(st, u, t -> w.refs.contains(t.ref)), c);
            return GiftPayServer.page(rows(st, u, t -> t.date.startsWith(date.substring(0, Math.min(10, date.length())))), c);
        });
        s.route("merchantSweeping/getMerchantTransferDetails", c -> {
            State.User u = merchant(c);
            return ok("", "accountNumber", u.bankAccount, "bankName", u.bankName, "amount", m(u.wallet),
                    "ata", p(st.fees.ata), "sarie", p(st.fees.sarie), "vat", p(st.fees.vat));
        });
        s.route("merchantSweeping/sweepAmountToAccount", c -> {
            State.User u = merchant(c);
            String mode = c.s("transactionMode").toUpperCase();
            BigDecimal fee = mode.equals("ATA") ? st.fees.ata : mode.equals("SARIE") ? st.fees.sarie : null;
            if (fee == null) throw new Fail("Choose a transaction type (ATA or SARIE)");
            BigDecimal a = c.amount("amount"), charges = fee.add(a.multiply(st.fees.vat).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP));
            if (u.wallet.compareTo(a.add(charges)) < 0) throw new Fail("Insufficient funds: SAR " + m(a.add(charges)) + " needed with fees and VAT");
            u.wallet = u.wallet.subtract(a.add(charges));
            State.Sweep w = new State.Sweep();
            w.merchantId = u.userId;
            w.date = State.now();
            w.mode = mode;
            w.remark = c.s("remark");
            w.amount = a;
            w.charges = charges;
            w.desc = mode + " transfer to " + u.bankAccount + (w.remark.isEmpty() ? "" : " - " + w.remark);
            for (State.Txn t : st.txns)
                if (t.kind.equals("PAY") && u.userId.equals(t.to) && !t.swept) {
                    t.swept = true;
                    w.refs.add(t.ref);
                }
            st.sweeps.add(0, w);
            return ok("SAR " + m(a) + " transferred to account " + u.bankAccount, "amount", m(u.wallet));
        });
        s.route("myQRCode/merchantTerminalList", c -> {
            List<JsonObject> rows = new ArrayList<>();
            for (State.Terminal t : merchant(c).terminals)
                rows.add(obj("branch", t.branch, "merchantName", c.user.name, "qrCode", c.user.userId + "#" + t.terminalId + "##", "terminalId", t.terminalId));
            return arr(rows);
        });
        s.route("myQRCode/saveMerchantTerminal", c -> {
            State.User u = merchant(c);
            State.Terminal t = new State.Terminal();
            t.branch = c.need("branch", "Branch name");
            t.terminalId = String.format("T%04d", u.terminals.size() + 1);
            u.terminals.add(t);
            return ok("Terminal " + t.terminalId + " added for " + t.branch, "terminalId", t.terminalId);
        });
        s.route("merchantInvoice/add", c -> {
            State.User u = merchant(c), to = st.who(c.need("userId", "Consumer id"), "3", "Consumer not found");
            State.Pending r = new State.Pending();
            r.ref = c.need("invoiceNo", "Invoice number");
            r.desc = c.need("invoiceDescription", "Invoice description");
            r.amount = c.amount("amount");
            r.dueDate = c.need("dueDate", "Due date");
            r.image = c.files.get("image");
            if (r.image == null || r.image.length == 0) throw new Fail("Invoice image is required");
            if (st.pendingFor(to.userId, u.userId, r.ref) != null) throw new Fail("Invoice number " + r.ref + " is already pending");
            r.date = State.now();
            r.from = u.userId;
            r.to = to.userId;
            st.pending.add(r);
            return ok("Invoice " + r.ref + " sent to " + to.name, "referenceNo", r.ref);
        });
    }

    private static State.User merchant(GiftPayServer.Call c) {
        if (!"2".equals(c.user.type)) throw new Fail("Only merchants can do this");
        return c.user;
    }

    /** The merchant's received payments that keep accepts, newest first. */
    private static List<JsonObject> rows(State st, State.User u, Predicate<State.Txn> keep) {
        List<JsonObject> rows = new ArrayList<>();
        for (State.Txn t : st.txns)
            if (t.kind.equals("PAY") && u.userId.equals(t.to) && keep.test(t))
                rows.add(GiftPayServer.row(t, u.userId));
        return rows;
    }
}
