/*
 * Sustituto del servidor de items, que no se puede tener aqui: sirve en
 * http://localhost:PUERTO/items el protocolo de ../shared/protocolo.md. Lee sus servidores,
 * metadatos y usuarios de la carpeta de datos y guarda en memoria los items que se le suben.
 * Uso: java -cp target/classes servidor.ServidorItems [puerto] [carpeta de datos]
 */
package servidor;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import edu.brimemex.items.beans.Item;
import edu.brimemex.items.beans.Metadato;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.xml.sax.SAXException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ServidorItems implements HttpHandler {
	private HttpServer servidor;
	private File datos;
	// los items subidos y sus zips, por id
	private Map<String, Item> items = new LinkedHashMap<>();
	private Map<String, byte[]> zips = new LinkedHashMap<>();
	private int ultimoId = 0;

	public ServidorItems(int puerto, File datos) throws IOException {
		this.datos = datos;
		servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
		servidor.createContext("/items", this);
	}

	public static void main(String[] args) throws IOException {
		ServidorItems s = new ServidorItems(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				new File(args.length > 1 ? args[1] : "stubs/datos"));
		s.iniciar();
		System.out.println("Servidor de items en " + s.getUrl());
	}

	public void iniciar() {
		servidor.start();
	}

	public void detener() {
		servidor.stop(0);
	}

	public String getUrl() {
		return "http://localhost:" + servidor.getAddress().getPort() + "/items";
	}

	public void handle(HttpExchange t) throws IOException {
		Hashtable<String, Object> p = leerParametros(t);
		String id = String.valueOf(p.get("id"));
		String tipo = "text/xml; charset=UTF-8";
		byte[] respuesta = null;
		try {
			switch (p.get("servicio") + "/" + p.get("accion")) {
			case "servers/info":
				tipo = "text/plain; charset=UTF-8";
				respuesta = leer("servidores.txt").trim().getBytes(UTF_8);
				break;
			case "metadatos/seleccionar":
				respuesta = seleccionar(id).getBytes(UTF_8);
				break;
			case "items/buscar":
				respuesta = buscar((String) p.get("xml")).getBytes(UTF_8);
				break;
			case "items/actualizar":
				respuesta = actualizar(p).getBytes(UTF_8);
				break;
			case "items/download":
				if (items.containsKey(id)) {
					tipo = "application/octet-stream";
					respuesta = download(id);
				}
				break;
			case "items/prev":
				if (zips.containsKey(id)) {
					tipo = "image/png";
					respuesta = leerZip(zips.get(id)).get("prev.png");
				}
				break;
			}
		} catch (SAXException e) {
			respuesta = ("<error>No se pudo leer el xml: " + e.getMessage() + "</error>").getBytes(UTF_8);
		}
		if (respuesta == null) {
			tipo = "text/xml; charset=UTF-8";
			respuesta = "<error>No se encontro lo pedido</error>".getBytes(UTF_8);
		}
		t.getResponseHeaders().set("Content-Type", tipo);
		t.sendResponseHeaders(200, respuesta.length);
		try (OutputStream salida = t.getResponseBody()) {
			salida.write(respuesta);
		}
	}

	// los parametros del query string y del cuerpo, urlencoded o multipart
	private Hashtable<String, Object> leerParametros(HttpExchange t) throws IOException {
		Hashtable<String, Object> p = new Hashtable<>();
		String consulta = t.getRequestURI().getRawQuery();
		String formulario = (consulta == null ? "" : consulta);
		byte[] cuerpo = t.getRequestBody().readAllBytes();
		String tipo = String.valueOf(t.getRequestHeaders().getFirst("Content-Type"));
		if (tipo.startsWith("multipart/form-data")) {
			String frontera = tipo.substring(tipo.indexOf("boundary=") + 9);
			for (String parte : new String(cuerpo, ISO_8859_1).split(Pattern.quote("--" + frontera))) {
				int inicio = parte.indexOf("\r\n\r\n");
				int nombre = parte.indexOf("name=\"");
				if (inicio < 0 || nombre < 0) {
					continue;
				}
				String llave = parte.substring(nombre + 6, parte.indexOf('"', nombre + 6));
				byte[] valor = parte.substring(inicio + 4, parte.length() - 2).getBytes(ISO_8859_1);
				p.put(llave, parte.substring(0, inicio).contains("filename=") ? valor : new String(valor, UTF_8));
			}
		} else {
			formulario += "&" + new String(cuerpo, UTF_8);
		}
		for (String par : formulario.split("&")) {
			int igual = par.indexOf('=');
			if (igual > 0) {
				p.put(URLDecoder.decode(par.substring(0, igual), UTF_8), URLDecoder.decode(par.substring(igual + 1), UTF_8));
			}
		}
		return p;
	}

	private String leer(String archivo) throws IOException {
		return new String(Files.readAllBytes(new File(datos, archivo).toPath()), UTF_8);
	}

	// las definiciones de metadatos.xml: todas con id=*, si no la que se llama id
	private String seleccionar(String id) throws IOException {
		String res = "<metadatos>\n";
		for (String linea : leer("metadatos.xml").split("\n")) {
			if (linea.trim().startsWith("<metadato ") && ("*".equals(id) || linea.contains("name=\"" + id + "\""))) {
				res += linea + "\n";
			}
		}
		return res + "</metadatos>";
	}

	private String buscar(String xml) throws SAXException, IOException {
		Item consulta = Item.getItemFromXmlStr(xml, 1)[0];
		String res = "<items>\n";
		for (Item item : items.values()) {
			if (coincide(item, consulta)) {
				res += item.printtoXmlString() + "\n";
			}
		}
		return res + "</items>";
	}

	// el autor contiene el pedido y, por cada nombre de metadato, el valor contiene alguno de los pedidos
	private static boolean coincide(Item item, Item consulta) {
		if (!item.getNombreAutor().toLowerCase().contains(consulta.getNombreAutor().toLowerCase())) {
			return false;
		}
		Map<String, Boolean> nombres = new Hashtable<>();
		for (Metadato pedido : consulta.getMetadatos()) {
			boolean contiene = false;
			for (Metadato m : item.getMetadatos()) {
				contiene |= m.getLabel().equals(pedido.getLabel())
						&& m.getValue().toLowerCase().contains(pedido.getValue().toLowerCase());
			}
			nombres.merge(pedido.getLabel(), contiene, Boolean::logicalOr);
		}
		return !nombres.containsValue(false);
	}

	// el zip del item con su info.xml
	private byte[] download(String id) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream salida = new ZipOutputStream(bytes)) {
			Map<String, byte[]> archivos = leerZip(zips.get(id));
			archivos.put("info.xml", items.get(id).printtoXmlString().getBytes(UTF_8));
			for (Map.Entry<String, byte[]> archivo : archivos.entrySet()) {
				salida.putNextEntry(new ZipEntry(archivo.getKey()));
				salida.write(archivo.getValue());
			}
		}
		return bytes.toByteArray();
	}

	private static Map<String, byte[]> leerZip(byte[] zip) throws IOException {
		Map<String, byte[]> archivos = new LinkedHashMap<>();
		try (ZipInputStream entrada = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e; (e = entrada.getNextEntry()) != null;) {
				archivos.put(e.getName(), entrada.readAllBytes());
			}
		}
		return archivos;
	}

	// guarda el item, o contesta el error que corresponde
	private String actualizar(Hashtable<String, Object> p) throws IOException, SAXException {
		String login = URLDecoder.decode((String) p.get("login"), UTF_8);
		String pswd = URLDecoder.decode((String) p.get("pswd"), UTF_8);
		Properties usuarios = new Properties();
		usuarios.load(new StringReader(leer("usuarios.properties")));
		Item item = Item.getItemFromXmlStr((String) p.get("xml"), 1)[0];
		Item anterior = items.get(item.getId());
		byte[] zip = (byte[]) p.get("itemZipFile");
		Map<String, byte[]> archivos = leerZip(zip);
		byte[] index = archivos.get("index.html");
		HashSet<String> definidos = new HashSet<>();
		for (Metadato m : Metadato.getMetadatosFromXMLString(leer("metadatos.xml"))) {
			definidos.add(m.getLabel());
		}
		if (!pswd.equals(usuarios.getProperty(login))) {
			return error(0, "Usuario o contrasena no valido");
		} else if (anterior != null && !anterior.getNombreAutor().equals(login)) {
			return error(1, "El item es de otro autor");
		} else if (index == null) {
			return error(2, "No hay index.html en el zip");
		} else if (!new String(index, UTF_8).toLowerCase().contains("<applet")) {
			return error(3, "El index.html no tiene applet");
		} else if (item.getMetadatos().length == 0) {
			return error(4, "El item no tiene metadatos");
		}
		for (Metadato m : item.getMetadatos()) {
			if (!definidos.contains(m.getLabel())) {
				return error(5, "No se define el metadato " + m.getLabel());
			}
		}
		String id = (anterior != null ? item.getId() : String.valueOf(++ultimoId));
		String prev = (archivos.containsKey("prev.png") ? getUrl() + "?servicio=items&amp;accion=prev&amp;id=" + id : "");
		String xml = "<item id='" + id + "' prev='" + prev + "'><autor nombre='" + login + "' />"
				+ Metadato.getMetadatoXMLfromArray(item.getMetadatos()) + "</item>";
		Item guardado = Item.getItemFromXmlStr(xml, 1)[0];
		items.put(id, guardado);
		zips.put(id, zip);
		return guardado.printtoXmlString();
	}

	private static String error(int codigo, String texto) {
		return "<error code=\"" + codigo + "\">" + texto + "</error>";
	}
}
