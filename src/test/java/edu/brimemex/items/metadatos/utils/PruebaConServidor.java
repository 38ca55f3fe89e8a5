/*
 * Base class for tests that talk to a ServidorItems. Before each test it starts the server on port
 * 0, so the system picks a free port, with data read from stubs/datos relative to the working
 * directory. After each test it stops the server. url is the address the subclasses pass to the
 * connector.
 */
package edu.brimemex.items.metadatos.utils;

import static java.nio.charset.StandardCharsets.UTF_8;

import edu.brimemex.items.beans.Item;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;

import servidor.ServidorItems;

/**
 * Base de las pruebas que hablan con el servidor sustituto, arrancado en un puerto libre
 */
public abstract class PruebaConServidor {
	/**
	 * The applet tag is what lets an upload pass the server's index.html check.
	 */
	protected static final String INDEX = "<html><body><applet code='Escena.class'></applet></body></html>";
	protected static final String METADATOS = "<metadatos><metadato name='titulo' value='Fracciones y \u00e1reas' />"
			+ "<metadato name='nivel' value='Primaria' /></metadatos>";
	protected ServidorItems servidor;
	protected URL url;

	@Before
	public void iniciar() throws Exception {
		servidor = new ServidorItems(0, new File("stubs/datos"));
		servidor.iniciar();
		url = new URL(servidor.getUrl());
	}

	@After
	public void detener() {
		servidor.detener();
	}

	// un zip con pares nombre, contenido
	protected static byte[] zip(String... archivos) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream salida = new ZipOutputStream(bytes)) {
			// Arguments come in name, content pairs: zip("index.html", INDEX, "prev.png", "png")
			// makes two entries. An odd count throws ArrayIndexOutOfBoundsException on the last
			// name.
			for (int i = 0; i < archivos.length; i += 2) {
				salida.putNextEntry(new ZipEntry(archivos[i]));
				salida.write(archivos[i + 1].getBytes(UTF_8));
			}
		}
		return bytes.toByteArray();
	}

	protected static Item item(String atributos, String metadatos) throws Exception {
		// atributos goes raw into the item tag, for example "id='3'". An empty string gives an
		// item whose id is "".
		return Item.getItemFromXmlStr("<item " + atributos + ">" + metadatos + "</item>", 1)[0];
	}
}
