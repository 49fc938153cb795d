/*
 * Stand-in for the game's pay server (pay.vendor.example), on loopback: an order request gets a
 * new order_id and the product's id as channel_product_id; a pay notice is kept and answered
 * with status ok. Point the PayServer param at getUrl().
 */
package example.vendor.pay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server binds loopback on a port the system picks, so getUrl is known only after
 * construction. Order ids count up from 1001, form pairs lacking "=" are dropped, a repeated key
 * keeps its last value, and getNotices returns a copy taken under the lock.
 */
public class PayServer implements HttpHandler {
	private final HttpServer mServer;
	private final AtomicInteger mLastOrderId = new AtomicInteger(1000);
	private final List<Hashtable<String, String>> mNotices = new ArrayList<Hashtable<String, String>>();

	public PayServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public synchronized List<Hashtable<String, String>> getNotices() {
		return new ArrayList<Hashtable<String, String>>(mNotices);
	}

	public void stop() {
		mServer.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Hashtable<String, String> form = new Hashtable<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
		}
		JSONObject answer = new JSONObject();
		try {
			answer.put("status", "ok");
			if (exchange.getRequestURI().getPath().contains("payNotice")) {
				synchronized (this) {
					mNotices.add(form);
				}
			} else {
				answer.put("data", new JSONObject().put("order_id", String.valueOf(mLastOrderId.incrementAndGet()))
						.put("channel_product_id", form.get("Product_Id")));
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}
}
