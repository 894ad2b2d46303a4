/*
 * Stand-in for the Baidu payment server's card channels (not reachable here): game card (362), mobile
 * recharge card (361), credit card (357-364) and debit card (378-383), with the card bank behind them.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The bank knows the cards a test or the example issues ({@link #issueCard}); binding or paying with a
 * card "sends" an SMS code to the card's reserved phone by recording it ({@link #getSmsCode}); the code
 * confirms the payment and binds the card to the player. Every card payment opens an order among
 * ChannelPayActs' orders that stays unpaid: only a test's own call (markPaid) marks it paid.
 */
public class CardPayActs {
    public static final int ACT_MOBILE_CARD = 361;
    public static final int ACT_GAME_CARD = 362;
    /** Credit card: list, bind and pay, pay with a bound card, confirm code, resend code, unbind. */
    public static final int[] CREDIT_ACTS = {357, 358, 359, 360, 363, 364};
    /** Debit card: the same steps. */
    public static final int[] DEBIT_ACTS = {378, 379, 380, 381, 382, 383};
    public static final int CODE_WRONG_SMS = 360101;
    public static final int CODE_UNKNOWN_CARD = 358101;
    public static final int CODE_CARD_TYPE = 358102;
    public static final int CODE_CARD_INFO = 358103;

    /** A card issued by the bank. */
    public static class Card {
        public final String number;
        public final boolean credit;
        public final String phone;
        public final String validThru;
        public final String cvv2;
        public final String bankName;
        final String bindId;

        Card(String number, boolean credit, String phone, String validThru, String cvv2, String bankName, String bindId) {
            this.number = number;
            this.credit = credit;
            this.phone = phone;
            this.validThru = validThru;
            this.cvv2 = cvv2;
            this.bankName = bankName;
            this.bindId = bindId;
        }
    }

    /** A payment waiting for its SMS code. */
    private static class Pending {
        Card card;
        String user;
        String cashOrderSerial;
        String code;
    }

    private final PlatformServer server;
    private final Random random = new Random();
    private final Map<String, Card> bank = new ConcurrentHashMap<String, Card>();
    private final Map<String, List<Card>> bound = new ConcurrentHashMap<String, List<Card>>();
    private final Map<String, Pending> pending = new ConcurrentHashMap<String, Pending>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
    /** Game and mobile card submissions as received (BankId, CardNo, CardPwd, amounts, CashOrderSerial). */
    public final List<JSONObject> rechargeCards = new CopyOnWriteArrayList<JSONObject>();

    CardPayActs(PlatformServer server) {
        this.server = server;
        Act rechargeCard = new Act() {
            @Override
            public JSONObject answer(Request request, JSONObject body) throws Exception {
                String serial = newOrder(request, body);
                rechargeCards.add(new JSONObject(body.toString()).put("CashOrderSerial", serial));
                return ok().put("CashOrderSerial", serial);
            }
        };
        server.register(ACT_MOBILE_CARD, rechargeCard);
        server.register(ACT_GAME_CARD, rechargeCard);
        registerBankCard(CREDIT_ACTS, true);
        registerBankCard(DEBIT_ACTS, false);
    }

    /** The bank issues a card; {@code validThru}/{@code cvv2} are checked for credit cards only. */
    public void issueCard(String number, boolean credit, String phone, String validThru, String cvv2, String bankName) {
        bank.put(number, new Card(number, credit, phone, validThru, cvv2, bankName, "B" + (100000 + random.nextInt(900000))));
    }

    /** The last SMS code sent to the phone (as the player reads it), or null. */
    public String getSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Binds an issued card to the player, as a payment confirmed earlier would have. */
    public void bindCard(String accessToken, String number) {
        bind(accessToken, bank.get(number));
    }

    private void bind(String user, Card card) {
        List<Card> cards = bound.get(user);
        if (cards == null) {
            cards = new CopyOnWriteArrayList<Card>();
            bound.put(user, cards);
        }
        if (!cards.contains(card)) {
            cards.add(card);
        }
    }

    /** Cards bound by the player holding this access token. */
    public List<Card> getBoundCards(String accessToken) {
        List<Card> cards = bound.get(accessToken);
        return cards == null ? new ArrayList<Card>() : cards;
    }

