/*
 * Checks that Item and Metadato read their XML and that printing an item with printtoXmlString and
 * parsing the printout gives back the same id, author, preview url and metadata values. It also
 * checks how the default option list and the requerido flag of a metadata definition are read.
 */
package edu.brimemex.items.beans;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BeansXmlTest {

	@Test
	public void unItemImpresoSeLeeIgual() throws Exception {
		// The entities here test escaping both ways: the parser decodes them, so escapeXml must
		// encode &, ' and < again, or the second parse fails or changes the values.
		String xml = "<item id='7' prev='http://h/items?id=7&amp;p=1'><autor nombre='Ana &amp; Luis' />"
				+ "<metadatos><metadato name='titulo' value='A &amp; B &apos;c&apos; &lt;d&gt;' />"
				+ "<metadato name='nivel' value='Primaria' /></metadatos></item>";
		Item original = Item.getItemFromXmlStr(xml, 1)[0];
		Item leido = Item.getItemFromXmlStr(original.printtoXmlString(), 1)[0];

		assertEquals("7", leido.getId());
		assertEquals("Ana & Luis", leido.getNombreAutor());
		assertEquals("http://h/items?id=7&p=1", leido.getPrevUrl());
		assertEquals(2, leido.getMetadatos().length);
		assertEquals("titulo", leido.getMetadatos()[0].getLabel());
		assertEquals("A & B 'c' <d>", leido.getMetadatos()[0].getValue());
		assertEquals("nivel", leido.getMetadatos()[1].getLabel());
		assertEquals("Primaria", leido.getMetadatos()[1].getValue());
	}

	@Test
	public void opcionesYRequeridoDeLaDefinicion() throws Exception {
		Metadato[] definiciones = Metadato.getMetadatosFromXMLString("<metadatos>"
				+ "<metadato name='nivel' descripcion='Nivel' requerido='true' default='a|b|c' />"
				+ "<metadato name='palabras' descripcion='Palabras clave' /></metadatos>");

		assertArrayEquals(new String[] { "a", "b", "c" }, definiciones[0].getDefaultVal());
		assertTrue(definiciones[0].getRequiered());
		// A definition with no default attribute gives an empty array, not one empty string,
		// because the constructor splits only a non-empty attribute.
		assertEquals(0, definiciones[1].getDefaultVal().length);
		assertFalse(definiciones[1].getRequiered());
	}
}
