package edu.brimemex.items.beans;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Un metadato: su definicion (nombre, descripcion, opciones y si es requerido)
 * tal como la da el servicio de metadatos, y el valor que toma en un item
 */
public class Metadato implements Cloneable {
	private String label;
	private String descripcion;
	private String[] defaultVal;
	private boolean requiered;
	private String value;

	private Metadato(Element elem) {
		label = elem.getAttribute("name");
		descripcion = elem.getAttribute("descripcion");
		String opciones = elem.getAttribute("default");
		defaultVal = (opciones.length() > 0 ? opciones.split("\\|") : new String[0]);
		requiered = Boolean.parseBoolean(elem.getAttribute("requerido"));
		value = elem.getAttribute("value");
	}

	public String getLabel() {
		return label;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public String[] getDefaultVal() {
		return defaultVal;
	}

	public boolean getRequiered() {
		return requiered;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Lee todos los metadatos contenidos en el xml
	 */
	public static Metadato[] getMetadatosFromXMLString(String xml) throws SAXException, IOException {
		return getMetadatosFromNodo(leerXml(xml).getDocumentElement());
	}

	// los metadatos que cuelgan de un nodo
	static Metadato[] getMetadatosFromNodo(Element nodo) {
		NodeList lista = nodo.getElementsByTagName("metadato");
		Metadato[] metadatos = new Metadato[lista.getLength()];
		for (int i = 0; i < metadatos.length; i++) {
			metadatos[i] = new Metadato((Element) lista.item(i));
		}
		return metadatos;
	}

	/**
	 * El bloque &lt;metadatos&gt; con el nombre y el valor de cada metadato
	 */
	public static String getMetadatoXMLfromArray(Metadato[] metadatos) {
		String format = "<metadato name='{@name@}' value='{@value@}' />";
		String res = "<metadatos>\n";
		for (int i = 0; i < metadatos.length; i++) {
			String str = format.replace("{@name@}", escapeXml(metadatos[i].getLabel()));
			str = str.replace("{@value@}", escapeXml(metadatos[i].getValue()));
			res += ("\t" + str + "\n");
		}
		res += "</metadatos>\n";
		return res;
	}

	// escapa los caracteres especiales para usar el texto dentro de un atributo XML
	static String escapeXml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}

	// no se permiten DOCTYPE ni entidades externas
	static Document leerXml(String xml) throws SAXException, IOException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e.getMessage());
		}
	}
}
