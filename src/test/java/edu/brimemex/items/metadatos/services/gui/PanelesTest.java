/*
 * Drives the two Swing panels against the server started by PruebaConServidor without showing
 * them. It finds fields by walking the component tree to the label with a given text, fills them,
 * clicks Buscar and reads the result table. It also checks which fields MetadatosDialog reports as
 * missing and which metadata it refuses.
 */
package edu.brimemex.items.metadatos.services.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import edu.brimemex.items.beans.Item;
import edu.brimemex.items.beans.Metadato;
import edu.brimemex.items.metadatos.utils.ItemsServicesConnector;
import edu.brimemex.items.metadatos.utils.PruebaConServidor;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

public class PanelesTest extends PruebaConServidor {

	// los componentes de un tipo en todo el arbol
	private static <T> List<T> componentes(Container c, Class<T> tipo) {
		// The search is depth-first in getComponents order. A matching container is still
		// searched, so matches nested inside it are included too.
		List<T> res = new ArrayList<>();
		for (Component hijo : c.getComponents()) {
			if (tipo.isInstance(hijo)) {
				res.add(tipo.cast(hijo));
			}
			if (hijo instanceof Container) {
				res.addAll(componentes((Container) hijo, tipo));
			}
		}
		return res;
	}

	// el componente que sigue a la etiqueta
	private static Component campo(Container c, String etiqueta) {
		// Returns the sibling right after the first label whose text is exactly etiqueta, trailing
		// " : " included. If no label matches it gives null, and the caller's setText then throws
		// NullPointerException. A label that is last in its parent makes get throw
		// IndexOutOfBoundsException.
		for (JLabel l : componentes(c, JLabel.class)) {
			if (l.getText().equals(etiqueta)) {
				List<Component> hermanos = Arrays.asList(l.getParent().getComponents());
				return hermanos.get(hermanos.indexOf(l) + 1);
			}
		}
		return null;
	}

	// la unica fila de la tabla, por nombre de columna
	private static Map<String, Object> unicaFila(JTable tabla) {
		// Asserts one row before reading row 0. Column names are trimmed so the lookups below can
		// use bare names such as ID.
		assertEquals(1, tabla.getRowCount());
		Map<String, Object> fila = new HashMap<>();
		for (int i = 0; i < tabla.getColumnCount(); i++) {
			fila.put(tabla.getColumnName(i).trim(), tabla.getValueAt(0, i));
		}
		return fila;
	}

	@Test
	public void busquedaEnElPanel() throws Exception {
		Item deAna = ItemsServicesConnector.uploadItem(url, "ana", "ana123", zip("index.html", INDEX), item("", METADATOS));
		Item deLuis = ItemsServicesConnector.uploadItem(url, "luis", "luis123", zip("index.html", INDEX),
				item("", "<metadato name='titulo' value='Vectores' /><metadato name='nivel' value='Bachillerato' />"));
		BusquedaMetadatosGUI gui = new BusquedaMetadatosGUI(url);
		// Counts labels bound to an input through setLabelFor; four are expected.
		int conInput = 0;
		for (JLabel l : componentes(gui, JLabel.class)) {
			conInput += (l.getLabelFor() != null ? 1 : 0);
		}
		assertEquals(4, conInput);
		JButton buscar = null;
		for (JButton b : componentes(gui, JButton.class)) {
			// Keeps the last button labelled Buscar. If there is none it stays null, and doClick
			// throws.
			buscar = ("Buscar".equals(b.getText()) ? b : buscar);
		}

		((JTextField) campo(gui, "Autor : ")).setText("luis");
		// doClick calls the listeners on this thread. The assertions right after rely on the table
		// being filled by the time the call returns.
		buscar.doClick();
		Map<String, Object> fila = unicaFila(gui.getTablaResultados());
		// Cells hold HTML text wrapped in center tags, so the expected values include that markup.
		assertEquals("<html><center>" + deLuis.getId() + "</center>", fila.get("ID"));
		assertEquals("<html><center>Vectores</center>", fila.get("Titulo"));
		assertEquals("<html><center>luis</center>", fila.get("Autor"));

		((JTextField) campo(gui, "Autor : ")).setText("");
		((JComboBox<?>) campo(gui, "Nivel : ")).setSelectedItem("Primaria");
		buscar.doClick();
		fila = unicaFila(gui.getTablaResultados());
		assertEquals("<html><center>" + deAna.getId() + "</center>", fila.get("ID"));
		assertEquals("<html><center>ana</center>", fila.get("Autor"));
	}

	@Test
	public void formularioDeMetadatos() throws Exception {
		MetadatosDialog dialogo = new MetadatosDialog(url);
		// Before any input, verificarInputs names every empty required field by its label text:
		// user, password, and the titulo and nivel metadata. Sets are compared, so the order does
		// not matter.
		assertEquals(new HashSet<>(Arrays.asList("Usuario", "Contrase\u00f1a", "Titulo :", "Nivel :")),
				new HashSet<>(Arrays.asList(dialogo.verificarInputs())));

		dialogo.setLoginPassword("ana", "ana123");
		// The entities decode to "A & <B>", which the assertion below expects back from
		// getUsrData.
		dialogo.setUsrData("<metadatos><metadato name='titulo' value='A &amp; &lt;B&gt;' />"
				+ "<metadato name='nivel' value='Secundaria' /></metadatos>");
		assertNull(dialogo.verificarInputs());
		Map<String, String> valores = new HashMap<>();
		// getUsrData is wrapped in an item tag so it can be parsed like a whole item.
		for (Metadato m : item("", dialogo.getUsrData()).getMetadatos()) {
			valores.put(m.getLabel(), m.getValue());
		}
		assertEquals(Map.of("titulo", "A & <B>", "nivel", "Secundaria"), valores);

		// Both must throw IllegalArgumentException: one names a metadata the server does not
		// define, the other gives nivel a value outside its options. Any other exception escapes
		// and fails the test.
		for (String malo : new String[] { "<metadato name='color' value='rojo' />", "<metadato name='nivel' value='Universidad' />" }) {
			try {
				dialogo.setUsrData(malo);
				fail("acepto " + malo);
			} catch (IllegalArgumentException e) {
			}
		}
	}
}
