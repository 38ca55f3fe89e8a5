package edu.brimemex.items.beans;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Un item publicado en un servidor de items: una pagina html con un applet,
 * empaquetada en un zip y descrita por sus metadatos
 */
public class Item {
	private String id;
	private String nombreAutor;
	private String prevUrl;
	private Metadato[] metadatos;
	private String htmlCode;
	private String[] files;

	public String getId() {
		return id;
	}

	public String getNombreAutor() {
		return nombreAutor;
	}

	public String getPrevUrl() {
		return prevUrl;
	}

	public Metadato[] getMetadatos() {
		return metadatos;
	}

	public String getHtmlCode() {
		return htmlCode;
	}

	public void setHtmlCode(String htmlCode) {
		this.htmlCode = htmlCode;
	}

	public String[] getFiles() {
		return files;
	}

	public void setFiles(String[] files) {
		this.files = files;
	}

	/**
	 * El xml del item, como lo envia uploadItem
	 */
	public String printtoXmlString() {
		return "<item id='" + Metadato.escapeXml(id) + "' prev='" + Metadato.escapeXml(prevUrl) + "'>\n"
				+ "\t<autor nombre='" + Metadato.escapeXml(nombreAutor) + "' />\n"
				+ Metadato.getMetadatoXMLfromArray(metadatos) + "</item>";
	}

	/**
	 * Lee un item de su nodo &lt;item&gt;
	 * @param version del formato del xml, por ahora solo la 1
	 */
	public static Item getItemFromXmlNode(Element nodo, int version) {
		Item item = new Item();
		item.id = nodo.getAttribute("id");
		item.prevUrl = nodo.getAttribute("prev");
		NodeList autores = nodo.getElementsByTagName("autor");
		item.nombreAutor = (autores.getLength() > 0 ? ((Element) autores.item(0)).getAttribute("nombre") : "");
		item.metadatos = Metadato.getMetadatosFromNodo(nodo);
		return item;
	}

	/**
	 * Lee todos los items contenidos en el xml
	 */
	public static Item[] getItemFromXmlStr(String xml, int version) throws SAXException, IOException {
		NodeList lista = Metadato.leerXml(xml).getElementsByTagName("item");
		Item[] items = new Item[lista.getLength()];
		for (int i = 0; i < items.length; i++) {
			items[i] = getItemFromXmlNode((Element) lista.item(i), version);
		}
		return items;
	}
}
