/*
 * Tests ItemsServicesConnector against a fresh local server for each test. It covers the host list
 * saved in the user's items.properties, the metadata definitions the server returns, uploads and
 * each kind of rejection, search by author and by metadata, and download into a folder. Each test
 * starts a new ServidorItems, so items uploaded in one test are not seen by the next.
 */
package edu.brimemex.items.metadatos.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.brimemex.items.beans.Item;
import edu.brimemex.items.beans.Metadato;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ItemsServicesConnectorTest extends PruebaConServidor {
	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	/**
	 * Returns the simple class name and the message, so each assertion checks the exception type
	 * and its text together. If the upload succeeds, fail throws AssertionError, which is not an
	 * Exception, so it escapes this catch and the test fails.
	 */
	private String rechazo(String login, String pswd, byte[] zip, Item item) {
		try {
			ItemsServicesConnector.uploadItem(url, login, pswd, zip, item);
			fail("el servidor acepto el item");
			return null;
		} catch (Exception e) {
			return e.getClass().getSimpleName() + ": " + e.getMessage();
		}
	}

	@Test
	public void listaDeServidores() throws Exception {
		// Deletes the saved list in the real home directory, so the hosts start from what the
		// connector builds without it.
		File usuario = new File(System.getProperty("user.home"), "servidor" + File.separator + "items.properties");
		usuario.delete();
		ItemsServicesConnector.addNewHost("http://localhost:8080/items", "Local renombrado");
		ItemsServicesConnector.addNewHost(url.toString(), "Servidor de prueba");
		ItemsServicesConnector.updateHostList();
		Hashtable<String, String> hosts = ItemsServicesConnector.getServiceHosts();
		assertEquals("Servidor de prueba", hosts.get(url.toString()));
		// Port 8081 is expected in the list even though this test never adds it. The 8080 entry
		// keeps its new name plus " (offline)", since nothing answers there.
		assertTrue(hosts.containsKey("http://localhost:8081/items"));
		assertEquals("Local renombrado (offline)", hosts.get("http://localhost:8080/items"));

		ItemsServicesConnector.addNewHost("http://localhost:8081/items", "Servidor conocido");
		Properties guardado = new Properties();
		guardado.load(new FileInputStream(usuario));
		// The saved value joins "url,name" pairs with |, in the order they were added. It includes
		// 8081 under the name given last, and the 8080 name without the offline suffix.
		assertEquals("http://localhost:8080/items,Local renombrado|" + url + ",Servidor de prueba"
				+ "|http://localhost:8081/items,Servidor conocido", guardado.getProperty("Items.services.host"));
	}

	@Test
	public void metadatosDelServidor() throws Exception {
		Metadato[] metadatos = ItemsServicesConnector.getMetadatosFromServices(url);

		// The order follows the server's definitions: titulo is required with no options, nivel is
		// required with three options, and the third is optional with four options.
		assertEquals(4, metadatos.length);
		assertEquals("titulo", metadatos[0].getLabel());
		assertTrue(metadatos[0].getRequiered());
		assertEquals(0, metadatos[0].getDefaultVal().length);
		assertEquals("nivel", metadatos[1].getLabel());
		assertTrue(metadatos[1].getRequiered());
		assertArrayEquals(new String[] { "Primaria", "Secundaria", "Bachillerato" }, metadatos[1].getDefaultVal());
		assertFalse(metadatos[2].getRequiered());
		assertEquals(4, metadatos[2].getDefaultVal().length);
		assertEquals("Matem\u00e1ticas", metadatos[2].getDefaultVal()[0]);
	}

	@Test
	public void subidaYRechazos() throws Exception {
		byte[] bueno = zip("index.html", INDEX, "prev.png", "png");
		Item subido = ItemsServicesConnector.uploadItem(url, "ana", "ana123", bueno, item("", METADATOS));
		// The server gives the id and takes the author from the login. The preview url exists
		// because the zip has prev.png, and its &amp; has become & after parsing.
		assertTrue(subido.getId().length() > 0);
		assertEquals("ana", subido.getNombreAutor());
		assertEquals("Fracciones y \u00e1reas", subido.getMetadatos()[0].getValue());
		assertEquals(url + "?servicio=items&accion=prev&id=" + subido.getId(), subido.getPrevUrl());

		// Rejections map to two exception types: bad credentials and someone else's item give
		// SecurityException, while zip and metadata problems give IOException.
		assertEquals("SecurityException: Usuario y/o contrase\u00f1a no valido",
				rechazo("ana", "otra", bueno, item("", METADATOS)));
		assertEquals("SecurityException: No tienes permiso de modificar este Item",
				rechazo("luis", "luis123", bueno, item("id='" + subido.getId() + "'", METADATOS)));
		assertEquals("IOException: No se encontro el index.html en el zip",
				rechazo("ana", "ana123", zip("otro.html", INDEX), item("", METADATOS)));
		assertEquals("IOException: No se encontro el tag <applet>",
				rechazo("ana", "ana123", zip("index.html", "<html></html>"), item("", METADATOS)));
		// item("", "") has no metadata at all.
		assertEquals("IOException: No se encuentran los metadatos",
				rechazo("ana", "ana123", bueno, item("", "")));
		assertEquals("IOException: No se reconocen algunos de los metadatos en este servidor",
				rechazo("ana", "ana123", bueno, item("", "<metadato name='color' value='rojo' />")));
	}

	@Test
	public void busquedaPorAutorYPorMetadato() throws Exception {
		byte[] zip = zip("index.html", INDEX);
		Item deAna = ItemsServicesConnector.uploadItem(url, "ana", "ana123", zip, item("", METADATOS));
		Item deLuis = ItemsServicesConnector.uploadItem(url, "luis", "luis123", zip,
				item("", "<metadato name='titulo' value='Vectores' /><metadato name='nivel' value='Bachillerato' />"));

		// Matching is case-insensitive and by substring, so "LUIS" finds luis and "prim" finds
		// Primaria.
		Item[] porAutor = ItemsServicesConnector.searchItemInServer("<item><autor nombre='LUIS' /></item>", url);
		assertEquals(1, porAutor.length);
		assertEquals(deLuis.getId(), porAutor[0].getId());
		Item[] porMetadato = ItemsServicesConnector.searchItemInServer(
				"<item><metadatos><metadato name='nivel' value='prim' /></metadatos></item>", url);
		assertEquals(1, porMetadato.length);
		assertEquals(deAna.getId(), porMetadato[0].getId());
		assertEquals("Fracciones y \u00e1reas", porMetadato[0].getMetadatos()[0].getValue());
	}

	@Test
	public void descarga() throws Exception {
		Item subido = ItemsServicesConnector.uploadItem(url, "ana", "ana123",
				zip("index.html", INDEX, "img/prev.png", "png"), item("", METADATOS));
		File destino = carpeta.newFolder();

		Item bajado = ItemsServicesConnector.downloadItem(url, subido.getId(), destino);
		assertEquals(subido.getId(), bajado.getId());
		// getHtmlCode holds the content of index.html. getFiles lists the other entries of the
		// zip, including the info.xml the download adds.
		assertEquals(INDEX, bajado.getHtmlCode());
		assertEquals("Fracciones y \u00e1reas", bajado.getMetadatos()[0].getValue());
		assertEquals(Arrays.asList("img/prev.png", "info.xml"), Arrays.asList(bajado.getFiles()));
		assertTrue(new File(destino, "img/prev.png").isFile());
		// An unknown id gives null, while a destination folder that does not exist throws
		// FileNotFoundException.
		assertNull(ItemsServicesConnector.downloadItem(url, "999", destino));
		try {
			ItemsServicesConnector.downloadItem(url, subido.getId(), new File(destino, "no-existe"));
			fail("no existe la carpeta");
		} catch (FileNotFoundException e) {
		}
	}
}
