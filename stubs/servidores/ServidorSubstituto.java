// Stand-in for the servers the app talks to and that can't be had here, doing their work on this machine:
// - the offers API (GetOferta/<texto>, GetOfertaLink/<codigo>), from the products of a data file (stubs/produtos.tsv);
// - the newsletter SOAP service (POST /index.php, AdicionaAtualizaContato): parses the envelope with its namespaces
//   (an undeclared prefix is a fault, as on a real SOAP server), keeps and logs the contact it receives;
// - the conversion tracker of es.ixvatro.sdk (GET /m/open), an ad tracker, not rebuilt: it only records the events.
// Start: java stubs/servidores/ServidorSubstituto.java <porta> [arquivo de produtos]
package servidores;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ServidorSubstituto {

	/** Contatos recebidos pela newsletter, na ordem de chegada */
	public static final List<Map<String, String>> contatos = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** Eventos recebidos pelo rastreador, como "id:numero" */
	public static final List<String> eventos = Collections.synchronizedList(new ArrayList<String>());

	public static HttpServer iniciar(int porta, String arquivoProdutos) throws IOException {
		final List<String[]> produtos = new ArrayList<String[]>();
		for (String linha : Files.readAllLines(Paths.get(arquivoProdutos), StandardCharsets.UTF_8)) {
			if (!linha.startsWith("#") && !linha.trim().isEmpty()) {
				produtos.add(linha.split("\t"));
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
		server.createContext("/api/oferta/GetOferta/", ex -> {
			String texto = resto(ex, "/api/oferta/GetOferta/").toLowerCase(Locale.ROOT);
			StringBuilder json = new StringBuilder("[");
			for (String[] p : produtos) {
				if (p[1].toLowerCase(Locale.ROOT).contains(texto)) {
					json.append(json.length() > 1 ? "," : "").append("{\"Descricao\":").append(json(p[1]))
							.append(",\"Link\":").append(json(p[2])).append("}");
				}
			}
			responder(ex, 200, json.append("]").toString(), "application/json");
		});
		server.createContext("/api/oferta/GetOfertaLink/", ex -> {
			String codigo = resto(ex, "/api/oferta/GetOfertaLink/");
			String resposta = "{\"Message\":\"Nenhuma oferta para o código " + codigo + "\"}";
			for (String[] p : produtos) {
				if (p[0].equals(codigo)) {
					resposta = "{\"Link\":" + json(p[2]) + "}";
				}
			}
			responder(ex, 200, resposta, "application/json");
		});
		server.createContext("/index.php", ex -> {
			Map<String, String> contato = new LinkedHashMap<String, String>();
			try {
				Element envelope = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
						.parse(ex.getRequestBody()).getDocumentElement();
				for (String campo : new String[] { "email", "nome", "nascimento", "celular" }) {
					contato.put(campo, envelope.getElementsByTagName(campo).item(0).getTextContent());
				}
				NodeList tags = envelope.getElementsByTagName("tag");
				for (int i = 0; i < tags.getLength(); i++) {
					contato.put(tags.item(i).getTextContent(), tags.item(i).getNextSibling().getTextContent());
				}
			} catch (Exception e) {
				responder(ex, 500, "<Fault>" + e.getMessage() + "</Fault>", "text/xml");
				return;
			}
			contatos.add(contato);
			System.out.println("newsletter: contato recebido " + contato);
			responder(ex, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV="
					+ "\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body><AdicionaAtualizaContatoResponse>"
					+ "<return>" + contatos.size() + "</return></AdicionaAtualizaContatoResponse></SOAP-ENV:Body>"
					+ "</SOAP-ENV:Envelope>", "text/xml");
		});
		server.createContext("/m/open", ex -> {
			Map<String, String> query = new LinkedHashMap<String, String>();
			for (String par : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
				String[] kv = par.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			eventos.add(query.get("id") + ":" + query.get("ms_event_num"));
			System.out.println("rastreador: evento " + query);
			responder(ex, 200, "OK", "text/plain");
		});
		server.start();
		return server;
	}

	private static String resto(HttpExchange ex, String prefixo) {
		return ex.getRequestURI().getPath().substring(prefixo.length());
	}

	private static String json(String texto) {
		return "\"" + texto.replace("\\", "\\\\").replace("\"", "\\\"").replace("/", "\\/") + "\"";
	}

	private static void responder(HttpExchange ex, int status, String corpo, String tipo) throws IOException {
		byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", tipo + "; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = iniciar(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/produtos.tsv");
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		System.out.println("ofertas:     " + base + "/api/oferta/");
		System.out.println("newsletter:  " + base + "/index.php");
		System.out.println("rastreador:  127.0.0.1:" + server.getAddress().getPort());
	}
}