    private void registerBankCard(final int[] acts, final boolean credit) {
        server.register(acts[0], new Act() {
            @Override
            public JSONObject answer(Request request, JSONObject body) throws Exception {
                JSONArray list = new JSONArray();
                for (Card c : getBoundCards(body.optString("AccessToken"))) {
                    if (c.credit == credit) {
                        list.put(new JSONObject().put("BindId", c.bindId)
                                .put("CardLast", c.number.substring(c.number.length() - 4)).put("CardName", c.bankName));
                    }
                }
                return ok().put("CardList", list);
            }
        });
        server.register(acts[1], new Act() {
            @Override
            public JSONObject answer(Request request, JSONObject body) throws Exception {
                Card card = bank.get(body.optString("CardNo"));
                if (card == null) {
                    return error(CODE_UNKNOWN_CARD, "卡号有误");
                }
                if (card.credit != credit) {
                    return error(CODE_CARD_TYPE, credit ? "该支付方式仅支持信用卡" : "该支付方式仅支持储蓄卡");
                }
                if (!card.phone.equals(body.optString("MobilePhone"))
                        || credit && !(card.validThru.equals(body.optString("ValidThru")) && card.cvv2.equals(body.optString("Cvv2")))) {
                    return error(CODE_CARD_INFO, "银行卡信息有误");
                }
                return startPayment(request, card, body);
            }
        });
        server.register(acts[2], new Act() {
            @Override
            public JSONObject answer(Request request, JSONObject body) throws Exception {
                for (Card c : getBoundCards(body.optString("AccessToken"))) {
                    if (c.bindId.equals(body.optString("BindId")) && c.credit == credit) {
                        return startPayment(request, c, body);
                    }
                }
                return error(CODE_UNKNOWN_CARD, "银行卡未绑定");
            }
        });
        server.register(acts[3], new Act() {
            @Override
            public JSONObject answer(Request request, JSONObject body) throws Exception {
                Pending p = pending.get(body.optString("BankOrderSerial"));
                if (p == null || !p.cashOrderSerial.equals(body.optString("CashOrderSerial"))) {
                    return error(CODE_UNKNOWN_CARD, "订单不存在");
                }
                if (!p.code.equals(body.optString("ValidateCode"))) {
                    return error(CODE_WRONG_SMS, "验证码错误");
                }
                pending.remove(body.optString("BankOrderSerial"));
                bind(p.user, p.card);
                return ok();
            }
        });
        server.register(acts[4], new Act() {
            @Override
            public JSONObject answer(Request request, JSONObject body) throws Exception {
                Pending p = pending.get(body.optString("BankOrderSerial"));
                if (p == null) {
                    return error(CODE_UNKNOWN_CARD, "订单不存在");
                }
                p.code = sendSms(p.card.phone);
                return ok();
            }
        });
        server.register(acts[5], new Act() {
            @Override
            public JSONObject answer(Request request, JSONObject body) throws Exception {
                for (Card c : getBoundCards(body.optString("AccessToken"))) {
                    if (c.bindId.equals(body.optString("BindId"))) {
                        bound.get(body.optString("AccessToken")).remove(c);
                        return ok();
                    }
                }
                return error(CODE_UNKNOWN_CARD, "银行卡未绑定");
            }
        });
    }

    private JSONObject startPayment(Act.Request request, Card card, JSONObject body) throws Exception {
        Pending p = new Pending();
        p.card = card;
        p.user = body.optString("AccessToken");
        p.cashOrderSerial = newOrder(request, body);
        p.code = sendSms(card.phone);
        String bankOrderSerial = "BK" + System.nanoTime();
        pending.put(bankOrderSerial, p);
        return ok().put("SmsConfirm", "1").put("CashOrderSerial", p.cashOrderSerial).put("BankOrderSerial", bankOrderSerial);
    }

    private String sendSms(String phone) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(phone, code);
        return code;
    }

    /** Opens an unpaid order for the request's game order (with the other channels' orders). */
    private String newOrder(Act.Request request, JSONObject body) {
        return server.channelPay.newOrder(request.act, body).serial;
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("ResultCode", 0);
    }

    private static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("ResultCode", code).put("Result", message);
    }
}
