/*
 * Stand-in for the Baidu payment server (not reachable here): the account balances (Baidu beans,
 * 91 beans, Kubi, vouchers, kudian), the Baidu-bean pay password, payments from those balances, the cash
 * orders of voucher/kudian payments and the order-status queries of the result polling and the game.
 * Balances start at 0 and an order made without a balance stays submitted (unpaid): only a test's own
 * call credits a balance (creditBeans, creditBalance, addVoucher, addKudian) or marks an order paid (markPaid).
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class PayActs {
    public static final int ACT_BALANCE = 301;
    public static final int ACT_BALANCE_CLOUD = 401;
    public static final int ACT_ORDER_STATUS = 304;
    public static final int ACT_CP_ORDER_STATUS = 305;
    public static final int ACT_SET_PASSWORD = 306;
    public static final int ACT_VERIFY_PASSWORD = 307;
    public static final int ACT_VERIFY_91_PASSWORD = 368;
    public static final int ACT_BEAN_PAY = 350;
    public static final int ACT_BEAN_MERGE_PAY = 376;
    public static final int ACT_91_BEAN_PAY = 365;
    public static final int ACT_KUBI_PAY = 366;
    public static final int ACT_CASH_ORDER_SERIAL = 369;
    public static final int CODE_WRONG_PASSWORD = 307101;
    public static final int CODE_NOT_ENOUGH = 350101;
    public static final int CODE_NO_ORDER = 304101;
    /** Balance types as the SDK sends them: 0 Baidu beans, 1 Kubi, 2 91 beans. */
    public static final int BEANS = 0, KUBI = 1, BEANS_91 = 2;

    /** An order: {@code status} 0 submitted (unpaid), 1 paid, 2 failed. */
    public static class Order {
        public final String serial;
        public final String uid;
        public final String cpOrderSerial;
        public final long amountCent;
        public final int act;
        public volatile int status;
        /** The ActionInfo of a voucher/kudian order (act 369): the voucher or kudian it uses. */
        public volatile String actionInfo;

        Order(String serial, String uid, String cpOrderSerial, long amountCent, int act) {
            this.serial = serial;
            this.uid = uid;
            this.cpOrderSerial = cpOrderSerial;
            this.amountCent = amountCent;
            this.act = act;
        }
    }

    private final PlatformServer server;
    private final AtomicLong serials = new AtomicLong(System.currentTimeMillis() % 100000000L * 100);
    /** Orders by cash-order serial, the channel orders of ChannelPayActs among them. */
    public final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
    private final Map<String, long[]> balances = new ConcurrentHashMap<String, long[]>();
    private final Map<String, List<Long>> vouchers = new ConcurrentHashMap<String, List<Long>>();
    private final Map<String, List<Long>> kudian = new ConcurrentHashMap<String, List<Long>>();
    /** Pay passwords by uid (absent: not set yet). */
    public final Map<String, String> payPasswords = new ConcurrentHashMap<String, String>();

    PayActs(PlatformServer server) {
        this.server = server;
        Act balance = new Act() {
            @Override
            public JSONObject answer(Request request, JSONObject body) throws Exception {
                return balance(uid(body), body.optInt("BalanceType", BEANS));
            }
        };
        server.register(ACT_BALANCE, balance);
        server.register(ACT_BALANCE_CLOUD, balance);
        server.register(ACT_SET_PASSWORD, new Act() {
            @Override
            public JSONObject answer(Request request, JSONObject body) throws Exception {
                payPasswords.put(uid(body), body.optString("PayPassword"));
                return ConfigActs.ok();
            }
        });
        Act verify = new Act() {
            @Override
            public JSONObject answer(Request request, JSONObject body) throws Exception {
                return checkPassword(body) ? ConfigActs.ok() : error(CODE_WRONG_PASSWORD, "支付密码错误");
            }
        };
        server.register(ACT_VERIFY_PASSWORD, verify);
        server.register(ACT_VERIFY_91_PASSWORD, verify);
        server.register(ACT_BEAN_PAY, payAct(BEANS));
        server.register(ACT_BEAN_MERGE_PAY, payAct(BEANS));
        server.register(ACT_91_BEAN_PAY, payAct(BEANS_91));
        server.register(ACT_KUBI_PAY, payAct(KUBI));
        server.register(ACT_CASH_ORDER_SERIAL, new Act() {
            @Override
            public JSONObject answer(Request request, JSONObject body) throws Exception {
                Order o = newOrder(body, request.act);
                o.actionInfo = body.optString("ActionInfo");
                return ConfigActs.ok().put("CashOrderSerial", o.serial);
            }
        });
        server.register(ACT_ORDER_STATUS, new Act() {
            @Override
            public JSONObject answer(Request request, JSONObject body) throws Exception {
                return status(orders.get(body.optString("CashOrderSerial")));
            }
        });
        server.register(ACT_CP_ORDER_STATUS, new Act() {
            @Override
            public JSONObject answer(Request request, JSONObject body) throws Exception {
                String cp = body.optString("CooperatorOrderSerial");
                Order found = null;
                for (Order o : orders.values()) {
                    if (o.cpOrderSerial.equals(cp) && (found == null || o.serial.compareTo(found.serial) > 0)) {
                        found = o;
                    }
                }
                return status(found);
            }
        });
    }

    // ---- for tests and the example ----

    /** Credits Baidu beans, in cents (1 百度币 = 100). */
    public void creditBeans(String uid, long cent) {
        creditBalance(uid, BEANS, cent);
    }

    /** Credits a balance of {@code type} (BEANS, KUBI, BEANS_91), in cents. */
    public synchronized void creditBalance(String uid, int type, long cent) {
        account(uid)[type] += cent;
    }

    public long getBalance(String uid, int type) {
        return account(uid)[type];
    }

    /** Gives the player a voucher worth {@code cent}. */
    public void addVoucher(String uid, long cent) {
        issue(vouchers, uid, cent);
    }

    /** Gives the player kudian worth {@code cent}. */
    public void addKudian(String uid, long cent) {
        issue(kudian, uid, cent);
    }

    private synchronized void issue(Map<String, List<Long>> items, String uid, long cent) {
        List<Long> list = items.get(uid);
        if (list == null) {
            list = new ArrayList<Long>();
            items.put(uid, list);
        }
        list.add(cent);
    }

    /** Marks an order paid (the stand-in never pays by itself). */
    public void markPaid(String serial) {
        orders.get(serial).status = 1;
    }

    /** Opens a submitted order for a pay request's game order (TotalAmount in cents). */
    public Order newOrder(JSONObject body, int act) {
        return add(new Order(nextSerial(), uid(body), body.optString("CooperatorOrderSerial"), body.optLong("TotalAmount"), act));
    }

    String nextSerial() {
        return String.valueOf(serials.incrementAndGet());
    }

    /** Keeps an order (of any act table) for the status queries. */
    <T extends Order> T add(T o) {
        orders.put(o.serial, o);
        return o;
    }

    /** The last order made, or null. */
    public Order lastOrder() {
        Order last = null;
        for (Order o : orders.values()) {
            if (last == null || o.serial.compareTo(last.serial) > 0) {
                last = o;
            }
        }
        return last;
    }

    // ---- acts ----

    /** The account of the request: the uid of its access token (or its Uid field). */
    String uid(JSONObject body) {
        AccountActs.Account a = server.accounts.findByToken(body.optString("AccessToken"));
        return a != null ? a.uid : body.optString("Uid", body.optString("AccessToken"));
    }

    private long[] account(String uid) {
        long[] b = balances.get(uid);
        if (b == null) {
            b = new long[3];
            balances.put(uid, b);
        }
        return b;
    }

    private boolean checkPassword(JSONObject body) {
        String pwd = payPasswords.get(uid(body));
        return pwd != null && pwd.equals(body.optString("PayPassword"));
    }

    private JSONObject balance(String uid, int type) throws Exception {
        JSONObject answer = ConfigActs.ok().put("AccountMoney", yuan(account(uid)[type]));
        boolean pwdSet = payPasswords.containsKey(uid);
        if (type == BEANS) {
            // 0 免密直接支付，1 未设置支付密码（先设置），2 已设置（支付前校验）
            answer.put("PayPasswordSet", pwdSet ? "2" : "1");
            List<Long> list = vouchers.get(uid);
            if (list != null && !list.isEmpty()) {
                JSONArray arr = new JSONArray();
                for (int i = 0; i < list.size(); i++) {
                    // AbleUser 0 可用；AboutToExpire 0 未临期；UseType 15 为酷点券；DiffConditionMoney 0 无使用门槛
                    arr.put(new JSONObject().put("VouchersMoney", list.get(i) / 100.0).put("ExpireTime", "2099-12-31")
                            .put("ActionInfo", "voucher" + (i + 1)).put("VoucherType", 1).put("VoucherName", "代金券")
                            .put("conditionAvalibleDesc", "无门槛").put("AboutToExpire", "0").put("UseType", "1")
                            .put("AbleUser", "0").put("DiffConditionMoney", "0"));
                }
                answer.put("VouchersList", arr).put("VoucherIsSupFloat", 0);
            }
            List<Long> kd = kudian.get(uid);
            if (kd != null && !kd.isEmpty()) {
                JSONArray arr = new JSONArray();
                for (int i = 0; i < kd.size(); i++) {
                    arr.put(new JSONObject().put("KudianMoney", kd.get(i) / 100.0).put("ExpireTime", "2099-12-31")
                            .put("ActionInfo", "kudian" + (i + 1)).put("KudianType", 1));
                }
                answer.put("KudianList", arr).put("KudianSupFloat", 0);
            }
        } else if (type == BEANS_91) {
            // 2 需要输入支付密码，0 直接支付
            answer.put("PayPasswordSet", pwdSet ? "2" : "0");
        }
        return answer;
    }

    private Act payAct(final int type) {
        return new Act() {
            @Override
            public JSONObject answer(Request request, JSONObject body) throws Exception {
                String uid = uid(body);
                long amount = Long.parseLong(body.optString("BankAmount", "0"));
                if (amount <= 0) {
                    amount = Long.parseLong(body.optString("TotalAmount", "0"));
                }
                synchronized (PayActs.this) {
                    long[] b = account(uid);
                    if (b[type] < amount) {
                        return error(CODE_NOT_ENOUGH, "余额不足");
                    }
                    b[type] -= amount;
                }
                Order o = newOrder(body, request.act);
                o.status = 1;
                return ConfigActs.ok().put("CashOrderSerial", o.serial).put("AccountMoney", yuan(account(uid)[type]));
            }
        };
    }

    private JSONObject status(Order o) throws Exception {
        if (o == null) {
            return error(CODE_NO_ORDER, "订单不存在");
        }
        String msg = o.status == 1 ? "支付成功" : o.status == 2 ? "支付失败" : "订单已提交";
        return ConfigActs.ok().put("CashOrderSerial", o.serial).put("CooperatorOrderSerial", o.cpOrderSerial)
                .put("OrderMoney", yuan(o.amountCent)).put("OrderStatus", String.valueOf(o.status)).put("StatusMsg", msg);
    }

    private static String yuan(long cent) {
        return String.format("%.2f", cent / 100.0);
    }

    private static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("ResultCode", code).put("Result", message);
    }
}
