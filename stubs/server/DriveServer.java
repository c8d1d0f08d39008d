package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in (stubs/) for the vendor's Dok server, which can't be had here. It listens on loopback
 * and answers the paths the app calls, from each request and from the data files in its folder
 * (vias.json, versao.json):
 * POST /drive/fala answers the texto with a spoken reply (a tone WAV as long as the reply text)
 * and an acao that follows from what the texto asks; GET /drive/vias gives the roads of vias.json
 * near lat/lng (402 without a token); GET /drive/aviso-velocidade/N gives a WAV of N/10 beeps;
 * GET /drive/versao gives versao.json; POST /drive/posicao and /drive/emergencia answer 200, or 409
 * when another token already holds the alert (the first token that posts one holds it).
 * Each request is logged on standard output.
 */
public final class DriveServer {
	public final HttpServer http;
	public final File dados;
	/** The requests answered, as logged. */
	public final List<String> log = new CopyOnWriteArrayList<>();
	private String donoAlerta;

	private DriveServer(int port, File dados) throws IOException {
		this.dados = dados;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::atender);
		http.start();
	}

	/** Starts the server on loopback; port 0 takes a free one. */
	public static DriveServer start(int port, File dados) throws IOException {
		return new DriveServer(port, dados);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		DriveServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8181,
			new File(args.length > 1 ? args[1] : "stubs/server"));
		System.out.println("[servidor] " + server.url());
	}

	private void atender(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		URI uri = exchange.getRequestURI();
		String path = uri.getPath();
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
		String body;
		try (InputStream in = exchange.getRequestBody()) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		int code = 200;
		String answer;
		try {
			if (method.equals("POST") && path.equals("/drive/fala")) {
				answer = fala(new JSONObject(body)).toString();
			} else if (method.equals("GET") && path.equals("/drive/vias")) {
				if (token.isEmpty()) {
					code = 402;
					answer = "{\"erro\":\"assinatura\"}";
				} else {
					answer = vias(uri.getQuery()).toString();
				}
			} else if (method.equals("GET") && path.startsWith("/drive/aviso-velocidade/")) {
				int limite = Integer.parseInt(path.substring("/drive/aviso-velocidade/".length()));
				answer = new JSONObject().put("audio_base64", wav(limite / 10, 150, 100)).toString();
			} else if (method.equals("GET") && path.equals("/drive/versao")) {
				answer = new String(Files.readAllBytes(new File(dados, "versao.json").toPath()), StandardCharsets.UTF_8);
			} else if (method.equals("POST") && (path.equals("/drive/posicao") || path.equals("/drive/emergencia"))) {
				new JSONObject(body);
				synchronized (this) {
					if (donoAlerta == null) donoAlerta = token;
					if (!donoAlerta.equals(token)) code = 409;
				}
				answer = code == 409 ? "{\"erro\":\"alerta em outro aparelho\"}" : "{\"ok\":true}";
			} else {
				code = 404;
				answer = "{\"erro\":\"caminho\"}";
			}
		} catch (Exception e) {
			code = 400;
			answer = "{\"erro\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
		}
		String shown = body.length() > 160 ? body.substring(0, 160) + "…" : body;
		String line = method + " " + uri + (shown.isEmpty() ? "" : " " + shown) + " -> " + code;
		log.add(line);
		System.out.println("[servidor] " + line);
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The reply to a request: acao from the words of texto, and the reply spoken as a tone. */
	static JSONObject fala(JSONObject pedido) throws Exception {
		String texto = pedido.optString("texto", "");
		String simples = " " + Normalizer.normalize(texto.toLowerCase(), Normalizer.Form.NFD)
			.replaceAll("\\p{M}", "").replaceAll("[^a-z0-9]+", " ") + " ";
		JSONObject acao = new JSONObject();
		String resposta;
		if (simples.contains(" socorro ") || simples.contains(" emergencia ")) {
			acao.put("emergencia", true);
			resposta = "Estou chamando ajuda.";
		} else if (simples.contains(" abrir ") || simples.contains(" abre ")) {
			acao.put("abrir", true);
			resposta = "Abrindo o Dok.";
		} else if (simples.contains(" corrida ") && simples.matches(".* (comecar|comeca|iniciar|inicia) .*")) {
			acao.put("corrida_ativa", true);
			resposta = "Corrida iniciada.";
		} else if (simples.contains(" corrida ") && simples.matches(".* (terminar|termina|encerrar|encerra|finalizar) .*")) {
			acao.put("corrida_ativa", false);
			resposta = "Corrida encerrada.";
		} else if (texto.isEmpty()) {
			resposta = "Não entendi.";
		} else {
			resposta = "Você disse: " + texto + ".";
		}
		if (pedido.has("lat") && simples.contains(" onde ")) {
			resposta += " Você está em " + pedido.optDouble("lat") + ", " + pedido.optDouble("lng") + ".";
		}
		return new JSONObject().put("texto", resposta).put("acao", acao)
			.put("audio_base64", wav(1, Math.min(60 * resposta.length(), 3000), 0));
	}

	/** The roads of vias.json with a point within 2 km of lat/lng. */
	JSONObject vias(String query) throws Exception {
		double lat = Double.NaN, lng = Double.NaN;
		for (String part : query.split("&")) {
			if (part.startsWith("lat=")) lat = Double.parseDouble(part.substring(4));
			if (part.startsWith("lng=")) lng = Double.parseDouble(part.substring(4));
		}
		JSONArray todas = new JSONArray(new String(Files.readAllBytes(new File(dados, "vias.json").toPath()), StandardCharsets.UTF_8));
		JSONArray perto = new JSONArray();
		for (int i = 0; i < todas.length(); i++) {
			JSONArray pontos = todas.getJSONObject(i).getJSONArray("p");
			for (int j = 0; j < pontos.length(); j++) {
				double dy = (pontos.getJSONArray(j).getDouble(0) - lat) * 110540;
				double dx = (pontos.getJSONArray(j).getDouble(1) - lng) * 111320 * Math.cos(Math.toRadians(lat));
				if (Math.hypot(dx, dy) <= 2000) {
					perto.put(todas.getJSONObject(i));
					break;
				}
			}
		}
		return new JSONObject().put("vias", perto);
	}

	/** base64 of a 16 kHz mono 16-bit WAV: count tones of ms each, with gap ms of silence after each. */
	static String wav(int count, int ms, int gap) {
		int tone = 16 * ms, silence = 16 * gap, samples = count * (tone + silence);
		ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * samples)
			.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
			.putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
			.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * samples);
		for (int i = 0; i < samples; i++) {
			boolean on = i % (tone + silence) < tone;
			wav.putShort(on ? (short) (8000 * Math.sin(2 * Math.PI * 660 * i / 16000.0)) : 0);
		}
		return Base64.getEncoder().encodeToString(wav.array());
	}
}
