// Stand-in for the app's backend web service (AppService.asmx and FastConstruct.asmx), reached by the app as an HTTP proxy.
// A SOAP POST is dispatched on the local name of the first element child of soap:Body (host, path, namespace and SOAPAction are ignored);
// a GET answers the stored file at that path (Store.files). Methods are registered area by area with on(...) from the classes named in areas().
package appservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AppService {
	public interface Method {
		String call(Map<String, String> p) throws Exception;
	}

	public final Store store;
	private final Map<String, Method> methods = new HashMap<String, Method>();
	private final HttpServer server;

	private AppService(HttpServer server) throws IOException {
		this.server = server;
		store = seed();
		areas();
	}

	private static Store seed() throws IOException {
		InputStream seed = AppService.class.getResourceAsStream("seed.txt");
		if (seed == null) {
			throw new IOException("appservice/seed.txt is not on the class path");
		}
		Store s = Store.load(seed);
		s.logos();
		return s;
	}

	/** Puts the state back to the seed, as at start. */
	public void reset() throws IOException {
		Store fresh = seed();
		synchronized (store) {
			store.tables.clear();
			store.tables.putAll(fresh.tables);
			store.files.clear();
			store.files.putAll(fresh.files);
		}
	}

	private void areas() {
		Installs.register(this);
		Queue.register(this);
		Accounts.register(this);
		Pushes.register(this);
		Needs.register(this);
		More.register(this);
		Shops.register(this);
		Coupons.register(this);
		Cards.register(this);
		Cars.register(this);
	}

	public void on(String method, Method m) {
		methods.put(method, m);
	}

	public static AppService start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		final AppService s = new AppService(server);
		server.createContext("/", ex -> s.handle(ex));
		server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		AppService s = start(Integer.parseInt(args[0]));
		System.out.println("appservice listening on 127.0.0.1:" + s.port());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			if ("GET".equals(ex.getRequestMethod())) {
				byte[] file;
				synchronized (store) {
					file = store.files.get(ex.getRequestURI().getPath());
				}
				if (file == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					send(ex, 200, file.length > 1 && file[0] == (byte) 0x89 ? "image/png" : "image/jpeg", file);
				}
				return;
			}
			String inner;
			String name;
			try {
				Element call = call(ex.getRequestBody());
				name = call.getLocalName();
				Method m = methods.get(name);
				if (m == null) {
					throw new IllegalArgumentException("unknown method " + name);
				}
				Map<String, String> p = params(call);
				synchronized (store) {
					inner = m.call(p);
				}
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, Soap.envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + Soap.esc(e.toString())
						+ "</faultstring></soap:Fault>"));
				return;
			}
			send(ex, 200, Soap.envelope("<" + name + "Response>" + inner + "</" + name + "Response>"));
		} finally {
			ex.close();
		}
	}

	private static Element call(InputStream in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element body = child(f.newDocumentBuilder().parse(in).getDocumentElement(), "Body");
		Element call = body == null ? null : child(body, null);
		if (call == null) {
			throw new IllegalArgumentException("no soap:Body element");
		}
		return call;
	}

	private static Map<String, String> params(Element call) {
		Map<String, String> p = new Params();
		for (Element e = child(call, null); e != null; e = next(e)) {
			boolean nil = "true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"))
					|| "true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "null"));
			if (!p.containsKey(e.getLocalName())) {
				p.put(e.getLocalName(), nil ? "" : e.getTextContent());
			}
		}
		return p;
	}

	private static Element child(Element parent, String localName) {
		Node n = parent.getFirstChild();
		while (n != null && !(n instanceof Element && (localName == null || localName.equals(n.getLocalName())))) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static Element next(Element e) {
		Node n = e.getNextSibling();
		while (n != null && !(n instanceof Element)) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static void send(HttpExchange ex, int status, String xml) throws IOException {
		send(ex, status, "text/xml; charset=utf-8", xml.getBytes("UTF-8"));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	/** Parameters by local name; a missing one reads as "". */
	static class Params extends HashMap<String, String> {
		private static final long serialVersionUID = 1L;

		@Override
		public String get(Object key) {
			String v = super.get(key);
			return v == null ? "" : v;
		}
	}
}
