/*
 * Supplies a search-result table of Item rows with fixed ID, Miniatura and Autor columns plus one
 * column per metadata label given to the constructor, placed between Miniatura and Autor. Each
 * cell is built on demand as an HTML string from the Item in that row. setRows swaps the whole
 * result set and notifies the table.
 */
package edu.brimemex.items.metadatos.services.gui.componentes.tablebusqueda;

import edu.brimemex.items.beans.Item;
import edu.brimemex.items.beans.Metadato;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class BusquedaMetadatosTableModel extends AbstractTableModel {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Column order matters: getValueAt chooses a cell's content by position, and for metadata
	 * columns by the key stored in each entry.
	 */
	private Vector<WrapperLLaveValor> columnsName;
	/**
	 * Starts as an empty array, so the table reports zero rows until setRows is called.
	 */
	private Item[] rows = new Item[0];
	public BusquedaMetadatosTableModel(Hashtable<String, String> listalabels) {
		
		Vector<WrapperLLaveValor> columnas = new Vector<WrapperLLaveValor>();
		String names[] = new String[]{"ID","Miniatura","Autor"};
		for (int i = 0; i < names.length; i++) {
			
			columnas.add(new WrapperLLaveValor(null, names[i]));
		}
		Enumeration<String> llaves = listalabels.keys();
		while (llaves.hasMoreElements()) {
			String key = llaves.nextElement();
			// Each label is inserted at index 2, just after Miniatura, so labels end up in reverse
			// enumeration order and Autor stays last; with labels a then b the columns become ID,
			// Miniatura, b, a, Autor.
			columnas.add(2,new WrapperLLaveValor(key,listalabels.get(key)));
			
		}
		columnsName = columnas;
		
	}
	public int getColumnCount() {
		
		return columnsName.size();
	}

	@Override
	public String getColumnName(int column) {
		return columnsName.get(column).value;
	}

	public int getRowCount() {
		
		return rows.length;
	}

	public Object getValueAt(int row, int column) {
		Item registro = rows[row];
		// The author column is found as the last column before the switch, because its index
		// depends on how many metadata labels were given.
		boolean esColumnaAutor = (this.getColumnCount()-1==column);
		if(esColumnaAutor){
			return "<html><center>"+registro.getNombreAutor()+"</center>"; 
		}
		switch (column) {
		case 0: // ID
			return "<html><center>"+registro.getId()+"</center>";
		case 1: // Miniatura
			return "<html><center>"+"<img src ='"+registro.getPrevUrl()+"' /></center></html>";
		default:
			Metadato[] metadatos = registro.getMetadatos();
			// Fixed columns carry a null key, so only metadata columns can match; the cell shows
			// the value of the first Metadato whose label equals this key.
			String key = columnsName.get(column).getKey();
			for (int i = 0; i < metadatos.length; i++) {
				Metadato m = metadatos[i];
				if(key!=null && key.equals(m.getLabel())){
					return "<html><center>"+m.getValue()+"</center>";
				}
			}
			// Reached when the item has no metadato with this column's label.
			return "Columna invalida :"+column;
		}
	
		
	}
// 	Par llave del metadato / nombre mostrado de cada columna
	private class WrapperLLaveValor {
		
		/**
		 * Metadata label matched against Metadato.getLabel in getValueAt; value holds the header
		 * text returned by getColumnName.
		 */
		private String key;
		private String value;
		
		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
		
		public WrapperLLaveValor(String key, String value) {
			super();
			this.key = key;
			this.value = value;
		}
		
	}
	
	public Item[] getRows() {
		return rows;
	}
	/**
	 * Stores the array as given and fires a full data change, so a JTable using this model
	 * re-reads the row count and every cell.
	 */
	public void setRows(Item[] rows) {
		this.rows = rows;
		this.fireTableDataChanged();
	}	
	
}
