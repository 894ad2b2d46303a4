/*
 * Stand-in for the Baidu payment server (not reachable here): the cash orders of the third-party
 * channels (Alipay, Tenpay WAP, Mo9, QQ wallet, WeChat), the channels' WAP pay page, the WeChat
 * plugin download, and the bills (Baidu-bean recharge records, consumption records).
 * Every order stays unpaid; only a test's own call (markPaid) marks one paid.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ChannelPayActs {
    public static final int ACT_BEAN_ORDER_PAGE = 302;
    public static final int ACT_CONSUME_ORDER_PAGE = 303;
    public static final int ACT_PAY_PARAMETER = 352;
    public static final int ACT_PAY_PARAMETER_CLOUD = 403;
    public static final int ACT_CASH_ORDER_JUMP = 354;
    public static final int ACT_JUMP_URL = 355;
    public static final int ACT_WEIXIN = 386;
    public static final int ACT_WEIXIN_CLOUD = 402;
    public static final int ACT_QQ_WALLET = 389;
    /** WeChat or its pay plugin missing: the SDK offers the plugin download. */
    public static final int CODE_WEIXIN_PLUGIN_MISSING = 386101;
    public static final String WAP_PATH = "/wap/pay";
    public static final String PLUGIN_PATH = "/wxpay/plugin.apk";
    public static final int PLUGIN_VERSION = 2;

    /** A cash order made by a channel request; kept with PayActs' orders, whose status queries answer for it. */
    public static class Order extends PayActs.Order {
        public final String accessToken;
        public final String payId;
        public final JSONObject request;
        public final String time;

        Order(String serial, String uid, int act, JSONObject request, String time) {
            super(serial, uid, request.optString("CooperatorOrderSerial"), request.optLong("TotalAmount"), act);
            this.accessToken = request.optString("AccessToken");
            this.payId = request.optString("PayID");
            this.request = request;
            this.time = time;
        }
    }

    private final PlatformServer server;
    private final AtomicLong serials = new AtomicLong(System.currentTimeMillis() % 100000000L * 100);
    /** The channel orders, in the order made. */
    private final List<Order> orderList = new ArrayList<Order>();
    /** Baidu-bean recharge records by uid (OrderType, OrderSerial, Amount, StartDateTime, Channel, OrderMoney, ItemName). */
    public final Map<String, List<JSONObject>> beanRecords = new ConcurrentHashMap<String, List<JSONObject>>();

    ChannelPayActs(PlatformServer server) {
        this.server = server;
        Act parameter = new Act() {
            @Override
            public JSONObject answer(Request request, JSONObject body) throws Exception {
                Order o = newOrder(request.act, body);
                String fee = String.format("%.2f", Long.parseLong(body.optString("BankAmount", "0")) / 100.0);
                return ConfigActs.ok().put("CashOrderSerial", o.serial).put("Parameter",
                        "partner=\"standin\"&out_trade_no=\"" + o.serial + "\"&subject=\""
                                + body.optString("MerchandiseName") + "\"&total_fee=\"" + fee + "\"");
            }
        };
        server.register(ACT_PAY_PARAMETER, parameter);
        server.register(ACT_PAY_PARAMETER_CLOUD, parameter);
        Act jump = new Act() {
            @Override
            public JSONObject answer(Request request, JSONObject body) throws Exception {
                Order o = newOrder(request.act, body);
                return ConfigActs.ok().put("CashOrderSerial", o.serial)
                        .put("JumpURL", server.getBaseUrl() + WAP_PATH + "?serial=" + o.serial);
            }
        };
        server.register(ACT_CASH_ORDER_JUMP, jump);
        server.register(ACT_JUMP_URL, jump);
        server.register(ACT_QQ_WALLET, jump);
        Act weixin = new Act() {
            @Override
            public JSONObject answer(Request request, JSONObject body) throws Exception {
                if (request.act == ACT_WEIXIN && "0".equals(body.optString("WeiXinPlugInVersion", "0"))) {
                    return new JSONObject().put("ResultCode", CODE_WEIXIN_PLUGIN_MISSING)
                            .put("Result", "请安装微信支付插件")
                            .put("UpgradeUrl", server.getBaseUrl() + PLUGIN_PATH)
                            .put("UpgradeVersion", PLUGIN_VERSION);
                }
                Order o = newOrder(request.act, body);
                return ConfigActs.ok().put("CashOrderSerial", o.serial)
                        .put("Parameter", "prepayid=" + o.serial + "&package=Sign%3DWXPay");
            }
        };
        server.register(ACT_WEIXIN, weixin);
        server.register(ACT_WEIXIN_CLOUD, weixin);
        server.register(ACT_BEAN_ORDER_PAGE, new Act() {
            @Override
            public JSONObject answer(Request request, JSONObject body) throws Exception {
                List<JSONObject> records = beanRecords.get(server.pay.uid(body));
                return page(records == null ? new ArrayList<JSONObject>() : records, body);
            }
        });
        server.register(ACT_CONSUME_ORDER_PAGE, new Act() {
            @Override
            public JSONObject answer(Request request, JSONObject body) throws Exception {
                return page(consumeRecords(server.pay.uid(body)), body);
            }
        });
        server.addContext(WAP_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                wapPage(exchange);
            }
        });
        server.addContext(PLUGIN_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, "application/vnd.android.package-archive", "PK standin wxpay plugin".getBytes("utf-8"));
            }
        });
    }

    /** Marks an order paid (a test's own call: the stand-in never pays by itself). */
    public void markPaid(String serial) {
        server.pay.markPaid(serial);
    }

    /** The last order made, or null. */
    public synchronized Order lastOrder() {
        return orderList.isEmpty() ? null : orderList.get(orderList.size() - 1);
    }

    /** Adds a Baidu-bean recharge record for the account {@code uid}. */
    public void addBeanRecord(String uid, String channel, long beans, long moneyCent) throws Exception {
        List<JSONObject> records = beanRecords.get(uid);
        if (records == null) {
            records = new ArrayList<JSONObject>();
            beanRecords.put(uid, records);
        }
        records.add(0, new JSONObject().put("OrderType", 1).put("OrderSerial", String.valueOf(serials.incrementAndGet()))
                .put("Amount", String.valueOf(beans)).put("StartDateTime", now()).put("Channel", channel)
                .put("OrderMoney", String.format("%.2f", moneyCent / 100.0)).put("ItemName", "百度币"));
    }

    synchronized Order newOrder(int act, JSONObject body) {
        Order o = server.pay.add(new Order(server.pay.nextSerial(), server.pay.uid(body), act, body, now()));
        orderList.add(o);
        return o;
    }

    /** Consumption records: the account's orders, newest first. */
    private synchronized List<JSONObject> consumeRecords(String uid) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = orderList.size() - 1; i >= 0; i--) {
            Order o = orderList.get(i);
            if (!o.uid.equals(uid)) {
                continue;
            }
            list.add(new JSONObject().put("AppName", "app" + o.request.optString("CpUid", ""))
                    .put("OrderType", "1").put("CashOrderSerial", o.serial)
                    .put("ItemName", o.request.optString("MerchandiseName", "-"))
                    .put("Amount", String.format("%.2f", Long.parseLong(o.request.optString("BankAmount", "0")) / 100.0))
                    .put("StartDateTime", o.time).put("OrderStatus", String.valueOf(o.status))
                    .put("StateMsg", o.status == 1 ? "支付成功" : "未支付").put("PayName", o.payId));
        }
        return list;
    }

    private static JSONObject page(List<JSONObject> records, JSONObject body) throws Exception {
        int size = Math.max(1, body.optInt("PageSize", 10));
        int index = Math.max(1, body.optInt("PageIndex", 1));
        JSONArray list = new JSONArray();
        for (int i = (index - 1) * size; i < records.size() && i < index * size; i++) {
            list.put(records.get(i));
        }
        return ConfigActs.ok().put("TotalPage", (records.size() + size - 1) / size).put("OrderList", list);
    }

    /** The channel's pay page: shows the order; it can't take money here, so its only link returns unpaid. */
    private void wapPage(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        PayActs.Order found = query == null ? null : server.pay.orders.get(query.replace("serial=", ""));
        Order o = found instanceof Order ? (Order) found : null;
        if (o == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String back = server.getBaseUrl() + WAP_PATH + "/return?BDP_91_SDK_ACTION=BDPPayResult&Result=1000&Message="
                + URLEncoder.encode("订单已提交", "utf-8");
        String html = "<html><head><meta charset=\"utf-8\"><title>支付</title></head><body>"
                + "<p>订单 " + o.serial + "</p><p>" + o.request.optString("MerchandiseName") + "</p>"
                + "<p>金额 " + String.format("%.2f", Long.parseLong(o.request.optString("BankAmount", "0")) / 100.0) + " 元</p>"
                + "<a id=\"back\" href=\"" + back + "\">返回游戏</a></body></html>";
        send(exchange, "text/html; charset=utf-8", html.getBytes("utf-8"));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
