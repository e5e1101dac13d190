/*
 * Stand-in for the pay server that PayClient and PaymentFragment call under PayConstants.HOST:
 * orders (order/pay.do), the pay page (order/paypage.do), the return page (order/ret.do) and the
 * pay records (order/list.do). It bills nothing: orders stay unpaid unless a test marks them paid.
 */
package com.jaldanix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * order/ret.do answers anyone. The other paths need a token that PassportStub knows and whose user
 * id equals the userId parameter. Orders sit in one list that list.do pages through newest first.
 * No request writes payStatus or chargeStatus, so both stay 0 unless a test sets them.
 */
public class PayStub implements HttpHandler {

    /** An order as created from order/pay.do. Tests may read the fields; only a test marks one paid. */
    public static class Order {
        public final long orderId;
        public final long userId;
        public final String clientId;
        public final String appOrder;
        public final int amount;
        public final String desc;
        public final String ext;
        public final String serverId;
        public final String channelId;
        public final long createTime = System.currentTimeMillis();
        public int payStatus;
        public int chargeStatus;

        Order(long orderId, long userId, Map<String, String> p, int amount) {
            this.orderId = orderId;
            this.userId = userId;
            this.amount = amount;
            clientId = p.get("clientId");
            appOrder = p.get("appOrder");
            desc = p.get("desc");
            ext = p.get("ext");
            serverId = p.get("serverId");
            channelId = p.get("channelId");
        }
    }

    private final PassportStub passport;
    private final List<Order> orders = new ArrayList<Order>();
    private long nextOrderId = 2000001;

    PayStub(PassportStub passport) {
        this.passport = passport;
    }

    // ---- for tests

    /** The orders created so far, oldest first. */
    public synchronized List<Order> getOrders() {
        return new ArrayList<Order>(orders);
    }

    // ---- HTTP

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = StubServer.subPath(exchange);
        Map<String, String> p = StubServer.params(exchange);
        if (path.equals("/order/ret.do")) {
            Order order = findOrder(parseLong(p.get("orderId")));
            boolean paid = order != null && order.payStatus == 1;
            StubServer.sendHtml(exchange, "支付结果", "<h1>" + (paid ? "支付完成" : "支付未完成") + "</h1><p>订单号 "
                    + StubServer.escape(p.get("orderId")) + "</p>");
            return;
        }
        PassportStub.UserRecord user = passport.findByToken(p.get("token"));
        boolean tokenValid = user != null && String.valueOf(user.id).equals(p.get("userId"));
        if (path.equals("/order/pay.do")) {
            if (!tokenValid) {
                StubServer.sendJson(exchange, 10004, "登录已失效，请重新登录", null);
                return;
            }
            int amount;
            try {
                amount = Integer.parseInt(p.get("amount"));
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (amount <= 0) {
                StubServer.sendJson(exchange, 1, "金额错误", null);
                return;
            }
            Order order = new Order(nextOrderId++, user.id, p, amount);
            orders.add(order);
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("orderId", order.orderId);
            StubServer.sendJson(exchange, 0, "ok", data);
        } else if (path.equals("/order/paypage.do")) {
            if (!tokenValid) {
                StubServer.sendHtml(exchange, "支付", "<p>登录已失效</p><script>window.pay.callbackOnTokenInvalid();</script>");
                return;
            }
            Order order = findOrder(parseLong(p.get("orderId")));
            if (order == null || order.userId != user.id) {
                StubServer.sendHtml(exchange, "支付", "<p>订单不存在</p>");
                return;
            }
            String ret = exchange.getHttpContext().getPath() + "/order/ret.do?orderId=" + order.orderId;
            String orderInfo = "out_trade_no=\"" + order.orderId + "\"&total_fee=\"" + yuan(order.amount)
                    + "\"&subject=\"" + (order.desc == null ? "" : order.desc) + "\"";
            StubServer.sendHtml(exchange, "支付", "<h1>订单 " + order.orderId + "</h1>"
                    + "<p id=\"amount\">金额: " + yuan(order.amount) + " 元</p>"
                    + "<p id=\"desc\">" + StubServer.escape(order.desc) + "</p>"
                    + "<button id=\"alipay\" onclick=\"window.pay.callAlipayPlugin(this.getAttribute('data-order'))\" data-order=\""
                    + StubServer.escape(orderInfo) + "\">支付宝支付</button>"
                    + "<p><a id=\"failed\" href=\"" + ret + "&amp;code=1\">支付失败</a></p>");
        } else if (path.equals("/order/list.do")) {
            if (!tokenValid) {
                StubServer.sendJson(exchange, 10004, "登录已失效，请重新登录", null);
                return;
            }
            int pageNo = (int) Math.max(1, parseLong(p.get("pageNo")));
            int pageSize = (int) Math.max(1, parseLong(p.get("pageSize")));
            List<Order> mine = new ArrayList<Order>();
            for (int i = orders.size() - 1; i >= 0; i--) {
                if (orders.get(i).userId == user.id) {
                    mine.add(orders.get(i));
                }
            }
            List<Object> page = new ArrayList<Object>();
            for (int i = (pageNo - 1) * pageSize; i < Math.min(mine.size(), pageNo * pageSize); i++) {
                Order order = mine.get(i);
                Map<String, Object> record = new LinkedHashMap<String, Object>();
                record.put("appOrder", order.appOrder);
                record.put("amount", order.amount);
                record.put("createTime", order.createTime);
                record.put("payStatus", order.payStatus);
                record.put("chargeStatus", order.chargeStatus);
                page.add(record);
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("total", mine.size());
            data.put("orders", page);
            StubServer.sendJson(exchange, 0, "ok", data);
        } else {
            StubServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private Order findOrder(long orderId) {
        for (Order order : orders) {
            if (order.orderId == orderId) {
                return order;
            }
        }
        return null;
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String yuan(int fen) {
        // Amounts are kept in fen, so 1250 gives "12.50" and 5 gives "0.05".
        return String.format("%d.%02d", fen / 100, fen % 100);
    }
}
