// Replacement of the giftpay server for development and tests: sign-in, registration, mPIN, language, user lookups, contacts.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.UUID;

import static stubserver.GiftPayServer.Fail;
import static stubserver.GiftPayServer.obj;
import static stubserver.GiftPayServer.ok;

final class Users {
    static void routes(GiftPayServer s) {
        State st = s.st;
        s.route("user/loginMobile", c -> {
            State.User u = st.user(c.s("userId"));
            if (u == null || !u.password.equals(c.form.get("password"))) throw new Fail("Invalid user id or password");
            String token = UUID.randomUUID().toString();
            s.sessions.put(token, u.userId);
            u.firebaseId = c.s("firebaseId");
            return ok("Login successful", "Data", GiftPayServer.arr(List.of(obj("token", token, "userId", u.userId, "userName", u.name, "userType", u.type,
                    "virtualAccount", u.virtualAccount, "sadad", u.sadad, "langCode", u.lang, "isMpinSet", u.mpin == null || u.mpin.isEmpty() ? "N" : "Y",
                    "email", u.email))));
        });
        s.route("consumer/registerConsumer", c -> {
            String id = c.s("userId"), mail = c.s("emaild");
            if (!id.matches("5\\d{8}")) throw new Fail("Enter a valid mobile number: 9 digits starting with 5");
            if (c.s("password").isEmpty()) throw new Fail("Password is required");
            if (!mail.isEmpty() && !mail.matches("[^@\\s]+@[^@\\s]+")) throw new Fail("Enter a valid email");
            if (st.user(id) != null) throw new Fail("User id " + id + " is already registered");
            State.User u = new State.User();
            u.userId = id;
            u.password = c.form.get("password");
            u.email = mail;
            u.name = mail.isEmpty() ? id : mail.substring(0, mail.indexOf('@'));
            u.type = "3";
            u.virtualAccount = "SA44100000" + id;
            u.sadad = "700" + id;
            st.users.add(u);
            return ok("Registration successful, please login", "userId", id);
        });
        s.route("user/logoutMobile", c -> {
            s.sessions.remove(c.token);
            return ok("Logged out");
        });
        s.route("user/generateMpin", c -> {
            if (!c.s("mPin").matches("\\d{4}")) throw new Fail("mPIN must be 4 digits");
            c.user.mpin = c.s("mPin");
            return ok("mPIN created successfully");
        });
        s.route("consumer/isMpinValid", c -> {
            State.checkPin(c.user, c.s("mPin"));
            return ok("Valid mPIN");
        });
        s.route("user/selectLanguage", c -> {
            String l = c.s("language").toLowerCase();
            int code = l.equals("1") || l.startsWith("ar") ? 1 : l.equals("0") || l.startsWith("en") ? 0 : -1;
            if (code < 0) throw new Fail("Unknown language");
            c.user.lang = code;
            return ok("Language changed", "langCode", String.valueOf(code));
        });
        s.route("user/getUserName", c -> {
            State.User u = st.user(c.s("friendUserId"));
            if (u == null) throw new Fail("User not found");
            return ok("", "name", u.name, "mobile", u.userId, "group", u.type);
        });
        s.route("consumer/isMerchantExist", c -> {
            State.User u = st.who(c.s("merchantId"), "2", "Merchant not found");
            return ok("", "merchantName", u.name, "merchantNameArb", u.nameArb);
        });
        s.route("consumer/isUserrExist", c -> ok("", "name", st.who(c.s("userId"), "3", "User not found").name));
        s.route("consumer/contactCheck", c -> {
            JsonElement in = JsonParser.parseString(c.body);
            if (!in.isJsonArray()) throw new Fail("Expected a JSON array of contacts");
            JsonArray out = new JsonArray();
            for (JsonElement e : in.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                String name = o.has("name") ? o.get("name").getAsString() : "", phone = o.has("phone") ? o.get("phone").getAsString() : "";
                String d = phone.replaceAll("\\D", ""), id = d.length() >= 9 ? d.substring(d.length() - 9) : d;
                State.User u = st.user(id);
                boolean known = u != null && "3".equals(u.type) && u != c.user;
                out.add(obj("name", name, "phone", known ? id : phone, "K", known ? "Y" : "N"));
            }
            return out;
        });
    }
}
